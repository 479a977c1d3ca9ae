/*
 * Lists the comments on one timeline item, highlights hashtags in each comment and lets the
 * comment's author delete it after a confirmation dialog. onBindViewHolder fills the date, text,
 * name and avatar, and shows the options button only when currentUser matches the comment's
 * subdomain. A confirmed delete goes through CommentDeleter, whose listener finds the comment's
 * current index by id and hands it to onSuccessfulDeleteAndReport. That method removes the row and
 * decrements WriteNewComment's count, or shows a toast for a report. The static deleteCount is
 * shared by all instances.
 */
package com.alrenor.com.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.Helper.ActiveHashTag;
import com.alrenor.com.Helper.AppUtils;
import com.alrenor.com.R;
import com.alrenor.com.activity.HashTagMessagesActivity;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.activity.WriteNewComment;
import com.alrenor.com.reflections.CommentDeleter;
import com.alrenor.com.model.Comment;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.responses.DeleteAndReportCommentResponse;
import com.alrenor.com.responses.DeleteAndReportTimeLineResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReflectionCommentAdapter extends RecyclerView.Adapter<ReflectionCommentAdapter.CommentViewHolder>
        implements ActiveHashTag.OnHashTagClickListener,
        DeleteAndReportCommentResponse, DeleteAndReportTimeLineResponse {
    private List<Comment> comments ;
    /**
     * timelineId is passed to CommentDeleter; currentUser is compared with each comment's
     * subdomain to decide who sees the options button.
     */
    private String timelineId, currentUser;
    // Number of comments removed by this user
    private static int deleteCount = 0;
        private Context context;

        public ReflectionCommentAdapter(Context context, List<Comment> comments, String id, String currentUser) {
            this.context = context;
            this.comments = comments;
            this.timelineId = id;
            this.currentUser = currentUser;
        }

        /**
         * deleteCount is static, so it totals removals across every adapter instance in the
         * process; only removeComment increments it, and nothing here resets it.
         */
        public int getDeleteCount() {
            return deleteCount;
        }

        @Override
        public void onHashTagClicked(String hashTag) {
            Intent intent = new Intent(context, HashTagMessagesActivity.class);
            intent.putExtra("hashTag", hashTag);
            context.startActivity(intent);
        }

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_card_view, parent, false);
            return new CommentViewHolder(view);
        }


        @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // getLikedByUser returns a Boolean, so the null check comes first to avoid a
            // NullPointerException on unboxing; the flag only switches the second argument passed
            // to AppUtils.formatDate.
            if (comments.get(position).getLikedByUser() != null && comments.get(position).getLikedByUser()) {
                holder.timeText.setText(AppUtils.formatDate(comments.get(position).getDateAdded(), true));
            } else {
                holder.timeText.setText(AppUtils.formatDate(comments.get(position).getDateAdded(), false));
            }
            char hash[] = {'_'};
            // A new ActiveHashTag is created on every bind, coloured with colorPrimary, with this
            // adapter as click listener and the '_' array passed through to the factory; it is
            // attached to the view before the text is set.
            ActiveHashTag hashTag = ActiveHashTag.Factory.create(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), ReflectionCommentAdapter.this, hash);
            hashTag.attachTo(holder.commentText);
            holder.commentText.setText(comments.get(position).getComment());
            // Two trailing spaces are appended to the displayed name.
            holder.userNameText.setText(comments.get(position).getName() + "  ");
            Crashlytics.log(0,"Glide.with","Glide.with18");
            Glide.with(context)
                    .load(comments.get(position).getImageUrl())
                    .asBitmap().placeholder(R.drawable.avatar)
                    .centerCrop().override(500, 700)
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation animation) {
                            holder.userImage.setImageBitmap((Bitmap) resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            holder.userImage.setImageResource(R.drawable.avatar);
                        }
                    });
            // Comments with an empty subdomain get no profile navigation; otherwise a UserProfile
            // is built from the comment's author fields and sent as the "profile" extra.
            holder.userNameLayout.setOnClickListener(v -> {
                if (!comments.get(position).getSubDomain().isEmpty()) {
                    UserProfile userProfile = new UserProfile(comments.get(position).getImageUrl(),
                            comments.get(position).getName(), comments.get(position).getUserId(),
                            comments.get(position).getSubDomain(), comments.get(position).isVerified());
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("profile", userProfile);
                    context.startActivity(intent);
                }
            });
            // Only the author of a comment may delete it
            if (!currentUser.equals(comments.get(position).getSubDomain())) {
                // Visibility is set in both branches so a rebound holder always matches the
                // current comment; the click listener is attached only for the author.
                holder.optionsButton.setVisibility(View.GONE);
            } else {
                holder.optionsButton.setVisibility(View.VISIBLE);
                holder.optionsButton.setOnClickListener(v -> showDeleteDialog(position, comments.get(position).getId()));
            }

        }


    /**
     * The dialog is cancelable, so Back or an outside tap dismisses it without deleting; only Yes
     * reaches deleteComment.
     */
    private void showDeleteDialog(int position, Long id) {
            AppEventsLogger.newLogger(context).logEvent("Action-Delete-ReflectionComment");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.ReportConfirmation)
                    .setCancelable(true)
                    .setPositiveButton(R.string.Yes, (dialog, which) -> deleteComment(id, position))
                    .setNegativeButton(R.string.No, (dialog, which) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
    }

    private void deleteComment(Long id, int position) {
        AppEventsLogger.newLogger(context).logEvent("Action-ConfirmDelete-ReflectionComment");
        // The result reaches onSuccessfulDeleteAndReport with the index the comment has when the
        // answer comes, since removals meanwhile shift the rows; -1 once it has left the list.
        CommentDeleter commentDeleter = new CommentDeleter(timelineId, id, position, true);
        commentDeleter.listener = new DeleteAndReportCommentResponse() {
            @Override
            public void onSuccessfulDeleteAndReport(int pos, Boolean isCommentDelete) {
                int index = -1;
                // The loop scans every row, and if ids repeat, the last match wins; no match
                // leaves -1, which removeComment ignores.
                for (int i = 0; i < comments.size(); i++)
                    if (comments.get(i).getId() == id) index = i;
                ReflectionCommentAdapter.this.onSuccessfulDeleteAndReport(index, isCommentDelete);
            }

            @Override
            public void onFailureDeleteAndReport(int pos) {
            }
        };
        // The listener is set before the request starts, so even an immediate reply reaches it.
        commentDeleter.deleteComment();
    }

    @Override
    public void onSuccessfulDeleteAndReport(int position, Boolean isCommentDelete) {
        if (isCommentDelete) {
            removeComment(position);
            WriteNewComment.decrementCommentCount();
        } else {
            Toast.makeText(context, R.string.ReflectionReportSuccess, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFailureDeleteAndReport(int position) {

    }
    /**
     * notifyItemRangeChanged rebinds every row from position onward, refreshing the positions
     * captured by their click lambdas; removing index 1 of 5 leaves 4 items and rebinds from index
     * 1 with a count of 4.
     */
    private void removeComment (int position){
            // Ignores positions that no longer exist, e.g. a second confirm for a row after it was
            // already removed (-1).
            if (position >= 0 && comments.size() > position) {
                comments.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, comments.size());
                deleteCount += 1;
            }
    }
    @Override
    public int getItemCount() {
            return comments.size();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One view type per position, as in getItemViewType of the other adapters, so holders are
         * only reused for the same row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class CommentViewHolder extends RecyclerView.ViewHolder {
            TextView userNameText;
            TextView timeText;
            TextView commentText;
            CircleImageView userImage;
            ImageView messageCard;
            LinearLayout userNameLayout;
            ImageView optionsButton;


        CommentViewHolder (View v){
            super(v);
            userNameText = v.findViewById(R.id.tvUserName);
            timeText = v.findViewById(R.id.message_time);
            commentText = v.findViewById(R.id.tvComment);
            userImage = v.findViewById(R.id.user_image);
            messageCard = v.findViewById(R.id.ivMessageCard);
            optionsButton = v.findViewById(R.id.timeLineOptions);
            userNameLayout = v.findViewById(R.id.linearLayoutUserName);
        }
    }
}
