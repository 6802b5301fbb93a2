package com.tincent.android.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the tincent framework's bitmap helper: saves a bitmap as a JPEG in the gallery
 * (MediaStore images).
 */
public class TXBmpUtil {

    public static void saveImageToGallery(Activity activity, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.w("TXBmpUtil", "gallery insert failed");
            return;
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.w("TXBmpUtil", "gallery write failed", e);
        }
    }
}
