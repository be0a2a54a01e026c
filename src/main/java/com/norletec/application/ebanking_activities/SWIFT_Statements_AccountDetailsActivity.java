/*
 * Shows the full details of one account passed in the intent: name, number, balance, IBAN,
 * category and currency, under header and background images taken from preferences. setupViews,
 * called from onCreate after the layout is inflated, reads the account and fills every text view
 * once. onClick handles going back, copying the account number to the clipboard, and sharing a
 * text block of the account and bank details, which test mode blocks with an error dialog.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;

public class SWIFT_Statements_AccountDetailsActivity extends GlobalLogoutActivity implements View.OnClickListener {
    Activity activity = this;
    ImageView copyAccountButton;
    TextView headerTitleText, personalizedNameText, accountNumberText, balanceText,
            ibanText, accountNumberValueText, categoryText, currencyText;
    RelativeLayout generateStatementButton, mainHeaderLayout, mainLayout, progressBar;
    AccountBean account;
    LinearLayout backButton, statementLayout, accountDetailsLayout;
    int routineArg;

    private void setupViews() {
        mainHeaderLayout = findViewById(R.id.mainHeaderRel);
        // Background resource ids are stored as decimal text; a value that is not an integer makes
        // parseInt throw and onCreate fail.
        int header_background_id = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        mainHeaderLayout.setBackgroundResource(header_background_id);

        mainLayout = findViewById(R.id.mainRel);
        int background_id = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey));
        mainLayout.setBackgroundResource(background_id);

        // The extras bundle and the account are required; the text setup below and every click
        // action dereference account without a check.
        account = (AccountBean) getIntent().getExtras().getSerializable("acc_data");
        routineArg = getIntent().getExtras().getInt("routine_arg_statement");

        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        headerTitleText = findViewById(R.id.headerTitle);
        headerTitleText.setText("Account Details");

        statementLayout = findViewById(R.id.statementLin);
        accountDetailsLayout = findViewById(R.id.accountsDetailsLin);

        copyAccountButton = findViewById(R.id.copyAccNumbBtn);
        copyAccountButton.setOnClickListener(this);

        // The click listener makes the overlay clickable, so it takes taps itself; onClick has no
        // case for it and ignores them.
        progressBar = activity.findViewById(R.id.progressBar);
        progressBar.setOnClickListener(this);

        generateStatementButton = activity.findViewById(R.id.generateStatBtn);
        generateStatementButton.setOnClickListener(this);
        generateStatementButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        generateStatementButton.setVisibility(View.VISIBLE);


        personalizedNameText = findViewById(R.id.personalizedName);
        accountNumberText = findViewById(R.id.accountNumber);
        balanceText = findViewById(R.id.balanceValue);
        ibanText = findViewById(R.id.ibanVal);
        accountNumberValueText = findViewById(R.id.accNumberVal);
        categoryText = findViewById(R.id.accCategVal);
        currencyText = findViewById(R.id.currencyVal);

        // Person name is shown unless it is null, empty or "NA" in any case, in which case the
        // account name is used; the currency is always appended after a space.
        if (account.getPersonName() == null || account.getPersonName().equals("") || account.getPersonName().equalsIgnoreCase("NA")) {
            personalizedNameText.setText(account.getAccName() + " " + account.getCurr());
        } else {
            personalizedNameText.setText(account.getPersonName() + " " + account.getCurr());
        }

        // The header line uses an "acct # " prefix, while the details section below shows the bare
        // number.
        accountNumberText.setText("acct # " + account.getAccNumber());
        balanceText.setText(account.getBalance());
        ibanText.setText(account.getIBAN());
        accountNumberValueText.setText(account.getAccNumber());
        categoryText.setText(account.getCategory());
        currencyText.setText(account.getCurr());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.copyAccNumbBtn:
                AppHelper.copyToClipboard(activity, account.getAccNumber());
                break;
            case R.id.generateStatBtn:
                // In test mode the share is replaced by an error dialog.
                if (!AppConstants.isTestMode) {
                    // Same share text as the statements screen: the chosen name, a fixed bank
                    // name, address, SWIFT code and PO box, then the account number, IBAN and
                    // currency.
                    String toShare = "Account Name: " + ((account.getPersonName() != null && !account.getPersonName().equals("") && !account.getPersonName().equalsIgnoreCase("NA")) ? account.getPersonName() : account.getAccName()) + "\nBank Name: Example Bank \nAddress : Sample District \nExample Plaza \nMain Street \nSample City \nSample Country \n" + "Swift: EXBKXXXX \nPO Box: 00-0000" + "\nAccount Number: " + account.getAccNumber() + "\nIBAN: " + account.getIBAN() + "\nCurrency: " + account.getCurr();
                    AppHelper.shareText(activity, toShare, "My Account Details");
                } else {
                    BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before setupViews, which looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebanking_statement_swift_details);
        setupViews();
    }
}
