/*
 * Renders a laid-out view into an ARGB_8888 bitmap and writes it as a PNG file; the bitmap is
 * created, drawn, compressed and recycled within one call.
 */
package com.milalor.tigo.payment.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of a view as a PNG in the app's own pictures folder on external storage.
 */
public final class ScreenshotUtil {

    private ScreenshotUtil() {
    }

    /**
     * Draws the view as it is laid out and saves it as "title-time.png". A PNG keeps no description,
     * so description is only for callers that name the picture.
     *
     * @return the saved file's path, or "" when nothing was saved
     */
    public static String saveViewToGallery(Activity activity, View view, String title, String description) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Stops before allocating anything: external storage may give no directory, and
        // Bitmap.createBitmap throws on a zero width or height.
        if (folder == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The millisecond suffix keeps saves with the same title from overwriting each other
        // unless they fall in the same millisecond.
        File file = new File(folder, title + "-" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : "";
        } catch (IOException e) {
            return "";
        } finally {
            // Runs on every path after the stream is closed; the bitmap never leaves this method.
            bitmap.recycle();
        }
    }
}
