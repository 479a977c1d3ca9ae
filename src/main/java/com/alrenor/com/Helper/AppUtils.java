/*
 * Static helpers that turn a date into relative text with PrettyTime in the default locale, hash
 * an OkHttp request body into a standard-alphabet Base64 MD5 string, and show a long snackbar on a
 * view.
 */
package com.alrenor.com.Helper;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.RequestBody;
import okio.Buffer;

import org.ocpsoft.prettytime.PrettyTime;

public class AppUtils {

    public static String formatDate(Date dateToFormat,boolean isFavorite) {

        PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToFormat);
        if (isFavorite) {
            // The two terms cancel, so the offset is always 0 and favorites are formatted at their
            // stored instant.
            int offset = cal.getTimeZone().getRawOffset() - cal.getTimeZone().getRawOffset();
            cal.add(Calendar.MILLISECOND, offset);
        } else {
            // The raw zone offset ignores daylight saving; in a UTC+3 zone this adds 10,800,000 ms
            // before formatting.
            int offset = cal.getTimeZone().getRawOffset();

            cal.add(Calendar.MILLISECOND, offset);

        }
        return prettyTime.format(cal.getTime());
    }

    public static String computeMd5Base64(RequestBody body) throws NoSuchAlgorithmException, IOException {
        Buffer bufferData = new Buffer();

        // The whole body is copied into memory, so the digest covers exactly the bytes writeTo
        // emits.
        body.writeTo(bufferData);

        byte[] resultByte = bufferData.readByteArray();

        MessageDigest md5Digest = MessageDigest.getInstance("MD5");

        byte[] md5Bytes = md5Digest.digest(resultByte);

        // URL_SAFE output is mapped back to the standard alphabet ("_" to "/", "-" to "+") and its
        // trailing newline removed; a 16-byte MD5 becomes 24 characters ending in "==".
        return Base64.encodeToString(md5Bytes, Base64.URL_SAFE).replaceAll("\n", "").replaceAll("_", "/")
                .replaceAll("-", "+");
    }

    public static void showSnackbar(Context context, int stringresource, View mainlayout) {
        Snackbar.make(mainlayout, stringresource, Snackbar.LENGTH_LONG).show();
    }

}
