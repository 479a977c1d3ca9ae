/*
 * Shows a dialog for writing a reply to a message, sends it to the server, and copies the reply
 * into a given anchor view at once, without waiting for the server's answer. showReplyDialog
 * inflates the layout, wires the remove-GIF, send and GIF buttons, and shows the dialog. On send,
 * sendReply enqueues an authenticated request and reports errors with toasts on the stored
 * context. Input that contains a media.tenor address is shown on the anchor as a GIF, and any
 * other input as centred text.
 */
package com.alrenor.com.Helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.MessageService;
import com.alrenor.com.R;
import com.alrenor.com.model.ReplyRequest;
import com.alrenor.com.model.StatusTextResponse;
import com.vanniktech.emoji.EmojiTextView;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The views are held in fields of this instance, and each showReplyDialog call replaces them.
 */
public class ReplyDialog extends Dialog {

    AlertDialog.Builder builder;
    AlertDialog dialog;
    private EditText replyInput;
    private ImageView gifPreview;
    private ImageView deleteGifButton;
    private Context context;

    public ReplyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }


    /**
     * The anchor must contain views with ids emoji_btn, emojicon_text_view, ivReplyGif2 and
     * linearLayoutReplyGif2, since the send handler looks them up and uses them without a null
     * check; text is the message being answered, shown above the input.
     */
    public void showReplyDialog(String text, long messageId, View anchor) {

        builder = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_write_reply, null);
        Button sendReply = dialogView.findViewById(R.id.btnDialog);
        ImageView btnGif = dialogView.findViewById(R.id.btnGif);
        gifPreview = dialogView.findViewById(R.id.ivGif);
        deleteGifButton = dialogView.findViewById(R.id.btnDeleteImage);
        final TextView txtMessage = dialogView.findViewById(R.id.tvMessage);
        replyInput = dialogView.findViewById(R.id.edReply);



        txtMessage.setText(text);
        replyInput.requestFocus();
        builder.setView(dialogView);

        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // show the keyboard when the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        deleteGifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventsLogger logger;
                logger = AppEventsLogger.newLogger(context);
                logger.logEvent("Action-Clicked-RemoveGif");

                // Clearing the preview and the input returns the dialog to text mode: the input is
                // shown and focused again, and the preview and its delete button are hidden.
                gifPreview.setImageResource(0);
                replyInput.setText("");
                replyInput.requestFocus();
                replyInput.setVisibility(View.VISIBLE);
                deleteGifButton.setVisibility(View.GONE);
                gifPreview.setVisibility(View.GONE);
            }
        });

        dialog.show();
        sendReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The anchor's emoji button is hidden on every tap, even when the input is empty
                // and nothing is sent.
                anchor.findViewById(R.id.emoji_btn).setVisibility(View.INVISIBLE);
                    // Empty input only marks the field with an empty error message and leaves the
                    // dialog open.
                    if (replyInput.getText().toString().isEmpty()) {
                        replyInput.setError("");
                    } else {
                        // The request is only enqueued here; the anchor is updated straight after,
                        // so it shows the reply even if the server later rejects it.
                        sendReply(replyInput.getText().toString(), messageId);
                        final EmojiTextView emojiTextView = anchor.findViewById(R.id.emojicon_text_view);
                        final ImageView replyGif = anchor.findViewById(R.id.ivReplyGif2);
                        final LinearLayout linearLayout =  anchor.findViewById(R.id.linearLayoutReplyGif2);

                        // Input that contains "media.tenor" is treated as a GIF address: the GIF
                        // container is shown and the text view is hidden.
                        if(replyInput.getText().toString().contains("media.tenor")){
                            replyGif.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            emojiTextView.setVisibility(View.GONE);
                            //prevents from reloading GIF
                            if (replyGif.getDrawable() == null) {

                                // Loads the input text as a URL and decodes it as an animated GIF;
                                // SOURCE disk caching keeps the downloaded original, and override
                                // asks for a 2000 by 500 pixel target.
                                Glide.with(context).load(replyInput.getText().toString()).asGif()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).override(2000, 500)
                                        .into(replyGif);
                            }
                        }
                        else {
                            // Plain replies replace the anchor's text and are centred.
                            emojiTextView.setGravity(Gravity.CENTER);
                            emojiTextView.setVisibility(View.VISIBLE);
                            emojiTextView.setText(replyInput.getText().toString());
                        }

                    // Logged, and the dialog dismissed, only after a non-empty reply has been
                    // sent.
                    AppEventsLogger logger;
                    logger = AppEventsLogger.newLogger(context);
                    logger.logEvent("Action-Clicked-PostReply");

                    dialog.dismiss();
                }
            }
        });

        // Taps on the GIF button are logged as an app event.
        btnGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppEventsLogger logger;
                logger = AppEventsLogger.newLogger(context);
                logger.logEvent("Action-Clicked-GifButton");
            }
        });
    }

    /**
     * A new authenticated service is built on each call, with the token read at send time from the
     * "pref" preferences under USER_TOKEN, or an empty string if none is stored.
     */
    public void sendReply(String text, long messageID) {
        MessageService replyService = ApiClient.createAuthenticatedService(MessageService.class, context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("USER_TOKEN", ""));
        Call<StatusTextResponse> call = replyService.reply(new ReplyRequest(messageID, text));
        call.enqueue(new Callback<StatusTextResponse>() {
            @Override
            public void onResponse(Call<StatusTextResponse> call, Response<StatusTextResponse> response) {
                // Any code other than 200 gives the generic error, as does onFailure.
                if (response.code() != 200) {
                    Toast.makeText(context,R.string.Error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A 200 response whose status is anything but "Success" is reported as a repeated
                // emoji; Objects.equals also treats a null status that way.
                if (!Objects.equals(response.body().getStatus(), "Success")) {
                    Toast.makeText(context, "You cannot send emoji twice", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusTextResponse> call, Throwable t) {
                // Network and conversion failures get the same generic error toast as a non-200
                // code.
                Toast.makeText(context,R.string.Error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
