/*
 * Builds a Retrofit proxy for a service interface, with RxJava call adaptation and Gson conversion
 * over a client from RetrofitUtil that is given the application/json content type.
 */
package com.dralefen.blisslock.netoperate;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpServiceFactory {

    public static <T> T createServiceFrom(Context context, Class<T> serviceClass, String endpoint) {

        return new Retrofit.Builder()
                .client(RetrofitUtil.genericClient(context, "application/json"))
                .baseUrl(baseUrl(endpoint))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }

    /**
     * When the system property blisslock.endpoint is set it replaces the given endpoint; Retrofit
     * requires the resulting base URL to end with a slash.
     */
    public static String baseUrl(String endpoint) { return System.getProperty("blisslock.endpoint", endpoint); }
}
