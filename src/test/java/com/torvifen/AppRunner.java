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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * that the manifest names, prints the visible texts of each screen it reaches, writes a picture of
 * it to target/screens/, and then clicks the taps of -Dtaps (comma separated: a view's id name, its
 * visible text, or back) in turn, following the activity or dialog that each tap opens; a tap
 * "id=text" types the text into that field. -Dpump=PS1 (or PS2, PSK2A) pairs a pump stand-in;
 * -Dscan (a picture file, or a text shown as a QR code) is what the camera sees, -Dphoto (a picture
 * file) is what the gallery gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SppDeviceStandIn.ShadowAdapter.class, SppDeviceStandIn.ShadowDevice.class})
public class AppRunner
{
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
    private final File screens = new File("target/screens");
    private int shot = 0;
    private int toasts = 0;

    @Test
    public void run() throws Exception
    {
        LicenceServerStandIn licenceServer = new LicenceServerStandIn().start();
        System.setProperty(ApiClient.LICENSING_URL_PROPERTY, licenceServer.url());
        UploadServerStandIn uploadServer = new UploadServerStandIn().start();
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
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            open(launch);
            show();
            String taps = System.getProperty("taps", "");
            for (String tap : taps.split(",")) {
                if (tap.trim().isEmpty()) continue;
                System.out.println("== tap: " + tap.trim());
                tap(tap.trim());
                follow();
                show();
            }
        } finally {
            System.clearProperty(ApiClient.LICENSING_URL_PROPERTY);
            System.clearProperty(PumpManager.SERVER_URL_PROPERTY);
            System.clearProperty(DoUploadPhotoManager.PARTNERNET_URL_PROPERTY);
            licenceServer.stop();
            uploadServer.stop();
        }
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

    private void tap(String what)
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
        click(view);
    }

    private static void click(View view)
    {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        View inside = clickableInside(view);
        (inside != null ? inside : view).performClick();
    }

    /** A row's own button, for a tap on a row that has no click listener itself. */
    private static View clickableInside(View view)
    {
        if (view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE) return view;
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
        System.out.println("== screen: " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
        picture(top.getWindow().getDecorView(), top.getClass().getSimpleName());
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog on " + top.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView());
            picture(dialog.getWindow().getDecorView(), top.getClass().getSimpleName() + "-dialog");
        }
    }

    private static void print(View root)
    {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) System.out.println("   " + text);
    }

    private static void collect(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private void picture(View root, String name) throws Exception
    {
        int width = 1080;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.max(1920, Math.min(root.getMeasuredHeight(), 6000));
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }
}
