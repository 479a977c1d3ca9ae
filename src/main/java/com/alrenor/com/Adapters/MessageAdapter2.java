/*
 * Shows sent messages in a RecyclerView and lets the user delete them. For each row, bindRow fills
 * in the name, text, date and favourite mark. It styles the body from the locally stored template
 * whose id matches the message, and loads the card image from a Base64 cache in ImagePreferences
 * or with Glide over the network. It also loads the recipient avatar and wires clicks to the
 * profile screen and to a delete dialog. A confirmed deletion goes through deleteMessage to the
 * server, and on success removeMessage drops the row and sets updated so later binds reload card
 * images.
 */
package com.alrenor.com.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.MessageService;
import com.alrenor.com.Helper.AppUtils;
import com.alrenor.com.R;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.base.SentMessagesFragment;
import com.alrenor.com.model.ApiResponse;
import com.alrenor.com.model.InboxMessage;
import com.alrenor.com.model.Template;
import com.alrenor.com.model.TemplateList;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.storage.ImagePreferences;
import com.alrenor.com.storage.TemplatePreferences;
import com.vanniktech.emoji.EmojiTextView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import retrofit2.Call;
import retrofit2.Callback;

public class MessageAdapter2 extends RecyclerView.Adapter {
    /**
     * Backing list, held by reference: removeMessage removes from it in place, so the caller's
     * list shrinks too.
     */
    private List<InboxMessage> messages = null;
    private SentMessagesFragment fragment;
    private Context context;
    /**
     * Row layout inflated for every holder; it must contain the views MessageViewHolder looks up.
     */
    private int layoutId;
    /**
     * Token for the authenticated service that sends the delete request.
     */
    private String authToken;
    // Set after a deletion so that card images are reloaded on rebind
    private Boolean updated = false;
    /**
     * The fragment starts the profile screen, and deleteMessage checks that it is still attached
     * before sending a request.
     */
    public MessageAdapter2(Context context, List<InboxMessage> messages, int layoutId, String authToken, SentMessagesFragment fragment){
        this.context = context;
        this.messages = messages;
        this.layoutId = layoutId;
        this.authToken = authToken;
        this.fragment = fragment;
    }

