/*
 * Shows a loan simulation result that arrives as a JSON string, with one inflated row for each key
 * of its "d" object, and builds a plain-text summary of the shown values in emailBody. The loan
 * title extra drives most choices: which down-payment extra is read, whether amounts get a USD
 * prefix or an LBP suffix, which lines are put before the summary, and which product id the
 * more-info link opens. populateViews fills emailBody once during onCreate, and onClick only reads
 * it when the request button opens LoanRequestEmail. The close button sets 2222 or 2000 as its
 * result before finishing.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Iterator;

import org.json.JSONObject;

public class OtherSimulatorDetails extends GlobalActivity implements View.OnClickListener {
    LinearLayout moreInfoLayout;
    RelativeLayout headerLayout;
    TextView headerTitleView;
    LinearLayout backButton;
    RelativeLayout closeButton;
    RelativeLayout requestButton;
    TextView titleView;
    TextView keyText, valueText, moreInfoText;
    LinearLayout simulationContainer;
    Activity activity = this;
    /**
     * Holds the "resp" extra, parsed once in populateViews.
     */
    String responseJson = "";
    String priceText = "";
    String loanTitle = "";
    String keyStr1 = "";
    String keyStr2 = "";
    String keyStr3 = "";
    String keyStr4 = "";
    String keyStr5 = "";
    String keyStr6 = "";
    /**
     * Holds the down payment; it is used only for the summary line put in front for titles outside
     * the list below.
     */
    String selfFinanStr = "";
    /**
     * Filled row by row during populateViews, with each row as "\n- label: value".
     */
    String emailBody = "";
    ImageView logoImage;
    /**
     * Stays "USD" unless a Wedding or Personal Loan supplies its own currency extra, and every
     * value other than "USD" is shown with an " LBP" suffix.
     */
    String currency = "USD";
    boolean fromProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_simulator_details);
        populateViews();
    }

    private void populateViews() {
        moreInfoLayout = findViewById(R.id.llMoreInfo);
        moreInfoText = findViewById(R.id.tvMoreInfo);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(this);

        requestButton = findViewById(R.id.requestBtn);
        requestButton.setOnClickListener(this);

        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitleView = findViewById(R.id.headerTitle);
        logoImage = findViewById(R.id.ivLogo);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        requestButton.setBackground(AgeThemeResources.getVeryRoundedCornerBackground(activity));
        closeButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        titleView = findViewById(R.id.title);
        titleView.setText("Loan Repayment");
        simulationContainer = findViewById(R.id.simLin);
        // getExtras() must not be null, so the launching intent has to carry these extras.
        responseJson = getIntent().getExtras().getString("resp");
        loanTitle = getIntent().getExtras().getString("title");
        priceText = getIntent().getExtras().getString("priceStr");
        fromProducts = getIntent().getExtras().getBoolean("isFromProducts");
        if (loanTitle.equals("Moto Loan")) {
            moreInfoLayout.setVisibility(View.GONE);
        }
        if (loanTitle.equals("Wedding Loan") || loanTitle.equals("Personal Loan")) {
            currency = getIntent().getExtras().getString("currency");
        }
        if (loanTitle.equals("Educational Loan")) {
            currency = "USD";
        }
        // Titles outside this list read the down payment from the "selfFinanStr" extra, and Moto
        // Loan reads a different key just below.
        if (!loanTitle.equals("Personal Loan") && !loanTitle.equals("Travel Loan") && !loanTitle.equals("Wedding Loan") && !loanTitle.equals("i Loan") && !loanTitle.equals("Moto Loan")) {
            selfFinanStr = getIntent().getExtras().getString("selfFinanStr");
        }
        // MotoLoanTask sends the down payment under "selfFinanceStr".
        if (loanTitle.equals("Moto Loan")) {
            selfFinanStr = getIntent().getExtras().getString("selfFinanceStr");
        }
        headerTitleView.setText(loanTitle);
        try {
            JSONObject mainObject = new JSONObject(responseJson);
            // Without a "d" object no rows are added and emailBody stays empty. A response that is
            // not valid JSON throws and is only logged in the catch below.
            if (mainObject.has("d")) {
                JSONObject dObject = mainObject.getJSONObject("d");
                Iterator<String> iter = dObject.keys();
                // These weighted params are applied only to the first row's value view.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1.0f;
                int i = 0;

                while (iter.hasNext()) {
                    // Each key gets a new row, and keyText and valueText are pointed at that row's
                    // views, so after the loop they refer to the last row.
                    View innerView = LayoutInflater.from(activity).inflate(R.layout.sim_inf, null);
                    keyText = innerView.findViewById(R.id.keyTxt);
                    valueText = innerView.findViewById(R.id.valueTxt);
                    String key = iter.next();

                    // The first entry is hidden
                    if (i == 0) {
                        innerView.setVisibility(View.GONE);
                        keyText.setVisibility(View.GONE);
                        valueText.setGravity(Gravity.CENTER);
                        valueText.setLayoutParams(layoutParams);
                        valueText.setTypeface(Typeface.DEFAULT_BOLD);
                        valueText.setTextSize(18);
                    }
                    // Rate keys get blank text here and a blank label below, and are hidden
                    // further down. Unless a branch below sets the value again, their empty value
                    // also keeps them out of emailBody.
                    if (key.contains("Rate")) {
                        valueText.setText("");
                    } else {
                        valueText.setText(AppHelper.splitCamelCase(dObject.getString(key)));
                    }

                    // A Period key is formatted as money only when it also contains Installment,
                    // and other Period values keep the split text set above. Because Period is
                    // checked first, such keys never reach the Amount branch.
                    if (key.contains("Period")) {
                        if (key.contains("Installment")) {
                            // The USD path strips commas and the literal "USD" before grouping, so
                            // "1,250USD" becomes "1250", while the LBP path passes the raw string
                            // on.
                            if (currency.equals("USD")) {
                                valueText.setText("USD " + AppHelper.formatIntegerGrouping(dObject.getString(key).replace(",", "").replace("USD", "")));
                            } else {
                                valueText.setText(AppHelper.formatIntegerGrouping(dObject.getString(key)) + " LBP");
                            }
                        }
                    } else if (key.contains("Amount") || key.contains("Installment")) {
                        if (currency.equals("USD")) {
                            valueText.setText("USD " + AppHelper.formatIntegerGrouping(dObject.getString(key).replace(",", "").replace("USD", "")));
                        } else {
                            valueText.setText(AppHelper.formatIntegerGrouping(dObject.getString(key)) + " LBP");
                        }
                    } else if (key.contains("Insurance")) {
                        if (currency.equals("USD")) {
                            valueText.setText("USD " + AppHelper.formatIntegerGrouping(dObject.getString(key).replace(",", "").replace("USD", "")));
                        } else {
                            valueText.setText(AppHelper.formatIntegerGrouping(dObject.getString(key)) + " LBP");
                        }
                    } else if (key.contains("Ratio")) {
                        valueText.setText(AppHelper.formatIntegerGrouping(dObject.getString(key)) + " %");
                    } else if (key.equals("TotalInterest")) {
                        if (loanTitle.equals("Personal Loan") || loanTitle.equals("Wedding Loan") || loanTitle.equals("i Loan")) {
                            moreInfoLayout.setVisibility(View.VISIBLE);
                            SpannableStringBuilder builder = new SpannableStringBuilder("For more details about the product please Click here");
                            builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new ForegroundColorSpan(AgeThemeResources.getTierRedColor(activity)), 41, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            builder.setSpan(new StyleSpan(Typeface.BOLD), 41, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            moreInfoText.setText(builder, TextView.BufferType.SPANNABLE);
                            moreInfoText.setOnClickListener(OtherSimulatorDetails.this);
                        } else {
                            if (currency.equals("USD")) {
                                valueText.setText("USD " + AppHelper.formatIntegerGrouping(dObject.getString(key).replace(",", "").replace("USD", "")));
                            } else {
                                valueText.setText(AppHelper.formatIntegerGrouping(dObject.getString(key)) + " LBP");
                            }
                        }
                    }

                    if (key.contains("Rate")) {
                        keyText.setText("");
                    } else {
                        keyText.setText(AppHelper.splitCamelCase(key));
                    }
                    // Hidden rows are still added to the container and can still feed emailBody
                    // below.
                    if (dObject.getString(key).equals("") || key.contains("Rate")) {
                        innerView.setVisibility(View.GONE);
                    }
                    simulationContainer.addView(innerView);
                    // A row enters the summary when its shown value is not empty and its label is
                    // not exactly "__type", and this includes the hidden first row.
                    if (!valueText.getText().toString().equals("") && !keyText.getText().toString().equals("__type")) {

                        emailBody = emailBody + "\n- " + keyText.getText().toString() + ": " + valueText.getText().toString();
                    }
                    i = i + 1;

                }

                // Titles outside this list, Moto Loan among them, get the down payment as the
                // first summary line, ahead of every result row.
                if (!loanTitle.equals("i Loan") && !loanTitle.equals("Personal Loan") && !loanTitle.equals("Travel Loan") && !loanTitle.equals("Wedding Loan") && !loanTitle.equals("Educational Loan")) {

                    emailBody = "\n- Self Financing Amount: " + AppHelper.formatIntegerGrouping(selfFinanStr) + " USD " + emailBody;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the parsing, including a JSON failure. The layout hidden earlier for
        // "Moto Loan" stays hidden.
        if (!loanTitle.equals("Moto Loan")) {
            moreInfoLayout.setVisibility(View.VISIBLE);
        }
        // Characters 0 to 40, "For more details about the product please", are black. From index
        // 41, the space before "Click here", to the end, the text is tier red and bold.
        SpannableStringBuilder builder = new SpannableStringBuilder("For more details about the product please Click here");
        builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(AgeThemeResources.getTierRedColor(activity)), 41, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 41, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        moreInfoText.setText(builder, TextView.BufferType.SPANNABLE);
        moreInfoText.setOnClickListener(OtherSimulatorDetails.this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.closeBtn:
                // fromProducts picks the code that the previous screen reacts to: 2222 when this
                // flow started from products, and 2000 otherwise.
                setResult(fromProducts ? 2222 : 2000);
                finish();
                break;
            case R.id.tvMoreInfo:
                intent = new Intent(activity, Products_Related_Details_Activity.class);
                // Only these four titles add an "id" extra, so i Loan and any other title open the
                // details screen without one.
                if (loanTitle.equals("Wedding Loan")) {
                    intent.putExtra("id", "263");
                } else if (loanTitle.equals("Educational Loan")) {
                    intent.putExtra("id", "6891");
                } else if (loanTitle.equals("Travel Loan")) {
                    intent.putExtra("id", "264");
                } else if (loanTitle.equals("Personal Loan")) {
                    intent.putExtra("id", "6837");
                }

                intent.putExtra("title", "");
                intent.putExtra("img", "");
                startActivity(intent);
                break;
            case R.id.requestBtn:

                intent = new Intent(activity, LoanRequestEmail.class);
                String body = emailBody;
                // The body is built in a local copy at click time, so tapping request again does
                // not add the Initial Loan Amount line a second time. For Moto Loan this line
                // lands above the Self Financing line.
                if (!loanTitle.equals("Wedding Loan") && !loanTitle.equals("Travel Loan") && !loanTitle.equals("Educational Loan") && !loanTitle.equals("Personal Loan")) {
                    body = "\n- Initial Loan Amount: " + AppHelper.formatIntegerGrouping(priceText) + " USD " + body;
                }
                intent.putExtra("emailBody", body);
                intent.putExtra("titleStr", loanTitle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
