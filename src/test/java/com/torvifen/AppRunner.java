package com.torvifen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvifen.base.network.api.ApiClient;
import com.torvifen.base.network.upstream.DoUploadPhotoManager;
import com.torvifen.base.network.upstream.PumpManager;
import com.torvifen.host.LicenceServerStandIn;
import com.torvifen.host.PumpStandIn;
import com.torvifen.host.SppDeviceStandIn;
import com.torvifen.host.UploadServerStandIn;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.CaptureActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric is the host. It does the host's part (licence and upload
 * server stand-ins on loopback, Bluetooth on, permissions granted), starts the launcher activity
 * that the manifest names on a phone of 360 by 740 dp, prints the visible texts of each screen it
 * reaches with their place and size, and each fault of its controls (0 px, off the screen), writes
 * a picture of it to target/screens/, and then touches the taps of -Dtaps (comma separated: a view's
 * id name, its visible text, or back) in turn, following the activity or dialog that each tap opens;
 * a tap "id=text" types the text into that field. -Dpump=PS1 (or PS2, PSK2A) pairs a pump stand-in;
 * -Dscan (a picture file, or a text shown as a QR code) is what the camera sees, -Dphoto (a picture
 * file) is what the gallery gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppRunner.PHONE, shadows = {SppDeviceStandIn.ShadowAdapter.class, SppDeviceStandIn.ShadowDevice.class})
public class AppRunner
{
    /** The phone the app runs on */
    static final String PHONE = "w360dp-h740dp-xhdpi";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
    private final File screens = new File("target/screens");
    private int shot = 0;
    private int toasts = 0;
    /** The faults of the controls on each screen shown so far */
    final List<String> faults = new ArrayList<>();
    private LicenceServerStandIn licenceServer;
    private UploadServerStandIn uploadServer;

    @Test
    public void run() throws Exception
    {
        start();
        try {
            String taps = System.getProperty("taps", "");
            for (String tap : taps.split(",")) {
                if (!tap.trim().isEmpty()) step(tap.trim());
            }
        } finally {
            stop();
        }
    }

