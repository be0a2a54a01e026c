/*
 * Lets the user pick a country/region from the list CardBlockInfoTask returns for a card, and
 * sends an unblock request for it. onCreate calls initViews, which starts CardBlockInfoTask. Its
 * onLoaded fills the country names and ids and calls loadCountries. The CountriesByCodeLoader
 * callback in loadCountries fills the codes, the card views and both spinners. onClick then copies
 * the shared lists, takes out the chosen entry and passes the rest to CardUnblockTask.
 * countryNames, countryCodes and countryIds are parallel lists shared by these callbacks, and
 * details must be set in onLoaded before loadCountries reads it. An error from either loading task
 * finishes the activity.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.CardBlockInfoTask;
import com.norletec.application.accounts.CardUnblockTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.tasks.CountriesByCodeLoader;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.model.NamedCode;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class UnBlockCountryActivity extends GlobalLogoutActivity implements View.OnClickListener {

    /**
     * Set to this in initViews and used as the context for every task, toast and dialog.
     */
    Activity activity = null;
    TextView cardNumberText = null;
    TextView cardNameText = null;
    TextView validDateText = null;
    Spinner reasonSpinner = null;
    Spinner countriesSpinner = null;
    RelativeLayout headerLayout = null;
    LinearLayout backButton = null;
    RelativeLayout submitButton = null;

    ArrayList<String> reasons = null;

    /**
     * position and page come from the intent extras, with 1 as the default, and are passed
     * unchanged to both card tasks.
     */
    int position = 0;
    int page = 0;

    CardInfo cardInfo = null;

    AccountSummary details = null;

    /**
     * Copied from details in the loader callback, so it stays empty until that runs; it is passed
     * to CardUnblockTask.
     */
    String accountNumber = "";

    /**
     * Set from isCardEligible once the card details arrive.
     */
    boolean unblockable = false;
    ImageView cardImageView = null;

    /**
     * These follow the spinners; selectedCountry starts empty, which the submit check rejects.
     */
    String selectedReason = "";
    String selectedCountry = "";
    String selectedCountryCode = "";

    /**
     * Holds ids only for the non-blank names, in the order of countryNames after its leading
     * placeholder entries.
     */
    ArrayList<String> countryIds = new ArrayList<String>();
    ArrayList<String> countryNames = new ArrayList<String>();
    /**
     * Names exactly as CardBlockInfoTask delivered them, blanks included; names and ids are both
     * filtered by these positions.
     */
    ArrayList<String> rawCountryNames = new ArrayList<String>();
    /**
     * Codes from CountriesByCodeLoader with a placeholder at index 0; this is the list the country
     * spinner displays.
     */
    ArrayList<String> countryCodes = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reads extras and views, then starts the card info load; everything that needs server data
     * happens in the task callbacks, so the card views are still empty when this returns.
     */
    private void initViews() {
        activity = this;

        setupExtras();

        cardImageView = (ImageView) findViewById(R.id.ivCard);

        //spinners
        reasonSpinner = (Spinner) findViewById(R.id.reasonSpinner);
        countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);

        //general click listeners
        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // The stored preference must parse as an int, which is used as a drawable resource id; a
        // non-numeric value throws here.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
        submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        submitButton.setOnClickListener(this);


        //getting extras
        position = getIntent().getIntExtra("position", 1);
        page = getIntent().getIntExtra("page", 1);
        cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfoBean");

        //card detail views
        cardNameText = (TextView) findViewById(R.id.tvCardName);
        cardNumberText = (TextView) findViewById(R.id.tvCardNumber);
        validDateText = (TextView) findViewById(R.id.tvValidDate);


        //preparing spinner data
        reasons = new ArrayList<String>();
        // Only the placeholder goes in here; the real reasons are appended in the loader callback.
        reasons.add("Select a Reason");

        // The product code must be a numeric string, or parseInt throws before any task starts.
        cardImageView.setBackground(ReactivateMyCardActivity.getCardDrawable(activity, Integer.parseInt(cardInfo.getProductCode())));


        CardBlockInfoTask info = new CardBlockInfoTask(activity, position, page, cardInfo, new CardBlockInfoTask.CardBlockInfoListener() {
            @Override
            public void onError(Object error) {
                activity.finish();
            }

            @Override
            public void onLoaded(Object accountDetails, Object countriesNames, Object countryIds) {
                details = (AccountSummary) accountDetails;
                rawCountryNames = (ArrayList<String>) countriesNames;
                // Whitespace-only names are dropped from countryNames. countryIds below drops the
                // ids at the same positions.
                addNonBlankCountries();
                ArrayList<String> receivedIds = (ArrayList<String>) countryIds;
                // Rebuilt as a new list. Example: raw names ["A", " ", "B"] with ids ["1", "2",
                // "3"] gives ids ["1", "3"] while countryNames gains "A" and "B".
                UnBlockCountryActivity.this.countryIds = new ArrayList<String>();
                for (int i = 0; i < rawCountryNames.size(); i++) {
                    if (!rawCountryNames.get(i).trim().isEmpty()) {
                        UnBlockCountryActivity.this.countryIds.add(receivedIds.get(i));
                    }
                }
                // The placeholder is in place before the loader runs, so the loader receives it as
                // its first name.
                countryNames.add(0, "Select a country/region");
                loadCountries();

            }
        });
        // Runs asynchronously; onLoaded or onError fires later.
        info.execute();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.submitBtn:

                // Both the initial empty value and the placeholder mean nothing was chosen.
                if (selectedCountry.isEmpty() || selectedCountry.equals("Select a country/region")) {
                    AppHelper.showToast(activity, "Please select a country/region");
                    return;
                }

                // Works on copies, so the shared lists behind the spinners stay as they are across
                // repeated submits.
                ArrayList<String> names = new ArrayList<String>(countryNames);
                ArrayList<String> codes = new ArrayList<String>(countryCodes);
                ArrayList<String> ids = new ArrayList<String>(countryIds);

                //drop the placeholder entry
                if (names.get(0).equals("Select a country/region")) {
                    names.remove(0);
                    codes.remove(0);

                }

                // If the name is not found, nothing is sent.
                if (names.contains(selectedCountry)) {

                    try {
                        // Removes from the copy of countryIds the position the selected name holds
                        // in the copy of countryNames. This relies on both lists being in the same
                        // order once the placeholder is gone.
                        for (int i = 0; i < names.size(); i++) {
                            if (names.get(i).equals(selectedCountry)) {
                                ids.remove(i);
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // remove(Object) drops only the first equal entry and leaves the list
                    // unchanged when none matches; the task then gets the entries other than the
                    // selected one.
                    names.remove(selectedCountry);
                    codes.remove(selectedCountryCode);

                    CardUnblockTask task = new CardUnblockTask(activity, position, page, cardInfo, accountNumber, ids, names, new CardUnblockTask.CardUnblockListener() {
                        @Override
                        public void onError(Object reason, Object errors) {
                            try {
                                String err1 = (String) reason;
                                String err2 = (String) errors;
                                if (err1 != null && err2 != null && !err1.isEmpty() && !err2.isEmpty()) {
                                    BankingUtils.showMessageDialog(activity, "", err1 + " " + err2, true);
                                } else if (err1 != null && !err1.isEmpty()) {
                                    BankingUtils.showMessageDialog(activity, "", err1, true);
                                } else if (err2 != null && !err2.isEmpty()) {
                                    BankingUtils.showMessageDialog(activity, "", err2, true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(Object things) {

                            // Result code 555 is handed back to the calling activity.
                            activity.setResult(555);
                            BankingUtils.showMessageDialog(activity, "", "Country/Region Unblocked Successfully", true);
                        }
                    });
                    task.execute();


                }


                break;
        }
    }


    /**
     * Returns false only for status codes 335 and 180; any other code, such as 200, gives true.
     */
    public static boolean isCardEligible(CardInfo cardBean) {

        if (cardBean.getStatusCode() == 335 || cardBean.getStatusCode() == 180)
            return false;

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        this.setContentView(R.layout.activity_unblock_a_country);

        initViews();

    }

    /**
     * Appends each raw name that is not empty after trim, without clearing the list first; the
     * names themselves are kept untrimmed.
     */
    public void addNonBlankCountries() {
        for (int i = 0; i < rawCountryNames.size(); i++) {
            if (!rawCountryNames.get(i).trim().isEmpty()) {
                countryNames.add(rawCountryNames.get(i));
            }
        }
    }

    /**
     * Looks up codes for the current countryNames, placeholder included, then builds the card
     * views and spinners in the success callback.
     */
    public void loadCountries() {

        CountriesByCodeLoader loader = new CountriesByCodeLoader(activity, countryNames, false, new CountriesByCodeLoader.Callback() {

            @Override
            public void onError(final Object reason) {
                activity.finish();
            }

            @Override
            public void onSuccess(final Object result) {
                // One code is added per NamedCode, in the loader's order.
                ArrayList<NamedCode> namedCodes = (ArrayList<NamedCode>) result;
                for (int i = 0; i < namedCodes.size(); i++) {
                    countryCodes.add(namedCodes.get(i).getCode());
                }

                // Both lists get a placeholder at index 0 here, so countryNames now begins with
                // two placeholder entries.
                countryCodes.add(0, "Select a country/region");
                countryNames.add(0, "Select a country/region");

                // details was set in onLoaded, which runs before this loader is started.
                accountNumber = details.getAccountNumber();
                cardInfo.setCardName(details.getCardName());
                cardInfo.setHolderName(details.getHolderName());
                cardInfo.setProductType(details.getProductType());
                cardInfo.setCardStatus(details.getCardStatus());
                cardInfo.setAccountStatus(details.getCardStatus());

                validDateText.setText(cardInfo.getExpiryDate());
                cardNameText.setText(cardInfo.getCardName());
                cardNumberText.setText(BankingUtils.maskAccountNumber(cardInfo.getCardNumber()));
                unblockable = isCardEligible(cardInfo);

                reasons.add("Card is Retrieved");
                reasons.add("No Significant Risk");
                reasons.add("Other + free text");
                // A non-numeric card type id throws here, after the reasons are added but before
                // either spinner gets an adapter.
                cardInfo.setCardTypeId(Integer.parseInt(details.getCardTypeId()));

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                        activity,
                        R.layout.spinner_item, reasons);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                reasonSpinner.setAdapter(spinnerAdapter);
                reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, final View itemView, final int index, final long rowId) {

                        selectedReason = reasons.get(index);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Starts on the placeholder, so submit is refused until another row is picked.
                selectedCountry = countryNames.get(0);
                selectedCountryCode = countryCodes.get(0);

                ArrayAdapter<String> countriesSpinnerAdapter = new ArrayAdapter<String>(
                        activity,
                        R.layout.spinner_item, countryCodes);
                countriesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                countriesSpinner.setAdapter(countriesSpinnerAdapter);
                countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, final View itemView, final int index, final long rowId) {

                        // The same index is read from countryNames and countryCodes, though only
                        // countryCodes backs the adapter.
                        selectedCountry = countryNames.get(index);
                        selectedCountryCode = countryCodes.get(index);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The toast and finish run only when countryNames holds a single entry.
                if (countryNames.size() == 1) {
                    AppHelper.showToast(activity, "No countries to unblock.");
                    activity.finish();
                }
            }
        });


        loader.execute();
    }

    /**
     * Returns at once; initViews calls it first.
     */
    public void setupExtras() {
        return;
    }
}
