/*
 * Maps the shared theme index inherited from ThemeManager to button and menu drawables. Some
 * methods apply the drawable straight to a RadioButton, CheckBox or View; others return a drawable
 * resource id for the caller to set. Every method is static and reads themeIndex at call time, so
 * results follow the latest ThemeManager construction or setTheme call. LIULIAN_INDEX,
 * CHUNYI_INDEX and HUAIXI_INDEX share one drawable set throughout.
 */
package com.sina.mail.style;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.sina.mail.R;

public final class ButtonThemeHelper extends ThemeManager {

	/**
	 * There is no default branch, so with COLOUR_INDEX or any index outside the listed cases the
	 * button drawable is left as it was.
	 */
	public static void applyReadRadioButton(RadioButton readRB) {
		switch (themeIndex) {
		case BLUE_INDEX:
			readRB.setButtonDrawable(R.drawable.blue_read_rb_bg);
			break;
		case ORANGE_INDEX:
			readRB.setButtonDrawable(R.drawable.orange_read_rb_bg);
			break;
		case GREEN_INDEX:
			readRB.setButtonDrawable(R.drawable.green_read_rb_bg);
			break;
		case PEAKBLUE_INDEX:
			readRB.setButtonDrawable(R.drawable.peakblue_read_rb_bg);
			break;
		case VIOLET_INDEX:
			readRB.setButtonDrawable(R.drawable.violet_read_rb_bg);
			break;
		case BROWN_INDEX:
			readRB.setButtonDrawable(R.drawable.brown_read_rb_bg);
			break;
		case BUSINESSBLUE_INDEX:
			readRB.setButtonDrawable(R.drawable.businessblue_read_rb_bg);
			break;
		// These three themes share the liulian drawable, and the same grouping recurs in the
		// methods below.
		case LIULIAN_INDEX:
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			readRB.setButtonDrawable(R.drawable.liulian_read_rb_bg);
			break;
		case CLEAR_INDEX:
			readRB.setButtonDrawable(R.drawable.read_rb_bg);
			break;
		}
	}

	/**
	 * Uses the same mapping as applyReadRadioButton but with the checkbox drawables, and
	 * COLOUR_INDEX again leaves the drawable unchanged.
	 */
	public static void applyReadCheckBox(CheckBox checkBox) {
		switch (themeIndex) {
		case BLUE_INDEX:
			checkBox.setButtonDrawable(R.drawable.blue_read_cb_bg);
			break;
		case ORANGE_INDEX:
			checkBox.setButtonDrawable(R.drawable.orange_read_cb_bg);
			break;
		case GREEN_INDEX:
			checkBox.setButtonDrawable(R.drawable.green_read_cb_bg);
			break;
		case PEAKBLUE_INDEX:
			checkBox.setButtonDrawable(R.drawable.peakblue_read_cb_bg);
			break;
		case VIOLET_INDEX:
			checkBox.setButtonDrawable(R.drawable.violet_read_cb_bg);
			break;
		case BROWN_INDEX:
			checkBox.setButtonDrawable(R.drawable.brown_read_cb_bg);
			break;
		case BUSINESSBLUE_INDEX:
			checkBox.setButtonDrawable(R.drawable.businessblue_read_cb_bg);
			break;
		case LIULIAN_INDEX:
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			checkBox.setButtonDrawable(R.drawable.liulian_read_cb_bg);
			break;
		case CLEAR_INDEX:
			checkBox.setButtonDrawable(R.drawable.read_cb_bg);
			break;
		}
	}

	/**
	 * BLUE_INDEX gets its own background and COLOUR_INDEX leaves the view untouched. CLEAR_INDEX
	 * and every other index, including ORANGE_INDEX, use choose_folder_bg.
	 */
	public static void applyChooseFolderBackground(View folderChooseBg) {
		switch (themeIndex) {
		case BLUE_INDEX:
			folderChooseBg
					.setBackgroundResource(R.drawable.blue_choose_folder_bg);
			break;
		case COLOUR_INDEX:
			break;
		case CLEAR_INDEX:
			folderChooseBg.setBackgroundResource(R.drawable.choose_folder_bg);
			break;
		default:
			folderChooseBg.setBackgroundResource(R.drawable.choose_folder_bg);
			break;
		}
	}

