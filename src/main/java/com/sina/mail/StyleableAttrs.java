/*
 * Groups attribute resource ids into four arrays: theme, dialog, item and indicator attributes.
 * When an array is passed to obtainStyledAttributes, each id's position is its index in the
 * returned TypedArray. Inserting or reordering entries therefore shifts the index of every later
 * entry.
 */
package com.sina.mail;

public final class StyleableAttrs {
    public static final int[] themeAttrs = {
            android.R.attr.fadingEdgeLength,
            android.R.attr.divider,
            android.R.attr.requiresFadingEdge,
            R.attr.dividerWidth,
    };

    public static final int[] dialogAttrs = {
            R.attr.dialogBackground,
            R.attr.dialogTitle,
            R.attr.dialogTitleColor,
            R.attr.dialogMessage,
            R.attr.dialogMessageColor,
            R.attr.dialogPositiveText,
            R.attr.dialogNegativeText,
            R.attr.dialogButtonColor,
    };

    public static final int[] itemAttrs = {
            R.attr.itemBackground,
            R.attr.itemTextColor,
    };

    public static final int[] indicatorAttrs = {
            R.attr.mode,
            R.attr.viewAbove,
            R.attr.viewBehind,
            R.attr.behindOffset,
            R.attr.behindWidth,
            R.attr.behindScrollScale,
            R.attr.touchModeAbove,
            R.attr.touchModeBehind,
            R.attr.shadowDrawable,
            R.attr.shadowWidth,
            R.attr.fadeEnabled,
            R.attr.fadeDegree,
            R.attr.selectorEnabled,
            R.attr.selectorDrawable,
    };

}
