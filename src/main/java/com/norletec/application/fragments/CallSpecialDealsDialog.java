/*
 * Lists phone numbers in a centred dialog. newInstance copies the given array into an ArrayList
 * stored in the arguments under "numbers", and onCreate reads it back. onCreateView then binds the
 * list to a PhoneNumberAdapter on the list view. The cancel button only closes the dialog.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletec.application.R;
import com.norletec.application.adapters.PhoneNumberAdapter;

import java.util.ArrayList;

public class CallSpecialDealsDialog extends DialogFragment implements View.OnClickListener {

    View rootView;
    Activity activity;
    TextView cancelBtn;
    ListView callsList;

    ArrayList<String> numbers;

    /**
     * The array must be non-null; its order is kept, and an empty array gives an empty list.
     */
    public static CallSpecialDealsDialog newInstance(String[] numbers) {
        CallSpecialDealsDialog fragment = new CallSpecialDealsDialog();
        Bundle bundle = new Bundle();


        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < numbers.length; i++) {
            list.add(numbers[i]);
        }
        bundle.putStringArrayList("numbers", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        callsList = rootView.findViewById(R.id.lvCalls);
        // The adapter is built from the activity and the list read in onCreate, so both must be
        // set before this runs.
        callsList.setAdapter(new PhoneNumberAdapter(activity, numbers));
        cancelBtn = rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Any click routed here only dismisses the dialog.
     */
    @Override
    public void onClick(View view) {
        dismiss();
        view.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, numbers stays null and is handed to the adapter as it is.
        if (getArguments() != null) {
            numbers = getArguments().getStringArrayList("numbers");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.call_special_deals_dialog, container, false);
        // Set before initViews because the adapter needs the activity as its context.
        activity = getActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Centred, unlike the bottom sheets, with a transparent background and the
        // share_dialog_anim animation.
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        // setup animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

}
