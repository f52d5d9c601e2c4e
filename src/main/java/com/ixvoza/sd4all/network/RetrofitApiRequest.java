/*
 * Sends the app's two HTTP requests with Retrofit and Gson, through one lazily built IRetrofitApi
 * held by a single shared instance. Each public method passes a full URL from IRetrofitApi to an
 * enqueued call, so the work runs off the calling thread and results come back through a callback
 * interface. getStudentCount reduces a JSON map of counts to two integer strings, and
 * getUniversityList hands over the parsed university list. Both methods report failure to their
 * callback with null rather than by throwing.
 */
package com.ixvoza.sd4all.network;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiRequest {
    // Code for Implementing the Singleton Pattern.
    private static RetrofitApiRequest mInstance = null;
    private static String TAG = "[dmi]" + RetrofitApiRequest.class.getSimpleName();

    /**
     * Built on first use by getNetworkInterface and reused by every later request.
     */
    private IRetrofitApi mRetrofitAPI;

    private RetrofitApiRequest() {

    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Synchronized so that concurrent first callers still share one instance.
     */
    public static synchronized RetrofitApiRequest getInstance() {
        if (null == mInstance) {
            mInstance = new RetrofitApiRequest();
        }
        return mInstance;
    }

    /**
     * Singleton IRetrofitApi
     * @return IRetrofitApi object
     */
    private IRetrofitApi getNetworkInterface() {
        if (mRetrofitAPI == null) {
            // Retrofit requires a base URL, but every call here passes an absolute @Url that
            // replaces it.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(IRetrofitApi.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            mRetrofitAPI = retrofit.create(IRetrofitApi.class);
        }
        return mRetrofitAPI;
    }

    /**
     * get Student Count by universities
     */
    public void getStudentCount(String mUnivAppid,String mChildAppId,final StudentInfoCallback mHandler){
        Log.i(TAG, "getStudentCount");
        // For example, appids u1 and c1 give urlAnalysis followed by u1/c1.
        String url = IRetrofitApi.urlAnalysis+mUnivAppid+"/"+mChildAppId;
        getNetworkInterface().fetchStudentInfo(url)
                .enqueue(new Callback<StudentInfoModel>() {
                    @Override
                    public void onResponse(Call<StudentInfoModel> call, Response<StudentInfoModel> response) {
                        // Retrofit on Android delivers this callback on the main thread, so the
                        // handler may update views directly.
                        Log.i(getTag(), "getStudentCount Response : "
                                + "\ncode:" + response.code()
                                + "\nisSuccessful: " + response.isSuccessful()
                        );
                        if (response.isSuccessful()) {
                            StudentInfoModel aStudentModel = response.body();
                            String aTotal_count = "";
                            String aUniversity_count = "";
                            try{
                                if (aStudentModel != null) {
                                    if(aStudentModel.student != null && !aStudentModel.student.isEmpty()){
                                        if(aStudentModel.student.containsKey("today")){
                                            // Gson reads JSON numbers inside a Map<String,Object>
                                            // as Double, so a count of 42 arrives as 42.0, becomes
                                            // "42.0" and is cut at the dot to "42".
                                            Double aDoubleTotalCount = (Double) aStudentModel.student.get("today");
                                            aTotal_count = Double.toString(aDoubleTotalCount);
                                            if(aTotal_count.contains("."))
                                                aTotal_count = aTotal_count.substring(0,aTotal_count.indexOf("."));
                                        }
                                        // The entry under the university appid is itself a JSON
                                        // object, which Gson gives as a LinkedTreeMap keyed by
                                        // child appid; its number goes through the same
                                        // Double-to-integer-string trimming.
                                        if(aStudentModel.student.containsKey(mUnivAppid)){
                                            LinkedTreeMap<String,Object> aUnivMap = (LinkedTreeMap<String, Object>) aStudentModel.student.get(mUnivAppid);
                                            Double aDoubleUniversityCount = (Double) aUnivMap.get(mChildAppId);
                                            aUniversity_count = Double.toString(aDoubleUniversityCount);
                                            if(aUniversity_count.contains("."))
                                                aUniversity_count = aUniversity_count.substring(0,aUniversity_count.indexOf("."));
                                        }
                                    }
                                }
                            }catch(Exception o) {
                                // A missing child key or an unexpected value type lands here;
                                // whichever count was already set is kept, the other stays empty,
                                // and the callback still runs.
                                o.printStackTrace();
                            }
                            // Success always reports both counts, empty when absent; network
                            // failure and a non-2xx response report null for both.
                            mHandler.onStudentInfoResponse(aTotal_count,aUniversity_count);
                        } else mHandler.onStudentInfoResponse(null,null);
                    }

                    @Override
                    public void onFailure(Call<StudentInfoModel> call, Throwable t) {
                        mHandler.onStudentInfoResponse(null,null);
                    }
                });
    }

    /**
     * get UniversityList call
     */
    public void getUniversityList(final UniversityListCallback mHandler){
        Log.i(TAG, "getUniversityList : ");
        getNetworkInterface().listUniversity(IRetrofitApi.urlUniversity)
                .enqueue(new Callback<UniversityAllModel>() {
                    @Override
                    public void onResponse(Call<UniversityAllModel> call, Response<UniversityAllModel> response) {
                        Log.i(getTag(), "getUniversityList Response : "
                                + "\ncode:" + response.code()
                                + "\nisSuccessful: " + response.isSuccessful()
                        );
                        // Only a 2xx response passes the parsed body on; any other status gives
                        // the handler null.
                        if (response.isSuccessful()) {
                            UniversityAllModel aResponseModel = response.body();
                            int aAll_univ_counts = aResponseModel.universities.size();
                            for(UniversityModel aModel:aResponseModel.universities){
                                String aDetailSubString = aModel.name;
                            }
                            mHandler.onResponse(aResponseModel);
                        } else mHandler.onResponse(null);
                    }

                    @Override
                    public void onFailure(Call<UniversityAllModel> call, Throwable t) {
                        // A null model signals network failure, as it does a non-2xx response.
                        mHandler.onResponse(null);
                    }
                });
    }

    /**
     * Receives the parsed list, or null when the request failed or returned a non-2xx status.
     */
    public interface UniversityListCallback {
        void onResponse(UniversityAllModel mModel);
    }

    /**
     * Receives, in this order, the today count and the count for the requested university and
     * child app.
     */
    public interface StudentInfoCallback {
        void onStudentInfoResponse(String mResponseToday, String mResponseUniversityCount);
    }
}
