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

/**
 * Lists NGO events in a bottom sheet. Tapping one opens DonationPagerActivity for that event and
 * dismisses the sheet.
 */
public class DonationNgoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    ArrayList<NgoEvent> ngos;
    private LayoutInflater inflater;
    private final int viewType = 0;
    NgoListBottomSheet dialog;
    b.d.a.c.d_2 imageLoader;
    b.d.a.c.c_2 displayOptions;
    String ngoName;

    /**
     * ngoNum is stored as ngoName and is sent as NGO_NAME for every event in this list.
     */
    public DonationNgoAdapter(Activity activity, String ngoNum, ArrayList<NgoEvent> items, NgoListBottomSheet dialogFragment) {
        super();
        ngos = items;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.dialog = dialogFragment;
        ngoName = ngoNum;

        imageLoader = b.d.a.c.d_2.x();

        // The token is read once here, so these options carry the token that was current when the
        // adapter was built.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPreferences.getInstance(activity).getAuthToken());
        displayOptions = new b.d.a.c.c_2.b_2()
                .H(b.d.a.c.j.d_2.IN_SAMPLE_INT)
                .w(true)
                .O(R.drawable.default_img)
                .F(headers)
                .z(true)
                .B(true)
                .t(Bitmap.Config.RGB_565)
                .u();

        b.d.a.c.e_2 configuration = new b.d.a.c.e_2.b_2(activity)
                .u(displayOptions)
                .H(new AuthImageDownloader(activity))
                .t();

        imageLoader.C(configuration);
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
     * Unlike the header map above, the token here is read from AppPreferences on every call, so
     * each bind uses the token stored at that moment.
     */
    public com.bumptech.glide.load.p.g createAuthorizedUrl(String str) {
        return new com.bumptech.glide.load.p.g(str,
                new com.bumptech.glide.load.p.j.a_2().b("Authorization", AppPreferences.getInstance(activity).getAuthToken()).c());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemViewType only returns 0, so this branch always runs.
        if (getItemViewType(position) == 0) {

            NgoViewHolder ngoViewHolder = (NgoViewHolder) holder;
            ngoViewHolder.titleView.setText(ngos.get(position).getName());
            ngoViewHolder.descView.setText(ngos.get(position).getDescription());
            // The listener looks the event up by this position tag, so it gets the row's current
            // event after the view is reused.
            ngoViewHolder.contentLayout.setTag(position);
            ngoViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ngoId = ngos.get((int) v.getTag()).getId();

                    Intent intent = new Intent(activity, DonationPagerActivity.class);
                    intent.putExtra("NGO_ID", ngoId);
                    intent.putExtra("NGO_NAME", ngoName);
                    intent.putExtra("EVENT_NGO_NAME", ngos.get((int) v.getTag()).getName());
                    // Started for result with request code 10, and the sheet is dismissed only
                    // after the launch.
                    activity.startActivityForResult(intent, 10);
                    dialog.dismiss();
                }
            });

            // Set the requestOptions
            b.b.a.v.g requestOptions = new b.b.a.v.g();
            requestOptions.G0(R.drawable.default_img);
            requestOptions.x(R.drawable.default_img);
            // The image path is appended directly to the base URL, so one of the two must carry
            // the separating slash.
            b.b.a.d_2.B(activity)
                    .k(createAuthorizedUrl(AppPreferences.getInstance(activity).getBaseUrl() + ngos.get(position).getImagePath()))
                    .b(requestOptions)
                    .z(ngoViewHolder.logoView);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // holder stays null for any view type other than 0, which is the only type getItemViewType
        // returns.
        RecyclerView.ViewHolder holder = null;
        View view;

        if (viewType == 0) {
            view = inflater.inflate(R.layout.event_ngo_item, parent, false);
            holder = new NgoViewHolder(view);

        }
        return holder;
    }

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
