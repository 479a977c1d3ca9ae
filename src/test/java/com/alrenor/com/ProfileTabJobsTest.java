/*
 * Robolectric tests of the profile tab of MainActivity, the fragment tagged "4" that the
 * navigation_settings item opens. openProfileTab logs sara in and builds the activity. It taps
 * that item, waits until the fragment has a view and keeps the view in tab, then waits for the
 * header name to show that the profile has loaded. addReflection seeds posts for u1 in the backend
 * store. layout gives the list a fixed size so it binds rows and can scroll. NATIVE graphics mode
 * is used so decoded bitmaps carry real pixels for the avatar check.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.SettingActivity;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import backend.BackendServer;

/** Job 13: the profile tab of MainActivity (TimelineFragment). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTabJobsTest extends AppTest {
    /**
     * The activity and the tab's root view, both set by openProfileTab; the tests use them only
     * after calling it.
     */
    private MainActivity main;
    private View tab;

    private void openProfileTab() throws Exception {
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.navigation_settings).performClick();
        // The fragment can exist before its view is created, so both are awaited before
        // requireView is called.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("4") != null
                && main.getSupportFragmentManager().findFragmentByTag("4").getView() != null);
        tab = main.getSupportFragmentManager().findFragmentByTag("4").requireView();
        // The name appears only once the profile request has been answered, so the tests start
        // from a loaded header.
        await(() -> "Sara Haddad".equals(text(R.id.name_user)));
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static void addReflection(String title, Date added) {
        BackendServer.Reflection r = new BackendServer.Reflection();
        // Ids follow the store's current size, so successive calls get distinct ids; with 3 posts
        // stored the next two get 203 and 204.
        r.id = 200 + backend.store.reflections.size();
        r.userId = "u1";
        r.title = title;
        r.text = "text of " + title;
        r.dateAdded = added;
        backend.store.reflections.add(r);
    }

    /**
     * A RecyclerView that was never measured has no size and binds no rows. This gives it an exact
     * 1080 by 800 size so rows appear and scrollBy can move.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
    }

    /** Pulls the list down: what SwipeRefreshLayout calls when the user releases past the threshold. */
    @Test
    public void headerAndOwnReflectionsPagedAndRefreshed() throws Exception {
        // Twelve posts dated 1,000,000 ms down to 989,000 ms. Together with sara's existing post
        // they make 13: a first page of 10, then 3 more after scrolling.
        for (int i = 0; i < 12; i++) addReflection("old " + i, new Date(1000L * (1000 - i)));
        openProfileTab();
        assertEquals("@sara", text(R.id.subdomain));
        ImageView avatar = tab.findViewById(R.id.profile_image);
        // the server's avatar for sara: a #e57373 square (Glide decodes it as RGB 565)
        await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10)) > 0xD0
                && Color.green(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10)) < 0x80);

        RecyclerView list = tab.findViewById(R.id.rvTimeLine);
        // The first page holds 10 posts.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        layout(list);
        list.scrollBy(0, 100000);
        // Scrolling to the end loads the rest, which brings the count to 13.
        await(() -> list.getAdapter().getItemCount() == 13);

        // Dated now, this post is newer than every seeded one.
        addReflection("Fresh", new Date());
        pullToRefresh(tab.findViewById(R.id.swipeContainer));
        // A refresh reloads from the first page, so the count drops back to 10.
        await(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling to the top and laying out again binds position 0, so its view holder can be
        // read.
        list.scrollToPosition(0);
        layout(list);
        assertEquals("Fresh", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void noReflectionsShowsTheEmptyText() throws Exception {
        // With no u1 posts, the tab's first load comes back empty.
        backend.store.reflections.removeIf(r -> r.userId.equals("u1"));
        openProfileTab();
        await(() -> tab.findViewById(R.id.tvEmptyTimeLines).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareAccountTextAndSnapchat() throws Exception {
        openProfileTab();
        tab.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with a line that holds sara's profile address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nsara.alrenor.com"));

        // without Snapchat: a toast, nothing handed over
        SnapCreativeKitApi.sent.clear();
        tab.findViewById(R.id.btnSnapchat).performClick();
        assertEquals(main.getString(R.string.SnapchatNotInstalled), ShadowToast.getTextOfLatestToast());
        assertTrue(SnapCreativeKitApi.sent.isEmpty());

        // Registering a launcher activity for the Snapchat package makes the app see Snapchat as
        // installed, so the same tap now sends an item.
        ComponentName snap = new ComponentName("com.snapchat.android", "com.snapchat.android.LandingPageActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(snap);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(snap, launcher);
        tab.findViewById(R.id.btnSnapchat).performClick();
        await(() -> !SnapCreativeKitApi.sent.isEmpty());
        assertEquals("sara.alrenor.com", SnapCreativeKitApi.sent.get(0).getAttachmentUrl());
        // The item carries the address as its attachment URL and a non-empty photo file.
        assertTrue(SnapCreativeKitApi.sent.get(0).getSnapPhoto().getFile().length() > 0);
    }

    @Test
    public void settingsRoundTrip() throws Exception {
        openProfileTab();
        tab.findViewById(R.id.btnSetting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen gets the current name, the account's email under the "subDomain"
        // key, and the name of an image file in the app's files directory.
        assertEquals("Sara Haddad", settings.getStringExtra("name"));
        assertEquals("sara@example.com", settings.getStringExtra("subDomain"));
        assertTrue(main.getFileStreamPath(settings.getStringExtra("image")).exists());

        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("name", "Sara H."));
        // The header takes the name returned in the result as soon as the result is delivered,
        // without a server round trip.
        assertEquals("Sara H.", text(R.id.name_user));

        // logged out in settings: the login screen opens
        tab.findViewById(R.id.btnSetting).performClick();
        settings = shadowOf(main).getNextStartedActivity();
        // A result with isLogout set opens the login screen and finishes MainActivity.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("isLogout", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
