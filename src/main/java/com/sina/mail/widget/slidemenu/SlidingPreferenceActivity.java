/*
 * PreferenceActivity that passes its lifecycle, view lookups, content views and key-up events
 * through a MenuHelper that provides the sliding menu. Every setContentView overload ends in the
 * two-argument one, which registers the final view with the helper. findViewById falls back to the
 * helper when the activity's own tree has no match.
 */
package com.sina.mail.widget.slidemenu;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingPreferenceActivity extends PreferenceActivity {
	
	private MenuHelper menuHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper is built before super.onCreate because the overridden setContentView and
		// findViewById in this class dereference it.
		menuHelper = new MenuHelper(this);
		super.onCreate(savedInstanceState);
		menuHelper.onCreate();
	}
	
	@Override
	public void onPostCreate(Bundle bundle){
		super.onPostCreate(bundle);
		menuHelper.onPostCreate(bundle);
	}
	
	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view != null)
			return view;
		//本界面找不到时，从侧边栏中查找
		return this.menuHelper.findViewById(id);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		menuHelper.onSaveInstanceState(bundle);
	}
	
	@Override
	public void setContentView(int viewResId) {
		// Inflated with no parent, so the next overload supplies MATCH_PARENT params in both
		// directions.
		this.setContentView(this.getLayoutInflater().inflate(viewResId, null));
	}
	
	@Override
	public void setContentView(View view) {
		this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		super.setContentView(view, layoutParams);
		menuHelper.registerContentView(view);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//侧边栏未处理时交给系统处理
		boolean handled = menuHelper.onKeyUp(keyCode);
		if (!handled) 
			handled = super.onKeyUp(keyCode, event);
		return handled;
	}
	
}
