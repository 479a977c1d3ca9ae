/*
 * Shows a list of messages and replies as RecyclerView rows, sets up each row by its message type
 * (ReceivedMessage, EmojiReply, TextReply) and by whether it uses a template, and wires the row
 * buttons to dialogs and Retrofit calls. Template rows load the template list from
 * TemplatePreferences and size the body to a percentage of the screen width. Their image comes
 * from a Base64 cache in ImagePreferences, or Glide downloads it and fills that cache. Like,
 * block, report and delete requests run asynchronously. A successful response removes the row by
 * looking up the message's current index by id, because earlier removals may have shifted it.
 * Reply deletion goes through ReplyDeleter with a listener that forwards its result back into this
 * adapter's DeleteAndReportReplyResponse methods.
 */
package com.alrenor.com.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alrenor.com.R;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.MessageService;
import com.alrenor.com.Helper.AppUtils;
import com.alrenor.com.Helper.NotLoggedInShareDialog;
import com.alrenor.com.Helper.ReplyDialog;
import com.alrenor.com.Helper.ShareDialog;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.base.MessageInputFragment;
import com.alrenor.com.model.ApiResponse;
import com.alrenor.com.model.Message;
import com.alrenor.com.model.Template;
import com.alrenor.com.model.TemplateList;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.reflections.ReplyDeleter;
import com.alrenor.com.responses.DeleteAndReportReplyResponse;
import com.alrenor.com.storage.ImagePreferences;
import com.alrenor.com.storage.TemplatePreferences;
import com.vanniktech.emoji.EmojiTextView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.grantland.widget.AutofitTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as its own DeleteAndReportReplyResponse. The per-request listener built in
 * showDeleteDialog translates the reply id into a fresh index before it calls
 * onSuccessfulDeleteAndReportReply here. Shared per-instance state is the message list, the lazily
 * loaded template list and the dataChanged flag. Bind code reads that state and removal code
 * writes it.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> implements DeleteAndReportReplyResponse {

    /**
     * Used for resources, Glide, dialogs and toasts. The profile click handlers cast it to
     * MainActivity, so rows that can open a profile need a MainActivity here.
     */
    private Context context;
    /**
     * Held by reference, not copied: removeItem deletes entries from this same list, so the
     * caller's list shrinks with the adapter.
     */
    private List<Message> messages;
    /**
     * Inflated for every row whatever the view type. It must contain each view ViewHolder looks
     * up, because the bind code calls those views without null checks.
     */
    private int itemLayoutId;
    /**
     * Passed to ApiClient.createAuthenticatedService for every request and to ReplyDeleter.
     */
    private String authToken;
    /**
     * Source of the "pref" shared preferences read for ad consent, and the host handed to the
     * share and login dialogs.
     */
    private Activity activity;
    /**
     * Set by removeItem. While true, template rows reload their image even if the view already has
     * one. It is cleared when the row at the last position binds through the template image
     * branch.
     */
    private Boolean dataChanged = false;
    /**
     * Receives the click event names sent through logEvent.
     */
    private MessageInputFragment analytics;
    /**
     * Stays null until a row with a nonzero template id binds. The share handlers iterate it only
     * for such rows, so by then it has been loaded.
     */
    private TemplateList templates;
    /**
     * When true, a server-confirmed unlike also removes the row from the list.
     */
    private Boolean removeOnUnlike;
    /**
     * Static, so one count is shared by all adapter instances; removeItem is the only place that
     * changes it, by adding one per removed row.
     */
    private static int removedCount;
    /**
     * The screen width in dp, where -1 means it has not been measured yet. After the first
     * measurement the value is kept for the adapter's life.
     */
    private int cachedScreenWidth = -1;

    /**
     * Only stores the arguments. The template list, the screen width and any request state are all
     * filled in later, during binding and clicks.
     */
    public MessageAdapter(Context context, Activity activity, List<Message> messages, int itemLayoutId, String authToken, MessageInputFragment analytics, Boolean removeOnUnlike) {


        this.context = context;
        this.messages = messages;
        this.itemLayoutId = itemLayoutId;
        this.authToken = authToken;
        this.activity = activity;
        this.analytics=analytics;
        this.removeOnUnlike = removeOnUnlike;

    }

    /**
     * Total rows removed by any MessageAdapter since the class was loaded, since the counter is
     * static.
     */
    public static int getRemovedCount(){
        return removedCount;
    }


    /**
     * The view type is ignored here: every type inflates the same layout, because getItemViewType
     * uses the message id only to keep holders from being reused for a different message.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Order of work: body text and time, the ad slot, template styling or the reply excerpt, the
     * like state, the click handlers, and finally the per-type visibility for EmojiReply,
     * TextReply or an existing reply. Every handler reads messages.get(position) with the position
     * captured at this bind, so notifyItemRangeChanged in removeItem must rebind shifted rows to
     * refresh it.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final ViewHolder myViewHolder, final int position) {

        // Reloaded from preferences for every template row, so the template lookup further down
        // and the share handlers see the stored list.
        if (messages.get(position).getTemplateId() != 0) {
            templates = TemplatePreferences.loadTemplates(context);
        }
        // The same two conditions, a sender who is not logged in or a reply that already exists,
        // decide which branch the emoji button's click handler takes.
        if (!messages.get(position).getSenderLoggedIn() || messages.get(position).getReply() != null) {
            myViewHolder.emojiButton.setImageResource(R.drawable.ic_write_reply_light);
        }

        myViewHolder.messageTime.setText(AppUtils.formatDate(messages.get(position).getDateSent(), false));

        // Both plain body views get the text, so either can be shown. The two reply types hide the
        // fixed-height one and show the no-height one.
        if (messages.get(position).getTemplateId() == 0) {
            myViewHolder.repliedBodyNoTemplate.setText(messages.get(position).getText());
            myViewHolder.repliedBodyNoTemplateNoHeight.setText(messages.get(position).getText());
            if (Objects.equals(messages.get(position).getMessageType(), "EmojiReply") || Objects.equals(messages.get(position).getMessageType(), "TextReply")) {
                myViewHolder.repliedBodyNoTemplate.setVisibility(View.GONE);
                myViewHolder.repliedBodyNoTemplateNoHeight.setVisibility(View.VISIBLE);
            }
        } else {
            if (!Objects.equals(messages.get(position).getMessageType(), "EmojiReply") | Objects.equals(messages.get(position).getMessageType(), "TextReply")) {
                myViewHolder.userNameLayout.setVisibility(View.GONE);
            }

            // Template rows show their text in the styled body and hide the plain fixed-height
            // body.
            myViewHolder.bodyTemplate.setText(messages.get(position).getText());
            myViewHolder.repliedBodyNoTemplate.setVisibility(View.GONE);

        }

        // An ad slot appears at positions 5, 10, 15 and so on. Position 0 also passes the modulo
        // test, so the check for more than 3 excludes it; position 7 fails the modulo test and
        // gets no ad.
        if (position % 5 == 0 && position > 3) {
            // A true "gdprKey" in the "pref" preferences makes the request carry the npa=1 extra
            // for AdMobAdapter, which asks for non-personalized ads. Otherwise a plain request is
            // built.
            boolean nonPersonalizedKey= activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("gdprKey", false);
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");



            AdRequest adRequest = null;
            if(nonPersonalizedKey){
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }

            else
                adRequest = new AdRequest.Builder()
                        .build();

            // Loads into the AdView inflated with the row.
            myViewHolder.adView.loadAd(adRequest);

            // Only the failure callback adds anything; the others just call through to super.
            myViewHolder.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Hides the banner after a failed load, so the slot takes no space in the row.
                    myViewHolder.adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } else {
            // Rows outside the ad positions hide the banner. Since each holder serves a single
            // message, this state persists for that row.
            myViewHolder.adView.setVisibility(View.GONE);
        }

        // A template row of type ReceivedMessage shows the full styled template. Other template
        // rows, the replies, show a short quoted excerpt instead.
        if (messages.get(position).getTemplateId() != 0) {
            if (Objects.equals(messages.get(position).getMessageType(), "ReceivedMessage")) {
                myViewHolder.templateLayout.setVisibility(View.VISIBLE);
                // Linear scan by template id. Each matching entry restyles the body and may reload
                // the image, so a duplicated id repeats the work.
                for (int i = 0; i < templates.getTemplates().size(); i++) {
                    if (!templates.getTemplates().isEmpty() && templates.getTemplates().get(i).getTemplateId() == messages.get(position).getTemplateId()) {
                        final Template template = templates.getTemplates().get(i);
                        myViewHolder.bodyTemplate.setGravity(Gravity.CENTER);


                        // The font weight is compared case-insensitively: "bold" or "Bold" picks
                        // cairo_bold, and any other value picks cairo_regular. Both set a 0.7
                        // line-spacing multiplier to pull the lines closer together.
                        if (template.getFontWeight().toLowerCase().equals("bold")) {
                            if (context != null) {

                                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/cairo_bold.ttf");
                                myViewHolder.bodyTemplate.setTypeface(tf);
                                myViewHolder.bodyTemplate.setLineSpacing(0, 0.7f);
                            }


                        } else {
                            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/cairo_regular.ttf");
                            myViewHolder.bodyTemplate.setTypeface(tf);
                            myViewHolder.bodyTemplate.setLineSpacing(0, 0.7f);
                        }
                        // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a few color
                        // names, and throws IllegalArgumentException for anything else, which
                        // would surface during binding.
                        myViewHolder.bodyTemplate.setTextColor(Color.parseColor(template.getFontColor()));


                        // The starting size and the autofit maximum are both 18sp, so autofit can
                        // shrink long text but never grow it past 18sp.
                        myViewHolder.bodyTemplate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        myViewHolder.bodyTemplate.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                        // The template width is a percentage of the screen width, such as "80%"
                        float percent = Integer.parseInt(template.getMessageWidth().replace("%", "").trim()) / 100f;
                        // Example: "80%" parses to 80, which gives 0.8; 0.8 × 411 dp = 328.8,
                        // truncated to 328 dp. A value that is not a whole number, such as
                        // "80.5%", makes Integer.parseInt throw NumberFormatException.
                        int widthTemplateDp = (int) (percent * getScreenWidthDp(context));


                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                                myViewHolder.bodyTemplate.getLayoutParams();

                        // Converts dp to px, adding 0.5 so the truncation rounds to the nearest
                        // pixel: 328 dp × density 2.625 = 861.0, plus 0.5, gives 861 px.
                        layoutParams.width = (int) (widthTemplateDp * context.getResources().getDisplayMetrics().density + 0.5f);
                        // Setting the params again is what makes the view request a layout pass
                        // with the new width.
                        myViewHolder.bodyTemplate.setLayoutParams(layoutParams);

                        // The image is set only when the view is empty or a removal has set
                        // dataChanged. Holders are tied to one message by view type, so an image
                        // already present belongs to this row.
                        if (myViewHolder.messageImage.getDrawable() == null || dataChanged) {
                            // Template images are cached in ImagePreferences as Base64 PNG strings
                            // keyed by template id, as encodeBitmap writes them.
                            if (ImagePreferences.loadImage(context, template.getTemplateId()) != null && !ImagePreferences.loadImage(context, template.getTemplateId()).isEmpty()) {
                                // The cached string is a Base64 PNG. If the bytes are not a valid
                                // image, BitmapFactory.decodeByteArray returns null and the view
                                // is left without a bitmap.
                                byte[] decodedBytes = Base64.decode(ImagePreferences.loadImage(context, template.getTemplateId()), Base64.DEFAULT);
                                Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                myViewHolder.messageImage.setImageBitmap(decodedImage);

                                float percent2 = Integer.parseInt(template.getMessageWidth().replace("%", "").trim()) / 100f;
                                int widthTemplateDp2 = (int) (percent2 * getScreenWidthDp(context));

                                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)
                                        myViewHolder.bodyTemplate.getLayoutParams();

                                layoutParams2.width = (int) (widthTemplateDp2 * context.getResources().getDisplayMetrics().density + 0.5f);
                                myViewHolder.bodyTemplate.setLayoutParams(layoutParams2);
                            } else {
                                // A breadcrumb in the Crashlytics log, so a crash during the load
                                // below carries this marker.
                                Crashlytics.log(0, "Glide.with", "Glide.with14");

                                Glide.with(context).load(System.getProperty("alrenor.www.url", "https://www.messages.example") + templates.getTemplates().get(i).getImageUrl())
                                        .dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                               boolean isFirstResource) {

                                        // Returning false lets Glide carry on with its normal
                                        // failure handling for the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource,
                                                                   String model, Target<GlideDrawable> target, boolean isFirstResource,
                                                                   boolean isFromMemoryCache) {

                                        // Cache the downloaded template image for later binds
                                        ImagePreferences.saveImage(context, encodeBitmap(((GlideBitmapDrawable) resource).getBitmap()), template.getTemplateId());

                                        // Sets the bitmap directly. Returning true tells Glide the
                                        // listener has handled the resource, so the target's own
                                        // setter is skipped.
                                        myViewHolder.messageImage.setImageBitmap(((GlideBitmapDrawable) resource).getBitmap());
                                        return true;
                                    }
                                }).into(myViewHolder.messageImage);
                            }
                            // The flag stays set until the final position binds through this
                            // branch, so every template row bound in between also reloads its
                            // image.
                            if (position == messages.size() - 1) {
                                dataChanged = false;
                            }
                        }

                    }
                }
            } else {
                // Replies that use a template show only a quoted excerpt of the original text.
                myViewHolder.repliedBodyNoTemplateNoHeight.setVisibility(View.VISIBLE);
                String text = messages.get(position).getText();

                // Text of 16 characters or fewer is quoted whole. A 20-character text is cut to
                // its first 13 characters plus "...", so the quoted part is 16 characters long.
                if (messages.get(position).getText().length() > 16) {
                    myViewHolder.repliedBodyNoTemplateNoHeight.setText(" \"" + text.substring(0, 13) + "...\"");
                } else {
                    myViewHolder.repliedBodyNoTemplateNoHeight.setText(" \"" + text + "\"");
                }

            }
        }


        // The icon mirrors the stored flag at bind time; the click handler below then flips it
        // immediately.
        if (messages.get(position).isFavorited()) {
            myViewHolder.loveButton.setImageResource(R.drawable.love_active);
        } else {
            myViewHolder.loveButton.setImageResource(R.drawable.love);
        }

        // The icon flips at once, before the server answers. toggleLike reverts both the icon and
        // the flag if the request fails.
        myViewHolder.loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("Action-Clicked-Like");
                if (!messages.get(position).isFavorited()) {
                    myViewHolder.loveButton.setImageResource(R.drawable.love_active);
                } else {
                    myViewHolder.loveButton.setImageResource(R.drawable.love);
                }
                // isFavorited is read here before the flip on the next statement, so toggleLike
                // receives the state before the click, which it needs to know what to ask for and
                // what to restore.
                toggleLike(messages.get(position).getMessageId(), messages.get(position).isFavorited(), myViewHolder.loveButton, position);
                messages.get(position).setFavorited(!messages.get(position).isFavorited());
            }
        });

        myViewHolder.moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log(0, "on remove", "on remove item the position" + position + " size " + messages.size());
                // The position was captured at bind time and may now be past the end after
                // removals. In that case, or when the list is empty, no menu opens.
                if (!messages.isEmpty() && position < messages.size()) {
                    PopupMenu popupMenu = new PopupMenu(view.getContext(), myViewHolder.moreOptionsButton);
                    popupMenu.getMenuInflater().inflate(R.menu.options_message_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // The list can change between opening the menu and tapping an item, so
                            // messages.get(position) may throw; the exception is printed and the
                            // tap does nothing.
                            try {
                                // Each choice opens its own confirmation or reason dialog and
                                // passes the message id along. The eventual response looks the row
                                // up by that id.
                                if (item.getItemId() == R.id.report) {
                                    showReportDialog(messages.get(position).getMessageId(), position);
                                } else if (item.getItemId() == R.id.blockSender) {
                                    showBlockDialog(messages.get(position).getMessageId(), position);
                                } else if (item.getItemId() == R.id.delete) {

                                    confirmDelete(position, messages.get(position).getMessageId());
                                }

                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    popupMenu.setGravity(Gravity.CENTER);
                    popupMenu.show();
                }
            }
        });

        myViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Template rows share the rendered image with the text and the template; plain
                // rows share text only. The snapchat handler below is the same apart from passing
                // true as the last argument.
                ShareDialog shareDialog = new ShareDialog(context);
                if (messages.get(position).getTemplateId() != 0) {
                    // Enabling the drawing cache lets getDrawingCache below build a bitmap of the
                    // image view.
                    myViewHolder.messageImage.setDrawingCacheEnabled(true);

                    Template template = null;
                    // Keeps the last entry whose id matches. The list was loaded when this row
                    // bound, because its template id is nonzero.
                    for (int i = 0; i < templates.getTemplates().size(); i++) {
                        if (!templates.getTemplates().isEmpty() && templates.getTemplates().get(i).getTemplateId() == messages.get(position).getTemplateId()) {
                            template = templates.getTemplates().get(i);
                        }
                    }

                    // When no template matches, nothing is shared and no dialog opens.
                    if (template != null) {
                        shareDialog.shareTemplateDialog(activity, messages.get(position).getText(), myViewHolder.messageImage.getDrawingCache(), template, false);
                    }
                } else {

                    shareDialog.shareDialog(activity, messages.get(position).getText(), false);
                }
                // Logged only for the regular share, not for the snapchat share.
                analytics.logEvent("Action-Clicked-ShareMessage");
            }

        });

        myViewHolder.shareSnapchatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the share handler but passes true as the final argument and logs no
                // analytics event.
                ShareDialog shareDialog = new ShareDialog(context);
                if (messages.get(position).getTemplateId() != 0) {
                    myViewHolder.messageImage.setDrawingCacheEnabled(true);

                    Template template = null;
                    for (int i = 0; i < templates.getTemplates().size(); i++) {
                        if (!templates.getTemplates().isEmpty() && templates.getTemplates().get(i).getTemplateId() == messages.get(position).getTemplateId()) {
                            template = templates.getTemplates().get(i);
                        }
                    }

                    if (template != null) {
                        shareDialog.shareTemplateDialog(activity, messages.get(position).getText(), myViewHolder.messageImage.getDrawingCache(), template, true);
                    }
                } else {

                    shareDialog.shareDialog(activity, messages.get(position).getText(), true);
                }

            }
        });

        myViewHolder.emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No reply yet and a logged-in sender opens the reply dialog. No reply and a
                // sender who is not logged in opens the login dialog. An existing reply is
                // revealed in the row.
                if (messages.get(position).getReply() == null) {
                    if (messages.get(position).getSenderLoggedIn()) {

                        // The fields are static and may be null before the input fragment has
                        // built them, so each one is checked before its focus is cleared.
                        if (MessageInputFragment.messageBox != null)
                            MessageInputFragment.messageBox.clearFocus();
                        if (MessageInputFragment.titleBox != null)
                            MessageInputFragment.titleBox.clearFocus();

                        ReplyDialog replyDialog = new ReplyDialog(view.getContext());
                        // The dialog gets the message text and id, and is anchored on the view
                        // that contains the emoji row.
                        replyDialog.showReplyDialog(messages.get(position).getText(), messages.get(position).getMessageId(), (View) myViewHolder.emojiLayout.getParent());

                        analytics.logEvent("Action-Clicked-Reply");

                    } else {
                        NotLoggedInShareDialog dialog;
                        // Template rows hand their current image drawable to the login dialog;
                        // plain rows pass null.
                        if (messages.get(position).getTemplateId() != 0) {
                            dialog = new NotLoggedInShareDialog(view.getContext(), activity, myViewHolder.messageImage.getDrawable());
                        } else {
                            dialog = new NotLoggedInShareDialog(view.getContext(), activity, null);
                        }
                        dialog.showLoginDialog(messages.get(position));
                    }
                } else {
                    // A reply containing "media.tenor" is treated as a GIF address, so the GIF
                    // container is revealed; any other reply is text.
                    if (messages.get(position).getReply().contains("media.tenor")) {
                        myViewHolder.replyGif2Layout.setVisibility(View.VISIBLE);
                    } else {
                        myViewHolder.replyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // EmojiReply rows show who the reply went to, the reply itself and a delete-reply button,
        // and hide every action button of a received message.
        if (Objects.equals(messages.get(position).getMessageType(), "EmojiReply")) {
            if (messages.get(position).getTemplateId() == 0) {
                String text = messages.get(position).getText();

                // This excerpt uses a limit of 35: a 36-character text is cut to 13 characters
                // plus "...", while 35 characters or fewer are quoted whole.
                if (messages.get(position).getText().length() > 35) {
                    myViewHolder.repliedBodyNoTemplateNoHeight.setText(" \"" + text.substring(0, 13) + "...\"");
                } else {
                    myViewHolder.repliedBodyNoTemplateNoHeight.setText(" \"" + text + "\"");
                }

            }
            myViewHolder.repliedText.setVisibility(View.VISIBLE);
            myViewHolder.emojiReceivedLayout.setVisibility(View.VISIBLE);
            myViewHolder.userNameLayout.setVisibility(View.VISIBLE);

            myViewHolder.fromUser.setVisibility(View.VISIBLE);
            myViewHolder.userImage.setVisibility(View.VISIBLE);

            myViewHolder.fromUser.setText(messages.get(position).getRecipientName());
            Crashlytics.log(0, "Glide.with", "Glide.with6");

            // Shows the avatar placeholder while loading and decodes the image as a center-cropped
            // bitmap at most 500×700 px. A failed load puts the placeholder back explicitly.
            Glide.with(context).load(messages.get(position).getRecipientAvatarUrl()).asBitmap().placeholder(R.drawable.avatar).centerCrop().
                    override(500, 700).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                    myViewHolder.userImage.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Exception ex, Drawable drawable) {
                    super.onLoadFailed(ex, drawable);
                    myViewHolder.userImage.setImageResource(R.drawable.avatar);
                }

            });

            // Opens a profile only when the recipient has a nonempty subdomain. The result comes
            // back to MainActivity under request code 1000.
            myViewHolder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messages.get(position).getRecipientSubdomain() != null && !messages.get(position).getRecipientSubdomain().isEmpty()) {
                        UserProfile userProfile =
                                new UserProfile(messages.get(position).getRecipientAvatarUrl(),
                                        messages.get(position).getRecipientName(), messages.get(position).getRecipientId(),
                                        messages.get(position).getRecipientSubdomain(),
                                        messages.get(position).isVerified());

                        Intent intent = new Intent(context, ProfileActivity.class);
                        // Putting a UserProfile into an Intent needs it to be Parcelable or
                        // Serializable.
                        intent.putExtra("profile", userProfile);

                        ((MainActivity) context).startActivityForResult(intent, 1000);
                    }
                }
            });

            // Same profile handling as the avatar, so tapping the name does the same thing.
            myViewHolder.userNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messages.get(position).getRecipientSubdomain() != null && !messages.get(position).getRecipientSubdomain().isEmpty()) {
                        UserProfile userProfile =
                                new UserProfile(messages.get(position).getRecipientAvatarUrl(),
                                        messages.get(position).getRecipientName(), messages.get(position).getRecipientId(),
                                        messages.get(position).getRecipientSubdomain(),
                                        messages.get(position).isVerified());

                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("profile", userProfile);

                        ((MainActivity) context).startActivityForResult(intent, 1000);
                    }
                }
            });

            // Only EmojiReply rows make this button visible here; the TextReply branch sets its
            // listener but leaves its visibility as the layout has it.
            myViewHolder.deleteReplyButton.setVisibility(View.VISIBLE);

            myViewHolder.deleteReplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so a second tap cannot open another dialog while one is
                    // pending. onFailureDeleteAndReportReply turns it back on when the deletion
                    // fails.
                    myViewHolder.deleteReplyButton.setEnabled(false);
                    showDeleteDialog(position, myViewHolder.deleteReplyButton);
                }
            });
            myViewHolder.emojiInMessage.setText(messages.get(position).getReply());
            myViewHolder.replyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // INVISIBLE keeps the emoji button's space in the layout, while GONE on the buttons
            // below removes their space entirely.
            myViewHolder.emojiButton.setVisibility(View.INVISIBLE);
            myViewHolder.loveButton.setVisibility(View.GONE);
            myViewHolder.shareButton.setVisibility(View.GONE);
            myViewHolder.shareSnapchatButton.setVisibility(View.GONE);
            myViewHolder.emojiLayout.setVisibility(View.GONE);
            myViewHolder.moreOptionsButton.setVisibility(View.GONE);

            // Gravity.RIGHT and LEFT are absolute sides, so the alignment follows the language
            // code rather than the layout direction.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                myViewHolder.repliedBodyNoTemplate.setGravity(Gravity.RIGHT);
            } else
                myViewHolder.repliedBodyNoTemplate.setGravity(Gravity.LEFT);


        } else if (Objects.equals(messages.get(position).getMessageType(), "TextReply")) {
            // TextReply rows share most of the EmojiReply layout, but their reply may be a GIF,
            // and they do not hide the like, share or options buttons.
            myViewHolder.emojiLayout.setVisibility(View.GONE);
            myViewHolder.deleteReplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myViewHolder.deleteReplyButton.setEnabled(false);
                    showDeleteDialog(position, myViewHolder.deleteReplyButton);
                }
            });
            myViewHolder.emojiButton.setVisibility(View.INVISIBLE);

            if (messages.get(position).getTemplateId() == 0) {
                String text = messages.get(position).getText();

                // Same 35-character rule as the EmojiReply excerpt: longer text becomes its first
                // 13 characters plus "...".
                if (messages.get(position).getText().length() > 35) {
                    myViewHolder.repliedBodyNoTemplateNoHeight.setText(" \"" + text.substring(0, 13) + "...\"");
                } else {
                    myViewHolder.repliedBodyNoTemplateNoHeight.setText(" \"" + text + "\"");
                }
            }
            myViewHolder.repliedText.setVisibility(View.VISIBLE);

            myViewHolder.emojiReceivedLayout.setVisibility(View.VISIBLE);
            myViewHolder.userNameLayout.setVisibility(View.VISIBLE);

            myViewHolder.fromUser.setVisibility(View.VISIBLE);
            myViewHolder.userImage.setVisibility(View.VISIBLE);
            myViewHolder.fromUser.setText(messages.get(position).getRecipientName());
            // contains is called on the reply directly, so a TextReply row must carry a non-null
            // reply.
            if (messages.get(position).getReply().contains("media.tenor")) {
                myViewHolder.replyGif.setVisibility(View.VISIBLE);
                myViewHolder.emojiInMessage.setVisibility(View.GONE);
                // Loaded only into an empty view. The holder belongs to this message alone, so
                // rebinding does not download the GIF again.
                if (myViewHolder.replyGif.getDrawable() == null) {
                    // DiskCacheStrategy.SOURCE keeps the downloaded source data on disk, and the
                    // override bounds the decoded size to 2000×500 px.
                    Glide.with(context).load(messages.get(position).getReply()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(2000, 500).into(myViewHolder.replyGif);

                }

            } else {
                myViewHolder.emojiInMessage.setText(messages.get(position).getReply());
            }
            Crashlytics.log(0, "Glide.with", "Glide.with6");

            // Same avatar loading as in the EmojiReply branch.
            Glide.with(context).load(messages.get(position).getRecipientAvatarUrl()).asBitmap().placeholder(R.drawable.avatar).centerCrop().
                    override(500, 700).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                    myViewHolder.userImage.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Exception ex, Drawable drawable) {
                    super.onLoadFailed(ex, drawable);
                    myViewHolder.userImage.setImageResource(R.drawable.avatar);
                }

            });

            // Same profile handling as the EmojiReply branch, keyed on a nonempty recipient
            // subdomain.
            myViewHolder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messages.get(position).getRecipientSubdomain() != null && !messages.get(position).getRecipientSubdomain().isEmpty()) {
                        UserProfile userProfile =
                                new UserProfile(messages.get(position).getRecipientAvatarUrl(),
                                        messages.get(position).getRecipientName(), messages.get(position).getRecipientId(),
                                        messages.get(position).getRecipientSubdomain(),
                                        messages.get(position).isVerified());

                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("profile", userProfile);

                        ((MainActivity) context).startActivityForResult(intent, 1000);
                    }
                }
            });
            myViewHolder.userNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messages.get(position).getRecipientSubdomain() != null && !messages.get(position).getRecipientSubdomain().isEmpty()) {
                        UserProfile userProfile =
                                new UserProfile(messages.get(position).getRecipientAvatarUrl(),
                                        messages.get(position).getRecipientName(), messages.get(position).getRecipientId(),
                                        messages.get(position).getRecipientSubdomain(),
                                        messages.get(position).isVerified());

                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("profile", userProfile);

                        ((MainActivity) context).startActivityForResult(intent, 1000);
                    }
                }
            });
        } else if (messages.get(position).getReply() != null && !messages.get(position).getReply().isEmpty()) {
            // Other messages that already have a reply keep the emoji button visible; tapping it
            // reveals the reply prepared below.
            myViewHolder.emojiButton.setVisibility(View.VISIBLE);

            // The GIF is loaded straight into replyGif2 while its container and the text stay
            // hidden; the emoji click then shows the container.
            if (messages.get(position).getReply().contains("media.tenor")) {
                myViewHolder.replyGif2.setVisibility(View.VISIBLE);
                myViewHolder.replyGif2Layout.setVisibility(View.GONE);
                myViewHolder.replyText.setVisibility(View.GONE);

                if (myViewHolder.replyGif2.getDrawable() == null) {
                    Glide.with(context).load(messages.get(position).getReply()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(2000, 500).into(myViewHolder.replyGif2);
                }
            } else {
                // Text replies are filled in now but stay hidden until the emoji button is tapped.
                myViewHolder.replyText.setVisibility(View.GONE);
                myViewHolder.replyText.setText(messages.get(position).getReply());
                myViewHolder.replyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }
        }
    }

    /**
     * The listener is set before deleteReply runs and hands the result to this adapter's
     * DeleteAndReportReplyResponse callbacks, with the index the reply has when the answer comes.
     */
    private void showDeleteDialog(final int position, final ImageView deleteReplyButton) {
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(context);

        // Logged when the dialog opens, whether or not the user confirms.
        analytics.logEvent("Action-Clicked-DeleteMessage");
        deleteBuilder.setMessage(R.string.DeleteConfirmation)
                .setCancelable(true)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Read when Yes is tapped, using the position captured at bind time, then
                        // held as an id so the callback can find the row wherever it has moved.
                        final long replyId = messages.get(position).getMessageId();
                        ReplyDeleter replyDeleter=new ReplyDeleter(authToken, replyId, position, true, deleteReplyButton);
                        replyDeleter.listener=new DeleteAndReportReplyResponse() {
                            @Override
                            public void onSuccessfulDeleteAndReportReply(int pos, Boolean isDelete) {
                                MessageAdapter.this.onSuccessfulDeleteAndReportReply(indexOf(replyId), isDelete);
                            }

                            @Override
                            public void onFailureDeleteAndReportReply(int pos, ImageView imageView) {
                                // On failure the position and the button are passed straight
                                // through, so the disabled delete button is enabled again.
                                MessageAdapter.this.onFailureDeleteAndReportReply(pos, imageView);
                            }
                        };
                        replyDeleter.deleteReply();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        AlertDialog deleteAlert = deleteBuilder.create();
        deleteAlert.show();
    }

    /**
     * Measured once on the first call and cached. Display.getSize reports the app's usable area,
     * which can be smaller than the physical screen.
     */
    private int getScreenWidthDp(Context context) {
        if (cachedScreenWidth == -1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            cachedScreenWidth = pxToDp(context, point.x);
        }
        return cachedScreenWidth;
    }

    private int pxToDp(Context context, float px) {
        // The argument px carries the pixel width from getScreenWidthDp. Dividing by
        // densityDpi/160 converts it to dp. For example, 1080 px at 420 dpi is 1080 / 2.625 =
        // 411.4, which rounds to 411 dp.
        return Math.round(px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }


    /**
     * Two events are logged: one when the dialog opens and one on Yes. The delete request is sent
     * only after Yes, and its response finds the row by message id.
     */
    private void confirmDelete(final int position, final long messageId) {
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(context);

        analytics.logEvent("Action-Clicked-DeleteMessage");
        deleteBuilder.setMessage(R.string.DeleteConfirmation)
                .setCancelable(true)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        analytics.logEvent("Action-Clicked-ConfirmDeleteMessage");
                        deleteReceivedMessage(messageId, position);
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog deleteAlert = deleteBuilder.create();
        deleteAlert.show();
    }

    /**
     * The two arrays run in parallel: the dialog shows the localized labels, and the tapped index
     * picks the code sent to the server, so both must keep the same order and length.
     */
    private void showReportDialog(final long messageId, final int position) {
        final String[] codeReasons =
                {"ThreatHarm",
                        "Offensive",
                        "InvasionOfPrivacy",
                        "BadLanguage",
                        "Spam",
                        "Other"};
        final String[] reasons =
                {context.getString(R.string.ThreatHarm),
                        context.getString(R.string.Offensive),
                        context.getString(R.string.InvasionOfPrivacy),
                        context.getString(R.string.BadLanguage),
                        context.getString(R.string.Spam),
                        context.getString(R.string.Other)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(reasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                analytics.logEvent("Action-Clicked-ConfirmReportMessage");

                // which is the tapped row of the list, from 0 to 5, so "Spam" at index 4 sends the
                // code "Spam".
                reportMessage(messageId, codeReasons[which], position);
            }
        });
        builder.show();
    }

    /**
     * Tracks the live list, so the count drops as removeItem deletes rows.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Returns the index, so an item id follows the position rather than the message.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Each message gets its own view type, so RecyclerView only hands a holder back to the same
     * message, also after removals shift the rows. This is why bind code can skip work when a view
     * already has a drawable (the template image and GIF checks) without showing another row's
     * content.
     */
    @Override
    public int getItemViewType(int index) {
        // The long id is narrowed to int, so ids above Integer.MAX_VALUE wrap around: 4294967301
        // becomes 5 and would share a view type with id 5.
        return (int) messages.get(index).getMessageId();
    }

    /**
     * wasFavorited is the state before the click, and the request asks for the opposite. A non-200
     * reply or a network failure restores the old icon and the message's old flag. A body with a
     * false status always shows the unliked icon.
     */
    private void toggleLike(final long messageId, final boolean wasFavorited, final ImageView loveButton, final int position) {
        // The Message object is captured up front, so a revert updates this message even if the
        // rows shift while the request is pending.
        final Message message = messages.get(position);
        // A new authenticated service is created for each call, using the token given to the
        // constructor.
        MessageService messageService = ApiClient.createAuthenticatedService(MessageService.class, authToken);
        // Asks for the opposite of the state before the click: true to like, false to unlike.
        Call<ApiResponse> call = messageService.favorite(messageId, !wasFavorited);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                // Any status other than 200 restores the pre-click flag and icon, undoing the
                // optimistic change made by the click handler.
                if (response.code() != 200) {
                    Toast.makeText(context, R.string.Error, Toast.LENGTH_SHORT).show();
                    // Revert
                    message.setFavorited(wasFavorited);
                    if (wasFavorited) {
                        loveButton.setImageResource(R.drawable.love_active);
                    } else {
                        loveButton.setImageResource(R.drawable.love);
                    }

                    return;
                }

                // A null body leaves the optimistic icon and flag as the click handler set them.
                if (response.body() != null) {
                    if (response.body().isStatus()) {
                        if (!wasFavorited) {
                            loveButton.setImageResource(R.drawable.love_active);
                        } else {
                            loveButton.setImageResource(R.drawable.love);
                            // Only adapters built with removeOnUnlike drop the row, and only after
                            // the server confirms the unlike. Rows removed meanwhile shift it, so
                            // its index is looked up now.
                            if (removeOnUnlike) {
                                removeItem(indexOf(messageId));
                            }
                        }
                    } else {
                        loveButton.setImageResource(R.drawable.love);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, Throwable throwable) {
                // A network failure reverts in the same way as a non-200 reply, after showing the
                // connection toast.
                Toast.makeText(context, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
                message.setFavorited(wasFavorited);
                if (wasFavorited) {
                    loveButton.setImageResource(R.drawable.love_active);
                } else {
                    loveButton.setImageResource(R.drawable.love);
                }
            }
        });
    }

    /**
     * The block request carries the message id from the options menu. Any 200 response removes
     * the row; a false status in the body only adds an error toast.
     */
    private void blockSender(final long messageId, final int position) {
        MessageService messageService = ApiClient.createAuthenticatedService(MessageService.class, authToken);
        Call<ApiResponse> call = messageService.block(messageId);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                if (response.code() != 200) {
                    Toast.makeText(context, R.string.Error, Toast.LENGTH_SHORT).show();

                    return;
                }
                // The row goes as soon as the status is 200, even before the body is inspected.
                removeItem(indexOf(messageId));
                if (response.body() != null) {
                    if (!response.body().isStatus())
                        Toast.makeText(context, R.string.Error, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable throwable) {
                Toast.makeText(context, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The body is not inspected: any 200 response removes the row, found by its id at the time the
     * response arrives.
     */
    private void reportMessage(long messageId, String reason, final int position) {
        MessageService messageService = ApiClient.createAuthenticatedService(MessageService.class, authToken);
        Call<ApiResponse> call = messageService.report(messageId, reason);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                if (response.code() != 200) {
                    Toast.makeText(context, R.string.Error, Toast.LENGTH_SHORT).show();
                } else {
                    removeItem(indexOf(messageId));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable throwable) {
                Toast.makeText(context, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the row only when the status is 200 and the body reports success. A null body does
     * nothing, and a false status shows an error toast.
     */
    private void deleteReceivedMessage(long messageId, final int position) {
        MessageService messageService = ApiClient.createAuthenticatedService(MessageService.class, authToken);
        Call<ApiResponse> call = messageService.receivedDelete(messageId);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                if (response.code() != 200) {
                    Toast.makeText(context, R.string.Error, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (response.body() != null) {
                    if (response.body().isStatus()) {
                        removeItem(indexOf(messageId));
                    } else {
                        Toast.makeText(context, R.string.Error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable throwable) {
                Toast.makeText(context, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The index the message with this id has now; earlier removals shift the rows while a request
     * is pending. -1 once the message has left the list.
     */
    private int indexOf(long messageId) {
        // Linear scan that returns the first match, so the cost grows with the list length.
        for (int i = 0; i < messages.size(); i++)
            if (messages.get(i).getMessageId() == messageId) return i;
        return -1;
    }

    /**
     * Callbacks can arrive after the row has left the list, so a position of -1 or past the end is
     * ignored. Removals edit the list passed to the constructor in place, and the static counter
     * counts them across every adapter instance.
     */
    private void removeItem(int position) {
        if (position >= 0 && position < messages.size()) {
            dataChanged = true;
            messages.remove(position);
            // notifyItemRemoved animates the row away. The range change that follows rebinds the
            // rows after it, so their handlers capture their new positions.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, messages.size());
            // Counted only when a row was actually removed, so ignored stale positions do not add
            // to the total.
            removedCount++;
        }
    }

    /**
     * The block request is sent only after Yes; its response finds the row by message id.
     */
    private void showBlockDialog(final long messageId, final int position) {
        final AlertDialog.Builder blockBuilder = new AlertDialog.Builder(context);
        blockBuilder.setMessage(R.string.BlockSenderConfirmation)
                .setCancelable(true)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        blockSender(messageId, position);
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog blockAlert = blockBuilder.create();
        blockAlert.show();
    }

    @Override
    public void onSuccessfulDeleteAndReportReply(int position, Boolean isDelete) {
        // When isDelete is false the row stays in the list.
        if (isDelete){
            removeItem(position);
        }
    }

    @Override
    public void onFailureDeleteAndReportReply(int position, ImageView deleteReplyButton) {

        // Re-enables the button that the delete click disabled, so the user can try again.
        deleteReplyButton.setEnabled(true);

    }

    /**
     * Looks each view up once per holder. The casts assume the types used in the item layout, and
     * an id missing from that layout leaves its field null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView messageTime, fromUser,
                repliedText;
        ImageView loveButton;
        ImageView shareButton, moreOptionsButton,
                emojiButton, replyGif, replyGif2, messageImage, deleteReplyButton;
        AutofitTextView repliedBodyNoTemplate, repliedBodyNoTemplateNoHeight;
        AutofitTextView bodyTemplate;
        ConstraintLayout emojiReceivedLayout, templateLayout;
        ImageView userImage;
        EmojiTextView emojiInMessage, replyText;
        LinearLayout emojiLayout, cardView, userNameLayout, replyGif2Layout;
        AdView adView;
        ImageView shareSnapchatButton;


        ViewHolder(View itemView) {
            super(itemView);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
            loveButton = (ImageView) itemView.findViewById(R.id.love);
            shareButton = (ImageView) itemView.findViewById(R.id.share);
            moreOptionsButton = (ImageView) itemView.findViewById(R.id.more_options);
            repliedBodyNoTemplate = (AutofitTextView) itemView.findViewById(R.id.message_body_replied_no_template);
            repliedBodyNoTemplateNoHeight= (AutofitTextView) itemView.findViewById(R.id.message_body_replied_no_template_no_height);
            bodyTemplate = (AutofitTextView) itemView.findViewById(R.id.message_body_template);
            replyText = (EmojiTextView) itemView.findViewById(R.id.emojicon_text_view);
            emojiButton = (ImageView) itemView.findViewById(R.id.emoji_btn);
            emojiReceivedLayout = (ConstraintLayout) itemView.findViewById(R.id.emoji_received_message_layout);
            userImage = (ImageView) itemView.findViewById(R.id.user_image);
            fromUser = (TextView) itemView.findViewById(R.id.tvFromUser);
            emojiInMessage = (EmojiTextView) itemView.findViewById(R.id.emoji_in_message);
            emojiLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutEmojies);
            userNameLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutUserName);
            replyGif = (ImageView) itemView.findViewById(R.id.ivReplyGif);
            replyGif2 = (ImageView) itemView.findViewById(R.id.ivReplyGif2);
            replyGif2Layout= (LinearLayout) itemView.findViewById(R.id.linearLayoutReplyGif2);
            cardView   = (LinearLayout) itemView.findViewById(R.id.card_view);
            messageImage = (ImageView) itemView.findViewById(R.id.ivMessageCard);
            deleteReplyButton = (ImageView) itemView.findViewById(R.id.btnDeleteReply);
            templateLayout = (ConstraintLayout) itemView.findViewById(R.id.relativeTemplate);
            // This layout AdView is the one the bind code loads ads into and hides.
            adView = (AdView) itemView.findViewById(R.id.adView);
            repliedText= (TextView) itemView.findViewById(R.id.tvReplied);
            shareSnapchatButton = (ImageView) itemView.findViewById(R.id.shareSnapchat);
        }
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value of 100 has no effect. Base64.DEFAULT
     * output may contain line breaks, and the decode with Base64.DEFAULT accepts them.
     */
    private static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        Log.d("Image Log:", encoded);
        return encoded;
    }
}
