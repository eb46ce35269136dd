/*
 * Caches the app's push settings in one PushInfo object. That object is backed by the
 * "sina_push_pref" SharedPreferences file and by an IdStore that keeps imei and gdid under
 * provider URIs. The constructor loads every field up front. Getters reload a field only when its
 * cached value is null or -1. Setters ignore empty or unchanged values, update the cache and then
 * commit to storage. Storage type 0 or 1 selects which gdid URI is read or written. One instance
 * is shared through getInstance.
 */
package com.sina.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.push.datacenter.IdStore;
import com.sina.push.datacenter.ProviderUris;
import com.sina.push.datacenter.PushInfo;

/**
 * 关于application的preference设置
 * 
 */
public final class PushPreferences {
    /**
     * The single shared instance, created by the first getInstance call with that call's context.
     */
    private static PushPreferences instance;

    private PushInfo pushInfo;

    /**
     * 保存数据的preference
     */
    private SharedPreferences prefs;

    /**
     * 缓存context
     */
    private Context context;

    /** 数据存储工具 */
    private IdStore dataStore;

    private PushPreferences(Context context) {
        this.context = context;
        // 初始化preference
        prefs = context.getSharedPreferences("sina_push_pref", Context.MODE_PRIVATE);
        // 初始化数据存储工具
        dataStore = new IdStore(context);

        pushInfo = new PushInfo();
        // Package name, device model, language, mac and device id are taken from the platform on
        // each construction and are never saved.
        pushInfo.setPackageName(this.context.getPackageName());// app packagename 无存储

        pushInfo.setDeviceModel(HexLogger.getDeviceModel(this.context));// 设备机型，无存储
        pushInfo.setLanguage(HexLogger.getLanguage(this.context));// 机子语言设置，无存储
        pushInfo.setMac(HexLogger.getMac(this.context));// 机子mac，无存储
        pushInfo.setDeviceId(HexLogger.getDeviceId(this.context));// 机子标示，无存储

        pushInfo.setCanPush(0); // 机子移动网络状态，默认是0

        // The stored channel id decides the storage type, which later picks the gdid URI.
        pushInfo.setChannelId(prefs.getString("key.channnelid", ""));// channelid,存储到sp
                                                                     // file中
        pushInfo.setStorageType(PushInfo.computeStorageType(pushInfo.getChannelId()));// 存储模式

        pushInfo.setCid(prefs.getString("key.cid", ""));// cid，存储到sp file中
        // When nothing is stored, the command log switch defaults to 2 and the normal one to 0.
        pushInfo.setCommandLoggable(prefs.getInt("key.command.loggable", 2));
        pushInfo.setConnType(prefs.getInt("key.conn.type", 0));// 连接模式
        pushInfo.setFrom(prefs.getString("key.from", ""));// from
        pushInfo.setNormalLoggable(prefs.getInt("key.normal.loggable", 0));
        pushInfo.setPushEnabled(prefs.getBoolean("key.push.enable", true));// push
                                                                           // 服务开关，true开
        pushInfo.setServiceAction("sina.push.action.service." + dataStore.read(ProviderUris.getImeiUri(context)));
        // Both this action and the service action end with the imei read from IdStore, so they
        // change with the stored imei.
        pushInfo.setMsgReceiveAction("sina.push.action.msgreceive." + dataStore.read(ProviderUris.getImeiUri(context)));
        pushInfo.setWm(prefs.getString("key.wm", ""));
        pushInfo.setGsid(prefs.getString("key.gsid", ""));
        pushInfo.setGwid(prefs.getString("key.gwid", ""));

        try {
            // The uid is stored as a long and cached as its decimal string; 0 means no uid.
            pushInfo.setUid(Long.toString(prefs.getLong("key.uid.new", 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        pushInfo.setAid(prefs.getString("key.aid", ""));

        pushInfo.setImei(dataStore.read(ProviderUris.getImeiUri(context)));
        // The initial gdid is read from the default URI, whatever the storage type.
        pushInfo.setGdid(dataStore.read(ProviderUris.getDefaultGdidUri(context)));
    }

    /**
     * Return the default instance of {@link PushPreferences}
     * 
     * @param context Applicaiton context
     * @return {@link PushPreferences}
     */
    public static synchronized PushPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PushPreferences(context);
        }
        return instance;
    }

    /**
     * 设置push服务开关
     * 
     * @param enabled
     */
    public final void setPushEnabled(boolean enabled) {
        Logger.verbose("PreferenceUtil.isPushServiceEnabled=" + enabled);
        pushInfo.setPushEnabled(enabled);
        // commit writes synchronously, so the value is saved before this method returns.
        prefs.edit().putBoolean("key.push.enable", enabled).commit();
    }

    /**
     * push服务是否打开
     * 
     * @return PUSH服务是否开启
     */
    public final boolean isPushEnabled() {
        // The log line shows the cached flag, but the returned value is read from the preferences
        // file, defaulting to true.
        Logger.verbose("PreferenceUtil.isPushServiceEnabled=" + pushInfo.isPushEnabled());
        return prefs.getBoolean("key.push.enable", true);
    }

    /**
     * get gdid
     * 
     * @return
     */
    public final String getGdid() {
        // Only a null cache triggers a read. Storage type 0 uses the default URI, 1 the alternate
        // URI, and any other value passes a null uri to IdStore.read.
        if (pushInfo.getGdid() == null) {
            Uri uri = null;
            switch (pushInfo.getStorageType()) {
                case 0:
                    uri = ProviderUris.getDefaultGdidUri(context);
                    break;
                case 1:
                    uri = ProviderUris.getAlternateGdidUri(context);
                    break;
            }
            pushInfo.setGdid(dataStore.read(uri));
        }
        return pushInfo.getGdid();
    }

    /**
     * set gdid
     * 
     * @return
     */
    public final void setGdid(String gdid) {
        // A null or unchanged gdid is ignored. Otherwise the cache is updated before the value is
        // written to the URI chosen by storage type.
        if (gdid != null && !gdid.equals(pushInfo.getGdid())) {
            pushInfo.setGdid(gdid);

            Uri uri = null;
            switch (pushInfo.getStorageType()) {
                case 0:
                    uri = ProviderUris.getDefaultGdidUri(context);
                    break;
                case 1:
                    uri = ProviderUris.getAlternateGdidUri(context);
                    break;
            }

            dataStore.write(uri, gdid);
        }

    }

    /**
     * 按存储类型重新读取GDID
     */
    public final void refreshGdid(int storageType) {
        // Unlike getGdid, this reads even when a gdid is cached, and replaces the cached value if
        // the stored one differs. Storage types other than 0 and 1 do nothing, and any exception,
        // such as from a null read result, is swallowed.
        Logger.debug("PreferenceUtil.refreshGdid: channel=" + storageType);
        try {
            Uri uri = null;

            switch (storageType) {
                case 0:
                    uri = ProviderUris.getDefaultGdidUri(context);
                    break;
                case 1:
                    uri = ProviderUris.getAlternateGdidUri(context);
                    break;
            }

            if (uri != null) {
                String data = dataStore.read(uri);
                if (!data.equals(pushInfo.getGdid())) {
                    pushInfo.setGdid(data);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 设置imei
     * 
     * @param imei
     */
    public final void setImei(String imei) {
        if (!TextUtils.isEmpty(imei) && !imei.equals(pushInfo.getImei())) {
            pushInfo.setImei(imei);
            dataStore.write(ProviderUris.getImeiUri(context), imei);
        }
    }

    /**
     * 获取imei
     * 
     * @return
     */
    public final String getImei() {
        if (pushInfo.getImei() == null) {
            pushInfo.setImei(dataStore.read(ProviderUris.getImeiUri(context)));
        }
        return pushInfo.getImei();
    }

    /**
     * 保存socket通道cid
     * 
     * @param cid
     */
    public final void setChannelId(String cid) {
        if (!TextUtils.isEmpty(cid) && !cid.equals(pushInfo.getChannelId())) {
            pushInfo.setChannelId(cid);
            prefs.edit().putString("key.channnelid", cid).commit();
        }
    }

    /**
     * 获取socket通道cid
     * 
     * @return
     */
    public final String getChannelId() {
        if (pushInfo.getChannelId() == null) {
            pushInfo.setChannelId(prefs.getString("key.channnelid", ""));
        }
        return pushInfo.getChannelId();
    }

    /**
     * 保存gsid
     * 
     * @param gsid
     */
    public final void setGsid(String gsid) {
        if (!TextUtils.isEmpty(gsid) && !gsid.equals(pushInfo.getGsid())) {
            pushInfo.setGsid(gsid);
            prefs.edit().putString("key.gsid", gsid).commit();
        }
    }

    /**
     * 获取gsid
     * 
     * @return
     */
    public final String getGsid() {
        if (pushInfo.getGsid() == null) {
            pushInfo.setGsid(prefs.getString("key.gsid", ""));
        }
        return pushInfo.getGsid();
    }

    /**
     * 保存uid
     * 
     * @param uid
     */
    public final void setUid(String uid) {
        if (!TextUtils.isEmpty(uid) && !uid.equals(pushInfo.getUid())) {
            pushInfo.setUid(uid);
            // The uid text must parse as a long, because it is saved with putLong.
            prefs.edit().putLong("key.uid.new", Long.parseLong(uid)).commit();
        }
    }

    /**
     * 获取uid
     * 
     * @return
     */
    public final long getUid() {
        long uid = 0;

        try {
            // An empty cached uid is refilled from the file. A value that fails to parse is
            // logged, and 0 is returned.
            if (TextUtils.isEmpty(pushInfo.getUid())) {
                pushInfo.setUid(Long.toString(prefs.getLong("key.uid.new", 0L)));
            }

            if (!TextUtils.isEmpty(pushInfo.getUid())) {
                uid = Long.parseLong(pushInfo.getUid());
            }
        } catch (NumberFormatException e) {
            Logger.error("parse uid error" + e.getMessage());
        }

        return uid;
    }

    /**
     * 获取应用包名
     * 
     * @return
     */
    public final String getPackageName() {
        if (pushInfo.getPackageName() == null) {
            pushInfo.setPackageName(context.getPackageName());
        }
        return pushInfo.getPackageName();
    }

    /**
     * 获取设备名称
     * 
     * @return
     */
    public final String getDeviceName() {
        if (pushInfo.getDeviceModel() == null) {
            pushInfo.setDeviceModel(HexLogger.getDeviceModel(context));
        }
        return pushInfo.getDeviceModel();
    }

    /**
     * 保存系统语言
     * 
     * @param lang
     */
    public final void setLanguage(String lang) {
        if (!TextUtils.isEmpty(lang) && !lang.equals(pushInfo.getLanguage())) {
            pushInfo.setLanguage(lang);
            prefs.edit().putString("key.lang", lang).commit();
        }
    }

    /**
     * 获取系统语言
     * 
     * @return
     */
    public final String getLanguage() {
        if (pushInfo.getLanguage() == null) {
            pushInfo.setLanguage(HexLogger.getLanguage(context));
        }
        return pushInfo.getLanguage();
    }

    /**
     * 获取device id
     * 
     * @return
     */
    public final String getDeviceId() {
        if (pushInfo.getDeviceId() == null) {
            pushInfo.setDeviceId(HexLogger.getDeviceId(context));
        }
        return pushInfo.getDeviceId();
    }

    /**
     * 获取device id的前20位，没有则返回空字符串
     * 
     * @return
     */
    private String getShortDeviceId() {
        String deviceId = "";
        String deviceIdShort = "";

        deviceId = getDeviceId();

        if (!TextUtils.isEmpty(deviceId)) {
            try {
                // A device id shorter than 20 characters makes substring throw; the error is
                // logged and the empty string is returned.
                deviceIdShort = deviceId.substring(0, 20);
            } catch (Exception e) {
                Logger.error("getShortDeviceID: " + e.getMessage());
            }
        }
        return deviceIdShort;
    }

    /**
     * 获取gwid，如果没有，使用shortdeviceid并存储到Sp file
     * 
     * @return
     */
    public final String getGwid() {
        if (pushInfo.getGwid() == null) {
            pushInfo.setGwid(prefs.getString("key.gwid", ""));
        }
        String gwid = pushInfo.getGwid();
        // When no gwid is stored, the first 20 characters of the device id are used and saved, so
        // later calls return the same value. An empty fallback is returned but not saved.
        if (TextUtils.isEmpty(gwid)) {
            gwid = getShortDeviceId(); // 返回默认值
            if (!TextUtils.isEmpty(gwid) && !gwid.equals(pushInfo.getGwid())) {
                pushInfo.setGwid(gwid);
                prefs.edit().putString("key.gwid", gwid).commit();
            }

        }
        return gwid;
    }

    /**
     * 获取mac，
     * 
     * @return
     */
    public final String getMac() {
        if (pushInfo.getMac() == null) {
            pushInfo.setMac(HexLogger.getMac(context));
        }
        return pushInfo.getMac();
    }

    /**
     * 保存launcher service的action
     * 
     * @param action
     */
    public final void setServiceAction(String action) {
        // The action is kept only in the cache and is not written to the preferences file.
        if (!TextUtils.isEmpty(action) && !action.equals(pushInfo.getServiceAction())) {
            pushInfo.setServiceAction(action);
        }
    }

    /**
     * 获取launcher service的action
     * 
     * @return
     */
    public final String getServiceAction() {
        if (pushInfo.getServiceAction() == null) {
            // The fallback action is built from the cached imei.
            pushInfo.setServiceAction("sina.push.action.service." + pushInfo.getImei());
        }
        return pushInfo.getServiceAction();
    }

    /**
     * 返回是否可以记录普通日志
     * 
     * @return
     */
    public final boolean isLogEnabled() {
        boolean ret = false;

        int commandLoggable = getCommandLoggable();

        if (pushInfo.getNormalLoggable() == -1) {
            pushInfo.setNormalLoggable(prefs.getInt("key.normal.loggable", 0));
        }
        boolean normalLoggable = pushInfo.getNormalLoggable() == 1;

        // 0 forces logging off, 1 forces it on, 2 defers to the normal switch being 1, and any
        // other value turns it off. For example, command 2 with normal 0 gives false.
        switch (commandLoggable) {
            case 0:
                ret = false;
                break;
            case 1:
                ret = true;
                break;
            case 2:
                ret = normalLoggable;
                break;
            default:
                ret = false;
        }
        return ret;
    }

    /**
     * 设置是否可以记录普通日志
     */
    public final void setLogEnabled(boolean enabled) {
        // The switch is stored as 1 or 0, so isLogEnabled can compare it against 1.
        int loggable = enabled ? 1 : 0;
        if (pushInfo.getNormalLoggable() != loggable) {
            pushInfo.setNormalLoggable(loggable);
            prefs.edit().putInt("key.normal.loggable", loggable).commit();
        }
    }

    /**
     * 设置能否记录日志
     */
    public final void setCommandLoggable(int loggable) {
        // Values outside 0 to 2 are ignored.
        if ((loggable == 0 || loggable == 1 || loggable == 2) && pushInfo.getCommandLoggable() != loggable) {
            pushInfo.setCommandLoggable(loggable);
            prefs.edit().putInt("key.command.loggable", loggable).commit();
        }
    }

    /**
     * 获取能否记录日志
     * 
     * @return
     */
    public final int getCommandLoggable() {
        if (pushInfo.getCommandLoggable() == -1) {
            pushInfo.setCommandLoggable(prefs.getInt("key.command.loggable", 2));
        }
        return pushInfo.getCommandLoggable();
    }

    /**
     * 获取wm
     * 
     * @return
     */
    public final String getWm() {
        if (pushInfo.getWm() == null) {
            pushInfo.setWm(prefs.getString("key.wm", ""));
        }
        return pushInfo.getWm();
    }

    /**
     * 存储wm
     * 
     * @param wm
     */
    public final void setWm(String wm) {
        if (!TextUtils.isEmpty(wm) && !wm.equals(pushInfo.getWm())) {
            pushInfo.setWm(wm);
            prefs.edit().putString("key.wm", wm).commit();
        }
    }

    /**
     * 保存from
     * 
     * @param from
     */
    public final void setFrom(String from) {
        if (!TextUtils.isEmpty(from) && !from.equals(pushInfo.getFrom())) {
            pushInfo.setFrom(from);
            prefs.edit().putString("key.from", from).commit();
        }
    }

    /**
     * 保存aid
     * 
     * @param aid
     */
    public final void setAid(String aid) {
        if (!TextUtils.isEmpty(aid) && !aid.equals(pushInfo.getAid())) {
            pushInfo.setAid(aid);
            prefs.edit().putString("key.aid", aid).commit();
        }
    }

    /**
     * 获取aid
     * 
     * @return
     */
    public final String getAid() {
        if (pushInfo.getAid() == null) {
            pushInfo.setAid(prefs.getString("key.aid", ""));
        }
        return pushInfo.getAid();
    }

    /**
     * 获取移动网络状态
     * 
     * @return
     */
    public final int getCanPush() {
        if (pushInfo.getCanPush() == -1) {
            // The constructor sets 0, so this reload happens only after the cache has been set to
            // -1.
            pushInfo.setCanPush(prefs.getInt("key.can_push", 0));
        }

        return pushInfo.getCanPush();
    }

    /**
     * 保存移动网络状态
     * 
     * @param canPush
     */
    public final void setCanPush(int canPush) {
        if (pushInfo.getCanPush() != canPush) {

            pushInfo.setCanPush(canPush);

            prefs.edit().putInt("key.can_push", canPush).commit();
        }
    }

    /**
     * 保存连接模式
     * 
     * @param connType
     */
    public final void setConnType(int connType) {
        if (pushInfo.getConnType() != connType) {
            pushInfo.setConnType(connType);
            prefs.edit().putInt("key.conn.type", connType).commit();
        }
    }

    /**
     * 获取连接模式
     * 
     * @return
     */
    public final int getConnType() {
        if (pushInfo.getConnType() == -1) {
            // A reload falls back to 1 when no connection type was stored.
            pushInfo.setConnType(prefs.getInt("key.conn.type", 1));
        }

        return pushInfo.getConnType();
    }

    /**
     * 存储channelid的存储位置
     * 
     * @param storageType
     */
    public final void setStorageType(int storageType) {
        // The storage type is only cached, never saved to the file, so a new instance derives it
        // again from the channel id.
        if (pushInfo.getStorageType() != storageType) {
            pushInfo.setStorageType(storageType);
        }

    }

    /**
     * 获取channelid的存储位置
     * 
     * @return
     */
    public final int getStorageType() {

        // -1 means unset; the type is then derived from the cached channel id by
        // PushInfo.computeStorageType.
        if (pushInfo.getStorageType() == -1) {
            // 只有当存储位置未设置的时候，根据channelid计算
            pushInfo.setStorageType(PushInfo.computeStorageType(pushInfo.getChannelId()));
        }

        return pushInfo.getStorageType();
    }
}
