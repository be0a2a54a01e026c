/*
 * Shows one spending category for a single month: a header tinted in the category colour, the
 * budget, total and percentage texts, a pie chart and one tappable row per subcategory. The
 * category arrives as a TransferResponse in the intent and is drawn at once by refreshBudgetViews.
 * Later reloads from swipe-to-refresh, the month picker and returning child screens all go through
 * loadExpenses, whose callback picks the entry whose status equals categoryName from the fresh
 * result and redraws it, or closes the screen when no entry matches. The response fields are read
 * by role: getType is the budget, getErrorMessage the total spent, getItems the subcategories,
 * getStatus the category name and getReference the category id.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.charts.PieChartFactory;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.ExpensesLoadTask;
import com.norletec.application.fragments.AddNewDialog;
import com.norletec.application.model.CategoryEntry;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.model.TransferResponse;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.MonthYearPickerDialog;
import com.highsoft.highcharts.Core.HIChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Expects the ExpensesBean, MCC_NAME, MCC_COLOR, Month and Year extras. loadCallback is assigned
 * only at the end of onCreate, so loadExpenses must run after onCreate has returned; every caller
 * here is a listener or a result handler, so this holds.
 */
public class ExpensesDetailsActivity extends GlobalLogoutActivity implements OnClickListener {


    SwipeRefreshLayout swipeRefresh;
    /**
     * Becomes true after one 401 has triggered a session refresh and reload. A second 401 while it
     * is set ends the session instead of retrying again, and a success or any other error clears
     * it.
     */
    boolean retrying;
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    LinearLayout categoriesLayout;
    RelativeLayout monthPickerLayout;
    TextView monthText;
    RelativeLayout detailsLayout;
    TextView incomeText, setBudgetText, expensesText, noDataText, percentText, allExpensesText;
    ImageView addButton;
    RelativeLayout mainHeaderLayout, headerLayout;
    TextView headerTitleText;
    LinearLayout backButton;
    Activity activity;
    String categoryName;
    String mccColor;
    /**
     * month is 1-based: the picker's zero-based monthOfYear plus one. This is why
     * monthAbbreviation receives month - 1.
     */
    int year, month;
    ExpensesLoadTask loadTask;
    ExpensesLoadTask.ExpensesCallback loadCallback;
    /**
     * Holds the category currently drawn. Each load result replaces it or sets it to null, and
     * refreshBudgetViews, showCategories and the buttons all read it.
     */
    TransferResponse expensesBean;

    /**
     * Set just before a picker-driven load. If the chosen month has no entry for this category,
     * the toast then says nothing was found rather than that the category was emptied.
     */
    boolean pickingMonth = false;

    /**
     * Filled with today's date each time the picker opens. pickerMonth stays zero-based, as
     * Calendar returns it, and becomes the picker's maximum month.
     */
    private int pickerDay, pickerYear, pickerMonth;

    RelativeLayout progressLayout;

    /**
     * Redraws everything from expensesBean, which must be non-null. The budget text has four
     * outcomes: in the edit-locked branch it shows the budget or "No Budget Set" with no click
     * listener; otherwise it shows the budget or "Set Budget" with this activity as listener,
     * which opens the budget editor.
     */
    private void refreshBudgetViews() {

        Calendar now = Calendar.getInstance();

        //Disable if month was past
        String browsingDate = Menu_EbankingActivity.currentYear + "-" + ((Menu_EbankingActivity.currentMonth - 1) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);

        // browsingDate joins the globally browsed year and month with today's day number, so the
        // two dates compared differ only in month and year. The negative branch is the one that
        // leaves the budget text without a click listener.
        int diff = BankingUtils.daysBetweenDatesWithFormat(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH), browsingDate, "yyyy-MM-dd");
        if (diff < 0) {

            // A budget counts as set only when the value is non-null, non-empty and not the
            // literal "0". Any other text, such as "0.00", takes this branch.
            if (expensesBean.getType() != null && !expensesBean.getType().isEmpty() && !expensesBean.getType().equals("0")) {
                // Removing ".00" drops zero cents from the formatted amount, so a whole budget
                // reads without decimals.
                setBudgetText.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatThousands(expensesBean.getType()).replace(".00", "")));
                setBudgetText.setTextColor(Color.parseColor("#000000"));
                allExpensesText.setVisibility(View.VISIBLE);
                // Clearing the listener stops the budget text in this branch from opening the
                // editor.
                setBudgetText.setOnClickListener(null);

