/*
 * Shows one user's profile from the "profile" intent extra: the name, handle, verified badge and
 * avatar, plus a paged list of that user's posts. Posts come from a TimeLineLoader that calls back
 * into onSuccessfulGetTimeLine or onFailureGetTimeLine, and scrolling to the last row asks for the
 * next page. The report, block and unblock buttons send Retrofit calls through AccountService with
 * the token stored in the "pref" preferences; a 401 answer clears the stored session and opens the
 * login screen. Pages can only load once userInfo holds a user id, which fetchBio fills in when
 * the extra arrives without one.
 */
package com.alrenor.com.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.alrenor.com.R;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.Adapters.ReflectionAdapter2;
import com.alrenor.com.model.Post;
import com.alrenor.com.model.ReportRequest;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.model.UserSummary;
import com.alrenor.com.reflections.TimeLineLoader;
import com.alrenor.com.responses.ResponseGetTimeLine;

import io.rmiri.skeleton.SkeletonGroup;

import java.util.ArrayList;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own ResponseGetTimeLine listener, so each TimeLineLoader started by loadNextPage
 * reports back here on the posts of the requested page.
 */
public class ProfileActivity extends BaseActivity  implements ResponseGetTimeLine{

    TextView nameText;
    TextView usernameText;
    UserProfile userInfo;

    ImageView profileImage;
    ImageView verifiedIcon;
    TextView messageBox;
    ProgressBar progressBar;
    ImageView blockButton;
    ImageView reportButton;
    SkeletonGroup skeletonGroup;
    LinearLayout listContainer;

    LinearLayoutManager layoutManager;
    ReflectionAdapter2 adapter;
    private RecyclerView recyclerView ;
    /**
     * True means the next tap on the block button blocks, behind a confirmation dialog; false
     * means the next tap unblocks at once, with no dialog.
     */
    Boolean blockEnabled =true;

    /**
     * The 1-based page number the next TimeLineLoader asks for; the scroll listener raises it and
     * a failed load lowers it again.
     */
    int page = 1;
    /**
     * Set while a page request is in flight so that the scroll listener starts no second request.
     */
    Boolean loading = false ;
    /**
     * Collects the posts of every loaded page in order; it is handed to the adapter when that is
     * created, and later pages are appended here before notifyDataSetChanged.
     */
    ArrayList<Post> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        progressBar = findViewById(R.id.marker_progress);
        nameText = findViewById(R.id.name_user);
        usernameText = findViewById(R.id.subdomain);
        profileImage = findViewById(R.id.profile_image);
        blockButton = findViewById(R.id.block_btn);
        messageBox = findViewById(R.id.message_box);
        listContainer = findViewById(R.id.linearLayout4) ;
        reportButton = findViewById(R.id.report_btn);
        skeletonGroup = findViewById(R.id.skeletonGroup);
        verifiedIcon = findViewById(R.id.ivVerified);
        recyclerView = findViewById(R.id.rvReflection);
        // The listener reads layoutManager, which is only created once the first page has arrived;
        // before that the list has no adapter and so no rows to scroll.
        recyclerView.addOnScrollListener(scrollListener);

