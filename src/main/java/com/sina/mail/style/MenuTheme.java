/*
 * Applies the menu screen's theme to views that callers pass in. Each static method switches on
 * the inherited themeIndex and sets a background, list selector, image, text color or compound
 * drawable for the matching theme. No state is kept here: the index is read at the moment of each
 * call, so a view styled before the index changes keeps its old look until the method runs on it
 * again. When the index matches no case, some methods leave the view as it was and others apply a
 * fallback in their default branch. Methods that take a Context use it only to resolve color and
 * drawable resources.
 */
package com.sina.mail.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.R;

/**
 * Only static helpers live here; the themeIndex field and every *_INDEX constant used in the
 * switches are resolved through the ThemeManager superclass, since none is declared or imported in
 * this class.
 */
public final class MenuTheme extends ThemeManager {

	/**
	 * The class is final and this constructor is protected, so no outside subclass can exist and
	 * instances can only be created from within this package; no helper below needs an instance.
	 */
	protected MenuTheme() {
		super(null);
	}
	
	/**
	 * The first seven themes all share the flat color resource menu_bg, while LIULIAN, CHUNYI and
	 * HUAIXI each get their own drawable and CLEAR gets a drawable named menu_bg. An index that
	 * matches no case falls to the empty default and leaves the current background in place.
	 */
	public static final void setMenuBackground(View view) {
		switch (themeIndex) {
			case BLUE_INDEX:
				view.setBackgroundResource(R.color.menu_bg);
				break;
			case ORANGE_INDEX:
				view.setBackgroundResource(R.color.menu_bg);
				break;
			case GREEN_INDEX:
				view.setBackgroundResource(R.color.menu_bg);
				break;
			case PEAKBLUE_INDEX:
				view.setBackgroundResource(R.color.menu_bg);
				break;
			case VIOLET_INDEX:
				view.setBackgroundResource(R.color.menu_bg);
				break;
			case BROWN_INDEX:
				view.setBackgroundResource(R.color.menu_bg);
				break;
			case BUSINESSBLUE_INDEX:
				view.setBackgroundResource(R.color.menu_bg);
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
			case CLEAR_INDEX:
				view.setBackgroundResource(R.drawable.menu_bg);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Both branches set the same drawable, so every index, including one that matches no named
	 * theme, ends up with blue_menu_title_bg.
	 */
	public static final void setMenuTitleBackground(View view) {
		switch (themeIndex) {
			case CLEAR_INDEX:
				view.setBackgroundResource(R.drawable.blue_menu_title_bg);
				break;
			default:
				view.setBackgroundResource(R.drawable.blue_menu_title_bg);
				break;
		}
	}
	
	
	/**
	 * LIULIAN, CHUNYI and HUAIXI have no case here, so for those themes the list keeps whatever
	 * selector it already had. CLEAR uses the shared list_selector rather than a colored one.
	 */
	public static final void setMenuListSelector(ListView view) {
		switch(themeIndex) {
			case BLUE_INDEX:
				view.setSelector(R.drawable.blue_menu_list_selector);
				break;
			case ORANGE_INDEX:
				view.setSelector(R.drawable.orange_menu_list_selector);
				break;
			case GREEN_INDEX:
				view.setSelector(R.drawable.green_menu_list_selector);
				break;
			case PEAKBLUE_INDEX:
				view.setSelector(R.drawable.peakblue_menu_list_selector);
				break;
			case VIOLET_INDEX:
				view.setSelector(R.drawable.violet_menu_list_selector);
				break;
			case BROWN_INDEX:
				view.setSelector(R.drawable.brown_menu_list_selector);
				break;
			case BUSINESSBLUE_INDEX:
				view.setSelector(R.drawable.businessblue_menu_list_selector);
				break;
			case CLEAR_INDEX:
				view.setSelector(R.drawable.list_selector);
				break;
			default:
				break;
				
		}
	}
	
	
	/**
	 * All three branches pass the same image, so the button looks the same whatever the theme
	 * index is.
	 */
	public static final void setMenuSettingButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:	
				button.setImageResource(R.drawable.blue_menu_setting_btn);
				break;
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_menu_setting_btn);
				break;
			default:
				button.setImageResource(R.drawable.blue_menu_setting_btn);
				break;
		}
	}
	
	
	/**
	 * As with the setting button, every branch sets blue_menu_default_avatar, so the theme index
	 * does not change the result.
	 */
	public static final void setMenuDefaultAvatar(ImageView view) {
		switch (themeIndex) {
			case BLUE_INDEX:	
				view.setImageResource(R.drawable.blue_menu_default_avatar);
				break;
			case CLEAR_INDEX:
				view.setImageResource(R.drawable.blue_menu_default_avatar);
				break;
			default:
				view.setImageResource(R.drawable.blue_menu_default_avatar);
				break;
		}
	}
	
	
	/**
	 * Sets the text color and the background together so the badge number stays readable on its
	 * backing shape. CHUNYI and HUAIXI reuse the LIULIAN background. CLEAR is the only case with
	 * white text. An index that matches no case changes neither property.
	 */
	public static final void setMenuNumBadge(Context context, TextView view) {
		switch (themeIndex) {
			case BLUE_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.blue_menu_num_bg);
				break;
			case ORANGE_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.orange_menu_num_bg);
				break;
			case GREEN_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.green_menu_num_bg);
				break;
			case PEAKBLUE_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.peak_blue_menu_num_bg);
				break;
			case VIOLET_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.violet_menu_mun_bg);
				break;
			case BROWN_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.brown_menu_num_bg);
				break;
			case BUSINESSBLUE_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.business_blue_menu_num_bg);
				break;
			case LIULIAN_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.liulian_menu_num_bg);
				break;
			case CHUNYI_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.liulian_menu_num_bg);
				break;
			case HUAIXI_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.title_color));
				view.setBackgroundResource(R.drawable.liulian_menu_num_bg);
				break;
			case CLEAR_INDEX:
				view.setTextColor(context.getResources().getColor(R.color.white));
				view.setBackgroundResource(R.drawable.menu_num_bg);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Resets a menu row to its normal look; it is the counterpart of setMenuItemActiveStyle, and
	 * each call overwrites the background and text color the other set, so switching a row between
	 * states means calling the matching method. The text is menu_item_tv for the seven colored
	 * themes, white for LIULIAN, CHUNYI and HUAIXI, and title_color for CLEAR.
	 */
	public static final void setMenuItemStyle(Context context, View item, TextView textView) {
		switch(themeIndex) {	
			case BLUE_INDEX: 
				// Color.TRANSPARENT is ARGB 0x00000000 with alpha 0, a fully transparent background,
				// so whatever lies behind the item shows through.
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;
			case ORANGE_INDEX:
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;
			case GREEN_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case PEAKBLUE_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case VIOLET_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case BROWN_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case BUSINESSBLUE_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case LIULIAN_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.white));
				break;	
			}
			case CHUNYI_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.white));
				break;	
			}
			case HUAIXI_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.white));
				break;	
			}
			case CLEAR_INDEX: {
				item.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(context.getResources().getColor(R.color.title_color));
				break;	
			}
			default:
				break;
		}
	}
	
	
	/**
	 * Marks a menu row as active. The seven colored themes use a per-theme background drawable,
	 * while LIULIAN, CHUNYI, HUAIXI and CLEAR paint a solid list_selector_active color instead. An
	 * index that matches no case leaves both the row and its text unchanged.
	 */
	public static final void setMenuItemActiveStyle(Context context, View item, TextView textView) {
		switch(themeIndex) {	
			case BLUE_INDEX: 
				item.setBackgroundResource(R.drawable.blue_menu_list_active);
				// Color.parseColor reads "#5b99d8" as RRGGBB with no alpha digits, so it yields
				// the fully opaque int 0xFF5B99D8 and does not go through the resource table.
				textView.setTextColor(Color.parseColor("#5b99d8"));
				break;
			case ORANGE_INDEX:
				item.setBackgroundResource(R.drawable.orange_menu_list_active);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;
				
			case GREEN_INDEX: {
				item.setBackgroundResource(R.drawable.green_menu_list_active);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case PEAKBLUE_INDEX: {
				item.setBackgroundResource(R.drawable.peakblue_menu_list_active);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case VIOLET_INDEX: {
				item.setBackgroundResource(R.drawable.violet_menu_list_active);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case BROWN_INDEX: {
				item.setBackgroundResource(R.drawable.brown_menu_list_active);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case BUSINESSBLUE_INDEX: {
				item.setBackgroundResource(R.drawable.businessblue_menu_list_active);
				textView.setTextColor(context.getResources().getColor(R.color.menu_item_tv));
				break;	
			}
			case LIULIAN_INDEX: {
				// The resource is resolved to an int through the Context and applied with
				// setBackgroundColor. This replaces any drawable background set earlier by
				// setMenuItemStyle or by this method for another theme.
				item.setBackgroundColor(context.getResources().getColor(R.color.list_selector_active));
				textView.setTextColor(context.getResources().getColor(R.color.white));
				break;	
			}
			case CHUNYI_INDEX: {
				item.setBackgroundColor(context.getResources().getColor(R.color.list_selector_active));
				textView.setTextColor(context.getResources().getColor(R.color.white));
				break;	
			}
			case HUAIXI_INDEX: {
				item.setBackgroundColor(context.getResources().getColor(R.color.list_selector_active));
				textView.setTextColor(context.getResources().getColor(R.color.white));
				break;	
			}
			case CLEAR_INDEX: {
				item.setBackgroundColor(context.getResources().getColor(R.color.list_selector_active));
				textView.setTextColor(context.getResources().getColor(R.color.title_color));
				break;	
			}
			default:
				break;
		}
	}
	
	
	/**
	 * Both branches set menu_item_bg_checked, so every theme index gets the same checked
	 * background.
	 */
	public static final void setMenuItemCheckedBackground(View view) {
		switch (themeIndex) {
			case BLUE_INDEX:
				view.setBackgroundResource(R.color.menu_item_bg_checked);
				break;
			default:
				view.setBackgroundResource(R.color.menu_item_bg_checked);
				break;
		}
	}
	
	
	/**
	 * Pairs an icon with a text color in the same hue for each theme. BLUE again uses the literal
	 * #5b99d8 rather than a color resource. An index that matches no case leaves both views as
	 * they were.
	 */
	public static final void setAccountChangeStyle(Context context, ImageView imageView, TextView textView) {
		switch(themeIndex) {	
			case BLUE_INDEX: 
				imageView.setImageResource(R.drawable.blue_menu_account_change_selected);
				textView.setTextColor(Color.parseColor("#5b99d8"));
				break;
				
			case ORANGE_INDEX:
				imageView.setImageResource(R.drawable.orange_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.orange));
				break;
				
			case GREEN_INDEX: {
				imageView.setImageResource(R.drawable.green_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.green));
				break;	
			}
			case PEAKBLUE_INDEX: {
				imageView.setImageResource(R.drawable.peakblue_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.peak_blue));
				break;	
			}
			case VIOLET_INDEX: {
				imageView.setImageResource(R.drawable.purple_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.violet));
				break;	
			}
			case BROWN_INDEX: {
				imageView.setImageResource(R.drawable.brown_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.brown));
				break;	
			}
			case BUSINESSBLUE_INDEX: {
				imageView.setImageResource(R.drawable.businessblue_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.business_blue));
				break;	
			}
			case LIULIAN_INDEX: {
				imageView.setImageResource(R.drawable.liulian_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.aliulian));
				break;	
			}
			case CHUNYI_INDEX: {
				// CHUNYI borrows the HUAIXI icon and the ahuaixi color, so these two themes look
				// the same here.
				imageView.setImageResource(R.drawable.huaixi_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.ahuaixi));
				break;	
			}
			case HUAIXI_INDEX: {
				imageView.setImageResource(R.drawable.huaixi_menu_account_change_selected);
				textView.setTextColor(context.getResources().getColor(R.color.ahuaixi));
				break;	
			}
			case CLEAR_INDEX: {
				imageView.setImageResource(R.drawable.menu_account_change_selected);
				// "#FFFFFF" has no alpha digits, so parseColor gives opaque white, 0xFFFFFFFF.
				textView.setTextColor(Color.parseColor("#FFFFFF"));
				break;	
			}
			default:
				break;
		}
	}
	
	
	/**
	 * Both branches resolve R.color.white, so the text turns white under every theme index.
	 */
	public static final void setMenuTextColor(Context context, TextView textView) {
		switch(themeIndex) {
			case CLEAR_INDEX:
				textView.setTextColor(context.getResources().getColor(R.color.white));
				break;
			default:
				textView.setTextColor(context.getResources().getColor(R.color.white));
				break;
		}
	}
	
	
	/**
	 * Only CLEAR differs, using the shared list_selector; every other index, including one that
	 * matches no named theme, gets the blue account-list selector.
	 */
	public static final void setAccountListSelector(ListView listView) {
		switch (themeIndex) {
			case BLUE_INDEX:
				listView.setSelector(R.drawable.blue_menu_account_list_selector);
				break;
			case CLEAR_INDEX:
				listView.setSelector(R.drawable.list_selector);
				break;
			default:
				listView.setSelector(R.drawable.blue_menu_account_list_selector);
				break;
		}
	}
	
	
	/**
	 * The result is the same in both branches, so the theme index does not affect this button.
	 */
	public static void setAddAccountButton(Context context, Button button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				// Left-aligned, vertically centered text keeps the label next to the icon that is
				// placed in the left slot below.
				button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				// The drawable goes in the left slot at its intrinsic size. Passing null for the
				// top, right and bottom slots also removes any drawables that were there before.
				button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.blue_menu_account_add),
						null, null, null);
				
				break;
			default:
				button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.blue_menu_account_add),
						null, null, null);
				break;
		}
	}
	
	
	/**
	 * Every branch, the default included, loads blue_menu_account_down, so the arrow is the same
	 * for all themes.
	 */
	public static void setAccountDropDownIcon(Context context, TextView textView) {
		// Left unassigned here; the compiler accepts the use after the switch only because every
		// branch, including default, assigns it.
		Drawable drawable;
		
		switch (themeIndex) {
			case BLUE_INDEX:
				drawable = context.getResources().getDrawable(R.drawable.blue_menu_account_down);
				break;
				
			case ORANGE_INDEX:
				drawable = context.getResources().getDrawable(R.drawable.blue_menu_account_down);
				break;
				
			case GREEN_INDEX: {
				drawable = context.getResources().getDrawable(R.drawable.blue_menu_account_down);
				break;	
			}
			case PEAKBLUE_INDEX: {
				drawable = context.getResources().getDrawable(R.drawable.blue_menu_account_down);
				break;	
			}
			case VIOLET_INDEX: {
				drawable = context.getResources().getDrawable(R.drawable.blue_menu_account_down);
				break;	
			}
			case BROWN_INDEX: {
				drawable = context.getResources().getDrawable(R.drawable.blue_menu_account_down);
				break;	
			}
			case BUSINESSBLUE_INDEX: {
				drawable = context.getResources().getDrawable(R.drawable.blue_menu_account_down);
				break;	
			}
			default:
				drawable = context.getResources().getDrawable(R.drawable.blue_menu_account_down);
				break;
		}
		
		// The arrow goes in the right slot at its intrinsic size. The left, top and bottom slots
		// are set to null, which clears any compound drawables the caller had put there.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}
}
