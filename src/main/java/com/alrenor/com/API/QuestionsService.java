/*
 * Declares Retrofit endpoints for questions and answers: inbox pages, fetching questions by ID or
 * by user, and adding, favoriting, reporting and deleting answers and questions. It also holds a
 * Facebook unlink call under the account path.
 */
package com.alrenor.com.API;

import com.alrenor.com.model.Question;
import com.alrenor.com.model.Question2;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface QuestionsService {
    /**
     * Inbox items are typed as Object, so Gson returns each JSON object as a map and callers must
     * read fields by name.
     */
    @GET("messages/inbox")
    Call<ArrayList<Object>> getMyInbox(@Query("page") int page);

    @GET("messages/favorit")
    Call<ArrayList<Object>> getMyInboxFavorite(@Query("page") int page);

    @GET("questions/byid")
    Call<Question> getQuestionById(@Query("questionId") int questionId);

    @GET("questions/byuser")
    Call<ArrayList<Question2>> getQuestions(@Query("userId") String userId, @Query("page") int page);

    /**
     * Answer and question text go in the query string, where Retrofit URL-encodes them.
     */
    @POST("questions/addanswer")
    Call<ResponseBody> sendNewAnswer(@Query("questionId") int questionId, @Query("answer") String answer);

    @POST("questions/add")
    Call<Integer> sendNewQuestion(@Query("text") String text);

    /**
     * Retrofit leaves a null favorite out of the query instead of sending false.
     */
    @PUT("questions/favoritanswer")
    Call<ResponseBody> favoriteAnswer(@Query("answerId") long answerId, @Query("favorite") Boolean favorite);

    @DELETE("questions/deleteanswer")
    Call<ResponseBody> deleteAnswer(@Query("answerId") long answerId);

    @PUT("questions/reportanswer")
    Call<ResponseBody> reportAnswer(@Query("answerId") long answerId, @Query("reportReason") String reportReason);

    @DELETE("questions/delete")
    Call<ResponseBody> deleteQuestion(@Query("questionId") int questionId);

    @PUT("questions/report")
    Call<ResponseBody> reportQuestion(@Query("questionId") int questionId, @Query("reportReason") String reportReason);

    @DELETE("account/unlinkfacebook")
    Call<ResponseBody> unlinkFacebook();
}
