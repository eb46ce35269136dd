/*
 * Rebuilds a PushServiceInfo from a parcel, reading the fields in the order
 * PushServiceInfo.writeToParcel writes them: role ordinal, appId, serviceKey, token, then
 * timestamp.
 */
package com.sina.push.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that reads a PushServiceInfo from a parcel.
 * 
 */
final class PushServiceInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        PushServiceInfo si = new PushServiceInfo();
        
        int roleIndex = in.readInt();
        PushRole[] roles = PushRole.values();
        // writeToParcel writes -1 for a null role; that and any ordinal outside PushRole leave the
        // role null.
        if (roleIndex >= 0 && roleIndex < roles.length) {
            si.setRole(roles[roleIndex]);
        }
        si.setAppId(in.readString());
        si.setServiceKey(in.readString());
        si.setToken(in.readString());
        si.setTimestamp(in.readLong());

        return si;
    }

    @Override
    public final Object[] newArray(int size) {
        return new PushServiceInfo[size];
    }
}
