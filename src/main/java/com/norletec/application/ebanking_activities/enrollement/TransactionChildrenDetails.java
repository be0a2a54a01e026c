/*
 * Shows one account transaction passed in through the launching Intent, together with the account
 * and a card title that picks the header look. onCreate builds the whole screen in initViews. It
 * fills the labels and chooses a header background. When PFM is on, it also shows the category and
 * either offers recategorize and split or loads the split children through TransactionSplitTask.
 * onClick starts the split, recategorize or edit screens, or runs an image lookup followed by a
 * delete; onActivityResult passes a success from split or recategorize back to the caller and
 * closes this screen.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.adapters.StatementChildAdapter;
import com.norletec.application.ebanking_activities.SplitTransactionNewActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.TransactionSplitTask;
import com.norletec.application.model.PfmEntry;
import com.norletec.application.tasks.DeleteImageTask;
import com.norletec.application.tasks.DeleteTransactionTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.MyTextView;
import com.norletec.common.beans.AccountBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The back button, the action rows and the receipt row all use this activity as their click
 * listener and are told apart by id in onClick, where an id with no case does nothing.
 */
public class TransactionChildrenDetails extends GlobalLogoutActivity implements View.OnClickListener {

    /**
     * Read from the transaction_pfm_details extra. The date, reference and amount steps of
     * initViews call it without a null check, so the screen needs this extra in order to open.
     */
    PfmEntry transaction;

    TextView dateText, nameText, refText, descText, amountText, currencyText,
            valueDateText, accountNumberText, headerTitleText;

    LinearLayout headerLayout, backButton, referenceLayout, categoryLayout;

    RelativeLayout checkBookRequestLayout,
            splitTransactionLayout, recategorizeLayout, editTransactionLayout,
            deleteTransactionLayout, previewReceiptLayout, splitTitleLayout, mainHeader;

    View checkBookRequestView, splitTransactionView, referenceView,
            recategorizeView, editTransactionView,
            deleteTransactionView, checkReceiptView, categoryView;

    DeleteTransactionTask deleteTask;

    DeleteImageTask lookupTask;

    /**
     * Read only by the isCommonCategory branches of onClick, which use them in place of the
     * transaction's own category and subcategory.
     */
    String cardTitle, categoryName, subCategoryName, selectedSubCategoryId;

    AccountBean accountBean;

    boolean fromLoan;

    Activity activity;

    /**
     * fromHome starts false, but initViews reads it with a default of true, so it ends up false
     * only when the caller passes false.
     */
    boolean fromHome = false, categoryHidden = false, isCommonCategory = false;

    MyTextView categoryText;

    RecyclerView splitChildrenList;
    TransactionSplitTask childrenLoader;
    TransactionSplitTask.SplitCallback childrenCallback;

    /**
     * Allows one session refresh per 401 from the children load. The first 401 refreshes and
     * retries; a second 401 while this flag is true ends the session.
     */
    boolean sessionRetried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, since every findViewById call there reads from
        // it.
        setContentView(R.layout.transaction_details);

