/*
 * Lists NGO events in a RecyclerView with each event's name, description and a logo. Tapping an
 * event opens the donation pager for it and closes the bottom sheet that holds the list. The
 * constructor configures the shared Universal Image Loader singleton with an Authorization header
 * and an AuthImageDownloader. Binding loads logos through Glide, using createAuthorizedUrl to
 * attach the same header. Only view type 0 is produced, so creation and binding each handle a
 * single layout.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.transfers.donations.DonationPagerActivity;
import com.norletec.application.ebanking_activities.transfers.donations.NgoListBottomSheet;
import com.norletec.application.model.NgoEvent;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

public class DonationNgoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    ArrayList<NgoEvent> ngos;
    private LayoutInflater inflater;
    /**
     * getItemViewType returns this constant for every position, so the checks for type 0 in
     * onCreateViewHolder and onBindViewHolder always pass.
     */
    private final int viewType = 0;
    NgoListBottomSheet dialog;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    /**
     * Holds the constructor's ngoNum argument and is sent as the NGO_NAME extra. EVENT_NGO_NAME
     * carries the tapped event's own name instead.
     */
    String ngoName;

    public DonationNgoAdapter(Activity activity, String ngoNum, ArrayList<NgoEvent> items, NgoListBottomSheet dialogFragment) {
        super();
        ngos = items;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.dialog = dialogFragment;
        ngoName = ngoNum;

        // ImageLoader.getInstance returns a process-wide singleton, so the init below configures
        // the loader for every user of that instance, not only this adapter.
        imageLoader = ImageLoader.getInstance();

        // The token is read once here, so the header map keeps the token that was current when the
        // adapter was built.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_img)
                .extraForDownloader(headers)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(activity)
                .defaultDisplayImageOptions(displayOptions)
                .imageDownloader(new AuthImageDownloader(activity))
                .build();

        imageLoader.init(configuration);
    }

    @Override
    public int getItemCount() {
        return ngos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Builds a Glide URL that carries the access token as its Authorization header. The token is
     * read from AppPreferences on each call, so every bind uses the token current at that moment.
     */
    public GlideUrl createAuthorizedUrl(String url) {
        return new GlideUrl(url,
                new LazyHeaders.Builder().addHeader("Authorization", AppPreferences.getInstance(activity).getAccessToken()).build());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {

            NgoViewHolder ngoViewHolder = (NgoViewHolder) holder;
            ngoViewHolder.titleView.setText(ngos.get(position).getName());
            ngoViewHolder.descView.setText(ngos.get(position).getDescription());
            // Rows are recycled, so each bind overwrites the tag with the row's current position,
            // and the click handler reads the tag at click time rather than capturing the
            // position.
            ngoViewHolder.contentLayout.setTag(position);
            ngoViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ngoId = ngos.get((int) v.getTag()).getId();

                    Intent intent = new Intent(activity, DonationPagerActivity.class);
                    intent.putExtra("NGO_ID", ngoId);
                    intent.putExtra("NGO_NAME", ngoName);
                    intent.putExtra("EVENT_NGO_NAME", ngos.get((int) v.getTag()).getName());
                    // With request code 10 the result returns to the hosting activity's
                    // onActivityResult. The sheet is dismissed after the new activity is started.
                    activity.startActivityForResult(intent, 10);
                    dialog.dismiss();
                }
            });

            // Set the requestOptions
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_img);
            requestOptions.error(R.drawable.default_img);
            // The logo URL is the CDN link and the image path joined with no separator added, so
            // the stored path must already fit onto the link. default_img shows while loading and
            // on error.
            Glide.with(activity)
                    .load(createAuthorizedUrl(AppPreferences.getInstance(activity).getCdnLink() + ngos.get(position).getImagePath()))
                    .apply(requestOptions)
                    .into(ngoViewHolder.logoView);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // holder stays null for any view type other than 0, although getItemViewType never
        // produces one.
        RecyclerView.ViewHolder holder = null;
        View view;

        if (viewType == 0) {
            view = inflater.inflate(R.layout.event_ngo_item, parent, false);
            holder = new NgoViewHolder(view);

        }
        return holder;
    }

    /**
     * Caches the logo, title, description and clickable layout of event_ngo_item so a bind does
     * not look them up again.
     */
    public static class NgoViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;
        TextView titleView, descView;
        RelativeLayout contentLayout;

        public NgoViewHolder(View view) {
            super(view);
            logoView = (ImageView) view.findViewById(R.id.ivCard);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            descView = (TextView) view.findViewById(R.id.tvDesc);
            contentLayout = (RelativeLayout) view.findViewById(R.id.rlContent);
        }

    }

}
