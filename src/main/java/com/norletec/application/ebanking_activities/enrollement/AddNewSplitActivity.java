/*
 * Lets the user enter one split of a transaction (amount, description and category) and returns it
 * to the caller as a SplitItem. onCreate inflates the layout and then setupViews reads the intent
 * extras for the header, the edit bean and any preselected category, and wires the listeners.
 * Tapping the category text opens MyCommonCategoryActivity with request code 300, and
 * onActivityResult stores the picked category in categoryId and splitBean. The done button
 * validates the input and sets RESULT_OK with the bean, the edit flag and the index. hasChanges,
 * set by text edits and category picks, decides whether back asks before discarding.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.CategoryChild;
import com.norletec.application.model.SplitItem;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

public class AddNewSplitActivity extends GlobalLogoutActivity implements View.OnClickListener {

    LinearLayout backButton;
    Activity activity;
    TextView categoryText;
    EditText amountInput, descriptionInput;
    RelativeLayout doneButton;
    /**
     * isEdit and editIndex come from the intent and are sent back unchanged, so the caller knows
     * which list entry to replace.
     */
    boolean isEdit = false, categorySelected = false;
    int editIndex = 0;
    /**
     * Total transaction amount as received, possibly with thousands separators; it is the upper
     * limit for a split amount.
     */
    String amountHeader = "";
    CategoryChild selectedCategory;
    /**
     * Bean that is filled in and returned; in edit mode it is replaced by the bean passed in.
     */
    SplitItem splitBean;

    String categoryId = "", description = "", amount = "", chosenCategoryName = "";
    boolean isFirstTransaction = false;
    RelativeLayout headerLayout;
    TextView headerTitleView, transactionDescriptionView, transactionRefView, currencyView;
    String transactionRef, transactionDescription, subCategoryName, categoryName, headerColor;
    /**
     * Set by any text change in either input and by a category result; it makes back show a
     * discard dialog.
     */
    boolean hasChanges = false;

    public void setupViews() {
        activity = this;
        isFirstTransaction = getIntent().getBooleanExtra("isFirstTransaction", false);

        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        amountInput = findViewById(R.id.etAmount);
        descriptionInput = findViewById(R.id.etDescription);
        categoryText = findViewById(R.id.tvChooseSubCategory);
        // Formats the amount as it is typed; commas it adds are stripped again on done.
        amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput, 100));
        doneButton = findViewById(R.id.doneBtn);
        doneButton.setOnClickListener(this);
        doneButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        headerLayout = findViewById(R.id.mainHeaderRel);
        headerTitleView = findViewById(R.id.headerTitle);
        headerLayout = findViewById(R.id.mainHeaderRel);
        transactionDescriptionView = findViewById(R.id.tvTransactionDescription);
        transactionRefView = findViewById(R.id.tvTransactionReference);
        currencyView = findViewById(R.id.tvAmountCurrency);
        // choose Category
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyCommonCategoryActivity.class);
                AddNewSplitActivity.this.startActivityForResult(intent, 300);
            }
        });
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasChanges = true;
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasChanges = true;
            }
        });
        splitBean = new SplitItem();
        amountHeader = getIntent().getStringExtra("amountHeader");
        // The header shows the transaction amount as negative, with the transaction's currency.
        String amountFormatted = "-" + AppHelper.formatThousands(amountHeader);
        // Only the part of the currency extra before the first space is shown, next to the negated
        // header amount.
        currencyView.setText(
                BankingUtils.buildSmallSuffixText(getIntent().getStringExtra("transactionAmountCurrency").split(" ")[0], amountFormatted)
        );


        // A first transaction starts with an empty amount; otherwise the full header amount is
        // prefilled with the cursor at the end.
        if (isFirstTransaction) {
            amountInput.setText("");
        } else {
            amountInput.setText(AppHelper.formatThousands(amountHeader));
            amountInput.setSelection(amountInput.getText().length());
        }

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        categorySelected = getIntent().getBooleanExtra("isCategorySelected", false);
        // Edit mode runs after the prefill, so the bean's own amount, description and category
        // replace it.
        if (isEdit) {
            splitBean = (SplitItem) getIntent().getSerializableExtra("editBean");
            editIndex = getIntent().getIntExtra("indexOfEdit", 0);
            categoryId = splitBean.getCategoryId();
            categoryText.setText(splitBean.getCategoryName());
            descriptionInput.setText(splitBean.getDescription()); // for edit
            amountInput.setText(splitBean.getAmount()); // for edit
            amountInput.setSelection(amountInput.getText().length());
        }
        // A preselected category runs last and so overrides an edited bean's category; removing
        // the click listener locks it.
        if (categorySelected) {
            categoryId = getIntent().getStringExtra("categoryChosenId");
            chosenCategoryName = getIntent().getStringExtra("categoryChosenName");
            splitBean.setCategoryId(categoryId);
            splitBean.setCategoryName(chosenCategoryName);
            categoryText.setText(chosenCategoryName);
            categoryText.setOnClickListener(null);
        }

        transactionRef = getIntent().getStringExtra("transactionRef");
        transactionDescription = getIntent().getStringExtra("transactionDescription");
        subCategoryName = getIntent().getStringExtra("subCategoryName");
        categoryName = getIntent().getStringExtra("categoryName");
        headerColor = getIntent().getStringExtra("headerColor");
        headerTitleView.setText(categoryName);
        // headerColor must be a string Color.parseColor accepts, such as "#RRGGBB", or this call
        // throws.
        headerLayout.setBackgroundColor(Color.parseColor(headerColor));
        transactionDescriptionView.setText(transactionDescription);
        // The reference line is hidden when the reference is null or empty, rather than showing a
        // bare prefix.
        if (transactionRef != null && !transactionRef.isEmpty()) {
            transactionRefView.setText("Transaction #" + transactionRef);
        } else {
            transactionRefView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onBackPressed() {

        // With unsaved changes, "Yes" finishes without setting a result, so the caller gets the
        // default RESULT_CANCELED; "Cancel" only closes the dialog.
        if (hasChanges) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Do you want to discard changes ?");

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    activity.finish();

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.backBtn) {
            onBackPressed();
        } else if (id == R.id.doneBtn) {
            try {
                // Commas are removed before parsing, e.g. "1,250.50" becomes "1250.50".
                amount = amountInput.getText().toString().trim().replace(",", "");
                description = descriptionInput.getText().toString().trim();
                // All three fields are required; categoryId is empty until it is set by edit mode,
                // a preselected category or a picker result.
                if (amount.isEmpty() || description.isEmpty() || categoryId.trim().isEmpty()) {
                    AppHelper.showToast(activity, "Please fill all the required fields");
                } else {
                    Double toCompareSum = Double.parseDouble(amount);
                    // The header amount is stripped the same way, so both values compare as plain
                    // numbers.
                    Double amountForCalculation = Double.parseDouble(amountHeader.replace(",", ""));
                    // Example with header "1,000": input 250 is accepted, 1200 gives the "greater"
                    // toast, and 0 or a negative value gives the "cannot be 0" toast.
                    if (toCompareSum > 0) {
                        if (toCompareSum <= amountForCalculation) {
                            splitBean.setAmount(amount);
                            splitBean.setDescription(description);
                            splitBean.setCategoryId(categoryId);
                            Intent bean = new Intent();
                            // The category name is not set here; the bean keeps the name stored by
                            // edit mode, the preselection or the picker.
                            bean.putExtra("editBean", splitBean);
                            bean.putExtra("isEdit", isEdit);
                            bean.putExtra("indexOfEdit", editIndex);
                            // The caller reads "editBean", "isEdit" and "indexOfEdit" from this
                            // result intent.
                            activity.setResult(RESULT_OK, bean);
                            activity.finish();
                        } else {
                            AppHelper.showToast(activity, "The amount chosen cannot be greater than the transaction amount.");
                        }
                    } else {
                        AppHelper.showToast(activity, "The amount chosen cannot be 0");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; if reading the result fails, the trace is printed and the
        // earlier category values stay, though hasChanges is already true.
        if (requestCode == 300) {
            try {
                hasChanges = true;
                // The picker returns the chosen CategoryChild under the "MCC_ID" key.
                selectedCategory = (CategoryChild) data.getSerializableExtra("MCC_ID");
                categoryText.setText(selectedCategory.getName());
                // Turns the category text black once a category is chosen.
                categoryText.setTextColor(Color.parseColor("#000000"));
                chosenCategoryName = selectedCategory.getName();
                categoryId = selectedCategory.getId();
                splitBean.setCategoryName(chosenCategoryName);
                splitBean.setCategoryId(categoryId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_add_new_split);
        setupViews();
    }
}
