/*
 * Caches the child views of one enrollment row so an adapter can fill them without repeated
 * lookups. The constructor resolves each field once from the inflated item view by resource id and
 * casts it to its widget type. The fields are package-private, so code in this package writes to
 * them directly. SwipeCallback checks for this holder type and returns no movement flags for it,
 * so these rows are neither dragged nor swiped.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;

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

    /**
     * findViewById returns null when the layout lacks an id, and casting null succeeds, so a
     * missing id leaves a null field that fails only when first used.
     */
    public EnrollViewHolder(View itemView) {
        super(itemView);

        // Each cast must match the widget declared for that id in the layout, or the constructor
        // throws ClassCastException. For example, llContent is a RelativeLayout here, but
        // GaugeViewHolder casts the same id to LinearLayout, so the two holders need different
        // layouts.
        contentLayout                   = (RelativeLayout) itemView.findViewById(R.id.llContent);
        progressLayout                  = (RelativeLayout) itemView.findViewById(R.id.rlProgressBar);
        enrollText                      = (TextView) itemView.findViewById(R.id.tvEnroll);
        pfmUserLayout                   = (LinearLayout) itemView.findViewById(R.id.llContentPfmUser);
        notPfmUserLayout                = (LinearLayout) itemView.findViewById(R.id.llContentNotPfmUser);
        pfmNoExpensesLayout             = (LinearLayout) itemView.findViewById(R.id.llContentPfmUserNoExpenses);
        monthPickerLayout               = (RelativeLayout) itemView.findViewById(R.id.rlMonthPicker);
        monthText                       = (TextView) itemView.findViewById(R.id.tvMonth);
        detailsText                     = (TextView) itemView.findViewById(R.id.tvDetails);
        details2Text                    = (TextView) itemView.findViewById(R.id.tvDetails2);
        chartsPager                     = (ViewPager) itemView.findViewById(R.id.vpCharts);
        expensesText                    = (TextView) itemView.findViewById(R.id.tvExpenses);
        headerTitle                     = (TextView) itemView.findViewById(R.id.headerTitle);
        incomeText                      = (TextView) itemView.findViewById(R.id.tvIncome);
    }
}
