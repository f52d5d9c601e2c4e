package com.lordatra.freezone.model2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class RetryCallbackTest {

    interface Api {
        @GET("/x")
        Call<ResponseBody> get();
    }

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private volatile int status;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Response<ResponseBody> call() throws Exception {
        Call<ResponseBody> call = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort())
                .build().create(Api.class).get();
        CompletableFuture<Response<ResponseBody>> result = new CompletableFuture<>();
        call.enqueue(new RetryCallback<ResponseBody>(call) {
            @Override
            public void onResponseReady(Call<ResponseBody> c, Response<ResponseBody> response) {
                result.complete(response);
            }
        });
        for (int i = 0; i < 100 && !result.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(0, TimeUnit.SECONDS);
    }

    @Test
    public void badStatusIsRetriedThreeTimesThenHandedOn() throws Exception {
        status = 500;
        assertEquals(500, call().code());
        assertEquals(4, hits.get());
    }

    @Test
    public void redirectStatusCountsAsSuccess() throws Exception {
        status = 304;
        assertEquals(304, call().code());
        assertEquals(1, hits.get());
    }
}
