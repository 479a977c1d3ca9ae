/*
 * Shows another user's profile, reached from a launch intent or a deep link, and lists that user's
 * timeline posts page by page. onCreate either parses the launch URI in handleIntent or, when the
 * DeepLinking extra is set, fetches the user by subdomain straight away; the fetch result passes
 * through showProfile to bindUser. bindUser stores the user, loads the avatar, asks for the first
 * timeline page and wires the report and block buttons. Timeline pages come back through the
 * ResponseGetTimeLine callbacks, which fill the shared reflections list and build the adapter
 * once. The page, loading and blockEnabled fields are shared by the scroll listener, those
 * callbacks and the button handlers.
 */
package com.alrenor.com.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.alrenor.com.R;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.Adapters.ReflectionAdapter2;
import com.alrenor.com.model.Post;
import com.alrenor.com.model.ReportRequest;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.model.UserSummary;
import com.alrenor.com.reflections.TimeLineLoader;
import com.alrenor.com.responses.ResponseGetTimeLine;

import io.rmiri.skeleton.SkeletonGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessageActivity extends BaseActivity implements ResponseGetTimeLine {
    SwipeRefreshLayout swipeRefresh;
    /**
     * Null until bindUser runs; loadTimeline does nothing useful while it is null, and
     * onSuccessfulGetTimeLine reads it when it builds the adapter.
     */
    UserSummary user ;
    TextView nameText , subdomainText ;
    ImageView profileImage , verifiedIcon;
    TextView noAccountText , sendButton ;
    ProgressBar progressBar ;
    ImageView blockButton  , reportButton;
    /**
     * Taken from the "user_id" extra; its only use is the comparison in showProfile.
     */
    String userId ;
    /**
     * Starts true, so on a freshly opened screen the first tap always goes through the block
     * confirmation dialog.
     */
    Boolean blockEnabled = true ;
    /**
     * One-based timeline page. The refresh listener resets it to 1, the scroll listener raises it,
     * and onFailureGetTimeLine lowers it again after a failed page.
     */
    private int page = 1;
    /**
     * True while a timeline request is in flight. The scroll listener checks it so that only one
     * next page is requested at a time.
     */
    Boolean loading = false;
    SkeletonGroup skeleton ;
    LinearLayout emptyLayout ;
    LinearLayoutManager layoutManager ;
    ReflectionAdapter2 adapter;

    /**
     * The same list instance is handed to the adapter and then changed in place, so
     * notifyDataSetChanged is enough to show new posts.
     */
    ArrayList<Post> reflections = new ArrayList<>();

    private RecyclerView recyclerView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        progressBar = findViewById(R.id.marker_progress);
        nameText = findViewById(R.id.name_user);
        subdomainText = findViewById(R.id.subdomain);
        profileImage = findViewById(R.id.profile_image);
        noAccountText = findViewById(R.id.noAccount);
        blockButton = findViewById(R.id.block_btn);
        swipeRefresh = findViewById(R.id.swipeContainer);
        sendButton = findViewById(R.id.btnSendAlrenor);
        emptyLayout = findViewById(R.id.linearLayout4);
        reportButton = findViewById(R.id.report_btn);
        skeleton = findViewById(R.id.skeletonGroup);
        verifiedIcon = findViewById(R.id.ivVerified);
        recyclerView = findViewById(R.id.rvReflection);


        // Resetting page to 1 makes onSuccessfulGetTimeLine replace the list instead of appending
        // to it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page=1 ;
                loadTimeline();
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimaryDark);


        // The DeepLinking and userSubDomain extras match the ones handleIntent puts on its login
        // intent. When the flag is set, no URI is parsed and the profile is fetched by subdomain.
        if(!getIntent().getBooleanExtra("DeepLinking",false)){
            // userId is read after this call, but showProfile reads it only from the asynchronous
            // fetch callback, after onCreate has returned.
            handleIntent();
            if (getIntent().getExtras()!=null ){
                if (getIntent().getExtras().getString("user_id")!=null){
                    userId = getIntent().getExtras().getString("user_id") ;
                }
            }
        }else{
            //DeepLinking
            String userSubDomain = getIntent().getStringExtra("userSubDomain");
            fetchUserInfo(userSubDomain);

        }




    }
    void loadTimeline(){

        // Until bindUser has set user it only stops a pull to refresh, so the timeline is never
        // requested before the profile is known.
        if (user!=null){
            progressBar.setVisibility(View.VISIBLE);
            // The token and username come from the "pref" shared preferences. Both default to an
            // empty string when they are absent.
            String getToken = getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", "");

            String getUserName = getSharedPreferences("pref", MODE_PRIVATE).getString("USERNAME_KEY", "");

            // An empty userID is sent when the shown subdomain equals the stored username, which
            // is the viewer's own profile; for anyone else the shown user's id is sent.
            String userID = "" ;
            if (!user.getSubdomain().equals(getUserName)){
                userID =user.getUserId() ;
            }
            // The loader is given the current page and reports back through the listener callbacks
            // below.
            TimeLineLoader loader = new TimeLineLoader(page,getToken,userID);
            loader.listener = this ;
            loader.loadTimeLine();
            loading = true ;

        } else swipeRefresh.setRefreshing(false);

    }

    /**
     * Hands the link to other apps. It lists every activity that can VIEW the same data and type,
     * and leaves out this app's own package so the link cannot come back to this screen.
     */
    private void openWithExternalApp(Intent intent){
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(intent.getData(), intent.getType());

        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(viewIntent, 0);
        List<Intent> intentList = new ArrayList<>();
        String currentPackageName = getApplicationContext().getPackageName();
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!currentPackageName.equals(packageName)) {
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setDataAndType(viewIntent.getData(), viewIntent.getType());
                newIntent.setPackage(viewIntent.getPackage());
                newIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                intentList.add(newIntent);
            }
        }
        // The first remaining intent becomes the chooser target and the rest are extra choices.
        // For example, three handlers of which one is this app give two intents: one target and
        // one initial intent.
        if (intentList.size() > 0) {
            Intent chooser = Intent.createChooser(intentList.remove(0), "Open with");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
            startActivity(chooser);
            finish();
            return;
        }

        // When no other app can take the link, AboutActivity opens a URL made of a fixed site base
        // plus the link's path. If there are no handlers and no data, neither branch runs and the
        // activity stays open.
        if(intent.getData() != null && !intent.getData().toString().isEmpty()){
            Intent showWebPageIntent = new Intent(this, AboutActivity.class);
            showWebPageIntent.putExtra("url","https://honestbox.example" + intent.getData().getPath());
            startActivity(showWebPageIntent);
            finish();
        }

    }
    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // With no action there is no link to parse, so the progress bar is not shown.
        if(action == null) {
            return;
        }else {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Verify this is the host we're expecting; the subdomain names the profile
        final Pattern pattern = Pattern.compile("https?://([a-zA-Z0-9]+)*[.](h|H)onestbox[.]example");
        Matcher matcher = null ;
        if (data!=null){
            // A scheme is put in front of the bare host so that the pattern's leading part can
            // match.
            matcher = pattern.matcher("https://" + data.getHost());

        }

        if (matcher != null) {
            if(matcher.find()) {
                final String userSubdomain = matcher.group(1);
                // The "email" and "www" labels do not name profiles, so those links go to other
                // apps and no profile is loaded.
                if(Objects.equals(userSubdomain.toLowerCase(), "email") || Objects.equals(userSubdomain.toLowerCase(), "www")){
                    openWithExternalApp(intent);
                    return;
                }

                String getToken = getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", "");
                if (getToken != null) {
                    // With no stored token the viewer is sent to login. The subdomain travels
                    // along with the DeepLinking flag, and this activity finishes.
                    if (getToken.isEmpty()) {
                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        loginIntent.putExtra("DeepLinking",true);
                        loginIntent.putExtra("userSubDomain",userSubdomain);
                        startActivity(loginIntent);
                        finish();

                        return;

                    } else {
                        // A numeric last path segment opens WriteNewComment with that number as
                        // reflectionId. For example "…/123" opens the comment screen, while
                        // "…/about" throws NumberFormatException and falls back to the profile.
                        if (data.getPath()!=null && !data.getPath().isEmpty()&& data.getLastPathSegment() !=null){
                            try {
                                Intent commentIntent = new Intent(this, WriteNewComment.class);
                                commentIntent.putExtra("reflectionId", Long.parseLong(data.getLastPathSegment()));
                                startActivity(commentIntent);
                                finish();

                            }catch (NumberFormatException e){
                                fetchUserInfo(userSubdomain);
                            }

                        }else {
                            fetchUserInfo(userSubdomain);
                        }

                    }
                }
            }

        }

    }
    /**
     * Looks up the profile by subdomain with the stored token. The Retrofit callback delivers the
     * result, and a usable body is passed to showProfile.
     */
    private void fetchUserInfo(final String userSubDomain){
        String getToken = getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", "");
        Log.d("TAG", "handleDeepLinking");
        AccountService service = ApiClient.createAuthenticatedService(AccountService.class, getToken);
        Call<UserSummary> call = service.info(userSubDomain);

        call.enqueue(new Callback<UserSummary>() {
            @Override
            public void onResponse(@NonNull Call<UserSummary> call, @NonNull Response<UserSummary> response) {
                // For any non-200 status MainActivity is started and the method returns before the
                // progress bar is hidden. This activity is not finished.
                if (response.code() != 200){
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainIntent);
                    return;
                }
                progressBar.setVisibility(View.GONE);
                UserSummary user = response.body();
                // A missing body, or a body without a subdomain, is treated as an unknown account,
                // and the "no account" text is shown.
                if (user != null && user.getSubdomain() != null) {
                    showProfile(user);
                }else {
                    noAccountText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserSummary> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SendMessageActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();

            }
        });

    }
    /**
     * Wires the send button, decides whether the viewer is looking at their own profile and then
     * hands off to bindUser. The UserProfile snapshot is built once and passed to
     * SendAlrenorActivity on each tap.
     */
    private void showProfile(final UserSummary user) {


        final UserProfile profile= new UserProfile(user.getPhotoUrl(),user.getName(),user.getUserId(),user.getSubdomain(),user.isVerified());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SendAlrenorActivity.class);
                intent.putExtra("profile", profile);
                v.getContext().startActivity( intent);
            }
        });
        String getUserName = getSharedPreferences("pref", MODE_PRIVATE).getString("USERNAME_KEY", "");

        // Report, block and send are offered only for other users. On the viewer's own profile,
        // where the subdomain equals the stored username, all three are hidden.
        if (getUserName!=null && user.getSubdomain()!=null){
            if (!user.getSubdomain().equals(getUserName)){
                reportButton.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
            }else {
                reportButton.setVisibility(View.GONE);
                blockButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
            }
            if (!Objects.equals(userId, "")){
                nameText.setText(user.getName());
            }
            bindUser(user);
        }

    }



    /**
     * Storing the user here is what lets loadTimeline actually send a request, so this assignment
     * must come before the loadTimeline call below. The click listeners capture the user
     * parameter, so each one acts on the profile that was bound.
     */
    void bindUser(final UserSummary user){
        this.user = user ;
        nameText.setText(user.getName());
        subdomainText.setText("@" + user.getSubdomain());
        // The verified icon is only ever made visible here and is never hidden again.
        if (user.isVerified()){
            verifiedIcon.setVisibility(View.VISIBLE);
        }
        if (user.getPhotoUrl() != null && !user.getPhotoUrl().isEmpty()){
            Crashlytics.log(0, "Glide.with", "Glide.with7" );

            // The avatar is loaded as a bitmap sized to at most 500 by 700, with the default
            // avatar as placeholder. Both success and failure end the skeleton animation.
            Glide.with(getApplicationContext())
                    .load(user.getPhotoUrl())
                    .asBitmap()
                    .placeholder(R.drawable.avatar)
                    .centerCrop()
                    .override(500, 700)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            showBitmap(resource, glideAnimation);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            profileImage.setImageResource(R.drawable.avatar);
                            skeleton.setShowSkeleton(false);
                            skeleton.finishAnimation();
                        }

                        public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            profileImage.setImageBitmap(resource);
                            skeleton.setShowSkeleton(false);
                            skeleton.finishAnimation();
                        }
                    });
        }else {
            // With no photo URL there is nothing to wait for, so the skeleton is ended at once.
            skeleton.setShowSkeleton(false);
            skeleton.finishAnimation();
        }

        // Requests the first page. page is still 1 unless a refresh or a scroll has changed it
        // before this point.
        loadTimeline();


        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logScreenEvent("Action-Clicked-ReportUser");
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage(R.string.ReportUserConfirmation).setCancelable(
                        true).setPositiveButton(R.string.Yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                logScreenEvent("Action-Clicked-ConfirmReportUser");

                                // The icon and the disabled state are applied as soon as the
                                // viewer confirms. Disabling keeps the same report from being sent
                                // again. reportUser puts the plain icon back and enables the
                                // button if the server does not answer "success".
                                reportButton.setImageResource(R.mipmap.report_active);
                                reportButton.setEnabled(false);
                                reportUser(user.getUserId(), reportButton);
                            }
                        });
                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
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
            public void onClick(View v) {
                // True means the next tap blocks, after a confirmation dialog. False means the
                // next tap unblocks with no dialog. The flag flips before the request is sent and
                // flips back if the request fails.
                if(blockEnabled){
                    logScreenEvent("Action-Clicked-BlockSender");

                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage(R.string.BlockUserConfirmation).setCancelable(
                            true).setPositiveButton(R.string.Yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    logScreenEvent("Action-Clicked-ConfirmBlockSender");

                                    blockButton.setImageResource(R.mipmap.block_active);
                                    blockEnabled = !blockEnabled;
                                    blockUser(user.getUserId(),blockButton);
                                }
                            });
                    builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();

                    alert.show();
                }else {
                    blockEnabled = !blockEnabled;
                    unblockUser(user.getUserId(),blockButton);
                }
            }
        });
    }

    /**
     * Sends a report with a fixed reason code and text through the authenticated service. The
     * caller has already disabled the button and shown the active icon, and this method undoes
     * both on failure.
     */
    private void reportUser(final String userId, final ImageView icon){
        String getToken = getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", "");
        AccountService service = ApiClient.createAuthenticatedService(AccountService.class, getToken);
        Call<String> postCall = service.reportPost(userId,new ReportRequest(10,"I don't like this"));
        postCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // A non-200 status restores the plain icon and enables the button, so the viewer
                // can report again.
                if (response.code() != 200) {
                    Toast.makeText(SendMessageActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    icon.setImageResource(R.mipmap.report);
                    icon.setEnabled(true);
                    return;
                }
                // Shown as reported on any 200 response, then set back to the plain icon, and the
                // button enabled again, unless the body is exactly "success".
                icon.setImageResource(R.mipmap.report_active);
                String result =   response.body();
                if (Objects.equals(result, "success")){
                    icon.setImageResource(R.mipmap.report_active);
                }else {
                    icon.setImageResource(R.mipmap.report);
                    icon.setEnabled(true);
                    Toast.makeText(SendMessageActivity.this, "Report was not succeeded", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A network failure restores the button the same way a non-200 status does.
                icon.setImageResource(R.mipmap.report);
                icon.setEnabled(true);
                Toast.makeText(SendMessageActivity.this, "Report was not succeeded", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Blocks the user on the server. The click handler has already set blockEnabled to false and
     * shown the active icon, so every failure path below sets the flag back to true and restores
     * the plain icon.
     */
    public void blockUser(final String userId, final ImageView icon){
        String getToken = getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", "");
        AccountService service = ApiClient.createAuthenticatedService(AccountService.class, getToken);
        Call<String> postCall = service.blockPost(userId);
        postCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Setting blockEnabled back to true means the next tap offers to block again.
                if (response.code() != 200) {
                    Toast.makeText(SendMessageActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    icon.setImageResource(R.mipmap.block);
                    blockEnabled = true;
                    return;
                }
                // Same pattern as reportUser: shown as blocked on a 200 response, and set back
                // with the flag unless the body is "success".
                icon.setImageResource(R.mipmap.block_active);
                String result =  response.body();
                if (Objects.equals(result, "success")) {
                    icon.setImageResource(R.mipmap.block_active);
                }else {
                    icon.setImageResource(R.mipmap.block);
                    blockEnabled = true;
                    Toast.makeText(SendMessageActivity.this, "Block was not succeeded", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                icon.setImageResource(R.mipmap.block);
                blockEnabled = true;
                Toast.makeText(SendMessageActivity.this, "Block was not succeeded", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unblocks the user. The handler set blockEnabled back to true before calling, so each failure
     * path sets it to false again and the next tap retries the unblock.
     */
    public void unblockUser(final String userId, final ImageView icon){
        String getToken = getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", "");
        AccountService service = ApiClient.createAuthenticatedService(AccountService.class, getToken);
        Call<String> postCall = service.blockDelete(userId);
        postCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The icon is left as it is here and on network failure, because the icon is not
                // changed until a 200 arrives.
                if (response.code() != 200) {
                    Toast.makeText(SendMessageActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                    blockEnabled = false;
                    return;
                }
                // On a 200 the plain block icon is shown. It goes back to the active icon, with
                // the flag reset, unless the body is exactly "success".
                icon.setImageResource(R.mipmap.block);
                String result = response.body();
                if (Objects.equals(result, "success")) {
                    icon.setImageResource(R.mipmap.block);
                }else {
                    icon.setImageResource(R.mipmap.block_active);
                    blockEnabled = false;
                    Toast.makeText(SendMessageActivity.this, "Block was not succeeded", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                blockEnabled = false;
                Toast.makeText(SendMessageActivity.this, "Block was not succeeded", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks Glide to clear whatever request it has associated with the avatar view when the
        // screen pauses.
        Glide.clear(profileImage);

    }


    @Override
    public void onSuccessfulGetTimeLine(ArrayList<Post> loadedReflections) {
        loading = false ;
        // Pages after the first are appended; page 1, from the first load or a refresh, replaces
        // the whole list.
        if (page>1){
            reflections.addAll(loadedReflections);
        }else {
            reflections.clear();
            reflections.addAll(loadedReflections);
        }
        if (reflections.isEmpty()){
            emptyLayout.setVisibility(View.GONE);
        }else {
            emptyLayout.setVisibility(View.VISIBLE);

        }
        // The adapter is built only once, on the first successful page. user is set at that point
        // because loadTimeline sends nothing without it.
        if (adapter == null){
            // Initialize Variables
            String getToken = getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", "");
            String getUserName = getSharedPreferences("pref", MODE_PRIVATE).getString("USERNAME_KEY", "");

            final UserProfile profile= new UserProfile(user.getPhotoUrl(),user.getName(),user.getUserId(),user.getSubdomain(),user.isVerified());
            //initialize or populate adapter
            adapter = new ReflectionAdapter2(SendMessageActivity.this,this,reflections,getToken,getUserName);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
            // The adapter is wrapped so that items fade in over 1000 ms.
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
            alphaInAnimationAdapter.setDuration(1000);
            recyclerView.setAdapter(alphaInAnimationAdapter);
            // The scroll listener is attached only here, so paging cannot start before the first
            // page has arrived.
            recyclerView.addOnScrollListener(scrollListener);


        }
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        // The list view is hidden while there are no posts and shown again as soon as there are
        // any.
        if(reflections.isEmpty()){
            recyclerView.setVisibility(View.GONE);
        }else
            recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);


    }

    @Override
    public void onFailureGetTimeLine() {
        // A failed page is asked for again on the next scroll.
        loading = false;
        // For example, if page 3 fails, page goes back to 2 and the next scroll asks for 3 again.
        // Page 1 is never lowered.
        if (page > 1) page--;
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }
    /**
     * Drives paging. It uses layoutManager, which exists by the time this listener is attached
     * after the first page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) { //1 for down
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls can trigger a load.
            if (dy > 0) {
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // The end is reached when the first visible position plus the visible
                        // count covers the total. For example, 14 + 6 >= 20 requests the next
                        // page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // loading is set before the request so that further onScrolled events
                            // do not raise page again while it is in flight.
                            loading = true;
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data
                            page++;
                            loadTimeline();
                        }
                    }
                }
            }
        }
    };



}