        // Must run after every findViewById above, because it writes into these views and attaches
        // the button listeners.
        setupProfile();
        messageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SendAlrenorActivity.class);
                intent.putExtra("profile", userInfo);
                // The send screen's result goes to whoever opened this profile.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                view.getContext().startActivity(intent);
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any pending avatar load so its target does not write into profileImage after the
        // screen has been left.
        Glide.clear(profileImage);
    }

    /**
     * Fills the header from the intent extra, starts the first page load or the id lookup, and
     * wires the report and block buttons. When there is no extra, userInfo stays null, nothing
     * loads, and the button handlers skip their network calls.
     */
    void setupProfile() {
        // The signed-in user's name, with an empty default; comparing it with the shown profile
        // tells whether the user is viewing their own page.
        String userName = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "");
        if (getIntent().getSerializableExtra("profile") != null) {
            userInfo = (UserProfile) getIntent().getSerializableExtra("profile");
            // On one's own profile there is no one to message, report or block, so those three
            // controls are removed from the layout.
            if (userInfo.getUsername().equals(userName)) {
                messageBox.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
                blockButton.setVisibility(View.GONE);
            }
            // A blank user id is looked up first; the lookup then loads the first page.
            if (!userInfo.getUserId().trim().isEmpty()) loadNextPage();

            if(userInfo.isVerified()) {
                verifiedIcon.setVisibility(View.VISIBLE);
            }

            nameText.setText(userInfo.getName());
            usernameText.setText("@"+userInfo.getUsername());

                // Without an image URL the skeleton placeholder is stopped at once and
                // profileImage keeps whatever the layout gives it.
                if((userInfo.getImageUrl() == null || userInfo.getImageUrl().isEmpty())) {

                    skeletonGroup.setShowSkeleton(false);
                    skeletonGroup.finishAnimation();

                }else {
                    Crashlytics.log(0, "Glide.with", "Glide.with9");
                    // The image is loaded as a Bitmap into a SimpleTarget so that the skeleton is
                    // hidden only once the load has finished or failed; the override asks for a
                    // 500 by 700 bitmap before the centre crop.
                    Glide.with(this).load(userInfo.getImageUrl()).asBitmap()
                            .placeholder(R.drawable.avatar)
                            .centerCrop()
                            .override(500,700) //size
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    showBitmap(resource, glideAnimation);
                                }
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // On failure the default avatar is shown, and the skeleton is
                                    // stopped in the same way as on success, so it never keeps
                                    // animating.
                                    profileImage.setImageResource(R.drawable.avatar);
                                    skeletonGroup.setShowSkeleton(false);
                                    skeletonGroup.finishAnimation();
                                }
                                public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    profileImage.setImageBitmap(resource);
                                    skeletonGroup.setShowSkeleton(false);
                                    skeletonGroup.finishAnimation();

                                }
                            });
                }





            // A profile passed without a user id gets it filled in by a lookup on the username.
            // Report, block and every page read the id from userInfo.
            if (userInfo.getUserId().trim().isEmpty()) {
                fetchBio(userInfo.getUsername());
            }


        }

            // These listeners are attached even when no profile extra was given, which is why each
            // confirm step checks userInfo for null.
            reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logScreenEvent("Action-Clicked-ReportUser");
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(R.string.ReportUserConfirmation)
                        .setCancelable(true)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                logScreenEvent("Action-Clicked-ConfirmReportUser");
                                // The icon switches and the button is disabled before the request
                                // is sent, so a second report cannot be queued; nothing here or in
                                // reportUser enables it again.
                                reportButton.setImageResource(R.mipmap.report_active);
                                reportButton.setEnabled(false);
                                if (userInfo != null) {
                                        // The id may still be blank if fetchBio has not answered
                                        // yet.
                                        reportUser(userInfo.getUserId(),reportButton);
                                }
                            }
                        })
                        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog guards only the block direction; an unblock (the else branch) is sent
                // straight away.
                if (blockEnabled) {
                    logScreenEvent("Action-Clicked-BlockSender");
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(R.string.BlockUserConfirmation)
                            .setCancelable(true)
                            .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    logScreenEvent("Action-Clicked-ConfirmBlockSender");
                                    // The active icon is shown optimistically; blockUser puts back
                                    // the plain icon if the server does not confirm.
                                    blockButton.setImageResource(R.mipmap.block_active);
                                    if (userInfo != null) {
                                        // The flag flips before the request is sent; a failed
                                        // request sets it back.
                                        blockEnabled = !blockEnabled;
                                        blockUser(userInfo.getUserId(), blockButton);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {

                    if (userInfo != null) {
                        // Flips back to true before the unblock request; unblockUser resets it to
                        // false if the unblock fails.
                        blockEnabled = !blockEnabled;

                        unblockUser(userInfo.getUserId(),blockButton);
                    }


                }
            }
        });





    }

    /**
     * Looks up the account by username and copies its user id into userInfo, then loads the first
     * page. A non-200 status, a network failure or an empty body leaves the id blank, so no page
     * is ever loaded and report or block would be sent with that blank id.
     */
    private void fetchBio(String username) {
        SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String authToken = preferences.getString("USER_TOKEN", "");
        Log.d("TAG", "handleDeepLinking");

        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, authToken);
        Call<UserSummary> userSummaryCall = accountService.info(username);

        userSummaryCall.enqueue(new Callback<UserSummary>() {
                                    @Override
                                    public void onResponse(@NonNull Call<UserSummary> call, @NonNull Response<UserSummary> response) {

                                        int statusCode = response.code();
                                        if (statusCode != 200) {
                                            Toast.makeText(ProfileActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        UserSummary profile = response.body();
                                        if (profile != null) {
                                            userInfo.setUserId(profile.getUserId());
                                            loadNextPage();
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<UserSummary> call, @NonNull Throwable t) {
                                        Toast.makeText(ProfileActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                                    }
                                }
        );
    }

    /**
     * Starts one TimeLineLoader for the current page number. The visible progress bar also makes
     * onBackPressed ignore the back key until the load either succeeds or fails.
     */
    void loadNextPage() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String jwt = pref.getString("USER_TOKEN", "");
        String userName = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "");
        // When the profile is one's own the filter stays empty; for anyone else the filter is the
        // user id, not the username, and it is blank if the id has not been fetched yet.
        String filterUserName = "";
        if (!userInfo.getUsername().equals(userName)) {
            filterUserName = userInfo.getUserId();
        }
        TimeLineLoader timeLineLoader = new TimeLineLoader(page, jwt, filterUserName);
        timeLineLoader.listener  = this;
        timeLineLoader.loadTimeLine();
        // Setting the flag here as well covers the first load from setupProfile or fetchBio, which
        // does not go through the scroll listener.
        loading = true;

    }


    private void reportUser(String userId, ImageView reportButton) {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String jwt = pref.getString("USER_TOKEN", "");
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, jwt);
        // Sends the report for the whole user with a fixed ReportRequest; the user gets no choice
        // of reason or text.
        Call<String> reportCall = accountService.reportPost(userId, new ReportRequest(10, "I don't like this"));
        reportCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                int statusCode = response.code();
                // A 401 means the stored token is no longer accepted: both the "Messages" and
                // "pref" stores are cleared, which drops the token and the username, and the login
                // screen replaces this one.
                if (statusCode == 401) {
                    getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                    getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();
                    Intent join = new Intent(ProfileActivity.this, LoginActivity.class);
                    startActivity(join);
                    ProfileActivity.this.finish();
                    return;
                } else if (statusCode != 200) {
                    Toast.makeText(ProfileActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    return;
                }
                reportButton.setImageResource(R.mipmap.report_active);

                String result = response.body();
                // Only the exact body "success" counts; a null or any other body brings back the
                // plain icon and a toast, though the button stays disabled.
                if (Objects.equals(result, "success")) {
                    reportButton.setImageResource(R.mipmap.report_active);
                } else {
                    reportButton.setImageResource(R.mipmap.report);
                    Toast.makeText(ProfileActivity.this, "Report was not succeeded", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A network failure leaves the icon active; only a toast tells the user that the
                // report did not go through.
                Toast.makeText(ProfileActivity.this, "Report was not succeeded", Toast.LENGTH_SHORT).show();
            }

        });

    }

    public void blockUser(String userId, ImageView blockButton) {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String jwt = pref.getString("USER_TOKEN", "");
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, jwt);
        Call<String> blockCall = accountService.blockPost(userId);
        blockCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                int statusCode = response.code();
                if (statusCode == 401) {
                    getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                    getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();
                    Intent join = new Intent(ProfileActivity.this, LoginActivity.class);
                    startActivity(join);
                    ProfileActivity.this.finish();
                    return;
                } else if (statusCode != 200) {
                    Toast.makeText(ProfileActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    blockButton.setImageResource(R.mipmap.block);
                    blockEnabled = true;
                    return;
                }
                blockButton.setImageResource(R.mipmap.block_active);

                String result = response.body();
                // As with reports, only the body "success" keeps the blocked state; anything else
                // reverts the icon and the flag.
                if (Objects.equals(result, "success")) {
                    blockButton.setImageResource(R.mipmap.block_active);
                } else {
                    blockButton.setImageResource(R.mipmap.block);
                    blockEnabled = true;
                    Toast.makeText(ProfileActivity.this, "Block was not succeeded", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                blockButton.setImageResource(R.mipmap.block);
                blockEnabled = true;
                Toast.makeText(ProfileActivity.this, "Block was not succeeded", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Mirror of blockUser: on success the plain block icon is shown, and on failure blockEnabled
     * returns to false so the next tap tries the unblock again.
     */
    public void unblockUser(String userId, ImageView blockButton) {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String jwt = pref.getString("USER_TOKEN", "");
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, jwt);
        Call<String> unblockCall = accountService.blockDelete(userId);
        unblockCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                int statusCode = response.code();
                if (statusCode == 401) {
                    getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                    getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();
                    Intent join = new Intent(ProfileActivity.this, LoginActivity.class);
                    startActivity(join);
                    ProfileActivity.this.finish();
                    return;
                } else if (statusCode != 200) {
                    Toast.makeText(ProfileActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    blockEnabled = false;
                    return;
                }
                blockButton.setImageResource(R.mipmap.block);

                String result = response.body();
                if (Objects.equals(result, "success")) {
                    blockButton.setImageResource(R.mipmap.block);
                } else {
                    // A body other than "success" means the user is still blocked, so the active
                    // icon and the false flag are restored.
                    blockButton.setImageResource(R.mipmap.block_active);
                    blockEnabled = false;
                    Toast.makeText(ProfileActivity.this, "Block was not succeeded", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                blockEnabled = false;
                Toast.makeText(ProfileActivity.this, "Block was not succeeded", Toast.LENGTH_SHORT).show();
            }

        });

    }


    @Override
    public void onBackPressed() {
        // The back key does nothing while a page is loading, because loadNextPage shows the
        // progress bar and only the two timeline callbacks hide it.
        if (progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSuccessfulGetTimeLine(ArrayList<Post> newMessages) {
        loading = false;
        messages.addAll(newMessages);

        if (messages.isEmpty()) {
            listContainer.setVisibility(View.GONE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
        }

        // The adapter, layout manager and animator are made only once; later pages reuse them and
        // only notifyDataSetChanged runs.
        if (adapter == null) {
            String jwt = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
            String userName = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "");
            adapter = new ReflectionAdapter2(this, this, messages, jwt, userName);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The real adapter is wrapped so that rows fade in over 1000 ms; adapter keeps the
            // inner one for the notify call.
            AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
            animationAdapter.setDuration(1000);
            recyclerView.setAdapter(animationAdapter);
        }
        adapter.notifyDataSetChanged();
        if (messages.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailureGetTimeLine() {
        // A failed page is asked for again on the next scroll.
        loading = false;
        // Example: the request for page 3 fails, so page drops back to 2, and the next scroll
        // raises it to 3 again; page 1 is never lowered, so the number never goes below 1.
        if (page > 1) page--;
        progressBar.setVisibility(View.GONE);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolling can reach the end of the list, so upward scrolls never start
            // a load.
            if (dy > 0) //check for scroll down
            {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (!loading) {
                    // True when the last adapter row is on screen. Example: 10 rows are visible
                    // starting at position 15 and there are 25 in total; 10 + 15 = 25 >= 25, so
                    // the next page is requested.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {

                        // Set before page++ and the load, so that more onScrolled calls in the
                        // same fling see the flag and do not request further pages.
                        loading = true;
                        Log.v("...", "Last Item Wow !");
                        //Do pagination.. i.e. fetch new data

                        page++;

                        loadNextPage();
                    }
                }
            }
        }
    };



}
