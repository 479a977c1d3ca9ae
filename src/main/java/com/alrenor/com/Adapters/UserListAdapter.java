/*
 * Shows a list of users as rows with the name, the @-prefixed subdomain, a verified badge and an
 * avatar, using whichever row layout the caller passes in. Tapping a row builds a UserProfile from
 * that row's user and opens ProfileActivity for a result through the hosting MainActivity. Each
 * position gets its own view type, so holders are reused only for the same position.
 */
package com.alrenor.com.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.alrenor.com.R;
import com.alrenor.com.activity.MainActivity;
import com.alrenor.com.activity.ProfileActivity;
import com.alrenor.com.base.SearchFragment;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.model.UserProfile2;

import java.util.List;

/**
 * Provides views for a RecyclerView showing a list of users.
 */
public class UserListAdapter extends RecyclerView.Adapter {

    SearchFragment listener;

    private Context context;
    private List<UserProfile2> users;
    /**
     * Layout resource inflated for every row. It must contain the five view ids the holder looks
     * up, or those fields stay null and binding fails.
     */
    private int itemLayout;
    private String section;

    public UserListAdapter(Context context, List<UserProfile2> users, int itemLayout, String section, SearchFragment listener) {
        this.context = context;
        this.users = users;
        this.itemLayout = itemLayout;
        this.section = section;
        this.listener = listener;

    }

    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new UserViewHolder(v);
    }

    /**
     * The row's user is kept in a final local so the click listener opens the profile of the user
     * bound here.
     */
    public void bindViewHolder(final UserViewHolder holder, int position) {
        final UserProfile2 user = users.get(position);

        holder.subdomainText.setText("@" + user.getSubdomain());
        holder.nameText.setText(user.getName());

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileActivity.class);
                // Passes a new UserProfile built from the row's fields. The cast requires the
                // adapter to be created with a MainActivity, otherwise it throws
                // ClassCastException; 1000 is the request code the result comes back under.
                intent.putExtra("profile", new UserProfile(user.getPhotoUrl(),
                        user.getName(), user.getUserId(), user.getSubdomain(), user.isVerified()));
                ((MainActivity) context).startActivityForResult(intent, 1000);
            }
        });


        // Only verified users change the badge; for other users it keeps whatever visibility it
        // already has.
        if (user.isVerified()) {
            holder.verifiedBadge.setVisibility(View.VISIBLE);
        }

        String imageUrl = user.getPhotoUrl();
        Log.d("TAG", "onBindViewHolder: " + imageUrl);
        Crashlytics.log(0, "Glide.with", "Glide.with5");
        // Loads the avatar as a 500 by 700 centre-cropped bitmap. The avatar drawable shows while
        // loading and is set again if the load fails.
        Glide.with(context).
                load(imageUrl).asBitmap().placeholder(R.drawable.avatar).
                centerCrop().override(500, 700).
                into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        holder.profileImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        holder.profileImage.setImageResource(R.drawable.avatar);
                    }
                });

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView profileImage, verifiedBadge;
        public TextView nameText, subdomainText;
        public LinearLayout cardLayout;

        public UserViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.user_name_text);
            subdomainText = (TextView) itemView.findViewById(R.id.user_subdomain_text);
            profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            verifiedBadge = (ImageView) itemView.findViewById(R.id.verified);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.card_view);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position, so a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates UserViewHolder instances.
        bindViewHolder((UserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

}
