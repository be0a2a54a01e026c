/*
 * Shows a dialog that lists each field of a JSON response as a key and value row, for results
 * whose set of fields is not fixed in code. The response passes through fragment arguments into
 * onCreate, and onCreateView inflates the layout and calls populateResultRows. That method
 * inflates one sim_inf row per key under "d" and appends it to the simLin container. The first row
 * is styled as a title, rows with empty values are hidden, and the close button dismisses the
 * dialog.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;

import java.util.Iterator;

import org.json.JSONObject;

public class SimulatorResultFragment extends DialogFragment implements View.OnClickListener {

    Activity activity;
    View rootView;

    RelativeLayout closeButton;
    String response;
    LinearLayout simulatorLayout;


    /**
     * Stores the raw response under "resp" so onCreate can read it back, including after the
     * fragment is re-created.
     */
    public static SimulatorResultFragment newInstance(String resonse) {
        SimulatorResultFragment f = new SimulatorResultFragment();

        Bundle args = new Bundle();
        args.putString("resp", resonse);


        f.setArguments(args);

        return f;
    }

    /**
     * Needs rootView inflated and activity set first, as onCreateView does; rows are appended in
     * the order keys() yields them.
     */
    private void populateResultRows(){



        this.closeButton = (RelativeLayout) rootView.findViewById(R.id.closeBtn);
        this.closeButton.setOnClickListener(this);

        this.simulatorLayout = (LinearLayout) rootView.findViewById(R.id.simLin);

        try {

            JSONObject jsonObject = new JSONObject(response);

            // A response without "d" adds no rows; a parse error part-way stops adding rows, but
            // rows already added stay on screen.
            if (jsonObject.has("d")){
                jsonObject = jsonObject.getJSONObject("d");
                Iterator<String> keys = jsonObject.keys();
                int count = 0;

                // These params are applied only to the first row's value view; fill-parent with
                // weight 1 lets it take the space the hidden key leaves.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);

                param.weight = 1.0f;

                while (keys.hasNext()){
                    // Inflated with a null parent, so layout params on the row's XML root are not
                    // applied; the row gets the container's defaults when added.
                    View view = LayoutInflater.from(this.activity).inflate(R.layout.sim_inf,null);
                    TextView valueTxt = (TextView) view.findViewById(R.id.valueTxt);
                    TextView keyTxt = (TextView) view.findViewById(R.id.keyTxt);


                    String variableName = keys.next();
                    // the first entry is shown as a centred bold title without its key
                    if (count == 0){
                        keyTxt.setVisibility(View.GONE);
                        valueTxt.setGravity(Gravity.CENTER);
                        valueTxt.setLayoutParams(param);
                        valueTxt.setTypeface(Typeface.DEFAULT_BOLD);
                        valueTxt.setTextSize(18);
                    }

                    // Both key and value pass through splitCamelCase before they are displayed.
                    keyTxt.setText(AppHelper.splitCamelCase(variableName));

                    String value = jsonObject.getString(variableName);
                    valueTxt.setText(AppHelper.splitCamelCase(value));

                    // An empty-valued row is still added but hidden, and it still counts; so if
                    // the first value is empty, no later row becomes the title.
                    if (jsonObject.getString(variableName).equals("")){
                        view.setVisibility(View.GONE);
                    }

                    this.simulatorLayout.addView(view);
                    count++;

                }


            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {


        // Only the close button is handled; it dismisses the dialog.
        switch (v.getId()){

            case R.id.closeBtn:
                this.dismiss();
            break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must precede dialog creation, so it runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        if (getArguments() != null) {
            this.response = getArguments().getString("resp");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.simulators_result_fragment, container, false);

        this.activity = getActivity();


        populateResultRows();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog window is made untitled, transparent behind the layout, and animated with the
        // share_dialog_anim style.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

}
