/*
 * Logs in as sara, opens MainActivity's search tab and types keywords into its search box, then
 * waits until the result list's adapter holds the expected number of rows. Rows are laid out at a
 * fixed size so their view holders exist to be read and clicked. The tests cover opening a profile
 * from a result, paging past the first 20 rows, and keywords too short to search.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** Job 12: the search tab of MainActivity. */
public class SearchJobsTest extends AppTest {
    private MainActivity main;
    private View tab;

    private void openSearchTab() throws Exception {
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.navigation_search).performClick();
        // The search tab is the fragment tagged "3"; both the fragment and its view are awaited
        // because the tab switch completes asynchronously.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("3") != null
                && main.getSupportFragmentManager().findFragmentByTag("3").getView() != null);
        tab = main.getSupportFragmentManager().findFragmentByTag("3").requireView();
    }

    private RecyclerView typeAndWait(String keyword, int expectedRows) {
        ((EditText) tab.findViewById(R.id.search_box)).setText(keyword);
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // The adapter stays null until the first results arrive, so the wait checks it before
        // counting; the count also covers any typing delay.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expectedRows);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric does not lay views out on its own; measuring and laying out at 1080x1920
        // binds holders for the visible positions, so findViewHolderForAdapterPosition returns
        // one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitPastTypingDelay() {
        // Waits 1.5 s of wall time so that a delayed search would have been sent, letting the test
        // then show that nothing was.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void searchFindsUsersAndATapOpensTheProfile() throws Exception {
        openSearchTab();
        RecyclerView list = typeAndWait("omar", 1);
        View first = row(list, 0);
        assertEquals("Omar Khalil", ((TextView) first.findViewById(R.id.user_name_text)).getText().toString());
        assertEquals("@omar", ((TextView) first.findViewById(R.id.user_subdomain_text)).getText().toString());
        first.findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The profile extra carries omar's id, "u2" in the backend store.
        assertEquals("u2", ((UserProfile) opened.getSerializableExtra("profile")).getUserId());
    }

    @Test
    public void resultsArePagedAndANewKeywordStartsAtPageZero() throws Exception {
        // 25 searchable users whose subdomains all contain "tester": t0..t24 named "Tester A" to
        // "Tester Y".
        for (int i = 0; i < 25; i++) {
            BackendServer.User u = new BackendServer.User();
            u.id = "t" + i;
            u.subdomain = "tester" + i;
            u.name = "Tester " + (char) ('A' + i);
            u.appearInSearch = true;
            backend.store.users.add(u);
        }
        openSearchTab();
        // The first page holds 20 of the 25 matches.
        RecyclerView list = typeAndWait("tester", 20);
        row(list, 0);
        // Laying out with row 19 on screen brings the last loaded row into view, which triggers
        // the request for the remaining 5.
        list.scrollToPosition(19);
        row(list, 19);
        await(() -> list.getAdapter().getItemCount() == 25);

        // a three-letter keyword after paging: its own first page, not appended to the old list
        typeAndWait("oma", 1);
    }

    @Test
    public void shortKeywordSendsNothingAndNoMatchShowsTheEmptyText() throws Exception {
        openSearchTab();
        ((EditText) tab.findViewById(R.id.search_box)).setText("om");
        waitPastTypingDelay();
        // Two letters send nothing: the list never gets an adapter, the search icon stays and the
        // empty text stays hidden.
        assertNull(((RecyclerView) tab.findViewById(R.id.recycler_view)).getAdapter());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.search_icon).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.emptyListUsers).getVisibility());

        ((EditText) tab.findViewById(R.id.search_box)).setText("zzzz");
        // "zzzz" matches nobody, so the empty text replaces the search icon.
        await(() -> tab.findViewById(R.id.emptyListUsers).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.search_icon).getVisibility());
    }
}
