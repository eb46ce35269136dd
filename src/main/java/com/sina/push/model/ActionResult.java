/*
 * Parcelable holder for an action name, extra text, an integer result code and a reason. Fields
 * are set only through the setters. writeToParcel flattens them in the order action, extra,
 * resultCode, reason, and ActionResultCreator, referenced by CREATOR, has to read them back in
 * that order.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionResult implements Parcelable {

    private String action;
    private String extra;
    private int resultCode;
    private String reason;

    /**
     * @param action the action to set
     */
    public final void setAction(String action) {
        this.action = action;
    }

    /**
     * @param extra the extra to set
     */
    public final void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * @param resultCode the resultCode to set
     */
    public final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @param reason the reason to set
     */
    public final void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unset strings are written as null, which Parcel.writeString accepts.
        dest.writeString(action);
        dest.writeString(extra);
        dest.writeInt(resultCode);
        dest.writeString(reason);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ActionResult: [");
        sb.append("aciton=").append(action)
          .append(", extra=").append(extra)
          .append(", resultCode=").append(resultCode)
          .append(", reason=").append(reason)
          .append("]");
        return sb.toString();
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and
     * called CREATOR.
     */
    public static final Creator<ActionResult> CREATOR = new ActionResultCreator();

}
