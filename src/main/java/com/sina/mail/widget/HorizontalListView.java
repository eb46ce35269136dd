/*
 * Lays out every adapter item left to right in a horizontal LinearLayout. All children are rebuilt
 * when the adapter is replaced or reports a change or an invalidation. Each rebuild hands the old
 * children back to getView by index as convert views, so the adapter can reuse them. All items are
 * created at once; nothing scrolls or recycles as in a ListView.
 */
package com.sina.mail.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的列表: adapter的每一项从左到右排成一行, 相邻两项之间空出dividerWidth.
 * adapter数据改变时重新排列.
 */
public class HorizontalListView extends LinearLayout {

	private ListAdapter listAdapter;
	private final int dividerWidth;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 4 dp rounded to the nearest pixel, e.g. density 1.5 gives 6.
		dividerWidth = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public ListAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(ListAdapter adapter) {
		if (listAdapter != null) {
			// Without unregistering, changes in the old adapter would keep rebuilding this view.
			listAdapter.unregisterDataSetObserver(observer);
		}
		listAdapter = adapter;
		if (listAdapter != null) {
			listAdapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	/**
	 * @return 相邻两项之间的间距 (px)
	 */
	public int getDividerWidth() {
		return dividerWidth;
	}

	private void fillViews() {
		// 原有的子View交给adapter复用
		List<View> oldViews = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldViews.add(getChildAt(i));
		}
		// Removing all children first means a reused view has no parent when it is added back,
		// which addView requires.
		removeAllViews();
		if (listAdapter == null) {
			return;
		}
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View convertView = i < oldViews.size() ? oldViews.get(i) : null;
			View child = listAdapter.getView(i, convertView, this);
			// Width follows each item's content and height fills the row.
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The gap goes only between items, not before the first one.
			params.leftMargin = i > 0 ? dividerWidth : 0;
			addView(child, params);
		}
	}
}
