/*
 * Declares two Retrofit GET calls. Each takes a full URL through @Url, which replaces the base
 * URL, and sends its first argument as the x-dmi-app header.
 */
package com.lordatra.freezone.model2;

import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<List<FAQModel>> getFaqList(@Header("x-dmi-app") String xDMIApp, @Url String url);

    @GET
    Call<List<AppModel>> getAppList(@Header("x-dmi-app") String xDMIApp, @Url String url);
}
