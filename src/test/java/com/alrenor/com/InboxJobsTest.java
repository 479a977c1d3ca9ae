/*
 * Tests for the inbox on the main screen's messages tab: listing, the favourites filter, paging on
 * scroll, empty states, an expired session, favouriting, replying, report, block and delete. Each
 * test builds `main` through `openInbox` and keeps `list`. `awaitRows` waits for both the count
 * and a bound last row, so `row(i)` can read views safely. Messages are added to the server with
 * `received` and looked up by id with `msg`, and `pickOption` drives a row's popup menu. Holding
 * the lock on `backend.store` delays server answers to test timeouts and overlapping requests.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import backend.BackendServer;

/** Jobs 7 and 8: the messages tab lists, filters and pages the inbox; row actions reach the server. */
public class InboxJobsTest extends AppTest {

    // Seed order (newest first): 0 reply on msg 5 (TextReply), 1 msg 3 from lina, 2 reply on msg 4
    // (EmojiReply), 3 msg 2 (anonymous, card 1), 4 msg 1 from omar (favourite).
    private MainActivity main;
    /**
     * Assigned in `openInbox`, or directly in tests that build `main` themselves, and read by
     * every row helper.
     */
    private RecyclerView list;

    private void openInbox(int rows) throws Exception {
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recycler_view);
        awaitRows(rows);
    }

    private void awaitRows(int n) {
        // Besides the count, the last position must have a view holder.
        // `findViewHolderForAdapterPosition` returns null for rows not yet laid out, and `row`
        // would then fail.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n
                && list.findViewHolderForAdapterPosition(n - 1) != null);
    }

    private View row(int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private BackendServer.Msg msg(long id) {
        // `get()` throws if the server no longer holds a message with this id.
        return backend.store.messages.stream().filter(m -> m.id == id).findFirst().get();
    }

    /** Adds a message to sara's inbox at the stand-in. */
    private static BackendServer.Msg received(long id, String text, long sent) {
        // Sets the recipient to "u1", the logged-in account's id, so the new message lands in that
        // inbox; callers use ids from 100, or 10 after clearing the store, to avoid clashing with
        // the seeds.
        BackendServer.Msg m = new BackendServer.Msg();
        m.id = id;
        m.recipientId = "u1";
        m.text = text;
        m.dateSent = new Date(sent);
        backend.store.messages.add(m);
        return m;
    }

    /** A row as the user reads it: the card's text when the card shows, else the plain body. */
    private String shown(int i) {
        // The " (card)" suffix records which view showed the text, so one string comparison checks
        // both the text and the layout of each row.
        View v = row(i);
        return v.findViewById(R.id.relativeTemplate).getVisibility() == View.VISIBLE
                ? text(v, R.id.message_body_template) + " (card)" : text(v, R.id.message_body_replied_no_template);
    }

    /** Opens a row's options popup and picks an item, as a tap on it does. */
    private void pickOption(int row, int item) {
        row(row).findViewById(R.id.more_options).performClick();
        // Walks the popup's items as `MenuItem`s and clicks the one with the given id; if none
        // matches, nothing is clicked.
        ListView menu = findList(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++)
            if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == item)
                menu.performItemClick(null, i, 0);
    }

    @Test
    public void inboxListsMessagesAndRepliesAndTheHeartShowsFavourites() throws Exception {
        openInbox(5);
        // With the seed order above, row 1 is message 3 as plain text, and row 2 is the reply on
        // message 4, showing its sender and emoji.
        assertEquals("Can you share your study tips?", text(row(1), R.id.message_body_replied_no_template));
        assertEquals("Omar Khalil", text(row(2), R.id.tvFromUser));
        assertEquals("😀", text(row(2), R.id.emoji_in_message));
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());

        // The heart filter leaves only message 1, the one seeded favourite.
        main.findViewById(R.id.heartFilter).performClick();
        awaitRows(1);
        assertEquals("You always know how to make people laugh.", text(row(0), R.id.message_body_replied_no_template));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Twelve older messages (dated 0–11 s) sort after the five seeds. The first page is 10,
        // and scrolling the outer `NestedScrollView` to the bottom loads the rest: 5 + 12 = 17.
        for (int i = 0; i < 12; i++) received(100 + i, "Old message " + i, 1000L * i);
        openInbox(10);
        androidx.core.widget.NestedScrollView scroll = main.findViewById(R.id.nestedScrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        awaitRows(17);
    }

    @Test
    public void emptyInboxAndEmptyFavouritesTellTheUser() throws Exception {
        // With no messages, the empty text is set asynchronously and the share-your-account block
        // is shown. Under the favourites filter, the text changes and that block is hidden.
        backend.store.messages.clear();
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView empty = main.findViewById(R.id.emptyMessage);
        await(() -> empty.getText().length() > 0);
        assertEquals(main.getString(R.string.YouHaveNoMessagesSentOrFavorited), empty.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.share_account_LinearLayout).getVisibility());

        main.findViewById(R.id.heartFilter).performClick();
        await(() -> empty.getText().toString().equals(main.getString(R.string.YouHaveNoFavoritedMessages)));
        assertEquals(View.GONE, main.findViewById(R.id.share_account_LinearLayout).getVisibility());
    }

    @Test
    public void anExpiredSessionOpensTheLoginScreen() throws Exception {
        logIn("sara");
        // The token stays in the preferences but the server no longer knows it. The app must
        // finish, open login and clear the stored token to "".
        backend.store.tokens.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("USER_TOKEN", ""));
    }

    @Test
    public void favouriteStaysInTheListAndUnfavouriteLeavesTheFavourites() throws Exception {
        openInbox(5);
        // Favouriting message 3 keeps all 5 rows in the full list. The filter then shows 2, with
        // message 3 first as it is newer, and unfavouriting it there removes its row.
        row(1).findViewById(R.id.love).performClick();
        await(() -> msg(3).favorited);
        settle();
        assertEquals(5, list.getAdapter().getItemCount());

        main.findViewById(R.id.heartFilter).performClick();
        awaitRows(2);
        row(0).findViewById(R.id.love).performClick();
        awaitRows(1);
        assertTrue(!msg(3).favorited);
    }

    @Test
    public void replyGoesThroughTheReplyDialog() throws Exception {
        openInbox(5);
        // The reply dialog refuses an empty reply with a field error and stays open. A real reply
        // is stored on the message, shown in the row, and the dialog closes.
        row(1).findViewById(R.id.emoji_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edReply);

        dialog.findViewById(R.id.btnDialog).performClick();
        settle();
        assertTrue(input.getError() != null && dialog.isShowing());
        assertNull(msg(3).reply);

        input.setText("Sure, soon!");
        dialog.findViewById(R.id.btnDialog).performClick();
        await(() -> "Sure, soon!".equals(msg(3).reply));
        assertEquals("Sure, soon!", text(row(1), R.id.emojicon_text_view));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aReplyThatTimesOutTellsTheUser() throws Exception {
        openInbox(5);
        settle();
        row(1).findViewById(R.id.emoji_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edReply)).setText("Sure, soon!");
        // The toast count is taken first so the wait sees a new toast, not an Error toast left
        // from earlier.
        int toasts = ShadowToast.shownToastCount();
        synchronized (backend.store) { // the stand-in answers only after the app's 10 s read timeout
            dialog.findViewById(R.id.btnDialog).performClick();
            Thread.sleep(10500);
        }
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(main.getString(R.string.Error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportWithReasonAndBlockSenderTakeRowsOut() throws Exception {
        openInbox(5);
        pickOption(1, R.id.report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        awaitRows(4);
        assertTrue(backend.store.reports.contains("message:3:Offensive"));

        // After the report, rows shift up one, so message 1 is now at row 3; blocking its sender
        // adds "u2" to the first user's blocked list and removes one row.
        pickOption(3, R.id.blockSender); // msg 1 from omar
        confirm();
        awaitRows(3);
        assertTrue(backend.store.users.get(0).blocked.contains("u2"));
    }

    @Test
    public void deleteMessageAndDeleteReplyTakeRowsOut() throws Exception {
        openInbox(5);
        // Message 2 sits at row 3 and is marked deleted by the recipient. Row 0, the reply on
        // message 5, has its own delete button that marks the reply deleted.
        pickOption(3, R.id.delete); // msg 2
        confirm();
        awaitRows(4);
        assertTrue(msg(2).deletedByRecipient);

        row(0).findViewById(R.id.btnDeleteReply).performClick(); // reply on msg 5
        confirm();
        awaitRows(3);
        assertTrue(msg(5).replyDeleted);
    }

    @Test
    public void afterTwoRemovalsEachRowShowsItsOwnMessage() throws Exception {
        backend.store.messages.clear();
        String[] texts = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"};
        // Dates fall from 10 s to 5 s, so the rows keep array order. Only the third message,
        // "Charlie", uses template 1 and shows as a card.
        for (int i = 0; i < texts.length; i++) received(10 + i, texts[i], 1000L * (10 - i)).templateId = i == 2 ? 1 : 0;
        openInbox(6);
        // Deleting row 1 then row 0 removes ids 11 and 10. Each remaining row must still show its
        // own text, with the card only on Charlie.
        pickOption(1, R.id.delete);
        confirm();
        awaitRows(5);
        pickOption(0, R.id.delete);
        confirm();
        awaitRows(4);
        assertTrue(msg(10).deletedByRecipient && msg(11).deletedByRecipient);
        assertEquals("Charlie (card)|Delta|Echo|Foxtrot", shown(0) + "|" + shown(1) + "|" + shown(2) + "|" + shown(3));
    }

    /** Scrolls the tab to its bottom, where the next page is asked for. */
    private void scrollToBottom(int rows) {
        androidx.core.widget.NestedScrollView scroll = main.findViewById(R.id.nestedScrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        awaitRows(rows);
    }

    @Test
    public void backOnTheTabScrollingGoesOnFromTheLastPage() throws Exception {
        // Twenty-two old messages make 27 rows, paged as 10, 20, 27. After leaving for the sent
        // tab and coming back, the next scroll must go from 20 to 27 rather than start over.
        for (int i = 0; i < 22; i++) received(100 + i, "Old message " + i, 1000L * i);
        openInbox(10);
        scrollToBottom(20);
        main.findViewById(R.id.navigation_sent).performClick();
        main.findViewById(R.id.navigation_messsages).performClick();
        settle();
        scrollToBottom(27);
    }

    @Test
    public void twoDeletesInFlightEachTakeOutTheirOwnRow() throws Exception {
        openInbox(5);
        // After both deletes only 3 rows remain: the two replies and message 1 at row 2. This
        // shows each answer removed its own row, even though the rows moved while the first was
        // pending.
        pickOption(1, R.id.delete); // msg 3
        confirm();
        awaitAtServer(() -> msg(3).deletedByRecipient); // its answer waits while the next row is deleted
        pickOption(3, R.id.delete); // msg 2
        confirm();
        awaitRows(3);
        assertTrue(msg(3).deletedByRecipient && msg(2).deletedByRecipient);
        assertEquals("You always know how to make people laugh.", text(row(2), R.id.message_body_replied_no_template));
    }

    @Test
    public void aFailedFavouriteLeavesTheNextTapToFavourite() throws Exception {
        openInbox(5);
        BackendServer.Msg m = msg(3);
        // Taking message 3 off the server makes the favourite request fail with the Error toast.
        // Once it is restored, the next tap must favourite it, so the failed tap must not have
        // flipped the row's state.
        backend.store.messages.remove(m); // unknown at the server: the favourite fails
        row(1).findViewById(R.id.love).performClick();
        await(() -> main.getString(R.string.Error).equals(ShadowToast.getTextOfLatestToast()));
        backend.store.messages.add(m);
        row(1).findViewById(R.id.love).performClick();
        await(() -> m.favorited);
    }
}
