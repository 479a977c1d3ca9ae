/*
 * Shows the messages the user has sent as a paged list, with a horizontal strip of recipients
 * above it. loadSent is the one path to the server: it picks the page from its flags and sends it
 * with the stored token through MessageService. On page 0 it rebuilds the list adapter, the paging
 * listener and the recipient strip, and later pages append to the list. Pull-to-refresh, the
 * scroll listener, a result for request 1000 and a sendRequest argument on resume all go through
 * loadSent. The page, loading and messages fields are shared between these callers and the
 * callbacks.
 */
package com.alrenor.com.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.MessageService;
import com.alrenor.com.Adapters.MessageAdapter2;
import com.alrenor.com.Adapters.RecentContactsAdapter;
import com.alrenor.com.R;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.model.InboxMessage;
import com.alrenor.com.responses.ResponseGetFriends;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SentMessagesFragment extends BaseFragment implements ResponseGetFriends {

    /**
     * Replaced by each page-0 body and appended to by later pages. The list adapter and the
     * recipient strip are built from it.
     */
    private List<InboxMessage> messages = new ArrayList<>();

    private MessageAdapter2 sentAdapter;
    private RecyclerView sentRecycler, friendsRecycler;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    /**
     * Set by the scroll listener and cleared when a response or failure arrives, so the listener
     * doesn't queue another page while one is pending.
     */
    private boolean loading = false;
    /**
     * Index of the page last requested. loadSent restores it when a request fails.
     */
    private int page = 0;
    private LinearLayout emptyLayout;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visible = layoutManager.getChildCount();
            int total = layoutManager.getItemCount();
            int pastItems = layoutManager.findFirstVisibleItemPosition();
            // The full-page threshold drops by MessageAdapter2.getDeletedCount(). If that returns
            // 3, a list of 17 rows still counts as full and asks for more.
            int pageSize = 20 - MessageAdapter2.getDeletedCount();

            // For example, 10 rows visible from position 7 of 17 gives 17 >= 17, so loadSent(true,
            // true) shows the bar and requests page + 1.
            if (!loading && (visible + pastItems) >= total && pastItems >= 0 && total >= pageSize) {
                loading = true;
                loadSent(true, true);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logEvent("Screen-Sent");
        progressBar = view.findViewById(R.id.marker_progress);
        sentRecycler = view.findViewById(R.id.sent_recycler_view);

        emptyLayout = view.findViewById(R.id.empty_layout);

        // First load of page 0, with the centre progress bar. Retrofit delivers the callback later
        // on the main thread, after friendsRecycler below has been assigned.
        loadSent(true, false);

        setupSwipeRefresh(view);

        friendsRecycler = view.findViewById(R.id.rv_friends);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.sent_messages_view, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1000 returning OK with sendRequest set causes a reload. loadSent(false,
        // false) resets to page 0 but does not show the bar, so the bar is shown here.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data.getBooleanExtra("sendRequest", false)) {
            page = 0;
            loadSent(false, false);
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs after each page-0 response. It sets a new layout manager, wraps the adapter in a 1000
     * ms fade-in that replaces the one set just before, and attaches the paging listener.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());

        sentRecycler.setLayoutManager(layoutManager);
        sentRecycler.setItemAnimator(new DefaultItemAnimator());

        AlphaInAnimationAdapter adapter = new AlphaInAnimationAdapter(sentAdapter);
        adapter.setDuration(1000);
        sentRecycler.setAdapter(adapter);
        sentRecycler.addOnScrollListener(scrollListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setupSwipeRefresh(View view) {
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        // Pull-to-refresh reloads page 0 without the centre progress bar. The refresh spinner is
        // stopped when the request ends.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSent(false, false);
            }
        });
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }

    /**
     * The flags pick the page. showProgress false resets to page 0 (refresh), and loadMore adds
     * one before the request. (true, false) re-requests the current page. A failed request puts
     * page back to what it was, so it matches the list still shown.
     */
    public void loadSent(boolean showProgress, boolean loadMore) {
        // Saved before the flags change page. For example, page 2 with loadMore asks for page 3,
        // and a failure or a non-200 response puts it back to 2.
        final int lastPage = page;

        if (showProgress)
            progressBar.setVisibility(View.VISIBLE);
        else
            page = 0;

        if (loadMore)
            page++;

        SharedPreferences preferences = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String token = preferences.getString("USER_TOKEN", "");

        MessageService messageService = ApiClient.createAuthenticatedService(
                MessageService.class, token);

        messageService.sent(page).enqueue(new Callback<List<InboxMessage>>() {
            @Override
            public void onResponse(@NonNull Call<List<InboxMessage>> call, @NonNull Response<List<InboxMessage>> response) {
                loading = false;
                // When the fragment is detached, a 401 skips this branch and falls through to the
                // generic error toast below.
                if (response.code() == 401 && isAdded() && getContext() != null) { // clear stored data then redirect to Login screen.
                    progressBar.setVisibility(View.GONE);
                    getContext().getSharedPreferences("Messages", Context.MODE_PRIVATE).edit()
                            .clear()
                            .apply();
                    hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                            .clear()
                            .apply();

                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((MainActivity) Objects.requireNonNull(getContext())).finish();
                    return;
                }

                if (response.code() != 200) {
                    Toast.makeText(hostActivity, R.string.Error, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    page = lastPage;
                    return;
                }

                // Later pages append. The size before adding marks the first new row, so 20 shown
                // plus 15 received reports 15 rows at position 20. A null body appends nothing.
                if (page > 0) {
                    final int position = messages.size();
                    if (response.body() != null)
                        messages.addAll(response.body());

                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sentAdapter.notifyItemRangeInserted(position, messages.size() - position);
                        }
                    });

                    swipeRefresh.setRefreshing(false);
                } else {
                    // Page 0 replaces the list. The adapter, scroll listener and recipient strip
                    // are rebuilt with it, so an empty body empties them too.
                    messages = response.body();

                    if (messages != null) {
                        sentAdapter = new MessageAdapter2(getContext(), messages, R.layout.sent_message_card, token, SentMessagesFragment.this);

                        sentRecycler.setAdapter(sentAdapter);
                        setupRecyclerView();
                        setupFriendList(messages);
                    }

                    swipeRefresh.setRefreshing(false);
                }

                progressBar.setVisibility(View.GONE);

                // The empty layout reflects the whole list, not just the page that arrived.
                if (messages.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<InboxMessage>> call, @NonNull Throwable t) {
                // Every failure also stops the refresh spinner and restores the page, whatever
                // triggered the request.
                loading = false;
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                page = lastPage;

                Toast.makeText(hostActivity, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the horizontal strip from the given messages, keeping the first message seen for each
     * recipient id in list order. Recipients A, B, A, C give entries for A, B and C.
     */
    void setupFriendList(List<InboxMessage> messages) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        friendsRecycler.setLayoutManager(layoutManager);
        friendsRecycler.setItemAnimator(new DefaultItemAnimator());

        // One entry per recipient.
        List<InboxMessage> list = new ArrayList<>();

        // Each message is compared with every kept entry, so the work grows with the square of the
        // list size.
        for (int i = 0; i < messages.size(); i++) {
            boolean inserted = false;
            for (int j = 0; j < list.size(); j++) {
                if (messages.get(i).getRecipientId().equals(list.get(j).getRecipientId())) {
                    inserted = true;
                }
            }

            if (!inserted) {
                list.add(messages.get(i));
            }
        }

        RecentContactsAdapter adapter = new RecentContactsAdapter(getContext(), list, this);
        AlphaInAnimationAdapter adapterAnimated = new AlphaInAnimationAdapter(adapter);
        // Fades strip entries in over 1000 ms, matching the sent list.
        adapterAnimated.setDuration(1000);
        friendsRecycler.setAdapter(adapterAnimated);
    }


    /**
     * Required by ResponseGetFriends but does nothing here. The strip is filled only by
     * setupFriendList.
     */
    @Override
    public void getFriends(List<InboxMessage> body) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // A sendRequest argument forces a reload from page 0 on resume. The arguments are then
        // replaced with an empty Bundle, so later resumes do not reload again.
        if (getArguments() != null && getArguments().getBoolean("sendRequest", false)) {
            page = 0;
            loadSent(false, false);

            setArguments(new Bundle());
        }
    }
}
