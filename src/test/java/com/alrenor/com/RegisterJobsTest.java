/*
 * Drives the register and forgot-password screens with Robolectric against the `backend` that
 * every test inherits from AppTest. The helpers type into fields, press the one step button and
 * wait for on-screen text. toPasswordStep carries a fresh RegisterActivity through the first two
 * steps, so each test only decides how the last step ends. The tests check the screen result, what
 * landed in backend.store (users, tokens, mails) and the saved preferences.
 */
package com.alrenor.com;

import static com.alrenor.com.LoginJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.activity.ForgetPasswordActivity;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import retrofit2.Retrofit;

public class RegisterJobsTest extends AppTest {
    private RegisterActivity register;

    @Before
    public void freshSnackbars() throws Exception {
        // Runs the same static reset as LoginJobsTest before every test, so both classes start
        // from the same snackbar state when shows() looks for text.
        LoginJobsTest.freshSnackbars();
    }

    private void type(int field, String text) {
        ((EditText) register.findViewById(field)).setText(text);
    }

    /**
     * One button serves every step, so each call either moves one step on or triggers that step's
     * validation.
     */
    private void next() {
        register.findViewById(R.id.button).performClick();
    }

    private void awaitText(int text) {
        // Polls the whole decor view through LoginJobsTest.shows until the resource text appears,
        // since some messages only come after a backend round trip.
        await(() -> shows(register.getWindow().getDecorView(), register.getString(text)));
    }

    /** Steps 1 and 2 (username, name and email) through the backend, up to the password step. */
    private void toPasswordStep(String username) {
        type(R.id.subdomain_edittext, username);
        next();
        // Step 2's email field is only typed into after it turns visible, because the username
        // check answers asynchronously.
        await(() -> register.findViewById(R.id.register_email).getVisibility() == View.VISIBLE);
        type(R.id.register_name, "Nadia Saleh");
        type(R.id.register_email, username + "@example.com");
        next();
        await(() -> register.findViewById(R.id.register_password).getVisibility() == View.VISIBLE);
        // Both password fields get the same value and the terms box is left alone, so the caller
        // decides whether the final press may succeed.
        type(R.id.register_password, "secret1");
        type(R.id.register_confirm_password, "secret1");
    }

    @Test
    public void threeStepsRegisterAndLoginOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_button).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        // Building from the exact intent the login screen started lets receiveResult later route
        // the result back against that same intent.
        register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        toPasswordStep("nadia");
        ((CheckBox) register.findViewById(R.id.agree_checkbox)).setChecked(true);
        next();
        await(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Index 3 is the new user: the store holds three users beforehand, as
        // usernameRulesAndTermsStopTheSteps asserts after a refused registration.
        assertEquals("nadia@example.com", backend.store.users.get(3).email);
        // The saved USER_TOKEN must map to a backend token for the new user's id; the default ""
        // would find no token and fail here.
        assertEquals(backend.store.users.get(3).id, backend.store.tokens.get(prefs().getString("USER_TOKEN", "")).userId);
        // No stored preference value may equal the typed password "secret1".
        assertFalse(prefs().getAll().containsValue("secret1"));
        // Hands the register result to the login screen as Android would, and login must then
        // start MainActivity.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usernameRulesAndTermsStopTheSteps() {
        register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("name", "").putExtra("email", "")).setup().get();
        // A username starting with a digit is refused locally: the progress marker stays GONE, so
        // no request is sent.
        type(R.id.subdomain_edittext, "1nadia");
        next();
        assertEquals(View.GONE, register.findViewById(R.id.marker_progress).getVisibility());
        awaitText(R.string.UsernameFormat);
        // "sara" already exists in the backend, so step 1 ends with SubdomainTaken and the email
        // step stays hidden.
        type(R.id.subdomain_edittext, "sara");
        next();
        awaitText(R.string.SubdomainTaken);
        assertEquals(View.GONE, register.findViewById(R.id.register_email).getVisibility());
        toPasswordStep("nadia");
        // The terms box is unchecked, so the final press must stop with YouNeedToAccept.
        next();
        awaitText(R.string.YouNeedToAccept);
        // Still three users, so the refused attempts registered nobody.
        assertEquals(3, backend.store.users.size());
    }

    @Test
    public void forgotPasswordChecksEmailSendsAndOpensLogin() {
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        EditText email = forgot.findViewById(R.id.email_edittext);
        // An address without "@" is refused with InvalidEmailFormat before any request.
        email.setText("sara.example.com");
        forgot.findViewById(R.id.send_btn).performClick();
        await(() -> shows(forgot.getWindow().getDecorView(), forgot.getString(R.string.InvalidEmailFormat)));
        email.setText("sara@example.com");
        forgot.findViewById(R.id.send_btn).performClick();
        // peek waits without consuming the intent, so the next assertion can still take it.
        await(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        assertEquals(forgot.getString(R.string.PasswordResetConfirmation), ShadowToast.getTextOfLatestToast());
        // Exactly one reset mail, recorded by the backend as "reset:" plus the address.
        assertEquals(List.of("reset:sara@example.com"), backend.store.mails);
    }

    @Test
    public void forgotPasswordWithServerUnreachableSaysSo() throws Exception {
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.email_edittext)).setText("sara@example.com");
        // The app's services are built on click from this builder: point it at a port nobody listens on.
        Field f = ApiClient.class.getDeclaredField("retrofitBuilder");
        f.setAccessible(true);
        Retrofit.Builder api = (Retrofit.Builder) f.get(null);
        int port;
        // Port 0 lets the OS pick a free port; closing the socket when the try block ends leaves
        // nothing listening there, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        api.baseUrl("http://127.0.0.1:" + port + "/api/");
        try {
            forgot.findViewById(R.id.send_btn).performClick();
        } finally {
            // The builder is a static shared by all tests, so the backend URL is restored in
            // finally even if the click throws.
            api.baseUrl(backend.apiUrl());
        }
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(forgot.getString(R.string.InternetIssue), ShadowToast.getTextOfLatestToast());
        // A connection failure ends in the InternetIssue toast and no navigation.
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
