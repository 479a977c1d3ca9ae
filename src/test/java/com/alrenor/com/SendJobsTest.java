/*
 * Tests SendAlrenorActivity against the backend: a message sent from the profile screen reaches
 * the server, a stored card template is offered and its id sent, and length limits and empty text
 * stop a send. backend.store.messages is read afterwards, with last() taking the newest entry. One
 * test follows the whole path from the sent tab through the profile to the send screen and back,
 * checking that the send result reaches MainActivity.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.activity.SendAlrenorActivity;
import com.alrenor.com.model.TemplateList;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.storage.TemplatePreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

public class SendJobsTest extends AppTest {
    private static Intent toOmar() {
        // A recipient profile for omar, id "u2", built directly so a test can skip the profile
        // screen.
        return new Intent(context(), SendAlrenorActivity.class)
                .putExtra("profile", new UserProfile(null, "Omar Khalil", "u2", "omar", false));
    }

    private static SendAlrenorActivity open(Intent i) {
        return Robolectric.buildActivity(SendAlrenorActivity.class, i).setup().get();
    }

    private static void send(SendAlrenorActivity a, String text) {
        ((EditText) a.findViewById(R.id.message_box)).setText(text);
        a.findViewById(R.id.send_btn).performClick();
    }

    private static BackendServer.Msg last() {
        // The backend appends each stored message, so the last entry is the one just sent.
        return backend.store.messages.get(backend.store.messages.size() - 1);
    }

    private static RecyclerView sentList(MainActivity main) {
        // The sent tab is the fragment tagged "2".
        return main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.sent_recycler_view);
    }

    @Test
    public void sentMessageReachesTheServerAndTheSentTabReloads() throws Exception {
        logIn("sara");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_sent);
        // sara starts with two sent messages.
        await(() -> sentList(main).getAdapter() != null && sentList(main).getAdapter().getItemCount() == 2);

        // sent tab -> the recipient's profile -> "Send a message"
        ReflectionJobsTest.row(sentList(main), 1).findViewById(R.id.title).performClick();
        Intent toProfile = shadowOf(main).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, toProfile).setup().get();
        profile.findViewById(R.id.message_box).performClick();
        Intent toSend = shadowOf(profile).getNextStartedActivity();
        SendAlrenorActivity a = open(toSend);
        send(a, "Hello from a test");
        await(a::isFinishing);
        assertEquals("Hello from a test", last().text);
        // "u1" is sara, the logged-in sender.
        assertEquals("u1", last().senderId);
        assertEquals("u2", last().recipientId);

        // Android hands the send screen's result on to whoever opened the profile.
        assertTrue((toSend.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The result goes to main against toProfile, the intent it started, because the forward
        // flag skips the profile screen; main must reload to 3 rows and stay on the sent tab.
        shadowOf(main).receiveResult(toProfile, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        await(() -> sentList(main).getAdapter().getItemCount() == 3);
        assertEquals(R.id.navigation_sent, nav.getSelectedItemId());
    }

    @Test
    public void storedCardTemplateIsOfferedAndSent() throws Exception {
        logIn("sara");
        // Parses the backend's template JSON and saves it where the app keeps templates, so the
        // send screen can offer them without a sync.
        ArrayList<TemplateList> lists = new Gson().fromJson(backend.store.templates,
                new TypeToken<ArrayList<TemplateList>>() {}.getType());
        TemplatePreferences.saveTemplates(context(), lists);
        SendAlrenorActivity a = open(toOmar());
        RecyclerView rv = a.findViewById(R.id.rvTemplate);
        assertEquals(4, rv.getAdapter().getItemCount());
        ImageView card = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewTemplate);
        // Waits for the card image to load as a bitmap before choosing that card.
        await(() -> card.getDrawable() instanceof BitmapDrawable);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        send(a, "On a card");
        await(a::isFinishing);
        // The card at list position 1 has template id 1, and that id travels with the message.
        assertEquals(1, last().templateId);
    }

    @Test
    public void limitsAndEmptyMessageSendNothing() throws Exception {
        logIn("sara");
        SendAlrenorActivity a = open(toOmar());
        EditText box = a.findViewById(R.id.message_box);
        // 240 characters are cut to 230, with one rules toast.
        box.setText(new String(new char[240]).replace('\0', 'a'));
        assertEquals(230, box.getText().length());
        assertEquals(a.getString(R.string.TextareaForCardMessageRules), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Nine lines are cut to eight, with a second toast.
        box.setText("1\n2\n3\n4\n5\n6\n7\n8\n9");
        assertEquals("1\n2\n3\n4\n5\n6\n7\n8", box.getText().toString());
        assertEquals(2, ShadowToast.shownToastCount());

        int before = backend.store.messages.size();
        send(a, "");
        // settle lets any queued work run, so a send would already have reached the store.
        settle();
        assertEquals(before, backend.store.messages.size());
        // An empty send leaves the store unchanged and the button enabled.
        assertTrue(a.findViewById(R.id.send_btn).isEnabled());
    }
}
