/*
 * Builds content Uris under the authority "<package>.push.provider", one per stored item. The
 * three getters differ only in the last path segment.
 */
package com.sina.push.datacenter;

import android.content.Context;
import android.net.Uri;

/**
 * 推送SDK保存的设备数据(imei, gdid)的地址
 */
public final class ProviderUris {

    private static Uri build(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".push.provider/" + path);
    }

    public static Uri getImeiUri(Context context) {
        return build(context, "imei");
    }

    /**
     * @return 存储类型0(MPS渠道)的gdid
     */
    public static Uri getDefaultGdidUri(Context context) {
        return build(context, "gdid");
    }

    /**
     * @return 存储类型1的gdid
     */
    public static Uri getAlternateGdidUri(Context context) {
        return build(context, "gdid_alternate");
    }
}
