package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.MyFirebaseInstanceIDService;
import com.alrenor.com.activity.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

public class PushJobsTest extends AppTest {
    private static RemoteMessage push(String body) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.notification.title", "Alrenor");
        b.putString("gcm.notification.body", body);
        return new RemoteMessage(b);
    }

    @Test
    public void pushIsPostedInBackgroundAndInApp() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Boolean was = MainActivity.isForeground;
        try {
            MainActivity.isForeground = false;
            service.onMessageReceived(push("You got a new message"));
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals("You got a new message", n.extras.getString(Notification.EXTRA_TEXT));

            MainActivity.isForeground = true;
            service.onMessageReceived(push("Someone replied"));
            assertEquals(1, shadowOf(nm).size());
            n = shadowOf(nm).getNotification(0);
            assertEquals("Someone replied", n.extras.getString(Notification.EXTRA_TEXT));
            // The in-app path makes its channel and lets a tap dismiss the notification.
            assertNotNull(nm.getNotificationChannel("0"));
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

            // A data-only message posts nothing new.
            Bundle data = new Bundle();
            data.putString("type", "message");
            service.onMessageReceived(new RemoteMessage(data));
            assertEquals("Someone replied", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        } finally {
            MainActivity.isForeground = was;
        }
    }

    @Test
    public void tokenRefreshSendsDeviceToken() throws Exception {
        logIn("sara");
        BackendServer.User sara = backend.store.users.get(0);
        sara.deviceToken = "stale";
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        await(() -> !"stale".equals(sara.deviceToken));
        // Without Play services the instance id has no token here; the stand-in stores what the app handed it.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sara.deviceToken);
    }
}
