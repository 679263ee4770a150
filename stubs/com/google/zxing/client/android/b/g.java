/*
 * Stand-in for the viewfinder view of the ZXing camera scanner (com.google.zxing.client.android.b.g):
 * a plain view the app subclasses to draw over the preview.
 */
package com.google.zxing.client.android.b;

import android.content.Context;
import android.view.View;

public class g extends View implements e {

    public g(Context context) {
        super(context);
    }
}
