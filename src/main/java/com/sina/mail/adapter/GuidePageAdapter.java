/*
 * Serves a fixed list of prebuilt views as ViewPager pages; each view is its own page key, so
 * isViewFromObject compares by identity.
 */
package com.sina.mail.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页适配器, 每页为一个固定的View
 */
public final class GuidePageAdapter extends PagerAdapter {
	private final ArrayList<View> pages;

	public GuidePageAdapter(ArrayList<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching here lets instantiateItem add the same view again when the page returns.
		container.removeView((View) object);
	}
}
