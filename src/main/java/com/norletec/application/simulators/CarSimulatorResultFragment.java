/*
 * Shows a full-screen dialog with a car loan simulation result taken from a JSON response string.
 * newInstance stores the string in the fragment arguments, and onCreate reads it back and sets the
 * frameless theme. onCreateView inflates the layout and calls populateViews, which copies fields
 * from the object under "d" into five text views. onViewCreated then styles the dialog window, and
 * both the close and submit buttons only dismiss the dialog.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;

import org.json.JSONObject;

public class CarSimulatorResultFragment extends DialogFragment implements View.OnClickListener {

    Activity activity;
    View rootView;

    RelativeLayout submitButton,closeButton;
    String response;
    LinearLayout simulatorLayout;

    TextView typeText,totalLoanAmountText,selfFinancingRatioText,monthlyInstallmentText,insuranceText;

    /**
     * Each parsed field starts as an empty string, so a key missing from the response shows as
     * blank text; interestRate is parsed, but no view displays it.
     */
    String type = "";String selfFinancingRatio = "";String insurance = "";String interestRate = "";String totalLoanAmount = "" ;String monthlyInstallment = "";

    /**
     * Puts the raw response under the "resp" argument key for onCreate to read; arguments kept in
     * a Bundle are restored when the system re-creates the fragment.
     */
    public static CarSimulatorResultFragment newInstance(String resonse) {
        CarSimulatorResultFragment f = new CarSimulatorResultFragment();

        Bundle args = new Bundle();
        args.putString("resp", resonse);


        f.setArguments(args);

        return f;
    }

    /**
     * Must run after rootView is inflated, because every view lookup goes through it; it also
     * wires both buttons to onClick before parsing.
     */
    private void populateViews(){



        this.closeButton = (RelativeLayout) rootView.findViewById(R.id.closeBtn);
        this.closeButton.setOnClickListener(this);

        this.submitButton = (RelativeLayout) rootView.findViewById(R.id.submitBtn);
        this.submitButton.setOnClickListener(this);

        this.simulatorLayout = (LinearLayout) rootView.findViewById(R.id.simLin);

        this.typeText = (TextView) rootView.findViewById(R.id.typeTxt);

        this.totalLoanAmountText = (TextView) rootView.findViewById(R.id.totalLoanAmntTxt);

        this.selfFinancingRatioText = (TextView) rootView.findViewById(R.id.selfFinRatioTxt);

        this.monthlyInstallmentText = (TextView) rootView.findViewById(R.id.monthInstTxt);

        this.insuranceText = (TextView) rootView.findViewById(R.id.inusranceTxt);

        try {

            JSONObject jsonObject = new JSONObject(response);

            // Only the object nested under "d" is read; without it all five views get the empty
            // defaults, and the ratio view shows just " %".
            if (jsonObject.has("d")){
                jsonObject = jsonObject.getJSONObject("d");

                if (jsonObject.has("__type")){
                    type = jsonObject.getString("__type");
                }

                if (jsonObject.has("SelfFinancingRatio")){
                    selfFinancingRatio = jsonObject.getString("SelfFinancingRatio");
                }

                if (jsonObject.has("InterestRate")){
                    interestRate = jsonObject.getString("InterestRate");
                }

                if (jsonObject.has("Insurance")){
                    insurance = jsonObject.getString("Insurance");
                }

                if (jsonObject.has("TotalLoanAmount")){
                    totalLoanAmount = jsonObject.getString("TotalLoanAmount");
                }

                if (jsonObject.has("MonthlyInstallment")){
                    monthlyInstallment = jsonObject.getString("MonthlyInstallment");
                }

            }

            this.typeText.setText(type);
            this.totalLoanAmountText.setText(totalLoanAmount);
            // A percent sign is appended, e.g. a SelfFinancingRatio of "20" is shown as "20 %".
            this.selfFinancingRatioText.setText(selfFinancingRatio + " %");
            this.monthlyInstallmentText.setText(monthlyInstallment);
            this.insuranceText.setText(insurance);


        }catch (Exception e){
            // A response that fails to parse ends here, and the views are cleared so their layout
            // text is not shown as a result.
            e.printStackTrace();
            this.typeText.setText("");
            this.totalLoanAmountText.setText("");
            this.selfFinancingRatioText.setText("");
            this.monthlyInstallmentText.setText("");
            this.insuranceText.setText("");
        }



    }

    @Override
    public void onClick(View v) {


        // Close and submit behave the same: each only dismisses the dialog, and any other id is
        // ignored.
        switch (v.getId()){

            case R.id.closeBtn:
                this.dismiss();
                break;
            case R.id.submitBtn:
                this.dismiss();
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is built, which is why it sits in onCreate;
        // the frameless style uses the platform full theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        // When no arguments were set, response stays null.
        if (getArguments() != null) {
            this.response = getArguments().getString("resp");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated without attaching to the container; the returned view becomes the dialog's
        // content.
        rootView = inflater.inflate(R.layout.car_simulators_result_fragment, container, false);

        this.activity = getActivity();


        // Runs here so the inflated views exist and response, set earlier in onCreate, is
        // available.
        populateViews();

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
