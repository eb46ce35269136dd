/*
 * Wraps an Activity's content in a SlidingMenu from the Activity's lifecycle calls. onCreate
 * builds the menu and registerContentView records the view. onPostCreate moves that view into the
 * menu and posts a toggle with the saved open flag. onSaveInstanceState stores that flag, and
 * onKeyUp lets Back close an open menu. onCreate and registerContentView must both run before
 * onPostCreate.
 */
package com.sina.mail.widget.slidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

/**
 * 给Activity加上侧边栏: 由Activity在对应的生命周期方法里调用.
 */
public class MenuHelper {

	private static final String KEY_MENU_SHOWING = "slidemenu.showing";

	private final Activity activity;

	SlidingMenu slidingMenu;

	private View contentView;

	public MenuHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate() {
		slidingMenu = new SlidingMenu(activity);
	}

	/**
	 * 内容已设好: 把它移进侧边栏, 并恢复菜单的打开状态.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		slidingMenu.attachContent(contentView);
		// A missing bundle or key gives false, so the content is shown.
		boolean open = savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING);
		// 等布局完成后再切换, 菜单宽度才确定
		new Handler().post(new MenuToggleRunnable(this, open, false));
	}

	public View findViewById(int id) {
		// Returns null before onCreate has run.
		return slidingMenu == null ? null : slidingMenu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
	}

	public void registerContentView(View view) {
		this.contentView = view;
	}

	/**
	 * 返回键先收起打开的菜单; 返回true表示已处理.
	 */
	public boolean onKeyUp(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent(true);
			return true;
		}
		return false;
	}
}
