/*
 * Robolectric tests of the reflection rows shown in the profile tab and in the hashtag feed. They
 * cover like and unlike, opening comments, tapping a hashtag, deleting, and reporting with a
 * reason. They also check that the on-screen count comes back when a like fails, and that answers
 * arriving after earlier rows were deleted still apply to the right post. The static helpers row,
 * clickTag and chooseMenuItem are also called from other test classes. row lays the list out tall
 * enough that any row has a bound view, and chooseMenuItem finds the options popup in the newest
 * window.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.Helper.ClickableColorSpan;
import com.alrenor.com.activity.HashTagMessagesActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.WriteNewComment;
import com.alrenor.com.model.Post;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Date;
import java.util.List;

import backend.BackendServer;

/** Job 14: the rows of the profile tab (ReflectionAdapter2) and of the hashtag feed (ReflectionAdapter). */
public class ReflectionJobsTest extends AppTest {

    @Test
    public void profileTabRowLikesOpensCommentsAndTagAndDeletes() throws Exception {
        // sara has exactly one post, so the tab lists a single row.
        MainActivity main = openProfileTab(1);
        RecyclerView rv = main.findViewById(R.id.rvTimeLine);
        View row = row(rv, 0);
        TextView likes = row.findViewById(R.id.tvLikeCount);
        // The first stored post is sara's own; before the tap it has one like from another user.
        BackendServer.Reflection own = backend.store.reflections.get(0);

        row.findViewById(R.id.ic_like).performClick();
        // The like button stays disabled while the request is in flight, so its return marks the
        // answer.
        await(() -> row.findViewById(R.id.ic_like).isEnabled());
        // One like plus sara's gives 2; the second tap below takes hers away again, back to 1.
        assertEquals("2", likes.getText().toString());
        assertTrue(own.likedBy.contains("u1"));
        row.findViewById(R.id.ic_like).performClick();
        await(() -> row.findViewById(R.id.ic_like).isEnabled());
        assertEquals("1", likes.getText().toString());
        assertFalse(own.likedBy.contains("u1"));

        row.findViewById(R.id.ic_comment).performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteNewComment.class.getName(), comments.getComponent().getClassName());
        // The comment screen gets the row's post, with id 1.
        assertEquals(1L, ((Post) comments.getSerializableExtra("reflection")).getId());

        // Index 1 is the post's second hashtag.
        assertEquals("reading", clickTag(row.findViewById(R.id.message_body), 1).getStringExtra("hashTag"));

