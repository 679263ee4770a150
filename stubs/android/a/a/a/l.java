/*
 * Stand-in for the obfuscated support-library FragmentTransaction (android.a.a.a.l): a wrapper
 * over android.app.FragmentTransaction.
 */
package android.a.a.a;

import android.app.FragmentTransaction;

public class l {
    private final FragmentTransaction transaction;

    l(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace(containerViewId, fragment) */
    public l b(int containerViewId, d fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** remove(fragment); a fragment that no transaction ever added is left alone. */
    public l a(d fragment) {
        if (fragment.getFragmentManager() != null)
            transaction.remove(fragment);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
