/*
 * Renders a share card (message text, the stored username and, in the template variant, a
 * background image and styled font) to a PNG and passes it to the system share chooser or to
 * Snapchat Creative Kit. Each share method fills a separate Dialog from the given activity and
 * shows it so it gets laid out. A one-shot global layout listener then draws the laid-out view
 * into a bitmap, writes it to the external cache and sends it. The username and shareText fields
 * are written by the method and read later inside that listener.
 */
package com.alrenor.com.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.R;
import com.alrenor.com.model.Template;
import com.snapchat.kit.sdk.SnapCreative;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitApi;
import com.snapchat.kit.sdk.creative.exceptions.SnapMediaSizeException;
import com.snapchat.kit.sdk.creative.media.SnapMediaFactory;
import com.snapchat.kit.sdk.creative.media.SnapPhotoFile;
import com.snapchat.kit.sdk.creative.models.SnapPhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The Dialog this class extends is never shown by the code here; it supplies getContext and holds
 * the shared fields.
 */
public class ShareDialog extends android.app.Dialog implements ActiveHashTag.OnHashTagClickListener {

    /**
     * Read from preferences before the dialog is shown, then reused by the layout listener for the
     * share text.
     */
    private String username = "";
    private String shareText = "";
    /**
     * The constructor's context, used for preferences, files, intents, Snapchat calls and the
     * screen-width lookup.
     */
    private Context context;

