/*
 * Lists associations in a RecyclerView, each as a card with a title, a description and an image.
 * Glide loads the image from the CDN link with an Authorization header. Tapping a card opens
 * NgoListBottomSheet with that item's title, description and details. The constructor also
 * configures the shared ImageLoader singleton with the same header and AuthImageDownloader, while
 * binding itself goes through Glide.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.transfers.donations.NgoListBottomSheet;
import com.norletec.application.model.AssociationItem;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class NgoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type. getItemViewType returns it for every position, so case 0 in
     * onBindViewHolder handles every item.
     */
    private final int viewType = 0;
    Activity activity;
    ArrayList<AssociationItem> items;
    RequestOptions placeholderOptions;
    private LayoutInflater inflater;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;


    public NgoAdapter(Activity activity, ArrayList<AssociationItem> items) {
        this.items = items;
        // Inflater kept for creating card views in onCreateViewHolder.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.placeholderOptions = new RequestOptions();
        placeholderOptions.placeholder(R.drawable.default_img);
        placeholderOptions.error(R.drawable.default_img);

        imageLoader = ImageLoader.getInstance();
        Map<String, String> headers = new HashMap<String, String>();
        // The token is read once at construction for the ImageLoader options; Glide requests read
        // it again on each call to buildAuthorizedUrl.
        headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
        displayOptions = new DisplayImageOptions.Builder().
                imageScaleType(ImageScaleType.IN_SAMPLE_INT).
                cacheInMemory(true).
                showImageOnFail(R.drawable.default_img).
                extraForDownloader(headers).
                cacheOnDisk(true).
                considerExifParams(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(displayOptions).
                imageDownloader(new AuthImageDownloader(activity)).
                build();
        // Sets up the process-wide ImageLoader with authorized downloads and default_img shown on
        // failure.
        imageLoader.init(config);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Wraps the URL in a GlideUrl carrying an Authorization header, so Glide sends the access
     * token that is current when the card is bound.
     */
    public GlideUrl buildAuthorizedUrl(String url) {
        return new GlideUrl(url,
                new LazyHeaders.Builder().addHeader("Authorization", AppPreferences.getInstance(activity).getAccessToken()).build());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                NgoViewHolder ngoHolder = (NgoViewHolder) holder;
                ngoHolder.title.setText(items.get(position).getTitle());
                ngoHolder.description.setText(items.get(position).getDescription());

                // The image URL is the CDN link followed by the item's image path; default_img
                // shows while loading and on error.
                GlideUrl img = buildAuthorizedUrl(AppPreferences.getInstance(activity).getCdnLink() + items.get(position).getImage());
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.default_img);
                options.error(R.drawable.default_img);
                Glide.with(activity).load(img)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            // Both callbacks return false, so Glide still puts the loaded image or
                            // the error drawable into the view itself.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(ngoHolder.image);

                // The position is stored on the view at bind time, and the click handler reads it
                // back to pick the item shown in the sheet.
                ngoHolder.content.setTag(position);
                ngoHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        // The cast requires the hosting activity to be an AppCompatActivity; the
                        // sheet is shown under the tag "dialog".
                        NgoListBottomSheet.newInstance(
                                items.get(position).getTitle(),
                                items.get(position).getDescription(),
                                items.get(position).getDetails()
                        ).show(((AppCompatActivity) activity).getSupportFragmentManager(),
                                "dialog");
                    }
                });


                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // Only type 0 inflates ngo_item; any other type yields null, and getItemViewType never
        // returns one.
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.ngo_item, parent, false);
                vh = new NgoViewHolder(v);
                break;
            case 1:
            default:
                vh = null;
                break;
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }


    /**
     * Holds the card's views so that binding a recycled card does not look them up again.
     */
    public static class NgoViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        RelativeLayout content;
        TextView title, description;

        public NgoViewHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivCard);
            title = itemView.findViewById(R.id.tvTitle);
            description = itemView.findViewById(R.id.tvDesc);
            content = itemView.findViewById(R.id.rlContent);
        }
    }


}
