/*
 * Binds a list of Post objects into RecyclerView cards that show the avatar, the name,
 * hashtag-linked text, like and comment counts, and an options menu. Each bind attaches click
 * handlers that capture the row position. Liking updates the card at once and hands the request to
 * ReflectionLiker, whose callbacks on this adapter either write the new count into the model or
 * restore the card. Delete and report go through confirmation dialogs to ReflectionDeleter and
 * ReflectionReporter, and a successful delete removes the row from the list and notifies the view.
 * The list reference from the constructor is kept as is, so removals here are seen by the caller
 * and the caller's changes are seen here.
 */
package com.alrenor.com.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.Helper.ActiveHashTag;
import com.alrenor.com.R;
import com.alrenor.com.activity.HashTagMessagesActivity;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.activity.WriteNewComment;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.model.Post;
import com.alrenor.com.reflections.ReflectionDeleter;
import com.alrenor.com.reflections.ReflectionLiker;
import com.alrenor.com.reflections.ReflectionReporter;
import com.alrenor.com.responses.DeleteAndReportTimeLineResponse;
import com.alrenor.com.responses.ResponseLikeReflection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Serves as its own listener for hashtag taps, delete and report results, and like results, so
 * every network callback comes back here and updates the same list.
 */
public class ReflectionAdapter extends RecyclerView.Adapter<ReflectionAdapter.ReflectionViewHolder> implements ActiveHashTag.OnHashTagClickListener, DeleteAndReportTimeLineResponse, ResponseLikeReflection {


    /**
     * Backing list that positions captured at bind time index into; removeItem is the only method
     * here that shrinks it.
     */
    private List<Post> reflections;
    private Context context;
    /**
     * Token used for delete and report requests; the like handler reads its own token from
     * SharedPreferences instead.
     */
    private String token;
    /**
     * Compared with each post's user id to decide whether the delete menu item stays visible.
     */
    private String currentUser;


    @Override
    public void onBindViewHolder(@NonNull ReflectionViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindItem(holder, position);
    }

    @Override
    @NonNull
    public ReflectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ReflectionAdapter(Context context, List<Post> reflections, String token, String currentUser) {
        this.context = context;
        this.reflections = reflections;
        this.token = token;
        this.currentUser = currentUser;
    }

    @Override
    public void onHashTagClicked(String hashtag) {
        Intent intent = new Intent(context, HashTagMessagesActivity.class);
        intent.putExtra("hashTag", hashtag);
        context.startActivity(intent);
    }

    public class ReflectionViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImage;
        public AutofitTextView messageBody;
        TextView userName;
        TextView messageTime;
        ImageView messageImage;
        ImageView optionsButton;
        LinearLayout userNameLayout;
        ImageView likeIcon;
        TextView likeCount;
        ImageView commentIcon;
        TextView commentCount;

