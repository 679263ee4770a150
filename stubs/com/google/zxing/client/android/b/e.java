/*
 * Stand-in for the viewfinder marker interface of the ZXing camera scanner view
 * (com.google.zxing.client.android.b.e).
 */
package com.google.zxing.client.android.b;

public interface e {
}
