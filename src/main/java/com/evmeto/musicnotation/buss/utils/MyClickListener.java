package com.evmeto.musicnotation.buss.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a single tap from a double tap: taps are counted for 300 ms after the first one, then one
 * tap reports oneClick and two or more report doubleClick.
 */
public class MyClickListener implements View.OnTouchListener {

    private static final int TIMEOUT = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MyClickCallBack myClickCallBack;
    private int clickCount = 0;

    public interface MyClickCallBack {
        void oneClick();

        void doubleClick();
    }

    public MyClickListener(MyClickCallBack myClickCallBack) {
        this.myClickCallBack = myClickCallBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (clickCount == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickCount == 1) {
                            myClickCallBack.oneClick();
                        } else {
                            myClickCallBack.doubleClick();
                        }
                        clickCount = 0;
                    }
                }, TIMEOUT);
            }
        }
        return true;
    }
}
