package com.sina.mail.widget;

/**
 * ListScrollHelper的删除监听: 行上左右滑动后点删除按钮时调用
 */
public interface FileSelectListener {

	/**
	 * @param position 行在adapter数据中的序号, 从1开始 (列表头不计)
	 */
	void deleteFile(int position);
}
