package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.fragments.SplitDataFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.SplitTransactionDisplayFragment;
import com.norletec.application.ebanking_activities.enrollement.tasks.SplitTransactionTask;
import com.norletec.application.model.SplitItem;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Activity for splitting a PFM transaction into multiple items.
 *
 * @see SplitDataFragment
 * @see SplitTransactionDisplayFragment
 * @see SplitTransactionTask
 */
public class SplitTransactionActivity extends GlobalLogoutActivity implements View.OnClickListener {

    /** Main header container; its background takes the header color. */
    RelativeLayout headerLayout;
    /** Progress overlay passed to the split task. */
    RelativeLayout progressLayout;

    /** Callback for split-save operation results. */
    SplitTransactionTask.SplitCallback splitCallback;

    /** Add-split button. */
    ImageView fabButton;

    /** Whether the current session has expired and a re-login was already attempted. */
    boolean retryAfterUnauthorized = false;

    /** List of split items. */
    public ArrayList<SplitItem> transactionItems = new ArrayList<>();
    /** Description of the transaction being split. */
    String transactionDescription;
    /** Active amount text in the format {@code "150.00"}; recalculated by {@link #updateRemainingAmount()}. */
    String totalAmountText;
    /** Transaction ID, passed to the split task. */
    String transactionId;
    /** Transaction reference number displayed on the header. */
    String transactionRef;
    /** Transaction amount with currency, format {@code "150.00 USD"}. */
    String transactionAmountCurrency;
    /** Color string for the screen header background. */
    String headerColor;
    /** Category name shown as the header title. */
    String categoryName;
    /** Sub-category name (received but unused directly). */
    String subCategoryName;

    /** Numeric value of the split amount, adjusted by {@link #adjustAmount(float, boolean)}. */
    float totalAmount;

    /** Reference to this activity for use in inner callbacks. */
    SplitTransactionActivity selfActivity;

    /** TextView displaying the transaction description. */
    TextView splitButton;
    /** TextView displaying the remaining amount with currency. */
    TextView transAmountTV;
    /** TextView displaying the transaction reference number. */
    TextView amountRefTv;

    /** Fragment manager used to look up fragments by tag. */
    private FragmentManager fm = getSupportFragmentManager();
    /** Fragment transaction begun when the activity is created. */
    FragmentTransaction ft = fm.beginTransaction();

    /** Whether the user has made changes that have not been saved yet. */
    public boolean hasUnsavedChanges = false;
    /** {@code true} once the split data (add) fragment has been requested. */
    public boolean inSplitData = false;
    /** {@code true} while the split display fragment is showing. */
    public boolean inSplitDisplay = false;

