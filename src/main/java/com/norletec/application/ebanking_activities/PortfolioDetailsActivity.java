/*
 * Shows the items of one portfolio group, lets the user narrow them by category, and exports the
 * portfolio as a PDF into the public Downloads folder. initViews reads the title, tag, color,
 * groupId, PortfolioBean, item list and SearchFilter from the intent, colors the header, and then
 * setupCategoryFilter binds the full list and puts an "all" entry at the front of the filter list.
 * filterByCategory takes a position in that same list, where 0 is the "all" entry. downloadPdf
 * needs both storage permissions, requests them with STORAGE_PERMISSION_REQUEST and is retried
 * from onRequestPermissionsResult; enrollmentAttempted lets a 401 export error offer the
 * enrollment dialog once before falling back to a prompt.
 */
package com.norletec.application.ebanking_activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.portfolio.PortfolioDetailsTask;
import com.norletec.application.portfolio.PortfolioExportTask;
import com.norletec.application.adapters.PortfolioPopupAdapter;
import com.norletec.application.adapters.TransactionPortfolioAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.CategoryBean;
import com.norletec.application.model.PortfolioBean;
import com.norletec.application.model.PortfolioItem;
import com.norletec.application.model.SearchFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioDetailsActivity extends AppCompatActivity  {

    /**
     * Request code that onRequestPermissionsResult matches to retry the export after the user
     * grants access.
     */
    public static final int STORAGE_PERMISSION_REQUEST = 101;

    LinearLayout backLayout;
    RelativeLayout headerLayout, exportLayout, allCategoriesLayout, progressLayout;
    TextView headerTitle, noDataText, filterCategoryText;
    ImageView sponsorImage;
    SwipeRefreshLayout refreshLayout;
    Activity activity;
    View categoryView;
    ListView detailsList;
    /**
     * selectedCategory starts as "all", the same value given to the entry that setupCategoryFilter
     * puts first.
     */
    String tag = "", title = "", color = "", groupId = "", selectedCategory = "all";
    PortfolioBean portfolioBean;
    PortfolioDetailsTask portfolioLoader;
    PortfolioDetailsTask.DetailsCallback loadCallback;
    ArrayList<PortfolioItem> transactionList, filteredList;
    SearchFilter filterBean;
    public static void openPdf(Context context, String path) {
        try {
            File file = new File(path);
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (file.toString().contains(".pdf")) {
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadPdf() {
        // Both read and write must be granted; if either is missing, both are requested and
        // nothing else happens until the user answers.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            progressLayout.setVisibility(View.VISIBLE);
            new PortfolioExportTask(activity, portfolioBean, groupId, tag, false, new PortfolioExportTask.PdfExportCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        // A successful export resets the flag so a later 401 gets the enrollment
                        // dialog again.
                        enrollmentAttempted = false;
                        String base64Content = (String) result;
                        // The file is named after the portfolio, so a portfolio named "Growth"
                        // goes to Downloads/Growth.pdf; opening the stream with append false
                        // overwrites an earlier export of the same name.
                        File myFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + portfolioBean.getName() + ".pdf");
                        // The task's result is expected to be the PDF as a Base64 string; a
                        // non-String result or invalid Base64 throws and is caught below, leaving
                        // no file.
                        byte[] pdfBytes = Base64.decode(base64Content, Base64.DEFAULT);
                        FileOutputStream x = new FileOutputStream(myFile, false);
                        try {
                            x.write(pdfBytes);
                            x.flush();
                        } finally {
                            x.close();
                        }
                        openPdf(activity, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + portfolioBean.getName() + ".pdf");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Object result) {
                    progressLayout.setVisibility(View.GONE);
                    // The error result is cast to String and compared with "401". On the first 401
                    // the enrollment dialog is shown; a second 401 in a row, with no success or
                    // other error in between, shows the prompt instead.
                    if (((String) result).equals("401")) {
                        if (enrollmentAttempted)
                            BankingUtils.showEnrollmentPrompt(activity);

                        else {
                            enrollmentAttempted = true;
                            // The first Runnable retries the whole export, permission check
                            // included; the second only hides the progress view.
                            BankingUtils.showEnrollmentDialog(activity, new Runnable() {
                                @Override
                                public void run() {
                                    downloadPdf();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            });
                        }

                    } else {
                        // Any error other than "401" clears the flag and shows the generic PFM
                        // error string.
                        enrollmentAttempted = false;
                        BankingUtils.showErrorMessage(activity, activity.getResources().getString(R.string.error_message_pfm));
                    }
                }

            }).execute();
        }
        else
            requestStoragePermission(STORAGE_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == STORAGE_PERMISSION_REQUEST)
        {
            // Results come in the order of the request array, read then write; both must be
            // granted. On denial nothing happens and the user has to tap export again.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            downloadPdf();
            }
        }

    }

    /**
     * Rebuilds filteredList and the list adapter for the category at position in filters, where
     * position 0 is the "all" entry. For other positions an item is kept when its details JSON has
     * the key filterBean.getTag() and the value under it equals the chosen category's value.
     * Object.equals is used, so a JSON number never matches a String value. Example: tag "sector"
     * and value "bank" keep {"sector":"bank"} but drop {"sector":"tech"} and objects without
     * "sector". Items whose JSON does not parse are skipped after printing the trace.
     */
    public void filterByCategory(int position, ArrayList<CategoryBean> filters) {
        filteredList = new ArrayList<>();
        if (position == 0) {
            selectedCategory = "all";
            filterCategoryText.setText("All ");

        } else {
            selectedCategory = filters.get(position).getValue();
            filterCategoryText.setText(filters.get(position).getName());
        }

        // measure(0, 0) measures with UNSPECIFIED specs, giving the text's natural width; the
        // category view is then set 80 px wider than that.
        filterCategoryText.measure(0, 0);
        int width = filterCategoryText.getMeasuredWidth();
        categoryView.getLayoutParams().width = width + 80;
        categoryView.requestLayout();

        if (position != 0) {
            for (int i = 0; i < transactionList.size(); i++) {
                try {
                    JSONObject toObject = new JSONObject(transactionList.get(i).getDetailsJson());
                    if (toObject.has(filterBean.getTag())) {
                        if (toObject.get(filterBean.getTag()).equals(filters.get(position).getValue())) {
                            filteredList.add(transactionList.get(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A new adapter is built on every selection; noDataText is also toggled here because
            // it is the list's empty view.
            TransactionPortfolioAdapter transactionAdapter = new TransactionPortfolioAdapter(activity, tag, color, filteredList);
            detailsList.setAdapter(transactionAdapter);
            if (filteredList != null && filteredList.size() > 0) {
                noDataText.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }
        } else {
            // Position 0 rebinds the complete transactionList without filtering.
            noDataText.setVisibility(View.GONE);
            TransactionPortfolioAdapter transactionAdapter = new TransactionPortfolioAdapter(activity, tag, color, transactionList);
            detailsList.setAdapter(transactionAdapter);
        }


    }

    public void requestStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    boolean enrollmentAttempted = false;

    public void showCategoryPopup(ArrayList<CategoryBean> filters) {

        final PopupWindow popWindow = new PopupWindow(activity);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mRoot = layoutInflater.inflate(R.layout.portfolio_chooser, null, false);
        ListView categoriesListView = (ListView) mRoot.findViewById(R.id.lvCategories);
        // The popup window is handed to the adapter along with the filter list.
        PortfolioPopupAdapter adapter1 = new PortfolioPopupAdapter(activity, filters, popWindow);
        categoriesListView.setAdapter(adapter1);
        popWindow.setContentView(mRoot);
        popWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        // A non-null background is what lets the popup close on outside touches on older platform
        // versions.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup opens directly below the category selector.
        popWindow.showAsDropDown(allCategoriesLayout);

    }

    /**
     * Puts an "all" entry at index 0 of filterBean's list so list positions match
     * filterByCategory, where 0 means no filtering; each call inserts another such entry. The full
     * list is then bound.
     */
    public void setupCategoryFilter() {
        CategoryBean all = new CategoryBean();
        all.setValue("all");
        all.setName("All ");
        filterBean.getFilters().add(0, all);

        TransactionPortfolioAdapter transactionAdapter = new TransactionPortfolioAdapter(activity, tag, color, transactionList);
        detailsList.setAdapter(transactionAdapter);

        // The category selector is shown only when the filter has a non-empty tag; otherwise it
        // stays hidden from initViews and the list is never filtered.
        if (filterBean != null && !filterBean.getTag().isEmpty()) {
            allCategoriesLayout.setVisibility(View.VISIBLE);
            filterCategoryText.setText("All ");
            filterCategoryText.measure(0, 0);
            int width = filterCategoryText.getMeasuredWidth();
            categoryView.getLayoutParams().width = width + 80;
            categoryView.requestLayout();
        }

        allCategoriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list passed to the popup is read when the user taps, so it includes the
                // "all" entry added above.
                showCategoryPopup(filterBean.getFilters());
            }
        });
    }

    public void initViews() {
        activity = this;
        title = getIntent().getStringExtra("title");
        tag = getIntent().getStringExtra("tag");
        color = getIntent().getStringExtra("color");
        groupId = getIntent().getStringExtra("groupId");
        portfolioBean = (PortfolioBean) getIntent().getSerializableExtra("portfolioBean");
        filteredList = new ArrayList<>();
        // Unchecked cast of the serializable extra to the item list type.
        transactionList = (ArrayList<PortfolioItem>) getIntent().getSerializableExtra("TransactionPortfolioBean");
        filterBean = (SearchFilter) getIntent().getSerializableExtra("FilterBean");
        noDataText = (TextView) findViewById(R.id.tvNoDataFound);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);
        backLayout = (LinearLayout) findViewById(R.id.backBtn);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        exportLayout = (RelativeLayout) findViewById(R.id.exportBtn);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlTransactions);
        categoryView = findViewById(R.id.viewCategorie);
        filterCategoryText = (TextView) findViewById(R.id.tvfilterCateg);
        allCategoriesLayout = (RelativeLayout) findViewById(R.id.rlAllCategories);
        allCategoriesLayout.setVisibility(View.GONE);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("" + title);
        detailsList = (ListView) findViewById(R.id.lvPortfolioDetails);
        detailsList.setEmptyView(noDataText);
        sponsorImage = (ImageView) findViewById(R.id.ivSponsorHead);
        sponsorImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_menu));
        headerLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);


        // The string from BankingUtils.parseRgbString is split on commas and its first three parts
        // are parsed as red, green and blue in 0 to 255; for example "12,34,56" becomes
        // Color.rgb(12, 34, 56). Fewer than three parts or a non-number part throws.
        String[] rgb = BankingUtils.parseRgbString(color).split(",");

        int red = Integer.parseInt(rgb[0]);
        int green = Integer.parseInt(rgb[1]);
        int blue = Integer.parseInt(rgb[2]);
        headerLayout.setBackgroundColor(Color.rgb(red, green, blue));
        // On success the callback swaps in the new item list and filter, puts an "all" entry
        // first, and rebinds the full list. It reads the width from the last measure of the text
        // without measuring again and adds 180 px rather than 80.
        loadCallback = new PortfolioDetailsTask.DetailsCallback() {
            @Override
            public void onSuccess(Object sponsorResp, Object respList) {
                refreshLayout.setRefreshing(false);
                transactionList = (ArrayList<PortfolioItem>) sponsorResp;
                filterBean = (SearchFilter) respList;
                CategoryBean all = new CategoryBean();
                all.setValue("all");
                all.setName("All ");
                filterBean.getFilters().add(0, all);
                TransactionPortfolioAdapter transactionAdapter = new TransactionPortfolioAdapter(activity, tag, color, transactionList);
                detailsList.setAdapter(transactionAdapter);

                if (filterBean != null && !filterBean.getTag().isEmpty()) {
                    allCategoriesLayout.setVisibility(View.VISIBLE);
                    filterCategoryText.setText("All ");
                    int width = filterCategoryText.getMeasuredWidth();
                    categoryView.getLayoutParams().width = width + 180;
                    categoryView.requestLayout();
                }
                allCategoriesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCategoryPopup(filterBean.getFilters());
                    }
                });
            }

            @Override
            public void onError(Object errorMessage) {
                refreshLayout.setRefreshing(false);

            }
        };

        // Runs after loadCallback is built and binds the list and filter that came with the
        // intent.
        setupCategoryFilter();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe only stops the spinner; no reload is started from this listener.
                refreshLayout.setRefreshing(false);

            }
        });

        exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            downloadPdf();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfolio_details);
        initViews();
    }

}
