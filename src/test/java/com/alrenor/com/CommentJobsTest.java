/*
 * Robolectric tests for the comment screen, driven against the in-process backend whose `store`
 * the assertions read. The screen is opened either with a whole reflection fetched through the
 * authenticated service (`openPost`) or with only a `reflectionId` extra (`open`). The tests cover
 * the like count, the share intent, adding and deleting comments, paging, empty input, an unknown
 * id and two screens at once. The last test holds the lock on `backend.store` so the server cannot
 * answer. This freezes a page request in flight while the post is removed, or while a refresh is
 * pulled.
 */
package com.alrenor.com;

import static com.alrenor.com.ReflectionJobsTest.clickTag;
import static com.alrenor.com.ReflectionJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.activity.WriteNewComment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import backend.BackendServer;

/** Job 15: a reflection with its comments in WriteNewComment. */
public class CommentJobsTest extends AppTest {

    /**
     * Builds, creates, starts and resumes the activity with the given intent, after pointing that
     * intent at `WriteNewComment`; callers pass a bare `Intent` carrying only extras.
     */
    private static WriteNewComment open(Intent extras) {
        return Robolectric.buildActivity(WriteNewComment.class,
                extras.setClass(context(), WriteNewComment.class)).setup().get();
    }

    /**
     * Fetches the reflection synchronously on the test thread with the token that `logIn` left in
     * the preferences, and hands the response body to the screen as the "reflection" extra.
     */
    private static WriteNewComment openPost(long id) throws Exception {
        String token = prefs().getString("USER_TOKEN", "");
        return open(new Intent().putExtra("reflection",
                ApiClient.createAuthenticatedService(ReflectionsService.class, token).getReflectionById(id).execute().body()));
    }

    @Test
    public void byReflectionShowsPostLikesSharesAndAddsCommentOnTop() throws Exception {
        logIn("sara");
        WriteNewComment screen = openPost(1);
        RecyclerView list = screen.findViewById(R.id.rvComments);
        // Reflection 1 starts with two seeded comments, so a count of 2 means the first load has
        // been bound.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Reading list", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        TextView likes = screen.findViewById(R.id.tvLikeCount), count = screen.findViewById(R.id.tvCommentCount);
        assertEquals("1", likes.getText().toString());

        // The like request is in flight until the button is enabled again, so the count and the
        // server are checked only after that; the count goes from the seeded 1 to 2, and "u1" is
        // the logged-in account's id.
        screen.findViewById(R.id.ic_like).performClick();
        await(() -> screen.findViewById(R.id.ic_like).isEnabled());
        assertEquals("2", likes.getText().toString());
        assertTrue(backend.store.reflections.get(0).likedBy.contains("u1"));

        screen.findViewById(R.id.shareReflection).performClick();
        // Share starts a chooser, and the text to share sits in the chooser's `EXTRA_INTENT`; the
        // link ends with the post id 1.
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("sara.app.example/1"));

        ((EditText) screen.findViewById(R.id.etComment)).setText("Loved it");
        // A new comment is shown at row 0, above the older ones; the count goes from 2 to 3, and
        // the server stores it after the three seeded comments, at index 3.
        screen.findViewById(R.id.btnSendNewComment).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Loved it", ((TextView) row(list, 0).findViewById(R.id.tvComment)).getText().toString());
        assertEquals("3", count.getText().toString());
        assertEquals("Loved it", backend.store.comments.get(3).comment);

