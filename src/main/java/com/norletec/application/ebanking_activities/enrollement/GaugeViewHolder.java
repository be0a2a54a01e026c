/*
 * Caches the three views of a gauge row: a content container, a label and a CustomGauge, each
 * looked up once by id in the constructor. SwipeCallback gives this holder type both drag and
 * swipe flags.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class GaugeViewHolder extends RecyclerView.ViewHolder {

    LinearLayout contentLayout;
    CustomGauge gauge;
    TextView    enrollText;

    public GaugeViewHolder(View itemView) {
        super(itemView);

        contentLayout       = (LinearLayout) itemView.findViewById(R.id.llContent);
        enrollText          = (TextView) itemView.findViewById(R.id.tvEnroll);
        gauge               = (CustomGauge) itemView.findViewById(R.id.gauge2);
    }
}
