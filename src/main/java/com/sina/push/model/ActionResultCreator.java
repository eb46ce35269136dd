/*
 * Rebuilds an ActionResult from a Parcel by reading its four fields into a fresh instance, and
 * makes typed arrays for the Parcelable machinery.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator 实现<br>
 */
final class ActionResultCreator implements Parcelable.Creator<ActionResult> {

    @Override
    public final ActionResult createFromParcel(Parcel in) {
        ActionResult result = new ActionResult();
        // Same order as ActionResult.writeToParcel: action, extra, resultCode, reason.
        result.setAction(in.readString());
        result.setExtra(in.readString());
        result.setResultCode(in.readInt());
        result.setReason(in.readString());
        return result;
    }

    @Override
    public final ActionResult[] newArray(int size) {
        // Returns an array of nulls of the requested size, which the caller then fills.
        return new ActionResult[size];
    }
}
