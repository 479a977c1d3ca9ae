/*
 * Asks the server to send a password reset for an email address. A send click validates the
 * trimmed address, swaps the send button for a progress indicator and posts the address without a
 * user token; every callback path restores the button and hides the indicator. Only a 200 reply
 * with a non-zero status shows the reset confirmation and opens the login screen.
 */
package com.alrenor.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.R;
import com.alrenor.com.model.StatusCodeResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity {

    private Button backButton;
    private Button sendButton;
    private EditText emailField;
    private ConstraintLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        logScreenEvent("Screen-ForgotPassword");

        layout = findViewById(R.id.forget_password_layout);
        backButton = findViewById(R.id.back_button);
        sendButton = findViewById(R.id.send_btn);
        emailField = findViewById(R.id.email_edittext);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every click, including clicks rejected for a bad address.
                sendResetEmail();
                logScreenEvent("Action-Clicked-SendForgotPassword");
            }
        });
    }

    /**
     * Runs on the UI thread; the network answer comes back later through the callback.
     */
    private void sendResetEmail() {
        if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            Snackbar.make(layout, R.string.InvalidEmailFormat, Snackbar.LENGTH_LONG).show();
        } else {
            // Hiding the button prevents a second request while this one is pending.
            sendButton.setVisibility(View.GONE);
            findViewById(R.id.marker_progress).setVisibility(View.VISIBLE);

            // No token is passed here, unlike the authenticated service used for changing a
            // password.
            AccountService mService = ApiClient.createService(AccountService.class);
            // The same trimmed text that passed validation is sent.
            Call<StatusCodeResponse> call = mService.forgotPassword(emailField.getText().toString().trim());
            call.enqueue(new Callback<StatusCodeResponse>() {
                @Override
                public void onResponse(Call<StatusCodeResponse> call, Response<StatusCodeResponse> response) {
                    if (response.code() == 200) {
                        // Status 0 restores the form with no message, so the user can retry; any
                        // other status shows the confirmation.
                        if (response.body().getStatus() == 0) {
                            sendButton.setVisibility(View.VISIBLE);
                            findViewById(R.id.marker_progress).setVisibility(View.GONE);
                        } else {
                            sendButton.setVisibility(View.VISIBLE);
                            findViewById(R.id.marker_progress).setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), R.string.PasswordResetConfirmation, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // This screen is not finished, so going back from login returns here.
                            startActivity(intent);
                        }
                    } else {
                        // Non-200 replies just restore the form, with no message.
                        sendButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.marker_progress).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<StatusCodeResponse> call, Throwable t) {
                    sendButton.setVisibility(View.VISIBLE);
                    // A network failure says so; no reset was sent.
                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.InternetIssue), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.marker_progress).setVisibility(View.GONE);
                }
            });
        }
    }
}
