/*
 * Stand-in for the obfuscated support-library FragmentManager (android.a.a.a.g): a wrapper over
 * the platform android.app.FragmentManager of an Activity. Activities make it in field
 * initialisers, before onCreate, so the platform manager is looked up only when it is used.
 */
package android.a.a.a;

import android.app.Activity;

public class g {
    private final Activity activity;

    public g(Activity activity) {
        this.activity = activity;
    }

    /** beginTransaction */
    public l a() {
        return new l(activity.getFragmentManager().beginTransaction());
    }
}
