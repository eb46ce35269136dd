package com.sina.push.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Parcelable description of a push service.
 */
public class PushServiceInfo implements Parcelable {

    public static final Parcelable.Creator<PushServiceInfo> CREATOR = new PushServiceInfoCreator();

    /**
     * service role
     */
    private PushRole role;

    /**
     * application id of the push service
     */
    private String appId;

    /**
     * identity of the service component, used by equals() and hashCode()
     */
    private String serviceKey;

    /**
     * service token
     */
    private String token;

    /**
     * timestamp of the service created
     */
    private long timestamp;

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(role != null ? role.ordinal() : -1);
        dest.writeString(appId);
        dest.writeString(serviceKey);
        dest.writeString(token);
        dest.writeLong(timestamp);
    }

    /**
     * @return the role
     */
    public final PushRole getRole() {
        return role;
    }

    /**
     * @param role
     *            the role to set
     */
    public final void setRole(PushRole role) {
        this.role = role;
    }

    /**
     * @return the appId
     */
    public final String getAppId() {
        return appId;
    }

    /**
     * @param appId
     *            the appId to set
     */
    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @return the token
     */
    public final String getToken() {
        return token;
    }

    /**
     * @param token
     *            the token to set
     */
    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the timestamp
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the serviceKey
     */
    public final String getServiceKey() {
        return serviceKey;
    }

    /**
     * @param serviceKey
     *            the serviceKey to set
     */
    public final void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    /**
     * Two service info instances are identical if their service key is the same
     */
    @Override
    public boolean equals(Object object) {

        if (object == null || !(object instanceof PushServiceInfo))
            return false;

        return TextUtils.equals(this.serviceKey, ((PushServiceInfo) object).serviceKey);
    }

    /**
     * Hash code of the service key
     */
    @Override
    public int hashCode() {

        return serviceKey != null ? serviceKey.hashCode() : 0;
    }

}
