/*
 * Checks where MainActivity leads at start. Without a stored token it starts LoginActivity exactly
 * once and finishes. With a token it shows four bottom tabs with messages selected and the message
 * input fragment under tag "1".
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.base.MessageInputFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vanniktech.emoji.EmojiManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {
    @Test
    public void withoutTokenTheLoginScreenOpens() {
        // verifyInstalled throws unless an emoji provider was installed when the application
        // started.
        EmojiManager.getInstance().verifyInstalled();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second query returning null shows that the login screen was started exactly once.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withTokenTheMessagesTabShows() throws Exception {
        logIn("sara");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets the start-up requests made with the token finish before the UI is checked.
        settle();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.navigation_messsages, nav.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1") instanceof MessageInputFragment);
    }
}
