// Stand-in for dhaval2404 ImagePicker (com.github.dhaval2404.imagepicker.ImagePicker; not served): start() opens the
// system image picker for a result; getFile() copies the picked content into a file in the cache dir.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    public static final int RESULT_ERROR = 64;
    private static final int REQUEST_CODE = 2404;
    private static Context context;

    public static class Companion {
        public static Builder with(Activity activity) {
            context = activity.getApplicationContext();
            return new Builder(activity);
        }

        // Uses the context kept by with(); before any with() there is no file (null), as the library gives none for results it did not make.
        public static File getFile(Intent data) {
            if (context == null)
                return null;
            Uri uri = data.getData();
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                File file = File.createTempFile("IMG_", "." + (ext == null ? "jpg" : ext), context.getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; )
                        out.write(buf, 0, n);
                }
                return file;
            } catch (IOException e) {
                return null;
            }
        }
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        // The size limit is not applied: the picked image is copied as it is.
        public Builder compress(int maxSizeKb) {
            return this;
        }

        // The system picker is a gallery already.
        public Builder galleryOnly() {
            return this;
        }

        public void start() {
            // Opens the system content picker instead of the library's own picker activity, so the
            // result Intent holds just a content Uri and no file path.
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE);
        }
    }
}
