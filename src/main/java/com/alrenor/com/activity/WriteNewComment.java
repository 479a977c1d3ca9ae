/*
 * Shows one post with its text, author, like state and a paged list of comments, and lets the user
 * like it, share it and add comments. The post comes either serialized in the starting intent or,
 * when a positive id is given, from the server, and bindViews runs only once a post is present,
 * wiring every listener and requesting the first comment page. Network helpers report back through
 * the response interfaces this activity implements, each given this instance as listener before
 * its request starts. The loading flag and pageNumber tie loadComments, the scroll listener and
 * the comment callbacks together so that only one page request runs at a time. The post's comment
 * count is also lowered from outside through a static method that reaches the last resumed screen.
 */
package com.alrenor.com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.Adapters.ReflectionCommentAdapter;
import com.alrenor.com.Helper.ActiveHashTag;
import com.alrenor.com.Helper.AppUtils;
import com.alrenor.com.R;
import com.alrenor.com.model.Comment;
import com.alrenor.com.model.Post;
import com.alrenor.com.model.UserSummary;
import com.alrenor.com.reflections.CommentAdder;
import com.alrenor.com.reflections.CommentsLoader;
import com.alrenor.com.reflections.ReflectionLiker;
import com.alrenor.com.reflections.ReflectionLoader;
import com.alrenor.com.responses.ResponseAddNewComment;
import com.alrenor.com.responses.ResponseGetAllComments;
import com.alrenor.com.responses.ResponseGetReflectionById;
import com.alrenor.com.responses.ResponseLikeReflection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as listener for hashtag taps and for the add-comment, load-comments, load-post and like
 * helpers, so the callbacks below all run on this instance.
 */
public class WriteNewComment extends BaseActivity implements ActiveHashTag.OnHashTagClickListener, ResponseAddNewComment, ResponseGetAllComments, ResponseGetReflectionById, ResponseLikeReflection {

