package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card of the freezone catalog, as the catalog server sends it: a sponsored app, website or
 * live stream. It travels to the alert dialogs as a Parcelable.
 */
public class AppModel implements Parcelable {

    private String appId;
    private String appIdOrg;
    private String name;
    private String imageLink;
    private String storeLink;
    private String category;
    private String type;
    private String fupLimit;
    private String fupType;
    private String assetTitle;
    private String assetTiming;

    public AppModel(Parcel in) {
        appId = in.readString();
        appIdOrg = in.readString();
        name = in.readString();
        imageLink = in.readString();
        storeLink = in.readString();
        category = in.readString();
        type = in.readString();
        fupLimit = in.readString();
        fupType = in.readString();
        assetTitle = in.readString();
        assetTiming = in.readString();
    }

    public static final Creator<AppModel> CREATOR = new Creator<AppModel>() {
        @Override
        public AppModel createFromParcel(Parcel in) {
            return new AppModel(in);
        }

        @Override
        public AppModel[] newArray(int size) {
            return new AppModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(appIdOrg);
        dest.writeString(name);
        dest.writeString(imageLink);
        dest.writeString(storeLink);
        dest.writeString(category);
        dest.writeString(type);
        dest.writeString(fupLimit);
        dest.writeString(fupType);
        dest.writeString(assetTitle);
        dest.writeString(assetTiming);
    }

    public final String getAppId() {
        return appId;
    }

    public final String getAppIdOrg() {
        return appIdOrg;
    }

    public final String getName() {
        return name;
    }

    public final String getImageLink() {
        return imageLink;
    }

    public final String getStoreLink() {
        return storeLink;
    }

    public final String getCategory() {
        return category;
    }

    public final String getType() {
        return type;
    }

    public final String getFupLimit() {
        return fupLimit;
    }

    public final String getFupType() {
        return fupType;
    }

    public final String getAssetTitle() {
        return assetTitle;
    }

    public final String getAssetTiming() {
        return assetTiming;
    }
}
