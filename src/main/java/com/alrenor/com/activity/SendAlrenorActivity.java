/*
 * Lets the user write a short message to the profile passed in the intent, optionally styled by a
 * template picked from a horizontal list, and posts it to the server. onCreate wires the views, a
 * watcher that caps the text, the template list and the profile header, then the send button. The
 * chosen template id is state shared between onSelectTemplate, which sets it, and the send click,
 * which passes it with the text and the profile's user id to sendMessage. A 401 reply clears the
 * stored preferences and opens LoginActivity. Success returns RESULT_OK to the caller and
 * finishes; any other outcome re-enables the button.
 */
package com.alrenor.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.MessageService;
import com.alrenor.com.Adapters.TemplateAdapter;
import com.alrenor.com.R;
import com.alrenor.com.model.MessageCreateRequest;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.model.Template;
import com.alrenor.com.storage.TemplatePreferences;
import com.alrenor.com.responses.ResponseSelectTemplate;

import io.rmiri.skeleton.SkeletonGroup;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity to send a message to a user
 */
public class SendAlrenorActivity extends BaseActivity implements ResponseSelectTemplate {
    Button sendButton;
    EditText messageBox;
    /**
     * Read from the intent's "profile" extra in loadProfile; while it is null, send taps return
     * early and nothing is posted.
     */
    UserProfile profile;
    ProgressBar progressBar;

    SkeletonGroup skeletonGroup;
    ImageView profileImage;
    TextView usernameView;

