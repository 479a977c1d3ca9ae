/*
 * Robolectric tests of the login screen that drive LoginActivity through its widgets, then check
 * the intents it starts, the preferences it writes and the fake backend's store it shares with
 * AppTest. openLogin runs before every test: it clears the static snackbar manager and builds a
 * fresh, resumed activity. Password logins go through logInWith, which fills both fields and taps
 * the button. Facebook logins go through facebookAnswers, which fakes the SDK's reply to its own
 * login activity. Effects that depend on a server answer are waited for with await, while effects
 * of the tap itself are asserted at once.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.RegisterActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class LoginJobsTest extends AppTest {
    /**
     * The activity under test, replaced before every test so no state carries over between tests.
     */
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        freshSnackbars();
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks once this returns.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Both fields are filled before the click, because the click is what reads them and starts the
     * login.
     */
    private void logInWith(String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Taps the Facebook button and answers the SDK's login activity with a token whose user id is the same key. */
    private void facebookAnswers(String key) throws Exception {
        FacebookSdk.setFacebookDomain("invalid"); // the SDK's own Graph calls (profile, me) fail here at once
        login.findViewById(R.id.facebook_login_button).performClick();
        // Pops the intent the SDK started for its own login screen; its request extra is needed to
        // build a matching reply.
        ShadowActivity.IntentForResult fb = shadowOf(login).getNextStartedActivityForResult();
        // The same start is also queued as a plain started activity; popping it here leaves later
        // getNextStartedActivity calls with only the screens the app opens itself.
        shadowOf(login).getNextStartedActivity();
        // The LoginClient request the SDK packed into its intent, which the result built below has
        // to echo.
        Parcelable request = fb.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is not public, so it is looked up by reflection and made accessible;
        // it is invoked with a null receiver because it is static.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The key serves as both the token string and the user id, which is why the tests find the
        // same key back as the faceBookId extra. The null arguments leave declined and expired
        // permissions and every date unset.
        AccessToken token = new AccessToken(key, FacebookSdk.getApplicationId(), key, Arrays.asList("public_profile", "email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Answers the recorded request with RESULT_OK and the result parcel under the key the SDK
        // reads. This routes through the activity's onActivityResult into its Facebook callback.
        shadowOf(login).receiveResult(fb.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
    }

    /** Snackbars queue behind the one a former test left current (in a static manager); start each test without it. */
    static void freshSnackbars() throws Exception {
        // The static singleton field; nulling it makes the next lookup create a new manager with
        // no current snackbar.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string exactly.
     * contentEquals compares characters, so styled or spanned text still matches. A partial match
     * does not count, and a leaf that is neither a TextView nor a ViewGroup counts as a miss.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void logInStoresTheSessionAndOpensMain() {
        logInWith("sara", "secret123");
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Defaulting to "" makes a missing token look up null, so the next line fails instead of
        // passing.
        String token = prefs().getString("USER_TOKEN", "");
        assertEquals("u1", backend.store.tokens.get(token).userId);
        // The stored expiry has to be the server's own value for this token, not one computed on
        // the device.
        assertEquals(backend.store.tokens.get(token).expires, prefs().getLong("EXPIRES_IN", 0));
        assertTrue(backend.store.refreshTokens.containsKey(prefs().getString("REFRESH_TOKEN", "")));
        assertEquals("sara", prefs().getString("USERNAME_KEY", ""));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() {
        logInWith("sara", "wrong");
        // The error is looked for anywhere under the decor view, because a snackbar attaches to
        // the window rather than to a known view.
        await(() -> shows(login.getWindow().getDecorView(), login.getString(R.string.InvalidCredentials)));
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("USER_TOKEN"));
    }

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() {
        logInWith("sara", "");
        // Checked right after the click without waiting: an empty field is rejected before any
        // progress is shown.
        assertEquals(View.GONE, login.findViewById(R.id.marker_progress).getVisibility());
        await(() -> shows(login.getWindow().getDecorView(), login.getString(R.string.InvalidCredentials)));
        // No token exists in the store, so no login request reached the server.
        assertTrue(backend.store.tokens.isEmpty());
    }

    @Test
    public void facebookLoginHandsFacebookIdToMain() throws Exception {
        facebookAnswers("fb-sara");
        await(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The key given to the fake Facebook reply travels on to MainActivity unchanged.
        assertEquals("fb-sara", main.getStringExtra("faceBookId"));
        assertTrue(main.getBooleanExtra("isIntegrateWithFacebook", false));
        // The Facebook login also leaves a session for user u1 in the preferences.
        assertEquals("u1", backend.store.tokens.get(prefs().getString("USER_TOKEN", "")).userId);
    }

    @Test
    public void unknownFacebookUserRegistersAndMainLinksTheAccount() throws Exception {
        facebookAnswers("fb-omar");
        // Waits for any started activity, because the registration screen opens only after the
        // server has answered for the unknown Facebook id.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The extra is present but empty.
        assertEquals("", register.getStringExtra("email"));
        logIn("omar"); // the session the registration leaves
        // Answers the registration intent itself, so the activity matches this result to the
        // request it made.
        shadowOf(login).receiveResult(register, Activity.RESULT_OK, new Intent());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals("fb-omar", main.getStringExtra("faceBookId"));
        assertFalse(main.getBooleanExtra("isIntegrateWithFacebook", true));
        // At this point the account is not linked: the second stored user still has no facebook
        // entry.
        assertNull(backend.store.users.get(1).logins.get("facebook"));
        // Starting MainActivity with the intent it was handed is what makes the link, as the next
        // line waits to see.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        await(() -> "fb-omar".equals(backend.store.users.get(1).logins.get("facebook")));
    }
}
