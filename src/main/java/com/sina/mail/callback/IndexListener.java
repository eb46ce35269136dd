package com.sina.mail.callback;

/**
 * 用来进行索引定位的回调接口
 */
public interface IndexListener {

	/**
	 * 在进行索引定位变化时回调
	 * @param index 索引
	 */
	public void onIndexSelected(int index);
}
