/*
 * Stand-in for the obfuscated support-library FragmentActivity: an android.app.Activity whose e()
 * (getSupportFragmentManager) hands out the android.a.a.a.g wrapper.
 */
package android.a.a.a;

import android.app.Activity;

public class h extends Activity {

    /** getSupportFragmentManager */
    public g e() {
        return new g(this);
    }
}
