/*
 * Checks session handling as MainActivity starts: a token close to expiry is refreshed and the
 * device token is sent, a revoked token clears every preference and leads to the login screen, and
 * a service built without a token sends none. Tokens and expiries are read back from both the
 * preferences and backend.store.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

public class SessionJobsTest extends AppTest {
    @Test
    public void tokenNearExpiryIsRefreshedAndDeviceTokenSent() throws Exception {
        String old = logIn("sara");
        // EXPIRES_IN is in seconds; one hour ahead counts as close enough to refresh.
        long soon = System.currentTimeMillis() / 1000 + 3600;
        prefs().edit().putLong("EXPIRES_IN", soon).apply();
        BackendServer.User sara = backend.store.users.get(0);
        // A stale device token on the server makes the upload visible.
        sara.deviceToken = "stale";
        String fcm = issueDeviceToken("fcm-session");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until USER_TOKEN differs from the old token and fcm_token is no longer "x".
        await(() -> !old.equals(prefs().getString("USER_TOKEN", old)) && !"x".equals(prefs().getString("fcm_token", null)));
        String token = prefs().getString("USER_TOKEN", "");
        assertEquals("u1", backend.store.tokens.get(token).userId);
        // The saved expiry equals the server's expiry for the new token.
        assertEquals(backend.store.tokens.get(token).expires, prefs().getLong("EXPIRES_IN", 0));
        assertTrue(backend.store.refreshTokens.containsKey(prefs().getString("REFRESH_TOKEN", "")));
        assertEquals(fcm, sara.deviceToken);
        assertEquals(fcm, prefs().getString("fcm_token", null));
    }

    @Test
    public void a401ClearsPrefsAndOpensLogin() {
        // Ten days ahead, so the token's expiry gives no reason to refresh and the request goes
        // out with "revoked", which the backend answers with 401.
        long later = System.currentTimeMillis() / 1000 + 10 * 24 * 3600;
        prefs().edit().putString("USER_TOKEN", "revoked").putString("REFRESH_TOKEN", "gone").putLong("EXPIRES_IN", later).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(main::isFinishing);
        assertTrue(prefs().getAll().isEmpty());
        boolean login = false;
        // Drains every started intent, since others may be started before the login screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            login |= LoginActivity.class.getName().equals(i.getComponent().getClassName());
        assertTrue(login);
    }

    @Test
    public void aServiceWithoutTokenDoesNotSendAnEarlierOne() throws Exception {
        ApiClient.createAuthenticatedService(AccountService.class, logIn("sara"));
        // A token given to an earlier authenticated service must not leak into one built without a
        // token: the request gets 401.
        assertEquals(401, ApiClient.createService(AccountService.class).profile().execute().code());
    }
}
