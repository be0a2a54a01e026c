/*
 * Caches the views of a donation row for a RecyclerView adapter: the content container, its
 * background image, three text labels and the layout that acts as the donate button. All of them
 * are found once in the constructor, so binding does not search the view tree again.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;

public class DonationViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout donationContent;
    RelativeLayout donateButton;
    ImageView backgroundImage;
    TextView donateText, infoText, descText;

    public DonationViewHolder(View itemView) {
        super(itemView);
        donationContent = (RelativeLayout) itemView.findViewById(R.id.rlDonationContent);
        backgroundImage = (ImageView) itemView.findViewById(R.id.bgDonation);
        infoText = (TextView) itemView.findViewById(R.id.tvInfo);
        descText = (TextView) itemView.findViewById(R.id.tvDesc);
        donateText = (TextView) itemView.findViewById(R.id.tvDonate);
        donateButton = (RelativeLayout) itemView.findViewById(R.id.rlDonate);
    }
}
