/*
 * Robolectric tests of MyFirebaseMessagingService. The first test covers how an incoming message
 * becomes a notification when MainActivity.isForeground is false or true, and checks that a
 * data-only message posts nothing. The second covers how a refreshed device token reaches the
 * server for the logged-in user. push builds a RemoteMessage carrying a notification payload, with
 * a fixed title and the given body. opens reads the component that a notification's content intent
 * targets, using the intent Robolectric saved inside the PendingIntent.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

public class PushJobsTest extends AppTest {
    private static RemoteMessage push(String body) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.notification.title", "Alrenor");
        b.putString("gcm.notification.body", body);
        // The bundle uses the keys RemoteMessage reads for a notification payload; only the body
        // changes between calls.
        return new RemoteMessage(b);
    }

    private static String opens(Notification n) {
        ComponentName c = shadowOf(n.contentIntent).getSavedIntent().getComponent();
        // Returns null when the intent names no explicit component.
        return c == null ? null : c.getClassName();
    }

    @Test
    public void pushIsPostedInBackgroundAndInApp() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // isForeground is static and shared with every other test, so its prior value is saved
        // here and restored in the finally block, including null.
        Boolean was = MainActivity.isForeground;
        try {
            MainActivity.isForeground = false;
            service.onMessageReceived(push("You got a new message"));
            // Both paths post with id 0, so the second notification replaces the first rather than
            // adding to it.
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals("You got a new message", n.extras.getString(Notification.EXTRA_TEXT));
            // The channel it posts to exists, and a tap opens the main screen.
            assertNotNull(nm.getNotificationChannel("0"));
            assertEquals(MainActivity.class.getName(), opens(n));

            MainActivity.isForeground = true;
            service.onMessageReceived(push("Someone replied"));
            // Exactly one notification: the in-app post replaced the background one.
            assertEquals(1, shadowOf(nm).size());
            n = shadowOf(nm).getNotification(0);
            assertEquals("Someone replied", n.extras.getString(Notification.EXTRA_TEXT));
            // The in-app path makes its channel and lets a tap dismiss the notification.
            assertNotNull(nm.getNotificationChannel("0"));
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            assertEquals(MainActivity.class.getName(), opens(n));

            // A data-only message posts nothing new.
            Bundle data = new Bundle();
            data.putString("type", "message");
            service.onMessageReceived(new RemoteMessage(data));
            // Notification 0 still holds the previous body, so the data-only message neither added
            // nor replaced anything.
            assertEquals("Someone replied", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        } finally {
            MainActivity.isForeground = was;
        }
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        logIn("sara");
        BackendServer.User sara = backend.store.users.get(0);
        String fcm = issueDeviceToken("fcm-refreshed");
        // Android binds firebase-iid's receiver to the app's MESSAGING_EVENT service.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Registers the created service as the binding target for its own component, so the
        // broadcast below finds it when it binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), MyFirebaseMessagingService.class), service.onBind(new Intent("com.google.firebase.MESSAGING_EVENT")));
        // The broadcast firebase-iid sends when it is issued a new token.
        context().sendBroadcast(new Intent(context(), FirebaseInstanceIdReceiver.class).setAction("com.google.firebase.MESSAGING_EVENT")
                .putExtra("wrapped_intent", new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", fcm)));
        // Passes once the service has sent the new token for sara to the server and the store has
        // saved it.
        await(() -> fcm.equals(sara.deviceToken));
    }
}