    RecyclerView templateList;
    /**
     * Id of the selected template, where 0 means the plain default style; it is sent as-is with
     * every message.
     */
    int templateId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_alrenor);

        sendButton = findViewById(R.id.send_btn);

        messageBox = findViewById(R.id.message_box);
        messageBox.setGravity(Gravity.CENTER);
        messageBox.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
        messageBox.setTypeface(null, Typeface.NORMAL);
        progressBar = findViewById(R.id.marker_progress);
        skeletonGroup = findViewById(R.id.skeletonGroup);
        profileImage = findViewById(R.id.profile_image);
        usernameView = findViewById(R.id.username);
        messageBox.requestFocus();

        // Limits the message to 8 lines and 230 characters
        messageBox.addTextChangedListener(new TextWatcher() {
            // The text is cut at once to the end of the eighth line and to 230 characters, so the
            // setText below re-enters this watcher with both limits holding: pasting 240
            // characters hides the keyboard and shows the rules toast once.
            public void afterTextChanged(Editable s) {

                // getLineCount comes from the laid-out text, so wrapped lines count as well as
                // explicit line breaks.
                if (messageBox.getLineCount() > 8 || messageBox.getText().length() > 230) {
                    String msgText = messageBox.getText().toString();
                    // getLineVisibleEnd(7) is the character offset where the eighth line ends. For
                    // example, if nine lines are typed and the first eight end at offset 120, end
                    // is 120 and 120 characters are kept. With eight or fewer lines, end is the
                    // whole length and only the 230 cap applies.
                    int end = messageBox.getLineCount() > 8 ? messageBox.getLayout().getLineVisibleEnd(7) : msgText.length();
                    messageBox.setText(msgText.substring(0, Math.min(end, 230)));
                    // setText moves the cursor to the start, so it is put back at the end to let
                    // typing continue where it was.
                    messageBox.setSelection(messageBox.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    // hideSoftInputFromWindow needs some view to take a window token from, so a
                    // new unattached view stands in when nothing has focus.
                    if (view == null) {
                        view = new View(SendAlrenorActivity.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    Toast.makeText(SendAlrenorActivity.this, R.string.TextareaForCardMessageRules, Toast.LENGTH_LONG).show();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        setupTemplateList();
        loadProfile();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventsLogger logger = AppEventsLogger.newLogger(v.getContext());
                // The event is logged before the profile check, so it is recorded even for taps
                // that send nothing. The template id is passed as the event's numeric value.
                logger.logEvent("Action-Clicked-Send", templateId);

                if (profile == null) return;
                // The progress bar is shown and the button disabled before the text is checked, so
                // a second tap cannot start another request while one is running. Each callback
                // path below undoes this, except the 401 path, which finishes the screen.
                progressBar.setVisibility(View.VISIBLE);
                sendButton.setEnabled(false);
                // Only a length of zero counts as empty, so text made only of spaces is still
                // sent.
                if (messageBox.getText().toString().length() != 0)
                    sendMessage(messageBox.getText().toString(), profile.getUserId(), templateId);
                else {
                    progressBar.setVisibility(View.GONE);
                    sendButton.setEnabled(true);
                }
            }
        });


    }

    /**
     * The skeleton placeholder is hidden when the avatar finishes loading or fails, or at once
     * when there is no profile. The name is filled in only when the profile has one.
     */
    void loadProfile() {

        if (getIntent().getSerializableExtra("profile") != null)
            profile = (UserProfile) getIntent().getSerializableExtra("profile");

        if (profile != null) {
            if (profile.getUsername() != null)
                usernameView.setText(profile.getUsername());
            if (profile.getImageUrl() != null && !profile.getImageUrl().isEmpty()) {
                Crashlytics.log(0, "Glide.with", "Glide.with8");
                Glide.with(this)
                        .load(profile.getImageUrl())
                        .asBitmap()
                        .placeholder(R.drawable.avatar)
                        .centerCrop()
                        .override(500, 700)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // On failure the avatar resource is set directly, so the header
                                // still shows an image.
                                super.onLoadFailed(e, errorDrawable);
                                profileImage.setImageResource(R.drawable.avatar);
                                skeletonGroup.setShowSkeleton(false);
                                skeletonGroup.finishAnimation();
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                profileImage.setImageBitmap(resource);
                                skeletonGroup.setShowSkeleton(false);
                                skeletonGroup.finishAnimation();
                            }
                        });
            }
        } else {
            skeletonGroup.setShowSkeleton(false);
            skeletonGroup.finishAnimation();
        }

    }

    /**
     * The token is read from the "pref" store and is an empty string if none was saved. Retrofit
     * runs the callbacks below on the main thread, so they can change the views directly.
     */
    public void sendMessage(String message, String userId, int templateId) {

        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String UserToken = pref.getString("USER_TOKEN", "");

        MessageService messageService = ApiClient.createAuthenticatedService(MessageService.class, UserToken);
        Call<Object> call = messageService.create(new MessageCreateRequest(message, userId, templateId));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {

                // 401 is checked before isSuccessful. The "Messages" and "pref" stores are
                // cleared, which also drops the saved token, and this screen is closed in favor of
                // the login screen.
                if (response.code() == 401) {
                    SharedPreferences htmlMessages = getSharedPreferences("Messages", Context.MODE_PRIVATE);
                    htmlMessages.edit().clear().apply();
                    SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    pref.edit().clear().apply();
                    Intent splashIntent = new Intent(SendAlrenorActivity.this, LoginActivity.class);
                    startActivity(splashIntent);
                    finish();
                    return;
                }

                if (response.isSuccessful()) {
                    progressBar.setVisibility(View.GONE);
                    sendButton.setEnabled(true);
                    // The extras tell the calling activity that a send from this screen succeeded.
                    Intent data = new Intent();
                    data.putExtra("fromActivity", "SendMessageActivity");
                    data.putExtra("sendRequest", true);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // The generic error toast covers every non-2xx reply except 401.
                    Toast.makeText(SendAlrenorActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // A network failure shows no toast. It only restores the button so the user can
                // retry.
                progressBar.setVisibility(View.GONE);
                sendButton.setEnabled(true);
            }
        });
    }


    /**
     * The adapter is filled from the template list that TemplatePreferences last saved. This
     * activity is registered as templateCallback so that taps on a template reach
     * onSelectTemplate. AlphaInAnimationAdapter wraps it so items fade in over 1000 ms.
     */
    private void setupTemplateList() {
        TemplateAdapter templateAdapter = new TemplateAdapter(this, SendAlrenorActivity.this,
                TemplatePreferences.loadLastVersion(SendAlrenorActivity.this));
        templateAdapter.templateCallback = this;

        templateList = findViewById(R.id.rvTemplate);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SendAlrenorActivity.this, RecyclerView.HORIZONTAL, false);
        templateList.setLayoutManager(linearLayoutManager);
        templateList.setItemAnimator(new DefaultItemAnimator());

        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(templateAdapter);
        alphaAdapter.setDuration(1000);
        templateList.setAdapter(alphaAdapter);
    }

    @Override
    public void onSelectTemplate(Template template, Bitmap bitmap) {
        if (template.getTemplateId() != 0) {
            messageBox.setBackground(new BitmapDrawable(getResources(), bitmap));
            messageBox.setTextColor(Color.parseColor(template.getFontColor()));
            messageBox.setHintTextColor(Color.parseColor(template.getFontColor()));
            // The weight is lowercased before the comparison, so "Bold" and "BOLD" both load the
            // bold font and every other value loads the regular one. Either branch sets the line
            // spacing multiplier to 0.7.
            if (template.getFontWeight().toLowerCase().equals("bold")) {
                Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/cairo_bold.ttf");
                messageBox.setTypeface(bold);
                messageBox.setLineSpacing(0, 0.7f);
            } else {
                Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/cairo_regular.ttf");
                messageBox.setTypeface(regular);
                messageBox.setLineSpacing(0, 0.7f);
            }

            messageBox.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
            messageBox.setGravity(Gravity.CENTER);
            // The id is stored only after the styling is applied, so the next send uses this
            // template.
            templateId = template.getTemplateId();
        } else {
            templateId = 0;
            messageBox.setBackground(getResources().getDrawable(R.drawable.up_rounded));
            messageBox.setTextColor(getResources().getColor(R.color.black));
            messageBox.setHintTextColor(getResources().getColor(R.color.hintGray));
            messageBox.setGravity(Gravity.CENTER);
            messageBox.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
            messageBox.setTypeface(null, Typeface.NORMAL);
        }
    }
}
