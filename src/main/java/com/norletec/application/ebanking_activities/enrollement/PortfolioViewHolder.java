/*
 * Caches the views of a portfolio row so an adapter can bind them without repeated lookups. These
 * are content and progress panels, a portfolio-type panel, user and no-data panels, several text
 * fields, a chart pager, a nested notes list and an arrow image. Every field is package-private
 * and assigned once in the constructor. SwipeCallback treats this holder as draggable and
 * swipeable.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;

public class PortfolioViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout  contentLayout,
                    progressLayout,
                    portfolioTypesLayout;
    LinearLayout portfolioUserLayout, portfolioNoDataLayout;
    ViewPager chartsPager;
    RecyclerView notesList;
    TextView    amountText,
                updatedDateText,
                detailsText,
                details2Text,
                headerTitle;
    ImageView arrowIcon;

    public PortfolioViewHolder(View itemView) {
        super(itemView);

        // llContent is cast to RelativeLayout here, as in EnrollViewHolder and NewsViewHolder but
        // not GaugeViewHolder, so this layout must declare that id on a RelativeLayout.
        contentLayout               = (RelativeLayout) itemView.findViewById(R.id.llContent);
        progressLayout              = (RelativeLayout) itemView.findViewById(R.id.rlProgressBar);
        portfolioTypesLayout        = (RelativeLayout) itemView.findViewById(R.id.rlPortfolioTypes);
        portfolioUserLayout         = (LinearLayout) itemView.findViewById(R.id.llContentPortfolioUser);
        portfolioNoDataLayout       = (LinearLayout) itemView.findViewById(R.id.llContentPortfolioUserNoData);
        headerTitle                 = (TextView) itemView.findViewById(R.id.headerTitle);
        amountText                  = (TextView) itemView.findViewById(R.id.tvAmount);
        updatedDateText             = (TextView) itemView.findViewById(R.id.tvUpdatedDate);
        detailsText                 = (TextView) itemView.findViewById(R.id.tvDetails);
        details2Text                = (TextView) itemView.findViewById(R.id.tvDetails2);
        // This is a nested RecyclerView, so it displays nothing until it has its own adapter and
        // layout manager.
        notesList                   = (RecyclerView) itemView.findViewById(R.id.rvNotes);
        chartsPager                 = (ViewPager) itemView.findViewById(R.id.vpCharts);
        arrowIcon                   = (ImageView) itemView.findViewById(R.id.ivArrowDown);
    }
}
