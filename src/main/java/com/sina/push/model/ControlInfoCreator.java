/*
 * Rebuilds a ControlInfo from a parcel by reading two ints, the first as code and the second as
 * value, so the writing side must emit them in that order.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ControlInfoCreator implements Parcelable.Creator<ControlInfo> {

    @Override
    public final ControlInfo createFromParcel(Parcel in) {
    	ControlInfo info = new ControlInfo();
    	info.setCode(in.readInt());
    	info.setValue(in.readInt());
        return info;
    }

    @Override
    public final ControlInfo[] newArray(int size) {
        return new ControlInfo[size];
    }
}
