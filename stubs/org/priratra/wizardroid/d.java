/*
 * Stand-in for the wizard library's wizard fragment (org.priratra.wizardroid.d). It owns the
 * controller P, which shows the steps of its flow one at a time in a child fragment.
 */
package org.priratra.wizardroid;

import android.os.Bundle;

public abstract class d extends android.a.a.a.d {
    private static final String STATE_STEP = "wizardroid_step";

    protected c P;

    public d(org.priratra.wizardroid.b.a_2 flow) {
        P = new c(this, flow);
    }

    public d() {
        this(new org.priratra.wizardroid.b.a_2());
    }

    /** Called by the controller after every move to another step. */
    public void a_() {
    }

    /** Called by the controller when Next is pressed on the last step. */
    public void B() {
        c().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            P.c(savedInstanceState.getInt(STATE_STEP, 0));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_STEP, P.d());
    }
}
