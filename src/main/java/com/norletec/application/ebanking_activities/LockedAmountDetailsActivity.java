/*
 * Shows one locked amount for an account, with a header styled after the card the user came from.
 * onCreate inflates the layout and calls initViews. initViews binds the views, reads the account
 * bean, locked-amount bean, card title and fromLoan flag from the intent extras, then calls
 * applyHeaderStyle and bindDetails in that order. The header style is picked by a first-match
 * chain over the card title, and fromLoan is tested only after all three title matches fail.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.LockedAmountBean;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;

public class LockedAmountDetailsActivity extends GlobalLogoutActivity {
    Activity activity;
    boolean fromLoan;
    TextView headerTitleTxt;
    RelativeLayout headerRelLayout;
    LinearLayout transDetailsHeaderLayout;
    AccountBean accountBean;
    LockedAmountBean lockedAmountBean;
    TextView transDateTxt,currencyTxt,lockedAmountTxt,reasonTxt,transNameTxt,accountNumberTxt;
    String cardTitle;

    /**
     * Precondition: cardTitle is non-null, since equals is called on it. The account header line
     * is filled only when an account bean was passed.
     */
    private void applyHeaderStyle(){
        if(accountBean!=null){
            headerTitleTxt.setText("My Account");
            accountNumberTxt.setText("acct # "+accountBean.getAccNumber());
        }

        // Example: card_title "TDA" with fromLoan true still gets the TDA style, because the title
        // checks come before the fromLoan check.
        if(cardTitle.equals("TDA")){
            headerRelLayout.setBackgroundResource(R.drawable.term_dep_acc_card_img_header);
            transDetailsHeaderLayout.setBackgroundColor(Color.parseColor("#A28855"));
        }
        else if(cardTitle.equals("Current Accounts Summary")){
            headerRelLayout.setBackgroundResource(R.drawable.checking_acc_card_img_header);
            transDetailsHeaderLayout.setBackgroundColor(Color.parseColor("#9F2440"));
        }
        else if(cardTitle.equals("Credit Card Accounts Summary")){
            headerRelLayout.setBackgroundResource(R.drawable.crd_card_acc_card_img_header);
            transDetailsHeaderLayout.setBackgroundColor(Color.parseColor("#3C4C82"));
        }
        else if(fromLoan ){
            headerRelLayout.setBackgroundResource(R.drawable.loans_acc_card_img_header);
            transDetailsHeaderLayout.setBackgroundColor(Color.parseColor("#477B36"));
        }
        else{
            // Fallback uses the stored header drawable id, parsed from its string form; the
            // details header keeps its layout color in this branch.
            int idDrawable = Integer.parseInt(AppPreferences.getInstance(LockedAmountDetailsActivity.this).getPref(AppPreferences.headerBackgroundKey));
            headerRelLayout.setBackgroundResource(idDrawable);
        }
    }

    /**
     * Copies the bean's fields into the detail views; with no bean passed, the layout's default
     * texts stay.
     */
    private void bindDetails(){
        if(lockedAmountBean!=null){
            transDateTxt.setText(lockedAmountBean.getTransDate());
            currencyTxt.setText(lockedAmountBean.getCurrency());
            lockedAmountTxt.setText(lockedAmountBean.getLockedAmount());
            reasonTxt.setText(lockedAmountBean.getReason());
            transNameTxt.setText(lockedAmountBean.getReason());
        }
    }

    private void initViews(){
        transDateTxt = (TextView)findViewById(R.id.transDateTxt);
        currencyTxt = (TextView)findViewById(R.id.tvCurrency);
        lockedAmountTxt = (TextView)findViewById(R.id.tvLockedAmount);
        reasonTxt = (TextView)findViewById(R.id.tvReason);
        headerTitleTxt = (TextView)findViewById(R.id.headerTitle);
        transNameTxt = (TextView)findViewById(R.id.transName);
        accountNumberTxt  = (TextView)findViewById(R.id.accountNumber);
        headerRelLayout = (RelativeLayout)findViewById(R.id.mainRelHeader);
        transDetailsHeaderLayout = (LinearLayout)findViewById(R.id.transDetailsHeader);
        // getExtras() returns null for an intent without extras, so this screen must always be
        // opened with at least one extra or this line throws.
        accountBean = (AccountBean) getIntent().getExtras().getSerializable("accountBean");
        lockedAmountBean = (LockedAmountBean) getIntent().getExtras().getSerializable("lockedAmountBean");
        cardTitle = getIntent().getExtras().getString("card_title");
        // A missing "fromLoan" extra counts as false.
        fromLoan = getIntent().getExtras().getBoolean("fromLoan",false);
        // Both calls need the views and intent fields set above, so they must stay at the end of
        // initViews.
        applyHeaderStyle();
        bindDetails();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locked_amount_details);
        activity = this;
        initViews();

    }

}
