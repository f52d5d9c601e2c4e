/*
 * One university entry as Gson reads it: its appId, name and status, each kept as a string.
 */
package com.ixvoza.sd4all.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UniversityModel {

    @SerializedName("appId")
    @Expose
    public String appId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("status")
    @Expose
    public String status;
}
