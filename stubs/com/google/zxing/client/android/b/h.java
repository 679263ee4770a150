/*
 * Stand-in for the camera scanner view of the ZXing Android client (com.google.zxing.client.android.b.h).
 * There is no camera here: starting it hands the result handler the code given to the hosting
 * screen in its intent extra "BARCODE", if there is one; stopping it does nothing.
 */
package com.google.zxing.client.android.b;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class h extends FrameLayout {

    /** Receives the scanned code. */
    public interface a_2 {
        void a(Result result);
    }

    private a_2 resultHandler;

    public h(Context context) {
        super(context);
        e viewfinder = a(context);
        if (viewfinder instanceof View)
            addView((View) viewfinder);
    }

    /** Makes the viewfinder drawn over the preview. */
    protected e a(Context context) {
        return new g(context);
    }

    public void setResultHandler(a_2 handler) {
        resultHandler = handler;
    }

    /** Starts the camera: hands over the code the hosting screen was given, once. */
    public void b() {
        if (!(getContext() instanceof Activity) || resultHandler == null)
            return;
        Activity activity = (Activity) getContext();
        final String code = activity.getIntent().getStringExtra("BARCODE");
        if (code == null)
            return;
        activity.getIntent().removeExtra("BARCODE");
        final a_2 handler = resultHandler;
        post(new Runnable() {
            @Override
            public void run() {
                handler.a(new Result(code, null, null, BarcodeFormat.QR_CODE));
            }
        });
    }

    /** Stops the camera. */
    public void c() {
    }
}