        chooseMenuItem(main, row.findViewById(R.id.timeLineOptions), "Delete");
        confirm();
        // The row leaves the list only after the server has confirmed the delete.
        await(() -> rv.getAdapter().getItemCount() == 0);
        assertFalse(backend.store.reflections.contains(own));
    }

    @Test
    public void feedRowReportsWithReasonAndLikeFailureRestoresCount() throws Exception {
        logIn("sara");
        Activity feed = Robolectric.buildActivity(HashTagMessagesActivity.class,
                new Intent(context(), HashTagMessagesActivity.class).putExtra("hashTag", "morning")).setup().get();
        RecyclerView rv = feed.findViewById(R.id.rvReflection);
        // The "morning" feed lists two posts.
        await(() -> rv.getAdapter().getItemCount() == 2);

        chooseMenuItem(feed, row(rv, 1).findViewById(R.id.timeLineOptions), "Report");
        confirm();
        // The reason list opens after the confirmation, so pending work runs before the latest
        // dialog is read.
        settle();
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the reason at index 1, which the server records as shown on the next line.
        reasons.performItemClick(null, 1, 1);
        await(() -> context().getString(R.string.ReflectionReportSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("reflection:2:Offensive"), backend.store.reports);

        // the post is gone on the server: the like fails and the count shown before the tap comes back
        backend.store.reflections.removeIf(r -> r.id == 3);
        View row = row(rv, 0);
        TextView likes = row.findViewById(R.id.tvLikeCount);
        row.findViewById(R.id.ic_like).performClick();
        // The count goes up as soon as the row is tapped, before any answer.
        assertEquals("1", likes.getText().toString());
        await(() -> row.findViewById(R.id.ic_like).isEnabled());
        // The failed answer puts back the count shown before the tap.
        assertEquals("0", likes.getText().toString());
    }

    /** Logs sara in and opens the profile tab of the main screen, once it lists this many posts. */
    private static MainActivity openProfileTab(int posts) throws Exception {
        logIn("sara");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        settle();
        RecyclerView rv = main.findViewById(R.id.rvTimeLine);
        // Polls until the first page shows exactly this many posts.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == posts);
        return main;
    }

    static View row(RecyclerView rv, int i) {
        // Runs pending main-thread work, such as adapter updates, before the layout.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A 20,000-pixel-high list lays out every row, so findViewByPosition returns a view even
        // for rows a phone screen would not show.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** Clicks the n-th #tag of a text as a tap would and returns the activity it started. */
    static Intent clickTag(TextView text, int n) {
        // Picks the n-th clickable span the text returns and clicks it directly, which skips touch
        // handling.
        ClickableColorSpan span = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableColorSpan.class)[n];
        span.onClick(text);
        Activity a = (Activity) text.getContext();
        Intent started = shadowOf(a).getNextStartedActivity();
        // Fails the test unless the tap opened the hashtag feed.
        assertEquals(HashTagMessagesActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Opens a row's options popup and taps the item with this title. */
    static void chooseMenuItem(Activity a, View options, String title) {
        options.performClick();
        // The popup menu opens in a window of its own, so the newest view the window manager holds
        // is the popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        // Taps every item whose title matches; if none matches, nothing is tapped and the caller's
        // next wait fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle())))
                list.performItemClick(null, i, i);
    }

    private static void addOwn(long id, String text) {
        BackendServer.Reflection r = new BackendServer.Reflection();
        r.id = id;
        r.userId = "u1";
        r.title = "Note " + id;
        r.text = text;
        // Adding the id to a fixed base keeps dates distinct and makes a higher id the newer post,
        // so id 11 lists above id 10.
        r.dateAdded = new Date(2000000000000L + id);
        backend.store.reflections.add(r);
    }

    @Test
    public void twoQuickDeletesOnTheProfileTabTakeOutTheirOwnPosts() throws Exception {
        addOwn(10, "first");
        addOwn(11, "second");
        // Two added posts plus sara's own make three rows, with post 11 on top.
        MainActivity main = openProfileTab(3);
        RecyclerView rv = main.findViewById(R.id.rvTimeLine);
        View top = row(rv, 0), next = row(rv, 1);
        chooseMenuItem(main, top.findViewById(R.id.timeLineOptions), "Delete");
        confirm();
        // Waits at the server, not the list, so the second delete is sent once the first has gone
        // through but while the list may still be changing.
        awaitAtServer(() -> backend.store.reflections.stream().noneMatch(r -> r.id == 11));
        // next was captured before the first delete, when it showed post 10; the test checks that
        // the delete still removes that post and not the row now at its position.
        chooseMenuItem(main, next.findViewById(R.id.timeLineOptions), "Delete");
        confirm();
        await(() -> rv.getAdapter().getItemCount() == 1);
        // Only sara's original post remains.
        assertEquals("Reading list", ((TextView) row(rv, 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void feedLikeAnsweredAfterARowAboveLeftCountsForItsPost() throws Exception {
        addOwn(10, "Another shelf #books");
        logIn("sara");
        // Stores u1 under user_id before the feed opens, so the feed has it when it builds its
        // rows and menus.
        prefs().edit().putString("user_id", "u1").commit();
        Activity feed = Robolectric.buildActivity(HashTagMessagesActivity.class,
                new Intent(context(), HashTagMessagesActivity.class).putExtra("hashTag", "books")).setup().get();
        RecyclerView rv = feed.findViewById(R.id.rvReflection);
        // The "books" feed lists the added post 10 above post 1.
        await(() -> rv.getAdapter().getItemCount() == 2);
        View top = row(rv, 0), last = row(rv, 1);
        chooseMenuItem(feed, top.findViewById(R.id.timeLineOptions), "Delete");
        confirm();
        awaitAtServer(() -> backend.store.reflections.stream().noneMatch(r -> r.id == 10));
        // The like is tapped on the row captured before the delete, so its answer arrives after
        // the list has shifted up.
        last.findViewById(R.id.ic_like).performClick();
        await(() -> last.findViewById(R.id.ic_like).isEnabled() && rv.getAdapter().getItemCount() == 1);
        row(rv, 0).findViewById(R.id.ic_comment).performClick(); // hands the post on as the list holds it
        Post post = (Post) shadowOf(feed).getNextStartedActivity().getSerializableExtra("reflection");
        // The liked state and the count of 2 landed on post 1, the post that was actually tapped.
        assertTrue(post.getId() == 1 && post.isLiked() && post.getLikesCount() == 2);
    }
}
