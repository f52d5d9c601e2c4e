/*
 * Top-level university list response; Gson fills universities from the JSON array of that name.
 */
package com.ixvoza.sd4all.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UniversityAllModel {
    @SerializedName("universities")
    @Expose
    public List<UniversityModel> universities;
}
