/*
 * Tests for the reflection composer on the main screen's messages tab. `compose` fills the title
 * and body fields and taps send on the `main` activity that each test builds first. The first test
 * checks the per-field minimum-length errors and that nothing reaches the server. The second
 * visits the profile tab once so its timeline exists, posts from the messages tab, and expects the
 * app to switch back to the profile tab with the new post at the top.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 10: the composer on the messages tab posts a reflection and shows it on the profile tab. */
public class ComposerJobsTest extends AppTest {

    /**
     * Set by each test before `compose` is called; the helpers read their fields from it.
     */
    private MainActivity main;

    private void compose(String title, String text) {
        ((EditText) main.findViewById(R.id.tvTitle)).setText(title);
        ((EditText) main.findViewById(R.id.message_box)).setText(text);
        main.findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void shortTitleOrTextGetsAFieldErrorAndNothingIsPosted() throws Exception {
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // A valid title with a short body raises the error only on the body field and leaves the
        // title's error null; the next call reverses this with a one-letter title.
        compose("My day", "Too short");
        assertEquals(main.getString(R.string.MinimumReflectionsBody),
                ((EditText) main.findViewById(R.id.message_box)).getError().toString());
        assertNull(((EditText) main.findViewById(R.id.tvTitle)).getError());

        compose("M", "Long enough text here");
        assertEquals(main.getString(R.string.MinimumReflectionsTitle),
                ((EditText) main.findViewById(R.id.tvTitle)).getError().toString());
        // After `settle` the server still holds only its three seeded reflections, so neither
        // failed send posted anything.
        settle();
        assertEquals(3, backend.store.reflections.size());
    }

    @Test
    public void postedReflectionOpensTheProfileTabWithThePostOnTop() throws Exception {
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile tab is opened first so its timeline view exists and holds the account's one
        // existing post. Only then does the test go back to the messages tab to compose.
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_settings);
        await(() -> main.findViewById(R.id.rvTimeLine) != null);
        RecyclerView timeline = main.findViewById(R.id.rvTimeLine);
        await(() -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() == 1);
        nav.setSelectedItemId(R.id.navigation_messsages);
        settle();

        compose("My day", "A walk by the sea #calm");
        // The new reflection is appended to the server's list after the three seeds, at index 3.
        await(() -> backend.store.reflections.size() == 4);
        assertEquals("My day", backend.store.reflections.get(3).title);
        assertEquals("A walk by the sea #calm", backend.store.reflections.get(3).text);
        // The app selects the profile tab again by itself, and the timeline grows from 1 to 2. Row
        // 0 must be laid out before its view is read, and the composer's body is cleared after a
        // successful post.
        await(() -> nav.getSelectedItemId() == R.id.navigation_settings && timeline.getAdapter().getItemCount() == 2
                && timeline.findViewHolderForAdapterPosition(0) != null);
        View top = timeline.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("My day", ((TextView) top.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.message_box)).getText().toString());
    }
}
