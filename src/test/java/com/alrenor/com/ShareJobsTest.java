/*
 * Checks that a message row in MainActivity's list can be shared as a drawn PNG in four ways:
 * through the system chooser, from a full-width card, through the Snapchat kit once its app is
 * present, and from the dialog shown for rows whose sender was not logged in. openInbox logs in
 * and waits until all five of sara's inbox rows have view holders, and click then taps one view
 * inside a given row. assertPngOffered holds the checks shared by every chooser path, down to the
 * first bytes of the written file.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.storage.TemplatePreferences;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitApi;
import com.snapchat.kit.sdk.creative.models.SnapPhotoContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Job 9: a message row is drawn to a PNG and offered through the chooser or Snapchat. */
public class ShareJobsTest extends AppTest {

    /**
     * Both are set by openInbox and read by click and assertPngOffered, so openInbox must run
     * first in each test.
     */
    private MainActivity main;
    private RecyclerView list;

    private void openInbox() throws Exception {
        logIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recycler_view);
        // Waiting for holder 4 as well as the count ensures the last row is laid out, so click can
        // reach every row.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5
                && list.findViewHolderForAdapterPosition(4) != null);
    }

    private void click(int row, int id) {
        // Throws NullPointerException when the row has no bound holder or the id is not in its
        // item view.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    /** Waits for the chooser and checks it offers a PNG through the app's FileProvider. */
    private void assertPngOffered() throws Exception {
        // Uses a one-element array so the await lambda can keep the intent it polled.
        // getNextStartedActivity consumes the intent, so it must not be asked for a second time.
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("sara.alrenor.com"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Fixed name under the shared_images root. TestApp clears FileProvider's root cache, so
        // this root maps to this test's getExternalCacheDir.
        assertEquals("content://com.alrenor.com.fileprovider/shared_images/alrenor.png", uri.toString());
        try (InputStream in = new FileInputStream(new File(main.getExternalCacheDir(), "alrenor.png"))) {
            // A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to
            // 3 are compared.
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
        // The dialog the row was drawn in must already be dismissed when the chooser appears.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
    }

    @Test
    public void shareOffersTheDrawnMessageThroughTheChooser() throws Exception {
        openInbox();
        click(1, R.id.share);
        assertPngOffered();
    }

    @Test
    public void aFullWidthCardSharesItsTextAtFullWidth() throws Exception {
        // Edits the first template of the first version object in the store before login, so the
        // templates fetched later carry a 100% message width.
        backend.store.templates.get(0).getAsJsonObject().getAsJsonArray("Templates").get(0).getAsJsonObject()
                .addProperty("MessageWidth", "100%");
        logIn("sara");
        Robolectric.buildActivity(MainActivity.class).setup(); // stores the templates the rows then read
        // Three stored templates mean the fetch has finished. openInbox then builds a fresh
        // MainActivity whose rows read the stored templates.
        await(() -> TemplatePreferences.loadTemplates(context()).getTemplates().size() == 3);
        openInbox();
        click(3, R.id.share); // msg 2, on card 1
        assertPngOffered();
        // A width of 100% resolves to the full display width in pixels on the drawn text view.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels,
                ShadowDialog.getLatestDialog().findViewById(R.id.textView).getLayoutParams().width);
    }

    @Test
    public void snapchatGetsThePhotoWhenInstalledElseTheUserIsTold() throws Exception {
        openInbox();
        // sent is a static list, so it is cleared to drop entries left by earlier tests.
        SnapCreativeKitApi.sent.clear();
        click(1, R.id.shareSnapchat);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.SnapchatNotInstalled), ShadowToast.getTextOfLatestToast());
        assertTrue(SnapCreativeKitApi.sent.isEmpty());

        // Registering a launcher activity for the Snapchat package makes the second tap find the
        // app; the first tap, before this, could only toast.
        ComponentName snap = new ComponentName("com.snapchat.android", "com.snapchat.android.LandingPage");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(snap);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(snap, launcher);
        click(1, R.id.shareSnapchat);
        await(() -> !SnapCreativeKitApi.sent.isEmpty());
        SnapPhotoContent sent = SnapCreativeKitApi.sent.get(0);
        // The attachment URL is the user's host without a scheme, the same prefix that EXTRA_TEXT
        // starts with on the chooser path.
        assertEquals("sara.alrenor.com", sent.getAttachmentUrl());
        assertTrue(sent.getSnapPhoto().getFile().length() > 0);
    }

    @Test
    public void anonymousSenderRowOffersTheNotLoggedInShare() throws Exception {
        openInbox();
        click(3, R.id.emoji_btn); // msg 2 came from a sender who was not logged in
        // The row's emoji button opens a dialog with its own share button, and that path must end
        // in the same chooser checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        assertPngOffered();
    }
}
