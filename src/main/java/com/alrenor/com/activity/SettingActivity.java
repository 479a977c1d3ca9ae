/*
 * Shows and edits the signed-in user's account settings. It first fills the screen from the cached
 * "pref" shared preferences, then refreshes from the server through AccountService and writes the
 * server values back into that cache. The switches share one UserProfile2 instance: each toggle
 * changes one field and sends the whole object back through updateProfile. The listeners are
 * attached only after the server profile has been applied, so setting the switches from loaded
 * data never sends an update. avatarBitmap moves through internal files to and from the edit
 * screen and back to the caller. Logout and any 401 response clear the cached preferences and
 * leave the screen.
 */
package com.alrenor.com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.R;
import com.alrenor.com.model.StatusCodeResponse;
import com.alrenor.com.model.StatusTextResponse;
import com.alrenor.com.model.UserProfile2;
import com.alrenor.com.network.FacebookUnlinker;
import com.alrenor.com.responses.MainResponse;
import com.alrenor.com.responses.ResponseUploadProfile;

import io.rmiri.skeleton.SkeletonGroup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements MainResponse so it can act as the listener for FacebookUnlinker. It also implements
 * ResponseUploadProfile, whose two callbacks are empty here.
 */
public class SettingActivity extends BaseActivity implements MainResponse, ResponseUploadProfile {

    /**
     * Starts as an empty UserProfile2 and is replaced by the server body when loadProfile gets a
     * 200. The switch listeners and onActivityResult change its fields, and updateProfile sends
     * the whole object.
     */
    private UserProfile2 userProfile;
    private TextView profileName;
    private TextView profileEmail;
    private Switch pushSwitch;
    private Switch audioSwitch;
    private Switch emailSwitch;
    private Switch appearInSearchSwitch;
    private Switch gdprSwitch;
    private Switch inboxSwitch;


    private ImageView avatar;
    private ImageView deleteImage;

    private ImageView verifiedBadge;
    private ProgressBar progressBar;
    /**
     * Set either by the Glide listener once the server photo loads, or by decoding the file
     * returned from the edit screen. openEditProfile and onBackPressed compress it into private
     * files to hand it on.
     */
    private Bitmap avatarBitmap;
    private Button confirmEmailButton;

    /**
     * Becomes true only when the server answers the logout request. It is reported to the caller
     * under "isLogout" both there and in onBackPressed.
     */
    private Boolean loggedOut = false;
    SkeletonGroup skeleton;

    ImageView heart1;
    ImageView heart2;
    ImageView heart3;
    ImageView heart4;
    ImageView heart5;
    String username = "";
    /**
     * When true, onPause clears Glide's request on the avatar view. It is set on the logout
     * response and on back press, which are the paths that finish the activity.
     */
    private Boolean shouldClearAvatar = false;
    /**
     * Set only after the server confirms the photo removal with a 200. It is returned to the
     * caller as "isRemoveImage".
     */
    private Boolean photoRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The cached values let the screen show data before the network call returns. Missing keys
        // fall back to empty strings, false or 0. EMAIL_CONFIRMED_KEY instead defaults to true, so
        // the confirm button stays hidden when nothing is cached.
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String name = prefs.getString("NAME_KEY", "");
        username = prefs.getString("USERNAME_KEY", "");
        Boolean audioNotify = prefs.getBoolean("AUDIO_NOTIFICATION_KEY", false);
        Boolean pushNotify = prefs.getBoolean("PUSH_NOTIFICATION_KEY", false);
        Boolean emailNotify = prefs.getBoolean("EMAIL_NOTIFICATION_KEY", false);
        Boolean appearInSearch = prefs.getBoolean("APPEAR_IN_SEARCH_KEY", false);
        int receiveSarahahsFrom = prefs.getInt("receiveSarahahsFrom", 0);
        Boolean gdprResult = prefs.getBoolean("gdprKey", false);
        // The index is cached as a float (see loadProfile) and is widened to double for
        // showRating.
        Double rating = (double) prefs.getFloat("INDEX_KEY", 0);
        username = prefs.getString("USERNAME_KEY", "");
        Boolean emailConfirmed = prefs.getBoolean("EMAIL_CONFIRMED_KEY", true);

