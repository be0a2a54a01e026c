/*
 * Collects one split of a transaction (amount, description and category) and, on the done button,
 * checks it and writes it into the hosting SplitTransactionActivity's transactionItems list,
 * either appending it or replacing the entry at editIndex. newInstance stores the arguments, and
 * onCreate reads them before onCreateView calls setupViews, so the edit fields are set when the
 * form is filled. Tapping the category label starts MyCommonCategoryActivity, and its result
 * arrives in onActivityResult, which fills mccCategory. After a successful save, control passes to
 * SplitTransactionDisplayFragment through the activity's showFragment.
 */
package com.norletec.application.ebanking_activities.enrollement.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.MyCommonCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.SplitTransactionActivity;
import com.norletec.application.model.CategoryChild;
import com.norletec.application.model.SplitItem;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CurrencyTextWatcher;

public class SplitDataFragment extends Fragment {

    EditText amountField, descriptionField;
    RelativeLayout doneLayout;
    View rootView;
    TextView categoryText;
    /**
     * Null until a category is picked in onActivityResult; while it is null, the save path takes
     * the category from editBean instead.
     */
    CategoryChild mccCategory;
    String amount;
    public SplitItem editBean;
    public boolean isEdit = false;
    public int editIndex;
    public SplitTransactionActivity activity;
    /**
     * Overwritten by every newInstance call, so it refers to the most recently created instance.
     */
    static SplitDataFragment lastInstance;

    /**
     * Setups the views to be displayed
     */
    private void setupViews() {

        // Every later step calls SplitTransactionActivity members, so this cast throws
        // ClassCastException under any other host activity.
        activity = (SplitTransactionActivity) getActivity();

        if (isEdit)
            activity.setAmountText(editBean.getAmount());

        amountField = (EditText) rootView.findViewById(R.id.etAmount);
        descriptionField = (EditText) rootView.findViewById(R.id.etDescription);
        categoryText = (TextView) rootView.findViewById(R.id.tvChooseSubCategory);
        amountField.addTextChangedListener(new CurrencyTextWatcher(amountField, 100));

        // An edit bean prefills all three fields; otherwise only the amount is filled, from
        // getAmountValue for a new split or from getAmount when editing. Any ".00" is removed from
        // the formatted text, so a whole amount shows without decimals.
        if (editBean != null) {
            amountField.setText(AppHelper.formatThousands(editBean.getAmount()).replace(".00", ""));
            descriptionField.setText(editBean.getDescription());
            categoryText.setText(editBean.getCategoryName());
        } else if (!isEdit)
            amountField.setText(AppHelper.formatThousands(String.format("%.2f", activity.getAmountValue())).replace(".00", ""));
        else
            amountField.setText(AppHelper.formatThousands(String.format("%.2f", activity.getAmount())).replace(".00", ""));

        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), MyCommonCategoryActivity.class);
                // Request code 300 is the one case handled in onActivityResult.
                startActivityForResult(intent, 300);
            }
        });

        doneLayout = (RelativeLayout) rootView.findViewById(R.id.doneBtn);

        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Commas are stripped so the thousands-formatted text parses; an empty or
                    // non-numeric field throws here and falls to the catch, which shows the
                    // generic required-fields toast.
                    Float amount = Float.valueOf(amountField.getText().toString().replace(",", ""));
                    Float availAmount = activity.getAmountValue();
                    String description = descriptionField.getText().toString();

                    // Rejects a zero amount, a missing category (none chosen and no edit bean), an
                    // amount above availAmount or an empty description. The nested check picks the
                    // message: only when the sole problem is the excess amount does the specific
                    // toast show. For example, 150 against 100 with all fields set gives the
                    // excess message, while an empty description always gives the generic one.
                    if (amount == 0 || ((mccCategory == null && editBean == null))
                            || amount > availAmount || description.equals("")) {
                        if (amount != 0 && (mccCategory != null || editBean != null) && !description.equals("")) {
                            if (amount > availAmount)
                                Toast.makeText(getActivity(), "The amount chosen cannot be greater than the transaction amount.", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "Please fill all the required fields", Toast.LENGTH_LONG).show();
                    } else {
                        SplitItem splitItem = new SplitItem();
                        splitItem.setAmount(amountField.getText().toString().replace(",", ""));
                        splitItem.setDescription(descriptionField.getText().toString());

                        if (mccCategory != null) {
                            splitItem.setCategoryId(mccCategory.getId());
                            splitItem.setCategoryName(mccCategory.getName());
                        } else {
                            splitItem.setCategoryId(editBean.getCategoryId());
                            splitItem.setCategoryName(editBean.getCategoryName());
                        }

                        // Editing replaces the item at editIndex and passes availAmount minus the
                        // entered amount; adding appends and passes the item's own amount.
                        // Example: with 100 available and 40 entered, editing passes 60 with true,
                        // and adding passes 40 with false.
                        if (isEdit) {
                            float adjustedAmount = availAmount - amount;

                            activity.transactionItems.set(editIndex, splitItem);
                            activity.adjustAmount(adjustedAmount, isEdit);
                        } else {
                            activity.transactionItems.add(splitItem);
                            activity.adjustAmount(Float.parseFloat(splitItem.getAmount()), isEdit);
                        }


                        activity.showFragment(SplitTransactionDisplayFragment.newInstance(), "splitTransactionDisplay");
                    }

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Please fill all the required fields", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static SplitDataFragment newInstance(String amount, boolean edit, int editIndex, SplitItem editBean) {
        lastInstance = new SplitDataFragment();


        Bundle bundle = new Bundle();

        bundle.putSerializable("editBean", editBean);
        bundle.putString("amount", amount);
        bundle.putInt("indexOfEdit", editIndex);
        bundle.putBoolean("isEdit", edit);
        lastInstance.setArguments(bundle);
        return lastInstance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 300:

                try {
                    // A null data Intent throws before mccCategory changes; an absent extra sets
                    // mccCategory to null, and the label update then throws. Both cases are caught
                    // and only logged.
                    mccCategory = (CategoryChild) data.getSerializableExtra("MCC_ID");

                    categoryText.setText(mccCategory.getName());
                    categoryText.setTextColor(Color.parseColor("#000000"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // Without arguments the defaults stay: not editing, no bean, index 0.
            editBean = (SplitItem) getArguments().getSerializable("editBean");
            editIndex = getArguments().getInt("indexOfEdit");
            isEdit = getArguments().getBoolean("isEdit");
            amount = getArguments().getString("amount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_split_data, container, false);

        setupViews();
        return rootView;
    }


}
