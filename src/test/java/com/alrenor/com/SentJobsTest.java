/*
 * Tests MainActivity's sent tab: paging of the sent list, the strip of recipients above it,
 * deleting a message, opening a recipient's profile and the empty state. addSent seeds extra
 * messages from sara straight into backend.store before the tab opens. RecyclerViews are measured
 * and laid out by hand so rows exist and scrolling fires the paging listener. Several tests make
 * the server fail or stall on purpose and then check that paging resumes where the list ends.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.storage.TemplatePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import backend.BackendServer;

/** Job 11: the sent tab of MainActivity. */
public class SentJobsTest extends AppTest {
    private MainActivity main;

    private RecyclerView openSentTab() throws Exception {
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.navigation_sent).performClick();
        // The tab's list view appears only after the asynchronous tab switch.
        await(() -> main.findViewById(R.id.sent_recycler_view) != null);
        RecyclerView list = main.findViewById(R.id.sent_recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static void addSent(int count, String recipientId) {
        for (int i = 0; i < count; i++) {
            BackendServer.Msg m = new BackendServer.Msg();
            // Ids start at 100 plus the store size, keeping them apart from the seeded ids; dates
            // fall by one second per message, e.g. i=0 gives 1,000,000 ms and i=1 gives 999,000
            // ms, so "old 0" is the newest of the batch.
            m.id = 100 + backend.store.messages.size();
            m.senderId = "u1";
            m.recipientId = recipientId;
            m.text = "old " + i;
            m.dateSent = new Date(1000L * (1000 - i));
            backend.store.messages.add(m);
        }
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the last row; the scroll listener then asks for the next page. */
    private static void scrollToEnd(RecyclerView list, int expected) {
        layout(list);
        // Laying out before the scroll gives the list a size; laying out again afterwards applies
        // the scroll, so the listener sees the last row.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        await(() -> list.getAdapter().getItemCount() == expected);
    }

    @Test
    public void sentListIsPagedWithRecipientsStrip() throws Exception {
        // 43 added plus sara's 2 make 45, so pages bring 20, then 40, then 45 rows.
        addSent(43, "u2");
        RecyclerView list = openSentTab();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Lina Nasser", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        RecyclerView strip = main.findViewById(R.id.rv_friends);
        // The strip has one entry per recipient: two, with Lina first.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Lina", ((TextView) row(strip, 0).findViewById(R.id.friend_name)).getText().toString());
        scrollToEnd(list, 40);
        scrollToEnd(list, 45);
    }

    @Test
    public void deleteSentMessage() throws Exception {
        RecyclerView list = openSentTab();
        row(list, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(backend.store.messages.stream().filter(m -> m.id == 5).findFirst().get().deletedBySender);
        assertEquals("Omar Khalil", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        // the server no longer knows the message: an error, the row stays
        backend.store.messages.removeIf(m -> m.id == 4);
        row(list, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> main.getString(R.string.Error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void recipientProfileOpensFromTheListAndTheStrip() throws Exception {
        RecyclerView list = openSentTab();
        row(list, 1).findViewById(R.id.title).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u2", ((UserProfile) opened.getSerializableExtra("profile")).getUserId());

        RecyclerView strip = main.findViewById(R.id.rv_friends);
        row(strip, 0).findViewById(R.id.card_view).performClick();
        Intent fromStrip = shadowOf(main).getNextStartedActivity();
        assertEquals("u3", ((UserProfile) fromStrip.getSerializableExtra("profile")).getUserId());
    }

    @Test
    public void nothingSentShowsTheEmptyState() throws Exception {
        // Marking every message deleted by its sender leaves sara with nothing sent.
        backend.store.messages.forEach(m -> m.deletedBySender = true);
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.navigation_sent).performClick();
        await(() -> main.findViewById(R.id.sent_recycler_view) != null);
        // The empty layout lives in the sent fragment, tag "2".
        View empty = main.getSupportFragmentManager().findFragmentByTag("2").requireView().findViewById(R.id.empty_layout);
        await(() -> empty.getVisibility() == View.VISIBLE);
    }

    /** Back to the top, then down to the last row again, as a user retrying does. */
    private static void scrollAgain(RecyclerView list, int expected) {
        list.scrollToPosition(0);
        layout(list);
        scrollToEnd(list, expected);
    }

    @Test
    public void afterAFailedPageOrRefreshPagingGoesOnWhereTheListEnds() throws Exception {
        addSent(43, "u2");
        RecyclerView list = openSentTab();
        // the server cannot answer while omar is missing
        BackendServer.User omar = backend.store.users.stream().filter(u -> u.id.equals("u2")).findFirst().get();
        // With omar's user gone, the page-2 request fails with the Error toast; he is put back
        // before the retry.
        backend.store.users.remove(omar);
        layout(list);
        list.scrollToPosition(19);
        layout(list);
        await(() -> main.getString(R.string.Error).equals(ShadowToast.getTextOfLatestToast()));
        backend.store.users.add(omar);
        // The retry brings 40 rows, so the failed request did not move the page counter on.
        scrollAgain(list, 40);

        // a pull to refresh that times out: the spinner stops and the next page is still page 2
        SwipeRefreshLayout swipe = main.getSupportFragmentManager().findFragmentByTag("2").requireView().findViewById(R.id.swipeContainer);
        // The refresh is made while this block holds backend.store's lock, with a 9 s sleep, so it
        // goes unanswered until the app gives up with InternetIssue.
        synchronized (backend.store) {
            swipe.setRefreshing(true);
            pullToRefresh(swipe);
            Thread.sleep(9000);
            await(() -> main.getString(R.string.InternetIssue).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(swipe.isRefreshing());
        // The spinner has stopped, and the next scroll loads the last 5 rows, so the refresh did
        // not reset or skip the page counter.
        scrollAgain(list, 45);
    }

    @Test
    public void twoDeletesInFlightEachTakeOutTheirOwnRow() throws Exception {
        // Two added plus sara's two give four rows, "old 0" at position 2.
        addSent(2, "u2");
        RecyclerView list = openSentTab();
        // The third row's view is kept before the first delete, because positions shift once a row
        // is removed.
        View third = row(list, 2);
        row(list, 0).findViewById(R.id.delete).performClick();
        confirm();
        // Waits at the server for message 5 before the second delete is sent.
        awaitAtServer(() -> backend.store.messages.get(4).deletedBySender); // msg 5
        third.findViewById(R.id.delete).performClick(); // "old 0"
        confirm();
        await(() -> list.getAdapter().getItemCount() == 2);
        // Both deletes removed their own rows: two remain, and "old 1" is now at position 1.
        assertEquals("old 1", ((TextView) row(list, 1).findViewById(R.id.message_body)).getText().toString());
    }

    @Test
    public void aCardOfFullWidthAndARowRefilledAfterADeletionShowTheirOwnLook() throws Exception {
        // Gives the second template of the first list a full-width message area.
        backend.store.templates.get(0).getAsJsonObject().getAsJsonArray("Templates").get(1).getAsJsonObject()
                .addProperty("MessageWidth", "100%");
        logIn("sara");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until MainActivity's start has saved all three templates.
        await(() -> TemplatePreferences.loadTemplates(context()).getTemplates().size() == 3);
        backend.store.messages.get(4).favorited = true; // msg 5, on card 2
        addSent(2, "u2");
        RecyclerView list = openSentTab();
        assertEquals(main.getResources().getDisplayMetrics().widthPixels,
                row(list, 0).findViewById(R.id.message_body).getLayoutParams().width, 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.liked_message).getVisibility());
        // Deletes the top row twice, waiting for 3 and then 2 rows.
        for (int left = 3; left > 1; left--) {
            row(list, 0).findViewById(R.id.delete).performClick();
            confirm();
            int rows = left;
            await(() -> list.getAdapter().getItemCount() == rows);
            // Idling one second lets the removed row's holder be reused for a new row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the removed row's holder is reused
        }
        // The row refilled into the top holder is not favorited, so its heart is hidden again.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.liked_message).getVisibility());
    }
}
