/*
 * Builds a new OkHttpClient on each call. Its interceptor sets Content-Type and Accept to the
 * given type on every request, replacing any value already there. Timeouts are 10 s to connect and
 * 20 s each to read and write.
 */
package com.dralefen.blisslock.netoperate;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUtil {

    public static OkHttpClient genericClient(Context context, String contentType) {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .header("Content-Type", contentType)
                            .header("Accept", contentType)
                            .build();
                    return chain.proceed(request);
                })
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }
}
