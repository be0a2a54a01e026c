package com.norletec.application.ebanking_activities.enrollement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;

/**
 * Holds the enrollment card views. SwipeCallback gives this holder type zero movement flags, so
 * this card can never be dragged or swiped. Each id must match its cast type.
 */
public class EnrollViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout  contentLayout,
                    progressLayout,
                    monthPickerLayout;
    LinearLayout pfmUserLayout, notPfmUserLayout, pfmNoExpensesLayout;
    ViewPager chartsPager;
    TextView    enrollText,
                monthText,
                incomeText,
                expensesText,
                detailsText,
                details2Text,
                headerTitle;

    public EnrollViewHolder(View itemView) {
        super(itemView);

        contentLayout                   = (RelativeLayout) itemView.findViewById(R.ViewIds.llContent);
        progressLayout                  = (RelativeLayout) itemView.findViewById(R.ViewIds.rlProgressBar);
        enrollText                      = (TextView) itemView.findViewById(R.ViewIds.tvEnroll);
        // The PFM-user, non-PFM-user and no-expenses layouts are looked up together. The binding
        // code shows the one that fits the user's state.
        pfmUserLayout                   = (LinearLayout) itemView.findViewById(R.ViewIds.llContentPfmUser);
        notPfmUserLayout                = (LinearLayout) itemView.findViewById(R.ViewIds.llContentNotPfmUser);
        pfmNoExpensesLayout             = (LinearLayout) itemView.findViewById(R.ViewIds.llContentPfmUserNoExpenses);
        monthPickerLayout               = (RelativeLayout) itemView.findViewById(R.ViewIds.rlMonthPicker);
        monthText                       = (TextView) itemView.findViewById(R.ViewIds.tvMonth);
        detailsText                     = (TextView) itemView.findViewById(R.ViewIds.tvDetails);
        details2Text                    = (TextView) itemView.findViewById(R.ViewIds.tvDetails2);
        chartsPager                     = (ViewPager) itemView.findViewById(R.ViewIds.vpCharts);
        expensesText                    = (TextView) itemView.findViewById(R.ViewIds.tvExpenses);
        headerTitle                     = (TextView) itemView.findViewById(R.ViewIds.headerTitle);
        incomeText                      = (TextView) itemView.findViewById(R.ViewIds.tvIncome);
    }
}
