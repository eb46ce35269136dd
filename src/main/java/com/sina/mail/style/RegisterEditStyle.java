/*
 * Picks an edit field background from the inherited theme index: BLUE_INDEX and unlisted indexes
 * get a drawable, and the other four listed indexes get a color resource.
 */
package com.sina.mail.style;

import android.view.View;

import com.sina.mail.R;

public final class RegisterEditStyle extends ThemeManager {

    public static void applyEditTextBackground(View editText) {
        switch (themeIndex) {
            case BLUE_INDEX:
                editText.setBackgroundResource(R.drawable.blue_register_edittext_bg);
                break;
            case LIULIAN_INDEX:
                // setBackgroundResource also takes a color resource id, so these four themes get a
                // flat register_ed_bg_color fill instead of the blue drawable.
                editText.setBackgroundResource(R.color.register_ed_bg_color);
                break;
            case CHUNYI_INDEX:
                editText.setBackgroundResource(R.color.register_ed_bg_color);
                break;
            case HUAIXI_INDEX:
                editText.setBackgroundResource(R.color.register_ed_bg_color);
                break;
            case CLEAR_INDEX:
                editText.setBackgroundResource(R.color.register_ed_bg_color);
                break;
            default:
                editText.setBackgroundResource(R.drawable.blue_register_edittext_bg);
                break;
        }
    }

    protected RegisterEditStyle() {
        super(null);
    }
}
