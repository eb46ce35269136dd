/*
 * Parcelable creator that rebuilds a SlidingMenu.SavedState from a Parcel and allocates SavedState
 * arrays of the requested size.
 */
package com.sina.mail.widget.slidemenu;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SlidingMenu.SavedState(parcel);
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new SlidingMenu.SavedState[size];
	}
}
