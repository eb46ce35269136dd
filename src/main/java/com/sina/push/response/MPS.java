/*
 * Holds the display part of a push: how it is shown, title parts, content text and other
 * presentation fields, all filled in through setters. PacketProcessor and
 * ShowDialogBroadcastReceiver read the display, the act button, the title arguments and the
 * content back through getters. It must stay Serializable because PushDataPacket parcels it with
 * writeSerializable.
 */
package com.sina.push.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送数据包中的展示信息(mps): 标题, 内容和展示方式
 */
public final class MPS implements Serializable {

    private static final long serialVersionUID = 1L;

    private String badge;
    private String sound;
    private String icon;
    private String launchImage;
    /** 展示方式: "notification" 由SDK弹出通知, "dialog" 由SDK弹出对话框, 其他交给应用 */
    private String display;
    /**
     * Label of the dialog's positive button; a null or empty value makes the dialog use the
     * platform OK label.
     */
    private String actButton;
    private String titleLocKey;
    /**
     * Both argument lists start empty and are only appended to, so callers can test isEmpty
     * without a null check; the first title argument becomes the title.
     */
    private List<String> titleLocArgs = new ArrayList<String>();
    private String desc;
    /**
     * Used as the notification text and ticker, and as the dialog message.
     */
    private String content;
    private String tts;
    private int contentType;
    private String locKey;
    private List<String> locArgs = new ArrayList<String>();

    public final void setBadge(String badge) {
        this.badge = badge;
    }

    public final void setSound(String sound) {
        this.sound = sound;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setLaunchImage(String launchImage) {
        this.launchImage = launchImage;
    }

    public final String getDisplay() {
        return display;
    }

    public final void setDisplay(String display) {
        this.display = display;
    }

    public final String getActButton() {
        return actButton;
    }

    public final void setActButton(String actButton) {
        this.actButton = actButton;
    }

    public final void setTitleLocKey(String titleLocKey) {
        this.titleLocKey = titleLocKey;
    }

    /**
     * @return 标题参数, 普通标题("normal")只有一个参数, 即标题本身
     */
    public final List<String> getTitleLocArgs() {
        // Returns the live list, so any change a caller makes shows up in this object.
        return titleLocArgs;
    }

    public final void addTitleLocArg(String arg) {
        titleLocArgs.add(arg);
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setTts(String tts) {
        this.tts = tts;
    }

    public final void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public final void setLocKey(String locKey) {
        this.locKey = locKey;
    }

    public final void addLocArg(String arg) {
        locArgs.add(arg);
    }

    @Override
    public final String toString() {
        return "MPS [display=" + display + ", titleLocKey=" + titleLocKey + ", titleLocArgs=" + titleLocArgs
                + ", content=" + content + ", contentType=" + contentType + ", badge=" + badge
                + ", sound=" + sound + ", icon=" + icon + ", launchImage=" + launchImage + ", actButton="
                + actButton + ", desc=" + desc + ", tts=" + tts + ", locKey=" + locKey + ", locArgs="
                + locArgs + "]";
    }
}
