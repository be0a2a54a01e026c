/*
 * Shows the repayment plan returned for a housing loan and builds a text summary for a follow-up
 * request. The response JSON and the user's inputs arrive as intent extras. The loan amount and
 * total period are read from the "d" object, and one inflated row per monthly installment is added
 * to simLin. The same values are put together into emailBody, which the request button hands to
 * LoanRequestEmail. Close returns result 2000 or 2222 to the previous screen, back returns no
 * result, and the link text opens a fixed product detail page.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.Products_Related_Details_Activity;
import com.norletec.application.R;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HousingSimulatorDetails extends GlobalActivity implements View.OnClickListener {
    RelativeLayout requestBtn, closeBtn;
    LinearLayout backBtn, simLin;
    RelativeLayout headerRel;
    TextView headerTitle, titleTxt, loanAmountTxt, totalPeriodTxt, moreInfoTxt;
    ImageView logo;

    Activity activity = this;
    /**
     * currency arrives as "usd" or "lbp" and is turned into an upper-case label that prefixes the
     * amounts shown and follows the amounts in the summary. emailBody stays empty if the response
     * has no "d" object or parsing fails before it is built.
     */
    String respJson = "", title = "", priceStr = "", selfFinanceStr = "", extraInfo = "", extraNote = "", extraDetail = "", emailBody = "",
            installmentsText = "", currency = "usd";
    /**
     * Replaced with a fresh list only when the response carries both InterestRate and
     * MonthlyInstallments; otherwise it stays empty and no rows are drawn.
     */
    ArrayList<Installment> installments = new ArrayList<>();

    boolean fromProducts;

    /**
     * Everything is filled in during creation, so the screen shows one response and is not
     * refreshed afterwards.
     */
    private void initViews() {

        moreInfoTxt = findViewById(R.id.tvMoreInfo);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        requestBtn = findViewById(R.id.requestBtn);
        requestBtn.setOnClickListener(this);

        headerRel = findViewById(R.id.headerRel);
        headerRel.setBackgroundResource(Integer.parseInt(
                AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitle = findViewById(R.id.headerTitle);

        logo = findViewById(R.id.ivLogo);

        logo.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        requestBtn.setBackground(AgeThemeResources.getVeryRoundedCornerBackground(activity));
        closeBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        titleTxt = findViewById(R.id.title);
        titleTxt.setText("Loan Repayment");
        simLin = findViewById(R.id.simLin);


        Bundle b = getIntent().getExtras();
        // All of these extras have to be present: currency is compared right away, and priceStr
        // and selfFinanceStr are used to build the summary.
        respJson = b.getString("resp");
        title = b.getString("title");
        priceStr = b.getString("priceStr");
        selfFinanceStr = b.getString("selfFinanceStr");
        currency = b.getString("currency");
        fromProducts = b.getBoolean("isFromProducts");
        headerTitle.setText(title);


        loanAmountTxt = findViewById(R.id.loanAmountTxt);
        totalPeriodTxt = findViewById(R.id.totalPeriodTxt);


        // Any value other than "usd", including "lbp", gives the LBP label.
        if (currency.equals("usd")) {
            currency = "USD";
        } else {
            currency = "LBP";
        }
        // Any JSON error stops parsing where it occurs. Rows already added stay on screen, and
        // emailBody keeps its empty start value.
        try {
            JSONObject json = new JSONObject(respJson);
            if (json.has("d")) {
                JSONObject d = json.getJSONObject("d");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                if (d.has("LoanAmount"))
                    loanAmountTxt.setText(currency + " "
                            + AppHelper.formatIntegerGrouping(d.getString("LoanAmount").replace(",", "")));
                if (d.has("TotalPeriod")) totalPeriodTxt.setText(d.getString("TotalPeriod"));
                // InterestRate only needs to be present; its value is not read here.
                if (d.has("InterestRate") && d.has("MonthlyInstallments")) {
                    JSONArray ar = d.getJSONArray("MonthlyInstallments");
                    installments = new ArrayList<>();
                    for (int i = 0; i < ar.length(); i++) {
                        Installment ins = new Installment();
                        JSONObject o = ar.getJSONObject(i);
                        if (o.has("ID")) ins.setId(o.getString("ID"));
                        if (o.has("Description"))
                            ins.setDescription(o.getString("Description"));
                        if (o.has("Value")) ins.setValue(o.getString("Value"));

                        installments.add(ins);
                    }
                }
                // Example: an entry with Description "Monthly Installment" and Value "1,234" shows
                // its value as "USD " plus the regrouped number, and adds "\n- Monthly
                // Installment: 1,234 USD" to installmentsText.
                for (int i = 0; i < installments.size(); i++) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View c = inflater.inflate(R.layout.sim_inf, null);
                    TextView keyTxt = c.findViewById(R.id.keyTxt);
                    TextView valueTxt = c.findViewById(R.id.valueTxt);
                    keyTxt.setText(installments.get(i).getDescription());
                    String value = installments.get(i).getValue();
                    // When Value is missing, the value view keeps its layout text and the summary
                    // line ends with an empty amount.
                    if (value != null)
                        valueTxt.setText(currency + " " +
                                AppHelper.formatIntegerGrouping(
                                        value.replace(",", "")
                                ));

                    installmentsText += "\n- " + installments.get(i).getDescription() + ": "
                            + (value == null ? "" : value) + " " + currency;
                    simLin.addView(c);
                }

                // Summary forwarded to the loan request e-mail.
                emailBody = "\n- Initial Loan Amount: " +
                        AppHelper.formatIntegerGrouping(
                                priceStr.replace(",", "").replace(currency, "")) + " " + currency +
                        "\n- Self Financing Amount: " +
                        AppHelper.formatIntegerGrouping(
                                selfFinanceStr.replace(",", "").replace(currency, "")) + " " + currency +
                        "\n- Loan Amount: " +
                        AppHelper.formatIntegerGrouping(
                                loanAmountTxt.getText().toString().replace(",", "").replace(currency, "")) + " " + currency +
                        "\n- Total Period: " + totalPeriodTxt.getText().toString() + " " +
                        installmentsText;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offset 41 falls just after "please": characters 0–40 are black, and " Click here" from
        // 41 to the end is red and bold. The offsets must change if this text changes.
        String fullString = "For more details about the product please Click here";
        SpannableStringBuilder builder = new SpannableStringBuilder(fullString);
        ForegroundColorSpan blackSpan =
                new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(blackSpan,
                0,
                41,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan redSpan =
                new ForegroundColorSpan(AgeThemeResources.getTierRedColor(activity));
        builder.setSpan(redSpan,
                41,
                builder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(new StyleSpan(Typeface.BOLD), 41, builder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        moreInfoTxt.setText(builder, TextView.BufferType.SPANNABLE);
        moreInfoTxt.setOnClickListener(this);
    }

    /**
     * Holder for one installment entry from the response; only the description and the value are
     * read back when rows are drawn.
     */
    class Installment implements Serializable {
        String id, value, description;

        public String getDescription() {
            return description;
        }

        public String getValue() {
            return value;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvMoreInfo:
                Intent detailsIntent = new Intent(activity, Products_Related_Details_Activity.class);
                // The product id is fixed, so the link opens the same detail page whatever the
                // simulation result.
                detailsIntent.putExtra("id", "1946");
                detailsIntent.putExtra("title", "");
                detailsIntent.putExtra("img", "");
                startActivity(detailsIntent);
                break;

            case R.id.closeBtn:
                // 2222 when the flow started from products, otherwise 2000. HousingLoan and I_Loan
                // close on either code, and pass 2222 further back.
                setResult(fromProducts ? 2222 : 2000);
                finish();
                break;

            case R.id.requestBtn:
                // The title travels with the summary, so LoanRequestEmail can remove the "__type"
                // line and use it in the subject.
                Intent emailIntent = new Intent(activity, LoanRequestEmail.class);
                emailIntent.putExtra("emailBody", emailBody);
                emailIntent.putExtra("titleStr", title);
                startActivity(emailIntent);
                break;

            case R.id.backBtn:
                // Closes without setting a result, so the simulator input screen stays open.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.housing_sim_details);
        initViews();

    }

}
