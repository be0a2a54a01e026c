/*
 * Lets the user suspend an active card or reactivate an inactive one, taking the reason from a
 * spinner or from typed text. initViews reads the card, its list position and its page from the
 * intent, then runs CardInfoTask. That task's success callback refreshes the card fields, stores
 * the server's reference and request codes, decides the mode through isCardActive and fills the
 * reason list to match. The spinner listener records the chosen reason or shows the free-text
 * input for "Other". The submit tap checks that choice, then sends CardReactivateTask with the
 * reference code and the list from buildRequestReasons, and on success the caller gets result 555.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.CardInfoTask;
import com.norletec.application.accounts.CardReactivateTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class ReactivateMyCardActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Activity activity;
    LinearLayout backButton;
    RelativeLayout headerLayout;
    RelativeLayout submitButton;
    ImageView cardImageView;
    TextView cardNameView, cardNumberView, validDateView;
    TextView headerTitle,subTitleView, labelOther, labelOtherInfo;
    View otherReasonView;
    EditText otherReasonInput;
    Spinner reasonSpinner;
    ArrayList<String> reasons;
    CardInfo cardInfo;
    /**
     * Both position and page default to 1 when the intent lacks them; the 0 here is overwritten in
     * initViews.
     */
    int cardPosition = 0;
    int pageNumber = 0;
    /**
     * Empty until CardInfoTask succeeds, so a submit before then sends an empty reference.
     */
    String referenceCode = "";
    /**
     * true when the card is active and this screen suspends it, false when the screen reactivates
     * it; it chooses the title, the reason list and the success message.
     */
    boolean suspendMode = false;
    /**
     * Holds a spinner label, or the typed text when "Other" is chosen; it stays empty until the
     * spinner reports a selection.
     */
    String selectedReason = "";
    /**
     * Gets the server request code on each CardInfoTask success; buildRequestReasons only ever
     * sends the first entry.
     */
    ArrayList<String> selectedReasons = new ArrayList<>();
    /**
     * Decides at submit time whether the spinner label or the typed text is used as the reason.
     */
    boolean otherReasonSelected = false;

    private void initViews() {

        // Set first because the listeners, preferences and tasks below all take it as their
        // context.
        activity = this;

        cardImageView = (ImageView) findViewById(R.id.ivCard);

        otherReasonInput = (EditText)findViewById(R.id.etOtherReason);

        headerTitle = (TextView)findViewById(R.id.headerTitle);
        subTitleView = (TextView)findViewById(R.id.tvSubTitle);

        labelOther = (TextView)findViewById(R.id.tvlabelOther);
        labelOtherInfo = (TextView)findViewById(R.id.tvlabelOtherInfo);

        otherReasonView = findViewById(R.id.vOtherReason);

        labelOtherInfo.setTextColor(AgeThemeResources.getTierOrangeColor(activity));

        // The free-text widgets stay hidden until "Other" is picked in the spinner.
        otherReasonInput.setVisibility(View.GONE);
        otherReasonView.setVisibility(View.GONE);
        labelOther.setVisibility(View.GONE);
        labelOtherInfo.setVisibility(View.GONE);

        reasonSpinner = (Spinner)findViewById(R.id.reasonSpinner);

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // The stored preference is a drawable resource id as text; parseInt throws
        // NumberFormatException if it is not a decimal integer.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity)
                .getPref(AppPreferences.headerBackgroundKey)));

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
        submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        submitButton.setOnClickListener(this);

        cardPosition = getIntent().getIntExtra("position", 1);
        pageNumber = getIntent().getIntExtra("page", 1);
        // cardInfo must be present: its product code is parsed for the card image just below, and
        // a missing extra fails there, as does a non-numeric code.
        cardInfo = (CardInfo)getIntent().getSerializableExtra("cardInfoBean");

        cardNameView = (TextView)findViewById(R.id.tvCardName);
        cardNumberView = (TextView)findViewById(R.id.tvCardNumber);
        validDateView = (TextView)findViewById(R.id.tvValidDate);

        reasons = new ArrayList<>();
        // Index 0 is a placeholder that submit rejects by comparing with this exact text, so both
        // strings must stay equal.
        reasons.add("Select a Reason");

        // Display the image
        cardImageView.setImageDrawable(getCardDrawable(activity,
                Integer.parseInt(cardInfo.getProductCode())));
        // The reason list and the mode are only set up in the success callback; on failure the
        // screen just closes, with no message from this code.
        new CardInfoTask(activity, cardPosition, pageNumber, cardInfo, new CardInfoTask.CardInfoCallback() {
            @Override
            public void onFailure(Object obj) {
                activity.finish();
            }

            @Override
            public void onSuccess(Object result) {
                // The result is assumed to be an AccountSummary; any other type throws
                // ClassCastException here.
                AccountSummary accountSummary = (AccountSummary)result;

                referenceCode = accountSummary.getReferenceCode();

                // Copy the refreshed card details
                cardInfo.setCardId(accountSummary.getCardId());
                cardInfo.setAccountNumber(accountSummary.getAccountNumber());
                cardInfo.setExpiryDate(accountSummary.getExpiryDate());
                cardInfo.setStatusCode(accountSummary.getStatusCode());
                // Both the current and the original status get the same server value, so they
                // match until something else changes one of them.
                cardInfo.setOriginalStatusCode(accountSummary.getStatusCode());

                // This is appended on every success, but buildRequestReasons reads only index 0.
                selectedReasons.add(accountSummary.getRequestCode());

                validDateView.setText(cardInfo.getValidDate());
                cardNameView.setText(cardInfo.getCardName());
                cardNumberView.setText(BankingUtils.maskAccountNumber(cardInfo.getCardNumber()));

                // The mode is decided from the status just copied from the server, not from the
                // status in the intent's card.
                suspendMode =isCardActive(cardInfo);
                // Manage the data to check if the card is active or No
                if (suspendMode){
                    // Active card
                    headerTitle.setText("Suspend My Card");
                    subTitleView.setVisibility(View.GONE);

                    // The labels themselves become the reason text sent to the server, so changing
                    // a wording changes what is submitted.
                    reasons.add("Card Captured by an ATM");
                    reasons.add("Possible Loss/Theft of Card");
                    reasons.add("Risk of Fraud/Suspected Transaction on Card");
                    reasons.add("Card Spending Control");
                    reasons.add("Other");
                }else{
                    // Inactive card
                    headerTitle.setText("Reactivate My Card");
                    subTitleView.setVisibility(View.VISIBLE);

                    reasons.add("Card is Retrieved");
                    reasons.add("No Significant Risk");
                    reasons.add("Card Usage Reactivation");
                    reasons.add("Other");
                }

                // parseInt throws NumberFormatException if the card type is not a decimal integer;
                // this runs after the reasons are filled but before the spinner gets its adapter.
                cardInfo.setCardType(Integer.parseInt(accountSummary.getCardType()));

                // Adapter for the spinner
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        activity, R.layout.spinner_item, reasons
                );

                // Set the adapter and listener
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                reasonSpinner.setAdapter(adapter);

                reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                        // Matched by label text: "Other" is the last entry in both lists and
                        // switches to free-text input.
                        if (!reasons.get(position).equals("Other")) {
                            // If the spinner reports index 0, this holds the placeholder text,
                            // which submit rejects.
                            selectedReason = reasons.get(position);
                            otherReasonSelected = false;
                            otherReasonInput.setVisibility(View.GONE);
                            // The text is cleared on every switch, so typed text never survives
                            // leaving "Other" and coming back.
                            otherReasonInput.setText("");
                            labelOther.setVisibility(View.GONE);
                            labelOtherInfo.setVisibility(View.GONE);
                            otherReasonView.setVisibility(View.GONE);


                        } else{
                            // selectedReason is left unchanged here; submit reads the typed text
                            // instead.
                            otherReasonSelected = true;
                            otherReasonInput.setVisibility(View.VISIBLE);
                            otherReasonInput.setText("");
                            labelOther.setVisibility(View.VISIBLE);
                            labelOtherInfo.setVisibility(View.VISIBLE);
                            otherReasonView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        }).execute();
    }

    /**
     * Returns false only for status codes 335 and 180, and true for every other code, unknown ones
     * included. For example, 180 gives false, so the screen offers reactivation, while 0 gives
     * true and the screen offers suspension.
     */
    public static boolean isCardActive(CardInfo card){
        if (card.getStatusCode() == 335 || card.getStatusCode() == 180){
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Both branches send the same request with the same callbacks; they differ only in
            // where the reason text comes from and in the toast shown when it is missing.
            case R.id.submitBtn:
                // Get the data and send the request
                // Get the reason
                if (!otherReasonSelected) {
                    // Rejects an empty value, which means the spinner has not reported a selection
                    // yet, and rejects the placeholder.
                    if (!selectedReason.isEmpty() && !selectedReason.equals("Select a Reason")) {
                        // Do the reactivation here
                        ArrayList<String> requestReasons = buildRequestReasons(selectedReason);
                        // Passes the same suspendMode flag that chose the title and the reasons,
                        // together with the card and the reference code from CardInfoTask.
                        new CardReactivateTask(activity, cardPosition, pageNumber, cardInfo, referenceCode,requestReasons, suspendMode, new CardReactivateTask.ReactivateCallback() {
                            @Override
                            public void onFailure(Object error) {
                                try {
                                    // The error is cast to String; any other type throws, the
                                    // catch absorbs it, and no dialog is shown.
                                    BankingUtils.showErrorDialog(activity, "", (String)error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                // 555 is set before the dialog, so the caller receives it whenever
                                // this screen finishes.
                                activity.setResult(555);

                                if (suspendMode){
                                    BankingUtils.showMessageDialog(activity, "Suspend My Card", "Your card will be suspended temporarily.\nYou can reactivate your card via the Reactivate feature.",true);
                                }else {
                                    BankingUtils.showMessageDialog(activity, "", "Card Reactivated Successfully",true);
                                }
                            }
                        }).execute();
                    } else {
                        AppHelper.showToast(activity, "Please select a reason");
                    }
                } else {
                    // Check if no input is provided
                    selectedReason = otherReasonInput.getText().toString();
                    // Typing the placeholder text exactly is rejected the same way as an empty
                    // field.
                    if (!selectedReason.isEmpty() && !selectedReason.equals("Select a Reason")){
                        // Do the reactivation here
                        ArrayList<String> requestReasons = buildRequestReasons(selectedReason);
                        new CardReactivateTask(activity, cardPosition, pageNumber, cardInfo, referenceCode, requestReasons, suspendMode, new CardReactivateTask.ReactivateCallback() {
                            @Override
                            public void onFailure(Object error) {
                                try {
                                    BankingUtils.showErrorDialog(activity, "", (String)error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                activity.setResult(555);

                                if (suspendMode){
                                    BankingUtils.showMessageDialog(activity, "Suspend My Card", "Your card will be suspended temporarily.\nYou can reactivate your card via the Reactivate feature.",true);
                                }else {
                                    BankingUtils.showMessageDialog(activity, "", "Card Reactivated Successfully",true);
                                }
                            }
                        }).execute();
                    }else {
                        // Shown both for empty input and for input equal to the placeholder.
                        AppHelper.showToast(activity, "Please fill all fields");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh list for one request: the server's request code followed by the chosen reason.
     */
    private ArrayList<String> buildRequestReasons(String reason) {
        // subList(0, min(1, size)) copies at most the first entry. With selectedReasons ["R7"] and
        // the reason "Lost", the result is ["R7", "Lost"]; if CardInfoTask has not succeeded yet,
        // the list is empty and the result is just ["Lost"].
        ArrayList<String> list = new ArrayList<>(
                selectedReasons.subList(0, Math.min(1, selectedReasons.size())));
        list.add(reason);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls need these
        // views.
        setContentView(R.layout.reactivate_my_card);
        initViews();
    }

    /**
     * Finds the card image by product code through a switch; several codes share one image, and
     * any unmatched code, including 0, falls back to card_default.
     */
    public static Drawable getCardDrawable(Activity context, int productCode) {

        switch (productCode) {
            case 49095410:
                return context.getResources().getDrawable(R.drawable.visa_infinite);
            case 49095420:
                return context.getResources().getDrawable(R.drawable.visa_infinite);
            case 49095310:
            case 49095320:
                return context.getResources().getDrawable(R.drawable.visa_gold_euro);
            case 49095510:
                return context.getResources().getDrawable(R.drawable.visa_internet);
            case 46221440:
            case 46221420:
                return context.getResources().getDrawable(R.drawable.visa_af_signature);
            case 46221520:
            case 46221540:
                return context.getResources().getDrawable(R.drawable.visa_af_platinum);
            case 49095610:
            case 49095620:
            case 49095640:
                return context.getResources().getDrawable(R.drawable.visa_platinum);
            case 49095210:
            case 49095240:
            case 49095220:
                return context.getResources().getDrawable(R.drawable.visa_gold);
            case 46347040:
            case 46347010:
                return context.getResources().getDrawable(R.drawable.visa_cash_platinum);
            case 46347016:
            case 46347020:
                return context.getResources().getDrawable(R.drawable.visa_platinum_debit);
            case 49095540:
                return context.getResources().getDrawable(R.drawable.ltby_14_18);
            case 49095520:
                return context.getResources().getDrawable(R.drawable.visa_blue_debit);
            case 49095550:
                return context.getResources().getDrawable(R.drawable.visa_blue_debit);
            case 49095120:
                return context.getResources().getDrawable(R.drawable.visa_blue);
            case 49095110:
                return context.getResources().getDrawable(R.drawable.visa_blue);
            case 49095111:
                return context.getResources().getDrawable(R.drawable.visa_blue);
            case 49095140:
                return context.getResources().getDrawable(R.drawable.visa_blue);
            case 51647540:
            case 51647520:
            case 51647560:
                return context.getResources().getDrawable(R.drawable.mastercard_earth);
            case 53076110:
            case 53076120:
                return context.getResources().getDrawable(R.drawable.master_blue_card);
            case 53076210:
            case 53076220:
            case 53076240:
                return context.getResources().getDrawable(R.drawable.mastercard_gold);
            case 46522240:
                return context.getResources().getDrawable(R.drawable.ltby_14_18);
            case 46522210:
                return context.getResources().getDrawable(R.drawable.visa_blue_cash);
            case 55763010:
                return context.getResources().getDrawable(R.drawable.mastercard_cash_platinum);
            case 55763040:
                return context.getResources().getDrawable(R.drawable.mastercard_cash_platinum);
            case 55763030:
                return context.getResources().getDrawable(R.drawable.ltby_18);
            case 40845810:
            case 40845820:
                return context.getResources().getDrawable(R.drawable.visa_infinite_euro);
            case 40985410:
            case 40985420:
                return context.getResources().getDrawable(R.drawable.visa_blue_euro);
            case 48501530:
            case 48501520:
                return context.getResources().getDrawable(R.drawable.visa_af_euro_platinum);
            default:
                return context.getResources().getDrawable(R.drawable.card_default);
        }
    }

    /**
     * Holds the same code-to-image table as getCardDrawable but returns the resource id; a code
     * added to only one of the two gives a different image depending on which method a caller
     * uses. For example, 49095520 and 49095550 both map to visa_blue_debit in each.
     */
    public static int getCardImageId(Activity context, int productCode) {

        switch (productCode) {
            case 49095410:
                return R.drawable.visa_infinite;
            case 49095420:
                return R.drawable.visa_infinite;
            case 49095310:
            case 49095320:
                return R.drawable.visa_gold_euro;
            case 49095510:
                return R.drawable.visa_internet;
            case 46221440:
            case 46221420:
                return R.drawable.visa_af_signature;
            case 46221520:
            case 46221540:
                return R.drawable.visa_af_platinum;
            case 49095610:
            case 49095620:
            case 49095640:
                return R.drawable.visa_platinum;
            case 49095210:
            case 49095240:
            case 49095220:
                return R.drawable.visa_gold;
            case 46347040:
            case 46347010:
                return R.drawable.visa_cash_platinum;
            case 46347016:
            case 46347020:
                return R.drawable.visa_platinum_debit;
            case 49095540:
                return R.drawable.ltby_14_18;
            case 49095520:
                return R.drawable.visa_blue_debit;
            case 49095550:
                return R.drawable.visa_blue_debit;
            case 49095120:
                return R.drawable.visa_blue;
            case 49095110:
                return R.drawable.visa_blue;
            case 49095111:
                return R.drawable.visa_blue;
            case 49095140:
                return R.drawable.visa_blue;
            case 51647540:
            case 51647520:
            case 51647560:
                return R.drawable.mastercard_earth;
            case 53076110:
            case 53076120:
                return R.drawable.master_blue_card;
            case 53076210:
            case 53076220:
            case 53076240:
                return R.drawable.mastercard_gold;
            case 46522240:
                return R.drawable.ltby_14_18;
            case 46522210:
                return R.drawable.visa_blue_cash;
            case 55763010:
                return R.drawable.mastercard_cash_platinum;
            case 55763040:
                return R.drawable.mastercard_cash_platinum;
            case 55763030:
                return R.drawable.ltby_18;
            case 40845810:
            case 40845820:
                return R.drawable.visa_infinite_euro;
            case 40985410:
            case 40985420:
                return R.drawable.visa_blue_euro;
            case 48501530:
            case 48501520:
                return R.drawable.visa_af_euro_platinum;
            default:
                return R.drawable.card_default;
        }
    }
}
