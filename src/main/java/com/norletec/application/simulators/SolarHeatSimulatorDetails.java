/*
 * Shows one result line from a JSON response string, the yearly payment held in its "d" value. The
 * user can close, go back, or open LoanRequestEmail with that line as the email body.
 * populateViews reads the "resp", "title" and "isFromProducts" extras, so the launching intent
 * must carry extras. The close button sets 2222 when the flow came from products and 2000
 * otherwise, which are the codes the form screens in this package react to.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

import org.json.JSONObject;

public class SolarHeatSimulatorDetails extends GlobalActivity implements View.OnClickListener {

    RelativeLayout headerLayout;
    TextView headerTitleView;
    LinearLayout backButton;
    RelativeLayout closeButton;
    RelativeLayout requestButton;
    TextView titleView;
    TextView keyText, valueText;
    LinearLayout simulationContainer;
    Activity activity = this;
    String responseJson = "";

    String loanTitle = "";

    String emailBody = "";
    boolean fromProducts = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solar_heat_sim_act);
        populateViews();
    }

    private void populateViews() {

        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(this);

        requestButton = findViewById(R.id.requestBtn);
        requestButton.setOnClickListener(this);

        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitleView = findViewById(R.id.headerTitle);

        // These two views are the layout's single fixed pair, not inflated rows.
        keyText = findViewById(R.id.keyTxt);
        valueText = findViewById(R.id.valueTxt);

        titleView = findViewById(R.id.title);
        titleView.setText("Loan Repayment");
        simulationContainer = findViewById(R.id.simLin);
        responseJson = getIntent().getExtras().getString("resp");
        loanTitle = getIntent().getExtras().getString("title");
        fromProducts = getIntent().getExtras().getBoolean("isFromProducts");
        headerTitleView.setText(loanTitle);
        try {
            JSONObject mainObject = new JSONObject(responseJson);
            // Without a "d" key, both views keep whatever text the layout gives them.
            if (mainObject.has("d")) {

                keyText.setText("Yearly Payment");
                // getString also accepts a numeric "d" and gives its text form.
                valueText.setText(mainObject.getString("d"));

            }
            // emailBody is built even when "d" is missing, from the layout's text. If parsing
            // throws first, emailBody stays empty and only the stack trace is logged.
            emailBody = keyText.getText().toString() + "\n" + valueText.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.closeBtn:
                setResult(fromProducts ? 2222 : 2000);
                finish();
                break;
            case R.id.requestBtn:

                intent = new Intent(activity, LoanRequestEmail.class);
                // Only the label and value lines are sent, and nothing is put in front of them
                // here.
                intent.putExtra("emailBody", emailBody);
                intent.putExtra("titleStr", loanTitle);
                startActivity(intent);
                break;

        }
    }
}
