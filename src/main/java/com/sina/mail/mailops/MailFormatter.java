/*
 * Formats mail addresses as text and rewrites inline images in a mail body. formatRole and
 * formatRoles turn a sender or a recipient list into display text. replaceInlineImages uses
 * splitImageTags to split the HTML into plain fragments and img tags. It then rewrites each img
 * whose src is a cid: reference naming an attachment so that it points at that attachment's
 * download URL, with the stored login token's access token added as the k parameter.
 */
package com.sina.mail.mailops;

import android.content.Context;

import com.sina.mail.R;
import com.sina.mail.app.App;
import com.sina.mail.model.Attachment;
import com.sina.mail.model.MailRole;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.model.Rich;
import com.sina.mail.utils.ImageLoadCallback;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件内容格式化工具类。
 */
public final class MailFormatter {

    private static ImageLoadCallback callback = new NoOpCallback();

    public static final String formatRole(Context context, MailRole from) {

        // A null role gives "". A role with no name gives just its email, which may itself be
        // null.
        if (from == null) {
            return "";
        }

        if (StringUtils.isEmpty(from.getName())) {
            return from.getEmail();
        }

        String format = context.getString(R.string.format_from);
        return String.format(format, from.getName(), from.getEmail());
    }

    /**
     * Entries are joined with "\n" between them and no trailing newline, so two roles give "A\nB".
     * A null or empty list gives "".
     */
    public static final String formatRoles(Context context, List<MailRole> from) {

        StringBuilder messageTo = new StringBuilder();

        if (from != null) {

            for (int i = 0; i < from.size(); i++) {
                messageTo.append(formatRole(context, from.get(i)));
                if (i != from.size() - 1) {
                    messageTo.append("\n");
                }
            }
        }

        return messageTo.toString();
    }

    /**
     * 字符串分割: 类型0为普通html片段, 类型1为img标签
     */
    private static List<Rich> splitImageTags(String html) {

        List<Rich> list = new ArrayList<>();

        if (html != null) {

            // Each pass consumes at least one character, so the loop ends. For example, "ab<img
            // src=x>cd" yields a type 0 piece "ab", a type 1 piece "<img src=x>" and a type 0
            // piece "cd".
            while (html.length() != 0) {

                Rich rich = new Rich();
                int index = html.indexOf("<img");

                if (index >= 0) {

                    if (index > 0) {

                        rich.setType(0);
                        rich.setContent(html.substring(0, index));
                        html = html.substring(index);

                    } else {

                        // The tag ends at the first ">" after "<img".
                        int tagEnd = html.indexOf(">");
                        // 未闭合的标签取到末尾
                        if (tagEnd < 0) {
                            tagEnd = html.length() - 1;
                        }
                        rich.setType(1);
                        rich.setContent(html.substring(0, tagEnd + 1));
                        html = html.substring(tagEnd + 1);

                    }
                } else {
                    rich.setType(0);
                    rich.setContent(html);
                    html = "";
                }

                list.add(rich);
            }
        }

        return list;
    }

    /**
     * 替换图片
     */
    public static String replaceInlineImages(String html, List<Attachment> contentAttList) {

        // A null body gives "", and a null attachment list returns the body unchanged.
        if (html == null) {
            return "";
        }
        if (contentAttList == null) {
            return html;
        }

        Oauth2AccessToken token = App.getInstance().getDataStore().getLoginToken();

        StringBuilder builder = new StringBuilder();

        // Only the exact casings "<img" and "<IMG" are recognised; a mixed casing such as "<Img"
        // stays inside a plain fragment.
        List<Rich> richList = splitImageTags(html.replace("<IMG", "<img"));

        for (Rich rich : richList) {

            if (rich.getType() != 1) {
                builder.append(rich.getContent());
            } else {

                // Matches only the exact prefix <img src=" at 10 characters; a tag with another
                // attribute before src, or with single quotes, is appended unchanged.
                int imgStart = rich.getContent().indexOf("<img src=\"");
                int srcEnd = rich.getContent().indexOf(
                        "\"", imgStart + 10);

                if (imgStart != -1 && srcEnd != -1) {

                    String imgSrc = rich.getContent().substring(imgStart + 10, srcEnd);

                    if (imgSrc.startsWith("cid:")) {

                        // For example, src="cid:logo" with an attachment named "logo" becomes that
                        // attachment's download URL followed by "&k=" and the access token.
                        String cid = imgSrc.substring(
                                4, imgSrc.length());

                        for (Attachment attachment : contentAttList) {
                            if (attachment.getName().equals(cid)) {

                                rich.setContent(rich.getContent()
                                        .replace(
                                                imgSrc,
                                                attachment.getDownload() + "&k="
                                                        + token.getAccessToken()));
                            }
                        }
                        // Appended once, as it stands when no attachment matches.
                        builder.append(rich.getContent());
                    } else {
                        builder.append(rich.getContent());
                    }
                } else {
                    builder.append(rich.getContent());
                }
            }
        }

        return builder.toString();
    }
}
