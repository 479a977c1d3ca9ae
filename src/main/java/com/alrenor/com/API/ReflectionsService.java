/*
 * Declares Retrofit endpoints for reflections: paged lists by user or by hashtag, lookup by ID,
 * creation, likes, comments, deletion and reporting.
 */
package com.alrenor.com.API;

import com.alrenor.com.model.Comment;
import com.alrenor.com.model.Post;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReflectionsService {

    /**
     * createByUser narrows the page to one user's reflections. Retrofit omits a null userName from
     * the query.
     */
    @GET("Reflections/Get")
    Call<ArrayList<Post>> getReflections(@Query("page") int page, @Query("createByUser") String userName);

    /**
     * A json-simple JSONObject is a HashMap, so Gson writes it as a plain JSON object. The server
     * answers with a single Long.
     */
    @POST("Reflections/AddReflection")
    Call<Long> sendNewReflection(@Body JSONObject reflection);

    @GET("Reflections/GetComments")
    Call<ArrayList<Comment>> getAllComments(@Query("reflectionId") Long reflectionId, @Query("page") int page);

    @GET("Reflections/GetReflectionById")
    Call<Post> getReflectionById(@Query("reflectionId") Long reflectionId);

    @GET("Reflections/GetByHashTag")
    Call<ArrayList<Post>> getByHashTag(@Query("hashtag") String tag, @Query("page") int page);

    /**
     * liked is a boxed Boolean, so a null value drops the parameter. The reply is decoded as an
     * Integer.
     */
    @PUT("Reflections/Like")
    Call<Integer> likeReflection(@Query("reflectionId") long reflectionId,  @Query("liked") Boolean liked);

    @POST("Reflections/AddComment")
    Call<Long> addNewComment(@Query("text") String text,@Query("reflectionId") Long reflectionId);

    /**
     * Deletes and reports put the ID in the path, while the report reason travels as a query
     * parameter.
     */
    @DELETE("Reflections/DeleteComment/{id}")
    Call<Boolean> deleteComment(@Path("id") long commentId);

    @DELETE("Reflections/Delete/{id}")
    Call<ResponseBody> deleteReflection(@Path("id") long reflectionId);

    @PUT("Reflections/Report/{id}")
    Call<ResponseBody> reportReflection(@Path("id") long reflectionId, @Query("reportReason") String reportReason);
}
