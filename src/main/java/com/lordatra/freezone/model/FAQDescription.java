/*
 * Parcelable wrapper around a single string of FAQ text. writeToParcel writes the string, and the
 * Parcel constructor reads it back when CREATOR rebuilds the object.
 */
package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FAQDescription implements Parcelable {

    private String content;

    /**
     * Must read exactly what writeToParcel writes, in the same order.
     */
    public FAQDescription(Parcel in) {
        content = in.readString();
    }

    public static final Creator<FAQDescription> CREATOR = new Creator<FAQDescription>() {
        @Override
        public FAQDescription createFromParcel(Parcel in) {
            return new FAQDescription(in);
        }

        @Override
        public FAQDescription[] newArray(int size) {
            return new FAQDescription[size];
        }
    };

    public FAQDescription() {
    }

    public FAQDescription(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    public final String getContent() {
        return this.content;
    }
}
