/*
 * Holds one FAQ entry, a topic and a description, which Gson fills from the JSON keys named in
 * @SerializedName; it also passes between components as a Parcelable.
 */
package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQModel implements Parcelable {

    @SerializedName("topic")
    @Expose
    private String topic;
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Reads topic then description, mirroring the write order in writeToParcel; reordering either
     * side swaps the two strings on restore.
     */
    public FAQModel(Parcel in) {
        topic = in.readString();
        description = in.readString();
    }

    public static final Creator<FAQModel> CREATOR = new Creator<FAQModel>() {
        @Override
        public FAQModel createFromParcel(Parcel in) {
            return new FAQModel(in);
        }

        @Override
        public FAQModel[] newArray(int size) {
            return new FAQModel[size];
        }
    };

    public FAQModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topic);
        dest.writeString(description);
    }

    public final String getTopic() {
        return this.topic;
    }

    public final String getDescription() {
        return this.description;
    }
}