        initViews();
    }

    private void initViews() {
        activity = this;

        fromLoan = false;

        // getExtras() must be non-null and hold accountBean and card_title. card_title is compared
        // with equals below, so a missing title throws.
        accountBean = (AccountBean) getIntent().getExtras()
                .getSerializable("accountBean");
        cardTitle = getIntent().getExtras().getString("card_title");

        transaction = (PfmEntry) getIntent().getSerializableExtra("transaction_pfm_details");

        splitTitleLayout = (RelativeLayout) findViewById(R.id.rlSplitTitle);
        splitChildrenList = (RecyclerView) findViewById(R.id.rvSplitChildren);
        // With nested scrolling off, the children list does not run its own nested scroll inside
        // the page.
        splitChildrenList.setNestedScrollingEnabled(false);

        referenceView = findViewById(R.id.viewTransactionReference);
        referenceLayout = (LinearLayout) findViewById(R.id.llTransactionReference);

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        headerLayout = (LinearLayout) findViewById(R.id.transDetailsHeader);


        mainHeader = (RelativeLayout) findViewById(R.id.mainRelHeader);
        headerTitleText = (TextView) findViewById(R.id.headerTitle);
        headerTitleText.setText("My Account");
        nameText = (TextView) findViewById(R.id.transName);
        accountNumberText = (TextView) findViewById(R.id.accountNumber);
        dateText = (TextView) findViewById(R.id.transDateTxt);
        valueDateText = (TextView) findViewById(R.id.transValueDateTxt);
        refText = (TextView) findViewById(R.id.transRefTxt);
        descText = (TextView) findViewById(R.id.transDescTxt);
        amountText = (TextView) findViewById(R.id.transAmountTxt);
        currencyText = (TextView) findViewById(R.id.transCurrencyTxt);

        checkBookRequestLayout = (RelativeLayout) findViewById(R.id.rlCheckBookRequest);
        splitTransactionLayout = (RelativeLayout) findViewById(R.id.rlSplitTransaction);
        recategorizeLayout = (RelativeLayout) findViewById(R.id.rlRecategorize);
        editTransactionLayout = (RelativeLayout) findViewById(R.id.rlEditTransaction);

        deleteTransactionLayout = (RelativeLayout) findViewById(R.id.rlDeleteTransaction);
        checkBookRequestLayout.setOnClickListener(this);
        splitTransactionLayout.setOnClickListener(this);
        recategorizeLayout.setOnClickListener(this);

        editTransactionLayout.setOnClickListener(this);

        deleteTransactionLayout.setOnClickListener(this);
        checkBookRequestView = findViewById(R.id.vCheckBookRequest);
        splitTransactionView = findViewById(R.id.vSplitTransaction);
        recategorizeView = findViewById(R.id.vRecategorize);
        editTransactionView = findViewById(R.id.vEditTransaction);
        deleteTransactionView = findViewById(R.id.vDeleteTransaction);
        previewReceiptLayout = (RelativeLayout) findViewById(R.id.rlPreviewReceipt);
        checkReceiptView = findViewById(R.id.vCheckReceipt);
        previewReceiptLayout.setOnClickListener(this);

        categoryLayout = (LinearLayout) findViewById(R.id.llCategory);
        categoryText = (MyTextView) findViewById(R.id.tvCategory);
        categoryView = findViewById(R.id.viewCategory);

        try {
            // A missing fromLoan extra gives the default false, and the catch also falls back to
            // false.
            fromLoan = getIntent().getExtras().getBoolean("fromLoan", false);
        } catch (Exception e) {
            fromLoan = false;
            e.printStackTrace();
        }

        try {
            // Because the default is true, the header override at the end of initViews is skipped
            // unless the caller sets fromHome to false.
            fromHome = getIntent().getExtras().getBoolean("fromHome", true);
        } catch (Exception e) {
            fromLoan = false;
            e.printStackTrace();
        }

        // The currency label is set here and overwritten later from getCurrency(), so this value only shows
        // if that later call is not reached.
        accountNumberText.setText("acct # " + accountBean.getAccNumber());
        currencyText.setText(accountBean.getCurr());

        // The card title is checked before fromLoan, so a TDA card opened with fromLoan true still
        // gets the TDA header. When nothing matches, the stored headerBackgroundKey preference is
        // parsed as a drawable resource id; a value that is not an integer throws
        // NumberFormatException.
        if (cardTitle.equals("TDA")) {
            mainHeader.setBackgroundResource(R.drawable.term_dep_acc_card_img_header);
            headerLayout.setBackgroundColor(Color.parseColor("#A28855"));
        } else if (cardTitle
                .equals("Current Accounts Summary")) {
            mainHeader.setBackgroundResource(R.drawable.checking_acc_card_img_header);
            headerLayout.setBackgroundColor(Color.parseColor("#9F2440"));
        } else if (cardTitle.equals("Credit Card Accounts Summary")) {
            mainHeader.setBackgroundResource(R.drawable.crd_card_acc_card_img_header);
            headerLayout.setBackgroundColor(Color.parseColor("#3C4C82"));
        } else if (fromLoan) {
            mainHeader.setBackgroundResource(R.drawable.loans_acc_card_img_header);
            headerLayout.setBackgroundColor(Color.parseColor("#477B36"));
        } else {
            int background = Integer.parseInt(AppPreferences.getInstance(this).getPref(AppPreferences.headerBackgroundKey));
            mainHeader.setBackgroundResource(background);
        }

        // All optional action rows start hidden. Only the recategorize and split rows and their
        // dividers can be shown again below, so edit, delete and receipt stay hidden on this
        // screen.
        recategorizeLayout.setVisibility(View.GONE);
        splitTransactionLayout.setVisibility(View.GONE);
        recategorizeView.setVisibility(View.GONE);
        splitTransactionView.setVisibility(View.GONE);
        editTransactionLayout.setVisibility(View.GONE);
        deleteTransactionLayout.setVisibility(View.GONE);
        previewReceiptLayout.setVisibility(View.GONE);
        checkReceiptView.setVisibility(View.GONE);


        // Category details are shown only when PFM is on and the transaction id is non-null. Without it the
        // children load has nothing to request.
        if (AppPreferences.getInstance(activity).isPfm()
                && !categoryHidden) {
            if (transaction != null && transaction.getTransactionId() != null) {
                // Header color and category of the transaction
                categoryLayout.setVisibility(View.VISIBLE);
                categoryView.setVisibility(View.VISIBLE);
                try {
                    // Colors are accepted with or without the leading '#', so "3C4C82" is parsed
                    // as "#3C4C82". A color that cannot be parsed is caught, and the header keeps
                    // the color chosen above.
                    if (!transaction.getCategory().getColor().startsWith("#"))
                        headerLayout.setBackgroundColor(Color.parseColor("#" + transaction.getCategory().getColor()));
                    else
                        headerLayout.setBackgroundColor(Color.parseColor(transaction.getCategory().getColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                categoryText.setText(transaction.getCategory().getCategoryName());

                // When the transaction is not split, recategorize and split are offered. Otherwise those rows stay
                // hidden and the split children are listed instead.
                if (!transaction.isSplit()) {
                    recategorizeLayout.setVisibility(View.VISIBLE);
                    splitTransactionLayout.setVisibility(View.VISIBLE);
                    recategorizeView.setVisibility(View.VISIBLE);
                    splitTransactionView.setVisibility(View.VISIBLE);
                } else {
                    splitTitleLayout.setVisibility(View.VISIBLE);
                    splitChildrenList.setVisibility(View.VISIBLE);
                    // The error is cast to String and compared with "401", so the task must report
                    // its errors as strings.
                    childrenCallback = new TransactionSplitTask.SplitCallback() {
                        @Override
                        public void onError(Object error) {
                            if (((String) error).equals("401")) {
                                if (sessionRetried) {
                                    BankingUtils.handleSessionExpired(activity);
                                } else {
                                    // The first Runnable given to BankingUtils.runThenRefresh
                                    // marks the retry and reloads the children; the second
                                    // Runnable is empty.
                                    BankingUtils.runThenRefresh(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            sessionRetried = true;
                                            loadChildren();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }

                            } else {
                                // Any other error clears the flag, so a later 401 gets a fresh
                                // retry.
                                sessionRetried = false;
                                BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                            }
                        }

                        @Override
                        public void onSuccess(Object response) {
                            // Each success builds a new StatementChildAdapter over the returned
                            // list and the account, replacing any earlier adapter.
                            ArrayList transactions = (ArrayList) response;
                            StatementChildAdapter childAdapter = new StatementChildAdapter(activity, transactions, accountBean);
                            splitChildrenList.setAdapter(childAdapter);
                        }
                    };
                    loadChildren();
                }
            }
        }

        // The server date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as day, short
        // month name and year, with the month name in the device's default locale. A parse failure
        // is only logged and leaves the label as the layout set it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        SimpleDateFormat dFormat = new SimpleDateFormat("dd MMM yyyy");
        try {
            Date formatted = sdf.parse(transaction.getDate());

            dateText.setText(dFormat.format(formatted));


        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The value date falls back to the date when it is empty.
            if (transaction.getValueDate().equals("")) {
                Date formatted = sdf.parse(transaction.getDate());

                valueDateText.setText(dFormat.format(formatted));

            } else {
                Date formatted = sdf.parse(transaction.getValueDate());
                valueDateText.setText(dFormat.format(formatted));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The description fills both the title label and the description label.
        nameText.setText(transaction.getDescription());
        descText.setText(transaction.getDescription());
        String reference = transaction.getReference();
        // An empty reference hides the reference row and its divider, so the "-" text is set but
        // not visible.
        if (reference.equals("")) {
            refText.setText("-");
            referenceView.setVisibility(View.GONE);
            referenceLayout.setVisibility(View.GONE);
        } else {
            refText.setText(transaction.getReference());
            referenceView.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);
        }
        // The amount is always shown with a leading minus. replace drops every ".00" in the
        // formatted text, so a formatted "1,250.00" becomes "-1,250" while "1,250.50" keeps its
        // decimals.
        amountText.setText("-"
                + AppHelper.formatThousands(transaction.getAmount() + "").replace(".00", ""));
        currencyText.setText(transaction.getCurrency());

        // This step runs last. When fromHome is false, it replaces the header chosen above with
        // the stored background. Unless isCommonCategory is set, it also replaces any category
        // color with the same color used for current accounts.
        if (!fromHome) {

            int background = Integer.parseInt(AppPreferences.getInstance(this).getPref(AppPreferences.headerBackgroundKey));

            mainHeader.setBackgroundResource(background);

            if (!isCommonCategory) {
                headerLayout.setBackgroundColor(Color.parseColor("#9F2440"));
            }
        }
    }

    /**
     * Cancels any earlier load so only the newest task reports to childrenCallback. The callback
     * is set only in the split branch of initViews, so calls must come after that branch has run.
     */
    public void loadChildren() {
        if (childrenLoader != null) {
            childrenLoader.cancel(true);
        }
        childrenLoader = new TransactionSplitTask(activity, false, transaction.getTransactionId(), childrenCallback);
        childrenLoader.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 500 is the split screen and 600 the recategorize screen, both started from onClick.
        // RESULT_OK is passed on only for those codes with an OK result, but this screen finishes
        // for every result, including a cancelled one.
        if ((requestCode == 500 || requestCode == 600)
                && resultCode == RESULT_OK) {
            activity.setResult(RESULT_OK);
        }
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            // Edit is started with startActivity, so no result comes back and this screen stays
            // open.
            case R.id.rlEditTransaction:
                i = new Intent(activity, NewCashTransactionActivity.class);
                i.putExtra("isFromDetails", true);
                i.putExtra("TransactionBean", transaction);
                startActivity(i);
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.rlSplitTransaction:
                // Both branches use request code 500. The isCommonCategory branch takes category
                // names from fields rather than from the category and subcategory, and sends no header color.
                if (isCommonCategory) {
                    i = new Intent(activity, SplitTransactionNewActivity.class);
                    i.putExtra("transactionId", transaction.getTransactionId());
                    i.putExtra("transactionRef", transaction.getReference());
                    i.putExtra("transactionDescription", transaction.getDescription());
                    i.putExtra("subCategoryName", subCategoryName);
                    i.putExtra("categoryName", categoryName);
                    i.putExtra("transactionAmountCurrency", transaction.getCurrency() + " " + transaction.getAmount());
                    activity.startActivityForResult(i, 500);
                } else {
                    i = new Intent(activity, SplitTransactionNewActivity.class);
                    i.putExtra("transactionId", transaction.getTransactionId());
                    i.putExtra("transactionRef", transaction.getReference());
                    i.putExtra("transactionDescription", transaction.getDescription());
                    i.putExtra("subCategoryName", transaction.getSubCategory().getSubCategoryName());
                    i.putExtra("categoryName", transaction.getCategory().getCategoryName());
                    i.putExtra("transactionAmountCurrency", transaction.getCurrency() + " " + transaction.getAmount());
                    i.putExtra("headerColor", transaction.getCategory().getColor());
                    activity.startActivityForResult(i, 500);
                }

                break;
            case R.id.rlRecategorize:
                // Request code 600 lets onActivityResult pass a successful recategorize back to
                // the caller. The common-category branch sends the stored selectedSubCategoryId;
                // the other branch sends the transaction's own subcategory id.
                if (isCommonCategory) {
                    i = new Intent(activity, MyCommonCategoryActivity.class);
                    i.putExtra("transactionId", transaction.getTransactionId());
                    i.putExtra("selectedSubCategoryId", selectedSubCategoryId);
                    activity.startActivityForResult(i, 600);

                } else {
                    i = new Intent(activity, MyCommonCategoryActivity.class);
                    i.putExtra("transactionId", transaction.getTransactionId());
                    i.putExtra("selectedSubCategoryId", transaction.getSubCategory().getSubCategoryId());
                    activity.startActivityForResult(i, 600);

                }


                break;
            case R.id.rlDeleteTransaction:
                // The image lookup must succeed before the transaction delete starts. Failures in
                // either step show a message and the screen stays open.
                lookupTask = new DeleteImageTask(activity, transaction.getTransactionId(), new DeleteImageTask.Callback() {

                    @Override
                    public void onSuccess(Object response) {
                        deleteTask = new DeleteTransactionTask(activity, transaction.getTransactionId(), new DeleteTransactionTask.Callback() {

                            @Override
                            public void onSuccess(Object response) {
                                BankingUtils.showToast(activity, "Successfully deleted");

                                // RESULT_OK tells the caller the transaction was deleted. It is
                                // set before finish so that it is delivered.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(Object error) {
                                BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                            }
                        });

                        deleteTask.execute();
                    }

                    @Override
                    public void onFailure(Object error) {
                        BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                    }
                });

                lookupTask.execute();

                break;
            default:
                break;
        }
    }
}
