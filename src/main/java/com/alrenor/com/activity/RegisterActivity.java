/*
 * Runs sign-up as one screen that swaps field visibility per step: pick a username, then give a
 * name and email, then set and confirm a password. The action button validates the current step
 * locally and asks the account service whether the username or email is already used. It advances
 * the shared step counter only when the server reports the value as free. A successful
 * registration moves step to 3 and logs straight in, storing tokens in preferences and finishing
 * with RESULT_OK. The secondary button and the back key walk step back down, and at step 0 they
 * close the screen.
 */
package com.alrenor.com.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.Helper.AppUtils;
import com.alrenor.com.R;
import com.alrenor.com.model.ApiResponse;
import com.alrenor.com.model.LoginCredentials;
import com.alrenor.com.model.RegisterRequest;
import com.alrenor.com.model.TokenResponse;

import java.util.Calendar;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    /**
     * Read once when the activity is built, so the registration date sent is the day this screen
     * opened, not the moment the form is submitted.
     */
    final Calendar calendar = Calendar.getInstance();
    Button loginPageButton;
    Button actionButton;
    EditText subdomainEditText, nameEditText, emailEditText;
    EditText passwordEditText, confirmPasswordEditText;
    TextView subdomainText, alrenorText;
    ImageView alrenorLogo;
    TextView orTextView;
    LinearLayout registerView;
    ConstraintLayout subdomainLayout;
    TextView termsTextView;
    CheckBox agreeCheckBox;
    LinearLayout agreeCheckboxLayout;
    private ProgressBar progressBar;
    // Current registration step: 0 username, 1 name and email, 2 password
    private int step, month;

    /**
     * Both click listeners dispatch on step, so step must always match the fields currently shown;
     * every forward or backward move changes the views and step together.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.RIGHT);
            getWindow().setEnterTransition(slide);
            getWindow().setExitTransition(slide);
        }
        logScreenEvent("Screen-Register");
        bindViews();
        step = 0;
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before dispatching, so every branch below, including each validation
                // failure and network callback, must make the button visible again or the form is
                // stuck.
                actionButton.setVisibility(View.GONE);
                switch (step) {
                    case 0:
                        checkSubdomain(subdomainEditText.getText().toString().trim());
                        break;
                    case 1:
                        checkEmail(emailEditText.getText().toString().trim());
                        break;
                    case 2:
                        submitRegistration();
                        break;
                    // Reached only after registration succeeded and the automatic login failed, so
                    // pressing the button again retries login with the same username and password
                    // instead of registering a second time.
                    case 3:
                        progressBar.setVisibility(View.VISIBLE);
                        loginWithCredentials(new LoginCredentials(subdomainEditText.getText().toString().trim(), passwordEditText.getText().toString(), "password"));
                        break;

                }
            }
        });
        loginPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as "Login" at step 0 and as "Back" afterwards, mirroring onBackPressed so
                // both routes step the form down the same way.
                switch (step) {
                    case 0:
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        Pair<View, String> logoPair = Pair.create((View) alrenorLogo, "logo_transition");
                        Pair<View, String> textPair = Pair.create((View) alrenorText, "main_text_transition");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptions options =
                                    ActivityOptions.makeSceneTransitionAnimation(RegisterActivity.this, logoPair, textPair);
                        }
                        // With step at 0, onBackPressed falls through to the default handling,
                        // which closes this screen and returns to whatever opened it.
                        onBackPressed();
                        break;
                    case 1:
                        // The label is reset to Login because step 0 is the only state where this
                        // button leaves the screen.
                        showUsernameStep();
                        loginPageButton.setText(R.string.Login);
                        step--;
                        break;
                    case 2:
                        showNameAndEmailStep();
                        step--;
                        break;
                    case 3:
                        showPasswordStep();
                        step--;
                        break;
                    case 4:
                        hidePasswordStep();
                        step--;
                        break;
                }


            }
        });
    }


    /**
     * Shared by the forward move from step 0 and the backward move from step 2, so it hides the
     * password, terms and checkbox views as well as showing name and email.
     */
    private void showNameAndEmailStep() {
        // orTextView is first assigned here, so code that touches it relies on this step having
        // been shown at least once.
        orTextView = findViewById(R.id.or_textview);
        orTextView.setVisibility(View.GONE);
        agreeCheckBox.setVisibility(View.GONE);
        agreeCheckboxLayout.setVisibility(View.GONE);
        termsTextView.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(getString(R.string.Next));
        actionButton.setAlpha(1.0f);
        alrenorText.setText(R.string.NameEmail);
        emailEditText.setVisibility(View.VISIBLE);
        nameEditText.setVisibility(View.VISIBLE);
        subdomainLayout.setVisibility(View.GONE);
        passwordEditText.setVisibility(View.GONE);
        confirmPasswordEditText.setVisibility(View.GONE);
    }

    /**
     * Shows the username field and hides the name and email fields; it leaves the action button's
     * text and visibility as they are.
     */
    private void showUsernameStep() {
        alrenorText.setText(R.string.ChooseUsername);
        subdomainLayout.setVisibility(View.VISIBLE);
        emailEditText.setVisibility(View.GONE);
        nameEditText.setVisibility(View.GONE);

    }

    /**
     * Must run before any listener or step method, since those all read the view fields assigned
     * here.
     */
    private void bindViews() {
        registerView = findViewById(R.id.register_view);
        subdomainLayout = findViewById(R.id.subdomain_layout);
        subdomainEditText = findViewById(R.id.subdomain_edittext);
        nameEditText = findViewById(R.id.register_name);
        emailEditText = findViewById(R.id.register_email);
        actionButton = findViewById(R.id.button);
        loginPageButton = findViewById(R.id.login_page_button);
        alrenorText = findViewById(R.id.alrenor_text);
        subdomainText = findViewById(R.id.subdomain_text);
        alrenorLogo = findViewById(R.id.alrenor_logo);
        passwordEditText = findViewById(R.id.register_password);
        confirmPasswordEditText = findViewById(R.id.register_confirm_password);
        progressBar = findViewById(R.id.marker_progress);
        agreeCheckboxLayout = findViewById(R.id.agree_checkbox_layout);
        agreeCheckBox = findViewById(R.id.agree_checkbox);
        termsTextView = findViewById(R.id.terms_conditions_textview);
        termsTextView.setText(getString(R.string.TermsAndConditions));
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uriUrl = Uri.parse("https://www.app.example/Home/Terms");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });
        // The launching intent is expected to carry both "email" and "name" extras, possibly
        // empty; a non-empty value is prefilled and locked so the user cannot change it.
        if (!getIntent().getStringExtra("email").isEmpty()) {
            emailEditText.setText(getIntent().getStringExtra("email"));
            emailEditText.setEnabled(false);
        }
        if (!getIntent().getStringExtra("name").isEmpty()) {
            nameEditText.setText(getIntent().getStringExtra("name"));
            nameEditText.setEnabled(false);
        }
    }

    /**
     * Besides the password fields, this shows the terms link and agreement checkbox, which
     * submitRegistration requires to be ticked.
     */
    private void showPasswordStep() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(getString(R.string.Done));
        alrenorText.setText(R.string.ChoosePassword);
        emailEditText.setVisibility(View.GONE);
        nameEditText.setVisibility(View.GONE);
        passwordEditText.setVisibility(View.VISIBLE);
        confirmPasswordEditText.setVisibility(View.VISIBLE);
        termsTextView.setVisibility(View.VISIBLE);
        agreeCheckBox.setVisibility(View.VISIBLE);
        agreeCheckboxLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the username locally first, then asks the server whether it exists; only a "not
     * found" answer moves the form to step 1.
     */
    private void checkSubdomain(final String subdomain) {
        // Requires a letter first, then at least two more letters or digits, so at least three
        // characters in all: "ab1" and "abc" pass, while "ab" (too short) and "1abc" (leading
        // digit) fail.
        if (!subdomain.matches("^[a-zA-Z]+[a-zA-Z0-9]{2,}$")) {
            actionButton.setVisibility(View.VISIBLE);
            Snackbar.make(registerView, R.string.UsernameFormat, Snackbar.LENGTH_LONG).show();
            logScreenEvent("Response-FailedRegistration-Client");
            return;
        }
        // The spinner replaces the button until a callback restores it, which keeps the user from
        // sending duplicate checks.
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        AccountService service = ApiClient.createAuthenticatedService(AccountService.class, "");
        service.subdomainExists(subdomain).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                // Any non-200 code is treated as a generic error; the subdomain, code and message
                // are logged as an app event before the snackbar appears.
                if (response.code() != 200) {
                    Snackbar snackbar = Snackbar.make(registerView, R.string.Error, Snackbar.LENGTH_LONG);
                    AppEventsLogger logger = AppEventsLogger.newLogger(RegisterActivity.this);
                    Log.d("test5","heeloooooo");
                    if (response.message()!=null) {
                        Crashlytics.setUserIdentifier("user123456789");
                        logger.logEvent("Error-checkSubDomain  subDomain :" + subdomain + " response code: " + response.code() + "response message: " + response.message());
                    } else {
                        logger.logEvent("Error-checkSubDomain  subDomain :" + subdomain + " response code: " + response.code() + "response message: null");
                        Crashlytics.setUserIdentifier("user123456789");

                    }
                    snackbar.show();
                } else if (!response.body().isStatus()) {
                    showNameAndEmailStep();
                    loginPageButton.setText(R.string.Back);
                    step++;
                } else {
                    Snackbar.make(registerView, R.string.SubdomainTaken, Snackbar.LENGTH_LONG).show();
                    AppEventsLogger logger = AppEventsLogger.newLogger(RegisterActivity.this);
                    Log.d("test5","11111111111");

                    if (response.message()!=null) {
                        Crashlytics.setUserIdentifier("user123456789");
                        logger.logEvent("Error-checkSubDomain  subDomain :" + subdomain + " response code: " + response.code() + "response message: " + response.message());
                    } else {
                        logger.logEvent("Error-checkSubDomain  subDomain :" + subdomain + " response code: " + response.code() + "response message: null");
                        Crashlytics.setUserIdentifier("user123456789");
                    }
                }
                // Runs after all three branches, so the spinner always clears and the button
                // returns whatever the outcome.
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                Toast.makeText(RegisterActivity.this, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in order: a non-empty name, a valid email pattern, then a rejected domain; only
     * after all pass does the server lookup run, and a free address moves to the password step.
     */
    private void checkEmail(String email) {
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        // Compared untrimmed, so a name made only of spaces counts as filled in.
        if (Objects.equals(nameEditText.getText().toString(), "")) {
            Snackbar.make(registerView, R.string.NameRequired, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            logScreenEvent("Response-FailedRegistration-Client");
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Snackbar.make(registerView, R.string.InvalidEmailFormat, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);

            actionButton.setVisibility(View.VISIBLE);
            logScreenEvent("Response-FailedRegistration-Client");

            return;
        }
        if (email.toLowerCase().endsWith("@facebook.com")) {
            Snackbar.make(registerView, R.string.FacebookEmailNotAllowed, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            logScreenEvent("Response-FailedRegistration-Client");

            return;
        }
        AccountService service = ApiClient.createService(AccountService.class);
        service.emailExists(email).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                // This branch restores the views itself and returns; the other two fall through to
                // the shared reset below.
                if (response.code() != 200) {
                    Toast.makeText(RegisterActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    return;
                } else if (!response.body().isStatus()) {
                    showPasswordStep();
                    step++;
                } else {
                    Snackbar.make(registerView, R.string.EmailTaken, Snackbar.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                Toast.makeText(RegisterActivity.this, R.string.InternetIssue, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Validates the password and agreement, then posts the registration; on success it chains
     * directly into loginWithCredentials with the same username and password.
     */
    private void submitRegistration() {
        // Mismatch is checked first, so after this point both fields are equal and the later
        // checks on confirm only repeat those on password.
        if (!Objects.equals(passwordEditText.getText().toString(), confirmPasswordEditText.getText().toString())) {
            Snackbar.make(registerView, R.string.PasswordsMismatch, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            logScreenEvent("Response-FailedRegistration-Client");
            return;
        }
        if (passwordEditText.getText().toString().isEmpty() || confirmPasswordEditText.getText().toString().isEmpty()) {
            Snackbar.make(registerView, R.string.PasswordMinimum, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            logScreenEvent("Response-FailedRegistration-Client");
            return;
        }
        // Passwords are not trimmed, so spaces count: "abc" followed by two spaces has length 5
        // and passes.
        if (passwordEditText.getText().toString().length() < 5 || confirmPasswordEditText.getText().toString().length() < 5) {
            Snackbar.make(registerView, R.string.PasswordMinimum, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            logScreenEvent("Response-FailedRegistration-Client");
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            Snackbar.make(registerView, R.string.YouNeedToAccept, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            logScreenEvent("Response-FailedRegistration-Client");
            return;
        }
        logScreenEvent("Action-Clicked-RegisterButton");
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        // Calendar.MONTH is zero-based, hence the +1; no zero padding is added, so MONTH 2 and day
        // 5 give "YYYY-3-5" with the year in front.
        month = calendar.get(Calendar.MONTH) + 1;
        // Username and email are trimmed, while the password and name are sent exactly as typed.
        RegisterRequest request = new RegisterRequest(subdomainEditText.getText().toString().trim(),
                emailEditText.getText().toString().trim(), passwordEditText.getText().toString(),
                "", nameEditText.getText().toString(), true, "",
                "", calendar.get(Calendar.YEAR) + "-" + month + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        AccountService service = ApiClient.createService(AccountService.class);
        service.register(request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                // Step stays at 2 on errors, so the user can correct the fields and submit again.
                if (response.code() != 200) {
                    Snackbar.make(registerView, R.string.Error, Snackbar.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                } else if (response.body().isStatus()) {
                    // Step moves to 3 before logging in, so a failed login leaves the action
                    // button set to retry login rather than resubmit registration.
                    ++step;
                    logScreenEvent("Response-Registration-Successful");
                    loginWithCredentials(new LoginCredentials(subdomainEditText.getText().toString().trim(), passwordEditText.getText().toString(), "password"));
                } else {
                    // The server message is matched case-sensitively on "Password" to show the
                    // minimum-length hint; any other rejection gets the generic error.
                    if (response.body().getMessage().contains("Password")) {
                        Snackbar.make(registerView, R.string.PasswordMinimum, Snackbar.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        logScreenEvent("Response-FailedRegistration-Client");
                    } else {
                        Snackbar.make(registerView, R.string.Error, Snackbar.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                Toast.makeText(RegisterActivity.this, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests a token with an offline_access scope; the views are reset only on failure, because
     * success closes the activity.
     */
    public void loginWithCredentials(final LoginCredentials credentials) {
        AccountService service = ApiClient.createService(AccountService.class);
        service.login(credentials.getUsername(), credentials.getPassword(), credentials.getGrantType(), "offline_access")
                .enqueue(new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {
                        // Any non-200 code is shown as invalid credentials, so the user can retry
                        // from step 3.
                        if (response.code() != 200) {
                            AppUtils.showSnackbar(RegisterActivity.this, R.string.InvalidCredentials, registerView);
                            progressBar.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            // apply writes the preferences asynchronously; the access token, the
                            // username and the refresh token are stored under the keys other
                            // screens read.
                            SharedPreferences.Editor editor = getPrefs().edit();
                            editor.putString("USER_TOKEN", response.body().getAccessToken());
                            editor.putString("USERNAME_KEY", credentials.getUsername());
                            editor.putString("REFRESH_TOKEN", response.body().getRefreshToken());
                            editor.apply();
                            // The fresh access token is handed to the push-token service right
                            // away so it can act for the new account.
                            MyFirebaseInstanceIDService instanceIDService = new MyFirebaseInstanceIDService();
                            instanceIDService.refreshToken(response.body().getAccessToken());
                            progressBar.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                            // RESULT_OK tells the activity that started this screen that the user
                            // is now registered and logged in.
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<TokenResponse> call, @NonNull Throwable t) {
                        AppUtils.showSnackbar(RegisterActivity.this, R.string.InternetIssue, registerView);
                        // Looks up the same progress bar that the progressBar field holds, then
                        // hides it.
                        RegisterActivity.this.findViewById(R.id.marker_progress).setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void hidePasswordStep() {
        passwordEditText.setVisibility(View.GONE);
        confirmPasswordEditText.setVisibility(View.GONE);
        agreeCheckboxLayout.setVisibility(View.GONE);
        actionButton.setAlpha(1.0f);
        actionButton.setVisibility(View.VISIBLE);
        orTextView.setVisibility(View.GONE);

    }

    /**
     * Handles only steps 1 and 2; at step 0 or 3 the key falls through to the default handling and
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (step == 2) {
            showNameAndEmailStep();
            step--;
        } else if (step == 1) {
            showUsernameStep();
            step--;
            loginPageButton.setText(R.string.Login);
        } else {
            super.onBackPressed();
        }
    }
}
