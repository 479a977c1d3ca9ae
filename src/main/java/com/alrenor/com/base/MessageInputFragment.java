/*
 * Shows a composer for posting a titled text entry above a paged list of inbox messages, with a
 * filter that switches between all messages and favorites. InboxLoader supplies the pages. A
 * filter change or pull-down refresh resets page to 0 and rebuilds the adapter. Scrolling to the
 * bottom of the NestedScrollView raises page and appends the result, and the loading flag guards
 * against a second request. The first inbox callback starts a chain: templates, then the cached
 * user profile, then an update check, each started from the previous step's callback. Posting goes
 * through TimeLineSender, whose callback clears the composer, records the new timeline id used by
 * the share link and notifies the static reflectionCallback.
 */
package com.alrenor.com.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.Helper.ActiveHashTag;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.alrenor.com.Adapters.MessageAdapter;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.R;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.model.AppUpdateInfo;
import com.alrenor.com.model.Message;
import com.alrenor.com.model.TemplateList;
import com.alrenor.com.model.UserProfile2;
import com.alrenor.com.network.TemplateLoader;
import com.alrenor.com.network.UpdateChecker;
import com.alrenor.com.questions.InboxLoader;
import com.alrenor.com.reflections.TimeLineSender;
import com.alrenor.com.storage.TemplatePreferences;
import com.alrenor.com.dialog.UpdateAppDialog;
import com.alrenor.com.responses.CallBackSendNewRflection;
import com.alrenor.com.responses.ResponseCheckUpdateApp;
import com.alrenor.com.responses.ResponseGetMyInbox;
import com.alrenor.com.responses.ResponseGetTemplates;
import com.alrenor.com.responses.ResponseSendNewTimeLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for four asynchronous results: the update check, the inbox pages, the
 * template fetch and the post send.
 */
public class MessageInputFragment extends BaseFragment implements ResponseCheckUpdateApp, ResponseGetMyInbox, ResponseGetTemplates , ResponseSendNewTimeLine {

    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private SwipyRefreshLayout swipeContainer;
    private NestedScrollView scrollView;
    /**
     * Holds every loaded message across pages. A page-0 load replaces it with the loader's list
     * object and later pages are appended to it, so its size is the total loaded, not one page.
     */
    private List<Message> messages;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout, shareAccountLayout;
    private TextView emptyMessage,mainTitle;
    /**
     * Mirrors onHiddenChanged so that onResume reapplies the colors only while the fragment is
     * visible.
     */
    private boolean hidden;
    /**
     * Stays true until the first inbox callback, success or failure, which starts the templates,
     * profile and update chain once.
     */
    private Boolean firstLoad = true;
    /**
     * The current filter. It lives on the fragment instance, so it keeps its value when the view
     * is recreated.
     */
    private boolean favoritesOnly;
    /**
     * Replaced on every page-0 load by setupRecyclerView. The scroll listener reads this field
     * each time it fires, so it measures whichever manager is attached at that moment.
     */
    LinearLayoutManager layoutManager;
    static LinearLayout shareReflectionLayout;
    /**
     * Static so resetComposer can reach them without an instance. onViewCreated assigns them and
     * onDestroyView clears them.
     */
    public static EditText messageBox,titleBox;
    Button sendButton;
    /**
     * Body and title of the last successful post, handed to reflectionCallback.
     */
    String lastText = "",lastTitle = "";
    /**
     * Id of the last successful post, appended to the share link. It stays 0 until a post
     * succeeds.
     */
    long timelineId = 0;
    /**
     * Set when a scroll requests the next page and cleared in both inbox callbacks, so repeated
     * scroll events at the bottom do not request the same page twice.
     */
    private boolean loading = false;
    /**
     * Zero-based page sent to InboxLoader. It is reset to 0 on a filter change or refresh, raised
     * by scrolling, and lowered again if that page fails.
     */
    private int page = 0;
    /**
     * Starts at 10. After each successful load it equals the total number of loaded messages, and
     * the scroll check compares the adapter's item count against it.
     */
    int pageSize = 10;



    /**
     * Static hook assigned outside this class and told about each successful post. While it is
     * null, a post still completes but nothing is notified.
     */
    public static CallBackSendNewRflection reflectionCallback;




