/*
 * Loads the zone's app catalog over HTTP and hands it to observers as LiveData. A lazily created
 * singleton owns a lazily built Retrofit service. fetchList picks the zone id, builds the request
 * URL and enqueues the call wrapped in RetryCallback, which retries before forwarding the outcome.
 * The outcome reaches an inner Callback that stores the body in a LiveData created for that call,
 * or null when the request fails or the response is unsuccessful or empty. Each fetchList call
 * therefore issues its own request.
 */
package com.lordatra.freezone.model2;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.freezone.model.AppModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {
    private static ApiClient instance;
    private ApiService apiService;
    private static String logTag = "[dmi]RetrofitRequest";
    public enum RequestType {
        GET_APP_LIST,
        GET_FAQ_LIST
    }

    private ApiClient() {
        // Private constructor to prevent instantiation
    }

    /**
     * Marked synchronized so that two threads calling it for the first time at once cannot both
     * create an instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl("https://api.example/catalog/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    public static String getLogTag() {
        return logTag;
    }


    // Requests the app list; the result is posted to the returned LiveData.
    public final LiveData<List<AppModel>> fetchList() {

        // A new LiveData for each call, so observers of an earlier result do not see this fetch.
        MutableLiveData<List<AppModel>> data = new MutableLiveData<>();
        Callback<List<AppModel>> callback = new Callback<List<AppModel>>() {
            @Override
            public void onResponse(Call<List<AppModel>> call, Response<List<AppModel>> response) {
                List<AppModel> responseData = null;
                Log.i(getLogTag(), "getAppList Response : \n" + "code:" + response.code() +
                        "\nMessage: " + response.message() +
                        "\nisSuccessful: " + response.isSuccessful());
                // response.isSuccessful() only accepts 2xx. A 3xx passed on by RetryCallback
                // therefore yields null data, as does a 2xx with no body.
                if (response.isSuccessful() && response.body() != null) {
                    responseData = response.body();
                    // logging app list for debug
                    getLogTag();
                    responseData.size();
                    for (AppModel element : responseData) {
                        getLogTag();
                        element.getAppId();
                        element.getAppIdOrg();
                        element.getName();
                        element.getImageLink();
                        element.getStoreLink();
                        element.getCategory();

                    }
                    responseData = response.body();
                }


                // Retrofit on Android runs callbacks on the main thread, which setValue requires.
                data.setValue(responseData);
            }

            @Override
            public void onFailure(Call<List<AppModel>> call, Throwable t) {
                Log.i(getLogTag(), "onFailure: " + t.getMessage());
                // Reached only after RetryCallback has used up its retries, so observers get null
                // here just as they do for an unsuccessful response.
                data.setValue(null);
            }
        };

        // requestType is fixed to GET_APP_LIST here, so the switch takes the first case.
        RequestType requestType = RequestType.GET_APP_LIST;
        FreezoneManager freezoneManager = FreezoneManager.getInstance();
        Call call = null; // Declare call variable outside the switch block
        switch (requestType) {
            case GET_APP_LIST:
                // A non-empty override replaces the stored zone id, while a null or empty override
                // keeps getZoneId(). The chosen id is used both in the URL path and as the
                // x-dmi-app header.
                String zoneId = freezoneManager.getZoneId();
                if (!TextUtils.isEmpty(freezoneManager.getZoneIdOverride())) {
                    zoneId = freezoneManager.getZoneIdOverride();
                }
                String appURL = "https://api.example/catalog/" + zoneId;
                // resolveUrl receives the base URL with the zone id appended, and its result is
                // the absolute URL that Retrofit requests.
                call = getApiService().getAppList(zoneId, freezoneManager.resolveUrl(appURL));
                // RetryCallback keeps the original call so it can clone and re-enqueue it; only
                // the final outcome reaches the inner callback.
                call.enqueue(new RetryCallback<List<AppModel>>(call) {
                    @Override
                    public void onResponseReady(Call<List<AppModel>> call, Response<List<AppModel>> response) {
                        callback.onResponse(call, response);
                    }

                    @Override
                    public void onFinalFailure(Call<List<AppModel>> call, Throwable t) {
                        callback.onFailure(call, t);
                    }
                });
                break;
            case GET_FAQ_LIST:
                String faqUrl = freezoneManager.resolveUrl("https://api.example/catalog/" + freezoneManager.getZoneId() + ".faq");
                // Call for getting FAQ data
                call = getApiService().getFaqList(freezoneManager.getZoneId(), faqUrl);
                call.enqueue(new RetryCallback<List<AppModel>>(call) {
                    @Override
                    public void onResponseReady(Call<List<AppModel>> call, Response<List<AppModel>> response) {
                        callback.onResponse(call, response);
                    }

                    @Override
                    public void onFinalFailure(Call<List<AppModel>> call, Throwable t) {
                        callback.onFailure(call, t);
                    }
                });
                break;
        }
        return data;
    }
}
