/*
 * Tests for the hashtag feed screen and for tag colouring in the composer. The feed is opened with
 * a "hashTag" extra, shows it with a leading "#", and lists matching reflections ten per page,
 * loading more when scrolled to the end. The composer test checks which parts of typed text get a
 * colour span, and that none of them is clickable.
 */
package com.alrenor.com;

import static com.alrenor.com.ReflectionJobsTest.clickTag;
import static com.alrenor.com.ReflectionJobsTest.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.activity.HashTagMessagesActivity;
import com.alrenor.com.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import backend.BackendServer;

/** Job 16: the hashtag feed, and the tags of the composer (coloured only). */
public class HashTagJobsTest extends AppTest {

    @Test
    public void feedListsTheTagsPostsPagedOnScroll() throws Exception {
        // Adds 12 reflections tagged "#Books" in a different case from the requested "books". They
        // still count, giving 13 with the one seeded match, which shows that matching ignores
        // case.
        for (int i = 0; i < 12; i++) {
            BackendServer.Reflection r = new BackendServer.Reflection();
            r.id = 100 + i;
            r.userId = "u2";
            r.title = "Shelf " + i;
            r.text = "Another one #Books";
            r.dateAdded = new Date(i * 1000L);
            backend.store.reflections.add(r);
        }
        logIn("sara");
        Activity feed = Robolectric.buildActivity(HashTagMessagesActivity.class,
                new Intent(context(), HashTagMessagesActivity.class).putExtra("hashTag", "books")).setup().get();
        assertEquals("#books", ((TextView) feed.findViewById(R.id.hash_tag_title)).getText().toString());
        RecyclerView rv = feed.findViewById(R.id.rvReflection);
        // The first page holds 10 rows. Row 0 is the seeded post, since the added ones are dated
        // within seconds of the epoch, and its second tag span opens the "reading" feed.
        await(() -> rv.getAdapter().getItemCount() == 10);
        TextView body = row(rv, 0).findViewById(R.id.message_body);
        assertEquals("Finished two novels this week #books #reading", body.getText().toString());
        assertEquals("reading", clickTag(body, 1).getStringExtra("hashTag"));

        // Measuring and laying out the list at 480×400 gives it a real size, so `scrollBy` can
        // move it. The very large offset reaches the end and asks for the last 3 rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 400);
        rv.scrollBy(0, 100000);
        await(() -> rv.getAdapter().getItemCount() == 13);
    }

    @Test
    public void composerTagsAreColouredOnly() throws Exception {
        logIn("sara");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        EditText box = main.findViewById(R.id.message_box);
        // In this text, "#day_one" keeps its underscore and stops at the comma, a lone "#" gets no
        // span, and "#x2" includes its digit, so exactly two colour spans result.
        box.setText("Hi #day_one, # #x2");
        Spanned text = box.getText();
        ForegroundColorSpan[] tags = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, tags.length);
        assertEquals("#day_one", text.subSequence(text.getSpanStart(tags[0]), text.getSpanEnd(tags[0])).toString());
        assertEquals("#x2", text.subSequence(text.getSpanStart(tags[1]), text.getSpanEnd(tags[1])).toString());
        // No `ClickableSpan` is attached, so tags in the composer are coloured but cannot be
        // tapped.
        assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }
}
