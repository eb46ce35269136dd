package com.sina.mail.widget;

/**
 * 加载更多监听: SearchListView滚动到最后一行时调用
 */
public interface OnLoadMoreListener {

	/**
	 * 最后一行可见, 加载下一页; 加载完后调用SearchListView.onRefreshComplete()
	 */
	void onLastItemVisible();
}
