/*
 * Checks the card-template flow against the server's getcardstemplates endpoint. The app stores
 * what it fetches, later asks only for versions above the one it holds, and shows the stored cards
 * in TemplatesActivity and SendAlrenorActivity. openInboxUntilTemplatesStored starts MainActivity
 * to trigger the fetch and waits until TemplatePreferences holds the given count. The later
 * screens read only what is stored. Their grids show one item more than the stored templates, and
 * row 0 is the no-style card.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.SendAlrenorActivity;
import com.alrenor.com.activity.TemplatesActivity;
import com.alrenor.com.model.Template;
import com.alrenor.com.model.TemplateList;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.storage.TemplatePreferences;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 20: card templates are fetched after the first inbox load, stored, and shown where they are picked. */
public class TemplateJobsTest extends AppTest {

    /**
     * Each call builds a new MainActivity. The count must equal what the fetch will yield, or the
     * await condition never becomes true.
     */
    private void openInboxUntilTemplatesStored(int count) throws Exception {
        logIn("sara");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> TemplatePreferences.loadTemplates(context()).getTemplates().size() == count);
    }

    private static View row(RecyclerView list, int i) {
        // Rows bind after layout, so it waits for the holder before reading its item view.
        await(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void templatesAreFetchedAfterTheFirstInboxLoadAndStored() throws Exception {
        openInboxUntilTemplatesStored(3);
        TemplateList stored = TemplatePreferences.loadTemplates(context());
        // With no version sent, the server uses 0 and returns every version object. The seed
        // therefore gives version 1 and three templates.
        assertEquals(1, stored.getVersion());
        Template first = stored.getTemplates().get(0);
        assertEquals(1, first.getTemplateId());
        assertEquals("#FFFFFF", first.getFontColor());
        assertEquals("80%", first.getMessageWidth());
        assertEquals("bold", first.getFontWeight());
        assertEquals("/img/cards/1.png", first.getImageUrl());
        // The last-version list has four entries, id 0 at the front followed by the fetched ids 1
        // to 3.
        TemplateList last = TemplatePreferences.loadLastVersion(context());
        assertEquals(4, last.getTemplates().size());
        assertEquals(0, last.getTemplates().get(0).getTemplateId());
        assertEquals(3, last.getTemplates().get(3).getTemplateId());
    }

    @Test
    public void theNextStartAsksOnlyForNewerVersions() throws Exception {
        openInboxUntilTemplatesStored(3);
        // Adds a version-2 object with one template between the two starts. The server returns
        // only objects whose Version is above the number sent.
        backend.store.templates.add(new JsonParser().parse("{\"Version\": 2, \"Templates\": [{\"TemplateId\": 4,"
                + " \"FontWeight\": \"normal\", \"FontColor\": \"#000000\", \"MessageWidth\": \"75%\", \"ImageUrl\": \"/img/cards/1.png\"}]}"));
        // The stored count becomes 4, the three kept plus template 4. The last-version list covers
        // only the newest fetch: two entries, with template 4 second.
        openInboxUntilTemplatesStored(4);
        assertEquals(2, TemplatePreferences.loadTemplates(context()).getVersion());
        TemplateList last = TemplatePreferences.loadLastVersion(context());
        assertEquals(2, last.getTemplates().size());
        assertEquals(4, last.getTemplates().get(1).getTemplateId());
    }

    @Test
    public void templatesGridShowsTheStoredTemplates() throws Exception {
        openInboxUntilTemplatesStored(3);
        TemplatesActivity grid = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.aaa);
        // Four items for three stored templates, because row 0 carries the noStyle marker.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.noStyle).getVisibility());
        ImageView card = row(list, 1).findViewById(R.id.imageViewTemplate);
        // The card image is loaded from its ImageUrl, so the check waits for a drawable instead of
        // asserting at once.
        await(() -> card.getDrawable() != null);
    }

    @Test
    public void sendScreenSendsTheChosenTemplate() throws Exception {
        openInboxUntilTemplatesStored(3);
        Intent intent = new Intent(context(), SendAlrenorActivity.class)
                .putExtra("profile", new UserProfile(null, "Omar Khalil", "u2", "omar", false));
        SendAlrenorActivity send = Robolectric.buildActivity(SendAlrenorActivity.class, intent).setup().get();
        RecyclerView list = send.findViewById(R.id.rvTemplate);
        assertEquals(4, list.getAdapter().getItemCount());
        View card = row(list, 1);
        await(() -> ((ImageView) card.findViewById(R.id.imageViewTemplate)).getDrawable() != null);
        // Row 1 is template 1, whose FontColor #FFFFFF the message box then takes.
        card.findViewById(R.id.cardView).performClick();
        EditText box = send.findViewById(R.id.message_box);
        assertEquals(Color.parseColor("#FFFFFF"), box.getCurrentTextColor());

        box.setText("Nice card for you");
        send.findViewById(R.id.send_btn).performClick();
        // The store held five messages before, so the new one is at index 5. Its templateId is the
        // one message/create read from the request.
        await(() -> backend.store.messages.size() == 6);
        assertEquals(1, backend.store.messages.get(5).templateId);
    }

    @Test
    public void aSecondTapOnTheChosenCardKeepsItChosen() throws Exception {
        openInboxUntilTemplatesStored(3);
        TemplatesActivity grid = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        View card = row(grid.findViewById(R.id.aaa), 0);
        card.findViewById(R.id.cardView).performClick();
        // A second tap on the chosen card must leave it chosen, and the mainView background marks
        // that state.
        card.findViewById(R.id.cardView).performClick();
        assertNotNull(card.findViewById(R.id.mainView).getBackground());
    }
}
