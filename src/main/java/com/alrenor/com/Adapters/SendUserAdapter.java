/*
 * Lists users with their name, "@"-prefixed subdomain and avatar in a row layout chosen by the
 * caller, and reports taps and long presses on a row. Each UserViewHolder registers itself for
 * both gestures on the whole row and forwards the adapter position to the ClickListener. That
 * listener sits in a static field, so it is shared by every SendUserAdapter instance and the last
 * one set applies to all of them.
 */
package com.alrenor.com.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.crashlytics.android.Crashlytics;
import com.alrenor.com.R;
import com.alrenor.com.model.UserProfile2;

import java.util.List;

public class SendUserAdapter extends RecyclerView.Adapter {

    private List<UserProfile2> users;
    /**
     * Layout resource inflated for each row; it must contain user_name_text, user_subdomain_text
     * and user_image, since the holder looks up those ids.
     */
    private int itemLayout;

    private static SendUserAdapter.ClickListener clickListener;
    private Context context;

    public SendUserAdapter(Context context, List<UserProfile2> items, int itemLayout) {
        this.context = context;
        this.users = items;
        this.itemLayout = itemLayout;
    }

    public void setOnItemClickListener(SendUserAdapter.ClickListener clickListener) {
        // Replaces the listener for every instance, not just this one, because the field is
        // static.
        SendUserAdapter.clickListener = clickListener;
    }

    @Override
    public SendUserAdapter.UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new SendUserAdapter.UserViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SendUserAdapter.UserViewHolder userHolder = (SendUserAdapter.UserViewHolder) holder;
        UserProfile2 user = users.get(position);
        // A null subdomain is concatenated as the text "@null".
        userHolder.subdomainText.setText("@" + user.getSubdomain());
        userHolder.nameText.setText(user.getName());

            Crashlytics.log(0,"Glide.with","Glide.with3");
            // asBitmap makes the Bitmap cast in onResourceReady valid, the avatar placeholder
            // shows during loading, and a failed load sets that same avatar explicitly.
            Glide.with(context)
                    .load(user.getPhotoUrl())
                    .asBitmap().placeholder(R.drawable.avatar)
                    .centerCrop().override(500, 700)
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation animation) {
                            userHolder.avatarImage.setImageBitmap((Bitmap) resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            userHolder.avatarImage.setImageResource(R.drawable.avatar);
                        }
                    });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position as view type gives every row its own type, so holders are not shared between
        // positions.
        return position;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        public TextView nameText;
        public TextView subdomainText;
        public ImageView avatarImage;

        public UserViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.user_name_text);
            subdomainText = v.findViewById(R.id.user_subdomain_text);
            avatarImage = v.findViewById(R.id.user_image);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed, so the listener must accept -1. Taps before a listener is set do nothing.
            if (clickListener != null)
                clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null)
                clickListener.onItemLongClick(getAdapterPosition(), v);
            // Returning false leaves the long press unconsumed, so the view's other handling of
            // that event still runs.
            return false;
        }
    }

    /**
     * Receivers get adapter positions, which may be RecyclerView.NO_POSITION during a removal,
     * plus the tapped row view.
     */
    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }
}
