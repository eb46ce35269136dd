/*
 * Restyles the parts of an account item (top, content, bottom and center backgrounds, plus button
 * and label text colors) from the themeIndex inherited from ThemeManager, which every method reads
 * at call time. Each static method is one switch on that index that picks either a blue_ drawable
 * or the plain seting_ drawable, or black or white text. Nothing is cached, so a view only
 * reflects a theme change once the method is called on it again. The top and content methods fall
 * back to the blue drawable for unlisted indexes, while the other four have no default and leave
 * the view unchanged for them.
 */
package com.sina.mail.style;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.mail.R;

public final class AccountItemStyle extends ThemeManager {

    /**
     * Only BLUE_INDEX and the default pick blue_seting_account_item_top, while LIULIAN, CHUNYI,
     * HUAIXI and CLEAR all share seting_account_item_top. For example ORANGE_INDEX has no case
     * here, so it reaches the default and gets the blue drawable.
     */
    public final static void applyAccountTopBackground(View accountItemTopView) {
        switch (themeIndex) {
            case BLUE_INDEX:
                accountItemTopView.setBackgroundResource(R.drawable.blue_seting_account_item_top);
                break;
            case LIULIAN_INDEX:
                accountItemTopView.setBackgroundResource(R.drawable.seting_account_item_top);
                break;
            case CHUNYI_INDEX:
                accountItemTopView.setBackgroundResource(R.drawable.seting_account_item_top);
                break;
            case HUAIXI_INDEX:
                accountItemTopView.setBackgroundResource(R.drawable.seting_account_item_top);
                break;
            case CLEAR_INDEX:
                accountItemTopView.setBackgroundResource(R.drawable.seting_account_item_top);
                break;
            // Any index not named above, including the ones the bottom and center methods list
            // explicitly, ends up with the blue variant here.
            default:
                accountItemTopView.setBackgroundResource(R.drawable.blue_seting_account_item_top);
                break;
        }
    }

    /**
     * Same grouping as the top method: BLUE_INDEX and unlisted indexes get
     * blue_seting_account_item_centent, and the four other named indexes get
     * seting_account_item_centent.
     */
    public final static void applyAccountContentBackground(View accountItemContentView) {
        switch (themeIndex) {
            case BLUE_INDEX:
                accountItemContentView.setBackgroundResource(R.drawable.blue_seting_account_item_centent);
                break;
            case LIULIAN_INDEX:
                accountItemContentView.setBackgroundResource(R.drawable.seting_account_item_centent);
                break;
            case CHUNYI_INDEX:
                accountItemContentView.setBackgroundResource(R.drawable.seting_account_item_centent);
                break;
            case HUAIXI_INDEX:
                accountItemContentView.setBackgroundResource(R.drawable.seting_account_item_centent);
                break;
            case CLEAR_INDEX:
                accountItemContentView.setBackgroundResource(R.drawable.seting_account_item_centent);
                break;
            default:
                accountItemContentView.setBackgroundResource(R.drawable.blue_seting_account_item_centent);
                break;
        }
    }

    /**
     * The seven indexes from BLUE through BUSINESSBLUE all map to the blue drawable and LIULIAN,
     * CHUNYI, HUAIXI and CLEAR to the plain one. There is no default, so an index outside these
     * eleven leaves whatever background the view already had.
     */
    public final static void applyAccountBottomBackground(View accountItemBottomView) {
        switch (themeIndex) {
            case BLUE_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case ORANGE_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case GREEN_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case PEAKBLUE_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case VIOLET_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case BROWN_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case BUSINESSBLUE_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case LIULIAN_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.seting_account_item_bottom);
                break;
            case CHUNYI_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.seting_account_item_bottom);
                break;
            case HUAIXI_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.seting_account_item_bottom);
                break;
            case CLEAR_INDEX:
                accountItemBottomView.setBackgroundResource(R.drawable.seting_account_item_bottom);
                break;
        }
    }

    /**
     * Same eleven-way split as the bottom method, with no default: an index matching no case
     * leaves the center view's background as it was.
     */
    public final static void applyAccountCenterBackground(View accountItemCenterView) {
        switch (themeIndex) {
            case BLUE_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case ORANGE_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case GREEN_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case PEAKBLUE_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case VIOLET_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case BROWN_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case BUSINESSBLUE_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case LIULIAN_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.seting_account_item_conter);
                break;
            case CHUNYI_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.seting_account_item_conter);
                break;
            case HUAIXI_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.seting_account_item_conter);
                break;
            case CLEAR_INDEX:
                accountItemCenterView.setBackgroundResource(R.drawable.seting_account_item_conter);
                break;
        }
    }

    /**
     * Each branch casts the view to Button, so passing another view type throws
     * ClassCastException. The color is resolved through the button's own Context resources.
     * LIULIAN, CHUNYI and HUAIXI give white text, the other eight listed indexes give black, and
     * an unlisted index keeps the current color.
     */
    public static void applyButtonTextColor(View button) {
        Context context = button.getContext();
        switch (themeIndex) {
            case BLUE_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case ORANGE_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case GREEN_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case PEAKBLUE_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case VIOLET_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case BROWN_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case BUSINESSBLUE_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case LIULIAN_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case CHUNYI_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case HUAIXI_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.white));
                break;
            // CLEAR_INDEX shares the plain seting_ backgrounds with LIULIAN, CHUNYI and HUAIXI,
            // yet its text is black rather than white, so the background grouping and the text
            // color grouping differ.
            case CLEAR_INDEX:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * Same color mapping as the button method, with a TextView cast; Button is a TextView subclass
     * on Android, so a button can be passed here too.
     */
    public static void applyTextViewTextColor(View textView) {
        Context context = textView.getContext();
        switch (themeIndex) {
            case BLUE_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case ORANGE_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case GREEN_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case PEAKBLUE_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case VIOLET_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case BROWN_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case BUSINESSBLUE_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case LIULIAN_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case CHUNYI_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case HUAIXI_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case CLEAR_INDEX:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * Passes null to the ThemeManager constructor. Every method here is static, so callers need no
     * instance.
     */
    protected AccountItemStyle() {
        super(null);
    }
}
