/*
 * Rebuilds an UploadMessage from a parcel by reading the fields in exactly the order writeToParcel
 * wrote them.
 */
package com.sina.push.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator 实现<br>
 */
final class UploadMessageCreator implements Parcelable.Creator<UploadMessage> {

    @Override
    public final UploadMessage createFromParcel(Parcel in) {
        UploadMessage msg = new UploadMessage();
        // The int written ahead of the array gives its size. If that size disagrees with the
        // length writeByteArray stored, readByteArray throws.
        final int size = in.readInt();
        byte[] block = new byte[size];
        in.readByteArray(block);
        msg.setBlock(block);
        msg.setLogid(in.readString());
        msg.setUid(in.readLong());
        msg.setGdid(in.readString());
        msg.setAid(in.readString());
        return msg;
    }

    @Override
    public final UploadMessage[] newArray(int size) {
        return new UploadMessage[size];
    }
}
