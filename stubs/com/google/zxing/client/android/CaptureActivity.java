/*
 * Stand-in for the ZXing barcode scanner screen (com.google.zxing.client.android.CaptureActivity).
 * There is no camera here: a code handed to it in the starting intent (extras "BARCODE" and
 * "BARCODE_FORMAT", the same names it answers with) is returned as the scan; without one the scan
 * is cancelled.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String EXTRA_BARCODE = "BARCODE";
    public static final String EXTRA_BARCODE_FORMAT = "BARCODE_FORMAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(EXTRA_BARCODE);
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(EXTRA_BARCODE, code);
            result.putExtra(EXTRA_BARCODE_FORMAT, getIntent().getStringExtra(EXTRA_BARCODE_FORMAT));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