        profileName = findViewById(R.id.profile_name);
        profileEmail = findViewById(R.id.profile_email);
        inboxSwitch = findViewById(R.id.inbox);
        profileName.setText(name);
        // The second label shows "@" plus the username, not the email. The same text is later
        // returned as "email" by onBackPressed.
        profileEmail.setText( "@"+ username);
        userProfile = new UserProfile2();

        pushSwitch = findViewById(R.id.push_switch);
        audioSwitch = findViewById(R.id.audio_switch);
        emailSwitch = findViewById(R.id.email_switch);
        confirmEmailButton = findViewById(R.id.confirm_email_btn);
        deleteImage = findViewById(R.id.deleteImage);

        // Tapping the button sends a confirmation email request. The button is hidden after any
        // 200 response.
        confirmEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendConfirmationEmail();
            }
        });

        // The button only ever becomes visible here or in loadProfile. Nothing on this screen
        // shows it again once it is hidden.
        if(!emailConfirmed)
            confirmEmailButton.setVisibility(View.VISIBLE);

        // Each call loads a new Typeface from the app assets. The same font file is applied to
        // every switch.
        pushSwitch.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cairo_regular.ttf"));
        audioSwitch.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cairo_regular.ttf"));
        emailSwitch.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cairo_regular.ttf"));

        gdprSwitch = findViewById(R.id.gdpr);
        gdprSwitch.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cairo_regular.ttf"));


        // These setChecked calls run before setSwitchListeners has attached any listener, so
        // restoring cached state sends no update request.
        pushSwitch.setChecked(pushNotify);
        audioSwitch.setChecked(audioNotify);
        emailSwitch.setChecked(emailNotify);
        gdprSwitch.setChecked(gdprResult);

        appearInSearchSwitch = findViewById(R.id.appear_in_search);
        appearInSearchSwitch.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cairo_regular.ttf"));
        appearInSearchSwitch.setChecked(appearInSearch);

        // A stored value of 0 shows the switch off, and any other value shows it on. For example,
        // 2, which the inbox listener writes, shows on.
        if(receiveSarahahsFrom == 0)
            inboxSwitch.setChecked(false);
        else
            inboxSwitch.setChecked(true);

        skeleton = findViewById(R.id.skeletonGroup);

        // Draws the hearts from the cached index. loadProfile draws them again with the server
        // value.
        showRating(rating);

        Button btnTermsAndConditions = findViewById(R.id.btnTermsAndConditions);
        Button btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        Button about_btn = findViewById(R.id.about_btn);
        Button twitter_btn = findViewById(R.id.twitter_btn);
        Button facebook_btn = findViewById(R.id.facebook_btn);
        avatar = findViewById(R.id.avatar);
        ConstraintLayout profileBox = findViewById(R.id.profile_box);
        progressBar = findViewById(R.id.marker_progress);
        verifiedBadge = findViewById(R.id.verified);

        // Tapping the profile header writes the current avatar to a file and opens the edit screen
        // (see openEditProfile).
        profileBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditProfile();
            }
        });

        // The button is disabled before the request so repeated taps cannot queue more removals.
        // Every branch of the removePhoto callback enables it again.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImage.setEnabled(false);
                removePhoto();
            }
        });

        // The about, terms and privacy buttons all open AboutActivity in-app, passing the page
        // address in the "url" extra.
        about_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailsIntent = new Intent(v.getContext(), AboutActivity.class);
                detailsIntent.putExtra("url", "https://app.example/Home/About");
                startActivity(detailsIntent);
            }
        });

        btnTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailsIntent = new Intent(v.getContext(), AboutActivity.class);
                detailsIntent.putExtra("url", "https://www.app.example/home/terms");

                startActivity(detailsIntent);
            }
        });

        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailsIntent = new Intent(v.getContext(), AboutActivity.class);
                detailsIntent.putExtra("url", "https://www.app.example/home/privacy");
                startActivity(detailsIntent);
            }
        });


        // The social links use ACTION_VIEW, so whichever app handles the address opens it, outside
        // this activity.
        twitter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://twitter.com/example_app";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        facebook_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://facebook.com/exampleapp";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


        // Logout disables its own button and shows progress. It ends the Facebook SDK session
        // locally before logOut tells the server to drop the device token.
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.logout_btn).setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                LoginManager.getInstance().logOut();
                logOut();
            }
        });

        // Account deletion is not done through AccountService; it opens a web page instead.
        findViewById(R.id.delete_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.app.example/manage/Delete";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Unlinking uses the stored token, and this activity is the listener. onSuccessful or
        // onFailure below hides the progress bar when the unlinker reports back.
        findViewById(R.id.unlink_facebook_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                String token = prefs.getString("USER_TOKEN", "");

                FacebookUnlinker facebookUnlinker = new FacebookUnlinker(token);
                facebookUnlinker.listener = SettingActivity.this;
                facebookUnlinker.unlink();
            }
        });

        // Called last, so every view field is already assigned before the asynchronous callback
        // touches it.
        loadProfile();
    }

    /**
     * Asks the server to remove the profile photo with the stored token. Only status 200 counts as
     * success: the default avatar drawable is shown, the delete button is hidden and photoRemoved
     * is recorded. Any other status or a network failure enables the button again and shows an
     * error toast.
     */
    void removePhoto() {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String token = prefs.getString("USER_TOKEN", "");

        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);
        Call<ResponseBody> call = accountService.removePhoto();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if(response.code() == 200) {
                    deleteImage.setVisibility(View.GONE);
                    deleteImage.setEnabled(true);
                    avatar.setImageResource(R.drawable.avatar);
                    photoRemoved = true;
                } else {
                    Toast.makeText(SettingActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    deleteImage.setEnabled(true);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                deleteImage.setEnabled(true);
                Toast.makeText(SettingActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests a confirmation email. On a 200 the toast depends on the body's status string:
     * "SENT", "ALREADY_SENT" or "ERROR". Any other string or a null body shows no toast. The
     * button is hidden after any 200, whatever the status.
     */
    private void sendConfirmationEmail() {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String token = prefs.getString("USER_TOKEN", "");

        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);
        Call<StatusTextResponse> call = accountService.sendConfirmationEmail();

        call.enqueue(new Callback<StatusTextResponse>() {
            @Override
            public void onResponse(@NonNull Call<StatusTextResponse> call, @NonNull Response<StatusTextResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // Objects.equals is used so a null status does not throw and simply
                        // matches no branch.
                        String status = response.body().getStatus();

                        if (Objects.equals(status, "SENT")) {
                            Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.CheckEmail, Toast.LENGTH_SHORT).show();
                        } else if (Objects.equals(status, "ALREADY_SENT")) {
                            Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.EmailAlreadySent, Toast.LENGTH_SHORT).show();
                        } else if (Objects.equals(status, "ERROR")) {
                            Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    confirmEmailButton.setVisibility(View.GONE);
                } else {
                    Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<StatusTextResponse> call, @NonNull Throwable t) {
                Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells the server to drop this device's token, then logs out locally. Both callbacks clear
     * the "pref" and "Messages" preference files and log the logout event. They differ in where
     * the user goes next.
     */
    private void logOut() {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String token = prefs.getString("USER_TOKEN", "");
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);
        Call<ResponseBody> call = accountService.removeDeviceToken();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // onResponse runs for any HTTP status, including error codes. Every answer from
                // the server therefore ends in a full local logout.
                getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();
                getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                logScreenEvent("Action-Logout");


                loggedOut = true;
                shouldClearAvatar = true;
                // After a server answer, the caller receives RESULT_OK with isLogout=true and must
                // route the user itself.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isLogout", loggedOut);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();
                getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                logScreenEvent("Action-Logout");

                // On a network failure no result is set; the login screen is opened directly
                // instead.
                Intent intent = new Intent(com.alrenor.com.activity.SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Glide.clear releases the pending load and bitmap bound to the avatar view. It runs only
        // on the paths that are finishing the activity.
        if (shouldClearAvatar) {
            Glide.clear(avatar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // 2000 is the request code that openEditProfile passes to startActivityForResult.
        if (requestCode == 2000) {
            if(resultCode == RESULT_OK) {
                // RESULTS FROM EDIT PROFILE
                if(returnedIntent.getStringExtra("image") != null && !returnedIntent.getStringExtra("image").isEmpty()) {
                    // The "image" extra is a file name in this app's private files. A file that
                    // decodes to null leaves the current avatar unchanged.
                    String fileName = returnedIntent.getStringExtra("image");
                    try {
                        FileInputStream in = openFileInput(fileName);
                        avatarBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (avatarBitmap != null) {
                            avatar.setImageBitmap(avatarBitmap);
                            deleteImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Crashlytics.log(0,"Exception", e.getMessage());
                        e.printStackTrace();
                        Crashlytics.log(0,"onGlobalLayout", "" + e.getMessage());
                    }
                }
                // The name updates both the label and userProfile, so the next updateProfile call
                // sends it.
                if(returnedIntent.getStringExtra("name") != null && !returnedIntent.getStringExtra("name").isEmpty()) {
                    profileName.setText(returnedIntent.getStringExtra("name"));
                    userProfile.setName(returnedIntent.getStringExtra("name"));
                }
                if(returnedIntent.getStringExtra("email") != null && !returnedIntent.getStringExtra("email").isEmpty()) {
                    // The email goes only into the model; the on-screen label keeps showing the
                    // username.
                    userProfile.setEmail(returnedIntent.getStringExtra("email"));
                }
            }
        }

    }

    /**
     * Fetches the profile with the stored token. A 401 is treated as an expired session and clears
     * both preference files before opening the login screen. A 200 with a body updates every
     * control, rewrites the cache, attaches the switch listeners and loads the photo. Any other
     * status only shows a toast.
     */
    public void loadProfile() {

        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String token = prefs.getString("USER_TOKEN", "");
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);
        Call<UserProfile2> call = accountService.profile();

        call.enqueue(new Callback<UserProfile2>() {
            @Override
            public void onResponse(@NonNull Call<UserProfile2> call, @NonNull Response<UserProfile2> response) {
                if(response.code() == 401) {
                    progressBar.setVisibility(View.GONE);
                    getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                    getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();

                    Intent intent = new Intent(com.alrenor.com.activity.SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();

                } else if (response.code() == 200) {
                    // A 200 can still carry a null body. In that case none of the updates below
                    // run.
                    userProfile = response.body();

                    if (userProfile != null) {
                        profileName.setText(userProfile.getName());
                        profileEmail.setText("@" + userProfile.getSubdomain());

                        if (!userProfile.isEmailConfirmed()) {
                           confirmEmailButton.setVisibility(View.VISIBLE);
                        }

                        pushSwitch.setChecked(userProfile.isNotifyPush());
                        emailSwitch.setChecked(userProfile.isNotifyEmail());
                        audioSwitch.setChecked(userProfile.isNotifySounds());
                        gdprSwitch.setChecked(userProfile.isReceiveTargettedAds());
                        appearInSearchSwitch.setChecked(userProfile.isAppearInSearch());
                        showRating(userProfile.getAlrenorIndex());

                        // Writes the server values back under the keys onCreate reads, so the next
                        // launch starts from fresh data. email_key is also read by
                        // openEditProfile.
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putString("NAME_KEY", userProfile.getName());
                        editor.putString("email_key", userProfile.getEmail());
                        editor.putString("user_id", userProfile.getUserId());
                        editor.putString("USERNAME_KEY", userProfile.getSubdomain());
                        editor.putBoolean("PUSH_NOTIFICATION_KEY", userProfile.isNotifyPush());
                        editor.putBoolean("EMAIL_NOTIFICATION_KEY", userProfile.isNotifyEmail());
                        editor.putBoolean("AUDIO_NOTIFICATION_KEY", userProfile.isNotifySounds());
                        editor.putBoolean("APPEAR_IN_SEARCH_KEY", userProfile.isAppearInSearch());
                        editor.putBoolean("ANONYMOUS_MESSAGE_KEY", userProfile.isAllowAnonymousMessages());
                        editor.putBoolean("gdprKey", userProfile.isReceiveTargettedAds());
                        editor.putBoolean("EMAIL_CONFIRMED_KEY", userProfile.isEmailConfirmed());
                        editor.putFloat("INDEX_KEY", (float) userProfile.getAlrenorIndex());
                        editor.putString("BIRTHDATE_KEY", userProfile.getBirthDate());
                        editor.putString("COUNTRY_KEY", userProfile.getCountry());
                        editor.putString("GENDER_KEY", userProfile.getGender());
                        editor.putInt("receiveSarahahsFrom", userProfile.getReceiveSarahahsFrom());
                        // apply queues an asynchronous write, and commit then writes the same
                        // edits synchronously on the main thread.
                        editor.apply();
                        editor.commit();

                        // Same mapping as in onCreate: 0 is off and any other value is on.
                        if(userProfile.getReceiveSarahahsFrom() == 0)
                            inboxSwitch.setChecked(false);
                        else
                            inboxSwitch.setChecked(true);

                        if(userProfile.isVerified()) {
                            verifiedBadge.setVisibility(View.VISIBLE);
                        }

                        progressBar.setVisibility(View.GONE);

                        // Attaching the listeners only after the setChecked calls above means
                        // loading the server values does not trigger updateProfile.
                        setSwitchListeners();

                        Crashlytics.log(0, "Glide.with", "Glide.with11");

                        // With no photo URL the delete button is hidden. The Glide load below
                        // still runs, and the placeholder drawable is what the view shows.
                        if(userProfile.getPhotoUrl() == null || userProfile.getPhotoUrl().isEmpty())
                            deleteImage.setVisibility(View.GONE);

                        // asBitmap makes the listener receive a Bitmap. The image is sized to 500
                        // by 700 and center-cropped before it goes into the avatar view.
                        Glide.with(getApplicationContext())
                                .load(userProfile.getPhotoUrl())
                                .asBitmap()
                                .placeholder(R.drawable.avatar)
                                .centerCrop()
                                .override(500, 700)
                                .listener(new RequestListener() {
                                    // The listener is untyped, so both callbacks cast the model to
                                    // String and the resource to Bitmap before delegating.
                                    @Override
                                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                        return handleException(e, (String) model, target, isFirstResource);
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return handleResourceReady((Bitmap) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                                    }

                                    // On a load error the skeleton placeholder is hidden.
                                    // Returning false lets Glide apply its normal error handling
                                    // to the target.
                                    public boolean handleException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                        skeleton.setShowSkeleton(false);
                                        skeleton.finishAnimation();
                                        return false;
                                    }

                                    public boolean handleResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        // keep the loaded bitmap so it can be passed on to the edit screen
                                        skeleton.setShowSkeleton(false);
                                        skeleton.finishAnimation();
                                        avatarBitmap = resource;
                                        // Returning false lets Glide put the bitmap into the
                                        // avatar view as usual. The listener only stops the
                                        // skeleton and records the bitmap.
                                        return false;
                                    }
                                })
                                .into(avatar);
                    }
                } else {
                    // Other statuses only show a toast; the progress bar is left as it is.
                    Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserProfile2> call, @NonNull Throwable t) {
                // No response at all, so only the connection message is shown and progress is
                // hidden.
                Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the whole current userProfile, not just the changed field. A 401 clears preferences
     * and opens the login screen, as loadProfile does. Another non-200 shows an error. A 200 does
     * nothing further, because the switch already shows the new state. The switch keeps its new
     * position on every path.
     */
    public void updateProfile() {

        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String token = prefs.getString("USER_TOKEN", "");
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);
        Call<StatusCodeResponse> call = accountService.update(userProfile);

        call.enqueue(new Callback<StatusCodeResponse>() {
            @Override
            public void onResponse(@NonNull Call<StatusCodeResponse> call, @NonNull Response<StatusCodeResponse> response) {
                if(response.code() == 401) {
                    progressBar.setVisibility(View.GONE);
                    getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                    getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();

                    Intent intent = new Intent(com.alrenor.com.activity.SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else if(response.code() != 200) {
                    Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(@NonNull Call<StatusCodeResponse> call, @NonNull Throwable t) {
                Toast.makeText(com.alrenor.com.activity.SettingActivity.this, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each listener changes one field of userProfile and then calls updateProfile. Every toggle
     * therefore sends its own request carrying the full profile. This must run after userProfile
     * holds server data, or the requests would send the empty placeholder object created in
     * onCreate.
     */
    private void setSwitchListeners() {
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userProfile.setNotifyPush(isChecked);
                updateProfile();
            }
        });

        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userProfile.setNotifyEmail(isChecked);
                updateProfile();
            }
        });

        inboxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On stores 2 and off stores 0. Both match the display rule in onCreate and
                // loadProfile, where any non-zero value shows on.
                if(isChecked) {
                    userProfile.setReceiveSarahahsFrom(2);
                } else {
                    userProfile.setReceiveSarahahsFrom(0);
                }
                updateProfile();
            }
        });

        gdprSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userProfile.setReceiveTargettedAds(isChecked);
                // Only this setting is cached immediately. The other switches reach the cache only
                // on the next successful loadProfile.
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putBoolean("gdprKey", userProfile.isReceiveTargettedAds());
                editor.apply();
                updateProfile();
            }
        });

        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userProfile.setNotifySounds(isChecked);
                updateProfile();
            }
        });

        appearInSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userProfile.setAppearInSearch(isChecked);
                updateProfile();
            }
        });
    }


    /**
     * Compresses avatarBitmap as JPEG at quality 100 into the private file "bitmap.png" and passes
     * that name to the edit screen. When no bitmap is held, the file is still opened in private
     * mode and closed empty.
     */
    public void openEditProfile() {
        try {
            FileOutputStream fos = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            if (avatarBitmap != null) {
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.close();
            Intent intent = new Intent(com.alrenor.com.activity.SettingActivity.this, EditProfileActivity.class);
            intent.putExtra("image", "bitmap.png");


            // The cached email is preferred. When it is empty, the email from the loaded
            // userProfile is sent instead.
            String email = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("email_key", "");

            if (email != null) {
                if (email.isEmpty()) {
                    intent.putExtra("email", userProfile.getEmail());
                } else {
                    intent.putExtra("email", email);
                }
            }

            intent.putExtra("name", userProfile.getName());
            // The result comes back to onActivityResult under code 2000.
            startActivityForResult(intent, 2000);

        } catch (Exception e) {
            Crashlytics.log(0,"moveToProfile", "" + e.getMessage());
        }
    }


    /**
     * Maps the index onto five hearts in half steps, using strict greater-than comparisons. For
     * example, 4.2 passes "> 4.0" and gives four full hearts and one half; exactly 3.0 fails ">
     * 3.0" and lands in "> 2.5", giving three full hearts. A rating of 0 or below matches no
     * branch. Hearts that a branch does not set keep whatever image they already had.
     */
    private void showRating(double rating) {
        // The heart views are looked up again on every call, so this method works whether it runs
        // from onCreate or from the load callback.
        heart1 = findViewById(R.id.heart_1);
        heart2 = findViewById(R.id.heart_2);
        heart3 = findViewById(R.id.heart_3);
        heart4 = findViewById(R.id.heart_4);
        heart5 = findViewById(R.id.heart_5);

        if (rating > 4.5) {
            //5
            heart1.setImageResource(R.drawable.heart_filled);
            heart2.setImageResource(R.drawable.heart_filled);
            heart3.setImageResource(R.drawable.heart_filled);
            heart4.setImageResource(R.drawable.heart_filled);
            heart5.setImageResource(R.drawable.heart_filled);

        } else if (rating > 4.0) {

            //4.5
            heart1.setImageResource(R.drawable.heart_filled);
            heart2.setImageResource(R.drawable.heart_filled);
            heart3.setImageResource(R.drawable.heart_filled);
            heart4.setImageResource(R.drawable.heart_filled);
            heart5.setImageResource(R.drawable.heart_half);


        } else if (rating > 3.5) {

            //4
            heart1.setImageResource(R.drawable.heart_filled);
            heart2.setImageResource(R.drawable.heart_filled);
            heart3.setImageResource(R.drawable.heart_filled);
            heart4.setImageResource(R.drawable.heart_filled);


        } else if (rating > 3.0) {
            //3.5
            heart1.setImageResource(R.drawable.heart_filled);
            heart2.setImageResource(R.drawable.heart_filled);
            heart3.setImageResource(R.drawable.heart_filled);
            heart4.setImageResource(R.drawable.heart_half);
        } else if (rating > 2.5) {

            //3
            heart1.setImageResource(R.drawable.heart_filled);
            heart2.setImageResource(R.drawable.heart_filled);
            heart3.setImageResource(R.drawable.heart_filled);


        } else if (rating > 2.0) {
            //2.5
            heart1.setImageResource(R.drawable.heart_filled);
            heart2.setImageResource(R.drawable.heart_filled);
            heart3.setImageResource(R.drawable.heart_half);


        } else if (rating > 1.5) {
            //2
            heart1.setImageResource(R.drawable.heart_filled);
            heart2.setImageResource(R.drawable.heart_filled);


        } else if (rating > 1.0) {
            //1.5
            heart1.setImageResource(R.drawable.heart_filled);
            heart2.setImageResource(R.drawable.heart_half);


        } else if (rating > 0.5) {
            //1
            heart1.setImageResource(R.drawable.heart_filled);


        } else if (rating > 0) {
            //0.5
            heart1.setImageResource(R.drawable.heart_half);


        }
    }

    /**
     * Returns the screen's state to the caller instead of finishing silently. The held avatar is
     * written to "bitmap2.png", and the caller also receives the removal flag, the name and handle
     * labels, and the logout flag.
     */
    @Override
    public void onBackPressed() {
        // Set before finishing so onPause clears the Glide request on the avatar.
        shouldClearAvatar = true;
        Intent returnIntent = new Intent();

        if(avatarBitmap != null) {
            try {
                FileOutputStream fos = openFileOutput("bitmap2.png", Context.MODE_PRIVATE);
                if (avatarBitmap != null) {
                    avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.close();
                returnIntent.putExtra("image", "bitmap2.png");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The flag is false unless removePhoto got a 200 during this visit.
        returnIntent.putExtra("isRemoveImage", photoRemoved);
        // Empty labels are left out, so the caller only receives values that were actually shown.
        if (!profileName.getText().toString().isEmpty()) {
            returnIntent.putExtra("name", profileName.getText().toString());
        }
        if (!profileEmail.getText().toString().isEmpty()) {
            returnIntent.putExtra("email", profileEmail.getText().toString());
        }
        // Back press normally reports false here, because a successful logout finishes the
        // activity itself.
        returnIntent.putExtra("isLogout", loggedOut);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Called when the Facebook unlink started in onCreate reports success; it only hides the
     * progress bar.
     */
    @Override
    public void onSuccessful() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called when the unlink fails; it hides the progress bar and shows the connection error
     * message.
     */
    @Override
    public void onFailure() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailureUploadPhoto() {

    }

    @Override
    public void onSuccessfulUploadPhoto() {

    }

}
