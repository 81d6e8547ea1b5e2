// Stand-in for the third-party FlycoTabLayout SlidingTabLayout (com.flyco.tablayout), not served
// for the support ViewPager: hands on to design's TabLayout, one scrollable tab per page title.
package com.flyco.tablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SlidingTabLayout extends TabLayout {
    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
    }

    public void setViewPager(ViewPager viewPager) {
        // The library throws for a null pager or adapter; there is no check here.
        setupWithViewPager(viewPager);
    }
}
