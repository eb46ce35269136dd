/*
 * Sets theme-dependent images, backgrounds and selectors on the views it is handed, choosing each
 * by the static themeIndex shared through ThemeManager. Nothing is cached: each call reads
 * themeIndex, so views styled before a setTheme call keep their old look until the method is
 * called again. Several methods give most themes the same resource and differ only for
 * CLEAR_INDEX, COLOUR_INDEX or the LIULIAN, CHUNYI and HUAIXI group.
 */
package com.sina.mail.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.R;

public final class MailItemThemeHelper extends ThemeManager {

	/**
	 * Both branches set the transparent colour, so the result is the same for every index.
	 */
	public static void applyTransparentBackground(View view) {
		switch (themeIndex) {
		case ThemeManager.CLEAR_INDEX:
			view.setBackgroundResource(R.color.transparent);
			break;
		default:
			view.setBackgroundResource(R.color.transparent);
			break;
		}
	}

	/**
	 * The three liulian-group themes get the white attachment icon; every other index,
	 * COLOUR_INDEX included, gets the blue one.
	 */
	public static void applyAttachmentIcon(ImageView attImg) {
		switch (themeIndex) {
		case ThemeManager.LIULIAN_INDEX:
		case ThemeManager.HUAIXI_INDEX:
		case ThemeManager.CHUNYI_INDEX:
			attImg.setImageResource(R.drawable.liulian_mail_att_white);
			break;
		default:
			attImg.setImageResource(R.drawable.blue_mail_att);
			break;
		}
	}

	/**
	 * COLOUR_INDEX and unlisted indices leave the image as it was. CLEAR_INDEX is the last case,
	 * so it needs no break.
	 */
	public static void applyMailDot(ImageView dotView) {
		switch (themeIndex) {
		case BLUE_INDEX:
			dotView.setImageResource(R.drawable.blue_mail_dot);
			break;
		case ORANGE_INDEX:
			dotView.setImageResource(R.drawable.orange_mail_dot);
			break;
		case GREEN_INDEX:
			dotView.setImageResource(R.drawable.green_mail_dot);
			break;
		case PEAKBLUE_INDEX:
			dotView.setImageResource(R.drawable.peakblue_mail_dot);
			break;
		case VIOLET_INDEX:
			dotView.setImageResource(R.drawable.purple_mail_dot);
			break;
		case BROWN_INDEX:
			dotView.setImageResource(R.drawable.brown_mail_dot);
			break;
		case BUSINESSBLUE_INDEX:
			dotView.setImageResource(R.drawable.businessblue_mail_dot);
			break;
		case LIULIAN_INDEX:
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			dotView.setImageResource(R.drawable.liulian_mail_dot);
			break;
		case CLEAR_INDEX:
			dotView.setImageResource(R.drawable.mail_dot);
		}
	}

	/**
	 * With COLOUR_INDEX, star_drawable stays null and the call below removes the right-hand
	 * drawable. Otherwise, starred picks read_star and unstarred picks read_unstar.
	 */
	public static void applyStarIcon(Context context, TextView star,
			boolean starred) {
		Drawable star_drawable = null;
		switch (themeIndex) {
		case COLOUR_INDEX:
			break;
		default:
			star_drawable = starred ? context.getResources().getDrawable(
					R.drawable.read_star) : context.getResources().getDrawable(
					R.drawable.read_unstar);
			break;
		}
		// Null is passed for the left, top and bottom positions, so those drawables are always
		// cleared.
		star.setCompoundDrawablesWithIntrinsicBounds(null, null, star_drawable,
				null);
	}

	/**
	 * BLUE_INDEX shares list_selector with CLEAR_INDEX, COLOUR_INDEX and any unknown index.
	 */
	public static void applyListSelector(ListView listView) {
		switch (themeIndex) {
		case BLUE_INDEX:
			listView.setSelector(R.drawable.list_selector);
			break;
		case ORANGE_INDEX:
			listView.setSelector(R.drawable.orange_list_selector);
			break;
		case GREEN_INDEX:
			listView.setSelector(R.drawable.green_list_selector);
			break;
		case PEAKBLUE_INDEX:
			listView.setSelector(R.drawable.peakblue_list_selector);
			break;
		case VIOLET_INDEX:
			listView.setSelector(R.drawable.violet_list_selector);
			break;
		case BROWN_INDEX:
			listView.setSelector(R.drawable.brown_list_selector);
			break;
		case BUSINESSBLUE_INDEX:
			listView.setSelector(R.drawable.businessblue_list_selector);
			break;
		case CLEAR_INDEX:
		case COLOUR_INDEX:
		default:
			listView.setSelector(R.drawable.list_selector);
			break;
		}
	}

