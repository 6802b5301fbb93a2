/*
 * DialogFragment that shows a loading indicator. onCreate sets a titleless, non-cancelable style.
 * onCreateView inflates the layout from getLayoutId and starts an endless rotation on the progress
 * image. onStart clears the window background so only the layout's own content shows. A subclass
 * can override getLayoutId to use another layout, as long as that layout contains an imgProgress
 * view.
 */
package com.evmeto.musicnotation.buss.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.DialogFragment;

import com.evmeto.musicnotation.R;

/**
 * Loading dialog with a spinning progress image (R.id.imgProgress), shown and closed through
 * LoadDialogMgr. Back does not close it.
 */
public class LoadTipDialog extends DialogFragment {

    private View mRootView;

    public static LoadTipDialog newInstance() {
        return new LoadTipDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if it is called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // The pivot is at half the view's own width and height, so the image turns about its
        // centre. Each turn takes 1000 ms, repeats forever and runs at a constant speed through
        // the linear interpolator.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        mRootView.findViewById(R.id.imgProgress).startAnimation(rotate);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so both it and its
        // window are checked before the background is changed.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    protected int getLayoutId() {
        return R.layout.dialog_load_tip;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public View getmRootView() {
        return mRootView;
    }
}
