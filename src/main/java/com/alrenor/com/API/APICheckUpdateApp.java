/*
 * Declares a Retrofit GET that sends the app version string and returns update information.
 */
package com.alrenor.com.API;

import com.alrenor.com.model.AppUpdateInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APICheckUpdateApp {
    @GET("account/checkappupdates")
    Call<AppUpdateInfo> check(@Query("version") String version);
}
