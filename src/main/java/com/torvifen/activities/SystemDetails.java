package com.torvifen.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemDetails extends AppCompatActivity {

    private static final String TAG = "SystemDetails";
    private static final int PICK_PHOTO_REQUEST = 1;

    // One entry per photo slot, matching systemPic1Pic to systemPic10Pic.
    private static final int[] PIC_IMAGE_IDS = {R.id.pic1_image, R.id.pic2_image, R.id.pic3_image, R.id.pic4_image, R.id.pic5_image,
            R.id.pic6_image, R.id.pic7_image, R.id.pic8_image, R.id.pic9_image, R.id.pic10_image};
    private static final int[] PIC_BUTTON_IDS = {R.id.pic1_button, R.id.pic2_button, R.id.pic3_button, R.id.pic4_button, R.id.pic5_button,
            R.id.pic6_button, R.id.pic7_button, R.id.pic8_button, R.id.pic9_button, R.id.pic10_button};
    private static final int[] PIC_CANCEL_IDS = {R.id.pic1_cancel, R.id.pic2_cancel, R.id.pic3_cancel, R.id.pic4_cancel, R.id.pic5_cancel,
            R.id.pic6_cancel, R.id.pic7_cancel, R.id.pic8_cancel, R.id.pic9_cancel, R.id.pic10_cancel};

    private Database db = null;
    private String systemId;
    private JSONObject systemJsonObject;
    private EditText nameEditText;
    /**
     * An empty string means no photo in that slot, as SiteOverview expects for every one of the
     * ten keys when it sends the system.
     */
    private final String[] imagePaths = new String[10];
    // The slot whose button was clicked last, filled when the picked photo comes back.
    private int actualPicSlot;

    //-----------------------------
    // A C T I V I T Y - S E T U P
    //-----------------------------

    /**
     * called when this activity was started by SiteOverview for one slot.
     * the stored system of the slot is loaded, an empty slot starts with the pump type chosen there
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_details);

        this.db = Global.getDb(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        systemId = extras.getString("system_id");

        // The same row lookup as in SiteOverview. A slot without a row gives an empty string.
        String systemContent = db.queryText("PumpSystems", "system_content", "system_id", "'" + systemId + "'");
        try {
            systemJsonObject = (systemContent == null || systemContent.equals("")) ? new JSONObject() : new JSONObject(systemContent);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage(), e);
            systemJsonObject = new JSONObject();
        }
        // Only an empty slot gets the extra. An existing system keeps its stored pump type.
        String pumpType = extras.getString("systemPumpType", systemJsonObject.optString("systemPumpType"));

        final TextView titleTextView = findViewById(R.id.title_tv);
        titleTextView.setText(getString(R.string.siteinfo_system) + " " + systemId);
        final TextView pumpTypeTextView = findViewById(R.id.subtitle_tv);
        switch (pumpType) {
            case "submersible":
                pumpTypeTextView.setText(R.string.siteinfo_pump_type1);
                break;
            case "surface":
                pumpTypeTextView.setText(R.string.siteinfo_pump_type2);
                break;
            case "pool":
                pumpTypeTextView.setText(R.string.siteinfo_pump_type3);
                break;
            default:
                // do nothing here
                break;
        }
        try {
            systemJsonObject.put("systemId", systemId);
            systemJsonObject.put("systemPumpType", pumpType);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage(), e);
        }

        nameEditText = findViewById(R.id.name_value);
        nameEditText.setText(db.queryText("PumpSystems", "system_name", "system_id", "'" + systemId + "'"));

        if (savedInstanceState != null) {
            actualPicSlot = savedInstanceState.getInt("actualPicSlot");
        }
        for (int i = 0; i < 10; i++) {
            final int slot = i;
            imagePaths[i] = savedInstanceState != null ? savedInstanceState.getStringArray("imagePaths")[i]
                    : systemJsonObject.optString("systemPic" + (i + 1) + "Pic");
            showPhoto(i);
            final Button picButton = findViewById(PIC_BUTTON_IDS[i]);
            picButton.setOnClickListener(view -> choosePhoto(slot));
            BaseUtils.enableButton(this, picButton);
            findViewById(PIC_CANCEL_IDS[i]).setOnClickListener(view -> removePhoto(slot));
        }

        // Save - Button
        final Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveOnClickListener);
        BaseUtils.enableButton(this, saveButton);

        // Back - Button
        final Button backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, backButton);

        // hide Keyboard at Start to prevent ugly Keyboard on first resume
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("actualPicSlot", actualPicSlot);
        outState.putStringArray("imagePaths", imagePaths);
    }

    //--------------
    // P H O T O S
    //--------------

    /**
     * the photo of the slot is shown as a small preview, an empty slot or a missing file shows the empty preview
     *
     * @param slot the photo slot, 0 to 9
     */
    private void showPhoto(int slot) {
        final ImageView imageView = findViewById(PIC_IMAGE_IDS[slot]);
        File file = new File(imagePaths[slot]);
        if (imagePaths[slot].equals("") || !file.exists()) {
            imageView.setImageResource(R.drawable.ic_preview_empty);
            return;
        }
        // Decoding at about 256 px keeps ten camera photos from filling the memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
    }

    /**
     * the slot is remembered and the gallery opens once reading images is permitted
     *
     * @param slot the photo slot, 0 to 9
     */
    private void choosePhoto(int slot) {
        actualPicSlot = slot;
        // Android 13 replaced the storage permission by the media permission.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? PermissionHelper.PERMISSION_READ_MEDIA_IMAGES : PermissionHelper.PERMISSION_READ_STORAGE;
        PermissionHelper.checkPermission(this, permission, "", this::startGallery);
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_PHOTO_REQUEST);
    }

    /**
     * the slot is emptied. The cached copy stays, a saved system may still name it
     *
     * @param slot the photo slot, 0 to 9
     */
    private void removePhoto(int slot) {
        imagePaths[slot] = "";
        showPhoto(slot);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHelper.REQUEST_CODE_READ_MEDIA_IMAGES || requestCode == PermissionHelper.REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            // An empty result array means the request was interrupted; no gallery opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGallery();
            }
        }
    }

    /**
     * This method will be called when the gallery returns a photo.
     * the photo is copied into the cache directory, where SiteOverview and DoUploadPhotoManager look it up by file name
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != PICK_PHOTO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A new name per photo, so a saved system never names a file that a later pick overwrote.
        File file = new File(getCacheDir(), "system" + systemId + "_" + System.currentTimeMillis() + ".jpg");
        try (InputStream input = getContentResolver().openInputStream(data.getData());
             OutputStream output = new FileOutputStream(file)) {
            if (input == null) {
                throw new IOException("no stream for " + data.getData());
            }
            byte[] buffer = new byte[8192];
            for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
                output.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
            return;
        }
        imagePaths[actualPicSlot] = file.getPath();
        showPhoto(actualPicSlot);
    }

    //--------------
    // C O N T R O L
    //--------------

    private View.OnClickListener saveOnClickListener = view -> saveSystem();
    private View.OnClickListener cancelOnClickListener = view -> cancelSystem();

    /**
     * name and content of the system are stored in its PumpSystems row, which SiteOverview rereads and sends
     */
    private void saveSystem() {
        String name = nameEditText.getText().toString().trim();
        try {
            systemJsonObject.put("systemName", name);
            for (int i = 0; i < 10; i++) {
                systemJsonObject.put("systemPic" + (i + 1) + "Pic", imagePaths[i]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage(), e);
        }

        ContentValues values = new ContentValues();
        values.put(Database.PumpSystems.SYSTEM_ID, systemId);
        values.put(Database.PumpSystems.SYSTEM_NAME, name);
        values.put(Database.PumpSystems.SYSTEM_CONTENT, systemJsonObject.toString());
        db.editPumpSystems(values, systemId, false);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("system_id", systemId);
        setResult(Global.connectionCode.SYSTEM_DETAIL.ordinal(), returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelSystem();
    }

    /**
     * No setResult here, so nothing is stored and SiteOverview receives the default canceled result.
     */
    private void cancelSystem() {
        finish();
    }
}
