/*
 * Holds the current theme as one static index shared with its helper subclasses. The index is
 * loaded from AppSettings on construction and changed through setTheme, which persists the choice
 * and announces it by local broadcast. The static apply methods here style backgrounds, title bars
 * and back buttons from that index at call time. Until a ThemeManager is built or setTheme runs,
 * the index is BLUE_INDEX.
 */
package com.sina.mail.style;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.sina.mail.R;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.utils.Logger;

public class ThemeManager {
	/**
	 * Indices run from 0 to 11. CLEAR_INDEX is 10 and COLOUR_INDEX is 11, so numeric order does
	 * not follow declaration order.
	 */
	public static final int CLEAR_INDEX = 10;
	public static final int BLUE_INDEX = 0;
	public static final int ORANGE_INDEX = 1;
	public static final int GREEN_INDEX = 2;
	public static final int PEAKBLUE_INDEX = 3;
	public static final int VIOLET_INDEX = 4;
	public static final int BROWN_INDEX = 5;
	public static final int BUSINESSBLUE_INDEX = 6;
	public static final int LIULIAN_INDEX = 7;
	public static final int CHUNYI_INDEX = 8;
	public static final int HUAIXI_INDEX = 9;
	public static final int COLOUR_INDEX = 11;

	/**
	 * This field is shared by every subclass. No method here checks that a stored or passed value
	 * is one of the constants above, so an unknown value simply matches no case or falls to the
	 * default.
	 */
	protected static int themeIndex = BLUE_INDEX;

	/**
	 * Each construction reloads the index from settings and overwrites the static for every
	 * caller. It reads with getSkinIndex, which setTheme writes with setSkinIndex, so the two
	 * must stay paired.
	 */
	public ThemeManager(Context ctx) {
		themeIndex = new AppSettings(ctx).getSkinIndex();
	}

	/**
	 * Does nothing when the index is unchanged. Otherwise the static and the stored setting are
	 * updated before the broadcast, so a failure to look up the package info is only logged and
	 * the new theme still holds.
	 */
	public static final void setTheme(Context context, int selectedItem) {
		if (themeIndex != selectedItem) {
			themeIndex = selectedItem;
			AppSettings settings = new AppSettings(context);
			settings.setSkinIndex(themeIndex);
			try {
				// 广播通知主题已更改
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				Intent intent = new Intent();
				// Listeners must register through LocalBroadcastManager, not a global receiver,
				// for the action built from the package name plus ".broadcast". They receive 1552
				// under the key "intent".
				intent.setAction(pi.packageName + ".broadcast");
				intent.putExtra("intent", 1552);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.error(ThemeManager.class, e.getMessage());
			}
		}
	}

	/**
	 * There is no default, so COLOUR_INDEX leaves the background untouched. The seven solid themes
	 * share R.color.background, while CLEAR_INDEX and the liulian group get image backgrounds.
	 */
	public static void applyMainBackground(View view) {
		switch (themeIndex) {
		case CLEAR_INDEX:
			view.setBackgroundResource(R.drawable.register_bg);
			break;
		case BLUE_INDEX:
			view.setBackgroundResource(R.color.background);
			break;
		case ORANGE_INDEX:
			view.setBackgroundResource(R.color.background);
			break;
		case GREEN_INDEX:
			view.setBackgroundResource(R.color.background);
			break;
		case PEAKBLUE_INDEX:
			view.setBackgroundResource(R.color.background);
			break;
		case VIOLET_INDEX:
			view.setBackgroundResource(R.color.background);
			break;
		case BROWN_INDEX:
			view.setBackgroundResource(R.color.background);
			break;
		case BUSINESSBLUE_INDEX:
			view.setBackgroundResource(R.color.background);
			break;
		case LIULIAN_INDEX:
			view.setBackgroundResource(R.drawable.register_bg_liulian);
			break;
		case CHUNYI_INDEX:
			view.setBackgroundResource(R.drawable.register_bg_chunyi);
			break;
		case HUAIXI_INDEX:
			view.setBackgroundResource(R.drawable.register_bg_huaixi);
			break;
		}
	}

	public static void applyRegisterBackground(View mainLinear) {
		// Setting register_bg first means that any index the switch does not override, such as
		// BLUE_INDEX, keeps it.
		mainLinear.setBackgroundResource(R.drawable.register_bg);
		switch (themeIndex) {
		case LIULIAN_INDEX:
			mainLinear.setBackgroundResource(R.drawable.register_bg_liulian);
			break;
		case CHUNYI_INDEX:
			mainLinear.setBackgroundResource(R.drawable.register_bg_chunyi);
			break;
		case HUAIXI_INDEX:
			mainLinear.setBackgroundResource(R.drawable.register_bg_huaixi);
			break;
		case CLEAR_INDEX:
			mainLinear.setBackgroundResource(R.drawable.register_bg);
			break;
		case COLOUR_INDEX:
		default:
			mainLinear.setBackgroundResource(R.drawable.register_bg);
			break;
		}
	}

	/**
	 * Each theme except CLEAR_INDEX gets a colour resource, and CLEAR_INDEX gets main_title_bg.
	 * COLOUR_INDEX and unknown indices leave the background as it was.
	 */
	public static void applyTitleBackground(View titleView) {
		switch (themeIndex) {
		case CLEAR_INDEX:
			titleView.setBackgroundResource(R.drawable.main_title_bg);
			break;
		case BLUE_INDEX:
			titleView.setBackgroundResource(R.color.blue_main_title_bg);
			break;
		case ORANGE_INDEX:
			titleView.setBackgroundResource(R.color.orange);
			break;
		case GREEN_INDEX:
			titleView.setBackgroundResource(R.color.green);
			break;
		case PEAKBLUE_INDEX:
			titleView.setBackgroundResource(R.color.peak_blue);
			break;
		case VIOLET_INDEX:
			titleView.setBackgroundResource(R.color.violet);
			break;
		case BROWN_INDEX:
			titleView.setBackgroundResource(R.color.brown);
			break;
		case BUSINESSBLUE_INDEX:
			titleView.setBackgroundResource(R.color.business_blue);
			break;
		case LIULIAN_INDEX:
			titleView.setBackgroundResource(R.color.liulian);
			break;
		case CHUNYI_INDEX:
			titleView.setBackgroundResource(R.color.chunyi);
			break;
		case HUAIXI_INDEX:
			titleView.setBackgroundResource(R.color.huaixi);
			break;
		}
	}

	/**
	 * Applies the same white text and blue_back_btn background for every theme. The view must be a
	 * Button, or the cast throws ClassCastException.
	 */
	public static void applyBackButton(View backBtn) {
		Context context = backBtn.getContext();
		((Button) backBtn).setTextColor(context.getResources().getColor(
				R.color.white));
		backBtn.setBackgroundResource(R.drawable.blue_back_btn);
	}
}
