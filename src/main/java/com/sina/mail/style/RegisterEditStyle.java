package com.sina.mail.style;

import android.view.View;

import com.sina.mail.R;

public final class RegisterEditStyle extends ThemeManager {

    /**
     * Themes 7 to 10 get a flat color resource as background. Theme 0 and every other index,
     * including 1 to 6 and anything above 10, fall back to the blue drawable.
     */
    public static void applyEditTextBackground(View editText) {
        switch (themeIndex) {
            case 0:
                editText.setBackgroundResource(R.drawable.blue_register_edittext_bg);
                break;
            case 7:
                editText.setBackgroundResource(R.color.register_ed_bg_color);
                break;
            case 8:
                editText.setBackgroundResource(R.color.register_ed_bg_color);
                break;
            case 9:
                editText.setBackgroundResource(R.color.register_ed_bg_color);
                break;
            case 10:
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
