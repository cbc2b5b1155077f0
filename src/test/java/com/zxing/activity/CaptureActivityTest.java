/*
 * Drives CaptureActivity with frames supplied through setFrameSource. A QR picture must finish
 * with RESULT_OK and the decoded text under "barcode_result", while a blank white frame or no
 * source at all must finish with RESULT_CANCELED. qrPicture renders a ZXing BitMatrix into an ARGB
 * bitmap.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @After
    public void clearFrameSource() {
        // The frame source is static, so it is reset after each test to keep it from reaching the
        // next one.
        CaptureActivity.setFrameSource(null);
    }

    @Test
    public void scanReturnsTheTextOfTheQrCodeInTheFrame() throws Exception {
        Bitmap frame = qrPicture("SN-2024-00417");
        CaptureActivity.setFrameSource(() -> frame);

        ShadowActivity scan = scan();

        assertEquals(Activity.RESULT_OK, scan.getResultCode());
        assertEquals("SN-2024-00417", scan.getResultIntent().getStringExtra("barcode_result"));
    }

    @Test
    public void scanIsCancelledWhenNothingDecodes() {
        // A white 200x200 frame holds no code to decode.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        CaptureActivity.setFrameSource(() -> blank);
        assertEquals(Activity.RESULT_CANCELED, scan().getResultCode());

        // Without any source the scan must end cancelled as well.
        CaptureActivity.setFrameSource(null);
        assertEquals(Activity.RESULT_CANCELED, scan().getResultCode());
    }

    private static ShadowActivity scan() {
        // setup() runs the activity through create, start and resume, during which it sets its
        // result.
        return shadowOf(Robolectric.buildActivity(CaptureActivity.class).setup().get());
    }

    /** A picture of the QR code of the text, as a camera frame; the start command's -Dscan uses it too. */
    public static Bitmap qrPicture(String text) throws Exception {
        // The matrix is 200x200, matching the bitmap built below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Pixels are row-major (y * 200 + x), while BitMatrix.get takes the column first.
                pixels[y * 200 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }
}
