/*
 * Shows the selectable card templates in a RecyclerView and reports the one the user picks. Row 0
 * is the default card with a label and no image. The other rows load their image with Glide from a
 * base URL plus the template's imageUrl. A click moves one highlight between cards through
 * previousSelected and currentSelected. For a template card it then saves the shown bitmap to an
 * app-private file and passes template and bitmap to templateCallback; for the default card it
 * passes the template with no bitmap.
 */
package com.alrenor.com.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.R;
import com.alrenor.com.model.TemplateList;
import com.alrenor.com.responses.ResponseSelectTemplate;

import java.io.FileOutputStream;

public class TemplateAdapter extends RecyclerView.Adapter {
    private TemplateList templates = null;
    private Context context;
    private Activity activity;
    /**
     * Set by the owner after construction; receives the chosen template.
     */
    public ResponseSelectTemplate templateCallback;
    /**
     * previousSelected and currentSelected hold the highlighted card's layout, shared by all rows;
     * after any click both point at the same layout.
     */
    LinearLayout previousSelected;
    LinearLayout currentSelected;
    public TemplateAdapter(Context context, Activity activity, TemplateList templates) {
        this.context = context;
        this.templates = templates;
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id belongs to the slot.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A view type per position means a holder is only reused for its own position.
        return position;
    }

    @NonNull
    public TemplateViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_view_card, parent, false);
        return new TemplateViewHolder(itemView);
    }

    public void bindRow(@NonNull final TemplateViewHolder holder, final int position) {
        String imageUrl = System.getProperty("alrenor.www.url", "https://www.messages.example") + templates.getTemplates().get(position).getImageUrl();

        // The first entry is the default card without a template image
        if (position == 0) {
            holder.noStyleLabel.setVisibility(View.VISIBLE);
        }
        else {

            // Crashlytics breadcrumb marking the Glide load in this bind.
            Crashlytics.log(0, "Glide.with", "Glide.with20");

            com.bumptech.glide.Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>(){
                        // Both callbacks return false, so Glide still sets the loaded bitmap or
                        // handles the failure on templateImage itself.
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }}).into(holder.templateImage);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the first click there is no earlier card to clear, so only the clicked card
                // is highlighted.
                if(previousSelected == null){
                    currentSelected = holder.mainLayout;
                    previousSelected = holder.mainLayout;

                    currentSelected.setBackgroundResource(R.drawable.rounded_10dp_farming_green);
                    // Padding is in pixels and leaves a 5 px band of the highlight drawable around
                    // the card content.
                    currentSelected.setPadding(5,5,5,5);

                }
                else{

                    // The previous card is cleared before the new one is highlighted, so a second
                    // click on the same card keeps it highlighted, and then the new card becomes
                    // the previous card for the next click.
                    previousSelected.setBackgroundResource(0);
                    previousSelected.setPadding(0,0,0,0);

                    currentSelected = holder.mainLayout;
                    currentSelected.setBackgroundResource(R.drawable.rounded_10dp_farming_green);
                    currentSelected.setPadding(5,5,5,5);
                    previousSelected = holder.mainLayout;

                }
                if (position != 0) {
                    AppEventsLogger.newLogger(context).logEvent("Action-Clicked-Card-Template");
                    try {
                        // If the image has not loaded yet, this throws before the file is opened,
                        // the exception is logged below, and no selection is reported.
                        Bitmap bitmap = ((BitmapDrawable)holder.templateImage.getDrawable()).getBitmap();
                        // MODE_PRIVATE replaces any file of that name, so only the latest
                        // selection is kept; the bitmap is written as JPEG at full quality.
                        FileOutputStream out = activity.openFileOutput("bitmap2.png", Context.MODE_PRIVATE);
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        // The stream is closed before the callback, so the file is complete when
                        // the selection is reported.
                        out.close();
                        if (bitmap != null)
                            templateCallback.onSelectTemplate(templates.getTemplates().get(position), bitmap);
                    } catch (Exception e) {
                        Crashlytics.log(0, "bitmap2.png from template", e.getMessage() + "");
                    }
                } else {
                    AppEventsLogger.newLogger(context).logEvent("Action-Clicked-Default-Card");
                        // The default card reports its template with a null bitmap. The templates
                        // grid sets no templateCallback, so there it only shows the highlight.
                        if (templateCallback != null)
                            templateCallback.onSelectTemplate(templates.getTemplates().get(position), null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per template, the default card at position 0 included.
        return templates.getTemplates().size();
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView templateImage;
        TextView noStyleLabel;
        CardView cardView;
        LinearLayout mainLayout;
        TemplateViewHolder(View itemView) {
            super(itemView);

            // The template_view_card layout must contain these ids with these view types, since
            // each lookup is cast.
            templateImage = (ImageView) itemView.findViewById(R.id.imageViewTemplate);
            noStyleLabel = (TextView) itemView.findViewById(R.id.noStyle);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.mainView);

        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Delegates to bindRow; every holder this adapter creates is a TemplateViewHolder.
        bindRow((TemplateViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }
}