    /** The host's part, then the launcher activity */
    void start() throws Exception
    {
        licenceServer = new LicenceServerStandIn().start();
        System.setProperty(ApiClient.LICENSING_URL_PROPERTY, licenceServer.url());
        uploadServer = new UploadServerStandIn().start();
        System.setProperty(PumpManager.SERVER_URL_PROPERTY, uploadServer.url());
        System.setProperty(DoUploadPhotoManager.PARTNERNET_URL_PROPERTY, uploadServer.url());
        screens.mkdirs();
        // the device: Bluetooth on, and the user grants the permissions the app asks for
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the phone's sounds, camera and gallery: a media player knows each sound's length, the camera
        // sees the picture (or the rendered QR code of the text) of -Dscan, the gallery gives -Dphoto
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String scan = System.getProperty("scan", "");
        if (!scan.isEmpty()) {
            Bitmap frame = new File(scan).isFile() ? BitmapFactory.decodeFile(scan) : CaptureActivityTest.qrPicture(scan);
            CaptureActivity.setFrameSource(() -> frame);
        }
        if (!System.getProperty("pump", "").isEmpty()) {
            PumpStandIn.pair(PumpStandIn.Family.valueOf(System.getProperty("pump")), "00:80:25:00:00:01", System.getProperty("pump") + "-0001");
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        show();
    }

    /** One tap, then the screen it leads to */
    void step(String tap) throws Exception
    {
        System.out.println("== tap: " + tap);
        tap(tap);
        follow();
        show();
    }

    void stop()
    {
        System.clearProperty(ApiClient.LICENSING_URL_PROPERTY);
        System.clearProperty(PumpManager.SERVER_URL_PROPERTY);
        System.clearProperty(DoUploadPhotoManager.PARTNERNET_URL_PROPERTY);
        licenceServer.stop();
        uploadServer.stop();
    }

    private void open(Intent intent) throws Exception
    {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
        follow();
    }

    /** Lets the app run, then follows started activities and finished ones (results go back). */
    private void follow() throws Exception
    {
        for (int round = 0; round < 50; round++) {
            settle();
            Activity top = stack.peek().get();
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            Intent next = started == null ? null : started.intent;
            if (next != null && Intent.ACTION_PICK.equals(next.getAction()) && !System.getProperty("photo", "").isEmpty()) {
                Uri picked = Uri.fromFile(new File(System.getProperty("photo")).getAbsoluteFile());
                shadowOf(top).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
                continue;
            }
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top.getPackageName())) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> existing = find(type);
                ActivityController<? extends Activity> covered = stack.peek();
                // as Android does: the covered screen pauses, the new one comes up, then the covered one stops
                covered.pause();
                if (existing != null && (next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                    stack.remove(existing);
                    stack.push(existing);
                    existing.newIntent(next).restart().resume();
                } else {
                    stack.push(Robolectric.buildActivity(type, next).setup());
                    requestCodes.put(stack.peek(), started.requestCode);
                }
                covered.stop();
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause();
                stack.peek().restart();
                Integer requestCode = requestCodes.remove(done);
                if (requestCode != null && requestCode >= 0) {
                    shadowOf(stack.peek().get()).callOnActivityResult(requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                stack.peek().resume();
                done.stop().destroy();
                continue;
            }
            return;
        }
    }

    private ActivityController<? extends Activity> find(Class<? extends Activity> type)
    {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == type && !c.get().isFinishing()) return c;
        }
        return null;
    }

    private void settle() throws InterruptedException
    {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog showing on the top screen, if any. */
    private Dialog dialog()
    {
        Activity top = stack.peek().get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == top) return dialog;
        }
        return null;
    }

    private static Context owner(Context context)
    {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private void tap(String what) throws InterruptedException
    {
        if (what.equals("back")) {
            stack.peek().get().onBackPressed();
            return;
        }
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : stack.peek().get().getWindow().getDecorView();
        View view = null;
        if (what.indexOf('=') > 0) {
            view = root.findViewById(root.getResources().getIdentifier(what.substring(0, what.indexOf('=')), "id", root.getContext().getPackageName()));
            if (!(view instanceof TextView)) throw new AssertionError("no field for '" + what + "'");
            // as a user types: the field takes the focus, and leaving it runs the field's focus listener
            view.requestFocus();
            ((TextView) view).setText(what.substring(what.indexOf('=') + 1));
            view.clearFocus();
            return;
        }
        int id = root.getResources().getIdentifier(what, "id", root.getContext().getPackageName());
        if (id != 0) view = root.findViewById(id);
        if (view == null) view = byText(root, what);
        if (view == null) throw new AssertionError("nothing to tap for '" + what + "'");
        if (!view.isShown()) throw new AssertionError("'" + what + "' is not shown");
        if (!view.isEnabled()) throw new AssertionError("'" + what + "' is disabled");
        touch(view, what);
    }

    /**
     * A finger's tap: the view is scrolled into sight, pressed where it lies on the screen and let
     * go; it fails when the press reaches neither the view nor a row or control that holds it (on a
     * view that nothing holds, the tap goes to the first control inside it, a row's own button)
     */
    private void touch(View view, String what) throws InterruptedException
    {
        boolean held = false;
        for (View v = view; v != null && !held; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            held = v.isClickable() || v.getParent() instanceof AdapterView;
        }
        View inside = held ? null : clickableInside(view);
        if (inside != null) view = inside;
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 1));
        boolean reached = false;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            reached |= v.isPressed();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 1));
        if (!reached) throw new AssertionError("the touch on '" + what + "' does not reach it");
    }

    /** A row's own button, for a tap on a row that has no click listener itself. */
    private static View clickableInside(View view)
    {
        if (view.isClickable() && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableInside(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View byText(View view, String text)
    {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Prints the screen's visible texts (and a dialog's) and writes its picture. */
    private void show() throws Exception
    {
        Activity top = stack.peek().get();
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        String name = top.getClass().getSimpleName();
        System.out.println("== screen: " + name);
        print(top.getWindow().getDecorView(), name);
        picture(top.getWindow().getDecorView(), name);
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog on " + name);
            print(dialog.getWindow().getDecorView(), name + " dialog");
            picture(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    /** Prints the visible texts and controls with their place and size, and the faults among them */
    private void print(View view, String screen)
    {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim().replace('\n', ' ') : "";
        if (!text.isEmpty() || view.isClickable()) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String name = text.isEmpty() ? idName(view) : text;
            System.out.println("   " + name + "  [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]");
            String fault = fault(view);
            if (fault != null) {
                faults.add(screen + ": '" + name + "' " + fault);
                System.out.println("== fault: '" + name + "' " + fault);
            }
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView && !(view instanceof AbsListView))) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), screen);
        }
    }

    private static String idName(View view)
    {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName();
        }
    }

    /**
     * Why a user can't see the control, or null: 0 px, or off the screen (outside a part that
     * holds it and does not scroll; a part that scrolls shows each place in turn)
     */
    private static String fault(View view)
    {
        // a part that the layout or the code sets to 0 by 0 on purpose (a focus sink, a page's unused part)
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewGroup.LayoutParams size = v.getLayoutParams();
            if (size != null && size.width == 0 && size.height == 0) return null;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) return "is 0 px";
        Rect place = new Rect(0, 0, view.getWidth(), view.getHeight());
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View holder = (View) parent;
            place.offset(child.getLeft() - holder.getScrollX(), child.getTop() - holder.getScrollY());
            boolean across = holder instanceof HorizontalScrollView;
            boolean down = holder instanceof ScrollView || holder instanceof AbsListView
                    || holder instanceof androidx.core.widget.NestedScrollView;
            place.set(across ? Math.min(Math.max(place.left, 0), holder.getWidth() - 1) : Math.max(place.left, 0),
                    down ? Math.min(Math.max(place.top, 0), holder.getHeight() - 1) : Math.max(place.top, 0),
                    across ? Math.max(Math.min(place.right, holder.getWidth()), 1) : Math.min(place.right, holder.getWidth()),
                    down ? Math.max(Math.min(place.bottom, holder.getHeight()), 1) : Math.min(place.bottom, holder.getHeight()));
            if (place.width() <= 0 || place.height() <= 0) return "is off the screen";
            child = holder;
        }
        return null;
    }

    private void picture(View root, String name) throws Exception
    {
        // the phone's width, and the whole length that its scrolling parts show in turn
        int width = root.getWidth();
        int height = root.getHeight();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int length = Math.max(height, Math.min(root.getMeasuredHeight(), 6000));
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(length, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, length);
        Bitmap bitmap = Bitmap.createBitmap(width, length, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }
}
