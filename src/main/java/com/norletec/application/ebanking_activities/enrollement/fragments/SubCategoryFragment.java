/*
 * Shows a list of category entries passed in the arguments, with one inflated row per entry
 * showing its name and a negative USD amount. onCreate reads the list from the bundle under
 * "MCC_NAME", and onCreateView, which runs after it, builds the rows into a LinearLayout.
 */
package com.norletec.application.ebanking_activities.enrollement.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.model.CategoryEntry;

import java.util.ArrayList;

/**
 * Displays the sub category screen
 */
public class SubCategoryFragment extends Fragment {

    View rootView;
    private ArrayList<CategoryEntry> categories;
    LinearLayout container;
    Activity activity;

    public SubCategoryFragment() {
    }

    /**
     * Create a new instance of the SubCategoryFragment, adding the provided arguments
     *
     * @param mccName the categories
     * @return A new instance of fragment SubCategoryFragment.
     */
    public static SubCategoryFragment newInstance(ArrayList<CategoryEntry> mccName) {

        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("MCC_NAME", mccName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categories = (ArrayList<CategoryEntry>) getArguments().getSerializable("MCC_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_sub_category, container, false);
        // this.container is the field; the onCreateView parameter of the same name is only the
        // parent passed to inflate.
        this.container = (LinearLayout) rootView.findViewById(R.id.llExpensesCategories);

        for (int i = 0; i < categories.size(); i++) {

            View categoryView = LayoutInflater.from(activity).inflate(R.layout.mcc_category_item_layout, null);
            TextView amount = (TextView) categoryView.findViewById(R.id.tvAmountCurrency);
            RelativeLayout layout = (RelativeLayout) categoryView.findViewById(R.id.llContent);
            TextView title = (TextView) categoryView.findViewById(R.id.tvTitle);
            // The amount string is parsed and rounded to two decimals: "12.346" gives 1234.6,
            // which rounds to 1235 and divides by 100 to 12.35. "12.3" shows as 12.3 and "5" as
            // 5.0, because the double is appended without formatting.
            double value = Double.parseDouble(categories.get(i).getAmount());
            String forDisplay = "" + (double)Math.round(value * 100) / 100;
            amount.setText("-" + forDisplay + " USD");
            title.setText(categories.get(i).getName());

            amount.setText("-" + forDisplay + " USD");
            // Rows are added in list order; since they were inflated without a parent, addView
            // gives them the container's default layout params.
            this.container.addView(categoryView);
        }

        return rootView;
    }
}