    TextView messageTime;
    TextView messageBody;
    TextView sendButton;
    ImageView timelineOptions;
    LinearLayout userNameLayout;
    CircleImageView userImage;
    TextView userName;
    TextView title;
    TextView likeCount;
    TextView tvCommentCount;
    ImageView likeIcon;
    ImageView commentIcon;
    ImageView messageCardImage;
    EditText commentInput;
    RecyclerView commentsList;
    /**
     * The post shown; set from the intent extra or the server response, and read by nearly every
     * view binding and click handler, so bindViews must not run before it holds a post.
     */
    Post reflection;
    /**
     * The screen last resumed, whose post and count the static decrementCommentCount lowers.
     */
    private static WriteNewComment shownScreen;
    ProgressBar progressBar;
    LinearLayoutManager layoutManager;
    /**
     * Filled only by a successful fetchUserInfo response; it stays null when the screen opened
     * from a serialized post or the request failed, and onSuccessfulAddNewComment then builds the
     * comment from stored preferences.
     */
    UserSummary user;
    ImageView shareButton;
    private SwipeRefreshLayout swipeRefresh;
    private ReflectionCommentAdapter commentsAdapter;
    /**
     * True from the moment a comment page is requested until its success or failure callback, so
     * loadComments and the scroll trigger never start overlapping requests.
     */
    private boolean loading = false;
    /**
     * Starts at 20 but is replaced by the size of whichever page 1 builds or rebuilds the adapter;
     * the scroll listener uses it as the minimum item count before asking for another page.
     */
    int pageSize = 20;
    /**
     * Shared by reference with the adapter, so in-place changes show after notifyDataSetChanged,
     * while a reassignment needs a new adapter, as onSuccessfulGetComments does.
     */
    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * One-based page index sent to CommentsLoader; raised by the scroll listener, reset to 1 by
     * pull-to-refresh and lowered again when a later page fails.
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_new_comment);
        messageTime = findViewById(R.id.message_time);
        messageBody = findViewById(R.id.message_body);
        timelineOptions = findViewById(R.id.timeLineOptions);
        messageCardImage = findViewById(R.id.ivMessageCard);
        shareButton = findViewById(R.id.shareReflection);
       title =findViewById(R.id.tvTitle);
       userNameLayout =findViewById(R.id.linearLayoutUserName);
       userImage =findViewById(R.id.user_image);
       userName =findViewById(R.id.tvUserName);
       likeIcon =findViewById(R.id.ic_like);
       likeCount =findViewById(R.id.tvLikeCount);
       tvCommentCount =findViewById(R.id.tvCommentCount);
       commentIcon =findViewById(R.id.ic_comment);
       commentInput =findViewById(R.id.etComment);
       commentsList =findViewById(R.id.rvComments);
       progressBar =findViewById(R.id.marker_progress);
       sendButton =findViewById(R.id.btnSendNewComment);

        // Each screen keeps its own post; decrementCommentCount changes the resumed screen's post.
        reflection = (Post) getIntent().getSerializableExtra("reflection");
        // Defaults to 0 when the extra is absent.
        long reflectionId = getIntent().getLongExtra("reflectionId", 0);
        // A given id loads the post from the server; a missing extra yields 0, so the
        // activity then relies on the serialized "reflection" extra.
        if (reflectionId > 0) {
            // The stored name is passed to fetchUserInfo so a newly written comment can carry the
            // full user summary; an empty string is sent when no name is stored.
            String userNameFromSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "");
            fetchUserInfo(userNameFromSharedPreference);
            String userTokenFromSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
            // Stays visible until onSuccessfulGetReflectionById or onFailGetReflectionById hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
            ReflectionLoader reflectionLoader = new ReflectionLoader(reflectionId, userTokenFromSharedPreference);
            // The listener is set before the load call so the response reaches this activity.
            reflectionLoader.listener = this;
            reflectionLoader.loadReflectionById();
        } else {
            bindViews();
        }
    }

    /**
     * Fills every view from reflection and attaches the refresh, hashtag, share, like and send
     * listeners; it runs once per screen, either straight from onCreate or after the post arrives,
     * and ends by requesting the first comment page.
     */
    private void bindViews() {
        messageTime.setText(AppUtils.formatDate(reflection.getDateAdded(), false));
        tvCommentCount.setText(String.valueOf(reflection.getCommentsCount()));
        // Looked up here rather than in onCreate, so the comment callbacks that call setRefreshing
        // rely on bindViews having run first.
        swipeRefresh = findViewById(R.id.swipeContainer);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the result replace the list instead of being appended;
                // while a later page loads it is left, so that page is still appended.
                if (!loading) pageNumber = 1;
                loadComments();
            }
        });
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark);
        // Hashtags in the body get the primary colour, with '_' passed as the extra character set;
        // taps reach onHashTagClicked.
        ActiveHashTag hashTagHandler = ActiveHashTag.Factory.create(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), this, new char[]{'_'});
        messageBody.setText(reflection.getText());
        hashTagHandler.attachTo(messageBody);
        title.setText(reflection.getTitle());
        userName.setText(reflection.getName());
        Crashlytics.log(0, "Glide.with", "Glide.with13");
        // Loads the post's image as a bitmap decoded and centre-cropped to 500 by 700, showing the
        // avatar drawable while loading and again if the load fails.
        Glide.with(this).load(reflection.getImageUrl()).asBitmap().placeholder(R.drawable.avatar).centerCrop().override(500, 700).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                userImage.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                userImage.setImageResource(R.drawable.avatar);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedpreferences = v.getContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
                // Built from resource strings, a hashtag, the stored username and the post id;
                // with no stored username the text is still built, only with nothing before the
                // first dot.
                String text = v.getContext().getString(R.string.ShareReflectionPlaceholder) + "\n" + "#" + v.getContext().getString(R.string.HashTagReflections) + " @example_app \n" +
                        sharedpreferences.getString("USERNAME_KEY", "") + "." + "app.example" + "/" + reflection.getId();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, v.getContext().getString(R.string.MessagePlaceholder));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                v.getContext().startActivity(Intent.createChooser(sharingIntent, v.getContext().getString(R.string.Share)));
            }
        });
        likeCount.setText(String.valueOf(reflection.getLikesCount()));
        if (reflection.isLiked()) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_active));
            likeCount.setTextColor(getResources().getColor(R.color.like_text));
        } else {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_not_active));
            likeCount.setTextColor(getResources().getColor(R.color.black));
        }
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until a like callback re-enables it, so a second tap cannot send
                // another request while one is pending.
                likeIcon.setEnabled(false);
                String userTokenFromSharedPreference = v.getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");

                // Requests the opposite of the post's current liked state; the icon and count
                // change right away below, while reflection itself is updated only in
                // onSuccessfulLikeReflection. Example: with 5 likes and not liked, a tap requests
                // liked and shows 6 at once.
                ReflectionLiker reflectionLiker = new ReflectionLiker(reflection.getId(), likeIcon, userTokenFromSharedPreference, 0, !reflection.isLiked(), likeCount);
                reflectionLiker.listener = WriteNewComment.this;
                reflectionLiker.likeReflection();
                if (!reflection.isLiked()) {
                    likeIcon.setImageDrawable(v.getContext().getResources().getDrawable(R.drawable.like_active));
                    likeCount.setTextColor(v.getContext().getResources().getColor(R.color.like_text));
                    // Derived from the unchanged model, so each tap shows the post's count plus or
                    // minus one rather than building on a previously shown value.
                    likeCount.setText(reflection.getLikesCount() + 1 + "");
                } else {
                    likeIcon.setImageDrawable(v.getContext().getResources().getDrawable(R.drawable.like_not_active));
                    likeCount.setTextColor(v.getContext().getResources().getColor(R.color.black));
                    likeCount.setText(reflection.getLikesCount() - 1 + "");
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logScreenEvent("Action-Clicked-Reflection-PostComment");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = getCurrentFocus();
                //If no view currently has focus, create a new one, just so we can grab a window token from it
                if (view == null) {
                    view = new View(WriteNewComment.this);
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                progressBar.setVisibility(View.VISIBLE);
                String userTokenFromSharedPreference = v.getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
                // The input text is sent as typed with the post id; the result arrives in
                // onSuccessfulAddNewComment or onFailureAddNewComment, and the input is cleared
                // only when a positive id comes back.
                CommentAdder commentAdder = new CommentAdder( userTokenFromSharedPreference, commentInput.getText().toString(), reflection.getId());
                commentAdder.listener = WriteNewComment.this;
                commentAdder.addNewComment();
            }
        });
        loadComments();
    }

    /**
     * Starts a request for pageNumber only when none is running; otherwise it just hides the
     * progress bar and refresh spinner, so a refresh pulled during paging starts nothing.
     */
    private void loadComments() {
        if (!loading) {
            Log.d("test5", "start");
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            String userTokenFromSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
            // CommentsLoader reports to onSuccessfulGetComments or onFailureGetAllComments, and
            // each of them clears loading again.
            CommentsLoader commentsLoader = new CommentsLoader( pageNumber, reflection.getId(), userTokenFromSharedPreference);
            commentsLoader.listener = this;
            commentsLoader.loadAllComments();
        } else {
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public void onHashTagClicked(String hashTag) {
        // Opens HashTagMessagesActivity with the tapped tag as the "hashTag" extra.
        Intent intent = new Intent(this, HashTagMessagesActivity.class);
        intent.putExtra("hashTag", hashTag);
        startActivity(intent);


    }

    @Override
    public void onSuccessfulLikeReflection(Boolean isLiked, ImageView imageView, int position, TextView likeCount) {
        if (isLiked) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.like_active));
            likeCount.setTextColor(getResources().getColor(R.color.like_text));
            reflection.setLikesCount(reflection.getLikesCount()+1);
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.like_not_active));
            likeCount.setTextColor(getResources().getColor(R.color.black));
            reflection.setLikesCount(reflection.getLikesCount()-1);

        }
        reflection.setLiked(isLiked);
        imageView.setEnabled(true);
    }

    @Override
    public void onFailLikeReflection(Boolean isLiked, ImageView imageView, int position, TextView likeCount) {
        imageView.setEnabled(true);
        if (!isLiked) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.like_active));
            likeCount.setTextColor(getResources().getColor(R.color.like_text));
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.like_not_active));
            likeCount.setTextColor(getResources().getColor(R.color.black));
        }
        likeCount.setText(String.valueOf(reflection.getLikesCount()));

    }

    @Override
    public void onSuccessfulAddNewComment(String commentText, Long commentId) {
        if (commentId > 0) {
            if (commentsAdapter == null) {
                String userTokenFromSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
                String userNameFromSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "");
                commentsAdapter = new ReflectionCommentAdapter(this, comments, userTokenFromSharedPreference, userNameFromSharedPreference);
                layoutManager = new LinearLayoutManager(this);
                commentsList.setLayoutManager(layoutManager);
                commentsList.setItemAnimator(new DefaultItemAnimator());
                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(commentsAdapter);
                alphaAdapter.setDuration(1000);
                commentsList.setAdapter(alphaAdapter);
                commentsList.addOnScrollListener(scrollListener);
            }
            commentInput.setText("");
            // Copying, clearing and refilling keeps the same list object the adapter holds while
            // putting the new comment first; for example [a, b] becomes [new, a, b].
            ArrayList<Comment> temp = new ArrayList<>();
            temp.addAll(comments);
            comments.clear();
            Comment comment;
            // user details are only fetched when opened by reflection id;
            // otherwise the stored preferences are used, with a blank user id (none is stored)
            if (user != null) {
                comment = new Comment(new Date(), commentText, user.getPhotoUrl(), user.getSubdomain(), user.getName(), user.getUserId(), commentId);
            } else {
                String commentUserName = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("NAME_KEY", "");
                String commentUserSubdomain = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "");
                comment = new Comment(new Date(), commentText, "", commentUserSubdomain, commentUserName, "", commentId);
            }
            comment.setLikedByUser(true);
            comments.add(comment);
            comments.addAll(temp);
            commentsAdapter.notifyDataSetChanged();
            // The count is kept on this screen's post so later decrements start from the updated
            // value.
            reflection.setCommentsCount(reflection.getCommentsCount() + 1);
            tvCommentCount.setText(String.valueOf(reflection.getCommentsCount()));
        } else {
            Toast.makeText(this, R.string.Error, Toast.LENGTH_SHORT).show();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailureAddNewComment() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessfulGetComments(ArrayList<Comment> commentList) {
        Log.d("test5", "ArrayList");

        swipeRefresh.setRefreshing(false);
        loading = false;
        String userTokenFromSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
        String userNameFromSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USERNAME_KEY", "");
        if (commentsAdapter == null) {
            comments = commentList;
            // Example: a first page of 20 sets pageSize to 20, while a first page of 7 sets it to
            // 7, so 7 items then satisfy the scroll trigger.
            pageSize = comments.size();
            commentsAdapter = new ReflectionCommentAdapter(this, comments, userTokenFromSharedPreference, userNameFromSharedPreference);
            layoutManager = new LinearLayoutManager(this);
            commentsList.setLayoutManager(layoutManager);
            commentsList.setItemAnimator(new DefaultItemAnimator());
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(commentsAdapter);
            alphaAdapter.setDuration(1000);
            commentsList.setAdapter(alphaAdapter);
            commentsList.addOnScrollListener(scrollListener);
        } else {
            if (pageNumber > 1) {
                comments.addAll(commentList);
                commentsAdapter.notifyDataSetChanged();
            } else {
                // The layout manager and scroll listener from the first build stay on the
                // RecyclerView, so only the adapter is swapped here.
                comments = commentList;
                pageSize = comments.size();
                commentsAdapter = new ReflectionCommentAdapter(this, comments, userTokenFromSharedPreference, userNameFromSharedPreference);
                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(commentsAdapter);
                alphaAdapter.setDuration(1000);
                commentsList.setAdapter(alphaAdapter);
                alphaAdapter.notifyDataSetChanged();
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailureGetAllComments() {
        // Clears the busy state so a later scroll or refresh can try again.
        progressBar.setVisibility(View.GONE);

        swipeRefresh.setRefreshing(false);
        loading = false;
        // A failed next page is asked for again on the next scroll.
        if (pageNumber > 1) pageNumber--;
    }

    /**
     * Called without an instance; it lowers the count of the post on the screen last resumed and
     * updates its text, doing nothing when no screen has resumed yet, that screen's post is null
     * or the count is already 0, so the count never goes below zero.
     */
    public static void decrementCommentCount() {
        Post reflection = shownScreen == null ? null : shownScreen.reflection;
        if (reflection != null && reflection.getCommentsCount() > 0) {
            reflection.setCommentsCount(reflection.getCommentsCount() - 1);
            shownScreen.tvCommentCount.setText(String.valueOf(reflection.getCommentsCount()));
        }
    }

    @Override
    public void onSuccessfulGetReflectionById(Post message) {
        // Hides the progress shown while ReflectionLoader ran.
        progressBar.setVisibility(View.GONE);
        // The server's copy replaces this screen's post before any view reads it.
        reflection = message;
        bindViews();
    }

    @Override
    public void onFailGetReflectionById() {
        // bindViews is not called on failure, so no listeners are attached and no comments are
        // requested.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.Error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Added to the RecyclerView only when the adapter is first built, in either callback, so it is
     * registered once.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Loads the next page once the last item is visible: 5 visible children starting at
            // position 15 of 20 items gives 5 + 15 >= 20. findFirstVisibleItemPosition returns -1
            // for an empty list, which the pastVisibleItems check rejects; with pageSize 20 and 2
            // deleted comments, 18 items are enough.
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
            // the expected page size shrinks by the comments deleted from the adapter
            int finalPageSize = pageSize - commentsAdapter.getDeleteCount();
            if (!loading && visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0 && totalItemCount >= finalPageSize) {
                // Raised before loadComments, which reads it; onFailureGetAllComments steps it
                // back if that request fails.
                pageNumber++;
                loadComments();
                Log.d("test5", "pageCount");
            }
        }
    };

    /**
     * Requests the summary for the given name with the stored token; the reply arrives
     * asynchronously, so a comment added before it returns uses the preference fallback. A failure
     * or unsuccessful response leaves user as it was.
     */
    private void fetchUserInfo(String userName) {
        String userTokenFromSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", "");
        Log.d("TAG", "handleDeepLinking");
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, userTokenFromSharedPreference);
        Call<UserSummary> userSummary = accountService.info(userName);
        userSummary.enqueue(new Callback<UserSummary>() {
            @Override
            public void onResponse(@NonNull Call<UserSummary> call, @NonNull Response<UserSummary> response) {
                if (response.isSuccessful()) {
                    user = response.body();
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserSummary> call, @NonNull Throwable t) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Records this instance for decrementCommentCount; it stays set after this screen pauses,
        // until another instance resumes.
        shownScreen = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears Glide's load for the avatar view when the screen leaves the foreground.
        Glide.clear(userImage);
    }
}
