/*
 * Stand-in for the wizard library's pager (org.priratra.wizardroid.layouts.NonSwipeableViewPager).
 * The platform has no public ViewPager, so this is a FrameLayout that holds the current page (the
 * step fragment) and never reacts to swipes; it tells a bound indicator which page is current.
 */
package org.priratra.wizardroid.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.viewpagerindicator.CirclePageIndicator;

public class NonSwipeableViewPager extends FrameLayout {
    private int currentItem;
    private int pageCount;
    private CirclePageIndicator indicator;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        if (indicator != null)
            indicator.setCurrentItem(item);
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int count) {
        pageCount = count;
        if (indicator != null)
            indicator.invalidate();
    }

    /** Called by CirclePageIndicator.setViewPager. */
    public void setIndicator(CirclePageIndicator indicator) {
        this.indicator = indicator;
    }
}