    /**
     * Static, so it counts successful removals across all adapter instances for the life of the
     * process; nothing here resets it.
     */
    private static int deletedCount = 0;
    public static int getDeletedCount(){
        return deletedCount;
    }
    @NonNull
    public MessageViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
            return position;
    }

    public void bindRow(@NonNull final MessageViewHolder holder, final int position) {
        final InboxMessage message = messages.get(position);

        // Only names longer than 10 characters shrink the title, reply and date to 11sp: an
        // 11-character name does, a 10-character one keeps the layout sizes.
        if(message.getRecipientName().length() > 10)
        {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.replyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        holder.titleView.setText(message.getRecipientName());
        holder.messageView.setText(message.getText());
        if(message.isFavorited())
        {
            holder.likedView.setVisibility(View.VISIBLE);
        } else {
            holder.likedView.setVisibility(View.GONE);
        }

        holder.dateView.setText(AppUtils.formatDate(message.getDateSent(),false));

        // Crashlytics breadcrumb before the Glide work; the tag and text only mark this place in
        // the bind.
        Crashlytics.log(0, "Glide.with", "Glide.with2");

        // A template id of 0 means no template, so the body keeps its layout styling.
        if(messages.get(position).getTemplateId() != 0) {

            // Templates are read from storage on every bind and searched linearly by id; a message
            // matching none keeps the plain styling.
            TemplateList templateList = TemplatePreferences.loadTemplates(context);

            for (int i = 0;i < templateList.getTemplates().size();++i)
            {

                if(!templateList.getTemplates().isEmpty())
                    if(templateList.getTemplates().get(i).getTemplateId() == messages.get(position).getTemplateId())
                    {
                        Template template = templateList.getTemplates().get(i);

                        holder.messageView.setGravity(Gravity.CENTER);
                        // fontWeight "bold", in any letter case, picks the bold font asset and any
                        // other value the regular one. Both set line height to 0.7 times normal.
                        if (template.getFontWeight().toLowerCase().equals("bold")) {

                            Typeface typeface;
                            if(context != null)
                            {
                                 typeface = Typeface.createFromAsset(context.getAssets(), "fonts/cairo_bold.ttf");
                                holder.messageView.setTypeface(typeface);
                                holder.messageView.setLineSpacing(0.0f, 0.7f);
                            }

                        } else {
                            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/cairo_regular.ttf");
                            holder.messageView.setTypeface(typeface);
                            holder.messageView.setLineSpacing(0.0f, 0.7f);
                        }

                        // fontColor must be a string Color.parseColor accepts, such as #RRGGBB, or
                        // this throws IllegalArgumentException.
                        holder.messageView.setTextColor(Color.parseColor(template.getFontColor()));
                        holder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        // 18sp is both the starting size and the upper bound, so AutofitTextView
                        // can only shrink long text below it.
                        holder.messageView.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                        // The template gives the message width as a percentage of the screen width,
                        // such as "80%"
                        float per = (Integer.parseInt(template.getMessageWidth().replace("%", "").trim()) / 100.00f);
                        // The percentage is applied to the screen width in dp. Example: "80%"
                        // gives 0.8, and a 411 dp screen gives 328.8, cast to 328 dp.
                        int width = (int) (getScreenWidth(context) * per);
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.messageView.getLayoutParams();

                        // Converts back to pixels and rounds to nearest: 328 dp at density 2.625
                        // is 861.0, plus 0.5, cast to 861 px.
                        linearParams.width = (int) ((width * context.getResources().getDisplayMetrics().density) + 0.5f);
                        holder.messageView.setLayoutParams(linearParams);

                        // The image is only set when the holder has none yet or a deletion has
                        // shifted rows since.
                        if (holder.imageView.getDrawable() == null || updated) {
                            // A missing or empty cached string for this template id means the
                            // image must be downloaded.
                            if (ImagePreferences.loadImage(context, template.getTemplateId()) == null || ImagePreferences.loadImage(context, template.getTemplateId()).isEmpty()) {
                                Crashlytics.log(0, "Glide.with", "Glide.with15");

                                com.bumptech.glide.Glide.with(context).load(System.getProperty("alrenor.www.url", "https://www.messages.example") + templateList.getTemplates().get(i).getImageUrl()).dontAnimate().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                                        // Returning false leaves the failure to Glide's own
                                        // handling.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                        // Cache the downloaded card image for later binds
                                        ImagePreferences.saveImage(context, encodeBitmap(((GlideBitmapDrawable) resource).getBitmap()), template.getTemplateId());
                                        holder.imageView.setImageBitmap(((GlideBitmapDrawable) resource).getBitmap());

                                        return true;
                                    }
                                }).into(holder.imageView);
                            } else {
                                // The cached string is the Base64 PNG that encodeBitmap produced
                                // on an earlier download.
                                byte[] imageAsBytes = Base64.decode(ImagePreferences.loadImage(context, template.getTemplateId()), Base64.DEFAULT);
                                holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));

                                // Repeats the width computation above and gives the same width.
                                float per2 = (Integer.parseInt(template.getMessageWidth().replace("%", "").trim()) / 100.00f);
                                int width2 = (int) (getScreenWidth(context) * per2);
                                LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) holder.messageView.getLayoutParams();

                                linearParams2.width = (int) ((width2 * context.getResources().getDisplayMetrics().density) + 0.5f);
                                holder.messageView.setLayoutParams(linearParams2);

                            }
                            // Binding the last row clears updated, so rows bound after that keep
                            // the images they show. This runs only for a row that matched a
                            // template and entered this image block.
                            if (position == messages.size() - 1) {
                                updated = false;
                            }
                        }
                    }
            }
        }

        Crashlytics.log(0, "Glide.with", "Glide.with16");

        // The avatar loads as a center-cropped bitmap with the default avatar shown while loading;
        // onLoadFailed puts the default back.
        com.bumptech.glide.Glide.with(context).load(message.getRecipientAvatarUrl()).asBitmap().placeholder(R.drawable.avatar).centerCrop().into(new com.bumptech.glide.request.target.SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation animation) {
                showAvatar((Bitmap) resource, animation);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                holder.avatarView.setImageResource(R.drawable.avatar);
            }

            public void showAvatar(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                holder.avatarView.setImageBitmap(resource);
            }
        });

        // The avatar and the name both open the recipient's profile through the fragment with
        // request code 1000, so the result reaches the fragment's onActivityResult.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile profile = new UserProfile(message.getRecipientAvatarUrl(), message.getRecipientName(), message.getRecipientId(), message.getSubdomain(), message.isVerified());
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("profile", profile);
                fragment.startActivityForResult(intent, 1000);
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile profile = new UserProfile(message.getRecipientAvatarUrl(), message.getRecipientName(), message.getRecipientId(), message.getSubdomain(), message.isVerified());
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("profile", profile);
                fragment.startActivityForResult(intent, 1000);
            }
        });

        // Deletion asks for confirmation first; the click and the confirmation are each logged as
        // app events.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventsLogger.newLogger(context).logEvent("Action-Clicked-DeleteMessage");
                androidx.appcompat.app.AlertDialog.Builder builder =
                        new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setMessage(R.string.DeleteConfirmation)
                        .setCancelable(true)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AppEventsLogger.newLogger(context).logEvent("Action-Clicked-ConfirmDeleteMessage");
                                // The row is looked up again when the server answers, since
                                // deletions meanwhile shift the rows.
                                deleteMessage(message.getMessageId(), message);
                            }
                        })
                        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // With no reply the view keeps whatever text it already had.
        if(message.getReply() != null) {
            holder.replyView.setText(message.getReply());
        }
   }

    @Override
    public int getItemCount() {
        return messages.size();
    }
    /**
     * message is kept, not its position, so the row's current index can be found when the answer
     * arrives.
     */
    private void deleteMessage(long messageId, final InboxMessage message) {

        MessageService service = ApiClient.createAuthenticatedService(
                MessageService.class, authToken
        );

        Call<ApiResponse> call = service.sentDelete(messageId);
        // The request is only sent while the fragment is attached to an activity; otherwise
        // nothing is sent and no message is shown.
        if (fragment.getActivity() != null && fragment.isAdded()) {
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call,
                                       @NonNull retrofit2.Response<ApiResponse> response) {
                    // Any status but 200 shows an error. With 200, a true status in the body
                    // removes the row, a false one shows an error, and an empty body does nothing.
                    if (response.code() != 200) {
                        Toast.makeText(context, R.string.Error, Toast.LENGTH_SHORT).show();
                    } else {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                removeMessage(messages.indexOf(message));
                            } else {
                                Toast.makeText(context, R.string.Error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call,
                                      @NonNull Throwable t) {
                    // Reached when no response arrived at all, such as a network failure.
                    Toast.makeText(context, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * position comes from indexOf, which gives -1 if the message is already gone.
     */
    private void removeMessage(int position) {

        // A message no longer in the list (-1) is ignored, so nothing is removed or counted for it.
        if (position >= 0 && messages.size() > position) {
            updated = true;
            messages.remove(position);

            // notifyItemRemoved animates the row out, and notifyItemChanged rebinds the row that
            // moved into the index. Example: with rows 0 to 2, removing 1 moves the old row 2 to
            // index 1, which is then rebound.
            notifyItemRemoved(position);
            notifyItemChanged(position);

            // Counted only after a removal actually took place.
            deletedCount++;
        }
    }
    // Screen width in dp, computed once
    private static int screenWidth = -1;
    /**
     * Reads the default display size in pixels and converts its width to dp.
     */
    private static int getScreenWidth(Context context){

        if(screenWidth == -1){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth =  pxToDp( context, size.x );
        }
        return screenWidth;
    }
    private static int pxToDp( Context context, float px )
    {
        // densityDpi / 160 is pixels per dp: 1080 px at 420 dpi is 1080 / 2.625 = 411.4, rounded
        // to 411.
        return Math.round( px / (context.getResources().getDisplayMetrics().densityDpi / 160f) );
    }

    /**
     * PNG is lossless, so the quality argument has no effect; bindRow decodes the result with the
     * same Base64.DEFAULT flag.
     */
    private static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] byteArray = byteArrayBitmapStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        Log.d("Image Log:", encoded);
        return encoded;

    }

    /**
     * The layoutId layout must hold each of these ids with the matching view type, since every
     * lookup is cast.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        AutofitTextView messageView;
        ImageView deleteButton;
        ImageView avatarView;
        TextView likedView;
        EmojiTextView replyView;
        CardView cardView;
        TextView dateView;
        ImageView imageView;

        MessageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            messageView = (AutofitTextView) itemView.findViewById(R.id.message_body);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            avatarView = (ImageView) itemView.findViewById(R.id.user_image);
            likedView  = (TextView) itemView.findViewById(R.id.liked_message);
            replyView = (EmojiTextView) itemView.findViewById(R.id.emoji_reply);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            dateView = (TextView) itemView.findViewById(R.id.date);
            imageView = (ImageView) itemView.findViewById(R.id.ivMessageCard);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Delegates to bindRow; every holder this adapter creates is a MessageViewHolder.
        bindRow((MessageViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }
}
