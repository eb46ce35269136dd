/*
 * Parcelable wrapper around one feedback string. writeToParcel stores just that string, and
 * ClickFeedBeanCreator reads it back into a new bean through the no-arg constructor and
 * setFeedBack.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClickFeedBean implements Parcelable {

    private String feedBack;

    public ClickFeedBean(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null feedBack is written as null and read back as null.
        dest.writeString(feedBack);
    }

    /**
     * @return the feedBack
     */
    public final String getFeedBack() {
        return feedBack;
    }

    /**
     * @param feedBack the feedBack to set
     */
    public final void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    public static final Creator<ClickFeedBean> CREATOR = new ClickFeedBeanCreator();

}
