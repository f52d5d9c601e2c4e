/*
 * Holds the student field of the count response as an untyped map, read by key.
 */
package com.ixvoza.sd4all.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class StudentInfoModel {
    @SerializedName("student")
    @Expose
    public Map<String,Object> student;

}
