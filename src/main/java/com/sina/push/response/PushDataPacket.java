/*
 * Carries a parsed push between the service and the app's receivers as a Parcelable. It holds the
 * raw JSON, the message id, the app id, the display info, the actions, extra key-value pairs and a
 * handled flag. writeToParcel and the private Parcel constructor must handle the same seven values
 * in the same order. The three object fields travel through Java serialization.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 解析后的推送数据包, 通过广播(KEY_MSG_MPS_PUSH_DATA)交给应用
 */
public final class PushDataPacket implements Parcelable {

    private String json;
    private String id;
    private int appId;
    /**
     * May be null; PacketProcessor then sends the packet to the app as a plain broadcast.
     */
    private MPS mps;
    private ArrayList<ACTS> acts = new ArrayList<ACTS>();
    private HashMap<String, String> extras = new HashMap<String, String>();
    /** SDK已自行展示(通知或对话框) */
    private boolean handled;

    /**
     * @return 推送的原始JSON
     */
    public final String getJson() {
        return json;
    }

    public final void setJson(String json) {
        this.json = json;
    }

    public final String getMsgId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final int getAppId() {
        return appId;
    }

    public final void setAppId(int appId) {
        this.appId = appId;
    }

    public final MPS getMps() {
        return mps;
    }

    public final void setMps(MPS mps) {
        this.mps = mps;
    }

    public final void addAct(ACTS act) {
        acts.add(act);
    }

    public final void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public final boolean isHandled() {
        return handled;
    }

    public final void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
        dest.writeString(id);
        dest.writeInt(appId);
        dest.writeSerializable(mps);
        dest.writeSerializable(acts);
        dest.writeSerializable(extras);
        // The boolean goes out as an int, 1 for true, because the reader treats only 1 as true.
        dest.writeInt(handled ? 1 : 0);
    }

    @SuppressWarnings("unchecked")
    private PushDataPacket(Parcel in) {
        json = in.readString();
        id = in.readString();
        appId = in.readInt();
        mps = (MPS) in.readSerializable();
        // The casts are unchecked, so a parcel that writeToParcel did not write can fail here with
        // a ClassCastException or break later.
        acts = (ArrayList<ACTS>) in.readSerializable();
        extras = (HashMap<String, String>) in.readSerializable();
        handled = in.readInt() == 1;
    }

    /**
     * Public no-argument constructor for building a packet field by field through the setters.
     */
    public PushDataPacket() {
    }

    public static final Creator<PushDataPacket> CREATOR = new Creator<PushDataPacket>() {

        @Override
        public PushDataPacket createFromParcel(Parcel in) {
            // Delegates to the private constructor, which keeps the read order in one place next
            // to writeToParcel.
            return new PushDataPacket(in);
        }

        @Override
        public PushDataPacket[] newArray(int size) {
            return new PushDataPacket[size];
        }
    };

    @Override
    public final String toString() {
        return "PushDataPacket [id=" + id + ", appId=" + appId + ", handled=" + handled + ", mps=" + mps
                + ", acts=" + acts + ", extras=" + extras + "]";
    }
}
