/*
 * Turns credentials into a stored session and then routes onward. The password button and the
 * Facebook SDK callback both end in tokenCallback, which on a 200 writes the tokens to preferences
 * and calls openNext. A rejected Facebook login instead fetches name and email from the Graph API
 * and opens RegisterActivity, whose OK result also reaches openNext. faceBookId is the state
 * shared along this path: set when a Facebook login starts, cleared for a password login or a
 * plain registration, and passed to MainActivity. onActivityResult must forward every result to
 * the CallbackManager, or the Facebook result never arrives.
 */
package com.alrenor.com.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.Helper.AppUtils;
import com.alrenor.com.R;
import com.alrenor.com.model.TokenResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with username and password or with Facebook, stores the session in "pref" and opens
 * MainActivity, or SendMessageActivity when a link was carried here (DeepLinking, userSubDomain).
 */
public class LoginActivity extends BaseActivity {
    /**
     * HMAC key read only by buildAuthHeader; every signature changes with it.
     */
    private static final String API_SECRET = "alrenor-stub-api-secret";
    /**
     * Lets onActivityResult tell the registration result apart from the results the Facebook SDK
     * handles.
     */
    private static final int REGISTER_REQUEST = 1;
    EditText usernameEditText, passwordEditText;
    ProgressBar progressBar;
    View loginView;
    /**
     * Receives the Facebook login result through onActivityResult and hands it to the callback
     * registered in onCreate.
     */
    CallbackManager callbackManager;
    // Facebook user id of the login under way, null for a password login
    private String faceBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logScreenEvent("Screen-Login");
        loginView = findViewById(R.id.login_view);
        usernameEditText = findViewById(R.id.login_username);
        passwordEditText = findViewById(R.id.login_password);
        progressBar = findViewById(R.id.marker_progress);
        findViewById(R.id.login_button).setOnClickListener(v -> login());
        findViewById(R.id.register_button).setOnClickListener(v -> {
            // Cleared so that a registration started by hand is not linked to an earlier Facebook
            // attempt.
            faceBookId = null;
            openRegister("", "");
        });
        findViewById(R.id.forgot_password_button).setOnClickListener(v -> startActivity(new Intent(this, ForgetPasswordActivity.class)));
        callbackManager = CallbackManager.Factory.create();
        // onCancel does nothing and leaves the screen as it was; onError only shows a snackbar.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                AppUtils.showSnackbar(LoginActivity.this, R.string.Error, loginView);
            }
        });
        // Asks for the public profile and email permissions, which the Graph request for name and
        // email relies on after a rejected login.
        findViewById(R.id.facebook_login_button).setOnClickListener(v ->
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email")));
    }

    private void login() {
        // The username is trimmed but the password is used as typed, so spaces around a password
        // count.
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // Empty fields are rejected locally and no request is made.
        if (username.isEmpty() || password.isEmpty()) {
            AppUtils.showSnackbar(this, R.string.InvalidCredentials, loginView);
            return;
        }
        faceBookId = null;
        progressBar.setVisibility(View.VISIBLE);
        // Grant type "password" with scope "offline_access". The username goes to tokenCallback so
        // that it can be stored, and the null token marks this as a password login.
        ApiClient.createService(AccountService.class).login(username, password, "password", "offline_access")
                .enqueue(tokenCallback(username, null));
    }

    private void loginWithFacebook(AccessToken fbToken) {
        // Remembered before the request so that openNext can pass it on after a login or a
        // registration.
        faceBookId = fbToken.getUserId();
        progressBar.setVisibility(View.VISIBLE);
        // The Facebook access token is exchanged for the app's own tokens with grant type
        // "facebook".
        ApiClient.createService(AccountService.class).loginWithFacebook(fbToken.getToken(), "facebook", "offline_access")
                .enqueue(tokenCallback(null, fbToken));
    }

    /**
     * A 200 stores the session and moves on; otherwise a password login shows InvalidCredentials
     * and a Facebook user the backend does not know goes on to register.
     */
    private Callback<TokenResponse> tokenCallback(final String username, final AccessToken fbToken) {
        return new Callback<TokenResponse>() {
            @Override
            public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {
                // Hidden first so that every branch below leaves the spinner off.
                progressBar.setVisibility(View.GONE);
                // Only exactly 200 counts as success. Any other status, including other 2xx codes,
                // goes to the branches below.
                if (response.code() == 200) {
                    SharedPreferences.Editor editor = getPrefs().edit();
                    editor.putString("USER_TOKEN", response.body().getAccessToken());
                    editor.putString("REFRESH_TOKEN", response.body().getRefreshToken());
                    // Requires expires_in to be a whole-number string. Anything else throws here
                    // before apply, so nothing is saved.
                    editor.putLong("EXPIRES_IN", Long.parseLong(response.body().getExpiresIn()));
                    // username is null on a Facebook login.
                    editor.putString("USERNAME_KEY", username);
                    editor.apply();
                    new MyFirebaseInstanceIDService().refreshToken(response.body().getAccessToken());
                    // true because the account is already tied to this login, so MainActivity does
                    // not link faceBookId.
                    openNext(true);
                } else if (fbToken == null) {
                    AppUtils.showSnackbar(LoginActivity.this, R.string.InvalidCredentials, loginView);
                } else {
                    // A rejected Facebook login is treated as an unknown user, and name and email
                    // are fetched to prefill registration. A failed Graph call gives a null user
                    // and empty strings.
                    GraphRequest request = GraphRequest.newMeRequest(fbToken, (user, graphResponse) ->
                            openRegister(user == null ? "" : user.optString("name"), user == null ? "" : user.optString("email")));
                    Bundle fields = new Bundle();
                    // Limits the Graph reply to the two fields the callback reads.
                    fields.putString("fields", "name,email");
                    request.setParameters(fields);
                    request.executeAsync();
                }
            }

            @Override
            public void onFailure(@NonNull Call<TokenResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Transport failures, such as no network, a timeout or an unparseable body, show
                // InternetIssue rather than InvalidCredentials.
                AppUtils.showSnackbar(LoginActivity.this, R.string.InternetIssue, loginView);
            }
        };
    }

    private void openRegister(String name, String email) {
        // Name and email prefill the form. The result returns to onActivityResult under
        // REGISTER_REQUEST.
        startActivityForResult(new Intent(this, RegisterActivity.class).putExtra("name", name).putExtra("email", email), REGISTER_REQUEST);
    }

    /**
     * isIntegrated false makes MainActivity link faceBookId to the account (after a registration).
     */
    private void openNext(boolean isIntegrated) {
        // A login reached from a link goes on to SendMessageActivity with every extra this
        // activity got, so the link's data survives the detour.
        if (getIntent().getBooleanExtra("DeepLinking", false)) {
            startActivity(new Intent(this, SendMessageActivity.class).putExtras(getIntent()));
        } else {
            startActivity(new Intent(this, MainActivity.class).putExtra("faceBookId", faceBookId)
                    .putExtra("isIntegrateWithFacebook", isIntegrated));
        }
        // Removes the login screen, so Back from the next screen does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook CallbackManager, which acts only on its own
        // request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // A cancelled registration leaves the user on this screen.
        if (requestCode == REGISTER_REQUEST && resultCode == RESULT_OK) {
            openNext(false);
        }
    }

    /**
     * The apiauthorization header: Base64 of an HMAC-SHA256 over method + url + the body's MD5
     * (nothing without a body), keyed with the secret the backend shares.
     */
    public static String buildAuthHeader(RequestBody body, String url, String method) throws NoSuchAlgorithmException, InvalidKeyException {
        // Stays empty for a request without a body, so a GET to url u signs just "GET" + u.
        String bodyHash = "";
        try {
            if (body != null) bodyHash = AppUtils.computeMd5Base64(body);
        } catch (IOException e) {
            // An unreadable body fails again when OkHttp writes it, so the call still ends in onFailure.
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(API_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // NO_WRAP keeps the Base64 on one line, as a header value must be.
        return Base64.encodeToString(mac.doFinal((method + url + bodyHash).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
