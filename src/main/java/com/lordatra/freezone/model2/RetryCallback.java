/*
 * Wraps a Retrofit callback with up to three retries. Each failure or rejected response
 * re-enqueues a clone of the original call, since a Call runs only once. When the retries run out,
 * the last outcome goes to onFinalFailure or onResponseReady.
 */
package com.lordatra.freezone.model2;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetryCallback<T> implements Callback<T> {

    private int maxRetries = 3;
    private int retryCount = 0;
    private final Call<T> call;

    public RetryCallback(Call<T> call) {
        this.call = call;
        maxRetries = 3;
    }
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t.getMessage() != null) {
            t.getMessage();
        }
        // Post-increment means the counts 0, 1 and 2 pass, so three retries follow the first
        // attempt, and the fourth failure sees 3 and ends. Failures and rejected responses share
        // this count.
        if (retryCount++ < maxRetries) {
            Log.i("[dmi]DmRetryCallback", "Retrying API Call -  (" + retryCount + " / " + maxRetries + ")");
            this.call.clone().enqueue(this);

        } else {
            onFinalFailure(call, t);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!ChatMessage.isSuccessful(response)) {
            if (retryCount++ < maxRetries) {
                Log.i("[dmi]DmRetryCallback", "Retrying API Call -  (" + retryCount + " / " + maxRetries + ")");
                this.call.clone().enqueue(this);
            } else {
                onResponseReady(call, response);
            }
        } else {
            onResponseReady(call, response);
        }
    }

    public void onResponseReady(Call<T> call, Response<T> response) {}
    public void onFinalFailure(Call<T> call, Throwable t) {}
}