                //Calculate percentage of budget
                percentText.setVisibility(View.VISIBLE);

                //Get total expenses
                Double totalExpensesDouble = Double.parseDouble(expensesBean.getErrorMessage().replace(",", ""));

                Double expensesDouble = Math.round(totalExpensesDouble * 100) / 100.0;
                String expensesString = expensesDouble + "";
                // The percentage is total spent over budget times 100: 250 spent against a budget
                // of 1,000 gives 25.0. Commas are stripped first, so "1,000" parses; if the budget
                // text still does not parse, only the percentage is hidden.
                try {
                    Double budget = Double.parseDouble(expensesBean.getType().replace(",", ""));
                    Double percent = (totalExpensesDouble / budget) * 100;

                    percentText.setText(AppHelper.formatThousands(percent + "").replace(".00", "") + "%");
                    percentText.setVisibility(View.VISIBLE);
                    allExpensesText.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    percentText.setVisibility(View.GONE);
                }
            } else {
                allExpensesText.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                setBudgetText.setText("No Budget Set");
                setBudgetText.setOnClickListener(null);
            }
        } else {
            if (expensesBean.getType() != null && !expensesBean.getType().isEmpty() && !expensesBean.getType().equals("0")) {
                setBudgetText.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatThousands(expensesBean.getType()).replace(".00", "")));
                setBudgetText.setTextColor(Color.parseColor("#000000"));

                allExpensesText.setVisibility(View.VISIBLE);

                percentText.setVisibility(View.VISIBLE);
                // Only in this branch is the budget text clickable; onClick then opens
                // NewBudgetActivity with request code 999.
                setBudgetText.setOnClickListener(this);

                //Get total expenses
                Double totalExpensesDouble = Double.parseDouble(expensesBean.getErrorMessage().replace(",", ""));

                Double expensesDouble = Math.round(totalExpensesDouble * 100) / 100.0;
                String expensesString = expensesDouble + "";
                try {
                    Double budget = Double.parseDouble(expensesBean.getType().replace(",", ""));
                    Double percent = (totalExpensesDouble / budget) * 100;

                    percentText.setText(AppHelper.formatThousands(percent + "").replace(".00", "") + "%");
                    percentText.setVisibility(View.VISIBLE);
                    allExpensesText.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    percentText.setVisibility(View.GONE);
                }
            } else {
                percentText.setVisibility(View.GONE);
                allExpensesText.setVisibility(View.GONE);
                setBudgetText.setText("Set Budget");
                setBudgetText.setOnClickListener(this);
            }
        }


        // The chart and rows appear only for a non-empty subcategory list. Both null and empty
        // show the no-data text instead.
        if (expensesBean.getItems() != null) {
            if (expensesBean.getItems().size() > 0) {
                detailsLayout.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);

                PieChartFactory factory = new PieChartFactory();
                HIChartView chartView = (HIChartView) findViewById(R.id.chart1);

                Double totalExpenses = Double.parseDouble(expensesBean.getErrorMessage().replace(",", ""));


                // Rounds to two decimals: 123.456 becomes 12345.6, rounds to 12346 and divides
                // back to 123.46. The amount is then shown with a leading minus as money spent.
                Double total = Math.round(totalExpenses * 100) / 100.0;
                String totalString = total + "";
                expensesText.setText(BankingUtils.buildSmallSuffixText("USD", "-" + AppHelper.formatThousands(totalString).replace(".00", "")));
                // The chart is built from the same bean, using this screen's month and year.
                chartView.setOptions(factory.buildPercentPieOptions("SubCategory", expensesBean, this, month, year));
                // A failing reload is only logged, so the subcategory rows below are still drawn.
                try {
                    chartView.reload();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showCategories(expensesBean.getItems());
            } else {
                detailsLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

        } else {
            detailsLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every request code here is handled alike: reload the same month without cache, then mark
     * this screen's result OK so its caller can refresh too. 999 returns from the budget editor
     * and 600 from a subcategory's transaction list, both started in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 777 && resultCode == RESULT_OK) {
            loadExpenses(year + "", month + "", false);
            setResult(RESULT_OK, new Intent());
        }

        if (requestCode == 999 && resultCode == RESULT_OK) {
            loadExpenses(year + "", month + "", false);
            setResult(RESULT_OK, new Intent());
        }

        if (requestCode == 888 && resultCode == RESULT_OK) {
            loadExpenses(year + "", month + "", false);
            setResult(RESULT_OK, new Intent());
        }

        if (requestCode == 600 && resultCode == RESULT_OK) {
            loadExpenses(year + "", month + "", false);
            setResult(RESULT_OK, new Intent());
        }
    }

    @Override
    public void onBackPressed() {
        // Only closes the screen; the caller receives whatever result was last passed to
        // setResult.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;

            case R.id.fab:
                // The dialog receives the current bean and is shown through the platform fragment
                // manager.
                AddNewDialog dialog = AddNewDialog.newInstanceForExpense(ExpensesDetailsActivity.this, expensesBean);
                dialog.show(activity.getFragmentManager(), "FragmentAddNew");
                break;

            case R.id.tvSetBudget:
                // The category id comes from getReference and the name from getStatus, and the
                // whole bean goes along as budgetDetails. Request code 999 makes onActivityResult
                // reload when the editor reports OK.
                Intent intent = new Intent(ExpensesDetailsActivity.this, NewBudgetActivity.class);
                intent.putExtra("categoryId", expensesBean.getReference());
                intent.putExtra("categoryName", expensesBean.getStatus());
                intent.putExtra("isSelected", true);
                intent.putExtra("budgetDetails", expensesBean);
                startActivityForResult(intent, 999);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_details_new);
        activity = this;

        // A failing extra read is only logged, and the fields keep their defaults; Month and Year
        // default to 0.
        try {
            categoryName = getIntent().getStringExtra("MCC_NAME");
            mccColor = getIntent().getStringExtra("MCC_COLOR");
            month = Integer.valueOf(getIntent().getIntExtra("Month", 0));
            year = Integer.valueOf(getIntent().getIntExtra("Year", 0));
            expensesBean = (TransferResponse) getIntent().getSerializableExtra("ExpensesBean");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        imageLoader = ImageLoader.getInstance();

        // The access token is read once, here, and attached to every image request as the
        // downloader extra under the Authorization key.
        Map<String, String> authorization = new HashMap<String, String>();
        authorization.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.blfsmalllogo)
                .extraForDownloader(authorization)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The ImageLoader is a shared instance. It is configured here with these options and an
        // AuthImageDownloader before showCategories displays any icon.
        ImageLoaderConfiguration configBuilder = new ImageLoaderConfiguration.Builder(activity)
                .defaultDisplayImageOptions(imageOptions)
                .imageDownloader(new AuthImageDownloader(activity))
                .build();
        imageLoader.init(configBuilder);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        categoriesLayout = (LinearLayout) findViewById(R.id.llExpensesCategories);
        monthText = (TextView) findViewById(R.id.tvMonth);
        monthPickerLayout = (RelativeLayout) findViewById(R.id.rlMonthPicker);

        monthPickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's upper bound is the current month and year.
                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);

                // Both stay 0 when the enrollment date parts are not numbers, which sets the lower
                // bound to month -1 of year 0; only NumberFormatException is caught here.
                int openingYear = 0, openingMonth = 0;
                try {
                    // The stored enrollment timestamp is reduced to yyyy-MM-dd, so parts[0] is the
                    // year and parts[1] the 1-based month.
                    String date = BankingUtils.reformatDateWithPattern(AppPreferences.getInstance(activity).getEnrollmentDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd");
                    String[] parts = date.split("-");
                    openingYear = Integer.parseInt(parts[0]);
                    openingMonth = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                MonthYearPickerDialog pd = new MonthYearPickerDialog();

                pd.setMaxMonth(pickerMonth);
                // Subtracting one converts the 1-based enrollment month to the picker's zero-based
                // months, matching pickerMonth.
                pd.setMinMonth(openingMonth - 1);
                pd.setMinYear(openingYear);
                pd.setMaxYear(pickerYear);

                pd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Choosing March gives monthOfYear 2, so month becomes 3 and the label
                        // calls monthAbbreviation(2).
                        month = monthOfYear + 1;
                        ExpensesDetailsActivity.this.year = year;

                        // Writing the shared static month and year keeps other screens, and the
                        // date check in refreshBudgetViews, on the chosen month.
                        Menu_EbankingActivity.currentMonth = month;
                        Menu_EbankingActivity.currentYear = year;

                        // Must be set before loadExpenses, so the callback can tell a picker load
                        // from other reloads.
                        pickingMonth = true;

                        loadExpenses(year + "", month + "", false);
                        monthText.setText(BankingUtils.monthAbbreviation(month - 1) + ", " + year);

                        Intent intent = new Intent();
                        // Marks the result OK so the caller reloads after this screen closes.
                        setResult(RESULT_OK, intent);
                    }
                });

                pd.show(activity.getFragmentManager(), "monthYearPickerDialog");

            }
        });

        detailsLayout = (RelativeLayout) findViewById(R.id.rlDetails);

        incomeText = (TextView) findViewById(R.id.tvIncome);
        setBudgetText = (TextView) findViewById(R.id.tvSetBudget);
        expensesText = (TextView) findViewById(R.id.tvExpenses);
        noDataText = (TextView) findViewById(R.id.tvNoDataFound);
        percentText = (TextView) findViewById(R.id.tvPercent);
        allExpensesText = (TextView) findViewById(R.id.tvAllExpenses);

        addButton = (ImageView) findViewById(R.id.fab);
        addButton.setOnClickListener(this);
        addButton.setImageDrawable(AgeThemeResources.getComposeMessageIcon(activity));

        mainHeaderLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);

        // mccColor must turn into a comma-separated "r,g,b" string with three integer parts, or
        // onCreate throws here.
        String tmpRgb = BankingUtils.parseRgbString(mccColor);
        String[] rgbArr = tmpRgb.split(",");
        int r = Integer.parseInt(rgbArr[0]);
        int g = Integer.parseInt(rgbArr[1]);
        int b = Integer.parseInt(rgbArr[2]);

        mainHeaderLayout.setBackgroundColor(Color.rgb(r, g, b));

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        headerTitleText = (TextView) findViewById(R.id.headerTitle);
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        headerTitleText.setText(categoryName);

        monthText.setText(BankingUtils.monthAbbreviation(month - 1) + ", " + year);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadExpenses(year + "", month + "", false);
            }
        });

        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);

        // Draws the bean from the intent straight away, before any network load.
        refreshBudgetViews();

        // Handles every load result for this screen, and each path first stops the swipe spinner.
        loadCallback = new ExpensesLoadTask.ExpensesCallback() {
            @Override
            public void onError(Object errorCode) {
                swipeRefresh.setRefreshing(false);

                // The error code is expected to be a String. On the first 401 the session is
                // refreshed; if that works, the same month is reloaded with retrying set, and if
                // it fails only the progress layout is hidden.
                if (((String) errorCode).equals("401")) {
                    if (retrying) {
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                retrying = true;
                                loadExpenses(year + "", month + "", false);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // Errors other than 401 reset the retry flag and show the generic error toast.
                    retrying = false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));

                }
            }

            @Override
            public void onSuccess(Object o) {
                swipeRefresh.setRefreshing(false);
                retrying = false;
                EnrollementBean jr = (EnrollementBean) o;

                // Cleared first, so a result lacking this category is detected below.
                expensesBean = null;
                try {
                    if (jr != null && jr.getCategories().size() > 0) {
                        for (TransferResponse item : jr.getCategories()) {
                            // Entries are matched by their status text against the category name
                            // from the intent. Every match redraws, so with duplicates the last
                            // one stays on screen.
                            if (item.getStatus().equals(categoryName)) {
                                expensesBean = item;
                                refreshBudgetViews();
                            }
                        }
                    }

                    // No match, including a null or empty result, closes the screen with a toast.
                    // After a month pick the toast says nothing was found; otherwise it says the
                    // category was emptied.
                    if (expensesBean == null) {
                        if (pickingMonth) {
                            pickingMonth = false;
                            AppHelper.showToast(activity, "Unable to find expenses for this category");
                        } else
                            AppHelper.showToast(activity, categoryName + " was successfully emptied");

                        onBackPressed();
                    }
                    pickingMonth = false;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * Starts a fresh load for the given year and month; every caller in this class passes false
     * for UseCacheForPrev. Either callback turns the spinner off again.
     */
    public void loadExpenses(String year, String month, boolean UseCacheForPrev) {
        swipeRefresh.setRefreshing(true);

        // The previous task is asked to cancel before a new one starts.
        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new ExpensesLoadTask(activity, year + "", month + "", UseCacheForPrev, loadCallback);

        loadTask.execute();
    }


    /**
     * Rebuilds the subcategory rows from scratch. expensesBean must already hold the total that
     * the percentages are measured against.
     */
    public void showCategories(ArrayList<CategoryEntry> categories) {
        categoriesLayout.removeAllViews();

        for (int x = 0; x < categories.size(); x++) {
            final View categoryItem = LayoutInflater.from(activity).inflate(R.layout.mcc_category_item_layout, null);
            TextView amountText = (TextView) categoryItem.findViewById(R.id.tvAmountCurrency);
            TextView titleText = (TextView) categoryItem.findViewById(R.id.tvTitle);
            ImageView iconImage = (ImageView) categoryItem.findViewById(R.id.ivIcon);
            TextView coverText = (TextView) categoryItem.findViewById(R.id.rvPercentage);

            RelativeLayout contentLayout = (RelativeLayout) categoryItem.findViewById(R.id.llContent);

            // The entry is stored as the row's tag, and the click handler reads it back from the
            // clicked view rather than from the loop.
            final CategoryEntry categoryEntry = categories.get(x);
            contentLayout.setTag(categoryEntry);

            // Parsed again for each row. Commas are stripped from both the total and the row
            // amount.
            Double totalExpenses = Double.parseDouble(expensesBean.getErrorMessage().replace(",", ""));

            Double total = Double.parseDouble(categoryEntry.getAmount().replace(",", ""));
            Float totalF = Float.parseFloat(categoryEntry.getAmount());
            amountText.setText(BankingUtils.buildSmallSuffixText("USD", "-" + AppHelper.formatThousands(totalF + "").replace(".00", "")));

            // Each row's share of the category total: 30 out of 120 gives 25.0. 10 out of 30 gives
            // 33.333…, which the next line rounds to 33.33 by the same multiply by 100, round,
            // divide by 100 step.
            Double percentage = (total * 100) / totalExpenses;

            Double coverage = Math.round(percentage * 100) / 100.0;
            String coverageString = coverage + "";
            coverText.setText(AppHelper.formatThousands(coverageString).replace(".00", "") + "%");

            titleText.setText(categoryEntry.getName() + "");

            //Assign click events
            contentLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CategoryEntry tag = (CategoryEntry) v.getTag();

                    // Opens the transactions for this subcategory in the same month and year,
                    // passed as strings. Request code 600 makes onActivityResult reload this
                    // screen on an OK result.
                    Intent intent = new Intent(activity, TransactionsListActivity.class);

                    intent.putExtra("subcategoryId", tag.getSubcategoryId());
                    intent.putExtra("headerColor", tag.getColor());
                    intent.putExtra("subCategoryName", tag.getName());
                    intent.putExtra("categoryName", categoryName);
                    intent.putExtra("month", month + "");
                    intent.putExtra("year", year + "");
                    activity.startActivityForResult(intent, 600);
                }
            });

            // The icon URL is the stored CDN link followed by the entry's icon path, loaded with
            // the authorized options built in onCreate.
            imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink() + categoryEntry.getIcon(), iconImage, imageOptions);


            // The icon background is tinted with the entry's colour according to its drawable
            // type; a drawable of any other type keeps its colour.
            Drawable mDrawable = (Drawable) iconImage.getBackground();

            String tmpRgb = BankingUtils.parseRgbString(categoryEntry.getColor());
            String[] rgbArr = tmpRgb.split(",");
            int r = Integer.parseInt(rgbArr[0]);
            int g = Integer.parseInt(rgbArr[1]);
            int b = Integer.parseInt(rgbArr[2]);

            if (mDrawable instanceof ShapeDrawable) {
                ShapeDrawable sd = (ShapeDrawable) mDrawable;
                sd.getPaint().setColor(Color.rgb(r, g, b));
            } else if (mDrawable instanceof GradientDrawable) {
                GradientDrawable mGradientDrawable = (GradientDrawable) mDrawable;
                mGradientDrawable.setColor(Color.rgb(r, g, b));
            } else if (mDrawable instanceof ColorDrawable) {
                ColorDrawable mColorDrawable = (ColorDrawable) mDrawable;
                mColorDrawable.setColor(Color.rgb(r, g, b));
            }

            // With a single subcategory, the viewSubCategory element is hidden.
            if (categories.size() == 1) {
                categoryItem.findViewById(R.id.viewSubCategory).setVisibility(View.GONE);
            }

            categoriesLayout.addView(categoryItem);

        }
    }

}
