/*
 * Holds the menu layer. While childrenEnabled is false, it intercepts and consumes every touch so
 * its children get none, and it starts in that state until setChildrenEnabled(true) is called.
 */
package com.sina.mail.widget.slidemenu;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 侧边栏的菜单层, 位于内容层之下. 菜单未显示时 (第1页) 子视图不接收触摸.
 */
public class CustomViewBehind extends FrameLayout {

	private boolean childrenEnabled = false;

	public CustomViewBehind(Context context) {
		super(context);
	}

	public void setChildrenEnabled(boolean enabled) {
		this.childrenEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !childrenEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !childrenEnabled;
	}
}
