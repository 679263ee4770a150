/*
 * Stand-in for the wizard library's step fragment (org.priratra.wizardroid.e). A step tells the
 * wizard it is done with A(), which moves the wizard on.
 */
package org.priratra.wizardroid;

public abstract class e extends android.a.a.a.d {
    c controller;

    public e() {
    }

    /** This step is done: marks it complete and moves the wizard to the next step. */
    public void A() {
        if (controller != null)
            controller.a(this);
    }

    /** Called when the step is left: 0 = next, 1 = back. */
    public void b(int exitCode) {
    }
}
