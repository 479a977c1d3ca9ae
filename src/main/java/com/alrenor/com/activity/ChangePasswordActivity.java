/*
 * Lets a signed-in user change their password. A save click runs local checks (all three fields
 * filled, new and confirm equal, at least five characters), then sends the new and old passwords
 * with the stored user token over Retrofit. The screen closes only when the server answers 200
 * with a true status. The progress bar is shown at the start of each attempt, and every exit path,
 * local or from the callback, hides it again.
 */
package com.alrenor.com.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.R;
import com.alrenor.com.model.ApiResponse;
import com.alrenor.com.model.PasswordChangeRequest;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private ProgressBar progressBar;

    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        logScreenEvent("Screen-PasswordChange");

        oldPassword = findViewById(R.id.old_password);
        newPassword = findViewById(R.id.new_password);
        confirmPassword = findViewById(R.id.confirm_new_password);
        progressBar = findViewById(R.id.marker_progress);

        saveButton = findViewById(R.id.save_btn);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptPasswordChange();
            }
        });
    }

    /**
     * Runs on the UI thread from the save click; the network part is asynchronous, so this returns
     * before the server answers.
     */
    public void attemptPasswordChange() {
        progressBar.setVisibility(View.VISIBLE);
        // If any field is empty, the bar is hidden with no message.
        if (!java.util.Objects.equals(newPassword.getText().toString(), "") &&
        !java.util.Objects.equals(confirmPassword.getText().toString(), "") &&
        !java.util.Objects.equals(oldPassword.getText().toString(), "")
        ){

            if (!Objects.equals(newPassword.getText().toString(), confirmPassword.getText().toString())){
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.PasswordsMismatch, Toast.LENGTH_SHORT).show();
                return;
            }

            // This is reached only when new and confirm match, so it acts as a five-character
            // minimum: "abcd" is rejected and "abcde" passes.
            if (newPassword.getText().toString().length() < 5 || confirmPassword.getText().toString().length() < 5){
                Toast.makeText(this, R.string.PasswordMinimum, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                return;
            }


                final SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
                // A missing token reads as "", and the request is still sent with it.
                String TOKEN = sharedPreferences.getString("USER_TOKEN", "");
                AccountService mService = ApiClient.createAuthenticatedService(AccountService.class, TOKEN);

                // Logs only whether a token exists, not its value.
                Log.d("SARA", "Token present: " + (TOKEN != null && !TOKEN.isEmpty()));


                // The constructor takes the new password first and the current one second.
                Call<ApiResponse> call = mService.changePassword(new PasswordChangeRequest(newPassword.getText().toString(),oldPassword.getText().toString()));
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.code() == 200){
                            progressBar.setVisibility(View.GONE);
                            // A false status on a 200 reply is shown as a wrong current password,
                            // and the screen stays open for another try.
                            if (response.body().isStatus()){
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.InvalidCurrentPassword, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            Toast.makeText(ChangePasswordActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), R.string.InternetIssue, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });

        } else {
            progressBar.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            this.onBackPressed();
        }

        // Returns true for every item, so no menu item reaches other handlers; only Home does
        // anything.
        return true;
    }
}
