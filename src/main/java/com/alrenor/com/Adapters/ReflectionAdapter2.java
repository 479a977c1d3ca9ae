/*
 * Binds a list of Post objects to reflection cards in a RecyclerView and handles each card's
 * actions: hashtag taps, sharing, comments, likes, and deleting or reporting through a popup menu.
 * Like and delete requests go to ReflectionLiker and ReflectionDeleter with a CurrentRow wrapper
 * as their listener. Their results therefore reach this adapter's callbacks with the post's index
 * at that moment, not the index captured when the card was bound. A like changes the card at once
 * but changes the model only when the request succeeds. A delete removes the post from the list
 * the caller passed in (not a copy) and increments a static counter.
 */
package com.alrenor.com.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.R;
import com.alrenor.com.Helper.ActiveHashTag;
import com.alrenor.com.Helper.AppUtils;
import com.alrenor.com.activity.HashTagMessagesActivity;
import com.alrenor.com.activity.WriteNewComment;
import com.alrenor.com.model.Post;
import com.alrenor.com.reflections.ReflectionDeleter;
import com.alrenor.com.reflections.ReflectionLiker;
import com.alrenor.com.reflections.ReflectionReporter;
import com.alrenor.com.responses.DeleteAndReportTimeLineResponse;
import com.alrenor.com.responses.ResponseLikeReflection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.List;

/**
 * Acts as its own listener for hashtag taps and for delete, report and like results. The result
 * callbacks accept an index that is either in range or -1, and they ignore any other value.
 */
