/*
 * Splits one bank transaction into several category amounts and submits the split. The
 * transaction's currency-and-amount text, arriving as an intent extra, sets the total and the
 * running remainder. Each split is added or edited in AddNewSplitActivity, and its result updates
 * splitItems, recomputes the remainder and rebuilds the list adapter. Saving is only possible once
 * the remainder reaches exactly zero, at which point SplitTransactionTask posts the items. A 401
 * error gets one refresh-and-retry before the session-expired handling.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.adapters.SplitTransactionAdapter2;
import com.norletec.application.ebanking_activities.enrollement.AddNewSplitActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.tasks.SplitTransactionTask;
import com.norletec.application.model.SplitItem;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class SplitTransactionNewActivity extends GlobalLogoutActivity implements View.OnClickListener{
    Activity activity;
    ImageView fab;
    TextView headerTitle,descriptionView,referenceView,amountView;
    RecyclerView transactionsRecycler;
    String transactionId,transactionAmountCurrency,transactionRef,transactionDescription,subCategoryName,categoryName,headerColor;
    RelativeLayout headerLayout,dataLayout,noTransactionLayout,splitMessageLayout,progressBar;
    /**
     * totalAmount stays fixed at the parsed transaction amount, while remainingAmount is lowered
     * as splits are added and must reach zero before saving.
     */
    double totalAmount=0,remainingAmount=0,pendingAmount=0;
    LinearLayout backButton;
    SplitTransactionAdapter2 splitAdapter;
    ArrayList<SplitItem> splitItems;

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.backBtn:
                onBackPressed();

                break;
            case R.id.fab:
                Intent intent = new Intent(activity, AddNewSplitActivity.class);
                intent.putExtra("transactionId",transactionId);//Send transaction  & split details
                intent.putExtra("transactionRef",transactionRef);
                intent.putExtra("transactionDescription",transactionDescription);
                intent.putExtra("subCategoryName",subCategoryName);
                intent.putExtra("categoryName",categoryName);
                // The child screen receives the amount still left to split, as plain double text,
                // e.g. "70.0".
                intent.putExtra("amountHeader",remainingAmount+"");
                intent.putExtra("transactionAmountCurrency",transactionAmountCurrency);
                intent.putExtra("headerColor",headerColor);
                intent.putExtra("isFirstTransaction",true);

                // The result comes back through onActivityResult, which handles any RESULT_OK
                // regardless of request code.
                activity.startActivityForResult(intent, 565);//Add new split
                break;
            default:
                break;

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_transaction);

        this.initViews();
    }

    public void initViews(){
        activity = this;
        splitItems = new ArrayList<>();
        //Get Data sent by intent

        transactionId = getIntent().getStringExtra("transactionId");
        transactionRef = getIntent().getStringExtra("transactionRef");
        transactionDescription = getIntent().getStringExtra("transactionDescription");
        subCategoryName= getIntent().getStringExtra("subCategoryName");
        categoryName= getIntent().getStringExtra("categoryName");
        transactionAmountCurrency = getIntent().getStringExtra("transactionAmountCurrency");
        headerColor= getIntent().getStringExtra("headerColor");

        // Expects the extra as a currency code, one space, then the amount, e.g. "USD 1,250.50"
        // gives 1250.5; a value without a space throws here.
        totalAmount= remainingAmount = Double.parseDouble((transactionAmountCurrency.split(" ")[1]).replace(",",""));





        splitMessageLayout = (RelativeLayout) findViewById(R.id.rlSplitMessage2);
        dataLayout = (RelativeLayout) findViewById(R.id.rlData);
        noTransactionLayout = (RelativeLayout) findViewById(R.id.rlNoTransaction);
        headerTitle=(TextView)findViewById(R.id.headerTitle);
        headerTitle =(TextView)findViewById(R.id.headerTitle);
        headerLayout=(RelativeLayout)findViewById(R.id.mainHeaderRel);
        transactionsRecycler = (RecyclerView) findViewById(R.id.rvTransactions);

        //Transaction views
        descriptionView = (TextView) findViewById(R.id.tvTransactionDescription);
        referenceView = (TextView) findViewById(R.id.tvTransactionReference);
        amountView = (TextView) findViewById(R.id.tvAmountCurrency);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        fab = (ImageView) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        fab.setImageDrawable(AgeThemeResources.getComposeMessageIcon(activity));

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        saveBtn = (RelativeLayout) findViewById(R.id.saveBtn);
        //Set view data
        amountView.setText(BankingUtils.buildSmallSuffixText(transactionAmountCurrency.split(" ")[0]," -"+ AppHelper.formatThousands(transactionAmountCurrency.split(" ")[1].replace(".00",""))));
        // headerColor must be a colour string that Color.parseColor accepts, such as "#RRGGBB", or
        // this throws.
        headerLayout.setBackgroundColor(Color.parseColor(headerColor));
        headerTitle.setText(categoryName);
        descriptionView.setText(transactionDescription);
        if(transactionRef!=null && !transactionRef.isEmpty()){
            referenceView.setText("Transaction #"+transactionRef);
        }else{
            referenceView.setVisibility(View.GONE);
        }

        // The save button starts grey because nothing has been split yet; updateSaveButton
        // switches it once the remainder is zero.
        saveBtn.setBackgroundColor(activity.getResources().getColor(R.color.blf_grey));
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored until the splits add up exactly to the total.
                if (remainingAmount == 0) {
                    submitSplit();
                }
            }
        });
    }



    RelativeLayout saveBtn;

    public void submitSplit(){
        SplitTransactionTask saveTask = new SplitTransactionTask(activity, new SplitTransactionTask.SplitCallback() {
            @Override
            public void onSuccess(Object response) {


                BankingUtils.showCenteredToast(activity, "Transaction was successfully split", Toast.LENGTH_LONG);

                // Finishing is delayed 700 ms so the success toast is visible before the screen
                // closes.
                Handler delayForToastHandler = new Handler();
                delayForToastHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The activity's own launching intent is returned as the result
                                // data.
                                Intent returnIntent = getIntent();

                                setResult(Activity.RESULT_OK,returnIntent);
                                finish();
                            }
                        },700);

            }

            @Override
            public void onError(Object error) {
                // The error object is cast to String, so any other error type would throw here.
                if(((String) error).equals("401")){
                    // retryAllowed is true only while the single retry after a token refresh is
                    // running; a second 401 then ends the session instead of looping.
                    if (retryAllowed) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        // The first runnable retries the submission once the refresh succeeds; the
                        // second only hides the progress indicator.
                        BankingUtils.runThenRefresh(activity,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        retryAllowed = true;
                                        submitSplit();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                    }
                }else{
                    // Any non-401 error clears the retry flag so a later 401 again gets its one
                    // refresh attempt.
                    retryAllowed = false;
                    //Prompt error message
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }
        }, transactionId, progressBar, false, splitItems);
        saveTask.execute();
    }

    /**
     * Shared between submitSplit calls to limit 401 handling to one refresh-and-retry.
     */
    boolean retryAllowed = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            // After the first result the list always ends with an empty SplitItem placeholder; it
            // is removed here so the new or edited item lands before it.
            if (splitItems.size() > 0)
                splitItems.remove(splitItems.size() - 1);



            // An edit result replaces the item at indexOfEdit, defaulting to 0; a new result
            // appends.
            boolean isEdit = data.getBooleanExtra("isEdit", false);

            SplitItem beanIntent = (SplitItem) data.getSerializableExtra("editBean");
            if (isEdit) {
                int index = data.getIntExtra("indexOfEdit", 0);
                splitItems.remove(index);
                splitItems.add(index, beanIntent);
            } else {
                splitItems.add(beanIntent);
            }

            // The empty placeholder is appended again so it stays the last entry.
            splitItems.add(new SplitItem());

            // Editing recomputes the remainder from the total, while adding subtracts only the new
            // amount.
            double amountToSplit = calculateRemaining(beanIntent.getAmount(),isEdit);

            noTransactionLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            // A fresh adapter is built on each result and receives the new remainder as text.
            splitAdapter = new SplitTransactionAdapter2(activity, transactionsRecycler,splitItems,transactionRef,transactionDescription, amountToSplit+"",transactionId,headerColor,subCategoryName,categoryName);
            transactionsRecycler.setAdapter(splitAdapter);
            // A reported count of two appears to be one real split plus the placeholder, which
            // shows the split hint; otherwise a toast reminds the user while some amount is still
            // unsplit.
            if(splitAdapter.getItemCount()==2) {
                splitMessageLayout.setVisibility(View.VISIBLE);
            }else{
                splitMessageLayout.setVisibility(View.GONE);
                if(amountToSplit!=0) {
                    BankingUtils.showToastWithDuration(activity,getString(R.string.splitMessage),Toast.LENGTH_LONG);

                }
            }

            updateSaveButton();
        }
    }

    @Override
    public void onBackPressed() {
        // Any collected item, placeholder included, makes leaving ask for confirmation; an empty
        // list leaves directly.
        if(splitItems.size()>0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = "Do you want to discard changes on split?";


            builder.setMessage(message);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Discarding returns RESULT_CANCELED so the caller can tell nothing was saved.
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();

                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });


            AlertDialog alert = builder.create();
            alert.show();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Returns the new remainder and also stores it in remainingAmount and shows it in amountView.
     */
    public double calculateRemaining(String amountToSplit,boolean isEdit){

        double amountToDeduct = Double.parseDouble(amountToSplit.replace(",",""));

        // Passing the value through AppHelper.formatThousands and stripping commas keeps
        // remainingAmount in the formatter's numeric form before arithmetic.
        remainingAmount = Double.parseDouble((AppHelper.formatThousands(remainingAmount + "").replace(",","")));
        if(!isEdit) {
            remainingAmount = remainingAmount - amountToDeduct;

            amountView.setText(BankingUtils.buildSmallSuffixText(transactionAmountCurrency.split(" ")[0],"-"+AppHelper.formatThousands(remainingAmount+"")));
        }else{
            // Example: total 100 with splits 30 and 20 leaves 50; editing the 30 to 40 gives 100 -
            // 40 - 20 = 40.
            double amountRemaining =totalAmount;

            // The loop stops before the last entry, which is the empty placeholder.
            for(int i=0;i<splitItems.size()-1;i++) {
                amountRemaining -= Double.parseDouble(splitItems.get(i).getAmount().replace(",",""));
            }

            remainingAmount = amountRemaining;
            amountView.setText(BankingUtils.buildSmallSuffixText(transactionAmountCurrency.split(" ")[0],"-"+AppHelper.formatThousands(remainingAmount+"")));

        }

        // The result is normalised through the formatter again so the exact zero checks in
        // updateSaveButton and the save listener compare formatted values.
        remainingAmount = Double.parseDouble(AppHelper.formatThousands(remainingAmount + "").replace(",",""));

        return remainingAmount;
    }

    public void updateSaveButton(){
        if(remainingAmount != 0.00){

            saveBtn.setBackgroundColor(activity.getResources().getColor(R.color.blf_grey));
        }else{
            // At zero the amount is shown without the minus sign.
            amountView.setText(BankingUtils.buildSmallSuffixText(transactionAmountCurrency.split(" ")[0],AppHelper.formatThousands(remainingAmount+"")));
            saveBtn.setBackgroundColor(activity.getResources().getColor(R.color.blf_red));
            // This theme colour overrides the red set on the line above.
            saveBtn.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));
        }
    }
}
