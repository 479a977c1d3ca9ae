/*
 * Searches user profiles as the user types and shows them in a paged list. A text watcher restarts
 * a one-second Timer on each edit, so only the last edit reaches searchUsers, which runs on the
 * Timer's thread and posts back with runOnUiThread to show the progress bar. searchUsers sends the
 * keyword, page and stored token through AccountService. A page-0 response replaces the list and
 * rebuilds the adapter, and later pages append to it. The scroll listener asks for the next page
 * near the bottom, and the shared loading flag stops it from asking again until a callback clears
 * it.
 */
package com.alrenor.com.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.Adapters.UserListAdapter;
import com.alrenor.com.R;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.model.UserProfile2;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends BaseFragment {
    private EditText searchBox;
    private ImageView searchIcon;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private UserListAdapter searchAdapter;
    private List<UserProfile2> users;
    private ProgressBar progressBar;
    /**
     * Pending search timer. It is replaced on each edit and cancelled on the next edit or when the
     * view is destroyed.
     */
    private Timer searchTimer;
    private LinearLayoutManager layoutManager;
    /**
     * Set by the scroll listener before it asks for a page and cleared in the callbacks, so
     * further scrolling can't stack requests for later pages.
     */
    private boolean loading = false;
    /**
     * pageSize is only a threshold: a list shorter than 20 items is taken as complete and is never
     * paged. page is the index of the last page asked for.
     */
    private int pageSize = 20, page = 0;
    /**
     * Makes Action-SearchStarted log once per fragment instance, on the first response that gets
     * past the error checks.
     */
    private Boolean firstSearch = true;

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
            // Fires when the last row is in view. For example, 8 rows visible from position 12 of
            // 20 gives 8 + 12 >= 20, so page becomes 1 and that page is fetched for the box's
            // current text. pastItems is -1 when nothing is laid out.
            if (!loading && (visible + pastItems) >= total && pastItems >= 0 && total >= pageSize) {
                loading = true;
                page++;
                searchUsers(searchBox.getText().toString(), page);
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        searchBox = view.findViewById(R.id.search_box);
        searchIcon = view.findViewById(R.id.search_icon);
        emptyText = view.findViewById(R.id.emptyListUsers);
        progressBar = view.findViewById(R.id.marker_progress);

        // Search one second after the user stops typing.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged, so the old timer is cancelled before
                // a new one is made. Typing abc quickly leaves only the timer started by the c.
                if (searchTimer != null)
                    searchTimer.cancel();

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                searchTimer = new Timer();
                // The task runs on the Timer's own thread, not the main thread, which is why
                // searchUsers posts its view update.
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Keywords of three or more characters start again from the first page.
                        if (editable.toString().length() >= 3)
                            page = 0;

                        searchUsers(editable.toString(), page);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.search_view, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still pending would fire after its views and host are gone.
        if (searchTimer != null)
            searchTimer.cancel();
    }

    /**
     * Called after each page-0 response. It sets a fresh layout manager, wraps searchAdapter in a
     * 500 ms fade-in adapter that replaces the one set just before, and attaches the paging
     * listener.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        AlphaInAnimationAdapter adapter = new AlphaInAnimationAdapter(searchAdapter);
        adapter.setDuration(500);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
    }

    public void searchUsers(final String keyword, final int page) {
        // Under three characters nothing is sent and the list shown stays as it is, which also
        // covers a cleared box.
        if (keyword.length() < 3)
            return;

        // Called from the timer thread, so the progress bar is changed through the UI thread. The
        // TimerTask here is only run as a Runnable, never scheduled.
        hostActivity.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Checked after the progress update is queued. If the fragment is detached, no request is
        // sent.
        if (getActivity() == null || !isAdded())
            return;


        SharedPreferences preferences = hostActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The token is handed to ApiClient to build the service. With no stored token it is an
        // empty string.
        String token = preferences.getString("USER_TOKEN", "");

        AccountService accountService = ApiClient.createAuthenticatedService(
                AccountService.class, token);

        accountService.search(keyword, page).enqueue(new Callback<List<UserProfile2>>() {
            @Override
            public void onResponse(@NonNull Call<List<UserProfile2>> call, @NonNull Response<List<UserProfile2>> response) {
                // loading is cleared before the detached check, so a late response still frees the
                // scroll listener.
                loading = false;

                if (getActivity() == null || !isAdded())
                    return;

                if (response.code() == 401) { // clear stored data then redirect to Login screen.

                    // Clears both preference files, starts LoginActivity and finishes the host,
                    // which the cast requires to be a MainActivity.
                    progressBar.setVisibility(View.GONE);
                    Objects.requireNonNull(getContext()).getSharedPreferences("Messages", Context.MODE_PRIVATE).edit()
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
                    return;
                }

                if (response.body() != null) {
                    if (page > 0) {
                        // The size before appending marks where the new rows start. With 20 shown
                        // and 20 received, 20 rows are reported inserted at position 20.
                        final int position = users.size();
                        users.addAll(response.body());

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchAdapter.notifyItemRangeInserted(position, users.size() - position);
                            }
                        });
                    } else {
                        // Page 0 means a new keyword or a restart, so the list is replaced and a
                        // new adapter is built with the token and this fragment.
                        users = response.body();
                        searchAdapter = new UserListAdapter(getContext(), users, R.layout.search_user_card, token, SearchFragment.this);
                        recyclerView.setAdapter(searchAdapter);
                        setupRecyclerView();
                    }
                }

                // The search icon is hidden either way once a response arrives. Only the empty
                // text depends on the result.
                if (users == null || users.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    logEvent("Response-SearchResults-NotFound");
                } else {

                    searchIcon.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    logEvent("Response-SearchResults-Found");
                }

                progressBar.setVisibility(View.GONE);

                if (firstSearch) {
                    logEvent("Action-SearchStarted");
                    firstSearch = false;
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<UserProfile2>> call, @NonNull Throwable t) {

                // Unlike onResponse, the detached check comes before loading is cleared, so a
                // failure after detachment leaves loading set.
                if (getActivity() == null || !isAdded() || getContext() == null)
                    return;

                // Cleared so that scrolling can ask for a page again after the error toast.
                loading = false;

                Toast.makeText(hostActivity, getString(R.string.InternetIssue), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });

    }
}
