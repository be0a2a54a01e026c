/*
 * Shows one transaction's details and offers actions on it, in one of two modes chosen by the
 * "FromPFM" extra. In PFM mode the screen is filled from a FilteredTransaction bean and the
 * category colour passed in. Otherwise it is filled from a positional string array and an
 * AccountBean, and, when the PFM preference is on, from an optional PfmEntry whose split children
 * loadSplitChildren fetches. onClick starts the recategorize, split, edit, delete, receipt and
 * cheque flows, and onActivityResult turns a successful child result into result code 456 for this
 * screen's caller. The split and delete callbacks share the sessionExpired flag to choose between
 * an enrollment dialog and a prompt.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.ImageViewerActivity;
import com.norletec.application.R;
import com.norletec.application.adapters.StatementChildAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.MyCommonCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.NewCashTransactionActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.TransactionSplitTask;
import com.norletec.application.tasks.DeleteTransactionTask;
import com.norletec.application.model.FilteredTransaction;
import com.norletec.application.model.PfmEntry;
import com.norletec.application.accounts.ChequeFetchTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.MyTextView;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TransactionDetails extends GlobalLogoutActivity implements View.OnClickListener {
    String subCategoryName;
    boolean fromLockedAmount;
    /**
     * Filled only in PFM mode. The edit, delete and receipt rows are made visible only in that
     * mode, so their handlers read this bean only when it has been set.
     */
    FilteredTransaction transactionBean;
    String categoryName, headerColor;

    LinearLayout backButton;

    LinearLayout transRefLayout, headerLayout;
    RelativeLayout mainHeader,
            checkBookRequestLayout,
            splitTransactionLayout,
            recategorizeLayout,
            editTransactionLayout,
            deleteTransactionLayout,
            previewReceiptLayout;
    TextView transNameView,
            accountNumberView,
            transDateView,
            transValueDateView,
            transRefView,
            transDescView,
            transAmountView,
            transCurrencyView,
            headerTitleView;
    View checkBookRequestView,
            splitTransactionView,
            recategorizeView,
            deleteTransactionView,
            editTransactionView,
            checkReceiptView,
            transactionRefView;
    AccountBean accountBean;

    boolean fromHome = false;
    boolean fromChequesStatements = false;
    String cardTitle;
    /**
     * Positional details used outside PFM mode: index 0 is the date, 1 the name and description, 2
     * the reference, 3 the value date and 4 the amount. Later entries feed the cheque check and
     * shift down by one when the screen is opened from cheque statements.
     */
    String[] transactionDetailsArgs;
    Activity activity;
    boolean fromLoan = false;
    boolean fromPfm = false;
    /**
     * Categorised counterpart of the statement line outside PFM mode, read only when the PFM
     * preference is on. Its id drives recategorizing, splitting and loading the split children.
     */
    PfmEntry pfmTransaction;
    RecyclerView splitChildrenList;
    /**
     * Latest split-children load, kept so that a reload can cancel it first.
     */
    TransactionSplitTask splitLoader;
    /**
     * Built once in initViews and reused by every reload of the split children.
     */
    TransactionSplitTask.SplitCallback splitCallback;
    RelativeLayout splitTitleLayout;
    DeleteTransactionTask deleteTask;
    // PFM fields
    LinearLayout categoryLayout;
    MyTextView categoryText;
    View categoryView;
    String selectedSubCategoryId;
    /**
     * False until the user has been through one enrollment dialog after a 401. While it is true, a
     * further 401 shows the enrollment prompt instead, and any non-401 split error clears it.
     */
    boolean sessionExpired = false;

    /**
     * Reads the intent extras, binds the views, fills them for the active mode and then decides
     * which action rows show. It needs the layout to be set already and the intent to carry
     * extras.
     */
    private void initViews()
    {
        activity = this;
        fromLoan = false;
        transactionDetailsArgs = getIntent().getExtras().getStringArray("transaction_details");
        accountBean = (AccountBean) getIntent().getExtras().getSerializable("accountBean");
        cardTitle = getIntent().getExtras().getString("card_title");
        fromLockedAmount = getIntent().getExtras().getBoolean("isFromLockedAmount");
        // PFM views
        categoryLayout = (LinearLayout)findViewById(R.id.llCategory);
        categoryText = (MyTextView)findViewById(R.id.tvCategory);
        categoryView = findViewById(R.id.viewCategory);
        try{
            fromPfm = getIntent().getExtras().getBoolean("FromPFM", false);
        } catch (Exception e) {
            e.printStackTrace();
            fromPfm = false;
        }
        // PFM-mode extras: the transaction bean, the selected sub-category id, the category and
        // sub-category names, and the header colour chosen by the caller.
        if(fromPfm){
            transactionBean = (FilteredTransaction) getIntent().getExtras().getSerializable("TransactionsListBean");
            selectedSubCategoryId = getIntent().getExtras().getString("selectedSubCategoryId");
            subCategoryName = getIntent().getExtras().getString("subCategoryName");
            categoryName = getIntent().getExtras().getString("categoryName");
            headerColor = getIntent().getExtras().getString("headerColor");
        }
        try{
            fromChequesStatements = getIntent().getExtras().getBoolean("fromChequesStatements");
        }catch (Exception e){
            e.printStackTrace();
            fromChequesStatements = false;
        }

        splitTitleLayout = (RelativeLayout) findViewById(R.id.rlSplitTitle);
        splitChildrenList = (RecyclerView) findViewById(R.id.rvSplitChildren);
        splitChildrenList.setNestedScrollingEnabled(false);
        transactionRefView = (View) findViewById(R.id.viewTransactionReference);
        transRefLayout = (LinearLayout) findViewById(R.id.llTransactionReference);
        backButton = (LinearLayout)findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        headerLayout = (LinearLayout)findViewById(R.id.transDetailsHeader);
        mainHeader = (RelativeLayout)findViewById(R.id.mainRelHeader);
        headerTitleView = (TextView)findViewById(R.id.headerTitle);
        headerTitleView.setText("My Account");
        transNameView = (TextView)findViewById(R.id.transName);
        accountNumberView = (TextView)findViewById(R.id.accountNumber);
        transDateView = (TextView)findViewById(R.id.transDateTxt);
        transValueDateView = (TextView)findViewById(R.id.transValueDateTxt);
        transRefView = (TextView)findViewById(R.id.transRefTxt);
        transDescView = (TextView)findViewById(R.id.transDescTxt);
        transAmountView = (TextView)findViewById(R.id.transAmountTxt);
        transCurrencyView = (TextView)findViewById(R.id.transCurrencyTxt);
        checkBookRequestLayout = (RelativeLayout)findViewById(R.id.rlCheckBookRequest);
        checkBookRequestLayout.setOnClickListener(this);
        recategorizeLayout = (RelativeLayout)findViewById(R.id.rlRecategorize);
        recategorizeLayout.setOnClickListener(this);
        splitTransactionLayout =(RelativeLayout) findViewById(R.id.rlSplitTransaction);
        splitTransactionLayout.setOnClickListener(this);

        editTransactionLayout=(RelativeLayout) findViewById(R.id.rlEditTransaction);
        editTransactionLayout.setOnClickListener(this);
        deleteTransactionLayout=(RelativeLayout) findViewById(R.id.rlDeleteTransaction);
        deleteTransactionLayout.setOnClickListener(this);
        checkBookRequestView = (View) findViewById(R.id.vCheckBookRequest);
        splitTransactionView = (View) findViewById(R.id.vSplitTransaction);
        recategorizeView = (View) findViewById(R.id.vRecategorize);
        editTransactionView=(View) findViewById(R.id.vEditTransaction);
        deleteTransactionView=(View) findViewById(R.id.vDeleteTransaction);
        previewReceiptLayout=(RelativeLayout) findViewById(R.id.rlPreviewReceipt);
        checkReceiptView=(View) findViewById(R.id.vCheckReceipt);


        previewReceiptLayout.setOnClickListener(this);

        if (fromPfm) {
            categoryLayout.setVisibility(View.VISIBLE);
            categoryView.setVisibility(View.VISIBLE);
            categoryText.setText(categoryName);
            recategorizeLayout.setVisibility(View.VISIBLE);
            splitTransactionLayout.setVisibility(View.VISIBLE);
            recategorizeView.setVisibility(View.VISIBLE);
            splitTransactionView.setVisibility(View.VISIBLE);
            // Timestamps arrive as yyyy-MM-dd'T'HH:mm:ss and are shown as day, short month name
            // and year. A value that fails to parse leaves the date view with its layout text.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");
            try {
                Date d = dateFormat.parse(transactionBean.getTransactionDate());
                transDateView.setText(dateFormat2.format(d));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            try {
                // An empty value date falls back to the transaction date, so both rows then show
                // the same day.
                if(transactionBean.getValueDate().equals("")){
                    Date d = dateFormat.parse(transactionBean.getTransactionDate());
                    transValueDateView.setText(dateFormat2.format(d));
                }else{
                    Date d = dateFormat.parse(transactionBean.getValueDate());
                    transValueDateView.setText(dateFormat2.format(d));
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            accountNumberView.setText("acct#"+transactionBean.getAccountNumber());
            // The account number "cash" marks a cash entry. Its number is hidden, and only such
            // entries get the edit and delete rows.
            if(transactionBean.getAccountNumber().equals("cash")){
                accountNumberView.setVisibility(View.GONE);
                editTransactionLayout.setVisibility(View.VISIBLE);
                deleteTransactionLayout.setVisibility(View.VISIBLE);
            }
            else{
                accountNumberView.setVisibility(View.VISIBLE);
                editTransactionLayout.setVisibility(View.GONE);
                deleteTransactionLayout.setVisibility(View.GONE);
            }
            // The receipt row appears only for a non-null, non-empty receipt URI, which the
            // preview handler later passes to the image viewer.
            if(transactionBean.getReceiptUri()!=null&&!transactionBean.getReceiptUri().equals("")){
                previewReceiptLayout.setVisibility(View.VISIBLE);
            }else{
                previewReceiptLayout.setVisibility(View.GONE);

            }
            transNameView.setText(transactionBean.getDescription());
            transDescView.setText(transactionBean.getDescription());
            // With no reference, both the row and its divider are hidden, although "-" is still
            // written into the text view.
            if (transactionBean.getReference().equals("")) {
                transRefView.setText("-");
                transactionRefView.setVisibility(View.GONE);
                transRefLayout.setVisibility(View.GONE);
            } else {
                transRefView.setText(transactionBean.getReference());
                transactionRefView.setVisibility(View.VISIBLE);
                transRefLayout.setVisibility(View.VISIBLE);
            }
            // The amount always gets a leading minus, and every ".00" in the formatted text is
            // removed. A formatted "1,250.00" therefore shows as "-1,250", while "1,250.50" keeps
            // its decimals.
            transAmountView.setText("-" + AppHelper.formatThousands("" + transactionBean.getAmount()).replace(".00", ""));
            transCurrencyView.setText(transactionBean.getCurrency());

            // headerColor must be a colour string that Color.parseColor accepts, such as
            // "#RRGGBB".
            headerLayout.setBackgroundColor(Color.parseColor(headerColor));
        } else {
            // Outside PFM mode the views take the array entries as they are, with no date or
            // amount reformatting.
            transNameView.setText(transactionDetailsArgs[1]);
            transDateView.setText(transactionDetailsArgs[0]);
            transValueDateView.setText(transactionDetailsArgs[3]);
            transDescView.setText(transactionDetailsArgs[1]);
            transRefView.setText(transactionDetailsArgs[2]);
            transAmountView.setText(transactionDetailsArgs[4]);


            // Condition to show CheckBookRequest
        try{
            // The check-book row appears when either the reference entry or the description entry
            // is non-blank. A short array or a null entry throws, is caught, and leaves the row as
            // the layout set it.
            if(!fromChequesStatements){
                String refId= transactionDetailsArgs[6];
                String descId=transactionDetailsArgs[7];

                if (!refId.trim().isEmpty() || !descId.trim().isEmpty()) {
                    checkBookRequestLayout.setVisibility(View.VISIBLE);
                    checkBookRequestView.setVisibility(View.VISIBLE);
                }

            } else {
                String refId = transactionDetailsArgs[5];
                String descId = transactionDetailsArgs[6];

                if (!refId.trim().isEmpty() || !descId.trim().isEmpty()) {
                    checkBookRequestLayout.setVisibility(View.VISIBLE);
                    checkBookRequestView.setVisibility(View.VISIBLE);
                }

            }
        }catch (Exception e){
        e.printStackTrace(); }

            try{
                fromLoan = getIntent().getExtras().getBoolean("fromLoan",false);
            }catch (Exception e){
                fromLoan = false;
                e.printStackTrace();
            }
            try{
                // fromHome defaults to true here, unlike the field's initial false. Callers that
                // omit the extra therefore keep the card-specific header chosen below.
                fromHome = getIntent().getExtras().getBoolean("fromHome",true);
            }catch (Exception e){
                fromLoan = false;
                e.printStackTrace();
            }

            // In this mode the account number and currency come from the AccountBean, so the
            // caller must send one.
            accountNumberView.setText("acct # " + accountBean.getAccNumber());
            transCurrencyView.setText(accountBean.getCurr());

            // The header image and colour follow the card title, and fromLoan is consulted only
            // when no title matched. The fallback reads the stored header preference as a drawable
            // resource id, so that value must be an integer string.
            if(cardTitle.equals("TDA")){
                mainHeader.setBackgroundResource(R.drawable.term_dep_acc_card_img_header);
                headerLayout.setBackgroundColor(Color.parseColor("#A28855"));
            }else if(cardTitle.equals("Current Accounts Summary")){
                mainHeader.setBackgroundResource(R.drawable.checking_acc_card_img_header);
                headerLayout.setBackgroundColor(Color.parseColor("#9F2440"));
            }else if(cardTitle.equals("Credit Card Accounts Summary")){
                mainHeader.setBackgroundResource(R.drawable.crd_card_acc_card_img_header);
                headerLayout.setBackgroundColor(Color.parseColor("#3C4C82"));
            } else if (fromLoan) {
                mainHeader.setBackgroundResource(R.drawable.loans_acc_card_img_header);
                headerLayout.setBackgroundColor(Color.parseColor("#477B36"));
            } else {
                String backImg = AppPreferences.getInstance(this).getPref(AppPreferences.headerBackgroundKey);
                int imgID = Integer.parseInt(backImg);
                mainHeader.setBackgroundResource(imgID);
            }

            // Every PFM-only action row starts hidden in this mode; the categorisation block below
            // may show some of them again.
            recategorizeLayout.setVisibility(View.GONE);
            splitTransactionLayout.setVisibility(View.GONE);
            recategorizeView.setVisibility(View.GONE);
            splitTransactionView.setVisibility(View.GONE);
            editTransactionLayout.setVisibility(View.GONE);
            deleteTransactionLayout.setVisibility(View.GONE);
            previewReceiptLayout.setVisibility(View.GONE);


            // Show PFM categorization when PFM is on
            if (AppPreferences.getInstance(activity).isPfm() && !fromChequesStatements) {
                pfmTransaction = (PfmEntry) getIntent().getSerializableExtra("transaction_pfm_details");
                // Categorisation appears only when the PFM preference is on, the screen did not
                // come from cheque statements, and the PfmEntry extra exists with a non-empty
                // transaction id.
                if (pfmTransaction != null && pfmTransaction.getTransactionId() != null && !pfmTransaction.getTransactionId().isEmpty()) {
                    categoryLayout.setVisibility(View.VISIBLE);
                    categoryView.setVisibility(View.VISIBLE);

                    try {
                        // The category colour is stored without its '#'. A colour that cannot be
                        // parsed is logged and leaves the header colour chosen above.
                        headerLayout.setBackgroundColor(Color.parseColor("#" + pfmTransaction.getCategory().getColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    categoryText.setText(pfmTransaction.getCategory().getCategoryName());

                    // An unsplit entry can be recategorised or split. A split entry instead lists
                    // its children under a title, loaded by TransactionSplitTask into
                    // splitCallback.
                    if (!pfmTransaction.isSplit()) {
                        recategorizeLayout.setVisibility(View.VISIBLE);
                        splitTransactionLayout.setVisibility(View.VISIBLE);
                        recategorizeView.setVisibility(View.VISIBLE);
                        splitTransactionView.setVisibility(View.VISIBLE);
                    } else {
                        splitTitleLayout.setVisibility(View.VISIBLE);
                        splitChildrenList.setVisibility(View.VISIBLE);
                        splitCallback = new TransactionSplitTask.SplitCallback() {
                            @Override
                            public void onError(final Object error) {
                                // The first 401 offers the enrollment dialog, whose confirm action
                                // marks the session as expired and retries the load. A 401 after
                                // that shows the prompt instead. Any other error only clears the
                                // flag and shows nothing to the user.
                                if (((String) error).equals("401")) {
                                    if (sessionExpired) {
                                        BankingUtils.showEnrollmentPrompt(activity);
                                    } else {
                                        BankingUtils.showEnrollmentDialog(activity, new Runnable() {
                                            @Override
                                            public void run() {
                                                sessionExpired = true;
                                                loadSplitChildren();
                                            }
                                        }, new Runnable() {
                                            @Override
                                            public void run() {}
                                        });
                                    }
                                } else {
                                    sessionExpired = false;
                                }
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onSuccess(Object result) {
                                // Each successful load replaces the list's adapter with a new one
                                // built from the returned children and the account bean.
                                ArrayList children = (ArrayList) result;
                                splitChildrenList.setAdapter(new StatementChildAdapter(activity, children, accountBean));
                            }
                        };
                        loadSplitChildren();
                    }
                }
            }
        }
        // This also runs in PFM mode, because fromHome is read only in the other branch and stays
        // false there. The header image then comes from the stored preference, and the PFM colour
        // on headerLayout is kept. Outside PFM mode, a false fromHome replaces the card colour
        // with a fixed one.
        if(!fromHome){
            String backImg = AppPreferences.getInstance(this).getPref(AppPreferences.headerBackgroundKey);
            int imgID = Integer.parseInt(backImg);
            mainHeader.setBackgroundResource(imgID);
            if(!fromPfm){
                headerLayout.setBackgroundColor(Color.parseColor("#9F2440"));
            }
        }

    }

    /**
     * Starts a fresh split-children load for pfmTransaction, first asking any earlier loader to
     * cancel. It needs pfmTransaction and splitCallback to be set, which initViews does only for a
     * split PfmEntry.
     */
    public void loadSplitChildren() {
        if (splitLoader != null) {
            splitLoader.cancel(true);
        }
        splitLoader = new TransactionSplitTask(activity, false, pfmTransaction.getTransactionId(), splitCallback);
        splitLoader.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 500, 600 and 444 come from the split, recategorize and edit launches in onClick. A
        // successful one closes this screen with result 456 so the caller sees the change. A
        // successful 456 instead keeps the screen open, records the same result for later and
        // reloads the split children.
        if ((requestCode == 500 || requestCode == 600 || requestCode == 444) && resultCode == RESULT_OK) {
            activity.setResult(456);
            activity.finish();
        } else if (requestCode == 456 && resultCode == RESULT_OK) {
            activity.setResult(456);
            BankingUtils.showToastWithDuration(activity, "This action will be reflected in the My Expenses section only.", Toast.LENGTH_LONG);
            loadSplitChildren();
        }
    }

    @Override
    public void onClick(View v) {
        // The split, recategorize and edit launches use the request codes that onActivityResult
        // checks. The cheque fetch and the receipt preview expect no result.
        switch (v.getId()) {

            case R.id.backBtn:
                finish();
                break;
            case R.id.rlCheckBookRequest:
                // The cheque fetch gets the caller's page and position extras, which are null if
                // they were not sent, along with the raw details array and the source flag.
                String page = getIntent().getStringExtra("page");
                String position = getIntent().getStringExtra("position");
                new ChequeFetchTask(activity,position,page,transactionDetailsArgs,fromChequesStatements).execute();
                break;
            case R.id.rlRecategorize:
                // In PFM mode the ids come from the bean and the sub-category extra. Otherwise
                // they come from pfmTransaction, whose row is shown only when the categorisation
                // conditions held.
                if (fromPfm) {
                    Intent intent = new Intent(activity, MyCommonCategoryActivity.class);
                    intent.putExtra("transactionId", transactionBean.getTransactionId());
                    intent.putExtra("selectedSubCategoryId", selectedSubCategoryId);
                    activity.startActivityForResult(intent, 600);
                    break;
                }

                Intent intent = new Intent(activity, MyCommonCategoryActivity.class);
                intent.putExtra("transactionId", pfmTransaction.getTransactionId());
                intent.putExtra("selectedSubCategoryId", pfmTransaction.getSubCategory().getSubCategoryId());
                activity.startActivityForResult(intent, 600);
                break;
            case R.id.rlSplitTransaction:
                if (fromPfm) {
                    Intent splitIntent = new Intent(activity, SplitTransactionNewActivity.class);
                    splitIntent.putExtra("transactionId", transactionBean.getTransactionId());
                    splitIntent.putExtra("transactionRef", transactionBean.getReference());
                    splitIntent.putExtra("transactionDescription", transactionBean.getDescription());
                    splitIntent.putExtra("subCategoryName", subCategoryName);
                    splitIntent.putExtra("categoryName", categoryName);
                    splitIntent.putExtra("transactionAmountCurrency", transactionBean.getCurrency() + " " + transactionBean.getAmount());
                    splitIntent.putExtra("headerColor", headerColor);
                    activity.startActivityForResult(splitIntent, 500);
                    break;
                }

                // In this mode the description is sent as an empty string, and the stored category
                // colour gets its missing '#' prefix.
                Intent infoIntent = new Intent(activity, SplitTransactionNewActivity.class);
                infoIntent.putExtra("transactionId", pfmTransaction.getTransactionId());
                infoIntent.putExtra("transactionRef", pfmTransaction.getReference());
                infoIntent.putExtra("transactionDescription", "");
                infoIntent.putExtra("subCategoryName", pfmTransaction.getSubCategory().getSubCategoryName());
                infoIntent.putExtra("categoryName", pfmTransaction.getCategory().getCategoryName());
                infoIntent.putExtra("transactionAmountCurrency", pfmTransaction.getCurrency() + " " + pfmTransaction.getAmount());
                infoIntent.putExtra("headerColor", "#" + pfmTransaction.getCategory().getColor());
                activity.startActivityForResult(infoIntent, 500);
                break;


            case R.id.rlEditTransaction:
                // The edit screen receives the whole bean; a successful save returns as 444 and
                // closes this screen.
                Intent ointent = new Intent(activity, NewCashTransactionActivity.class);
                ointent.putExtra("isFromDetails",true);
                ointent.putExtra("TransactionBean",transactionBean);
                startActivityForResult(ointent,444);

                break;

            case R.id.rlDeleteTransaction:
                // Deletion runs only after YES is pressed; NO just dismisses the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("Delete Transaction")
                        .setMessage("Are you sure you want to delete this transaction?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // proceed with delete
                                deleteTask = new DeleteTransactionTask(activity, transactionBean.getTransactionId(), new DeleteTransactionTask.Callback() {
                                    @Override
                                    public void onFailure(Object error) {
                                        try{
                                        // A 401 shows the enrollment dialog once, and its confirm
                                        // action only sets the flag without retrying; later 401s
                                        // show the prompt. Other errors appear as a toast. An
                                        // error that is not a String fails the cast and is only
                                        // logged.
                                        if (((String)error).equals("401")) {
                                            if (sessionExpired) {
                                                BankingUtils.showEnrollmentPrompt(activity);
                                            } else {
                                                BankingUtils.showEnrollmentDialog(activity, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sessionExpired = true;
                                                    }
                                                }, new Runnable() {
                                                    @Override
                                                    public void run() {}
                                                });
                                            }
                                        } else {
                                            sessionExpired = false;
                                            AppHelper.showToast(activity, (String)error);
                                        }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        // On success this screen ends with RESULT_OK, which the
                                        // caller receives directly rather than as the 456 used by
                                        // onActivityResult.
                                        BankingUtils.showToast(activity, "Successfully deleted");
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                                deleteTask.execute();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // cancelled
                            }
                        }).show();

                break;

            case R.id.rlPreviewReceipt:
                // This handler is reachable only in PFM mode, where the row is shown for a
                // non-empty receipt URI.
                Intent imgintent = new Intent(activity, ImageViewerActivity.class);
                imgintent.putExtra("image_viewer_uri", transactionBean.getReceiptUri());
                imgintent.putExtra("is_cdn_picture", true);
                startActivity(imgintent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view in it.
        setContentView(R.layout.transaction_details);
        initViews();
    }
}
