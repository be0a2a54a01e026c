/*
 * Runs a form that creates a monthly budget for a spending category, or edits one when launched
 * with "isEdit" (a Budget extra) or "isSelected" (a TransferResponse extra). onCreate settles the
 * target month, binds the views and, in the two edit modes, locks the category and month while
 * prefilling the amount. The category comes from MyCategoryBudgetActivity (request 100) and the
 * month from a MonthYearPickerDialog. Saving validates the amount and category, then runs a
 * BudgetSaveTask whose callback finishes with the chosen month and year. On a 401 error it retries
 * once after a session refresh. Back checks for unsaved input and asks before discarding it.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.BudgetSaveTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccCategoriesTask;
import com.norletec.application.model.Budget;
import com.norletec.application.model.Category;
import com.norletec.application.model.TransferResponse;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.MonthYearPickerDialog;

import java.util.Calendar;

public class NewBudgetActivity extends GlobalLogoutActivity implements View.OnClickListener{
    LinearLayout backButton;
    RelativeLayout headerLayout, monthPickerLayout,categoryLayout,progressLayout;
    TextView headerTitle,selectCategoryText,pickDateText;
    RelativeLayout saveButton;
    EditText amountInput;
    Category selectedCategory = new Category() ;
    Activity activity;
    BudgetSaveTask saveTask;
    BudgetSaveTask.BudgetCallback saveCallback;
    MccCategoriesTask budgetRequest;
    MccCategoriesTask.CategoriesCallback responseListener;
    /**
     * retrying allows only one retry after a 401; it is cleared on any other error. allMonths
     * follows the switch's listener, but saving reads the switch directly.
     */
    boolean retrying = false,allMonths,dateChanged;
    String categoryId = "",amount = "";
    SwitchCompat allMonthsSwitch;
    boolean editMode = false, fromSelection = false;
    Calendar calendar = Calendar.getInstance();
    /**
     * A dirty flag that is set by picking a category, toggling the switch or picking a month.
     * Typing in the amount field does not set it; typed text is compared against originalAmount
     * instead.
     */
    boolean amountChanged = false;
    String originalAmount = "";
    private int pickerYear, pickerMonth, pickerDay;
    /**
     * The month is 1-based (1 to 12), unlike Calendar and the picker callbacks, which use 0 to 11.
     */
    int budgetMonth,budgetYear;
    ImageView logoImage,arrowDate,arrowRight;
    DatePickerDialog.OnDateSetListener dateSetListener;
    boolean fromMyBudget = false;
    /**
     * Set only when not launched from the budget list. When true, the edit modes leave the amount
     * field empty instead of prefilling it.
     */
    boolean monthInPast = false;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100){
            try {
                amountChanged = true;
                selectedCategory = (Category) data.getSerializableExtra("MCC_ID");

                selectCategoryText.setText(selectedCategory.getLabel());
                selectCategoryText.setTextColor(Color.parseColor("#000000"));

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // editMode is checked first, so when both flags are set the edit branch decides. Both edit
        // branches strip commas before comparing, so an originalAmount of "1500" and field text
        // "1,500" count as unchanged.
        if(!editMode) {
            if(!fromSelection) {
                // New-budget mode asks before leaving if a category label or any amount text is
                // present.
                if ((selectedCategory != null && !selectedCategory.getLabel().isEmpty()) || !amountInput.getText().toString().isEmpty()) {
                    showDiscardDialog();
                } else {
                    super.onBackPressed();
                }
            }else{
                if(amountChanged||(!amountInput.getText().toString().trim().replace(",","").equals(originalAmount.trim()))){
                    showDiscardDialog();
                }else{
                    super.onBackPressed();
                }
            }
        }else{
            if(amountChanged||(!amountInput.getText().toString().replace(",","").trim().equals(originalAmount.trim()))){
                showDiscardDialog();
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saveBtn:
                try {
                    boolean repeatData = allMonthsSwitch.isChecked();
                    // When the selected category has no code (as in the two edit modes, which only
                    // set id and name), categoryId keeps the value assigned in onCreate.
                    if (selectedCategory.getCode() != null) {
                        categoryId = selectedCategory.getCode();
                    }

                    // The raw field text, commas included, is what gets passed to the save task.
                    amount = amountInput.getText().toString();
                    if (amount.trim().isEmpty()) {
                        BankingUtils.showToast(activity, "Please fill the amount");
                        return;
                    }
                    // Only the exact text "0" is rejected here; other zero-valued text passes this
                    // check.
                    if(amount.trim().equals("0")){
                        BankingUtils.showToast(activity, "Please fill the amount");
                        return;
                    }
                    if (categoryId != null && !categoryId.isEmpty()) {
                        // The empty case has already returned above, so when a category exists
                        // this always reaches saveBudget.
                        if (amount.trim().isEmpty()&&(!amount.trim().equals("0"))) {
                            BankingUtils.showToast(activity, "Please fill the amount");
                        } else {
                            // isFragment is always false from this screen, and the month and year
                            // sent are the current budgetMonth and budgetYear fields.
                            saveBudget(categoryId, amount, repeatData,false,budgetMonth,budgetYear);

                        }
                    } else {
                        BankingUtils.showToast(activity, "Please choose a category");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
                break;
            case R.id.backBtn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_budget);
        try {
            // The default value covers a missing extra; the catch only matters if reading the
            // intent itself throws.
            fromMyBudget = getIntent().getBooleanExtra("fromMyBudgetFragment", false);
        }catch (Exception e){
            e.printStackTrace();
            fromMyBudget = false;
        }

        // For a new budget the month is today's. Both date strings are built without zero padding
        // (month 3 gives "-3-"), and a negative day count from BankingUtils between today's month
        // and the menu's month sets monthInPast.
        if (!fromMyBudget) {
            Calendar calendar = Calendar.getInstance();
            budgetMonth = calendar.get(Calendar.MONTH) + 1;
            budgetYear = calendar.get(Calendar.YEAR);
            String fromDate = budgetYear + "-" + budgetMonth + "-01";
            String toDate = Menu_EbankingActivity.currentYear + "-" + Menu_EbankingActivity.currentMonth + "-01";
            int daysBetween = BankingUtils.daysBetweenDatesWithFormat(fromDate, toDate, "yyyy-MM-dd");
            if(daysBetween<0){
                monthInPast = true;
            }
        }else{
            // When launched from the budget list, the month comes from extras and defaults to the
            // current one. If the day count from today to the same day in that month is negative,
            // the month falls back to the current one. monthInPast stays false on this path.
            Calendar calendar = Calendar.getInstance();
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentYear = calendar.get(Calendar.YEAR);
            budgetMonth = getIntent().getIntExtra("MonthBudget",currentMonth);
            budgetYear = getIntent().getIntExtra("YearBudget",currentYear);

            Calendar today = Calendar.getInstance();
            String fromDate = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);
            String toDate = budgetYear + "-" + budgetMonth + "-" + today.get(Calendar.DAY_OF_MONTH);
            int daysBetween = BankingUtils.daysBetweenDatesWithFormat(fromDate, toDate, "yyyy-MM-dd");
            if(daysBetween<0){
                budgetMonth = currentMonth;
                budgetYear = currentYear;
            }

        }

        activity = this;
        pickDateText = (TextView)findViewById(R.id.tvPickDate);
        monthPickerLayout = findViewById(R.id.rlMonthPicker);
        categoryLayout = findViewById(R.id.rlCategory);
        headerLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);
        // The preference must hold a numeric drawable resource id; parseInt throws here otherwise,
        // and nothing catches it.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        logoImage = (ImageView)findViewById(R.id.ivBlfLogo);
        arrowRight = (ImageView)findViewById(R.id.ivArrowRight);
        arrowDate = (ImageView)findViewById(R.id.ivArrowDate) ;
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("New Budget");
        saveButton = (RelativeLayout) findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(this);
        saveButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);
        amountInput = (EditText) findViewById(R.id.etAmountBudget);
        amountInput.setTextColor(Color.WHITE);
        amountInput.setHint("Enter Amount");
        amountInput.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput, 100));
        selectCategoryText = (TextView) findViewById(R.id.tvSelectCategory);
        pickDateText = (TextView)findViewById(R.id.tvPickDate);
        allMonthsSwitch = (SwitchCompat) findViewById(R.id.AllMonthesSwitcher);
        allMonths = false;
        // setChecked runs before the listener is attached, so the switch starts checked without
        // setting amountChanged or allMonths.
        allMonthsSwitch.setChecked(true);
        allMonthsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                amountChanged = true;
                allMonths = isChecked;
            }
        });

        // monthAbbreviation takes a 0-based month, so budgetMonth is shifted down by one.
        pickDateText.setText(BankingUtils.monthAbbreviation(budgetMonth -1) +", "+budgetYear);
        pickDateText.setTextColor(Color.parseColor("#000000"));

        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyCategoryBudgetActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        editMode = getIntent().getBooleanExtra("isEdit", false);

        fromSelection = getIntent().getBooleanExtra("isSelected",false);

       // The edit mode locks the category by removing both click listeners and shows the existing
       // values in grey.
       if(editMode){
            headerTitle.setText("Edit Budget");
            Budget budgetDetails = (Budget) getIntent().getSerializableExtra("budgetDetails");
            selectCategoryText.setOnClickListener(null);
            categoryLayout.setOnClickListener(null);
            selectCategoryText.setText(budgetDetails.getCategory().getName());
            selectCategoryText.setTextColor(Color.parseColor("#000000"));
            categoryId = budgetDetails.getCategory().getId();

            // When monthInPast is set, the field stays empty but originalAmount still receives the
            // stored amount, so leaving with an empty field asks to discard.
            if(monthInPast == false) {
                amountInput.setText(budgetDetails.getAmount());
                amountInput.setSelection(amountInput.getText().length());
            }
            originalAmount = budgetDetails.getAmount();
            selectedCategory.setId(categoryId);
            selectedCategory.setName(budgetDetails.getCategory().getName());
            monthPickerLayout.setOnClickListener(null);

            pickDateText.setTextColor(activity.getResources().getColor(R.color.grey_pfm));
            // Overrides the month chosen earlier with the budget's own date. For a March date the
            // reformat gives "03,yyyy", and parseInt of the first part gives 3. The pattern must
            // match or parsing fails.
            budgetMonth = Integer.parseInt(BankingUtils.reformatDateWithPattern(budgetDetails.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM,yyyy").split(",")[0]);
            budgetYear = Integer.parseInt(BankingUtils.reformatDateWithPattern(budgetDetails.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM,yyyy").split(",")[1]);
            pickDateText.setText(BankingUtils.reformatDateWithPattern(budgetDetails.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM, yyyy"));

            String catName = budgetDetails.getCategory().getName();
            String catCode = budgetDetails.getCategory().getId();

            // Repeats the category setup from above with the same values, but changes the text
            // colour to grey.
            if(catCode != null && catName != null){
                categoryId = catCode;
                categoryLayout.setOnClickListener(null);
                selectCategoryText.setOnClickListener(null);
                selectCategoryText.setText(catName);
                selectCategoryText.setTextColor(activity.getResources().getColor(R.color.grey_pfm));
            }
            arrowRight.setVisibility(View.GONE);
            arrowDate.setVisibility(View.GONE);
        }

        // Shared by every save, including the retry, so the retry reports through this same
        // callback.
        saveCallback = new BudgetSaveTask.BudgetCallback() {
            @Override
            public void onError(Object object) {
                try {
                    // The error object is expected to be a String; any other type ends in the
                    // catch below with no message shown.
                    String errorMsg = (String) object;
                    if(errorMsg.equals("401")) {
                        if(retrying){
                            progressLayout.setVisibility(View.GONE);
                            BankingUtils.handleSessionExpired(activity);
                        }else {
                            // The first runnable marks the retry and saves again with the switch's
                            // current state. The second only hides the progress layout. A second
                            // 401 on the retry leads to handleSessionExpired instead.
                            BankingUtils.runThenRefresh(activity, new Runnable() {
                                @Override
                                public void run() {
                                   retrying = true;
                                    saveBudget(categoryId,amount,allMonthsSwitch.isChecked(),false,budgetMonth,budgetYear);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                  progressLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }else {
                        retrying = false;
                        BankingUtils.showToast(activity, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object object) {
                BankingUtils.showToast(activity,"Successfully Created");
                Intent intent = new Intent();
                // The 1-based month and the year go back under the keys MyExpensesActivity reads
                // for requests 999 and 600.
                intent.putExtra("MonthInBudget", budgetMonth);
                intent.putExtra("YearInBudget", budgetYear);
                activity.setResult(Activity.RESULT_OK, intent);

                finish();
            }
        };

        monthPickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker bounds come from today, not from budgetMonth: the minimum and maximum
                // month are both the current month, and the year may run from this year to the
                // next.
                final Calendar calendar = Calendar.getInstance();
                pickerYear = calendar.get(Calendar.YEAR);
                pickerMonth = calendar.get(Calendar.MONTH);
                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);

                MonthYearPickerDialog picker = new MonthYearPickerDialog();

                picker.setMaxMonth(pickerMonth);
                picker.setMinMonth(pickerMonth);
                picker.setMinYear(pickerYear);
                picker.setMaxYear(pickerYear +1);

                picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker reports a 0-based month, so one is added to store it; the
                        // unshifted value goes into the label.
                        budgetMonth = month+1;
                        budgetYear = year;
                        amountChanged = true;
                        pickDateText.setText(BankingUtils.monthAbbreviation(month) + ", " + year);
                        pickDateText.setTextColor(Color.parseColor("#000000"));
                    }
                });
                picker.show(activity.getFragmentManager(), "monthYearPickerDialog");
            }
        });

        // The month-picker listener was attached after the earlier edit block removed it, so it
        // has to be removed again here to keep the month locked.
        if (editMode){
            pickDateText.setEnabled(false);
            pickDateText.setOnClickListener(null);
            monthPickerLayout.setOnClickListener(null);
        }
       if(fromSelection){
            headerTitle.setText("Edit Budget");
            // Reuses TransferResponse fields: the reference is the category id, the status the
            // category name, and the type the amount.
            TransferResponse response =(TransferResponse) getIntent().getSerializableExtra("budgetDetails");
            categoryId = response.getReference();
            selectedCategory.setId(response.getReference());
            selectedCategory.setName(response.getStatus());
            selectCategoryText.setText(response.getStatus());
            selectCategoryText.setOnClickListener(null);
            categoryLayout.setOnClickListener(null);
            arrowRight.setVisibility(View.GONE);
            arrowDate.setVisibility(View.GONE);

            pickDateText.setEnabled(false);
            monthPickerLayout.setOnClickListener(null);

            pickDateText.setTextColor(activity.getResources().getColor(R.color.grey_pfm));
            // This label uses "," with no following space, unlike the new-budget label.
            pickDateText.setText(BankingUtils.monthAbbreviation(budgetMonth - 1) + "," + budgetYear);
            if(monthInPast == false) {
                try {
                    // A type of "0" shows an empty field, and originalAmount below uses the same
                    // mapping, so an untouched form compares as unchanged on back.
                    if (response.getType().equals("0")) {
                        amountInput.setText("");
                    } else {
                        amountInput.setText(response.getType());
                    }
                    amountInput.setSelection(amountInput.getText().length());
                } catch (Exception e4) {
                    // If reading the type fails, the raw type is set once more. A second failure
                    // returns from onCreate early, which also skips originalAmount.
                    try {
                        e4.printStackTrace();
                        amountInput.setText(response.getType());
                        amountInput.setSelection(amountInput.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                try {
                    originalAmount = "0".equals(response.getType()) ? "" : response.getType();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new task on each call (the first save and any 401 retry alike). The task receives
     * progressLayout along with the callback, which hides it on the 401 paths.
     */
    public void saveBudget(String mccId,String amount,boolean repeatData,boolean isFragment,int month,int year) {
        saveTask = new BudgetSaveTask(activity,mccId,amount,repeatData,progressLayout,isFragment,saveCallback,month,year);
        saveTask.execute();
    }

    /**
     * Ok closes the screen without setting a result; Cancel only dismisses the dialog and keeps
     * the form.
     */
    public void showDiscardDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Discard Changes")
                .setMessage("Your changes will be lost")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
