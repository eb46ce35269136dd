/*
 * Styles the message-reading screen for the current theme. Each static method switches on the
 * inherited themeIndex and sets a row background, text or paint color, toolbar button image or
 * star icon on the objects passed in. The index is read at each call and nothing is cached, so
 * views must be styled again after the theme changes. Two groups recur: the seven colored themes
 * plus CLEAR get title_color text, while LIULIAN, CHUNYI and HUAIXI get white text. CHUNYI and
 * HUAIXI also share the same button images.
 */
package com.sina.mail.style;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.R;

/**
 * Holds only static helpers; themeIndex and the *_INDEX constants are reached through
 * ThemeManager, because none of them is declared or imported here.
 */
public final class ReadTheme extends ThemeManager {

	/**
	 * A final class with a protected constructor can only be instantiated from within its package,
	 * and none of the helpers below needs an instance.
	 */
	protected ReadTheme() {
		super(null);
	}
	
	
	/**
	 * Fills the row with a solid color resolved through the Context. CLEAR and any index without
	 * its own case, including LIULIAN, CHUNYI and HUAIXI, fall back to ablue, so this method
	 * always sets some background.
	 */
	public static void setReadItemBackground(Context context, View view) {
		switch (themeIndex) {
			case BLUE_INDEX:
				view.setBackgroundColor(context.getResources().getColor(R.color.ablue));
				break;
			case ORANGE_INDEX:
				view.setBackgroundColor(context.getResources().getColor(R.color.aorange));
				break;
			case GREEN_INDEX:
				view.setBackgroundColor(context.getResources().getColor(R.color.agreen));
				break;
			case PEAKBLUE_INDEX:
				view.setBackgroundColor(context.getResources().getColor(R.color.apeak_blue));
				break;
			case VIOLET_INDEX:
				view.setBackgroundColor(context.getResources().getColor(R.color.aviolet));
				break;
			case BROWN_INDEX:
				view.setBackgroundColor(context.getResources().getColor(R.color.abrown));
				break;
			case BUSINESSBLUE_INDEX:
				view.setBackgroundColor(context.getResources().getColor(R.color.abusiness_blue));
				break;				
			case CLEAR_INDEX:
				view.setBackgroundColor(context.getResources().getColor(R.color.ablue));
				break;
			default:
				view.setBackgroundColor(context.getResources().getColor(R.color.ablue));
				break;
		}
	}
	
	
	/**
	 * Takes any number of TextViews and applies one color to each in turn; passing no views does
	 * nothing. The grouping of cases matches setReadPaintColor, so text drawn with a Paint keeps
	 * the same color as these views.
	 */
	public static void setReadTextColors(Context context, TextView... views) {
		switch (themeIndex) {
			case BLUE_INDEX:
			case ORANGE_INDEX:
			case GREEN_INDEX:
			case PEAKBLUE_INDEX:
			case VIOLET_INDEX:
			case BROWN_INDEX:
			case BUSINESSBLUE_INDEX:
			case CLEAR_INDEX:
				// The color is looked up again on every pass; each view ends up with the same
				// title_color int.
				for (TextView view : views) {
					view.setTextColor(context.getResources().getColor(R.color.title_color));
				}
				break;
			case LIULIAN_INDEX:
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:	
				// The LIULIAN, CHUNYI and HUAIXI group gets white text, the only group here that
				// differs.
				for (TextView view : views) {
					view.setTextColor(context.getResources().getColor(R.color.white));
				}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Sets the color a Paint uses for drawing that happens after this call; anything drawn earlier
	 * keeps its old color. An index that matches no case leaves the paint's color as it was.
	 */
	public static void setReadPaintColor(Context context, Paint paint) {
		switch (themeIndex) {
			case BLUE_INDEX:
			case ORANGE_INDEX:
			case GREEN_INDEX:
			case PEAKBLUE_INDEX:
			case VIOLET_INDEX:
			case BROWN_INDEX:
			case BUSINESSBLUE_INDEX:
			case CLEAR_INDEX:
				paint.setColor(context.getResources().getColor(R.color.title_color));
				break;
			case LIULIAN_INDEX:
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				paint.setColor(context.getResources().getColor(R.color.white));
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Each colored theme has its own up-arrow image. CHUNYI and HUAIXI both use the HUAIXI image,
	 * CLEAR reuses the BLUE one, and an index that matches no case keeps the current image.
	 */
	public static void setReadUpButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				button.setImageResource(R.drawable.blue_read_up_btn);
				break;
			case ORANGE_INDEX:
				button.setImageResource(R.drawable.orange_read_up_btn);
				break;
			case GREEN_INDEX:
				button.setImageResource(R.drawable.green_read_up_btn);
				break;
			case PEAKBLUE_INDEX:
				button.setImageResource(R.drawable.peakblue_read_up_btn);
				break;
			case VIOLET_INDEX:
				button.setImageResource(R.drawable.violet_read_up_btn);
				break;
			case BROWN_INDEX:
				button.setImageResource(R.drawable.brown_read_up_btn);
				break;
			case BUSINESSBLUE_INDEX:
				button.setImageResource(R.drawable.businessblue_read_up_btn);
				break;
			case LIULIAN_INDEX:
				button.setImageResource(R.drawable.liulian_read_up_btn);
				break;
			case CHUNYI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_up_btn);
				break;
			case HUAIXI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_up_btn);
				break;	
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_read_up_btn);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Follows the same mapping as setReadUpButton, for the down-arrow image.
	 */
	public static void setReadDownButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				button.setImageResource(R.drawable.blue_read_down_btn);
				break;
			case ORANGE_INDEX:
				button.setImageResource(R.drawable.orange_read_down_btn);
				break;
			case GREEN_INDEX:
				button.setImageResource(R.drawable.green_read_down_btn);
				break;
			case PEAKBLUE_INDEX:
				button.setImageResource(R.drawable.peakblue_read_down_btn);
				break;
			case VIOLET_INDEX:
				button.setImageResource(R.drawable.violet_read_down_btn);
				break;
			case BROWN_INDEX:
				button.setImageResource(R.drawable.brown_read_down_btn);
				break;
			case BUSINESSBLUE_INDEX:
				button.setImageResource(R.drawable.businessblue_read_down_btn);
				break;
			case LIULIAN_INDEX:
				button.setImageResource(R.drawable.liulian_read_down_btn);
				break;
			// CHUNYI falls through to the HUAIXI case, so both themes share one image.
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_down_btn);
				break;
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_read_down_btn);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * The star's shape depends only on the flag. For example, stared=true selects read_star and
	 * false selects read_unstar; the theme only decides whether the image is applied at all.
	 */
	public static void setReadStarIcon(ImageView view, boolean stared) {
		int iconId = stared ? R.drawable.read_star : R.drawable.read_unstar;
		
		switch (themeIndex) {
			case BLUE_INDEX:
				view.setImageResource(iconId);
				break;
			case ORANGE_INDEX:
				view.setImageResource(iconId);
				break;
			case GREEN_INDEX:
				view.setImageResource(iconId);
				break;
			case PEAKBLUE_INDEX:
				view.setImageResource(iconId);
				break;
			case VIOLET_INDEX:
				view.setImageResource(iconId);
				break;
			case BROWN_INDEX:
				view.setImageResource(iconId);
				break;
			case BUSINESSBLUE_INDEX:
				view.setImageResource(iconId);
				break;
			case LIULIAN_INDEX:
				view.setImageResource(iconId);
				break;
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				view.setImageResource(iconId);
				break;
			case CLEAR_INDEX:
				view.setImageResource(iconId);
				break;
			// COLOUR_INDEX is the only case that skips setImageResource, so under that theme the
			// view keeps whatever image it already had.
			case COLOUR_INDEX:
				break;
			// Unlike the button methods, this default still applies the icon, so indexes without a
			// named case show the star too.
			default:
				view.setImageResource(iconId);
				break;
		}
	}
	
	
	/**
	 * Follows the same mapping as the other toolbar buttons: each colored theme has its own image,
	 * CHUNYI and HUAIXI share the HUAIXI image, CLEAR uses BLUE's, and an index that matches no
	 * case leaves the image untouched.
	 */
	public static void setReadMoveButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				button.setImageResource(R.drawable.blue_read_move_btn);
				break;
			case ORANGE_INDEX:
				button.setImageResource(R.drawable.orange_read_move_btn);
				break;
			case GREEN_INDEX:
				button.setImageResource(R.drawable.green_read_move_btn);
				break;
			case PEAKBLUE_INDEX:
				button.setImageResource(R.drawable.peakblue_read_move_btn);
				break;
			case VIOLET_INDEX:
				button.setImageResource(R.drawable.violet_read_move_btn);
				break;
			case BROWN_INDEX:
				button.setImageResource(R.drawable.brown_read_move_btn);
				break;
			case BUSINESSBLUE_INDEX:
				button.setImageResource(R.drawable.businessblue_read_move_btn);
				break;
			case LIULIAN_INDEX:
				button.setImageResource(R.drawable.liulian_read_move_btn);
				break;
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_move_btn);
				break;
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_read_move_btn);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Same theme-to-image mapping as setReadMoveButton, applied to the forward button.
	 */
	public static void setReadForwardButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				button.setImageResource(R.drawable.blue_read_forward_btn);
				break;
			case ORANGE_INDEX:
				button.setImageResource(R.drawable.orange_read_forward_btn);
				break;
			case GREEN_INDEX:
				button.setImageResource(R.drawable.green_read_forward_btn);
				break;
			case PEAKBLUE_INDEX:
				button.setImageResource(R.drawable.peakblue_read_forward_btn);
				break;
			case VIOLET_INDEX:
				button.setImageResource(R.drawable.violet_read_forward_btn);
				break;
			case BROWN_INDEX:
				button.setImageResource(R.drawable.brown_read_forward_btn);
				break;
			case BUSINESSBLUE_INDEX:
				button.setImageResource(R.drawable.businessblue_read_forward_btn);
				break;
			case LIULIAN_INDEX:
				button.setImageResource(R.drawable.liulian_read_forward_btn);
				break;
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_forward_btn);
				break;
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_read_forward_btn);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Same mapping as the other toolbar buttons, except that VIOLET loads a resource named with
	 * the purple prefix instead of violet.
	 */
	public static void setReadMoreButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				button.setImageResource(R.drawable.blue_read_more_btn);
				break;
			case ORANGE_INDEX:
				button.setImageResource(R.drawable.orange_read_more_btn);
				break;
			case GREEN_INDEX:
				button.setImageResource(R.drawable.green_read_more_btn);
				break;
			case PEAKBLUE_INDEX:
				button.setImageResource(R.drawable.peakblue_read_more_btn);
				break;
			case VIOLET_INDEX:
				button.setImageResource(R.drawable.purple_read_more_btn);
				break;
			case BROWN_INDEX:
				button.setImageResource(R.drawable.brown_read_more_btn);
				break;
			case BUSINESSBLUE_INDEX:
				button.setImageResource(R.drawable.businessblue_read_more_btn);
				break;
			case LIULIAN_INDEX:
				button.setImageResource(R.drawable.liulian_read_more_btn);
				break;
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_more_btn);
				break;
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_read_more_btn);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Follows the shared toolbar mapping for the delete button; an index that matches no case
	 * leaves its current image in place.
	 */
	public static void setReadDeleteButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				button.setImageResource(R.drawable.blue_read_delete_btn);
				break;
			case ORANGE_INDEX:
				button.setImageResource(R.drawable.orange_read_delete_btn);
				break;
			case GREEN_INDEX:
				button.setImageResource(R.drawable.green_read_delete_btn);
				break;
			case PEAKBLUE_INDEX:
				button.setImageResource(R.drawable.peakblue_read_delete_btn);
				break;
			case VIOLET_INDEX:
				button.setImageResource(R.drawable.violet_read_delete_btn);
				break;
			case BROWN_INDEX:
				button.setImageResource(R.drawable.brown_read_delete_btn);
				break;
			case BUSINESSBLUE_INDEX:
				button.setImageResource(R.drawable.businessblue_read_delete_btn);
				break;
			case LIULIAN_INDEX:
				button.setImageResource(R.drawable.liulian_read_delete_btn);
				break;
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_delete_btn);
				break;
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_read_delete_btn);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Follows the shared toolbar mapping for the mark button, with CHUNYI and HUAIXI sharing one
	 * image and CLEAR using BLUE's.
	 */
	public static void setReadMarkButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				button.setImageResource(R.drawable.blue_read_mark_btn);
				break;
			case ORANGE_INDEX:
				button.setImageResource(R.drawable.orange_read_mark_btn);
				break;
			case GREEN_INDEX:
				button.setImageResource(R.drawable.green_read_mark_btn);
				break;
			case PEAKBLUE_INDEX:
				button.setImageResource(R.drawable.peakblue_read_mark_btn);
				break;
			case VIOLET_INDEX:
				button.setImageResource(R.drawable.violet_read_mark_btn);
				break;
			case BROWN_INDEX:
				button.setImageResource(R.drawable.brown_read_mark_btn);
				break;
			case BUSINESSBLUE_INDEX:
				button.setImageResource(R.drawable.businessblue_read_mark_btn);
				break;
			case LIULIAN_INDEX:
				button.setImageResource(R.drawable.liulian_read_mark_btn);
				break;
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_mark_btn);
				break;
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_read_mark_btn);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Follows the shared toolbar mapping once more for the again button; as in the other button
	 * methods, the default branch changes nothing.
	 */
	public static void setReadAgainButton(ImageButton button) {
		switch (themeIndex) {
			case BLUE_INDEX:
				button.setImageResource(R.drawable.blue_read_again_btn);
				break;
			case ORANGE_INDEX:
				button.setImageResource(R.drawable.orange_read_again_btn);
				break;
			case GREEN_INDEX:
				button.setImageResource(R.drawable.green_read_again_btn);
				break;
			case PEAKBLUE_INDEX:
				button.setImageResource(R.drawable.peakblue_read_again_btn);
				break;
			case VIOLET_INDEX:
				button.setImageResource(R.drawable.violet_read_again_btn);
				break;
			case BROWN_INDEX:
				button.setImageResource(R.drawable.brown_read_again_btn);
				break;
			case BUSINESSBLUE_INDEX:
				button.setImageResource(R.drawable.businessblue_read_again_btn);
				break;
			case LIULIAN_INDEX:
				button.setImageResource(R.drawable.liulian_read_again_btn);
				break;
			case CHUNYI_INDEX:
			case HUAIXI_INDEX:
				button.setImageResource(R.drawable.huaixi_read_again_btn);
				break;
			case CLEAR_INDEX:
				button.setImageResource(R.drawable.blue_read_again_btn);
				break;
			default:
				break;
		}
	}
	
}
