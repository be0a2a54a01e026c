/*
 * Shows one card and lets the user add a country or region where that card is blocked. onCreate
 * calls initViews, which fills the card views from the intent's CardInfo and then runs
 * BlockInfoTask. A successful task refreshes the card, keeps the country codes and reasons already
 * blocked, and fills the reason spinner; a failed task closes the screen. Tapping the country
 * field opens BIC_SwiftActivity, and onActivityResult stores the picked code and name. Submit
 * checks the reason and country, appends both to the two lists, sends the lists through
 * CardBlockTask, and removes the pair again if the request fails.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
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
import com.norletec.application.ebanking_activities.beneficiaries.BIC_SwiftActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.model.NamedCode;
import com.norletec.application.accounts.BlockInfoTask;
import com.norletec.application.accounts.CardBlockTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class BlockCountryActivity extends GlobalLogoutActivity implements View.OnClickListener {

    TextView cardNameText, cardNumberText, countryText, validDateText, otherReasonLabel, otherReasonInfoLabel;
    Spinner reasonSpinner;
    ImageView cardImage, arrowImage;
    Activity hostActivity;
    /**
     * Backs the reason spinner; index 0 is the placeholder that submit rejects, and the other
     * three choices are added only when BlockInfoTask succeeds.
     */
    ArrayList<String> reasons;
    LinearLayout backButton;
    RelativeLayout headerLayout;
    CardInfo cardInfo;
    /**
     * position and page come from intent extras and are passed unchanged to both tasks.
     */
    int position = 0;
    int page = 0;
    /**
     * Filled from the account summary on success and sent with every block request.
     */
    String referenceId = "";
    RelativeLayout submitButton;
    boolean blockable = false;
    String selectedReason="";
    /**
     * blockReasons and blockedCountries are kept in step: each submit appends one entry to both,
     * and a failed request removes the same index from both, so a reason sits at the same index as
     * its country code.
     */
    ArrayList<String> blockReasons = new ArrayList<>();
    ArrayList<String> blockedCountries = new ArrayList<>();
    NamedCode pickedCountry;
    /**
     * Stays empty until the picker returns a country, and submit refuses an empty code.
     */
    String selectedCountryCode="" ;
    String selectedCountryName = "";
    EditText otherReasonInput;
    View otherReasonDivider;
    /**
     * Chooses where submit reads the reason from: the spinner text when false, the free-text input
     * when true.
     */
    boolean otherReasonSelected = false;

    /**
     * Returns false only for the two status values tested here and true for any other; a null card
     * throws NullPointerException.
     */
    public static boolean isBlockable(CardInfo card) {

        if (card.getStatus() == 335 || card.getStatus() == 180) {
            return false;
        }

        return true;

    }

    /**
     * The card views are filled twice: first from the intent extra here, then again from the
     * server summary once BlockInfoTask succeeds.
     */
    private void initViews() {
        hostActivity = this;
        cardImage = (ImageView) findViewById(R.id.ivCard);
        arrowImage = (ImageView) findViewById(R.id.ivArrow);
        reasonSpinner = (Spinner) findViewById(R.id.reasonSpinner);
        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // The header background resource id is stored in preferences as a string, so a missing or
        // non-numeric value throws NumberFormatException and stops the screen from being created.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(hostActivity).getPref(AppPreferences.headerBackgroundKey)));
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        countryText=(TextView)findViewById(R.id.tvCountryChosen);
        countryText.setOnClickListener(this);
        submitButton=(RelativeLayout)findViewById(R.id.submitBtn);
        submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(hostActivity));
        otherReasonInput=(EditText)findViewById(R.id.etOtherReason);
        otherReasonLabel=(TextView)findViewById(R.id.tvlabelOther);
        otherReasonInfoLabel=(TextView)findViewById(R.id.tvlabelOtherInfo);
        otherReasonDivider=(View)findViewById(R.id.vOtherReason);
        otherReasonInfoLabel.setTextColor(AgeThemeResources.getTierOrangeColor(hostActivity));
        // The four "Other" views start hidden; the spinner listener shows them only while "Other"
        // is selected.
        otherReasonInput.setVisibility(View.GONE);
        otherReasonLabel.setVisibility(View.GONE);
        otherReasonInfoLabel.setVisibility(View.GONE);
        otherReasonDivider.setVisibility(View.GONE);
        submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(hostActivity));
        submitButton.setOnClickListener(this);
        // Both values default to 1 when the extra is missing.
        position = this.getIntent().getIntExtra("position", 1);
        page = this.getIntent().getIntExtra("page", 1);
        cardInfo = (CardInfo) this.getIntent().getSerializableExtra("cardInfoBean");
        cardNameText = (TextView) findViewById(R.id.tvCardName);
        cardNumberText = (TextView) findViewById(R.id.tvCardNumber);
        validDateText = (TextView) findViewById(R.id.tvValidDate);

        reasons = new ArrayList<>();


        // The placeholder goes at index 0, so the spinner's first selection is not a real reason.
        reasons.add("Select a Reason");

        // If cardInfo is null or masking fails, the stack trace is printed and the views keep
        // their layout text.
        try {
            validDateText.setText(cardInfo.getExpiryDate());
            cardNameText.setText(cardInfo.getCardName());
            cardNumberText.setText(BankingUtils.maskAccountNumber(cardInfo.getCardNumber()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the text fields above, this runs outside the try. A non-null card and a numeric
        // product code are required here.
        cardImage.setBackground(ReactivateMyCardActivity.getCardDrawable(hostActivity, Integer.parseInt(cardInfo.getProductCode())));

        BlockInfoTask blockInfoTask = new BlockInfoTask(hostActivity, position, page, cardInfo, new BlockInfoTask.ResultListener() {
            @Override
            public void onSuccess(Object summary, Object countries, Object reasonList) {

                // From here on, the two lists are the ones the task returned, and submit appends
                // to them.
                AccountSummary accountSummary = (AccountSummary) summary;
                blockedCountries = (ArrayList<String>) countries;
                blockReasons = (ArrayList<String>) reasonList;

                // The summary's account number is written into both the account number and the
                // card account fields.
                referenceId = accountSummary.getReferenceId();
                cardInfo.setExpiryDate(accountSummary.getExpiryDate());
                cardInfo.setCardName(accountSummary.getCardName());
                cardInfo.setCardNumber(accountSummary.getCardNumber());
                cardInfo.setAccountNumber(accountSummary.getAccountNumber());
                cardInfo.setCardAccount(accountSummary.getAccountNumber());
                try {
                    validDateText.setText(cardInfo.getExpiryDate());
                    // The name and number keep their intent values when the summary gives null or
                    // empty ones, while the expiry date is always overwritten.
                    if (cardInfo.getCardName() != null && !cardInfo.getCardName().isEmpty()){
                        cardNameText.setText(cardInfo.getCardName());
                    }
                    if (cardInfo.getCardNumber() != null && !cardInfo.getCardNumber().isEmpty()){
                        cardNumberText.setText(BankingUtils.maskAccountNumber(cardInfo.getCardNumber()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                blockable = isBlockable(cardInfo);

                // Added after the placeholder, so the spinner holds four entries with indices 0 to
                // 3.
                reasons.add("Card Captured by an ATM");
                reasons.add("Suspicious Country/Region");
                reasons.add("Other");
                try {
                    // A non-numeric status code is logged and leaves the card's previous status
                    // code in place.
                    cardInfo.setStatusCode(Integer.parseInt(accountSummary.getStatusCode()));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(hostActivity, R.layout.spinner_item, reasons);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                reasonSpinner.setAdapter(adapter);
                // Android reports the initial selection too, so selectedReason starts as the
                // placeholder text and stays there until the user picks another entry.
                reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                        // "Other" does not set selectedReason, because submit reads the typed text
                        // instead; the input is cleared on every selection change, so switching
                        // away and back discards what was typed.
                        if (reasons.get(position).equals("Other")) {
                            otherReasonSelected=true;
                            otherReasonInput.setVisibility(View.VISIBLE);
                            otherReasonInput.setText("");
                            otherReasonLabel.setVisibility(View.VISIBLE);
                            otherReasonInfoLabel.setVisibility(View.VISIBLE);
                            otherReasonDivider.setVisibility(View.VISIBLE);
                        } else {
                            selectedReason=reasons.get(position);
                            otherReasonSelected=false;
                            otherReasonInput.setVisibility(View.GONE);
                            otherReasonInput.setText("");
                            otherReasonLabel.setVisibility(View.GONE);
                            otherReasonInfoLabel.setVisibility(View.GONE);
                            otherReasonDivider.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onFailure(Object arg0) {
                // Closing on failure keeps the user from submitting without the reference id and
                // the current lists.
                hostActivity.finish();
            }
        });
        // The task runs asynchronously, so the reason choices and the server's card data appear
        // only after initViews has returned.
        blockInfoTask.execute(new Void[0]);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_a_country);

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 327 is the result code returned by the country picker
        if (resultCode == 327){
            // The picked NamedCode supplies both the code sent in the request and the name shown
            // in the success message.
            pickedCountry = (NamedCode) data.getSerializableExtra("dataPick");
            countryText.setTextColor(hostActivity.getResources().getColor(R.color.black));
            countryText.setText(pickedCountry.getName());
            selectedCountryCode=pickedCountry.getCode();
            selectedCountryName=pickedCountry.getName();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.tvCountryChosen:
                // Passes the codes already blocked together with the isBlockCountry flag;
                // onActivityResult matches the answer on the result code, not on this request
                // code.
                Intent wrIntent = new Intent(hostActivity, BIC_SwiftActivity.class);
                wrIntent.putExtra("title", "Bank");
                wrIntent.putExtra("isBlockCountry", true);
                wrIntent.putExtra("countries", blockedCountries);
                startActivityForResult(wrIntent, 327);
                break;


            case R.id.submitBtn:


                // The two branches differ only in where the reason comes from and in how the
                // success message gets the country name.
                if (!otherReasonSelected) {
                    // Example: on a fresh screen with no spinner change, selectedReason is "Select
                    // a Reason", so the toast is shown even after a country is picked.
                    if (!selectedReason.isEmpty() && !selectedReason.equals("Select a Reason") && !selectedCountryCode.isEmpty()) {
                        // The duplicate check also covers countries added by earlier successful
                        // submits on this screen, because those stay in the list.
                        if (!(blockedCountries.contains(selectedCountryCode))) {
                            // The new pair is appended before the request, so the task receives
                            // every blocked country and reason, not just the new one.
                            blockReasons.add(selectedReason);
                            blockedCountries.add(selectedCountryCode);
                            CardBlockTask task = new CardBlockTask(hostActivity, position, page, cardInfo, referenceId, blockedCountries, blockReasons , new CardBlockTask.CardBlockListener() {
                                @Override
                                public void onSuccess(Object Response) {
                                    hostActivity.setResult(555);
                                    // selectedCountryName here is the picker's name stored in
                                    // onActivityResult.
                                    BankingUtils.showMessageDialog(hostActivity, "Block a Country/Region", "Your card is blocked in " + selectedCountryName + ".\nYou can unblock it via the Unblock a Country/Region feature.", true);

                                }

                                @Override
                                public void onError(Object title, Object detail) {
                                    // This removes the entry equal to the code, together with the
                                    // reason at the same index in blockReasons.
                                    int index = blockedCountries.indexOf(selectedCountryCode);
                                    if (index >= 0) {
                                        blockedCountries.remove(index);
                                        blockReasons.remove(index);
                                    }
                                    // When both messages are non-empty they are joined with a
                                    // space; when only one is, that one is shown; when neither is,
                                    // no dialog appears. A non-String argument throws
                                    // ClassCastException, which is caught and logged.
                                    try {
                                        String message1 = (String) title;
                                        String message2 = (String) detail;
                                        if (message1 != null && message2 != null && !message1.isEmpty() && !message2.isEmpty()) {
                                            BankingUtils.showErrorDialog(hostActivity, "Block a Country/Region", message1 + " " + message2);
                                        } else if (message1 != null && !message1.isEmpty()) {
                                            BankingUtils.showErrorDialog(hostActivity, "Block a Country/Region", message1);
                                        } else if (message2 != null && !message2.isEmpty()) {
                                            BankingUtils.showErrorDialog(hostActivity, "Block a Country/Region", message2);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            task.execute(new Void[0]);
                        }else {
                            AppHelper.showToast(hostActivity, "Country/Region already blocked");
                        }

                    } else {
                        AppHelper.showToast(hostActivity, "Please fill all fields");
                    }
                } else {
                    // The typed text replaces selectedReason, so empty input fails the check
                    // below, and so does the literal placeholder text.
                    selectedReason = otherReasonInput.getText().toString();
                    if (!selectedReason.isEmpty() && !selectedReason.equals("Select a Reason") && !selectedCountryCode.isEmpty()) {
                        if (!(blockedCountries.contains(selectedCountryCode))) {
                            blockReasons.add(selectedReason);
                            blockedCountries.add(selectedCountryCode);

                            CardBlockTask task = new CardBlockTask(hostActivity, position, page, cardInfo, referenceId, blockedCountries, blockReasons , new CardBlockTask.CardBlockListener() {
                                @Override
                                public void onSuccess(Object Response) {
                                    hostActivity.setResult(555);
                                    // The name is read back from the country field, which holds
                                    // the picked name after onActivityResult.
                                    selectedCountryName = countryText.getText().toString();
                                    BankingUtils.showMessageDialog(hostActivity, "Block a Country/Region", "Your card is blocked in " + selectedCountryName + ".\nYou can unblock it via the Unblock a Country/Region feature.", true);

                                }

                                @Override
                                public void onError(Object title, Object detail) {
                                    // Same rollback as the spinner branch: the failed code and the
                                    // reason at its index are removed together, so a retry is not
                                    // rejected as a duplicate.
                                    int index = blockedCountries.indexOf(selectedCountryCode);
                                    if (index >= 0) {
                                        blockedCountries.remove(index);
                                        blockReasons.remove(index);
                                    }
                                    try {
                                        String message1 = (String) title;
                                        String message2 = (String) detail;
                                        if (message1 != null && message2 != null && !message1.isEmpty() && !message2.isEmpty()) {
                                            BankingUtils.showErrorDialog(hostActivity, "Block a Country/Region", message1 + " " + message2);
                                        } else if (message1 != null && !message1.isEmpty()) {
                                            BankingUtils.showErrorDialog(hostActivity, "Block a Country/Region", message1);
                                        } else if (message2 != null && !message2.isEmpty()) {
                                            BankingUtils.showErrorDialog(hostActivity, "Block a Country/Region", message2);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            task.execute(new Void[0]);
                        }

                        else {
                            AppHelper.showToast(hostActivity, "Country/Region already blocked");
                        }

                    } else {
                        AppHelper.showToast(hostActivity, "Please fill all fields");
                    }

                }
        }
    }
}
