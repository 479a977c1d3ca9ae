/*
 * Drives SettingActivity under Robolectric against BackendServer and checks both the screen and
 * the server's Store afterwards. It covers profile display and switches, e-mail confirmation,
 * photo removal, page links, Facebook unlinking and logout. Each test logs in as the seeded user
 * sara and reads her server-side record through user(), because backend.store is reached directly
 * in the same JVM. Clicks start HTTP calls that answer later, so every effect of a click is
 * checked through await instead of at once.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alrenor.com.activity.AboutActivity;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.SettingActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class SettingsJobsTest extends AppTest {
    /**
     * Throws NoSuchElementException when no user has that subdomain. The match is exact and
     * case-sensitive, unlike the server's own user(), which also ignores case and accepts ids.
     */
    private static BackendServer.User user(String name) {
        return backend.store.users.stream().filter(u -> u.subdomain.equals(name)).findFirst().get();
    }

    private static SettingActivity openSettings() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Returns only once the on-screen name equals the stored name, so any cached value has
        // been replaced by the profile answer. user("sara") is looked up again on every poll.
        await(() -> ((TextView) a.findViewById(R.id.profile_name)).getText().toString().equals(user("sara").name));
        return a;
    }

    @Test
    public void showsCachedValuesThenServerProfileAndSwitchSendsUpdate() throws Exception {
        logIn("sara");
        prefs().edit().putString("NAME_KEY", "Cached Name").apply();
        SettingActivity a;
        // The stand-in answers only after the lock is released, so the cached values are seen first.
        synchronized (backend.store) {
            // BackendServer.api runs route inside synchronized (store), so while this block holds
            // the same monitor the profile request waits. The asserts inside can therefore only
            // see values from preferences.
            a = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals("Cached Name", ((TextView) a.findViewById(R.id.profile_name)).getText().toString());
            assertEquals("@sara", ((TextView) a.findViewById(R.id.profile_email)).getText().toString());
        }
        // A is assigned inside the synchronized block, and the lambda below needs an effectively
        // final copy.
        SettingActivity s = a;
        await(() -> ((TextView) s.findViewById(R.id.profile_name)).getText().toString().equals("Sara Haddad"));
        assertTrue(((Switch) a.findViewById(R.id.push_switch)).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.verified).getVisibility());
        // The server's name is also written back to NAME_KEY, replacing the cached one.
        assertEquals("Sara Haddad", prefs().getString("NAME_KEY", ""));

        // Each click sends account/update, and the stored flag goes from true to false.
        // updateProfile changes the name only for a non-blank name in the request, so the final
        // check shows the name survived both updates.
        a.findViewById(R.id.push_switch).performClick();
        await(() -> !user("sara").notifyPush);
        a.findViewById(R.id.appear_in_search).performClick();
        await(() -> !user("sara").appearInSearch);
        assertEquals("Sara Haddad", user("sara").name);
    }

    @Test
    public void confirmEmailAndRemovePhoto() throws Exception {
        logIn("sara");
        // Cleared in the store before the screen opens, so the profile answer reports an
        // unconfirmed address and the confirm button is shown.
        user("sara").emailConfirmed = false;
        SettingActivity a = openSettings();
        View confirm = a.findViewById(R.id.confirm_email_btn);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        await(() -> confirm.getVisibility() == View.GONE);
        // sendconfirmationemail records the mail as "confirm:" plus the address and answers SENT.
        // The toast is compared with the app's own string resource.
        assertTrue(backend.store.mails.contains("confirm:sara@example.com"));
        assertEquals(a.getString(R.string.CheckEmail), ShadowToast.getTextOfLatestToast());

        View delete = a.findViewById(R.id.deleteImage);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        await(() -> delete.getVisibility() == View.GONE);
        // The removephoto endpoint nulls color as well as photo, and this checks the second.
        assertNull(user("sara").color);
    }

    @Test
    public void pagesOpenAndFacebookUnlinks() throws Exception {
        logIn("sara");
        SettingActivity a = openSettings();
        a.findViewById(R.id.about_btn).performClick();
        a.findViewById(R.id.btnTermsAndConditions).performClick();
        a.findViewById(R.id.btnPrivacyPolicy).performClick();
        // Started intents come back most recent first, so the expected suffixes run in reverse
        // order of the three clicks.
        for (String page : new String[]{"privacy", "terms", "About"}) {
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(AboutActivity.class.getName(), i.getComponent().getClassName());
            assertTrue(i.getStringExtra("url").endsWith(page));
        }

        View progress = a.findViewById(R.id.marker_progress);
        // The first DELETE account/unlinkfacebook removes the seeded facebook entry from logins.
        // The hidden progress view marks the end of the call.
        a.findViewById(R.id.unlink_facebook_account).performClick();
        await(() -> progress.getVisibility() == View.GONE);
        assertFalse(user("sara").logins.containsKey("facebook"));
        // Nothing left to unlink: the stand-in refuses and the screen says so.
        a.findViewById(R.id.unlink_facebook_account).performClick();
        // This time logins has no facebook key, so the server throws Fail(400) with status false.
        // The wait also needs a toast, because the progress view alone is already GONE.
        await(() -> progress.getVisibility() == View.GONE && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.InternetIssue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutFromProfileTabOpensLogin() throws Exception {
        logIn("sara");
        // Set here so the logout can be seen to call removedevicetoken, which nulls it.
        user("sara").deviceToken = "device-1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        settle();
        main.findViewById(R.id.btnSetting).performClick();
        // The settings screen is started for a result. The same intent builds SettingActivity
        // below and names the request in receiveResult.
        Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        s.findViewById(R.id.logout_btn).performClick();
        await(s::isFinishing);
        assertNull(user("sara").deviceToken);
        // Logout empties every preference, not only the session token.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("isLogout", false));

        // Hands the logout result back to MainActivity. With isLogout set, it must start
        // LoginActivity and finish itself.
        shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
