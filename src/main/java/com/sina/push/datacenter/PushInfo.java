/*
 * A plain holder of get/set pairs with no checks or locking, so every value is whatever a caller
 * last set. Strings start as null and pushEnabled starts as false. computeStorageType is the only
 * method with logic.
 */
package com.sina.push.datacenter;

import android.text.TextUtils;

/**
 * 推送SDK的设备和渠道信息(PushPreferences的内存缓存)
 * <p>
 * 整数项以-1表示尚未读取
 * </p>
 */
public final class PushInfo {
    private String packageName;
    private String deviceModel;
    private String language;
    private String mac;
    private String deviceId;
    private String channelId;
    private String from;
    private String serviceAction;
    private String wm;
    private String gsid;
    private String gwid;
    private String uid;
    private String aid;
    private String imei;
    private String gdid;
    private String cid;
    private String msgReceiveAction;
    /**
     * The int items start at -1, so a stored value of -1 cannot be told apart from one never set.
     */
    private int canPush = -1;
    private int storageType = -1;
    private int commandLoggable = -1;
    private int connType = -1;
    private int normalLoggable = -1;
    /**
     * Unlike the int items, this has no unset state and reads false until set.
     */
    private boolean pushEnabled;

    /**
     * 由渠道号计算存储类型: 数字渠道号为MPS渠道(0), 其他为1
     */
    public static int computeStorageType(String channelId) {
        // Example: "12345" gives 0 and "abc1" gives 1. An empty string also gives 0, because
        // isDigitsOnly finds no non-digit in it.
        return TextUtils.isDigitsOnly(channelId) ? 0 : 1;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final String getMac() {
        return mac;
    }

    public final void setMac(String mac) {
        this.mac = mac;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getChannelId() {
        return channelId;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public final String getFrom() {
        return from;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final String getServiceAction() {
        return serviceAction;
    }

    public final void setServiceAction(String serviceAction) {
        this.serviceAction = serviceAction;
    }

    public final String getWm() {
        return wm;
    }

    public final void setWm(String wm) {
        this.wm = wm;
    }

    public final String getGsid() {
        return gsid;
    }

    public final void setGsid(String gsid) {
        this.gsid = gsid;
    }

    public final String getGwid() {
        return gwid;
    }

    public final void setGwid(String gwid) {
        this.gwid = gwid;
    }

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getAid() {
        return aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    public final String getImei() {
        return imei;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final String getGdid() {
        return gdid;
    }

    public final void setGdid(String gdid) {
        this.gdid = gdid;
    }

    /**
     * cid and msgReceiveAction can be set, but no getter for them exists here.
     */
    public final void setCid(String cid) {
        this.cid = cid;
    }

    public final void setMsgReceiveAction(String msgReceiveAction) {
        this.msgReceiveAction = msgReceiveAction;
    }

    public final int getCanPush() {
        return canPush;
    }

    public final void setCanPush(int canPush) {
        this.canPush = canPush;
    }

    public final int getStorageType() {
        return storageType;
    }

    public final void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public final int getCommandLoggable() {
        return commandLoggable;
    }

    public final void setCommandLoggable(int commandLoggable) {
        this.commandLoggable = commandLoggable;
    }

    public final int getConnType() {
        return connType;
    }

    public final void setConnType(int connType) {
        this.connType = connType;
    }

    public final int getNormalLoggable() {
        return normalLoggable;
    }

    public final void setNormalLoggable(int normalLoggable) {
        this.normalLoggable = normalLoggable;
    }

    public final boolean isPushEnabled() {
        return pushEnabled;
    }

    public final void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }
}