	/**
	 * Only CHUNYI_INDEX and HUAIXI_INDEX get the huaixi button. Unlike the other liulian-group
	 * methods, LIULIAN_INDEX stays on the blue one, and CLEAR_INDEX runs on into default, ending
	 * with the same blue image.
	 */
	public static void applyComposeButtonIcon(ImageButton compose) {
		switch (themeIndex) {
		case BLUE_INDEX:
		case ORANGE_INDEX:
		case GREEN_INDEX:
		case PEAKBLUE_INDEX:
		case VIOLET_INDEX:
		case BROWN_INDEX:
		case BUSINESSBLUE_INDEX:
		case LIULIAN_INDEX:
			compose.setImageResource(R.drawable.blue_main_compose_btn);
			break;
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			compose.setImageResource(R.drawable.huaixi_main_compose_btn);
			break;
		case CLEAR_INDEX:
			compose.setImageResource(R.drawable.blue_main_compose_btn);
		default:
			compose.setImageResource(R.drawable.blue_main_compose_btn);
			break;
		}
	}

	/**
	 * All branches set blue_main_menu_btn, so the icon does not depend on the theme.
	 */
	public static void applyMenuButtonIcon(ImageButton menu) {
		switch (themeIndex) {
		case BLUE_INDEX:
			menu.setImageResource(R.drawable.blue_main_menu_btn);
			break;
		case CLEAR_INDEX:
			menu.setImageResource(R.drawable.blue_main_menu_btn);
			break;
		default:
			menu.setImageResource(R.drawable.blue_main_menu_btn);
			break;
		}
	}

	/**
	 * Uses the same theme-to-drawable mapping as ButtonThemeHelper.getMenuCheckedIcon, but with
	 * COLOUR_INDEX the image is left unchanged rather than a 0 id being produced.
	 */
	public static void applyMenuCheckedIcon(ImageView imageView) {
		switch (themeIndex) {
		case BLUE_INDEX:
			imageView.setImageResource(R.drawable.blue_menu_checked);
			break;
		case ORANGE_INDEX:
			imageView.setImageResource(R.drawable.orange_menu_checked);
			break;
		case GREEN_INDEX:
			imageView.setImageResource(R.drawable.green_menu_checked);
			break;
		case PEAKBLUE_INDEX:
			imageView.setImageResource(R.drawable.peakblue_menu_checked);
			break;
		case VIOLET_INDEX:
			imageView.setImageResource(R.drawable.purple_menu_checked);
			break;
		case BROWN_INDEX:
			imageView.setImageResource(R.drawable.brown_menu_checked);
			break;
		case BUSINESSBLUE_INDEX:
			imageView.setImageResource(R.drawable.businessblue_menu_checked);
			break;
		case LIULIAN_INDEX:
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			imageView.setImageResource(R.drawable.liulian_menu_checked);
			break;
		case CLEAR_INDEX:
			imageView.setImageResource(R.drawable.menu_icon_selected);
			break;
		}
	}

	/**
	 * Differs from ButtonThemeHelper.getMenuUncheckedIcon for COLOUR_INDEX and unlisted indices:
	 * here the image is left unchanged, whereas there the blue icon is returned.
	 */
	public static void applyMenuUncheckedIcon(ImageView imageView) {
		switch (themeIndex) {
		case BLUE_INDEX:
			imageView.setImageResource(R.drawable.blue_menu_unchecked);
			break;
		case ORANGE_INDEX:
			imageView.setImageResource(R.drawable.blue_menu_unchecked);
			break;
		case GREEN_INDEX:
			imageView.setImageResource(R.drawable.blue_menu_unchecked);
			break;
		case PEAKBLUE_INDEX:
			imageView.setImageResource(R.drawable.blue_menu_unchecked);
			break;
		case VIOLET_INDEX:
			imageView.setImageResource(R.drawable.blue_menu_unchecked);
			break;
		case BROWN_INDEX:
			imageView.setImageResource(R.drawable.blue_menu_unchecked);
			break;
		case BUSINESSBLUE_INDEX:
			imageView.setImageResource(R.drawable.blue_menu_unchecked);
			break;
		case LIULIAN_INDEX:
		case CHUNYI_INDEX:
		case HUAIXI_INDEX:
			imageView.setImageResource(R.drawable.liulian_menu_unchecked);
			break;
		case CLEAR_INDEX:
			imageView.setImageResource(R.drawable.menu_unchecked);
			break;
		}
	}

	/**
	 * Passes null as the context to ThemeManager(Context), which passes it on to AppSettings and
	 * resets themeIndex.
	 */
	protected MailItemThemeHelper() {
		super(null);
	}
}
