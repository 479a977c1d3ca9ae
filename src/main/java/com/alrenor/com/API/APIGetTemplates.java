/*
 * Declares a Retrofit GET that fetches the list of card templates for an integer version number.
 */
package com.alrenor.com.API;

import com.alrenor.com.model.TemplateList;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIGetTemplates {
    @GET("getcardstemplates")
    Call<ArrayList<TemplateList>> getTemplates(@Query("version") int version);
}
