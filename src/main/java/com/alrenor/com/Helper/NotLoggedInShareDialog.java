/*
 * Builds and shows an AlertDialog from a layout whose share view, when tapped, logs an app event
 * and opens a share flow for a message. The constructor only stores the context, activity and an
 * optional image; nothing appears until showLoginDialog is called. That method loads the saved
 * templates into a field, which the click handler later searches for one whose id matches the
 * message's template id. A matching template with an image leads to an image share, and a template
 * id of 0 or a missing image leads to a text-only share.
 */
package com.alrenor.com.Helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.R;
import com.alrenor.com.model.Message;
import com.alrenor.com.model.Template;
import com.alrenor.com.model.TemplateList;
import com.alrenor.com.storage.TemplatePreferences;

public class NotLoggedInShareDialog extends Dialog {

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    private Context context;
    private Activity activity;
    private Drawable shareImage;
    private TemplateList templateList;


    /**
     * shareImage may be null; when it is not null and the message has a template, it must be a
     * BitmapDrawable, because the click handler casts it.
     */
    public NotLoggedInShareDialog(@NonNull Context context, Activity activity, Drawable shareImage) {
        super(context);
        this.context = context;
        this.shareImage = shareImage;
        this.activity = activity;
    }

    public void showLoginDialog(final Message message) {
        dialogBuilder = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_is_loggon, null);
        final LinearLayout share = dialogView.findViewById(R.id.share);
        // Loaded when the dialog is built, not on click, so templates saved after this call are
        // not seen by the share handler.
        templateList = TemplatePreferences.loadTemplates(context);

        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // show the keyboard when the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppEventsLogger logger;
                logger = AppEventsLogger.newLogger(context);
                logger.logEvent("Action-ShareAlrenor-NotLoggedInUser");

                ShareDialog shareDialog = new ShareDialog(context);

                // A template id of 0 means the message has no template.
                if (message.getTemplateId() != 0 && shareImage != null) {
                    Template template = null;
                    // The loop does not stop at a match, so if several templates share the id, the
                    // last one is used.
                    for (int i = 0; i < templateList.getTemplates().size(); i++) {
                        if (!templateList.getTemplates().isEmpty() && templateList.getTemplates().get(i).getTemplateId() == message.getTemplateId()) {
                            template = templateList.getTemplates().get(i);
                        }
                    }
                    // When no template matches, nothing is shared; the text-only branch below runs
                    // only when the id is 0 or there is no image.
                    if (template != null)
                        shareDialog.shareTemplateDialog(activity, message.getText(), ((BitmapDrawable) shareImage).getBitmap(), template, false);

                } else {
                    shareDialog.shareDialog(activity, message.getText(), false);
                }
            }
        });

        dialog.show();
    }
}