    /**
     * Starts with an empty list so that size checks work before the first load, and with the
     * all-messages filter.
     */
    public MessageInputFragment(){
        messages = new ArrayList<>();
        favoritesOnly = false;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the favorite filter menu item.
        setHasOptionsMenu(true);
    }



    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logEvent("Screen-AllMessages");

        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.marker_progress);
        emptyLayout = view.findViewById(R.id.empty_layout);
        shareAccountLayout = view.findViewById(R.id.share_account_LinearLayout);
        emptyMessage = view.findViewById(R.id.emptyMessage);
        shareReflectionLayout = view.findViewById(R.id.share_account_LinearLayout2);
        messageBox = view.findViewById(R.id.message_box);
        titleBox = view.findViewById(R.id.tvTitle);
        scrollView = view.findViewById(R.id.nestedScrollView);
        sendButton = view.findViewById(R.id.send_btn);
        mainTitle = view.findViewById(R.id.mainTitle);

        // This manager has no RecyclerView until the first page-0 load installs a new one through
        // setupRecyclerView. Until then it reports no items and no visible position, so the scroll
        // listener requests nothing.
        layoutManager = new LinearLayoutManager(getContext());

        titleBox.requestFocus();

        if (getContext() != null){

            // For Arabic, a right-to-left language, the two enlarged quote glyphs swap places
            // around the title text.
            if(Locale.getDefault().getLanguage().equals("ar")){
                mainTitle.setText(Html.fromHtml("<font face=\"serif\" color=\"#DFE3E5\"><big><big><big><big><sub>”</sub></big></big></big></big></font> " +getContext().getString(R.string.ReflectionsContainerTitle) + " <font face=\"serif\" color=\"#DFE3E5\"><big><big><big><big><sub>“</sub></big></big></big></big></font>") , TextView.BufferType.SPANNABLE);

            }else{
                mainTitle.setText(Html.fromHtml("<font face=\"serif\" color=\"#DFE3E5\"><big><big><big><big><sub>“</sub></big></big></big></big></font> " +getContext().getString(R.string.ReflectionsContainerTitle) + " <font face=\"serif\" color=\"#DFE3E5\"><big><big><big><big><sub>”</sub></big></big></big></big></font>") , TextView.BufferType.SPANNABLE);

            }
        }


        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The last child is the scrolling content. Its height minus the viewport height is
                // the largest reachable scrollY, e.g. 2000 - 800 = 1200.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Only a downward scroll that reaches the bottom counts. With the numbers
                    // above, scrollY 1200 after 1150 passes, and 1200 after 1250 does not.
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() &&
                            scrollY > oldScrollY) {

                        if (!loading) {

                            // Lowers the threshold by the adapter's removed count: pageSize 10
                            // with 2 removed gives 8, so 8 items in the adapter still allow the
                            // next page.
                            int tempPageSize = pageSize - MessageAdapter.getRemovedCount();

                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                            // Requires the last item to be on screen, a real first position (-1
                            // means none) and enough items, e.g. 2 visible from position 6 of 8
                            // items gives 8 >= 8 and passes.
                            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                    && firstVisibleItemPosition >= 0
                                    && totalItemCount >= tempPageSize) {

                                // Set before page is raised so that later scroll events are
                                // ignored until an inbox callback clears it.
                                loading = true;
                                Log.v("...", "Last Item Wow !");

                                page++;

                                // The argument's static type picks the overload, and the overload
                                // decides InboxLoader's third argument. A primitive true reaches
                                // the boolean version, which passes true, and
                                // Boolean.valueOf(true) reaches the Boolean version, which passes
                                // false. Favorites use the first, all messages the second.
                                if(favoritesOnly) {
                                   loadInbox(true);
                                }else{
                                    loadInbox(Boolean.valueOf(true));
                                }
                            }
                        }
                    }
                }
            }
        });


        char[] ignoredWords = { '_' };


        // The primary color that ActiveHashTag uses for text in messageBox.
        int color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);

        // highlight hashtags typed into the message box
        ActiveHashTag activeHashTag = ActiveHashTag.Factory.create(color, null, ignoredWords);

        activeHashTag.attachTo(messageBox);

        // heartFilter lives on MainActivity and may be null. When it exists, it toggles the filter
        // like the menu item does, reloading from page 0.
        if (MainActivity.heartFilter != null) {
            MainActivity.heartFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!favoritesOnly) {
                        showFavorites(true);

                    } else {
                        showAllMessages(true);
                    }
                }
            });
        }

        messageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Action-Clicked-TextArea-Reflection");
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The body needs at least 10 characters and the title at least 2. A failure marks
                // only the failing field with an error and sends nothing.
                if(messageBox.getText().toString().length() > 9){

                    if(titleBox.getText().toString().length() > 1){


                        logEvent("Action-Clicked-PostReflection");

                        // Hides the keyboard. Without a focused view, a new View stands in so the
                        // call still has a view to read a window token from.
                        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);

                        View view = Objects.requireNonNull(getActivity()).getCurrentFocus();

                        if (view == null) {
                            view = new View(getContext());
                        }

                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        progressBar.setVisibility(View.VISIBLE);

                        // The stored token, which may be empty, goes with the current body and
                        // title. This fragment receives the send callbacks.
                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        TimeLineSender newTimeLine = new TimeLineSender(prefs.getString("USER_TOKEN", ""), messageBox.getText().toString(), titleBox.getText().toString());
                        newTimeLine.listener = MessageInputFragment.this;
                        newTimeLine.sendNewTimeLine();

                        // Stays disabled until either send callback re-enables it, so a second tap
                        // cannot post twice.
                        sendButton.setEnabled(false);

                    }else{
                        titleBox.setError(getString(R.string.MinimumReflectionsTitle));
                    }



                }else{

                    messageBox.setError(getString(R.string.MinimumReflectionsBody));
                }



            }
        });





        // Applies the colors for the current filter and loads page 0. Since favoritesOnly survives
        // view recreation, the filter shown before is restored.
        if (favoritesOnly) {
            showFavorites(true);
        } else {
            showAllMessages(true);
        }

        setupSwipeRefresh(view);

        hidden = false;

        // Shares plain text through the system chooser, with the stored username and timelineId
        // forming the link.
        shareReflectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logEvent("Action-Clicked-ShareOpinion");

                SharedPreferences prefs = v.getContext().getSharedPreferences("pref", Context.MODE_PRIVATE);

                // While no post has succeeded, timelineId is 0 and the link ends in /0.
                String shareText = v.getContext().getString(R.string.ShareReflectionPlaceholder) + "\n#" +
                                v.getContext().getString(R.string.HashTagReflections) + " @app_example \n" +
                                prefs.getString("USERNAME_KEY", "") +
                                ".app.example/" + timelineId;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        v.getContext().getString(R.string.MessagePlaceholder));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                v.getContext().startActivity(Intent.createChooser(shareIntent,
                        v.getContext().getString(R.string.Share)));

            }

        });

    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout whose views onViewCreated looks up by id.
        return inflater.inflate(R.layout.received_message_view,container,false);
    }

    /**
     * The static views let go of this view tree once it is gone, unless a newer view already
     * holds them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageBox == getView().findViewById(R.id.message_box)) {
            messageBox = null;
            titleBox = null;
            shareReflectionLayout = null;
        }
    }



    /**
     * Called once a new adapter exists. It attaches a fresh layout manager and makes a one-second
     * fade-in wrapper around adapter the RecyclerView's adapter.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        animationAdapter.setDuration(1000);
        recyclerView.setAdapter(animationAdapter);
    }




    /**
     * Returning to the fragment only reapplies toolbar and status bar colors for the current
     * filter. It does not reload the list, so page stays with it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            if (favoritesOnly) {
                showFavorites(false);
            } else {
                showAllMessages(false);
            }
        }
    }


    /**
     * Like onHiddenChanged, this reapplies only the filter colors and is skipped while the
     * fragment is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!hidden) {
            if (favoritesOnly) {
                showFavorites(false);
            } else {
                showAllMessages(false);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Toggles the filter, reloads from page 0 and returns true so the menu event ends here.
        if (itemId == R.id.favorite_filter) {
            if (!favoritesOnly) {
                showFavorites(true);
            } else {
                showAllMessages(true);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Only a pull from the top refreshes. It resets page to 0 and reloads without the progress
     * bar, choosing the overload to match the filter as the scroll listener does.
     */
    private void setupSwipeRefresh(View view) {
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                if (direction == com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP) {
                    page = 0;
                    if(!favoritesOnly) {
                        loadInbox(Boolean.valueOf(false));
                    }else{
                        loadInbox(false);
                    }
                }
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }




    /**
     * Boxed overload, which passes false as InboxLoader's third argument; all-messages callers
     * reach it through Boolean.valueOf. It does nothing once the fragment is detached and sends
     * the value page has at call time.
     */
    public void loadInbox(Boolean progressVisibility) {
        if (getActivity() != null && isAdded() && getContext() != null) {

            if (progressVisibility) {
                progressBar.setVisibility(View.VISIBLE);
            }

            SharedPreferences prefs =  hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);

            InboxLoader inboxLoader = new InboxLoader(prefs.getString("USER_TOKEN", ""),page,false);
            inboxLoader.listener = this;
            inboxLoader.loadInbox();
        }
    }


    /**
     * Primitive overload, identical except that InboxLoader gets true. A plain boolean literal
     * selects it, as the favorites callers do.
     */
    public void loadInbox(boolean progressVisibility) {
        if (getActivity() != null && isAdded() && getContext() != null) {

            if (progressVisibility) {
                progressBar.setVisibility(View.VISIBLE);
            }

            SharedPreferences prefs =  hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);

            InboxLoader inboxLoader = new InboxLoader(prefs.getString("USER_TOKEN", ""),page,true);
            inboxLoader.listener = this;
            inboxLoader.loadInbox();
        }
    }



    /**
     * Paints the toolbar and status bar light red. The status bar color needs API 21, and the cast
     * requires the host to be MainActivity.
     */
    private void showFavorites(boolean loadData) {
        if (MainActivity.toolbar != null) {
            MainActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.light_red));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((MainActivity) Objects.requireNonNull(getContext())).getWindow().setStatusBarColor(getResources().getColor(R.color.light_red));
        }


        // Page resets only with a reload. Without one only the colors change and the loaded list
        // keeps its page.
        if (loadData) {
            page = 0;
            loadInbox(true);
        }

        // Set after loadInbox, but the overload has already fixed the loader's argument, so this
        // order does not change which list is requested.
        favoritesOnly = true;
    }



    /**
     * Mirror of showFavorites that uses the primary color and the boxed overload.
     */
    private void showAllMessages(boolean loadData) {
        if (MainActivity.toolbar != null) {
            MainActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((MainActivity) Objects.requireNonNull(getContext())).getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }


        if (loadData) {
            page = 0;
            loadInbox(Boolean.valueOf(true));
        }

        favoritesOnly = false;
    }



    @Override
    public void onSuccessfulGetMyInbox(List<Message> inbox) {
        // Cleared before the attachment check, so the flag resets even when the fragment is gone.
        loading = false;
        if (getActivity() != null && isAdded() && getContext() != null) {
        SharedPreferences prefs =  hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);


            // A null inbox leaves the list and pageSize unchanged. Only the progress bar and the
            // empty views update.
            if (inbox != null) {
                // Later pages append to the list and notify the existing adapter. Page 0 takes the
                // loader's list and builds a new adapter carrying the current filter.
                if (page > 0) {
                    messages.addAll(inbox);
                    swipeContainer.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                } else {
                    messages = inbox;
                    adapter = new MessageAdapter(getContext(), hostActivity, messages, R.layout.received_message_card,prefs.getString("USER_TOKEN", ""),this,favoritesOnly);
                    recyclerView.setAdapter(adapter);
                    // Replaces the adapter just set with the animated wrapper and a new layout
                    // manager.
                    setupRecyclerView();
                    swipeContainer.setRefreshing(false);
                }
                // The total loaded, e.g. 10 after the first page and 20 after a second page of 10.
                // The next scroll check uses this value.
                pageSize = messages.size();
            }


            progressBar.setVisibility(View.GONE);

            // An empty all-messages list shows the share-account prompt. Empty favorites hide that
            // prompt and show their own text.
            if (messages.size() == 0) {
                if (!favoritesOnly) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    shareAccountLayout.setVisibility(View.VISIBLE);

                    emptyMessage.setText(getContext().getString(R.string.YouHaveNoMessagesSentOrFavorited));

                } else {
                    shareAccountLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyMessage.setText(getContext().getString(R.string.YouHaveNoFavoritedMessages));
                }
            } else {
                shareAccountLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }


        // Runs on the first callback only. Templates load next, and their callbacks go on to the
        // profile and the update check.
        if (firstLoad) {
            loadTemplates();
            firstLoad = false;
        }
    }

    @Override
    public void onFailGetMyInbox(int responseCode) {
        loading = false;
        // A failed next page is asked for again by the next scroll.
        if (page > 0)
            page--;
        // A 401 clears both preference files, token included, opens LoginActivity and finishes the
        // host, which must be MainActivity.
        if (responseCode == 401) {
            if (getActivity() != null && isAdded() && getContext() != null) {
                progressBar.setVisibility(View.GONE);

                //Read App Settings
                SharedPreferences settings = Objects.requireNonNull(getContext()).getSharedPreferences("Messages", Context.MODE_PRIVATE);
                //Clear Stored Data
                settings.edit().clear().apply();

                //Read App Settings
                settings = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
                //Clear Stored Data
                settings.edit().clear().apply();

                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                ((MainActivity) Objects.requireNonNull(getContext())).finish();

            }
        } else if (responseCode != 200) {
            if (getActivity() != null && isAdded() && getContext() != null) {
                Toast.makeText(hostActivity, R.string.Error, Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
                if (getActivity() != null && isAdded() && getContext() != null) {
                    swipeContainer.setRefreshing(false);
                }
            }

        }else{
            if (getActivity() != null && isAdded() && getContext() != null) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null && isAdded() && getContext() != null) {
                    swipeContainer.setRefreshing(false);
                    Toast.makeText(hostActivity, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
                }
            }
        }


        // After a first-load failure the templates step is skipped, and the chain starts at the
        // profile.
        if (firstLoad) {
            loadUserProfile();
            firstLoad = false;
        }

    }


    /**
     * These views are static, assigned in onViewCreated and cleared in onDestroyView. The reset
     * does nothing while either is missing.
     */
    public static void resetComposer(){
        if(messageBox != null && shareReflectionLayout != null) {
            shareReflectionLayout.setVisibility(View.GONE);
            messageBox.setText("");
        }
    }



    @Override
    public void onSuccessfulCheckUpdateApp(AppUpdateInfo appUpdateInfo) {

        // The dialog appears only when getPlayStoreRemoved is true and the fragment is still
        // attached. Otherwise the result is dropped.
        if (appUpdateInfo.getPlayStoreRemoved()) {
            if (getFragmentManager() != null && getContext() != null && getActivity() != null) {
                UpdateAppDialog dialog = new UpdateAppDialog();
                Bundle args = new Bundle();
                args.putSerializable("CheckUpdateApp", appUpdateInfo);
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "CheckUpdateApp");
            }
        }
    }


    /**
     * A failed update check is ignored.
     */
    @Override
    public void onFailureCheckUpdateApp() {

    }


    /**
     * Fetches the profile only when the cached username or user id is empty, then stores name,
     * email, id and the subdomain as USERNAME_KEY. Every branch then starts the update check with
     * the stored token, including a failed or unsuccessful response.
     */
    public void loadUserProfile() {
        if (getFragmentManager() != null && getContext() != null && getActivity() != null) {

            SharedPreferences prefs = getContext().getSharedPreferences("pref", Context.MODE_PRIVATE);

            String usernameKey = prefs.getString("USERNAME_KEY", "");
            String userIdKey = prefs.getString("user_id", "");

            if (usernameKey == null || userIdKey == null || userIdKey.isEmpty() || usernameKey.isEmpty()) {

                AccountService service = ApiClient.createAuthenticatedService(AccountService.class, prefs.getString("USER_TOKEN", ""));
                Call<UserProfile2> call = service.profile();
                call.enqueue(new Callback<UserProfile2>() {
                    @Override
                    public void onResponse(@NonNull Call<UserProfile2> call, @NonNull Response<UserProfile2> response) {
                        if (getContext() != null && getActivity() != null) {
                            if (response.isSuccessful()) {

                                UserProfile2 userProfile = response.body();
                                if (userProfile != null) {

                                    if (getContext() != null && getActivity() != null) {
                                        SharedPreferences.Editor editor = getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                        editor.putString("NAME_KEY", userProfile.getName());
                                        editor.putString("email_key", userProfile.getEmail());
                                        editor.putString("user_id", userProfile.getUserId());
                                        editor.putString("USERNAME_KEY", userProfile.getSubdomain());
                                        editor.apply();
                                        editor.commit();
                                    }

                                }
                            }
                        }

                        // Reached after both successful and unsuccessful responses, so the update
                        // check does not depend on the profile result.
                        if (getContext() != null && getActivity() != null) {

                        SharedPreferences prefs2 = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);

                            String token = prefs2.getString("USER_TOKEN", "");
                            if (token != null) {
                                UpdateChecker updateChacker = new UpdateChecker(getContext(), token);
                                updateChacker.listener = MessageInputFragment.this;
                                updateChacker.checkForUpdate();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserProfile2> call, @NonNull Throwable t) {
                        if (getContext() != null && getActivity() != null) {


                            SharedPreferences prefs2 = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);

                            String token = prefs2.getString("USER_TOKEN", "");
                            if (token != null) {
                                UpdateChecker updateChacker = new UpdateChecker(getContext(), token);
                                updateChacker.listener = MessageInputFragment.this;
                                updateChacker.checkForUpdate();
                            }

                        }

                    }
                });
            } else {



                if (getContext() != null && getActivity() != null) {

                    SharedPreferences prefs2 = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);

                    String token = prefs2.getString("USER_TOKEN", "");
                    if (token != null) {
                        UpdateChecker updateChacker = new UpdateChecker(getContext(), token);
                        updateChacker.listener = MessageInputFragment.this;
                        updateChacker.checkForUpdate();
                    }
                }
            }
        }
    }

    /**
     * Sends the cached template version, or 0 when the cache is empty. Both result callbacks go on
     * to loadUserProfile.
     */
    void loadTemplates(){
        if (getActivity() != null && getContext() != null) {

            TemplateList templates = TemplatePreferences.loadTemplates(getContext());

            if(!templates.getTemplates().isEmpty()){
                TemplateLoader templatesLoader = new TemplateLoader(getContext(),getActivity(),templates.getVersion());
                templatesLoader.listener = this;
                templatesLoader.loadTemplates();
            }else{
                TemplateLoader templatesLoader = new TemplateLoader(getContext(),getActivity(),0);
                templatesLoader.listener = this;
                templatesLoader.loadTemplates();
            }

        }
    }


    /**
     * Saves the received templates if the fragment is attached. The profile step runs either way.
     */
    @Override
    public void onSuccessfulGetTemplates(ArrayList<TemplateList> templates) {
        if (getActivity() != null && getContext() != null) {
            TemplatePreferences.saveTemplates(getContext(),templates);
        }

        loadUserProfile();
    }

    /**
     * A template failure does not stop the chain.
     */
    @Override
    public void onFailGetTemplates() {
        loadUserProfile();
    }


    /**
     * Clears both boxes and re-enables send. The timelineId stored here is what the share link
     * uses.
     */
    @Override
    public void onSuccessfulSendNewTimeLine(String text,String title,Long timelineId) {
        progressBar.setVisibility(View.GONE);
        messageBox.setText("");
        titleBox.setText("");
        sendButton.setEnabled(true);


        lastText = text;
        lastTitle = title;
        this.timelineId = timelineId;

        // With no callback registered, the fields are still cleared and the id is still kept.
        if (reflectionCallback != null) {
            reflectionCallback.goToMyProfile(lastTitle, lastText, timelineId);
        }
    }


    /**
     * Keeps the typed text so the user can retry. Only the progress bar and the button are reset.
     */
    @Override
    public void onFailureSendNewTimeLine() {
        progressBar.setVisibility(View.GONE);
        sendButton.setEnabled(true);

    }

}
