package com.sina.mail.style;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.mail.R;

/**
 * Each method picks a resource from the shared themeIndex. Themes 7 to 10 share one look and the
 * rest use blue variants, but how unknown indexes are handled differs between methods.
 */
public final class AccountItemStyle extends ThemeManager {

    /**
     * Top and content backgrounds have a default branch, so any index outside 7 to 10 gets the
     * blue drawable and the view is always restyled.
     */
    public final static void applyAccountTopBackground(View accountItemTopView) {
        switch (themeIndex) {
            case 0:
                accountItemTopView.setBackgroundResource(R.drawable.blue_seting_account_item_top);
                break;
            case 7:
                accountItemTopView.setBackgroundResource(R.drawable.seting_account_item_top);
                break;
            case 8:
                accountItemTopView.setBackgroundResource(R.drawable.seting_account_item_top);
                break;
            case 9:
                accountItemTopView.setBackgroundResource(R.drawable.seting_account_item_top);
                break;
            case 10:
                accountItemTopView.setBackgroundResource(R.drawable.seting_account_item_top);
                break;
            default:
                accountItemTopView.setBackgroundResource(R.drawable.blue_seting_account_item_top);
                break;
        }
    }

    public final static void applyAccountContentBackground(View accountItemContentView) {
        switch (themeIndex) {
            case 0:
                accountItemContentView.setBackgroundResource(R.drawable.blue_seting_account_item_centent);
                break;
            case 7:
                accountItemContentView.setBackgroundResource(R.drawable.seting_account_item_centent);
                break;
            case 8:
                accountItemContentView.setBackgroundResource(R.drawable.seting_account_item_centent);
                break;
            case 9:
                accountItemContentView.setBackgroundResource(R.drawable.seting_account_item_centent);
                break;
            case 10:
                accountItemContentView.setBackgroundResource(R.drawable.seting_account_item_centent);
                break;
            default:
                accountItemContentView.setBackgroundResource(R.drawable.blue_seting_account_item_centent);
                break;
        }
    }

    /**
     * There is no default branch, so an index outside 0 to 10 leaves the view's current bottom
     * background in place, unlike the top and content methods.
     */
    public final static void applyAccountBottomBackground(View accountItemBottomView) {
        switch (themeIndex) {
            case 0:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case 1:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case 2:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case 3:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case 4:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case 5:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case 6:
                accountItemBottomView.setBackgroundResource(R.drawable.blue_seting_account_item_bottom);
                break;
            case 7:
                accountItemBottomView.setBackgroundResource(R.drawable.seting_account_item_bottom);
                break;
            case 8:
                accountItemBottomView.setBackgroundResource(R.drawable.seting_account_item_bottom);
                break;
            case 9:
                accountItemBottomView.setBackgroundResource(R.drawable.seting_account_item_bottom);
                break;
            case 10:
                accountItemBottomView.setBackgroundResource(R.drawable.seting_account_item_bottom);
                break;
        }
    }

    /**
     * As in the bottom method, indexes outside 0 to 10 change nothing, so the center view keeps
     * whatever background it already had.
     */
    public final static void applyAccountCenterBackground(View accountItemCenterView) {
        switch (themeIndex) {
            case 0:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case 1:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case 2:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case 3:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case 4:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case 5:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case 6:
                accountItemCenterView.setBackgroundResource(R.drawable.blue_seting_account_item_conter);
                break;
            case 7:
                accountItemCenterView.setBackgroundResource(R.drawable.seting_account_item_conter);
                break;
            case 8:
                accountItemCenterView.setBackgroundResource(R.drawable.seting_account_item_conter);
                break;
            case 9:
                accountItemCenterView.setBackgroundResource(R.drawable.seting_account_item_conter);
                break;
            case 10:
                accountItemCenterView.setBackgroundResource(R.drawable.seting_account_item_conter);
                break;
        }
    }

    /**
     * The view must be a Button whenever themeIndex is 0 to 10, or the cast throws
     * ClassCastException. For other indexes no cast happens and the text color is left unchanged.
     */
    public static void applyButtonTextColor(View button) {
        // getContext is called before the switch, so a null view throws even when themeIndex
        // matches no case.
        Context context = button.getContext();
        switch (themeIndex) {
            case 0:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 1:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 2:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 3:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 4:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 5:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 6:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 7:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 8:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 9:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.white));
                break;
            // Theme 10 takes black text although it shares the non-blue backgrounds with 7 to 9,
            // which take white.
            case 10:
                ((Button) button).setTextColor(context.getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * The mapping matches applyButtonTextColor: black for 0 to 6 and 10, white for 7 to 9, nothing
     * for other indexes. The view must be a TextView for indexes 0 to 10.
     */
    public static void applyTextViewTextColor(View textView) {
        Context context = textView.getContext();
        switch (themeIndex) {
            case 0:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 1:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 2:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 3:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 4:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 5:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 6:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 7:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 8:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 9:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 10:
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.black));
                break;
        }
    }

    protected AccountItemStyle() {
        super(null);
    }
}
