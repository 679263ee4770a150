/*
 * Stand-in for the wizard library's flow (org.priratra.wizardroid.b.a_2): the ordered list of the
 * step classes a wizard shows.
 */
package org.priratra.wizardroid.b;

import org.priratra.wizardroid.e;

public class a_2 {
    private final Class<? extends e>[] steps;

    @SafeVarargs
    public a_2(Class<? extends e>... steps) {
        this.steps = steps;
    }

    public int size() {
        return steps.length;
    }

    public Class<? extends e> get(int position) {
        return steps[position];
    }
}
