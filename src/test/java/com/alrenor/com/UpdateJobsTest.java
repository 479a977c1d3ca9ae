/*
 * Covers the update check MainActivity makes at start. The tests check the dialog shown under the
 * tag CheckUpdateApp, its download path, its forced path, a message passed in its arguments, and
 * no dialog when the app is current. dialogOnStart sets the installed versionName through the
 * shadow package manager before building MainActivity, and the server compares that version with
 * backend.store.update. Each test therefore edits that record before calling dialogOnStart.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;


import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.dialog.UpdateActivity;
import com.alrenor.com.dialog.UpdateAppDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class UpdateJobsTest extends AppTest {
    /** Logs in as sara with installed version 0.9 and opens the main screen until the update check is answered. */
    private static UpdateAppDialog dialogOnStart() throws Exception {
        logIn("sara");
        // Set before the activity is built, so the update check carries 0.9.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("CheckUpdateApp") != null);
        settle();
        return (UpdateAppDialog) main.getSupportFragmentManager().findFragmentByTag("CheckUpdateApp");
    }

    @Test
    public void storeCopyRemovedOffersDownload() throws Exception {
        // compare("0.9", "0.5") is positive, so forceUpdate comes back false and the No button
        // stays visible.
        backend.store.update.minVersion = "0.5";
        // Robolectric keeps public Downloads outside its external storage root: it goes under the root as on a
        // device, and FileProvider, which cached the roots when it was created, reads its paths afresh.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        UpdateAppDialog d = dialogOnStart();
        assertEquals(View.VISIBLE, d.getDialog().findViewById(R.id.btnNo).getVisibility());
        d.getDialog().findViewById(R.id.btnYes).performClick();

        DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        // The id from the first cursor row picks out the one enqueued request, whose shadow
        // exposes its URI and destination.
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
        // The server's abs prefixes a fileUrl that starts with / with the www address.
        assertEquals(backend.wwwUrl() + "/downloads/alrenor.apk", r.getUri().toString());
        assertTrue(r.getDestination().toString().endsWith("/Alrenor.apk"));
    }

    @Test
    public void aMessageInTheArgumentsIsShown() throws Exception {
        UpdateAppDialog shown = dialogOnStart();
        // Copies the arguments of the dialog the app showed, so the new instance differs only by
        // MESSAGE.
        Bundle args = new Bundle(shown.requireArguments());
        args.putString("MESSAGE", "Version 2 sends faster.");
        UpdateAppDialog d = new UpdateAppDialog();
        d.setArguments(args);
        // A separate tag keeps this dialog apart from the one the app showed.
        d.show(shown.getParentFragmentManager(), "withMessage");
        settle();
        assertEquals("Version 2 sends faster.", ((TextView) d.getDialog().findViewById(R.id.tvShowMsg)).getText().toString());
    }

    @Test
    public void forcedUpdateOpensInstallPageAndSwallowsBack() throws Exception {
        // The server reports this flag only when the version sent compares below latestVersion,
        // which 0.9 must do for any dialog to appear.
        backend.store.update.redirectToInstallWebPage = true;
        UpdateAppDialog d = dialogOnStart();
        Button yes = d.getDialog().findViewById(R.id.btnYes);
        assertEquals(View.GONE, d.getDialog().findViewById(R.id.btnNo).getVisibility());
        assertEquals(d.getString(R.string.Ok), yes.getText().toString());
        yes.performClick();

        Intent i = shadowOf(d.requireActivity()).getNextStartedActivity();
        // Intents are consumed until the UpdateActivity one appears, and this throws
        // NullPointerException if none was started.
        while (!UpdateActivity.class.getName().equals(i.getComponent().getClassName()))
            i = shadowOf(d.requireActivity()).getNextStartedActivity();
        assertEquals(backend.wwwUrl() + "/install.html", i.getStringExtra("url"));
        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class, i).setup().get();
        // In the forced case back is ignored, so the activity keeps running.
        u.onBackPressed();
        assertFalse(u.isFinishing());
    }

    @Test
    public void noDialogWhenUpToDate() throws Exception {
        logIn("sara");
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.0";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In the passing case there is no dialog to wait for, so settle runs twice before checking
        // that the tag is absent.
        settle();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CheckUpdateApp"));
    }
}