        /**
         * Looks up every child view once per holder from the hash_tag_card_view layout that
         * inflateHolder inflates.
         */
        ReflectionViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.tvUserName);
            messageTime = itemView.findViewById(R.id.message_time);
            messageBody = itemView.findViewById(R.id.message_body);
            userImage = itemView.findViewById(R.id.user_image);
            messageImage = itemView.findViewById(R.id.ivMessageCard);
            optionsButton = itemView.findViewById(R.id.timeLineOptions);
            userNameLayout = itemView.findViewById(R.id.linearLayoutUserName);
            likeIcon = itemView.findViewById(R.id.ic_like);
            likeCount = itemView.findViewById(R.id.tvLikeCount);
            commentIcon = itemView.findViewById(R.id.ic_comment);
            commentCount = itemView.findViewById(R.id.tvCommentCount);
        }
    }

    public void bindItem(@NonNull ReflectionViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // A new hashtag linker is attached on every bind, coloured with colorPrimary and with '_'
        // as an extra allowed character, so taps on tags reach onHashTagClicked.
        ActiveHashTag.Factory.create(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), this, new char[]{'_'}).attachTo(holder.messageBody);

        holder.messageBody.setText(reflections.get(position).getText());

        holder.userName.setText(reflections.get(position).getName());

        // Leaves a Crashlytics breadcrumb before the image load, so a crash inside Glide can be
        // traced back to this bind.
        Crashlytics.log(0, "Glide.with", "Glide.with17");
        // The avatar is decoded as a bitmap at 500x700 with centre crop. The avatar drawable is
        // shown while it loads and again if the load fails, so the card never shows an empty
        // image.
        Glide.with(context).load(reflections.get(position).getImageUrl()).asBitmap().placeholder(R.drawable.avatar).centerCrop().override(500, 700).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation animation) {
                showBitmap((Bitmap) resource, animation);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable drawable) {
                super.onLoadFailed(e, drawable);
                holder.userImage.setImageResource(R.drawable.avatar);
            }

            public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                holder.userImage.setImageBitmap(resource);
            }
        });

        // The popup is built fresh on each tap, so the visibility of the delete item always
        // reflects currentUser and the post at this position.
        holder.optionsButton.setOnClickListener(v -> {

            PopupMenu popup = new PopupMenu(v.getContext(), holder.optionsButton);

            popup.getMenuInflater().inflate(R.menu.options_message_menu, popup.getMenu());

            // Only the author of the reflection may delete it
            if (!currentUser.equals(reflections.get(position).getUserId())) {
                popup.getMenu().findItem(R.id.delete).setVisible(false);
            }
            // Block sender is hidden on every card, so only report and, for the author, delete can
            // be chosen.
            popup.getMenu().findItem(R.id.blockSender).setVisible(false);

            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.report) {
                    AppEventsLogger.newLogger(context).logEvent("Action-Clicked-ReportReflection");
                    confirmReport(position, reflections.get(position).getId());
                } else if (item.getItemId() == R.id.delete) {
                    AppEventsLogger.newLogger(context).logEvent("Action-Clicked-DeleteReflection");
                    confirmDelete(position, reflections.get(position).getId());
                }
                // Returns false for all items; both the report and delete branches open a dialog,
                // and the network call waits until that dialog is confirmed.
                return false;
            });
            popup.setGravity(Gravity.CENTER);
            popup.show();
        });

        holder.userNameLayout.setOnClickListener(v -> {
            // Posts with an empty user id do nothing on tap. Otherwise a UserProfile is built from
            // the post's image, name, id, sub-domain and verified flag and passed as the "profile"
            // extra.
            if (!reflections.get(position).getUserId().isEmpty()) {
                UserProfile userProfile = new UserProfile(reflections.get(position).getImageUrl(), reflections.get(position).getName(), reflections.get(position).getUserId(), reflections.get(position).getSubDomain(), reflections.get(position).isVerified());
                Intent intentProfile = new Intent(context, ProfileActivity.class);
                intentProfile.putExtra("profile", userProfile);
                context.startActivity(intentProfile);
            }
        });


        // Shows the count from the model; the like tap below changes only the view, and the
        // success callback is what writes the new count back into the post.
        holder.likeCount.setText(String.valueOf(reflections.get(position).getLikesCount()));
        if (reflections.get(position).isLiked()) {
            holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.like_active));
            holder.likeCount.setTextColor(context.getResources().getColor(R.color.like_text));
        } else {
            holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.like_not_active));
            holder.likeCount.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.likeIcon.setOnClickListener(view -> {

            // Disabled until onSuccessfulLikeReflection or onFailLikeReflection re-enables it, so
            // a second tap cannot send a competing request while one is pending.
            holder.likeIcon.setEnabled(false);

            // Reads the token under USER_TOKEN, defaulting to an empty string, rather than using
            // the token field.
            SharedPreferences sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("USER_TOKEN", "");

            // The requested state is the opposite of the model's liked flag. The liker gets the
            // icon and count views so that its callbacks can restyle this exact card.
            ReflectionLiker reflectionLiker = new ReflectionLiker(reflections.get(position).getId(), holder.likeIcon, token, position, !reflections.get(position).isLiked(), holder.likeCount);
            reflectionLiker.listener = new ReflectionAdapter2.CurrentRow<>(reflections, reflections.get(position).getId(), this);
            reflectionLiker.likeReflection();
            // Update the UI right away; the callbacks confirm or revert it
            if (!reflections.get(position).isLiked()) {

                AppEventsLogger.newLogger(view.getContext()).logEvent("Action-Clicked-LikeReflection");

                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.like_active));
                holder.likeCount.setTextColor(context.getResources().getColor(R.color.like_text));
                // Worked example: for a post with 10 likes that is not liked, the card shows 11
                // right away. On success the model becomes 11 and liked; on failure the text is
                // reset to the model's 10.
                int countLike = reflections.get(position).getLikesCount() + 1;
                holder.likeCount.setText(countLike + "");

            } else {

                AppEventsLogger.newLogger(view.getContext()).logEvent("Action-Clicked-UnLikeReflection");

                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.like_not_active));
                holder.likeCount.setTextColor(context.getResources().getColor(R.color.black));
                int countLike = reflections.get(position).getLikesCount() - 1;
                holder.likeCount.setText(countLike + "");
            }
        });

        // The comment icon opens WriteNewComment with the whole post passed as a Serializable
        // under "reflection".
        holder.commentCount.setText(String.valueOf(reflections.get(position).getCommentsCount()));
        holder.commentIcon.setOnClickListener(view -> {
            Intent intentComment = new Intent(view.getContext(), WriteNewComment.class);
            intentComment.putExtra("reflection", (Serializable) reflections.get(position));
            view.getContext().startActivity(intentComment);
        });
    }

    /**
     * Only the Yes button sends the delete. No or cancelling the dialog leaves the post untouched.
     */
    private void confirmDelete(int position, Long reflectionId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.DeleteConfirmation)
                .setCancelable(true)
                .setPositiveButton(R.string.Yes, (dialog, id) -> {
                    AppEventsLogger.newLogger(context).logEvent("Action-Clicked-ConfirmDeleteReflection");
                    sendDelete(reflectionId, position);
                })
                .setNegativeButton(R.string.No, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the token field and wraps this adapter as the listener, together with the list and the
     * post id.
     */
    private void sendDelete(Long reflectionId, int position) {
        ReflectionDeleter reflectionDeleter = new ReflectionDeleter(token, reflectionId, position, true);
        reflectionDeleter.listener = new ReflectionAdapter2.CurrentRow<>(reflections, reflectionId, this);
        reflectionDeleter.deleteReflection();
    }

    /**
     * Reporting takes two dialogs: a yes/no confirmation, then a list of reasons.
     */
    private void confirmReport(int position, Long reflectionId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.ReportConfirmation)
                .setCancelable(true)
                .setPositiveButton(R.string.Yes, (dialog, id) -> {

                    // Server keys and displayed labels are parallel arrays, and the chosen index
                    // selects the key. Both must stay in the same order, or the wrong reason is
                    // sent.
                    final String[] ReportKeysArray = {"ThreatHarm",
                            "Offensive",
                            "InvasionOfPrivacy",
                            "BadLanguage",
                            "Spam",
                            "Other"
                    };
                    final String[] listViewArray = new String[]{
                            context.getString(R.string.ThreatHarm),
                            context.getString(R.string.Offensive),
                            context.getString(R.string.InvasionOfPrivacy),
                            context.getString(R.string.BadLanguage),
                            context.getString(R.string.Spam),
                            context.getString(R.string.Other),
                    };
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    // Example: tapping the fifth label (index 4) sends "Spam".
                    builder1.setItems(listViewArray, (dialog1, which) -> sendReport(reflectionId, position, ReportKeysArray[which]));
                    builder1.show();
                })
                .setNegativeButton(R.string.No, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike the delete path, this listener is the adapter itself, so the position reported back
     * is the one captured when the card was bound.
     */
    private void sendReport(Long reflectionId, int position, String reason) {
        ReflectionReporter reflectionReporter = new ReflectionReporter(token, reflectionId, position, reason, false);
        reflectionReporter.listener = this;
        reflectionReporter.reportReflection();
    }

    /**
     * Restyles the card for the requested state and re-enables the icon, even when the position is
     * out of range.
     */
    @Override
    public void onSuccessfulLikeReflection(Boolean like, ImageView likeIcon, int position, TextView likeCountBox) {
        // On success the model takes the change: the count moves by one in the requested
        // direction, and the liked flag is set so that later binds and taps see the new state. A
        // post removed while the request was pending (-1) is skipped.
        if (like) {
            likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.like_active));
            likeCountBox.setTextColor(context.getResources().getColor(R.color.like_text));
            if (position >= 0 && reflections.size() > position)
                reflections.get(position).setLikesCount(reflections.get(position).getLikesCount() + 1);
        } else {
            likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.like_not_active));
            likeCountBox.setTextColor(context.getResources().getColor(R.color.black));
            if (position >= 0 && reflections.size() > position)
                reflections.get(position).setLikesCount(reflections.get(position).getLikesCount() - 1);
        }
        if (position >= 0 && reflections.size() > position)
            reflections.get(position).setLiked(like);
        likeIcon.setEnabled(true);
    }

    /**
     * When the request fails, the model has not been changed, so its stored count is the right
     * value to put back on the card.
     */
    @Override
    public void onFailLikeReflection(Boolean like, ImageView likeIcon, int position, TextView likeCountBox) {
        likeIcon.setEnabled(true);
        // Revert the optimistic update to the previous state
        if (!like) {
            likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.like_active));
            likeCountBox.setTextColor(context.getResources().getColor(R.color.like_text));

        } else {
            likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.like_not_active));
            likeCountBox.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The count text is restored only while the position is still inside the list; otherwise
        // the optimistic count stays on screen.
        if (position >= 0 && reflections.size() > position)
            likeCountBox.setText(String.valueOf(reflections.get(position).getLikesCount()));
    }

    /**
     * A delete success removes the row. Any other success is a report, which only shows a toast
     * and leaves the post in the list.
     */
    @Override
    public void onSuccessfulDeleteAndReport(int position, Boolean delete) {
        if (delete) {
            removeItem(position);
        } else {
            Toast.makeText(context, R.string.ReflectionReportSuccess, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailureDeleteAndReport(int position) {

    }

    private void removeItem(int position) {
        // The check skips a post that is no longer in the list (-1) or a position past its end.
        if (position >= 0 && reflections.size() > position) {
            reflections.remove(position);
            // Example: removing index 2 from 5 posts leaves 4. The range notification rebinds the
            // later rows, so the former row 3 captures position 2 in its click handlers.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, reflections.size());
        }
    }

    @Override
    public int getItemCount() {
        // Reflects the list as it is right now, so it drops by one after each successful delete.
        return reflections.size();
    }

    @NonNull
    public ReflectionViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hash_tag_card_view, parent, false);
        return new ReflectionViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row index, so it changes for every row after a removed one.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView puts a holder back only at the
        // position whose type it was created for.
        return position;
    }
}
