/*
 * Robolectric tests of ProfileActivity when it is opened for a UserProfile passed as the "profile"
 * extra. They cover the header, the paged list of that user's reflections, the message, report and
 * block buttons, and the handling of an expired session. open builds a resumed activity for a
 * given user id and username. rows reads the list's item count, which await polls while pages
 * load. Each test logs a user in first and seeds or alters backend.store, so the changes the
 * activity makes at the server can be checked there.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.activity.SendAlrenorActivity;
import com.alrenor.com.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import backend.BackendServer;

public class ProfileJobsTest extends AppTest {
    private static ProfileActivity open(String userId, String username) {
        Intent i = new Intent(context(), ProfileActivity.class)
                .putExtra("profile", new UserProfile(null, "Omar Khalil", userId, username, false));
        return Robolectric.buildActivity(ProfileActivity.class, i).setup().get();
    }

    private static int rows(ProfileActivity a) {
        RecyclerView rv = a.findViewById(R.id.rvReflection);
        // The adapter is null until the first page arrives, so this returns 0 instead of throwing
        // while await keeps polling.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void anotherUsersProfileShowsHeaderPagesReflectionsAndSends() throws Exception {
        logIn("sara");
        // Adds eleven posts for u2, with ids 100 to 110 and dates one second apart, on top of the
        // one post the store already holds for u2.
        for (int n = 0; n < 11; n++) {
            BackendServer.Reflection r = new BackendServer.Reflection();
            r.id = 100 + n;
            r.userId = "u2";
            r.title = "Post " + n;
            r.text = "Some text number " + n;
            r.dateAdded = new Date(1000L * n);
            backend.store.reflections.add(r);
        }
        ProfileActivity a = open("u2", "omar");
        // The first page shows 10 of those 12 posts.
        await(() -> rows(a) == 10);
        assertEquals("Omar Khalil", ((TextView) a.findViewById(R.id.name_user)).getText().toString());
        assertEquals("@omar", ((TextView) a.findViewById(R.id.subdomain)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.rvReflection);
        // Scrolling far past the end reaches the last row, which loads the next page; 10 plus the
        // remaining 2 gives the 12 awaited next.
        rv.scrollBy(0, 100000);
        await(() -> rows(a) == 12);

        a.findViewById(R.id.message_box).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(SendAlrenorActivity.class.getName(), send.getComponent().getClassName());
        // The message screen gets the same profile, identified by its user id.
        assertEquals("u2", ((UserProfile) send.getSerializableExtra("profile")).getUserId());
    }

    @Test
    public void blankIdIsFilledThenReportBlockAndUnblockReachTheUser() throws Exception {
        logIn("sara");
        // An empty user id: the activity still reaches u2's data, as the single listed post and
        // the report entry below show.
        ProfileActivity a = open("", "omar");
        await(() -> rows(a) == 1);
        assertEquals("Morning run", ((TextView) ReflectionJobsTest.row(a.findViewById(R.id.rvReflection), 0)
                .findViewById(R.id.tvTitle)).getText().toString());
        a.findViewById(R.id.report_btn).performClick();
        confirm();
        // Waits for the exact entry the server records for this report, which puts the user id
        // first.
        await(() -> backend.store.reports.contains("user:u2:10:I don't like this"));
        // Once the report is accepted, the button stays disabled.
        assertTrue(!a.findViewById(R.id.report_btn).isEnabled());

        // sara is the first stored user; her blocked set shows whether the block and unblock
        // reached the server.
        BackendServer.User sara = backend.store.users.get(0);
        a.findViewById(R.id.block_btn).performClick();
        confirm();
        await(() -> sara.blocked.contains("u2"));
        // The second tap unblocks without a confirmation dialog, so confirm() is not called.
        a.findViewById(R.id.block_btn).performClick();
        await(() -> sara.blocked.isEmpty());
        // Builds the blockGet request without sending it, only to check which HTTP method the
        // service declares for it.
        assertEquals("GET", ApiClient.createService(AccountService.class).blockGet().request().method());
        failedBlockAsksAgain(a);
    }

    /** Omar's account is gone at the server, so a block fails: the next tap asks to block again. */
    static void failedBlockAsksAgain(Activity a) {
        // With u2 removed from the store, the block request fails at the server.
        backend.store.users.removeIf(u -> u.id.equals("u2"));
        a.findViewById(R.id.block_btn).performClick();
        confirm();
        await(() -> "Block was not succeeded".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.block_btn).performClick();
        // The failed block did not switch the button to its unblock state, so the next tap asks
        // for confirmation again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownProfileHidesActionsAndExpiredSessionOpensLogin() throws Exception {
        // omar viewing his own profile: the message and block actions are hidden.
        logIn("omar");
        ProfileActivity own = open("u2", "omar");
        assertEquals(View.GONE, own.findViewById(R.id.message_box).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.block_btn).getVisibility());
        // Lets the pending loads finish before the session is switched to sara.
        settle();

        logIn("sara");
        ProfileActivity a = open("u2", "omar");
        settle();
        // Dropping every token makes sara's stored session invalid at the server.
        backend.store.tokens.clear();
        a.findViewById(R.id.block_btn).performClick();
        confirm();
        await(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The rejected request finishes the screen, opens login and clears every stored
        // preference.
        assertTrue(prefs().getAll().isEmpty());
    }
}
