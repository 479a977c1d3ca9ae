package com.alrenor.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.model.TokenResponse;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app in Robolectric against the backend stand-in, started once and reset to its seed before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final BackendServer backend;

    static {
        try {
            backend = BackendServer.start(0);
        } catch (Exception e) {
            // A start failure aborts class initialisation, so every test in the subclasses errors
            // instead of running without a server.
            throw new RuntimeException(e);
        }
        // Set in the static block, so they exist before any test code runs.
        System.setProperty("alrenor.api.url", backend.apiUrl());
        System.setProperty("alrenor.www.url", backend.wwwUrl());
    }

    @Before
    public void resetBackend() throws Exception {
        // Runs before every test, so data written by one test never reaches the next.
        backend.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds (Retrofit answers arrive there), for at most 10 s. */
    protected static void await(BooleanSupplier done) {
        // The deadline counts wall time, including the 20 ms sleeps, so a condition that never
        // holds fails after about 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs everything queued on the main looper, where results from background
            // threads are posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The pause gives the HTTP threads time to post their results before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending answers arrive without waiting for anything in particular. */
    protected static void settle() {
        // 25 rounds of idle plus 20 ms, about half a second, with no condition to end early.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps the positive button of the dialog on screen. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first ListView in a view tree, e.g. the list of an options popup. */
    protected static ListView findList(View v) {
        // Depth-first with children in order, so the first ListView found that way wins; null when
        // there is none.
        if (v instanceof ListView) return (ListView) v;
        // The instanceof check also ends the loop at once for views that are not ViewGroups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Pulls to refresh as a user does: the layout's own listener is called. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field of SwipeRefreshLayout. Reading it by reflection calls the
        // same listener a pull would, and throws NoSuchFieldException if the field is not there.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /**
     * Sends what a tap asked for while the stand-in is held, then waits until it has done it without
     * running the main looper, where its answer stays queued.
     */
    protected static void awaitAtServer(BooleanSupplier done) throws InterruptedException {
        // While the lock is held the server cannot act on the store, so this idle only sends the
        // requests the tap queued.
        synchronized (backend.store) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Polls up to 500 times at 20 ms, about 10 s, checking done under the lock. Unlike await,
        // it does not fail when the time runs out.
        for (int i = 0; i < 500; i++) {
            synchronized (backend.store) {
                if (done.getAsBoolean()) break;
            }
            Thread.sleep(20);
        }
        // A final pause after done holds, giving the reply time to reach the client.
        Thread.sleep(300);
    }

    /**
     * Plays Play services' part: leaves an issued FCM token in firebase-iid 20.0.1's own store
     * (key subtype|T|sender|scope, JSON value), where FirebaseInstanceId.getToken() reads it. The
     * store is kept in a static field, made with the preferences of the first test's application.
     */
    protected static String issueDeviceToken(String token) throws Exception {
        FirebaseApp app = FirebaseApp.getInstance();
        // Takes the second colon-separated part of the Firebase application id; an id without a
        // colon throws ArrayIndexOutOfBoundsException.
        String sender = app.getOptions().getApplicationId().split(":")[1];
        String issued = new JSONObject().put("token", token).put("appVersion", "1")
                .put("timestamp", System.currentTimeMillis()).toString();
        // Called only for its effect, so that the static store exists before the fields are
        // searched.
        FirebaseInstanceId.getInstance();
        // Searches every static field's type for a SharedPreferences member and writes the token
        // there, so no private field name is hard-coded.
        for (Field f : FirebaseInstanceId.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            for (Field p : f.getType().getDeclaredFields()) {
                if (p.getType() != SharedPreferences.class) continue;
                f.setAccessible(true);
                // The entry is written with commit, so it is in place by the time this method
                // returns.
                p.setAccessible(true);
                ((SharedPreferences) p.get(f.get(null))).edit().putString("|T|" + sender + "|*", issued).commit();
            }
        }
        return token;
    }

    /** Logs in through the app's own AccountService and stores the session as the login screen does. */
    protected static String logIn(String username) throws Exception {
        // A real login call run synchronously on the test thread with the fixed password
        // secret123, so every user logged in here must accept that password.
        TokenResponse t = ApiClient.createService(AccountService.class)
                .login(username, "secret123", "password", "offline_access").execute().body();
        // The keys match those LoginActivity writes, and fcm_token is set to "x" as well, so
        // screens that read it find a value.
        prefs().edit().putString("USER_TOKEN", t.getAccessToken()).putString("REFRESH_TOKEN", t.getRefreshToken())
                .putLong("EXPIRES_IN", Long.parseLong(t.getExpiresIn())).putString("USERNAME_KEY", username)
                .putString("fcm_token", "x").apply();
        return t.getAccessToken();
    }
}