        // the name on the comment just posted opens the author's profile
        row(list, 0).findViewById(R.id.linearLayoutUserName).performClick();
        // The profile screen is built from the intent the name tap started, which shows that the
        // intent carries enough to load the author.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("@sara", ((TextView) profile.findViewById(R.id.subdomain)).getText().toString());
    }

    @Test
    public void byIdDeletesOwnCommentAndOpensTag() throws Exception {
        logIn("sara");
        // Opened by id alone, the screen loads post 2 itself; that post has one comment, written
        // by the logged-in user, so the delete option applies to it.
        WriteNewComment screen = open(new Intent().putExtra("reflectionId", 2L));
        RecyclerView list = screen.findViewById(R.id.rvComments);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Morning run", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        // `clickTag` taps the first tag span in the body, and the started intent names the tag
        // without its "#".
        assertEquals("running", clickTag(screen.findViewById(R.id.message_body), 0).getStringExtra("hashTag"));

        // The options icon asks for confirmation, and only the positive button deletes. Afterwards
        // the row, the count and the server's comment with id 3 are all gone.
        row(list, 0).findViewById(R.id.timeLineOptions).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("0", ((TextView) screen.findViewById(R.id.tvCommentCount)).getText().toString());
        assertTrue(backend.store.comments.stream().noneMatch(c -> c.id == 3));
    }

    @Test
    public void commentsArePagedOnScroll() throws Exception {
        // Adds 20 comments to reflection 1 from another user, with ids from 100 so they never
        // clash with the seeds. That makes 22 in all, and the first page holds 20 of them.
        for (int i = 0; i < 20; i++) {
            BackendServer.Comment c = new BackendServer.Comment();
            c.id = 100 + i;
            c.reflectionId = 1;
            c.userId = "u2";
            c.comment = "c" + i;
            c.dateAdded = new Date(i * 1000L);
            backend.store.comments.add(c);
        }
        logIn("sara");
        WriteNewComment screen = openPost(1);
        RecyclerView list = screen.findViewById(R.id.rvComments);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20);
        assertEquals(20, list.getAdapter().getItemCount());
        // Reaching the last row of the first page asks for the next page, which brings the
        // remaining 2 comments, so the list grows from 20 to 22.
        list.scrollToPosition(19);
        await(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void emptyCommentAddsNothingAndUnknownPostShowsError() throws Exception {
        logIn("sara");
        WriteNewComment screen = openPost(1);
        RecyclerView list = screen.findViewById(R.id.rvComments);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Sending with an empty box must not reach the server: the row count, the counter and the
        // server's three comments stay the same after `settle`.
        screen.findViewById(R.id.btnSendNewComment).performClick();
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", ((TextView) screen.findViewById(R.id.tvCommentCount)).getText().toString());
        assertEquals(3, backend.store.comments.size());

        // An id the server does not know ends in the generic Error toast rather than an empty
        // screen.
        open(new Intent().putExtra("reflectionId", 999L));
        await(() -> context().getString(R.string.Error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSecondCommentScreenLeavesTheFirstOnItsOwnPost() throws Exception {
        logIn("sara");
        WriteNewComment first = openPost(1);
        RecyclerView list = first.findViewById(R.id.rvComments);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A second screen opened for post 2 must not move the first screen onto post 2: the
        // comment sent from the first is stored against reflection 1, and only its own list and
        // count change.
        openPost(2);
        ((EditText) first.findViewById(R.id.etComment)).setText("Back on the first");
        first.findViewById(R.id.btnSendNewComment).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(1, backend.store.comments.get(3).reflectionId);
        assertEquals("3", ((TextView) first.findViewById(R.id.tvCommentCount)).getText().toString());
    }

    @Test
    public void pageTwoFollowsAFailedTryAndARefreshPulledWhileItLoads() throws Exception {
        // Twenty extra comments make 22 on reflection 1, so one page of 20 loads first and page 2
        // holds the last 2.
        for (long id = 100; id < 120; id++) {
            BackendServer.Comment more = new BackendServer.Comment();
            more.id = id;
            more.reflectionId = 1;
            more.userId = "u3";
            more.comment = "more " + id;
            more.dateAdded = new Date(id);
            backend.store.comments.add(more);
        }
        logIn("sara");
        WriteNewComment screen = openPost(1);
        RecyclerView list = screen.findViewById(R.id.rvComments);
        View progress = screen.findViewById(R.id.marker_progress);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // page 2 fails once: the post is gone at the server while it is asked for
        BackendServer.Reflection post = backend.store.reflections.get(0);
        // While the lock is held, the page-2 request has started (the progress bar shows) but gets
        // no answer. The post is removed before the lock is let go, so that request fails; the bar
        // hides on failure and the post is put back.
        synchronized (backend.store) {
            scrollToEnd(list, progress);
            backend.store.reflections.remove(post);
        }
        await(() -> progress.getVisibility() == View.GONE);
        backend.store.reflections.add(post);
        // then a pull to refresh comes while page 2 is loading
        synchronized (backend.store) {
            scrollToEnd(list, progress);
            pullToRefresh(screen.findViewById(R.id.swipeContainer));
        }
        await(() -> list.getAdapter().getItemCount() == 22);
    }

    /** Scrolls to the last comment until the next page is asked for; the caller holds the server back. */
    private static void scrollToEnd(RecyclerView list, View progress) {
        // Going back to the top first makes the jump to position 19 a real scroll, even on the
        // second call when the list already sits at the end. The visible bar shows that the page
        // request was sent.
        list.scrollToPosition(0);
        await(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        list.scrollToPosition(19);
        await(() -> progress.getVisibility() == View.VISIBLE);
    }
}
