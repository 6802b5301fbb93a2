package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the wildma PictureSelector: starts PictureSelectActivity for a result, which lets
 * the user pick an image in the gallery and returns it as a PictureBean under PICTURE_RESULT.
 */
public class PictureSelector {

    public static final String PICTURE_RESULT = "picture_result";

    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    /**
     * With cropEnabled the picture is cut to the aspect ratio ratioWidth:ratioHeight around its
     * centre and scaled to cropWidth x cropHeight pixels.
     */
    public void selectPicture(boolean cropEnabled, int cropWidth, int cropHeight, int ratioWidth, int ratioHeight) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra(PictureSelectActivity.EXTRA_CROP, cropEnabled);
        intent.putExtra(PictureSelectActivity.EXTRA_CROP_WIDTH, cropWidth);
        intent.putExtra(PictureSelectActivity.EXTRA_CROP_HEIGHT, cropHeight);
        intent.putExtra(PictureSelectActivity.EXTRA_RATIO_WIDTH, ratioWidth);
        intent.putExtra(PictureSelectActivity.EXTRA_RATIO_HEIGHT, ratioHeight);
        activity.startActivityForResult(intent, requestCode);
    }
}
