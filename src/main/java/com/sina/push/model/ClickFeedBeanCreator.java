/*
 * Restores a ClickFeedBean by reading the single string that writeToParcel wrote. newArray only
 * allocates an empty array of the requested size.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator 实现<br>
 */
final class ClickFeedBeanCreator implements Parcelable.Creator<ClickFeedBean> {

    @Override
    public final ClickFeedBean createFromParcel(Parcel in) {
        ClickFeedBean bean = new ClickFeedBean();
        bean.setFeedBack(in.readString());
        return bean;
    }

    @Override
    public final ClickFeedBean[] newArray(int size) {
        return new ClickFeedBean[size];
    }
}
