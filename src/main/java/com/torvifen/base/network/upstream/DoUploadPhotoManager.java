package com.torvifen.base.network.upstream;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torvifen.base.utils.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads the photos of a site, one per call, to the partner portal. The photo is read from the
 * copy in the cache directory that has the file name of its original path.
 */
public class DoUploadPhotoManager {

    private static final String TAG = "DoUploadPhotoManager";

    /**
     * System property that replaces the partner portal URL, scheme included, e.g.
     * "http://127.0.0.1:8080/". It is read on every transfer.
     */
    public static final String PARTNERNET_URL_PROPERTY = "pumpscanner.partnernet.url";

    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 30000;

    private DoUploadPhotoManager() {}

    /**
     * The file name of a photo path, i.e. the text after the last "/", e.g. "/storage/DCIM/a.jpg"
     * gives "a.jpg". A path without "/" is returned unchanged.
     */
    public static String subStringFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Sends one photo as the raw request body, with its file name, its index and the total
     * number of files as parameters. On success the progress dialog moves to index / totalFiles.
     *
     * @param path           The photo path as stored in the system's JSON.
     * @param index          The number of this file in the transfer; the system JSON is 1.
     * @param totalFiles     The number of files in the transfer, the JSON included.
     * @param progressDialog The dialog that shows the transfer progress.
     * @param context        The context whose cache directory holds the photo.
     * @return "success" for a 2xx answer, otherwise "error".
     * @throws IOException if the photo cannot be read or the server cannot be reached.
     */
    public static String startTransfer(String path, int index, int totalFiles, ProgressDialog progressDialog, Context context)
            throws IOException {
        String fileName = subStringFileName(path);
        File photo = new File(context.getCacheDir(), fileName);

        String baseUrl = System.getProperty(PARTNERNET_URL_PROPERTY, Constant.PARTNERNET_URL);
        URL url = new URL((baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                + Constant.PARTNERNET_SITE_PHOTO_UPLOAD_URL
                + "?fileName=" + URLEncoder.encode(fileName, "UTF-8")
                + "&index=" + index
                + "&totalFiles=" + totalFiles);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Streams the file instead of buffering it whole to learn its length.
            connection.setFixedLengthStreamingMode(photo.length());
            connection.setRequestProperty("User-Agent", "vendor-pumpscanner/3.65 android/" + Build.VERSION.RELEASE + " (" + Build.FINGERPRINT + ")");
            connection.setRequestProperty("Content-Type", "application/octet-stream");

            try (InputStream input = new BufferedInputStream(new FileInputStream(photo));
                 OutputStream output = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
                    output.write(buffer, 0, n);
                }
            }

            int responseCode = connection.getResponseCode();
            Log.i(TAG, "startTransfer: " + fileName + " responseCode " + responseCode);
            if (responseCode < 200 || responseCode > 299) {
                return "error";
            }

            // For example, the second of four files shows 50.
            progressDialog.setProgress(index * 100 / totalFiles);
            return "success";
        } finally {
            connection.disconnect();
        }
    }
}
