/*
 * Pairs a category id with a tab title for a pager; createFragment ignores position and asks
 * ContentFragment.newInstance for the stored id on each call.
 */
package com.daldaria.toutiao.bean;

import android.support.v4.app.Fragment;

import com.daldaria.toutiao.fragment.ContentFragment;

public class PagerItem {
	private final String cid;
	private final String mTitle;

	public PagerItem(String id, String title) {
		cid = id;
		mTitle = title;
	}

	public Fragment createFragment(int position) {
		return ContentFragment.newInstance(cid);
	}

	public CharSequence getTitle() {
		return mTitle;
	}
}
