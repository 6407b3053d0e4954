/*
 * Stores each visibility hint from the pager in isVisible and calls lazyLoad whenever the page
 * becomes visible, so a subclass loads again on every return to its page.
 */
package com.daldaria.toutiao.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载：ViewPager里的页面变为可见时才调用lazyLoad
 */
public abstract class LazyFragment extends Fragment {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
