/*
 * Sets a header's left icon and title color from the inherited theme index, looking up both child
 * views by id before the switch picks a branch.
 */
package com.sina.mail.style;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.R;

public final class HeadViewStyle extends ThemeManager {

    /**
     * headerView must contain ivHead and tvHead, because findViewById returns null for an absent
     * id and every branch except COLOUR_INDEX then dereferences it. CLEAR_INDEX gets goicon with a
     * white title, while BLUE_INDEX and every other index get blue_goicon with subtitle_color.
     */
    public static void applyHeadStyle(Context context, View headerView) {
        ImageView leftIconIv = (ImageView) headerView.findViewById(R.id.ivHead);
        TextView titleTv = (TextView) headerView.findViewById(R.id.tvHead);
        switch (themeIndex) {
            case BLUE_INDEX:
                leftIconIv.setBackgroundResource(R.drawable.blue_goicon);
                titleTv.setTextColor(context.getResources().getColor(R.color.subtitle_color));
                break;
            case CLEAR_INDEX:
                leftIconIv.setBackgroundResource(R.drawable.goicon);
                titleTv.setTextColor(context.getResources().getColor(R.color.white));
                break;

            case COLOUR_INDEX:
                // Theme 11 leaves the header untouched
                break;

            default:
                leftIconIv.setBackgroundResource(R.drawable.blue_goicon);
                titleTv.setTextColor(context.getResources().getColor(R.color.subtitle_color));
                break;
        }
    }

    protected HeadViewStyle() {
        super(null);
    }

}
