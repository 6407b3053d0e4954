/*
 * Keeps a horizontally scrolling row of text tabs in step with a ViewPager. setViewPager builds
 * one TextView per adapter page and hooks a page listener; each page change recolors the tabs and
 * scrolls the selected one to the middle. A click on another tab moves the pager, whose callback
 * then selects it, while a click on the tab already selected goes to the listener instead.
 */
package com.daldaria.toutiao.weiget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldaria.toutiao.R;

/**
 * ViewPager上方的分类标签，可横向滑动；点击已选中的标签时回调MyTabClickListener
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private MyTabClickListener tabClickListener;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    private final OnClickListener tabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tab's index equals its page, since tabs are added in page order and the strip
            // holds nothing else.
            int position = tabStrip.indexOfChild(v);
            if (position == viewPager.getCurrentItem()) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick();
                }
            } else {
                viewPager.setCurrentItem(position);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setOnTabClickListener(MyTabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * 按ViewPager的adapter生成标签，adapter内容变化后需再调用一次
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Removing first keeps repeated calls from adding the listener twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 16 dp in pixels, e.g. 32 at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(tabClick);
            tabStrip.addView(tab, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // If the current item is past the new count, no tab is marked, and since getChildAt gives
        // null, nothing scrolls.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.red : R.color.text));
        }
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // A 100 px tab at left 500 in a 400 px wide bar scrolls to 500 - 150 = 350, centering
            // it.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    public interface MyTabClickListener {
        void onTabClick();
    }
}
