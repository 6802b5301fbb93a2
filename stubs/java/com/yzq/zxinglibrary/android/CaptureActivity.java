package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the yzq zxing library's scanning screen. There is no camera to scan with: the text
 * of the code comes in this activity's own intent under CODED_CONTENT, and is handed back under
 * the same extra name with RESULT_OK. Without it the scan is cancelled.
 */
public class CaptureActivity extends Activity {

    public static final String CODED_CONTENT = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra(CODED_CONTENT);
        if (content != null) {
            setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, content));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
