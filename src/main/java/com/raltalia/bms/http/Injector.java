/*
 * Builds the HTTP stack that createApiService exposes: an OkHttp client with a 30-second connect
 * timeout and body-level network logging, a lazily created Retrofit instance with RxJava2 call
 * adapters rooted at BASE_URL, and ApiService proxies made from that instance.
 */
package com.raltalia.bms.http;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class Injector {
    public static final String BASE_URL = "https://api.bms.example:10000/";


    /**
     * Set on the first provideRetrofit call and reused by every later call.
     */
    private static Retrofit retrofit;


    /**
     * A new client is built on each call; provideRetrofit calls this only while creating the
     * cached instance.
     */
    public static OkHttpClient provideOkHttpClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLoggingInterceptor)
                .build();
    }

    public static Retrofit provideRetrofit() {
        if (null == retrofit) {
            retrofit = new Retrofit.Builder()
                    .client(provideOkHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(BASE_URL)
                    .build();
        }
        return retrofit;
    }

    public static ApiService createApiService() {
        // Each call creates a fresh proxy, and all proxies share the cached Retrofit.
        return provideRetrofit().create(ApiService.class);
    }
}