    public ShareDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Shows message on the plain card layout; snapchat picks Snapchat (true) or the system chooser
     * (false), and a null value throws NullPointerException when unboxed.
     */
    public void shareDialog(final Activity activity, String message,
                            final Boolean snapchat) {

        final android.app.Dialog dialog = new android.app.Dialog(activity);

        // The no-title feature has to be requested before setContentView, which Android enforces
        // with an exception.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.share_alrenor);
        final TextView tvQuestion = dialog.findViewById(R.id.textView);
        tvQuestion.setText(message);


        // A missing username falls back to "", so the card then reads just ".Alrenor.com".
        final SharedPreferences loginPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        username = loginPref.getString("USERNAME_KEY", "");

        TextView tvUsername = dialog.findViewById(R.id.textView2);
        tvUsername.setText(username + ".Alrenor.com");


        // Showing the dialog triggers the layout pass that the listener below waits for before
        // capturing.
        dialog.show();
        final View share_parent = dialog.findViewById(R.id.share_parent);


        // Once laid out, render the view to an image and share it
        share_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Passes that report a height of 0 are skipped; the first pass with a real height
                // dismisses the dialog and removes the listener, so the card is captured and
                // shared only once.
                if (share_parent.getMeasuredHeight() > 0) {
                    dialog.dismiss();
                    share_parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // ARGB_8888 takes 4 bytes per pixel, so a 1080×1080 card needs about 4.7 MB.
                    Bitmap bitmap = Bitmap.createBitmap(share_parent.getMeasuredWidth(), share_parent.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);

                    // The view is laid out at its current bounds so drawing uses settled positions
                    // even after the dismiss.
                    share_parent.layout(share_parent.getLeft(), share_parent.getTop(), share_parent.getRight(), share_parent.getBottom());
                    share_parent.draw(canvas);

                    try {
                        // The same file name is used on every share, so each share overwrites the
                        // previous image.
                        File image = new File(context.getExternalCacheDir(), "alrenor" + ".png");
                        try (FileOutputStream fos = new FileOutputStream(image)) {
                            // PNG is lossless, so the quality argument 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                        }

                        image.setReadable(true, false);

                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);


                        // Both branches build the same text; for the username "sara" it reads
                        // "sara.alrenor.com  @alrenor_com #" followed by the DefaultHashtag
                        // string.
                        if (Locale.getDefault().getLanguage().equals("ar"))
                            shareText = username + ".alrenor.com  @alrenor_com #" + context.getString(R.string.DefaultHashtag);
                        else
                            shareText = username + ".alrenor.com  @alrenor_com #" + context.getString(R.string.DefaultHashtag);


                        if (snapchat == false) {

                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The authority must match a FileProvider declared in the manifest
                            // that covers the cache path, or getUriForFile throws
                            // IllegalArgumentException, which the catch below logs.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.alrenor.com.fileprovider", image));
                            shareIntent.setType("image/png");

                            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.Share)));
                        } else {

                            // Snapchat counts as installed when the package manager returns a
                            // launch intent for it.
                            if (isAppInstalled("com.snapchat.android")) {
                                // The event is logged before the size check, so a share rejected
                                // as too large is still counted.
                                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                logger.logEvent("Share-Message-Snapchat");
                                SnapMediaFactory snapMediaFactory = SnapCreative.getMediaFactory(context);
                                SnapPhotoFile snapPhotoFile = null;
                                try {
                                    // If the image is too large for Snapchat, the share is dropped
                                    // and the user is told.
                                    snapPhotoFile = snapMediaFactory.getSnapPhotoFromFile(image);
                                } catch (SnapMediaSizeException e) {
                                    Toast.makeText(context, context.getString(R.string.Error), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Create the snap content from the saved photo
                                SnapPhotoContent snapContent = new SnapPhotoContent(snapPhotoFile);

                                SnapCreativeKitApi snapCreativeKitApi = SnapCreative.getApi(context);
                                // The username is read from preferences again here instead of
                                // reusing the field, so both values come from the same key.
                                SharedPreferences loginPref = getContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                // Attaches a link such as "sara.alrenor.com" to the snap.
                                snapContent.setAttachmentUrl(loginPref.getString("USERNAME_KEY", "") + ".alrenor.com");
                                snapCreativeKitApi.send(snapContent);
                            } else {
                                Toast.makeText(context, context.getString(R.string.SnapchatNotInstalled), Toast.LENGTH_LONG).show();
                            }


                        }


                    } catch (Exception e) {
                        // A failure in writing the file, resolving the URI, opening the chooser or
                        // sending the snap is only logged to Crashlytics at priority 0; the user
                        // sees no message.
                        e.printStackTrace();
                        Crashlytics.log(0, "onGlobalLayout", "" + e.getMessage());
                    }
                }
            }

        });


        // This runs right after the listener is registered, before it fires; the Snapchat path
        // keeps the layout's default window size.
        if (snapchat == false)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }

    /**
     * Works like shareDialog, but styles the text from the template and shows templateImage behind it. The
     * template colour must be a string Color.parseColor accepts, or it throws
     * IllegalArgumentException.
     */
    public void shareTemplateDialog(final Activity activity, String message, Bitmap templateImage,
                                    Template template, final Boolean snapchat) {

        final android.app.Dialog dialog = new android.app.Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.share_template_alrenor);
        final TextView tvQuestion = dialog.findViewById(R.id.textView);
        // Resets the style before the template's font file is applied below.
        tvQuestion.setTypeface(null, Typeface.NORMAL);
        tvQuestion.setText(message);

        tvQuestion.setTextColor(Color.parseColor(template.getFontColor()));
        // The weight is compared case-insensitively, so "Bold" and "BOLD" both pick the bold Cairo
        // font and any other value picks regular.
        if (template.getFontWeight().toLowerCase().equals("bold")) {
            if (context != null) {
                tvQuestion.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/cairo_bold.ttf"));
                // A 0.7 multiplier draws lines at 70% of their normal spacing.
                tvQuestion.setLineSpacing(0, 0.7f);
            }
        } else {
            tvQuestion.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/cairo_regular.ttf"));
            tvQuestion.setLineSpacing(0, 0.7f);
        }
        // The number before "%" holds the text width as a percentage of the screen width
        float per = Integer.parseInt(template.getMessageWidth().replace("%", ""));
        // A value with a decimal point or other text, such as "80.5%", makes parseInt throw
        // NumberFormatException, which this method does not catch.
        per /= 100;
        // All its digits are parsed, so "5%" and "100%" read as 5 and 100. For
        // example, "80%" on a 360dp screen gives 0.8 × 360 = 288dp.
        int width = (int) (per * getScreenWidthDp(context));

        // The cast requires the text view's parent in share_template_alrenor to be a
        // RelativeLayout, or it throws ClassCastException.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvQuestion.getLayoutParams();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels rounding to nearest: 288dp at density 3.0 gives 864.5, truncated
        // to 864.
        params.width = (int) (width * scale + 0.5f);
        tvQuestion.setLayoutParams(params);


        ImageView imTemplate = dialog.findViewById(R.id.imTemplate);
        // The background image goes into the view tree, so it is part of the bitmap captured from
        // share_parent.
        imTemplate.setImageBitmap(templateImage);

        final SharedPreferences loginPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        username = loginPref.getString("USERNAME_KEY", "");

        TextView tvUsername = dialog.findViewById(R.id.textView2);
        tvUsername.setText(username + ".Alrenor.com");


        dialog.show();
        final View share_parent = dialog.findViewById(R.id.share_parent);

        // Once laid out, render the view to an image and share it
        share_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Same capture, save and share steps as shareDialog, except that the Snapchat
                // branch reads preferences through the context field.
                if (share_parent.getMeasuredHeight() > 0) {
                    dialog.dismiss();
                    share_parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The template image is already drawn through imTemplate.
                    Bitmap bitmap = Bitmap.createBitmap(share_parent.getMeasuredWidth(), share_parent.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);

                    share_parent.layout(share_parent.getLeft(), share_parent.getTop(), share_parent.getRight(), share_parent.getBottom());
                    share_parent.draw(canvas);

                    try {
                        File image = new File(context.getExternalCacheDir(), "alrenor" + ".png");
                        try (FileOutputStream fos = new FileOutputStream(image)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                        }

                        image.setReadable(true, false);

                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);


                        if (Locale.getDefault().getLanguage().equals("ar"))
                            shareText = username + ".alrenor.com  @alrenor_com #" + context.getString(R.string.DefaultHashtag);
                        else
                            shareText = username + ".alrenor.com  @alrenor_com #" + context.getString(R.string.DefaultHashtag);


                        if (snapchat == false) {

                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.alrenor.com.fileprovider", image));
                            shareIntent.setType("image/png");

                            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.Share)));
                        } else {

                            if (isAppInstalled("com.snapchat.android")) {
                                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                logger.logEvent("Share-Message-Snapchat");
                                SnapMediaFactory snapMediaFactory = SnapCreative.getMediaFactory(context);
                                SnapPhotoFile snapPhotoFile = null;
                                try {
                                    snapPhotoFile = snapMediaFactory.getSnapPhotoFromFile(image);
                                } catch (SnapMediaSizeException e) {
                                    Toast.makeText(context, context.getString(R.string.Error), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Create the snap content from the saved photo
                                SnapPhotoContent snapContent = new SnapPhotoContent(snapPhotoFile);

                                SnapCreativeKitApi snapCreativeKitApi = SnapCreative.getApi(context);
                                SharedPreferences loginPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                                snapContent.setAttachmentUrl(loginPref.getString("USERNAME_KEY", "") + ".alrenor.com");
                                snapCreativeKitApi.send(snapContent);
                            } else {
                                Toast.makeText(context, context.getString(R.string.SnapchatNotInstalled), Toast.LENGTH_LONG).show();
                            }


                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(0, "onGlobalLayout", "" + e.getMessage());
                    }
                }
            }

        });


        // As in shareDialog, only the chooser path sizes the window to wrap its content.
        if (snapchat == false)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }

    /**
     * Hashtag clicks are ignored.
     */
    @Override
    public void onHashTagClicked(String hashTag) {

    }

    /**
     * Returns false when there is no context or no launch intent; on Android 11 and later,
     * packages not made visible through the manifest also read as not installed.
     */
    protected boolean isAppInstalled(String packageName) {
        if (context != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The width is kept per instance, and each share builds a new ShareDialog, so a rotation or
     * display change is picked up by the next share. -1 means not yet computed.
     */
    private int cachedWidth = -1;

    // Screen width in dp, cached after the first lookup
    private int getScreenWidthDp(Context context) {
        // Computed once per instance; later calls return the cached value and ignore their context
        // argument.
        if (cachedWidth == -1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            // The size comes from the default display in pixels, for example 1080 wide.
            display.getSize(size);
            cachedWidth = toDp(context, size.x);
        }
        return cachedWidth;
    }

    private int toDp(Context context, float px) {
        // densityDpi/160 is the pixel-per-dp scale: 1080 px at 480 dpi gives 1080 / 3 = 360 dp.
        return Math.round(px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }
}
