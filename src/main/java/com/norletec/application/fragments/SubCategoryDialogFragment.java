/*
 * Bottom-anchored menu of actions on one spending sub-category: delete it after confirmation, or
 * edit it in AddSubCategoryActivity. newInstance writes the host activity, the parent category and
 * the sub-category straight into fields. Delete hands the sub-category id back to
 * MCCSpendingActivity. Edit starts the editor from the host activity, so the result returns there
 * under request code 888.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.AddSubCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.MCCSpendingActivity;
import com.norletec.application.model.Category;
import com.norletec.application.model.MccSubcategory;
import com.norletec.application.utils.AgeThemeResources;

public class SubCategoryDialogFragment extends DialogFragment implements View.OnClickListener {
    Activity activity;
    View rootView;
    TextView deleteButton, editButton, cancelButton;
    Category category;
    /**
     * Null for an instance rebuilt from saved state; onClick then ignores delete and edit.
     */
    MccSubcategory subCategory;

    public SubCategoryDialogFragment() {
    }

    /**
     * These fields are set only on this instance and never put in an arguments bundle. A fragment
     * recreated from saved state starts with category and subCategory null; onCreate sets activity again.
     */
    public static SubCategoryDialogFragment newInstance(Activity act, Category category, MccSubcategory simpleExpense) {
        SubCategoryDialogFragment dialog = new SubCategoryDialogFragment();
        dialog.activity = act;
        dialog.category = category;
        dialog.category = category;
        dialog.subCategory = simpleExpense;
        return dialog;
    }

    private void initViews() {
        deleteButton = (TextView) rootView.findViewById(R.id.tvDeleteSubCategory);
        deleteButton.setOnClickListener(this);
        editButton = (TextView) rootView.findViewById(R.id.tvEditSubCategory);
        editButton.setOnClickListener(this);
        cancelButton = (TextView) rootView.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(this);
        // The cancel button gets its rounded background from AgeThemeResources, using the activity
        // set on this instance.
        cancelButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
    }

    /**
     * Built on the activity field, so the prompt can still appear after onClick has dismissed this
     * fragment.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage("Are you sure you want to delete this sub-category?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // subCategory is non-null here; onClick checks it before showing this
                        // prompt, as for edit.
                        if (activity instanceof MCCSpendingActivity) {
                            ((MCCSpendingActivity) activity).submitSubCategory(subCategory.getId());
                        }
                        // Dismisses the prompt whether or not the host was MCCSpendingActivity;
                        // with any other host, "Yes" just closes it.
                        arg0.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Dismisses before handling the id, so cancel and the null-sub-category cases just close
        // the menu.
        this.dismiss();
        switch (view.getId()) {

            case R.id.tvDeleteSubCategory:
                if (subCategory == null) return;
                showDeleteDialog();
                break;
            case R.id.tvEditSubCategory:
                if (subCategory == null) return;
                // The editor receives both the parent category and the sub-category as extras.
                Intent intent = new Intent(activity, AddSubCategoryActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("subCategory", subCategory);
                // Started on the activity, so request code 888 is delivered to the host's
                // onActivityResult.
                activity.startActivityForResult(intent, 888);
                break;
            case R.id.cancelBtn:
            default:
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the activity given to newInstance with the current host, which keeps it set
        // after recreation; no arguments are used.
        activity = getActivity();
        if (getArguments() != null) {

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.subcategory_dialog, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Anchors the window at bottom centre, clears the default background and uses the
        // share_dialog_anim animations.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;

    }
}
