/*
 * Measures views outside a normal layout pass, and sets a ListView's height to the sum of all its
 * rows plus dividers for the nested-list case.
 */
package com.sina.mail.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 各种view控件使用的工具方法集合
 *
 */
public final class ViewUtils {
	/**
	 * 测量指定的控件，重新设置控件的宽高等属性。<br>
	 * 针对出于嵌套的ListView的情形会进行特殊处理，
	 *
	 * @param view 需要测量的控件
	 */
	public static void measure(View view) {
		if (view instanceof ListView) {
			measureListView((ListView) view);
		} else {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params == null)
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// With a zero, unspecified parent spec, a fixed width becomes an exact spec, while
			// MATCH_PARENT and WRAP_CONTENT leave the width unconstrained.
			int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
			// A positive height such as 120 becomes an exact 120; zero or the MATCH_PARENT and
			// WRAP_CONTENT constants measure unbounded.
			int height =
					(params.height > 0) ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
			view.measure(width, height);
		}
	}

	/**
	 * 专门负责测量ListView
	 *
	 * @param listView listView对象
	 */
	public static void measureListView(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			// 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight();
			// 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height最后得到整个的高度
		listView.setLayoutParams(params);
	}
}
