/*
 * Builds the HTML bodies used when composing mail. buildBody wraps a hint, a quoted original and
 * plain content in one 14px div. buildForwardHtml writes a forward header block with the sender,
 * send time, recipients and subject, followed by the original body with its inline images resolved
 * through MailFormatter. textToParagraphs turns plain text into escaped paragraphs.
 */
package com.sina.mail.mailops;

import android.content.Context;
import android.text.TextUtils;

import com.sina.mail.R;
import com.sina.mail.model.Mail;
import com.sina.mail.utils.DateUtils;
import com.sina.mail.utils.StringUtils;

public final class MailHtmlBuilder {

    /**
     * Each of the three parts is skipped when empty, so with all three empty the result is just
     * the empty div. A quoted original is preceded by a dashed separator line.
     */
    public static final String buildBody(String hint, String originalMessage, String plainContent) {
        StringBuilder builder = new StringBuilder();

        builder.append("<div style=\"font-size:14px \">");

        if (!StringUtils.isEmpty(hint)) {

            builder.append(hint);
            builder.append("<br>");
        }

        if (!StringUtils.isEmpty(originalMessage)) {

            // hr
            builder.append("<br>--------------------------------<br>");

            // original
            builder.append(originalMessage);
            builder.append("<br>");
        }

        if (!StringUtils.isEmpty(plainContent)) {
            builder.append(plainContent);
        }

        builder.append("</div>");

        return builder.toString();
    }

    /**
     * 获取邮件转发html
     */
    public static final String buildForwardHtml(Context context, Mail mail) {

        StringBuilder builder = new StringBuilder();

        // 正文准备部分
        builder.append("<div style=\"font-size:14px \">");
        builder.append("<br>");
        builder.append("<br>");
        builder.append(context.getString(R.string.hint_original_mail));
        builder.append("<br>");

        if (mail != null) {
            builder.append("<br>");

            builder.append("<div style=\"background:#f0f0f0; color:#3d3d3d; padding:10px 10px 10px 10px \">");

            // The mail's date is read as seconds since the epoch and multiplied by 1000 for
            // milliseconds; a non-numeric or null date makes Long.parseLong throw.
            String sendTime = DateUtils.formatWithWeekday(Long.parseLong(mail.getDate()) * 1000L);

            builder.append(context.getString(R.string.mail_from));
            // Names and addresses are HTML-escaped, so angle brackets or ampersands in them
            // display as text.
            builder.append(TextUtils.htmlEncode(MailFormatter.formatRole(context, mail.getFrom())));
            builder.append("<br>");

            builder.append(context.getString(R.string.mail_send_time));
            builder.append(sendTime);
            builder.append("<br>");

            builder.append(context.getString(R.string.compose_to2));
            builder.append(TextUtils.htmlEncode(MailFormatter.formatRoles(context, mail.getTo())));
            builder.append("<br>");

            builder.append(context.getString(R.string.subject2));
            builder.append(mail.getSubject() == null ? "" : TextUtils.htmlEncode(mail.getSubject()));

            builder.append("</div>");

            // Closes the outer div opened at the top; the grey header div was closed just above.
            // With a null mail, only the outer div is closed, below.
            builder.append("</div>");

            if (!StringUtils.isEmpty(mail.getBody())) {

                builder.append("<br>");
                // The body is appended as HTML without escaping, after its cid: images are
                // rewritten.
                builder.append(MailFormatter.replaceInlineImages(mail.getBody(), mail.getAtt()));
            }
        } else {
            builder.append("</div>");
        }

        return builder.toString();
    }

    /**
     * 纯文本转段落内容
     */
    public static final String textToParagraphs(String content) {

        if (!TextUtils.isEmpty(content)) {

            // String.split drops trailing empty strings, so "a\n\nb\n" gives three paragraphs,
            // "a", an empty one and "b", and any "\r" stays in the text.
            String[] contents = content.split("\n"); // 先按“\n”进行分割
            StringBuilder builder = new StringBuilder();

            for (String newContent : contents) {
                // the characters HTML reads as markup are escaped; quotes and apostrophes stay
                builder.append("<p>").append(newContent.replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;")).append("</p>");
            }

            return builder.toString();

        } else {
            return "";
        }
    }
}
