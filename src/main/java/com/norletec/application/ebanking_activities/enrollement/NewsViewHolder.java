/*
 * Caches the views of a news row: a LinearLayout that holds the news entries, the content and
 * progress panels, and a no-data label, each resolved once by id. Unlike EnrollViewHolder rows,
 * these rows can be dragged and swiped through SwipeCallback.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    LinearLayout newsList;
    RelativeLayout  contentLayout,
                    progressLayout;
    TextView noDataText;

    public NewsViewHolder(View itemView) {
        super(itemView);

        newsList        = (LinearLayout) itemView.findViewById(R.id.lvNews);
        contentLayout   = (RelativeLayout) itemView.findViewById(R.id.llContent);
        progressLayout  = (RelativeLayout) itemView.findViewById(R.id.rlProgressBar);
        noDataText      = (TextView) itemView.findViewById(R.id.tvNoDataFound);

    }
}
