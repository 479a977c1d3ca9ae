/*
 * Shows the posts for one hashtag passed in the intent. They are fetched in pages through
 * HashTagLoader and appended to one list that the adapter renders. The page counter and the
 * loading flag are shared between the scroll listener and the result callbacks. A request sets
 * loading, a success clears it after appending, and the scroll listener asks for the next page
 * only while no request is in flight. The first page is requested from onCreate.
 */
package com.alrenor.com.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.Adapters.ReflectionAdapter;
import com.alrenor.com.R;
import com.alrenor.com.model.Post;
import com.alrenor.com.reflections.HashTagLoader;
import com.alrenor.com.responses.ResponseGetHashTagMessages;

import java.util.ArrayList;

/**
 * Lists the reflections tagged with the "hashTag" extra, a page at a time as the list is scrolled.
 */
public class HashTagMessagesActivity extends BaseActivity implements ResponseGetHashTagMessages {
    /**
     * Read from the "hashTag" extra. A missing extra leaves it null, and the title then reads
     * "#null".
     */
    String hashTag;
    /**
     * 1-based page number of the latest request; raised before each further request.
     */
    int page = 1;
    Boolean loading = false;
    /**
     * Passed to the adapter and only ever appended to; notifyDataSetChanged follows each append.
     */
    ArrayList<Post> posts = new ArrayList<>();
    ReflectionAdapter adapter;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tag_messages);
        hashTag = getIntent().getStringExtra("hashTag");
        ((TextView) findViewById(R.id.hash_tag_title)).setText("#" + hashTag);
        progressBar = findViewById(R.id.marker_progress);
        // Token and user id come from the preferences, as empty strings when absent.
        adapter = new ReflectionAdapter(this, posts, getPrefs().getString("USER_TOKEN", ""), getPrefs().getString("user_id", ""));
        layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = findViewById(R.id.rvReflection);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // As in ProfileActivity: scrolling down to the last row asks for the next page.
                if (dy > 0 && !loading && layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    // page is raised before loadPage reads it. With 10 rows and 5 visible from
                    // position 5, 5 + 5 >= 10, so page 2 is requested.
                    page++;
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        // Set before the call so that scroll events arriving meanwhile cannot request another
        // page.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // A new loader for each page carries the page number, the tag and the stored token. Its
        // results come back through this activity's ResponseGetHashTagMessages methods.
        HashTagLoader loader = new HashTagLoader(page, hashTag, getPrefs().getString("USER_TOKEN", ""));
        loader.listener = this;
        loader.loadHashTagMessages();
    }

    @Override
    public void onSuccessfulGetHashTagMessages(ArrayList<Post> newPosts) {
        loading = false;
        // An empty page adds nothing but still clears loading, so the next scroll to the end asks
        // for the page after it.
        posts.addAll(newPosts);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailureGetHashTagMessages() {
        // loading stays set, as in ProfileActivity, so no further page is asked for.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.Error, Toast.LENGTH_SHORT).show();
    }
}
