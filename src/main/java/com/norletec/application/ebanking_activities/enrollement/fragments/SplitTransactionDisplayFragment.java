/*
 * Shows the splits held in SplitTransactionActivity.transactionItems and sets the activity's
 * inSplitDisplay and inSplitData flags to mark this screen as current. Once the activity's
 * getAmountValue reaches zero, the save button becomes active and the add-split link is hidden;
 * until then, the link opens a fresh SplitDataFragment.
 */
package com.norletec.application.ebanking_activities.enrollement.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.adapters.SplitTransactionAdapter;
import com.norletec.application.ebanking_activities.enrollement.SplitTransactionActivity;

public class SplitTransactionDisplayFragment extends Fragment {


    SplitTransactionActivity activity;
    RelativeLayout saveButton;
    TextView addSplitText;
    View rootView;
    ListView splitList;
    SplitTransactionAdapter splitAdapter;

    /**
     * Creates new instance of SplitTransactionDisplayFragment
     *
     * @return: an instance of SplitTransactionDisplayFragment
     */
    public static SplitTransactionDisplayFragment newInstance() {

        return new SplitTransactionDisplayFragment();
    }

    /**
     * Setups the views to be displayed
     */
    private void setupViews() {

        activity = (SplitTransactionActivity) getActivity();
        activity.inSplitDisplay = true;
        activity.inSplitData = false;

        splitList = (ListView) rootView.findViewById(R.id.splitList);

        // The adapter wraps the activity's own list, the same one SplitDataFragment appends to or
        // edits in place.
        splitAdapter = new SplitTransactionAdapter(activity.transactionItems, activity, activity.getAmount());
        splitList.setAdapter(splitAdapter);

        saveButton = (RelativeLayout) rootView.findViewById(R.id.saveBtn);
        addSplitText = (TextView) rootView.findViewById(R.id.addNewSplit);

        // The button is grey by default; it turns red and gets the submit listener only when
        // getAmountValue returns exactly 0.
        saveButton.setBackgroundColor(activity.getResources().getColor(R.color.blf_grey));

        if(activity.getAmountValue() == 0) {

            addSplitText.setVisibility(View.GONE);
            saveButton.setBackgroundColor(activity.getResources().getColor(R.color.blf_red));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    activity.submitSplit();
                }
            });
        }

        addSplitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.inSplitData = true;
                activity.inSplitDisplay = false;
                // Opens a non-edit form with index 0 and no bean, so the form's non-edit branch
                // prefills the amount from getAmountValue.
                activity.showFragment(SplitDataFragment.newInstance(activity.getAmount(), false, 0, null), "splitData");
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_split_transaction_display, container, false);
        setupViews();

        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs setupViews again after view state is restored, so the adapter, colors and listeners
        // are rebuilt from the activity's current list and amount.
        setupViews();
    }
}
