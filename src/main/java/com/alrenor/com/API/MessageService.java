/*
 * Declares Retrofit endpoints for messages: paged received, favorited and sent lists, creating and
 * replying, and per-message block, favorite, report and delete actions. Message IDs go as query
 * parameters, except for sent-message deletion, which puts the ID in the path.
 */
package com.alrenor.com.API;

import com.alrenor.com.model.ApiResponse;
import com.alrenor.com.model.InboxMessage;
import com.alrenor.com.model.Message;
import com.alrenor.com.model.MessageCreateRequest;
import com.alrenor.com.model.ReplyRequest;
import com.alrenor.com.model.StatusTextResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageService {
    @POST("message/reply")
    Call<StatusTextResponse> reply(@Body ReplyRequest reply);

    @GET("message/receivedandreplies")
    Call<List<Message>> receivedAndReplies(@Query("page") int page);

    /**
     * received and receivedAndReplies call the same endpoint and return the same type, and
     * favorited and favoritedWithReplies likewise share one.
     */
    @GET("message/receivedandreplies")
    Call<List<Message>> received(@Query("page") int page);

    @GET("message/favoritedwithreplies")
    Call<List<Message>> favoritedWithReplies(@Query("page") int page);

    @GET("message/favoritedwithreplies")
    Call<List<Message>> favorited(@Query("page") int page);

    /**
     * The create result is decoded as an untyped Object, so Gson returns a map, list or primitive
     * depending on the JSON.
     */
    @POST("message/create")
    Call<Object> create(@Body MessageCreateRequest messageCreateRequest);

    /**
     * replyId is boxed, and Retrofit leaves out a null query parameter, so a null ID sends no
     * messageID at all.
     */
    @DELETE("message/deletereply")
    Call<Boolean> deleteReply(@Query("messageID") Long replyId);

    @PUT("message/block")
    Call<ApiResponse> block(@Query("messageID") long messageId);

    @PUT("message/favorite")
    Call<ApiResponse> favorite(@Query("messageID") long messageId, @Query("favorited") boolean favorited);

    @DELETE("message/delete")
    Call<ApiResponse> receivedDelete(@Query("messageID") long messageId);

    @PUT("message/report")
    Call<ApiResponse> report(@Query("messageID") long messageId, @Query("reportReason") String reportReason);

    @GET("message/sent")
    Call<List<InboxMessage>> sent(@Query("page") int page);

    @DELETE("message/sent/{query}")
    Call<ApiResponse> sentDelete(@Path("query") long messageId);
}
