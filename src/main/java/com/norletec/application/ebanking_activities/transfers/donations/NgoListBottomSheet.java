/*
 * Shows a list of NGO events in a bottom sheet, with a title and a description above the list.
 * newInstance packs the three values into the fragment arguments, and onCreate unpacks them into
 * fields. setupDialog, which runs after onCreate, then inflates the sheet, fills the text views
 * and hands the list to DonationNgoAdapter.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.adapters.DonationNgoAdapter;
import com.norletec.application.model.NgoEvent;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class NgoListBottomSheet extends BottomSheetDialogFragment {

    RecyclerView ngoList;

    ArrayList<NgoEvent> ngos;

    /**
     * Arguments go through a Bundle rather than constructor parameters, so the framework can
     * restore them when it recreates the fragment; the list is stored as a Serializable.
     */
    public static NgoListBottomSheet newInstance(String title, String desc, ArrayList<NgoEvent> content) {
        NgoListBottomSheet f = new NgoListBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable("content", content);
        args.putString("title", title);
        args.putString("desc", desc);
        f.setArguments(args);
        return f;
    }

    String title;
    String desc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was created without arguments, getArguments returns null and the
        // exception is printed. All three fields then stay null.
        try {
            ngos = (ArrayList<NgoEvent>) getArguments().getSerializable(
                    "content");
            title = getArguments().getString("title");
            desc = getArguments().getString("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Activity activity;

    TextView titleView, descView;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_events, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        activity = getActivity();
        arrowView = contentView.findViewById(R.id.ivArrow);
        titleView = contentView.findViewById(R.id.tvTitle);
        descView = contentView.findViewById(R.id.tvDesc);
        ngoList = contentView.findViewById(R.id.rvNgos);
        titleView.setText(title);
        descView.setText(desc);
        setCancelable(true);
        ngoList.setAdapter(new DonationNgoAdapter(activity, title, ngos, this));
        // The arrow dismisses the sheet explicitly; with setCancelable(true), a back press or a
        // tap outside the sheet also closes it.
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    ImageView arrowView;
}