    /**
     * Initialises all UI components: header views, FAB, progress overlay,
     * and the split-save callback that handles success and 401 errors.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.headerTitle)).setText(categoryName);
        headerLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);
        // headerColor comes from the intent and must be a string Color.parseColor accepts, such as
        // "#1A2B3C"; a missing or malformed value throws here and the screen never opens.
        headerLayout.setBackgroundColor(Color.parseColor(headerColor));

        splitButton = (TextView) findViewById(R.id.tvTransactionDescription);
        amountRefTv = (TextView) findViewById(R.id.tvTransactionReference);
        transAmountTV = (TextView) findViewById(R.id.tvAmountCurrency);

        splitButton.setText(transactionDescription);

        // The reference row is hidden when the reference is null or empty.
        if (transactionRef != null && !transactionRef.isEmpty()) {
            amountRefTv.setText("Transaction #" + transactionRef);
        } else {
            amountRefTv.setVisibility(View.GONE);
        }

        // This must run after transAmountTV is bound above, because updateRemainingAmount writes
        // into it.
        updateRemainingAmount();

        fabButton = (ImageView) findViewById(R.id.fab);
        fabButton.setOnClickListener(this);
        fabButton.setImageDrawable(AgeThemeResources.getComposeMessageIcon(selfActivity));

        ((LinearLayout) findViewById(R.id.backBtn)).setOnClickListener(this);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);

        splitCallback = new SplitTransactionTask.SplitCallback() {
            @Override
            public void onError(Object result) {
                // This toast appears for every error, including a 401 that is about to be retried.
                BankingUtils.showToast(selfActivity, "Try again later");
                String error = (String) result;
                // The task reports errors as strings; a result that is not a String throws
                // ClassCastException on the cast above.
                if (error.equals("401")) {
                    // Only one refresh is attempted per streak of 401s. The first 401 refreshes
                    // the session and sets the flag, a second 401 ends the session, and any other
                    // error clears the flag.
                    if (retryAfterUnauthorized) {
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(selfActivity);
                    } else {
                        BankingUtils.runThenRefresh(selfActivity, new Runnable() {
                            @Override
                            public void run() {
                                retryAfterUnauthorized = true;
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    retryAfterUnauthorized = false;
                }
            }

            @Override
            public void onSuccess(Object result) {
                BankingUtils.showCenteredToast(selfActivity, "Transaction was successfully split", Toast.LENGTH_LONG);
                // The launching intent is returned unchanged with RESULT_OK, so the caller gets
                // back its own extras.
                Intent returnIntent = getIntent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        };
    }

    /**
     * Handles back navigation depending on the current fragment and unsaved-change state.
     * Prompts the user to confirm discarding changes if there are unsaved changes,
     * or navigates back to the display fragment if the add fragment is visible.
     */
    @Override
    public void onBackPressed() {
        // Unsaved changes take precedence over fragment state: the user must confirm before
        // leaving, whatever fragment is showing.
        if (hasUnsavedChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(selfActivity);
            builder.setMessage("Do you want to discard changes on split?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // This calls the superclass directly. Calling onBackPressed() here would
                    // re-enter this override while hasUnsavedChanges is still true and open the
                    // dialog again.
                    SplitTransactionActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else if (inSplitData) {
            // With no split items, back leaves the activity instead of returning to the display
            // fragment.
            if (transactionItems.size() > 0) {
                // Go back to SplitTransactionDisplayFragment
                showFragment(SplitTransactionDisplayFragment.newInstance(), "splitTransactionDisplay");
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles click events for back navigation and the add-split FAB.
     * The FAB requests the {@link SplitDataFragment} to start adding a new item.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.backBtn) {
            onBackPressed();
        }
        else if (id == R.id.fab) {
            // Opening the add form clears the unsaved flag and marks the add fragment as
            // requested, so back is routed through the inSplitData branch.
            hasUnsavedChanges = false;
            inSplitData = true;
            showFragment(SplitDataFragment.newInstance(totalAmountText, false,0, null), "splitData");
        }
    }

    /**
     * Reads all transaction details from the launching intent and initialises views.
     * Expects extras: "transactionId", "transactionRef", "transactionDescription",
     * "subCategoryName", "categoryName", "transactionAmountCurrency", and "headerColor".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_transaction);
        // selfActivity must be set before initViews, which passes it to AgeThemeResources and
        // captures it in the callbacks.
        selfActivity=this;
        transactionId = getIntent().getStringExtra("transactionId");
        transactionRef = getIntent().getStringExtra("transactionRef");
        transactionDescription = getIntent().getStringExtra("transactionDescription");
        subCategoryName = getIntent().getStringExtra("subCategoryName");
        categoryName = getIntent().getStringExtra("categoryName");
        transactionAmountCurrency = getIntent().getStringExtra("transactionAmountCurrency");
        // All extras are read before initViews, which uses categoryName, headerColor,
        // transactionDescription, transactionRef and transactionAmountCurrency.
        headerColor = getIntent().getStringExtra("headerColor");

        initViews();
    }

    /**
     * Begins a transaction and looks up the fragment with the given tag;
     * nothing is committed.
     *
     * @param fragment The fragment to display
     * @param tag      Unique tag to identify the fragment
     */
    public void showFragment(Fragment fragment, String tag) {
        if (getSupportFragmentManager() != null) {
            getSupportFragmentManager().beginTransaction();
            fm.findFragmentByTag(tag);
        }
    }

    /**
     * Stores the full amount in {@link #totalAmount} and {@link #totalAmountText}, subtracts
     * all split item amounts and shows the remainder in {@link #transAmountTV}.
     */
    public void updateRemainingAmount() {
        // transactionAmountCurrency must be "amount currency" separated by a space, e.g. "150.00
        // USD" gives "150.00" and "USD". Without a space the [1] index throws.
        totalAmountText = transactionAmountCurrency.split(" ")[0];
        String currency = transactionAmountCurrency.split(" ")[1];
        Float total = Float.valueOf(totalAmountText);
        // The full amount is stored before items are subtracted, so adjustAmount always starts
        // from the whole transaction amount, not the remainder.
        totalAmount = total;
        // Each item amount is the leading token of getAmount(). For example, 150.00 with items of
        // 100.00 and 30.00 leaves 20.0.
        BigDecimal remaining = new BigDecimal(totalAmountText);
        for (SplitItem splitItem : transactionItems) {
            String splitAmountValue = splitItem.getAmount().split(" ")[0];
            remaining = remaining.subtract(new BigDecimal(splitAmountValue));
        }
        total = remaining.floatValue();
        // Zero is compared exactly on a float. Any nonzero remainder is shown with a leading "-",
        // e.g. "-" followed by the formatted "20.0".
        if ( total == 0){
            transAmountTV.setText(String.format("%s %s", AppHelper.formatThousands(total+""), currency));
        }else {
            transAmountTV.setText(String.format("-%s %s", AppHelper.formatThousands(total + ""), currency));
        }

    }

    /** Returns the raw total amount string (format {@code "150.00"}, no currency). */
    public String getAmount(){
        return totalAmountText;
    }

    /**
     * Parses the remaining amount from the {@link #transAmountTV} display string,
     * stripping the minus sign and comma characters.
     *
     * @return the remaining split amount as a Float
     */
    public Float getAmountValue(){
        // This reverses the display format by taking the first token and dropping "-" and ",". For
        // example, "-1,250.5 USD" gives 1250.5. The sign is lost, so this returns the magnitude.
        return Float.valueOf(transAmountTV.getText().toString().split(" ")[0].replace("-","").replace(",", ""));
    }

    /**
     * Sets the amount text on the transaction amount TextView.
     *
     * @param textAmount The amount text to display.
     */
    public void setAmountText(String textAmount){
        // The amount stays the first space-separated token, so getAmountValue can still parse it.
        transAmountTV.setText(textAmount+"  "+transactionAmountCurrency.split(" ")[1]);
    }

    /**
     * Adjusts the amount by adding or subtracting a value and updates the UI.
     *
     * @param amount  The amount to adjust the amount by.
     * @param isAdd   {@code true} to add the amount, {@code false} to subtract it.
     */
    public void adjustAmount(float amount, boolean isAdd) {
        // This works on totalAmount only; transactionItems is not consulted, and the next
        // updateRemainingAmount resets totalAmount to the full amount.
        if (isAdd) {
            totalAmount += amount;
        } else {
            totalAmount -= amount;
        }

        if (totalAmount == 0) {
            transAmountTV.setText(String.format("%s %s", AppHelper.formatThousands(totalAmount + ""), transactionAmountCurrency.split(" ")[1]));
        } else {
            transAmountTV.setText(String.format("-%s %s", AppHelper.formatThousands(totalAmount + ""), transactionAmountCurrency.split(" ")[1]));
        }
    }

    /** Launches a {@link SplitTransactionTask} to persist all split items on the server. */
    public void submitSplit(){
        // splitCallback must already exist from initViews; the task reports success or failure
        // only through it.
        new SplitTransactionTask(this, splitCallback, transactionId, progressLayout,  splitFlag, transactionItems).execute();
    }

    /** Flag passed to the split task; never set in this activity. */
    boolean splitFlag;
}
