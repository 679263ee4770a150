/*
 * Stand-in for the wizard library's controller (the type of org.priratra.wizardroid.d.P). It
 * shows the steps of the flow in order, one at a time, in the pager of its wizard, and tells the
 * wizard after every move.
 */
package org.priratra.wizardroid;

import com.viewpagerindicator.CirclePageIndicator;

import org.priratra.wizardroid.layouts.NonSwipeableViewPager;

public class c {
    private final d wizard;
    private final org.priratra.wizardroid.b.a_2 flow;
    private final boolean[] completed;
    private int current;
    private e step;
    private NonSwipeableViewPager pager;
    private CirclePageIndicator indicator;

    c(d wizard, org.priratra.wizardroid.b.a_2 flow) {
        this.wizard = wizard;
        this.flow = flow;
        this.completed = new boolean[flow.size()];
    }

    /** Next: completes the current step, then finishes the wizard or shows the next step. */
    public void a() {
        if (step == null)
            return;
        completed[current] = true;
        step.b(0);
        if (e()) {
            wizard.B();
        } else {
            current++;
            show();
        }
        wizard.a_();
    }

    /** A() of a step: only the step on screen moves the wizard. */
    void a(e caller) {
        if (caller == step)
            a();
    }

    /** Previous. */
    public void b() {
        if (step == null || f())
            return;
        step.b(1);
        current--;
        show();
        wizard.a_();
    }

    /** Is the current step the last one. */
    public boolean e() {
        return current >= flow.size() - 1;
    }

    /** Is the current step the first one. */
    public boolean f() {
        return current == 0;
    }

    /** Can go next: the current step has completed. */
    public boolean g() {
        return current < completed.length && completed[current];
    }

    /** Binds the pager and its indicator, then shows the current step. */
    public void a(NonSwipeableViewPager pager, CirclePageIndicator indicator) {
        this.pager = pager;
        this.indicator = indicator;
        pager.setPageCount(flow.size());
        indicator.setViewPager(pager);
        show();
    }

    void c(int position) {
        if (position >= 0 && position < flow.size()) {
            current = position;
            for (int i = 0; i < position; i++)
                completed[i] = true;
        }
    }

    int d() {
        return current;
    }

    private void show() {
        if (pager == null || current >= flow.size())
            return;
        e next;
        try {
            next = flow.get(current).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
        next.controller = this;
        step = next;
        wizard.getChildFragmentManager().beginTransaction().replace(pager.getId(), next).commit();
        pager.setCurrentItem(current);
        indicator.setCurrentItem(current);
    }
}
