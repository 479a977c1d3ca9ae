/*
 * Declares the Retrofit endpoints for accounts: sign-in and token refresh, registration, password
 * and email checks, profile read and update, photo upload and removal, device tokens, user
 * blocking and reporting, and contact lookups. Each method returns an unexecuted Call. The proxy
 * that ApiClient builds turns it into an HTTP request whose relative path resolves against the
 * shared base URL. Gson converts the JSON bodies and results.
 */
package com.alrenor.com.API;

import com.alrenor.com.model.ApiResponse;
import com.alrenor.com.model.EmptyPayload;
import com.alrenor.com.model.EmptyRequest;
import com.alrenor.com.model.EmptyResponse;
import com.alrenor.com.model.PasswordChangeRequest;
import com.alrenor.com.model.RegisterRequest;
import com.alrenor.com.model.ReportRequest;
import com.alrenor.com.model.StatusCodeResponse;
import com.alrenor.com.model.StatusTextResponse;
import com.alrenor.com.model.TokenResponse;
import com.alrenor.com.model.UserProfile2;
import com.alrenor.com.model.UserSummary;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountService {
    /**
     * The three login methods post form fields to the same endpoint and differ only in which
     * credential they send. The grant_type value passed by the caller tells the server which flow
     * is meant.
     */
    @FormUrlEncoded
    @POST("account/login")
    Call<TokenResponse> login(@Field("username") String username, @Field("password") String password, @Field("grant_type") String grantType, @Field("scope") String scope);

    @FormUrlEncoded
    @POST("account/login")
    Call<TokenResponse> loginWithFacebook(@Field("token") String token, @Field("grant_type") String grantType, @Field("scope") String scope);

    @FormUrlEncoded
    @POST("account/login")
    Call<TokenResponse> refreshToken(@Field("refresh_token") String refreshToken, @Field("grant_type") String grantType, @Field("scope") String scope);

    @GET("account/info")
    Call<UserSummary> info(@Query("subdomain") String subdomain);

    @POST("account/register")
    Call<ApiResponse> register(@Body RegisterRequest request);

    @PUT("account/changepassword")
    Call<ApiResponse> changePassword(@Body PasswordChangeRequest request);

    @GET("account/emailexists")
    Call<ApiResponse> emailExists(@Query("email") String email);

    /**
     * The same tokenvalid path is called by GET here and by POST below, and the two replies are
     * decoded as different result types.
     */
    @GET("account/tokenvalid")
    Call<ApiResponse> validateToken();

    @POST("account/tokenvalid")
    Call<String> tokenValid();

    @GET("account/blockeduser")
    Call<UserSummary> blockGet();

    /**
     * The query argument fills the blocked-user path segment, and Retrofit URL-encodes it. This
     * POST and the DELETE below target the same segment.
     */
    @POST("account/blockeduser/{query}")
    Call<String> blockPost(@Path("query") String query);

    @POST("account/emailcontacts")
    Call<Boolean> emailContacts(@Body EmptyRequest request);

    @POST("account/phonecontacts")
    Call<Boolean> phoneContacts(@Body EmptyPayload data);

    @DELETE("account/blockeduser/{query}")
    Call<String> blockDelete(@Path("query") String query);

    @FormUrlEncoded
    @POST("account/addlogin")
    Call<ResponseBody> integrateWithFacebook(@Field("providerKey") String providerKey, @Field("loginProvider") String loginProvider);

    @GET("account/subdomainexists")
    Call<ApiResponse> subdomainExists(@Query("subdomain") String subdomain);

    /**
     * The device token travels as a query parameter on a PUT, not in a request body.
     */
    @PUT("account/devicetoken")
    Call<ApiResponse> deviceToken(@Query("deviceToken") String deviceToken);

    @PUT("account/removedevicetoken")
    Call<ResponseBody> removeDeviceToken();

    /**
     * Multipart upload: the caller builds the file part, and the extra RequestBody goes out as a
     * second part named file.
     */
    @Multipart
    @PUT("account/uploadphoto")
    Call<ResponseBody> postImage(@Part MultipartBody.Part file, @Part("file") RequestBody name);

    @DELETE("account/removephoto")
    Call<ResponseBody> removePhoto();

    @GET("account/profile")
    Call<UserProfile2> profile();

    @PUT("account/update")
    Call<StatusCodeResponse> update(@Body UserProfile2 updateProfileModel);

    @POST("account/sendconfirmationemail")
    Call<StatusTextResponse> sendConfirmationEmail();

    /**
     * Search results come one page at a time, so the caller increments page to fetch more.
     */
    @GET("account/search")
    Call<List<UserProfile2>> search(@Query("name") String search,@Query("page") int page);

    @GET("account/forgotpassword")
    Call<StatusCodeResponse> forgotPassword(@Query("email") String email);

    /**
     * The reported user goes in the path, and the report details go in the JSON body.
     */
    @POST("account/reporteduser/{query}")
    Call<String> reportPost(@Path("query") String query,@Body ReportRequest reportRequest);

    @GET("account/contactusers")
    Call<Boolean> contactUsers();

    @PUT("account/resetpassword")
    Call<Boolean> resetPassword(@Body EmptyResponse request);
}
