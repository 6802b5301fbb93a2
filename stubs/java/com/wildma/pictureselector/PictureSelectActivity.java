package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the wildma PictureSelector stand-in: asks the gallery for an image (ACTION_GET_CONTENT,
 * image/*), copies the picked image into a file of the app's cache (cropping it first if asked)
 * and finishes with the PictureBean for that file. Cancelling the gallery cancels this too.
 */
public class PictureSelectActivity extends Activity {

    static final String EXTRA_CROP = "crop";
    static final String EXTRA_CROP_WIDTH = "cropWidth";
    static final String EXTRA_CROP_HEIGHT = "cropHeight";
    static final String EXTRA_RATIO_WIDTH = "ratioWidth";
    static final String EXTRA_RATIO_HEIGHT = "ratioHeight";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the gallery is asked here; the wildma PictureSelector first lets the user
            // choose between taking a photo with the camera and picking one from the album.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                if (getIntent().getBooleanExtra(EXTRA_CROP, false)) {
                    crop(BitmapFactory.decodeStream(in)).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.PICTURE_RESULT, new PictureBean(file.getAbsolutePath())));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Cuts the largest centred part with the asked aspect ratio and scales it to the asked size.
     */
    private Bitmap crop(Bitmap source) {
        Intent intent = getIntent();
        int ratioWidth = Math.max(1, intent.getIntExtra(EXTRA_RATIO_WIDTH, 1));
        int ratioHeight = Math.max(1, intent.getIntExtra(EXTRA_RATIO_HEIGHT, 1));
        int width = source.getWidth();
        int height = width * ratioHeight / ratioWidth;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * ratioWidth / ratioHeight;
        }
        int left = (source.getWidth() - width) / 2;
        int top = (source.getHeight() - height) / 2;
        int cropWidth = intent.getIntExtra(EXTRA_CROP_WIDTH, width);
        int cropHeight = intent.getIntExtra(EXTRA_CROP_HEIGHT, height);
        Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, new Rect(left, top, left + width, top + height),
                new Rect(0, 0, cropWidth, cropHeight), null);
        return result;
    }
}