public class ReflectionAdapter2 extends RecyclerView.Adapter implements ActiveHashTag.OnHashTagClickListener,
        DeleteAndReportTimeLineResponse, ResponseLikeReflection {

    /**
     * The same list object the caller supplied and that every CurrentRow created here looks posts
     * up in; removeItem mutates it in place.
     */
    private List<Post> reflections;
    private Activity activity;
    /**
     * userToken is sent with delete and report requests; currentUsername decides ownership by
     * being compared with each post's subdomain.
     */
    private String userToken, currentUsername;
    private Context context;

    /**
     * Static, so it counts removals made by every instance of this adapter; this class only ever
     * increments it.
     */
    private static int removedCount;

    /**
     * Lets other code read how many posts this adapter class has removed after successful deletes.
     */
    public static int getRemovedCount() {
        return removedCount;
    }

    /**
     * context is used for resources, dialogs, Glide and starting activities.
     */
    public ReflectionAdapter2(Context context, Activity activity, List<Post> reflections, String userToken, String currentUsername) {
        this.context = context;
        this.reflections = reflections;
        this.userToken = userToken;
        this.activity = activity;
        this.currentUsername = currentUsername;
    }

    /**
     * Inflates reflection_card without attaching it, because RecyclerView attaches the returned
     * holder's view itself.
     */
    public ReflectionViewHolder createReflectionViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reflection_card, parent, false);

        return new ReflectionViewHolder(itemView);
    }

    /**
     * Every listener installed here captures this position. They stay correct only until rows
     * above shift, which is why removeItem rebinds the rows after a removal and why results are
     * routed through CurrentRow.
     */
    public void bindViewHolder(@NonNull ReflectionViewHolder holder, final int position) {
        holder.timeText.setText(AppUtils.formatDate(reflections.get(position).getDateAdded(), false));
        // A fresh ActiveHashTag is built on every bind and attached to the body text; taps on a
        // hashtag come back to onHashTagClicked.
        ActiveHashTag activeHashTag = ActiveHashTag.Factory.create(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), this,
                new char[]{'_'});
        holder.bodyText.setText(reflections.get(position).getText());
        activeHashTag.attachTo(holder.bodyText);
        holder.titleText.setText(reflections.get(position).getTitle());

        // Own posts show the delete icon and other posts the generic menu icon, matching which
        // menu item the popup hides below.
        if (currentUsername.equals(reflections.get(position).getSubDomain()))
            holder.optionsButton.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_button));
        else
            holder.optionsButton.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_more));
        holder.userNameText.setText(reflections.get(position).getName());

        // Loads the author's avatar as a bitmap decoded at 500 by 700 and centre-cropped. The
        // avatar drawable shows while loading and is set again if the load fails.
        String imageUrl = reflections.get(position).getImageUrl();
        // Leaves a Crashlytics log line naming this Glide call site before the load starts.
        Crashlytics.log(0, "Glide.with", "Glide.with12");
        Glide.with(context).
                load(imageUrl).asBitmap().placeholder(R.drawable.avatar).
                centerCrop().override(500, 700).
                into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        holder.userImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        holder.userImage.setImageResource(R.drawable.avatar);
                    }
                });

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(v.getContext(), holder.optionsButton);
                popup.getMenuInflater().inflate(R.menu.options_message_menu, popup.getMenu());
                // The range check covers a position captured before posts were removed. A stale
                // position hides delete, so only report is offered.
                if (position < reflections.size()) {
                    if (currentUsername.equals(reflections.get(position).getSubDomain()))
                        popup.getMenu().findItem(R.id.report).setVisible(false);
                    else
                        popup.getMenu().findItem(R.id.delete).setVisible(false);
                } else {
                    popup.getMenu().findItem(R.id.delete).setVisible(false);
                }
                // Blocking the sender is never offered on this card.
                popup.getMenu().findItem(R.id.blockSender).setVisible(false);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // If the captured position no longer exists, reflections.get throws
                        // IndexOutOfBoundsException, which is caught so the tap does nothing.
                        try {
                            Crashlytics.log(0, "on remove", "time line on remove item the position" + position + " size " + reflections.size());

                            if (item.getItemId() == R.id.delete) {
                                // The dialog receives both the bind-time position and the post id;
                                // the deletion later resolves the real index from the id.
                                confirmDelete(position, reflections.get(position).getId());
                                AppEventsLogger.newLogger(context).logEvent("Action-Clicked-DeleteReflection");
                            } else if (item.getItemId() == R.id.report) {
                                confirmReport(position, reflections.get(position).getId());
                                AppEventsLogger.newLogger(context).logEvent("Action-Clicked-ReportReflection");
                            }

                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        // Returning false marks the menu click as not consumed by this listener.
                        return false;
                    }
                });

                popup.setGravity(Gravity.CENTER);
                popup.show();

            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppEventsLogger.newLogger(view.getContext()).logEvent("Action-Clicked-ShareReflection");
                // Builds the share text from string resources, a hashtag, the username saved under
                // USERNAME_KEY (empty if none is saved) and the post id, then offers it through
                // the system share chooser.
                SharedPreferences pref = view.getContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String message = view.getContext().getString(R.string.ShareReflectionPlaceholder) + "\n"
                        +"#"+ view.getContext().getString(R.string.HashTagReflections)+" @example_app \n" + pref.getString("USERNAME_KEY", "") + ".profiles.example/" +
                        reflections.get(position).getId();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,view.getContext().getString(R.string.MessagePlaceholder));
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                view.getContext().startActivity(Intent.createChooser(sendIntent, view.getContext().getString(R.string.Share)));

            }
        });
        // A zero count shows "0", the text the layout starts with.
        if (reflections.get(position).getLikesCount() > 0) {
            holder.likeCount.setText(String.valueOf(reflections.get(position).getLikesCount()));
        } else {
            holder.likeCount.setText("0");
        }
        // The heart icon and the count colour follow the model's liked flag; the click handler and
        // the result callbacks switch between the same two drawables and colours.
        if (reflections.get(position).isLiked()) {
            holder.likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_active));

            holder.likeCount.setTextColor(context.getResources().getColor(R.color.like_text));

        } else {
            holder.likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_not_active));

            holder.likeCount.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a result callback re-enables it, so a second tap
                // cannot send another request while one is pending.
                holder.likeButton.setEnabled(false);
                SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                // The request token is read from preferences under USER_TOKEN, with an empty
                // string if none is stored.
                String token = pref.getString("USER_TOKEN", "");
                // Requests the opposite of the model's liked state. The model is not changed here,
                // so the branch below still sees the state from before the click.
                ReflectionLiker reflectionLiker = new ReflectionLiker(reflections.get(position).getId(),
                        holder.likeButton,
                        token, position,
                        !reflections.get(position).isLiked(),
                        holder.likeCount);
                // CurrentRow finds the post by id when the result arrives, so the callback gets
                // the post's current index, or -1 if it is gone.
                reflectionLiker.listener = new CurrentRow<>(reflections, reflections.get(position).getId(), ReflectionAdapter2.this);

                reflectionLiker.likeReflection();
                // Optimistic update. Example: a post with 3 likes that the user has not liked
                // shows 4 in the like colour. On success the model becomes 4 and liked. On failure
                // the text goes back to 3 and the icon to not liked.
                if (!reflections.get(position).isLiked()) {
                    AppEventsLogger.newLogger(v.getContext()).logEvent("Action-Clicked-LikeReflection");

                    holder.likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_active));

                    holder.likeCount.setTextColor(context.getResources().getColor(R.color.like_text));

                    holder.likeCount.setText((reflections.get(position).getLikesCount() + 1) + "");

                } else {
                    AppEventsLogger.newLogger(v.getContext()).logEvent("Action-Clicked-UnLikeReflection");

                    holder.likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_not_active));

                    holder.likeCount.setTextColor(context.getResources().getColor(R.color.black));

                    // Unliking shows one less, for example 5 becomes 4, until the result either
                    // commits that change to the model or restores the model's count.
                    holder.likeCount.setText((reflections.get(position).getLikesCount() - 1) + "");

                }
            }
        });
        // As with likes, any count not above zero, negatives included, shows as "0".
        if (reflections.get(position).getCommentsCount() > 0) {
            holder.commentCount.setText(String.valueOf(reflections.get(position).getCommentsCount()));
        } else {
            holder.commentCount.setText("0");
        }
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WriteNewComment with the whole post as a Serializable extra; the cast
                // throws ClassCastException at run time unless Post implements Serializable.
                Intent intent = new Intent(v.getContext(), WriteNewComment.class);
                intent.putExtra("reflection", (Serializable) reflections.get(position));
                v.getContext().startActivity(intent);
            }
        });

    }

    // Open a dialog to ensure that the user want to remove the item
    private void confirmDelete(final int position, final Long reflectionId) {
        // Deletion starts only from the Yes button; No or cancelling the dialog sends nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.DeleteConfirmation)
                .setCancelable(true)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppEventsLogger.newLogger(context).logEvent("Action-Clicked-ConfirmDeleteReflection");

                        deleteReflection(reflectionId, position);
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    // calling the deleting method
    private void deleteReflection(Long reflectionId, int position) {
        // The deleter's result goes through CurrentRow, so onSuccessfulDeleteAndReport gets the
        // post's current index and removes exactly that post, even if rows above it were removed
        // in the meantime.
        ReflectionDeleter reflectionDeleter = new ReflectionDeleter(userToken, reflectionId, position, true);
        reflectionDeleter.listener = new CurrentRow<>(reflections, reflectionId, ReflectionAdapter2.this);
        reflectionDeleter.deleteReflection();

    }

    // open a dialog to ensure that the user want to report the item
    private void confirmReport(int position, Long reflectionId) {
        // Reporting takes two steps: Yes on the confirmation opens a second dialog that lists the
        // reasons, and choosing one sends the report.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.ReportConfirmation)
                .setCancelable(true)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The codes and labels are parallel arrays: the tapped label's index picks
                        // the code at the same index, for example index 4 sends "Spam". Reordering
                        // one array without the other sends the wrong reason.
                        final String[] reportTypes = {"ThreatHarm", "Offensive", "InvasionOfPrivacy", "BadLanguage", "Spam", "Other"};
                        final String[] reportTypesLabel = {context.getString(R.string.ThreatHarm), context.getString(R.string.Offensive),
                                context.getString(R.string.InvasionOfPrivacy), context.getString(R.string.BadLanguage),
                                context.getString(R.string.Spam), context.getString(R.string.Other)};

                        AlertDialog.Builder reportBuilder = new AlertDialog.Builder(context);
                        reportBuilder.setItems(reportTypesLabel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int labelId) {
                                reportReflection(reflectionId, position, reportTypes[labelId]);
                            }
                        });
                        reportBuilder.show();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    // calling the reporting method
    private void reportReflection(Long reflectionId, int position, String reportType) {
        AppEventsLogger.newLogger(context).logEvent("Action-Clicked-ConfirmReportReflection");

        // The reporter's listener is the adapter itself, not a CurrentRow, so any position it
        // hands back is the bind-time one; a successful report only shows a toast and does not use
        // that position.
        ReflectionReporter reflectionReporter = new ReflectionReporter(userToken, reflectionId, position, reportType, false);
        reflectionReporter.listener = ReflectionAdapter2.this;
        reflectionReporter.reportReflection();

    }

    // handling the success and fail responses

    @Override
    public void onSuccessfulLikeReflection(Boolean like, ImageView likeButton, int position, TextView likeCount) {

        // Commits the change to the model only after the server accepted it. The checks skip a post
        // removed while the request was pending (-1).
        if (like) {
            likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_active));

            likeCount.setTextColor(context.getResources().getColor(R.color.like_text));
            if (position >= 0 && reflections.size() > position)
                reflections.get(position).setLikesCount(reflections.get(position).getLikesCount() + 1);
        } else {
            likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_not_active));

            likeCount.setTextColor(context.getResources().getColor(R.color.black));

            if (position >= 0 && reflections.size() > position)
                reflections.get(position).setLikesCount(reflections.get(position).getLikesCount() - 1);
        }
        if (position >= 0 && reflections.size() > position)
            reflections.get(position).setLiked(like);
        // Re-enables the button that the click handler disabled.
        likeButton.setEnabled(true);
    }

    @Override
    public void onFailLikeReflection(Boolean like, ImageView likeButton, int position, TextView likeCount) {
        // like is the state that was requested, so on failure the icon returns to the opposite
        // state: a failed unlike restores the active heart, and a failed like restores the
        // inactive one.
        likeButton.setEnabled(true);
        if (!like) {
            likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_active));

            likeCount.setTextColor(context.getResources().getColor(R.color.like_text));

        } else {
            likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_not_active));

            likeCount.setTextColor(context.getResources().getColor(R.color.black));

        }
        // The count text changed on click is reset from the model, which was not touched. When the
        // post is gone (-1), the text is left as it is.
        if (position >= 0 && reflections.size() > position)
            likeCount.setText(String.valueOf(reflections.get(position).getLikesCount()));

    }

    @Override
    public void onSuccessfulDeleteAndReport(int position, Boolean delete) {
        // delete separates the two flows: true removes the post, and false confirms a report with
        // a toast.
        if (delete) {
            removeItem(position);
        } else {
            Toast.makeText(context, R.string.ReflectionReportSuccess, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A failed delete or report leaves the list unchanged and shows no message.
     */
    @Override
    public void onFailureDeleteAndReport(int position) {
    }

    /**
     * Results come with the index their post has on arrival (see CurrentRow), so a row removed
     * meanwhile cannot make them remove another. -1 (the post is gone) and out-of-range positions
     * are ignored.
     */
    private void removeItem(int position) {
        if (position >= 0 && reflections.size() > position) {
            reflections.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed index onward so their listeners capture the
            // shifted positions. For example, removing index 1 of 5 leaves 4 posts and rebinds
            // from index 1.
            notifyItemRangeChanged(position, reflections.size());
            removedCount++;
        }
    }

    @Override
    public int getItemCount() {
        return reflections.size();
    }

    /**
     * Hands a like, delete or report result on to the adapter with the index its post has when the
     * result comes, or -1 once the post has left the list: rows removed while the request was
     * pending shift the posts below them.
     */
    static class CurrentRow<T extends DeleteAndReportTimeLineResponse & ResponseLikeReflection>
            implements DeleteAndReportTimeLineResponse, ResponseLikeReflection {
        /**
         * The same list the adapter mutates, so index() sees removals made after the request
         * started.
         */
        private final List<Post> reflections;
        private final long reflectionId;
        private final T adapter;

        CurrentRow(List<Post> reflections, long reflectionId, T adapter) {
            this.reflections = reflections;
            this.reflectionId = reflectionId;
            this.adapter = adapter;
        }

        /**
         * Linear search by id. Comparing against the primitive long unboxes getId(), so ids match
         * by value. It returns the first matching index, or -1 when no post has the id.
         */
        private int index() {
            for (int i = 0; i < reflections.size(); i++)
                if (reflections.get(i).getId() == reflectionId) return i;
            return -1;
        }

        /**
         * Each callback ignores the pos reported by the request and forwards index() instead.
         */
        @Override
        public void onSuccessfulDeleteAndReport(int pos, Boolean delete) {
            adapter.onSuccessfulDeleteAndReport(index(), delete);
        }

        @Override
        public void onFailureDeleteAndReport(int pos) {
            adapter.onFailureDeleteAndReport(index());
        }

        @Override
        public void onSuccessfulLikeReflection(Boolean like, ImageView likeButton, int pos, TextView likeCount) {
            adapter.onSuccessfulLikeReflection(like, likeButton, index(), likeCount);
        }

        @Override
        public void onFailLikeReflection(Boolean like, ImageView likeButton, int pos, TextView likeCount) {
            adapter.onFailLikeReflection(like, likeButton, index(), likeCount);
        }
    }

    @Override
    public void onHashTagClicked(String hashTag) {
        // Opens HashTagMessagesActivity with the tapped tag under the hashTag extra.
        Intent intent = new Intent(context, HashTagMessagesActivity.class);
        intent.putExtra("hashTag",hashTag);
        context.startActivity(intent);

    }

    /**
     * Looks up each card view once, so bindViewHolder only sets values and listeners.
     */
    public class ReflectionViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        public TextView bodyText;
        ImageView optionsButton, cardImage, likeButton, commentButton, shareButton;

        TextView likeCount, commentCount, titleText;

        LinearLayout userNameLayout;

        CircleImageView userImage;

        TextView userNameText;

        ReflectionViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.message_time);
            bodyText = (TextView) itemView.findViewById(R.id.message_body);
            optionsButton = (ImageView) itemView.findViewById(R.id.timeLineOptions);
            cardImage = (ImageView) itemView.findViewById(R.id.ivMessageCard);
            shareButton = (ImageView) itemView.findViewById(R.id.shareReflection);

            titleText = (TextView) itemView.findViewById(R.id.tvTitle);

            userNameLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutUserName);
            userImage = (CircleImageView) itemView.findViewById(R.id.user_image);
            userNameText = (TextView) itemView.findViewById(R.id.tvUserName);

            likeButton = (ImageView) itemView.findViewById(R.id.ic_like);
            likeCount = (TextView) itemView.findViewById(R.id.tvLikeCount);
            commentButton = (ImageView) itemView.findViewById(R.id.ic_comment);
            commentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);

        }
    }

    /**
     * The id is simply the position, so it changes whenever rows above are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position gets its own view type, so RecyclerView reuses a holder only for the same
     * position and creates a new one for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The cast holds because onCreateViewHolder only creates ReflectionViewHolder instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ReflectionViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createReflectionViewHolder(parent, viewType);
    }
}
