package com.ixvoza.sd4all.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IRetrofitApi {

    // The system property campus.stats.url points the app at another server, such as a stand-in.
    String baseUrl = System.getProperty("campus.stats.url", "https://api.campus-stats.example");
    String urlAnalysis = baseUrl + "/dev/v0/analytics/";
    String urlUniversity = baseUrl + "/dev/v0/university/get/all";


    @GET
    Call<StudentInfoModel> fetchStudentInfo(@Url String url);

    @GET
    Call<UniversityAllModel> listUniversity(@Url String url);
}
