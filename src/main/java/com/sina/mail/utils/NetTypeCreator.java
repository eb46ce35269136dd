/*
 * Rebuilds a NetworkUtils.NetType from a Parcel, reading the int type and then the name; the
 * parcel must be written in that same order.
 */
package com.sina.mail.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class NetTypeCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		NetworkUtils.NetType netType = new NetworkUtils.NetType();
		netType.type = parcel.readInt();
		netType.name = parcel.readString();
		return netType;
	}

	@Override
	public final Object[] newArray(int size) {
		return new NetworkUtils.NetType[size];
	}
}
