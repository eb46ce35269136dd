package com.sina.mail;

public final class StyleableAttrs {
    public static final int[] themeAttrs = {
            16842976,
            16843049,
            16843685,
            2130771978,
    };

    public static final int[] dialogAttrs = {
            2130771970,
            2130771971,
            2130771972,
            2130771973,
            2130771974,
            2130771975,
            2130771976,
            2130771977,
    };

    public static final int[] itemAttrs = {
            2130771968,
            2130771969,
    };

    public static final int[] indicatorAttrs = {
            2130771979,
            2130771980,
            2130771981,
            2130771982,
            2130771983,
            2130771984,
            2130771985,
            2130771986,
            2130771987,
            2130771988,
            2130771989,
            2130771990,
            2130771991,
            2130771992,
    };

}
