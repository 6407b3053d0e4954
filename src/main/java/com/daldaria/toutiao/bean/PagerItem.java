package com.daldaria.toutiao.bean;

import android.support.v4.app.Fragment;

import com.daldaria.toutiao.fragment.ContentFragment;

/**
 * Pairs a category id with its tab title for a pager.
 */
public class PagerItem {
	private final String cid;
	private final String mTitle;

	public PagerItem(String id, String string) {
		cid = id;
		mTitle = string;
	}

	/**
	 * Position is ignored; each call builds a fresh ContentFragment for cid.
	 */
	public Fragment createFragment(int position) {
		Fragment fr1 = ContentFragment.newInstance(cid);
		return fr1;
	}

	public CharSequence getTitle() {
		return mTitle;
	}
}
