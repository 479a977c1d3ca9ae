/*
 * Builds Retrofit service proxies. Every request carries an apiauthorization signature computed
 * from its body, URL and method, and, when a token is given, a Bearer header. Both factory methods
 * go through createAuthenticatedService. That method resets the shared OkHttp builder's
 * interceptors, installs one that captures the token, and builds a fresh Retrofit from a shared
 * builder that holds the base URL and the Gson converter.
 */
package com.alrenor.com.API;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alrenor.com.activity.LoginActivity;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    /**
     * Gson reads and writes dates as year-month-day, a literal T, then hours, minutes and seconds,
     * with no time zone or fractional seconds.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static Retrofit retrofit;
    /**
     * The base URL comes from the alrenor.api.url system property, with a built-in default.
     * Service paths are relative, so the URL must end with a slash for them to be appended.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(System.getProperty("alrenor.api.url", "https://secure.messages.example/api/")).addConverterFactory(GsonConverterFactory.create(gson));

    /**
     * Every call replaces the interceptor on the shared builder and the static retrofit field.
     */
    public static <S> S createAuthenticatedService(Class<S> serviceClass, String token) {
        if (clientBuilder == null) {
            clientBuilder = new OkHttpClient.Builder();
        }
        Log.d("ContentValues", "createService: ");
        // Earlier services keep the clients they were built with; the shared builder keeps only
        // this call's interceptor, so no earlier token reaches later requests.
        clientBuilder.interceptors().clear();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                String authToken = "";

                Request original = chain.request();
                Request.Builder requestBuilder;
                // If signing throws, the exception is logged and the request still goes out with
                // an empty apiauthorization header.
                try {
                    authToken = LoginActivity.buildAuthHeader(original.body(), original.url().toString(), original.method());
                } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                    e.printStackTrace();
                    Crashlytics.log(0, "onGlobalLayout", "" + e.getMessage());
                }

                // A null token (the createService path) sends only the signature. Otherwise the
                // captured token adds Bearer auth and a form-urlencoded Content-Type. The method
                // and body are carried over unchanged.
                if (token == null) {
                    requestBuilder = original.newBuilder()
                            .header("apiauthorization", authToken)
                            .method(original.method(), original.body());
                } else {
                    requestBuilder = original.newBuilder()
                            .header("Content-Type", "application/x-www-form-urlencoded")
                            .header("Authorization", "Bearer " + token)
                            .header("apiauthorization",authToken)
                            .method(original.method(), original.body());
                }
                return chain.proceed(requestBuilder.build());
            }
        });

        // client() replaces the previous client on the shared Retrofit builder, which keeps its
        // base URL and converter.
        retrofit = retrofitBuilder.client(clientBuilder.build()).build();
        return retrofit.create(serviceClass);
    }
    public static <S> S createService(Class<S> serviceClass) {
        return createAuthenticatedService(serviceClass, null);
    }
}