	/**
	 * Returns 0 when no case matches, for example with COLOUR_INDEX, so a caller can get a zero id
	 * back.
	 */
	public static int getMenuCheckedIcon() {
		int resId = 0;
		switch (themeIndex) {
		case BLUE_INDEX:
			resId = R.drawable.blue_menu_checked;
			break;
		case ORANGE_INDEX:
			resId = R.drawable.orange_menu_checked;
			break;
		case GREEN_INDEX:
			resId = R.drawable.green_menu_checked;
			break;
		case PEAKBLUE_INDEX:
			resId = R.drawable.peakblue_menu_checked;
			break;
		case VIOLET_INDEX:
			resId = R.drawable.purple_menu_checked;
			break;
		case BROWN_INDEX:
			resId = R.drawable.brown_menu_checked;
			break;
		case BUSINESSBLUE_INDEX:
			resId = R.drawable.businessblue_menu_checked;
			break;
		case LIULIAN_INDEX:
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			resId = R.drawable.liulian_menu_checked;
			break;
		case CLEAR_INDEX:
			resId = R.drawable.menu_icon_selected;
			break;
		}
		return resId;
	}

	/**
	 * Starts from the blue id, so the six solid colour themes plus BUSINESSBLUE_INDEX,
	 * COLOUR_INDEX and any unlisted index all return blue_menu_unchecked. Only the three
	 * liulian-group themes and CLEAR_INDEX change it.
	 */
	public static int getMenuUncheckedIcon() {
		int resId = R.drawable.blue_menu_unchecked;
		switch (themeIndex) {
		case BLUE_INDEX:
		case ORANGE_INDEX:
		case GREEN_INDEX:
		case PEAKBLUE_INDEX:
		case VIOLET_INDEX:
		case BROWN_INDEX:
			break;
		case LIULIAN_INDEX:
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			resId = R.drawable.liulian_menu_unchecked;
			break;
		case CLEAR_INDEX:
			resId = R.drawable.menu_unchecked;
			break;
		}
		return resId;
	}

	/**
	 * Returns move_default for every index, since neither case changes resId.
	 */
	public static int getMoveDefaultIcon() {
		int resId = R.drawable.move_default;
		switch (themeIndex) {
		case BLUE_INDEX:
			break;
		case CLEAR_INDEX:
			break;
		}
		return resId;
	}

	/**
	 * Like getMenuCheckedIcon, this yields 0 for COLOUR_INDEX and any unmatched index.
	 */
	public static int getMoveSelectedIcon() {
		int resId = 0;
		switch (themeIndex) {
		case BLUE_INDEX:
			resId = R.drawable.blue_move_selected;
			break;
		case ORANGE_INDEX:
			resId = R.drawable.orange_move_selected;
			break;
		case GREEN_INDEX:
			resId = R.drawable.green_move_selected;
			break;
		case PEAKBLUE_INDEX:
			resId = R.drawable.peakblue_move_selected;
			break;
		case VIOLET_INDEX:
			resId = R.drawable.purple_move_selected;
			break;
		case BROWN_INDEX:
			resId = R.drawable.brown_move_selected;
			break;
		case BUSINESSBLUE_INDEX:
			resId = R.drawable.businessblue_move_selected;
			break;
		case LIULIAN_INDEX:
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			resId = R.drawable.liulian_move_selected;
			break;
		case CLEAR_INDEX:
			resId = R.drawable.move_selected;
			break;
		}
		return resId;
	}

	/**
	 * Construction passes null to ThemeManager(Context), which hands it to AppSettings and
	 * overwrites themeIndex from the stored skin index.
	 */
	protected ButtonThemeHelper() {
		super(null);
	}
}
