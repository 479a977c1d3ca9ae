/*
 * Tests for profile editing and password changes against the backend's `store`. A photo picked
 * from a simulated gallery result is uploaded and then the profile is saved. The client checks the
 * email domain, the email format and the name, and the server rejects an email already in use. The
 * password screen checks its fields locally before the server checks the old password. The helpers
 * look up a server user, open the editor with prefilled extras, read any snackbar and fill and
 * submit the form.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.com.activity.ChangePasswordActivity;
import com.alrenor.com.activity.EditProfileActivity;
import com.github.dhaval2404.imagepicker.ImagePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import backend.BackendServer;

public class EditProfileJobsTest extends AppTest {
    /**
     * Looks the server user up by subdomain; `get()` throws if no user matches.
     */
    private static BackendServer.User user(String name) {
        return backend.store.users.stream().filter(u -> u.subdomain.equals(name)).findFirst().get();
    }

    /**
     * The editor is prefilled from the "image", "name" and "email" extras, as its caller would
     * pass them.
     */
    private static EditProfileActivity openEditor() {
        Intent i = new Intent(context(), EditProfileActivity.class).putExtra("image", "bitmap.png")
                .putExtra("name", "Sara Haddad").putExtra("email", "sara@example.com");
        return Robolectric.buildActivity(EditProfileActivity.class, i).setup().get();
    }

    /**
     * Returns null when no snackbar is on screen; `settle` runs first so a snackbar posted by the
     * last click is attached before the lookup.
     */
    private static String snackbar(Activity a) {
        settle();
        TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static void save(EditProfileActivity a, String name, String email) {
        ((EditText) a.findViewById(R.id.evName)).setText(name);
        ((EditText) a.findViewById(R.id.evEmil)).setText(email);
        a.findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void pickedPhotoIsUploadedThenProfileSaved() throws Exception {
        logIn("sara");
        // Granting storage permission up front lets the photo tap open the picker
        // (`ACTION_GET_CONTENT`) directly instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditProfileActivity a = openEditor();
        a.findViewById(R.id.profile_image_layout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // `pick` returns the PNG's byte count, which is later compared with the stored photo to
        // show the bytes arrived unchanged. The first upload sets `photoVersion` to 1.
        int size = pick(a, pick);

        save(a, "Sara H", "sara@example.com");
        await(a::isFinishing);
        assertEquals(size, user("sara").photo.length);
        assertEquals(1, user("sara").photoVersion);
        assertEquals("Sara H", user("sara").name);
        // The new name must reach the server, the "NAME_KEY" preference and the result intent
        // returned with `RESULT_OK`.
        assertEquals("Sara H", prefs().getString("NAME_KEY", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Sara H", shadowOf(a).getResultIntent().getStringExtra("name"));
    }

    /** The gallery answers the picker with a small PNG; returns its size. */
    private static int pick(EditProfileActivity a, Intent pick) {
        // Encodes an 8×8 red bitmap as PNG and registers those bytes at a content URI, so the
        // activity's resolver can open it. It then delivers that URI as an OK result to the picker
        // intent, as a gallery would.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.example.gallery/picked/7");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return png.size();
    }

    @Test
    public void photoPickedAfterGrantingPermissionIsUploaded() throws Exception {
        logIn("sara");
        // A fresh process: the picker stand-in has not been opened yet.
        Field picker = ImagePicker.class.getDeclaredField("context");
        picker.setAccessible(true);
        picker.set(null, null);
        EditProfileActivity a = openEditor();
        a.findViewById(R.id.profile_image_layout).performClick();
        // Without a prior grant, the tap asks for permission first. The test grants exactly what
        // was asked and delivers a granted result, after which the picker intent is started.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        a.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        pick(a, shadowOf(a).getNextStartedActivityForResult().intent);

        // No snackbar after the pick means the upload raised no error before saving.
        assertNull(snackbar(a));
        save(a, "Sara Haddad", "sara@example.com");
        await(a::isFinishing);
        assertEquals(1, user("sara").photoVersion);
    }

    @Test
    public void emailChecksAndServerStatus() throws Exception {
        logIn("sara");
        EditProfileActivity a = openEditor();
        // Each bad input stops at a client check with its own snackbar: a disallowed email domain,
        // a malformed address, then a blank name. The server's name stays unchanged throughout.
        save(a, "Sara", "sara@Facebook.com");
        assertEquals(a.getString(R.string.FacebookEmailNotAllowed), snackbar(a));
        save(a, "Sara", "not-an-email");
        assertEquals(a.getString(R.string.InvalidEmailFormat), snackbar(a));
        save(a, " ", "sara@example.com");
        assertEquals(a.getString(R.string.NameRequired), snackbar(a));
        assertEquals("Sara Haddad", user("sara").name);

        // An address already used by another user passes the client checks but is refused by the
        // server. The refusal shows the EmailTaken toast, keeps the editor open and leaves the
        // stored email as it was.
        save(a, "Sara", "omar@example.com");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.EmailTaken), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("sara@example.com", user("sara").email);

        // A free address is saved on the server and in the "email_key" preference, and the editor
        // finishes.
        save(a, "Sara", "sara.new@example.com");
        await(a::isFinishing);
        assertEquals("sara.new@example.com", user("sara").email);
        assertEquals("sara.new@example.com", prefs().getString("email_key", ""));
    }

    @Test
    public void changePasswordLinkAndChecks() throws Exception {
        logIn("sara");
        EditProfileActivity e = openEditor();
        e.findViewById(R.id.change_password).performClick();
        Intent i = shadowOf(e).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), i.getComponent().getClassName());

        // The password screen is built from the intent the editor's link started.
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class, i).setup().get();
        // Empty new and confirmation fields show no toast at all. Mismatched fields and a
        // four-character password each show their own toast, and none of these reach the server.
        change(a, "secret123", "", "");
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        change(a, "secret123", "newpass1", "newpass2");
        assertEquals(a.getString(R.string.PasswordsMismatch), ShadowToast.getTextOfLatestToast());
        change(a, "secret123", "abcd", "abcd");
        assertEquals(a.getString(R.string.PasswordMinimum), ShadowToast.getTextOfLatestToast());
        assertEquals("secret123", user("sara").password);

        // A wrong current password is caught only by the server, whose answer shows its toast and
        // keeps the screen open. The correct one updates the stored password and finishes the
        // screen.
        change(a, "wrong-old", "newpass1", "newpass1");
        await(() -> a.getString(R.string.InvalidCurrentPassword).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        change(a, "secret123", "newpass1", "newpass1");
        await(a::isFinishing);
        assertEquals("newpass1", user("sara").password);
    }

    /**
     * Fills the three password fields and taps save; the toast or finish it causes is checked by
     * the caller.
     */
    private static void change(ChangePasswordActivity a, String old, String neu, String confirm) {
        ((EditText) a.findViewById(R.id.old_password)).setText(old);
        ((EditText) a.findViewById(R.id.new_password)).setText(neu);
        ((EditText) a.findViewById(R.id.confirm_new_password)).setText(confirm);
        a.findViewById(R.id.save_btn).performClick();
    }
}
