/*
 * Tests for how `SendMessageActivity` routes links opened with `ACTION_VIEW`. A host naming a user
 * shows that profile, and a numeric path opens that reflection's comments and finishes. Two
 * reserved host labels open `AboutActivity` with the address rewritten, and an unknown user shows
 * the no-account view. Without a stored token, the link goes through `LoginActivity` with
 * "DeepLinking" and "userSubDomain" extras, which come back to this screen after login. The
 * helpers build the activity from an intent or a URL and read the shown name.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.activity.AboutActivity;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.activity.SendAlrenorActivity;
import com.alrenor.com.activity.SendMessageActivity;
import com.alrenor.com.activity.WriteNewComment;
import com.alrenor.com.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkJobsTest extends AppTest {
    private static SendMessageActivity open(Intent i) {
        return Robolectric.buildActivity(SendMessageActivity.class, i).setup().get();
    }

    private static SendMessageActivity link(String url) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static String name(Activity a) {
        return ((TextView) a.findViewById(R.id.name_user)).getText().toString();
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void linkOpensTheProfileByItsSubdomain() throws Exception {
        logIn("sara");
        // The profile loads asynchronously, so the name is awaited before the handle and the list
        // of that user's one reflection are checked.
        SendMessageActivity a = link("https://omar.honestbox.example");
        await(() -> name(a).equals("Omar Khalil"));
        assertEquals("@omar", ((TextView) a.findViewById(R.id.subdomain)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.rvReflection);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);

        // The send button passes the loaded profile as a serializable "profile" extra, so the next
        // screen knows the recipient's user id.
        a.findViewById(R.id.btnSendAlrenor).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(SendAlrenorActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("u2", ((UserProfile) send.getSerializableExtra("profile")).getUserId());
        ProfileJobsTest.failedBlockAsksAgain(a);
    }

    @Test
    public void numericPathOpensTheReflectionAndWwwOrEmailGoElsewhere() throws Exception {
        logIn("sara");
        // A numeric path becomes a long "reflectionId" extra for the comment screen, and the link
        // screen finishes so it does not stay on the back stack.
        SendMessageActivity a = link("https://omar.honestbox.example/2");
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(WriteNewComment.class.getName(), comment.getComponent().getClassName());
        assertEquals(2L, comment.getLongExtra("reflectionId", 0));
        assertTrue(a.isFinishing());

        // For both reserved host labels, the web screen gets the same path on the domain without
        // that label.
        for (String host : new String[]{"www", "email"}) {
            SendMessageActivity b = link("https://" + host + ".honestbox.example/terms");
            Intent web = shadowOf(b).getNextStartedActivity();
            assertEquals(AboutActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("https://honestbox.example/terms", web.getStringExtra("url"));
        }

        // An unknown user name shows the no-account view instead of a profile.
        SendMessageActivity none = link("https://nobody.honestbox.example");
        await(() -> none.findViewById(R.id.noAccount).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutTokenTheLinkGoesThroughLoginAndComesBack() {
        // No `logIn` here, so there is no token and the link is sent to login first. The user name
        // from the host travels along in "userSubDomain" so the profile can be reopened
        // afterwards.
        SendMessageActivity a = link("https://omar.honestbox.example");
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("DeepLinking", false));
        assertEquals("omar", login.getStringExtra("userSubDomain"));

        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) l.findViewById(R.id.login_username)).setText("sara");
        ((EditText) l.findViewById(R.id.login_password)).setText("secret123");
        // A successful login finishes `LoginActivity` and starts `SendMessageActivity` with the
        // same two extras. Opening that intent loads the profile as the original link would have.
        l.findViewById(R.id.login_button).performClick();
        await(l::isFinishing);
        Intent back = shadowOf(l).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("DeepLinking", false));
        assertEquals("omar", back.getStringExtra("userSubDomain"));

        SendMessageActivity b = open(back);
        await(() -> name(b).equals("Omar Khalil"));
    }
}
