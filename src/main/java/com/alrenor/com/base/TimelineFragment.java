/*
 * Shows the signed-in user's profile header and a paged list of their posts. It also offers share
 * actions and a way into the settings screen. The timeline is fetched through TimeLineLoader and
 * arrives in onSuccessfulGetTimeLine, which replaces the list for page 1 and appends for later
 * pages. A scroll listener asks for the next page near the end of the list. The profile is fetched
 * separately with Retrofit, and the avatar is loaded with Glide. Other code can push a new post to
 * the top of the list through the static instance and refresh().
 */
package com.alrenor.com.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.Adapters.ReflectionAdapter2;
import com.alrenor.com.R;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.SettingActivity;
import com.alrenor.com.model.Post;
import com.alrenor.com.model.UserProfile2;
import com.alrenor.com.reflections.TimeLineLoader;
import com.alrenor.com.responses.CallBackRefershReflectionsList;
import com.alrenor.com.responses.ResponseGetTimeLine;
import com.snapchat.kit.sdk.SnapCreative;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitApi;
import com.snapchat.kit.sdk.creative.exceptions.SnapMediaSizeException;
import com.snapchat.kit.sdk.creative.media.SnapMediaFactory;
import com.snapchat.kit.sdk.creative.media.SnapPhotoFile;
import com.snapchat.kit.sdk.creative.models.SnapPhotoContent;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rmiri.skeleton.SkeletonGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimelineFragment extends BaseFragment implements CallBackRefershReflectionsList, ResponseGetTimeLine {
    /**
     * Starts empty and is replaced by the server response in loadProfile. openSettings reads its
     * name and email, and onActivityResult writes edited values back into it.
     */
    private UserProfile2 profile;
    private TextView nameView;
    private TextView subdomainView;
    private TextView emptyView;
    private CircleImageView avatarView;
    private ProgressBar progressBar;
    /**
     * Holds the bundled default avatar first, then the Glide result or the image returned from
     * settings. openSettings writes whatever it holds to a file for the settings screen.
     */
    private Bitmap avatarBitmap;
    private LinearLayout contentLayout;
    public static CallBackRefershReflectionsList instance;
    private ReflectionAdapter2 adapter;
    private RecyclerView recyclerView;
    String userName = "";
    /**
     * One-based page index. Swipe refresh sets it back to 1 and the scroll listener increments it.
     * onSuccessfulGetTimeLine compares it with 1 to choose between replacing and appending.
     */
    private int page = 1;
    /**
     * Set when a load starts and cleared in onSuccessfulGetTimeLine. While set, it blocks further
     * pagination, and loadProfile leaves the progress bar visible.
     */
    Boolean loading = false;
    /**
     * The same list is handed to the adapter, so it is always changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    ArrayList<Post> items = new ArrayList<>();
    /**
     * Starts at 10 and becomes the size of the first page once page 1 arrives. The scroll listener
     * uses it as the minimum item count before paging.
     */
    int pageSize = 10;
    SkeletonGroup skeletonGroup;
    ConstraintLayout mainLayout;
    SwipeRefreshLayout swipeRefresh;

    LinearLayoutManager layoutManager;
    /**
     * Attached only after the first successful load creates the adapter, so paging cannot start
     * before the first page is shown.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only downward scrolls can trigger the next page.
            if (dy > 0) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                int removedCount = ReflectionAdapter2.getRemovedCount();
                // Posts removed through the adapter lower the threshold. With pageSize 10 and 2
                // removed, size is 8, so a list of 8 items still counts as full.
                int size= pageSize-removedCount;

                if (!loading) {
                    // Fires when the last item is visible. For example, with 3 children visible
                    // and the first at position 7 in a list of 10, 3 + 7 >= 10 holds. The list
                    // must also hold at least size items, so a short first page never asks for
                    // more.
                    if (((visibleItemCount + pastVisibleItems) >= totalItemCount) && pastVisibleItems >= 0 && totalItemCount>=size) {
                        loading = true;
                        Log.v("...", "Last Item Wow !");
                        //Do pagination.. i.e. fetch new data

                            loading = true;
                            // The page is advanced before the call because loadTimeline reads the
                            // field when it builds the loader.
                            page = page + 1;
                            loadTimeline();


                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.settings_view_v2, container, false);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rvTimeLine);
        nameView = view.findViewById(R.id.name_user);
        subdomainView = view.findViewById(R.id.subdomain);
        emptyView = view.findViewById(R.id.tvEmptyTimeLines);
        avatarView = view.findViewById(R.id.profile_image);
        ImageView shareButton = view.findViewById(R.id.btnShare);
        ImageView snapchatView = view.findViewById(R.id.btnSnapchat);
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        contentLayout= view.findViewById(R.id.linearLayout4);
        ImageView settingsButton= view.findViewById(R.id.btnSetting);

         progressBar = view.findViewById(R.id.marker_progress);
        mainLayout=view.findViewById(R.id.mainConstraintLayout);
        // Only assigned while attached. The Glide callbacks in loadProfile depend on it to hide
        // the skeleton.
        if (getActivity()!=null && isAdded()&& getContext()!=null)
        {
            skeletonGroup = view.findViewById(R.id.skeletonGroup);
        }


        // The stored name and username fill the header at once. loadProfile overwrites them when
        // the server answers.
        SharedPreferences sharedPref = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String name = sharedPref.getString("NAME_KEY", "");
        userName = sharedPref.getString("USERNAME_KEY", "");

        // This static field exposes this fragment as the refresh callback to other code. It is
        // reassigned each time a view is created and cleared when that view is destroyed.
        instance = this;

        nameView.setText(name);
        subdomainView.setText("@" + userName);

        profile = new UserProfile2();
        //default avatar
        avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);

        loadTimeline();

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
                logEvent("Action-Clicked-ShareAccount");
                // Joins the placeholder message, the default hashtag, a fixed account handle and
                // the user's stored username with the site domain.
                String shareText = getString(R.string.MessagePlaceholder)+"\n#" + getString(R.string.DefaultHashtag) +" @alrenor_com \n" + prefs.getString("USERNAME_KEY", "") + ".alrenor.com";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.MessagePlaceholder));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.Share)));
            }
        });

        snapchatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the app is not installed, the user gets a toast and nothing is shared.
                boolean installed = isAppInstalled("com.snapchat.android");

                if (!installed) {
                    Toast.makeText(view.getContext(), getString(R.string.SnapchatNotInstalled), Toast.LENGTH_LONG).show();
                } else {
                    shareOnSnapchat();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next successful result replace the list instead of
                // appending to it.
                page=1;
                loadTimeline();
            }

        });
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);



        // Runs after the timeline request has started. If the profile arrives first, the progress
        // bar stays visible because loading is still set.
        loadProfile();

    }
    /**
     * A package counts as installed when the package manager can give a launch intent for it.
     * Returns false while the fragment has no activity.
     */
    protected boolean isAppInstalled(String packageName) {
        if (getActivity()!=null) {
            PackageManager pm = getActivity().getPackageManager();
            return pm.getLaunchIntentForPackage(packageName) != null;
        }
        else
            return false;
    }
    /**
     * Shows the share image in a dialog so it gets laid out, renders it to a PNG in the external
     * cache, and sends it through the Snapchat Creative Kit with the user's link attached.
     */
    public void shareOnSnapchat() {
        if (getContext() == null || getActivity() == null)
            return;
        logEvent("Share-Account-Snapchat");
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.share_to_snap_chat);
        ImageView iv = dialog.findViewById(R.id.imageView);
        String currentLanguage = Locale.getDefault().getLanguage();
        // The layout's default image is kept for Arabic. Every other language switches to the
        // English artwork.
        if (!currentLanguage.equals("ar")) {
            iv.setImageResource(R.drawable.share_snapchat_english);
        }
        // The dialog must be shown before the image is measured, which is why the capture waits in
        // a layout listener.
        dialog.show();
        iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout(){
                // Layout can pass with zero height. Once a real height exists, the dialog closes
                // and the listener removes itself so the capture runs exactly once.
                if(iv.getMeasuredHeight() > 0){
                    dialog.dismiss();
                    iv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Draws the image view into an ARGB_8888 bitmap of its measured size.
                    Bitmap snap = Bitmap.createBitmap(iv.getMeasuredWidth(), iv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(snap);
                    iv.layout(iv.getLeft(), iv.getTop(), iv.getRight(), iv.getBottom());
                    iv.draw(canvas);

                    try {
                        // Uses a fixed name in the external cache, so each share overwrites the
                        // previous image.
                        File file = new File(getContext().getExternalCacheDir(), "alrenor.png");
                        FileOutputStream fOut = new FileOutputStream(file);
                        snap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        // The file is made readable by all, not only this app, before it is handed
                        // to the Snapchat media factory.
                        file.setReadable(true, false);
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        final SnapMediaFactory snapMediaFactory = SnapCreative.getMediaFactory(getContext());
                        final SnapPhotoFile snapPhotoFile;

                        try {
                            snapPhotoFile = snapMediaFactory.getSnapPhotoFromFile(file);
                        } catch (SnapMediaSizeException e) {
                            // The factory rejects images that are too large. The user sees the
                            // generic error and nothing is sent.
                            Toast.makeText(getContext(), (R.string.Error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final SnapPhotoContent snapPhotoContent = new SnapPhotoContent(snapPhotoFile);
                        final SnapCreativeKitApi snapCreativeKitApi = SnapCreative.getApi(getContext());
                        // The attachment link is the stored user name followed by .alrenor.com.
                        // With no stored name it is just ".alrenor.com".
                        final String alrenorUrl =getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "") + ".alrenor.com";
                        snapPhotoContent.setAttachmentUrl(alrenorUrl);
                        snapCreativeKitApi.send(snapPhotoContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(0,"onGlobalLayout",""+e.getMessage());

                    }
                }
            }
        });

    }

    /**
     * Starts a request for the current page, using the stored token, and shows the progress bar.
     * It does nothing while detached, so the progress bar and loading flag stay as they were.
     */
    private void loadTimeline() {
        if (!isAdded() || getContext() == null || getActivity() == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);


        String token = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
        TimeLineLoader timeLineLoader = new TimeLineLoader(page, token, "");
        // The listener is set before the load starts so the loader's result comes back to this
        // fragment.
        timeLineLoader.listener = TimelineFragment.this;
        timeLineLoader.loadTimeLine();
        loading = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A newer fragment may already have replaced the static reference, so it is cleared only
        // if it still points here.
        if (instance == this)
            instance = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded() || getContext() == null || getActivity() == null) {
            return;
        }

        // 2000 is the request code openSettings uses when it starts the settings screen.
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                //reload setting information
                if (!data.getBooleanExtra("isLogout", false)) {
                    if (data.getStringExtra("image") != null && !data.getStringExtra("image").isEmpty()) {
                        String file = data.getStringExtra("image");
                        try {
                            // The name refers to a file in this app's private storage, the same
                            // place openSettings writes bitmap.png.
                            FileInputStream is = getActivity().openFileInput(file);
                            avatarBitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            if (avatarBitmap != null) {
                                avatarView.setImageBitmap(avatarBitmap);
                            }
                        } catch (Exception e) {
                            Crashlytics.log(0,"Exception",e.getMessage());
                            e.printStackTrace();
                            Crashlytics.log(0,"onGlobalLayout",""+e.getMessage());

                        }
                    }

                    if (data.getStringExtra("name") != null && !data.getStringExtra("name").isEmpty()) {
                        nameView.setText(data.getStringExtra("name"));
                        profile.setName(data.getStringExtra("name"));
                    }

                    // The returned subDomain is stored as the profile email, matching
                    // openSettings, which sends the email under that key.
                    if (data.getStringExtra("subDomain") != null && !data.getStringExtra("subDomain").isEmpty()) {
                        profile.setEmail(data.getStringExtra("subDomain"));
                    }

                    // This is checked after the new image, so a removal flag wins on screen. The
                    // default picture is shown even if an image was also returned.
                    if (data.getBooleanExtra("isRemoveImage", false)) {
                        avatarView.setImageResource(R.drawable.avatar);
                    }
                } else {
                    // Finishing the host assumes it is MainActivity, so the user cannot go back to
                    // this screen after logout.
                    Intent i = new Intent(getContext(), LoginActivity.class);
                    startActivity(i);
                    ((MainActivity) Objects.requireNonNull(getContext())).finish();
                }
            }
        }
    }

    /**
     * Fetches the profile with the stored token. Unauthorized clears the session, success fills
     * the header, and any other code or a network failure shows a toast.
     */
    public void loadProfile() {
        if (!isAdded() || getContext() == null || getActivity() == null) {
            return;
        }
        AccountService restService = ApiClient.createAuthenticatedService(AccountService.class, hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", ""));
        Call<UserProfile2> call = restService.profile();
        if (getActivity() != null && isAdded()) {
            call.enqueue(new Callback<UserProfile2>() {
                @Override
                public void onResponse(@NonNull Call<UserProfile2> call, @NonNull Response<UserProfile2> response) {

                    // The progress bar is hidden before the attach check, so it is hidden even if
                    // the fragment has already left.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        progressBar.setVisibility(View.GONE);
                        if (getActivity() == null || !isAdded() || getContext() == null) {
                            return;
                        }
                        //clear profile and log in a new
                        getContext().getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                        hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                        ((MainActivity) Objects.requireNonNull(getContext())).finish();
                    } else if (response.code() == HttpURLConnection.HTTP_OK) {
                        if (getActivity() == null || !isAdded() || getContext() == null) {
                            return;
                        }
                        // The body can be null even on 200. In that case the header keeps its
                        // current values.
                        profile = response.body();
                        if (profile != null) {
                            nameView.setText(profile.getName());
                            subdomainView.setText("@" + profile.getSubdomain());
                            // The timeline owns the progress bar while it is loading, so it is
                            // hidden here only when no load is in progress.
                            if (!loading)
                                progressBar.setVisibility(View.GONE);
                            Crashlytics.log(0,"Glide.with","Glide.with1");
                            // Loads the photo as a bitmap scaled to 500 by 700 with center crop,
                            // showing the default avatar as a placeholder until it is ready.
                            Glide.with(hostActivity).load(profile.getPhotoUrl()).asBitmap().placeholder(R.drawable.avatar)
                                    .centerCrop().override(500, 700).into(new SimpleTarget() {
                                        // Called from onResourceReady. Keeping the bitmap lets
                                        // openSettings pass the server avatar on to the settings
                                        // screen.
                                        public void showAvatar(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                                            avatarView.setImageBitmap(resource);
                                            skeletonGroup.setShowSkeleton(false);
                                            skeletonGroup.finishAnimation();
                                            avatarBitmap = resource;
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            skeletonGroup.setShowSkeleton(false);
                                            skeletonGroup.finishAnimation();
                                        }

                                        @Override
                                        public void onResourceReady(Object resource, GlideAnimation animation) {
                                            showAvatar((Bitmap) resource, animation);
                                        }

                                    });

                        }
                    } else {
                        if (getActivity() == null || !isAdded() || getContext() == null) {
                            return;
                        }
                        // Any status other than 401 or 200 shows the generic error. The progress
                        // bar is left as it is here.
                        Toast.makeText(getContext(), (R.string.Error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserProfile2> call, @NonNull Throwable t) {
                    if (getActivity() == null || !isAdded() || getContext() == null) {
                        return;
                    }
                    Toast.makeText(hostActivity, (R.string.InternetIssue), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hands the current avatar, name and email to the settings screen and waits for its result in
     * onActivityResult.
     */
    public void openSettings() {
        if (!isAdded() || getContext() == null || getActivity() == null) {
            return;
        }

        try {
            // The avatar is compressed as JPEG into this private file. With no bitmap, an empty
            // file is written but the name is still passed.
            FileOutputStream os = hostActivity.openFileOutput("bitmap.png", Context.MODE_PRIVATE);

            if (avatarBitmap != null) {
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }
            os.close();

            Intent intent = new Intent(getContext(), SettingActivity.class);
            intent.putExtra("image", "bitmap.png");
            // The stored email wins. An empty stored value falls back to the profile's email.
            String email = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("email_key", "");
            if (email != null) {
                if (email.isEmpty()) {
                    intent.putExtra("subDomain", profile.getEmail());
                } else
                    intent.putExtra("subDomain", email);
            }
            intent.putExtra("name", profile.getName());
            startActivityForResult(intent, 2000);
        } catch (Exception e) {
            Crashlytics.log(0,"moveToProfile",""+e.getMessage());
        }
    }

    @Override
    public void onSuccessfulGetTimeLine(ArrayList<Post> list) {
        if (!isAdded() || getContext() == null || getActivity() == null) {
            return;
        }
        loading = false;
        if (page > 1) {
            items.addAll(list);
        } else {
            items.clear();
            items.addAll(list);
            pageSize = list.size();
        }

        // The adapter, layout manager, item animator and scroll listener are set up only on the
        // first result. Later results only notify the existing adapter.
        if (adapter == null) {
            String token = getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
            String userName = getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "");
            adapter = new ReflectionAdapter2(getContext(), getActivity(), items, token, userName);
            layoutManager= new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            // Each item fades in over 1000 milliseconds through the wrapping adapter.
            alphaAdapter.setDuration(1000);
            recyclerView.setAdapter(alphaAdapter);
            recyclerView.addOnScrollListener(scrollListener);

        }
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        // An empty result shows the empty message. The list and its rounded backgrounds are only
        // revealed once there are items.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            mainLayout.setBackgroundResource(R.drawable.rounded_white_10dp);
            contentLayout.setBackgroundResource(R.drawable.rounded_white_10dp);
        }
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onFailureGetTimeLine() {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void refresh(String title, String text, Long messageId) {
        if (getActivity() == null || getContext() == null || adapter == null) {
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        SharedPreferences sharedPref = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
            String uName = sharedPref.getString("NAME_KEY", "");
            String userId = sharedPref.getString("user_id", "");
            userName = sharedPref.getString("USERNAME_KEY", "");
            Date currentTime = Calendar.getInstance().getTime();
            Post post = new Post(currentTime, title, text, "", userName, uName, userId, messageId, 0, 0, 0, false);

        // The new post is marked flagged before it is added.
        post.setFlagged(true);

        // Copying through a temporary list puts the new post at index 0 while keeping the same
        // list object the adapter holds.
        ArrayList<Post> tempItems = new ArrayList<>();
        tempItems.add(post);
        tempItems.addAll(items);
        items.clear();
        items.addAll(tempItems);
        adapter.notifyDataSetChanged();
        Log.d("test4", "refresh list");

    }
}
