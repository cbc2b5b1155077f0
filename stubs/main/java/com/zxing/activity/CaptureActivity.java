/*
 * Stand-in for the zxing QR scanner module (com.zxing.activity.CaptureActivity): there is no camera,
 * so it decodes the picture that the host hands in through setFrameSource and returns its text.
 */
package com.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes one frame when it starts and finishes at once: RESULT_OK with the text in the
 * "barcode_result" extra, or RESULT_CANCELED when there is no frame or nothing in it decodes.
 */
public class CaptureActivity extends AppCompatActivity {

    /** Extra that carries the decoded text back to the caller. */
    public static final String BARCODE_RESULT = "barcode_result";

    /** Gives the picture that takes the place of a camera frame. */
    public interface FrameSource {
        Bitmap nextFrame();
    }

    private static FrameSource frameSource;

    /** Sets where the next scans take their picture from; null leaves them without one. */
    public static void setFrameSource(FrameSource source) {
        frameSource = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(frameSource == null ? null : frameSource.nextFrame());
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(BARCODE_RESULT, text));
        }
        finish();
    }

    /** Returns the text of the code in the picture, or null when there is none. */
    private static String decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
