/*
 * Three-page donation flow for one NGO, chosen by the NGO_ID extra. On create, a
 * DonationAccountsTask checks whether donating is permitted. The pager gets its adapter only when
 * the returned TransferPermission allows it: an amount page, an accounts page and an info page, in
 * that order. Otherwise an error dialog is shown. The header button moves forward until the third
 * page, and values shared between the pages sit in static fields. Result code 10 from a child
 * screen clears those fields, passes 10 back to this screen's caller and closes the screen.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;
import com.norletec.application.donation.DonationAccountsTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.TransferPermission;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.pixelcan.inkpageindicator.InkPageIndicator;

public class DonationPagerActivity extends GlobalLogoutActivity {
    Activity activity;
    RelativeLayout headerRel;
    LinearLayout backButton;
    TextView headerTitle, nextButton;
    TitledFragmentPagerAdapter pagerAdapter;
    InkPageIndicator pageIndicator;
    ViewPager viewPager;
    String ngoId = "";
    String ngoName = "";
    String eventNgoName = "";
    /**
     * These fields are static, so they outlive the activity. They are reset on result 10 and on a
     * back press, from the system or the header.
     */
    public static String amount = "";
    public static String currency = "";
    public static String fromAccount = "", toAccount = "", staticTabValue5 = "", transactionId = "";
    /**
     * Stays null until DonationAccountsTask succeeds.
     */
    public TransferPermission donationResult;
    /**
     * Becomes true after the first 401 response is handed to runThenRefresh, so that a later 401
     * is treated as an expired session.
     */
    boolean enrolled = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10) {
            amount = "";
            currency = "";
            fromAccount = "";
            toAccount = "";
            staticTabValue5 = "";
            transactionId = "";
            // Passes result 10 back to this screen's own caller; NGOActivity reacts to that same
            // code.
            setResult(10);
            activity.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The header back button comes here too, so both get this reset.
        super.onBackPressed();
        // The static fields are cleared only after super.onBackPressed returns.
        amount = "";
        currency = "";
        fromAccount = "";
        toAccount = "";
        staticTabValue5 = "";
        transactionId = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_pager);

        activity = this;
        viewPager=findViewById(R.id.pager);

        ngoId = getIntent().getStringExtra("NGO_ID");
        ngoName = getIntent().getStringExtra("NGO_NAME");

        eventNgoName = getIntent().getStringExtra("EVENT_NGO_NAME");

        pageIndicator=findViewById(R.id.indicator);
        nextButton = findViewById(R.id.tvNext);
        backButton=findViewById(R.id.backBtn);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(ngoName);
        headerRel = findViewById(R.id.headerRel);
        // This has the same parseInt requirement as the other screens: the header preference must
        // hold a numeric resource id.
        headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(this).getPref(AppPreferences.headerBackgroundKey)));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        // The false argument and ngoId go straight to DonationAccountsTask; the reply arrives
        // through the callback, not as a return value.
        new DonationAccountsTask(this, ngoId, false, new DonationAccountsTask.Callback() {
            @Override
            public void onSuccess(Object data) {
                donationResult = ((TransferPermission) data);
                if(donationResult.isAllowed()){
                    // The fragment order fixes the page indexes as 0 for amount, 1 for accounts
                    // and 2 for info, which the page listener and next button depend on.
                    pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager());
                    pagerAdapter.addFragment(new SetAmountDonationFragment(), "Set Amount Frag");
                    pagerAdapter.addFragment(new SetAccountsDonationFragment(), "Set Acc Frag");
                    pagerAdapter.addFragment(new DonationInfoFragment(), "Set Donation Info Frag");

                    viewPager.setAdapter(pagerAdapter);
                    pageIndicator.setViewPager(viewPager);
                } else {
                    BankingUtils.showMessageDialog(activity, "Error Donation", donationResult.getError(), true);
                }
            }

            @Override
            public void onError(Object data) {
                // The error data must be a String. On the first "401", runThenRefresh is given a
                // runnable that sets enrolled and an empty second runnable; a 401 after that goes
                // to handleSessionExpired.
                if(((String)data).equals("401")){
                    if(enrolled){
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                enrolled = true;
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } else {
                    // Any other error resets enrolled, so a later 401 again takes the refresh
                    // path.
                    enrolled = false;
                    BankingUtils.showMessageDialog(activity, "", getResources().getString(R.string.error_message_pfm), true);
                }
            }
        }).execute();


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 2 is the info page, where the button reads "Proceed".
                if(i == 2){
                    nextButton.setText("Proceed");
                } else {
                    nextButton.setText("Next");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances only from pages 0 and 1, so a tap on page 2 does nothing here.
                if(viewPager.getCurrentItem() < 2)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

    }
}
