/*
 * Shows recent message recipients as cards with the recipient's first name and avatar, and opens
 * that recipient's profile when a card is tapped. onCreateViewHolder inflates card_view_friends,
 * RecentContactViewHolder caches its three views, and onBindViewHolder fills them from the
 * InboxMessage at the bound position. The constructor stores the caller's list reference, so
 * getItemCount follows that list's current size. The profile screen is started through the host
 * fragment with request code 1000, so the result returns to that fragment.
 */
package com.alrenor.com.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.R;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.base.SentMessagesFragment;
import com.alrenor.com.model.InboxMessage;
import com.alrenor.com.model.UserProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RecentContactsAdapter extends RecyclerView.Adapter {

    private List<InboxMessage> recentContacts;
    private Context context;
    /**
     * Fragment used to start ProfileActivity so that its onActivityResult receives the answer.
     */
    SentMessagesFragment host;
    public RecentContactsAdapter(Context context, List<InboxMessage> items, SentMessagesFragment fragment) {
        this.context = context;
        this.recentContacts = items;
        host = fragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecentContactViewHolder cHolder = (RecentContactViewHolder) holder;
        // Show only the first name
        int index = recentContacts.get(position).getRecipientName().indexOf(' ');
        if (recentContacts.get(position).getRecipientName().contains(" ")) {
            String result = recentContacts.get(position).getRecipientName().substring(0, index);
            cHolder.nameText.setText(result);
        } else cHolder.nameText.setText(recentContacts.get(position).getRecipientName());

        // The URL check guards only the Crashlytics breadcrumb; the Glide load below runs for null
        // or empty URLs as well.
        if (recentContacts.get(position).getRecipientAvatarUrl() != null && !recentContacts.get(position).getRecipientAvatarUrl().isEmpty()) {
            Crashlytics.log(0,"Glide.with","Glide.with4");
        }
        // asBitmap decodes to a Bitmap, which makes the cast in onResourceReady valid; override
        // fixes the decoded size at 500x700 instead of the view's size, and the avatar drawable is
        // shown until the load ends.
        Glide.with(context)
                .load(recentContacts.get(position).getRecipientAvatarUrl())
                .asBitmap().placeholder(R.drawable.avatar)
                .centerCrop().override(500, 700)
                .into(new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation animation) {
                        cHolder.avatarImage.setImageBitmap((Bitmap) resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        cHolder.avatarImage.setImageResource(R.drawable.avatar);
                    }
                });
        // The UserProfile is built from the recipient fields of the message at the bound position
        // and travels to ProfileActivity as the "profile" extra.
        cHolder.cardLayout.setOnClickListener(v -> {
            AppEventsLogger.newLogger(context).logEvent("Action-Clicked-RecentContact");
            UserProfile profile = new UserProfile(recentContacts.get(position).getRecipientAvatarUrl(),
                    recentContacts.get(position).getRecipientName(),
                    recentContacts.get(position).getRecipientId(), recentContacts.get(position).getSubdomain(),
                    recentContacts.get(position).isVerified());
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("profile", profile);
            host.startActivityForResult(intent, 1000);

        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return recentContacts.size();
    }


    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position; onCreateViewHolder ignores viewType because every type uses
     * the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecentContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_friends, parent, false);
        return new RecentContactViewHolder(view);
    }


    public class RecentContactViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        CircleImageView avatarImage;
        RelativeLayout cardLayout;

        public RecentContactViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.friend_name);
            avatarImage = v.findViewById(R.id.friend_image);
            cardLayout = v.findViewById(R.id.card_view);

        }
    }
}
