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

/**
 * Lists associations with title, description and image. Tapping one opens NgoListBottomSheet with
 * its title, description and details.
 */
public class NgoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType always returns this 0, so only the ngo_item layout is ever created.
     */
    private final int viewType = 0;
    Activity activity;
    ArrayList<AssociationItem> items;
    b.b.a.v.g placeholderOptions;
    private LayoutInflater inflater;
    b.d.a.c.d_2 imageLoader;
    b.d.a.c.c_2 displayOptions;


    public NgoAdapter(Activity activity, ArrayList<AssociationItem> items) {
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.placeholderOptions = new b.b.a.v.g();
        placeholderOptions.G0(R.drawable.default_img);
        placeholderOptions.x(R.drawable.default_img);

        imageLoader = b.d.a.c.d_2.x();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPreferences.getInstance(activity).getAuthorization());
        displayOptions = new b.d.a.c.c_2.b_2().
                H(b.d.a.c.j.d_2.IN_SAMPLE_INT).
                w(true).
                O(R.drawable.default_img).
                F(headers).
                z(true).
                B(true).
                t(Bitmap.Config.RGB_565).
                u();

        b.d.a.c.e_2 config = new b.d.a.c.e_2.b_2(activity).u(displayOptions).
                H(new AuthImageDownloader(activity)).
                t();
        imageLoader.C(config);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Pairs the URL with an Authorization header read from AppPreferences at call time, so each
     * bind uses the current value.
     */
    public com.bumptech.glide.load.p.g buildAuthorizedUrl(String url) {
        return new com.bumptech.glide.load.p.g(url,
                new com.bumptech.glide.load.p.j.a_2().b("Authorization", AppPreferences.getInstance(activity).getAuthorization()).c());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                NgoViewHolder ngoHolder = (NgoViewHolder) holder;
                ngoHolder.title.setText(items.get(position).getTitle());
                ngoHolder.description.setText(items.get(position).getDescription());

                // The image path is appended to the configured image base URL, and default_img is
                // passed to both option calls.
                com.bumptech.glide.load.p.g img = buildAuthorizedUrl(AppPreferences.getInstance(activity).getImageBaseUrl() + items.get(position).getImage());
                b.b.a.v.g options = new b.b.a.v.g();
                options.G0(R.drawable.default_img);
                options.x(R.drawable.default_img);
                b.b.a.d_2.B(activity).k(img)
                        .b(options)
                        .B(new b.b.a.v.f<Drawable>() {
                            @Override
                            public boolean c(@Nullable com.bumptech.glide.load.o.p e, Object model, b.b.a.v.k.o<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                            @Override
                            public boolean d(Drawable resource, Object model, b.b.a.v.k.o<Drawable> target, com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .z(ngoHolder.image);

                // The click reads the position from the tag rather than the bind parameter, so it
                // uses the position this holder was last bound to.
                ngoHolder.content.setTag(position);
                ngoHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        // The cast requires the host to be an AppCompatActivity; any other
                        // Activity throws ClassCastException on tap.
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
        switch (viewType) {
            case 0:
                // With attachToRoot false, RecyclerView adds the view itself, while passing the
                // parent still applies the XML layout params.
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
     * Holds the item views found once for each inflated ngo_item.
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
