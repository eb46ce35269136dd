/*
 * Maps an attachment's MIME type string to a drawable resource by exact, case-sensitive string
 * comparison.
 */
package com.sina.mail.mailops;

import android.annotation.SuppressLint;

import com.sina.mail.R;

/**
 * 附件图标匹配工具类。
 * <p>
 * 根据附件类型,匹配对应的图标。
 * </p>
 */
@SuppressLint("DefaultLocale")
public final class AttachmentIconMapper {

    /**
     * 根据附件类型返回对应的图标资源
     */
    public static int getAttachmentIcon(String attachmentType) {

        // Default for null and for any type not matched below, such as "application/pdf" or
        // "IMAGE/PNG".
        int resId = R.drawable.att_other;

        if (attachmentType == null) {
            return resId;
        }

        if (attachmentType.equals("image/gif")) {
            resId = R.drawable.att_img;
        } else if (attachmentType.equals("image/jpeg")) {
            resId = R.drawable.att_img;
        } else if (attachmentType.equals("image/jpg")) {
            resId = R.drawable.att_img;
        } else if (attachmentType.equals("image/png")) {
            resId = R.drawable.att_img;
        } else if (attachmentType.equals("video")) {
            resId = R.drawable.att_video;
        } else if (attachmentType.equals("text/html")) {
            resId = R.drawable.att_html;
        } else if (attachmentType.equals("text/plain")) {
            resId = R.drawable.att_text;
        }

        return resId;
    }
}
