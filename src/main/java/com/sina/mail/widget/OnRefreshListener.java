package com.sina.mail.widget;

/**
 * 下拉刷新监听: SearchListView的下拉头松开后调用
 */
public interface OnRefreshListener {

	/**
	 * 重新加载列表数据; 加载完后调用SearchListView.onRefreshComplete()
	 */
	void refreshMails();
}
