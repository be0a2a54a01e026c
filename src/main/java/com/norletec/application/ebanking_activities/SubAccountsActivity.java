/*
 * Lists the accounts belonging to one account-summary group passed in as the serialized
 * "CARDS_BEAN" extra. Its title picks the header image and the header text, and
 * AccountsListAdapter fills the list. Results from screens started with request code 1000 are
 * passed back to the caller, and a change flag decides whether going back reports RESULT_OK.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.adapters2.AccountsListAdapter;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;

import java.util.ArrayList;

public class SubAccountsActivity extends GlobalLogoutActivity implements View.OnClickListener {

    ListView accountsList;

    TextView headerTitle;
    ImageView headerImage;

    Activity activity;
    public ArrayList<AccountBean> accountBeans;
    public ArrayList<AccountBean> secondaryAccounts;
    public ArrayList<LoansBean> loanBeans;
    AccountSummary2 cardsBean;

    /**
     * Set when a child screen reports code 855, so going back reports RESULT_OK.
     */
    boolean accountsChanged = false;
    int headerImageRes;
    LinearLayout backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_accounts);

        // Any setup failure, such as a missing CARDS_BEAN extra, is only printed and leaves the
        // screen partly set up.
        try{
            // accounts, savedAccounts and loans are inherited members; these assignments share the
            // same list references.
            accountBeans=accounts;
            secondaryAccounts=savedAccounts;
            loanBeans=loans;

            activity = this;
            cardsBean = (AccountSummary2) getIntent().getSerializableExtra("CARDS_BEAN");

            accountsList = (ListView) findViewById(R.id.lvSubAccounts);
            headerImage = (ImageView) findViewById(R.id.ivHeader);
            headerTitle =(TextView)findViewById(R.id.headerTitle);
            backButton = (LinearLayout) findViewById(R.id.backBtn);
            backButton.setOnClickListener(this);

            // Titles are matched exactly except loans, where any title containing "Loan" matches.
            if (cardsBean.getTitle().equals("Current Accounts Summary")){
                headerImageRes = R.drawable.checking_acc_card_img_header;
            }else if (cardsBean.getTitle().equals("Credit Card Accounts Summary")){
                headerImageRes = R.drawable.crd_card_acc_card_img_header;
            }else if (cardsBean.getTitle().equals("Term Deposit Accounts Summary")){
                headerImageRes = R.drawable.term_dep_acc_card_img_header;
            }else if (cardsBean.getTitle().contains("Loan")){
                headerImageRes = R.drawable.loans_acc_card_img_header;
            }else {
                headerImageRes = R.drawable.other_img_header;
            }

            try {
                // Example: "Credit Card Accounts Summary" becomes "Credit Card" and then "Credit
                // Cards"; "Others" is shown unchanged.
                if (!cardsBean.getTitle().equals("Others")) {
                    headerTitle.setText(cardsBean.getTitle().replace("Summary", "").replace("Accounts", "").trim() + "s");
                }else{
                    headerTitle.setText(cardsBean.getTitle().replace("Summary", "").replace("Accounts", "").trim());
                }

                // Titles that become "savings" or "term deposits" are replaced by the
                // label_savings string.
                if((cardsBean.getTitle().replace("Summary", "").replace("Accounts", "").toLowerCase().trim() + "s").equals("savings") ||
                        (cardsBean.getTitle().replace("Summary", "").replace("Accounts", "").trim() + "s").toLowerCase().equals("term deposits")){
                    headerTitle .setText(getString(R.string.label_savings));
                }

            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                headerImage.setImageDrawable(getResources().getDrawable(headerImageRes));
                AccountsListAdapter adapter = new AccountsListAdapter(activity,cardsBean);
                accountsList.setAdapter(adapter);
            }catch(Exception e){
                e.printStackTrace();
            }

        }catch(Exception e){
            e.printStackTrace();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1000 finishes with RESULT_OK, 500 is passed back unchanged and finishes, and 855
        // only records that accounts changed.
        if(requestCode== 1000 && resultCode==1000){
            setResult(Activity.RESULT_OK);
            activity.finish();
        }else if(requestCode== 1000 && resultCode==855){

            accountsChanged = true;
        }else if(requestCode== 1000 && resultCode==500){
            setResult(500);
            activity.finish();

        }
    }

    @Override
    public void onBackPressed() {
        if(accountsChanged){
            setResult(Activity.RESULT_OK);
            activity.finish();
        }else{
            // Without changes the screen finishes without setting a result, so the caller sees the
            // default RESULT_CANCELED.
            activity.finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
        }
    }
}
