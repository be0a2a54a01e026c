/*
 * Shows one portfolio's valuation as a swipeable pager of charts above a list of rows grouped by
 * asset, currency or region, and lets the user switch portfolio and export the view as a PDF.
 * onCreate reads a portfolio bean or ids from the launching Intent, then either binds a passed
 * bean at once or starts a PortfolioTask whose callback stores the result in portfolioBean and
 * calls bindPortfolio. bindPortfolio sets up the image loader and chart adapter and fills
 * portfolioList with asset rows; each pager page change rebuilds the list for its group and
 * records it in groupKey, which exportPdf sends with the bean to PortfolioPdfTask. The load and
 * export callbacks share authRetried, so a 401 leads to one refresh-and-retry before the session
 * is treated as expired.
 */
package com.norletec.application.ebanking_activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.norletec.application.R;
import com.norletec.application.adapters.PortfolioChartAdapter;
import com.norletec.application.adapters.PortfolioPopupAdapter2;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AssetItem;
import com.norletec.application.model.Currency;
import com.norletec.application.model.PortfolioBean;
import com.norletec.application.model.Region;
import com.norletec.application.portfolio.PortfolioPdfTask;
import com.norletec.application.portfolio.PortfolioTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every view field is assigned in onCreate, and the methods below use those fields without null
 * checks, so they must only run after onCreate has looked the views up.
 */
public class PortfolioActivity extends AppCompatActivity {

    ImageView sponsorHead, arrowDown;
    RelativeLayout progressLayout, detailsLayout, noDataLayout, headerLayout, allPortfolioLayout, exportButton;
    LinearLayout portfolioList, backButton;
    ViewPager chartPager;
    InkPageIndicator pageIndicator;
    TextView headerTitle, filterText;
    /**
     * Portfolio ids from the "ProtfolioBeansArray" extra; a size above one enables the chooser,
     * and the first id is the fallback when no portfolio id was passed.
     */
    ArrayList<String> portfolioIds;
    View portfolioView;
    SwipeRefreshLayout swipeRefresh;
    Activity activity;
    /**
     * Created and initialised in bindPortfolio; the add*Items methods pass them to displayImage,
     * so rows must only be built after bindPortfolio has set them.
     */
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    ArrayList<String> chartTypes;
    PortfolioChartAdapter chartAdapter;
    int selectedIndex = 0;
    /**
     * Id of the portfolio last requested; pull-to-refresh and the 401 retry reload this same id.
     */
    String portfolioId = "";
    PortfolioTask portfolioLoader;
    /**
     * Set after the first 401 triggers a refresh-and-retry; success or any non-401 error clears
     * it, and a 401 while it is set goes to session expiry instead of retrying again.
     */
    boolean authRetried = false;
    /**
     * Request code matched in onRequestPermissionsResult to resume the export after the user
     * grants access.
     */
    public static final int STORAGE_PERMISSION_REQUEST = 101;
    /**
     * Called by the pager's scroll-state listener to turn pull-to-refresh off while the pager
     * moves and back on once it is idle.
     */
    private void setRefreshEnabled(boolean enabled) {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enabled);
        }
    }
    /**
     * Data on screen, taken from the Intent or from a PortfolioTask result; also handed to the
     * details screen and the PDF task.
     */
    PortfolioBean portfolioBean;
    /**
     * Group of the visible pager page ("assets/all", "currency/all" or "region/all"); the PDF
     * export sends it so the file matches what is shown.
     */
    String groupKey = "assets/all";

    /**
     * Below API 24 a plain file Uri is used; from API 24 a file Uri handed to another app throws,
     * so a FileProvider content Uri with authority "<package>.provider" is built, which must match
     * a provider declared in the manifest. The viewer starts only if the path contains ".pdf";
     * otherwise nothing happens. Any failure, such as no app able to view PDFs, is printed and
     * swallowed, so the caller gets no signal.
     */
    public static void openPdf(Context context, String pdfLocation) {

        try {
            File file = new File(pdfLocation);
            Uri path;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                path = Uri.fromFile(file);
            } else {
                path = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        file);
            }
            // NEW_TASK lets this start from a non-Activity context; the read-grant flag gives the
            // viewer access to the content Uri.
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            if (file.toString().contains(".pdf")) {
                pdfIntent.setDataAndType(path, "application/pdf");
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(pdfIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs both storage permissions; without them it only asks, and onRequestPermissionsResult
     * calls exportPdf again once both are granted. With them it shows the progress overlay and
     * runs PortfolioPdfTask for the current bean and groupKey; the result is a Base64 string
     * decoded into Downloads and opened.
     */
    public void exportPdf() {

        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            progressLayout.setVisibility(View.VISIBLE);

            new PortfolioPdfTask(activity, portfolioBean, groupKey, false, new PortfolioPdfTask.PdfCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        authRetried = false;
                        String base64 = (String) result;
                        // File name is the portfolio name, e.g. "Main" gives Downloads/Main.pdf;
                        // an existing file of that name is overwritten because append is false.
                        // The same path is rebuilt for openPdf below, so both expressions must
                        // stay in step.
                        File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + portfolioBean.getName() + ".pdf");//File path
                        // A result that is not valid Base64 throws here and ends in the catch
                        // below, which shows the error toast.
                        byte[] pdfAsBytes = Base64.decode(base64, Base64.DEFAULT);
                        FileOutputStream os;
                        os = new FileOutputStream(pdfFile, false);
                        try {
                            os.write(pdfAsBytes);
                            os.flush();
                        } finally {
                            // Closing in finally releases the stream even when write fails; that
                            // failure still reaches the outer catch and its toast.
                            os.close();
                        }
                        openPdf(activity, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + portfolioBean.getName() + ".pdf");
                    } catch (Exception e) {
                        e.printStackTrace();
                        BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                    }
                }
                @Override
                public void onError(Object result) {
                    progressLayout.setVisibility(View.GONE);
                    String error = (String) result;
                    // On the first 401 the flag is set and runThenRefresh gets a runnable that
                    // calls exportPdf again plus one that stops the refresh indicator; a second
                    // 401 before any success or other error goes to handleSessionExpired.
                    if (error.equals("401")) {
                        if (authRetried) {
                            BankingUtils.handleSessionExpired(activity);
                        } else {
                            authRetried = true;
                            BankingUtils.runThenRefresh(activity,
                                    () -> {
                                        exportPdf();
                                    },
                                    () -> {
                                        swipeRefresh.setRefreshing(false);
                                    });
                        }
                    } else {
                        authRetried = false;
                        BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                    }
                }

            }).execute();
        } else {
            requestStoragePermissions(STORAGE_PERMISSION_REQUEST);
        }

    }

    /**
     * Each call starts a fresh PortfolioTask reporting to loadListener, so loadListener must
     * already be assigned; onCreate assigns it before its first call here. The id is stored first
     * so refresh and retry reuse it.
     */
    public void loadPortfolio(String portfolioId) {
        swipeRefresh.setRefreshing(true);
        this.portfolioId = portfolioId;
        portfolioLoader = new PortfolioTask(activity,portfolioId, false,loadListener);
        portfolioLoader.execute();
    }

    /**
     * Builds a Glide URL that sends the stored access token, unchanged, as the Authorization
     * header.
     */
    public GlideUrl buildImageUrl(String url) {
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", AppPreferences.getInstance(activity).getAccessToken()).build());
    }

    /**
     * Stores the index, then rebuilds the whole screen from the current portfolioBean.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        bindPortfolio();
    }

    /**
     * The outcome arrives in onRequestPermissionsResult with the given code; only
     * STORAGE_PERMISSION_REQUEST is acted on there.
     */
    public void requestStoragePermissions(int requestCode) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ActivityCompat.requestPermissions(this, permissions, requestCode);

    }

    /**
     * Clears the list, adds one row per asset, then a row for the bean's extra item when it has
     * one. A null list adds no asset rows, but the extra item row is still added, so portfolioBean
     * must be non-null.
     */
    public void addAssetItems(ArrayList<AssetItem> assetItems) {

        portfolioList.removeAllViews();

        for (int i = 0; assetItems != null && i < assetItems.size(); i++) {

            View view = LayoutInflater.from(activity).inflate(R.layout.portfolio_item_list, null);
            TextView amountCurrency = view.findViewById(R.id.tvAmountCurrency);
            TextView titleAndDate = view.findViewById(R.id.tvTitle);
            ImageView mIcon = view.findViewById(R.id.ivIcon);
            TextView categoryAmount = view.findViewById(R.id.rvPercentage);
            RelativeLayout contentLayout = view.findViewById(R.id.llContent);

            AssetItem assetItem = assetItems.get(i);
            contentLayout.setTag(assetItem);

            // Strings may carry thousands commas, which are removed before parsing; a non-numeric
            // string throws NumberFormatException here. The percentage is rounded to two decimals
            // and the amount floored, e.g. "1,234.567" gives 1234.567, floor(123456.7) = 123456,
            // so 1234.56; "12.346" percent gives round(1234.6) = 1235, so 12.35.
            Double percentage = Double.parseDouble(assetItem.getPercentage().replace(",", ""));
            Double amount = Double.parseDouble(assetItem.getAmount().replace(",", ""));
            percentage = Math.round(percentage * 100.0) / 100.0;
            amount = Math.floor(amount * 100.0) / 100.0;

            // Converted back to a string because AppHelper.formatTwoDecimalsFloor takes text.
            String amountToDisplay = amount + "";

            amountCurrency.setText(BankingUtils.buildSmallSuffixText(assetItem.getCurrency(), AppHelper.formatTwoDecimalsFloor(amountToDisplay)));
            // The colour is picked from the raw string containing "-", not from the parsed value;
            // negative amounts get one colour, all others the other.
            if (assetItem.getAmount().contains("-")) {

                amountCurrency.setTextColor(Color.parseColor("#d0021b"));
            } else {
                amountCurrency.setTextColor(Color.parseColor("#5bae00"));
            }

            categoryAmount.setText(AppHelper.formatTwoDecimalsFloor(percentage + "") + "%");
            titleAndDate.setText(assetItem.getLabel() + "");
            contentLayout.setTag(assetItem);
            // The row's tag holds its AssetItem; the listener reads it back from the clicked view
            // and opens PortfolioDetailsActivity with its transactions, filter, tag, label,
            // colour, group "assets" and the whole bean.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AssetItem assetItem = (AssetItem) view.getTag();
                    Intent intent = new Intent(activity, PortfolioDetailsActivity.class);
                    intent.putExtra("TransactionPortfolioBean", assetItem.getTransactions());
                    intent.putExtra("FilterBean", assetItem.getFilter());
                    intent.putExtra("tag", assetItem.getTag());
                    intent.putExtra("title", assetItem.getLabel());
                    intent.putExtra("color", assetItem.getColor());
                    intent.putExtra("groupId", "assets");
                    intent.putExtra("portfolioBean", portfolioBean);
                    activity.startActivity(intent);
                }
            });

            // Icon URL is the CDN base from preferences joined directly to the item's icon path;
            // imageOptions carry the Authorization header for the downloader.
            String iconPath = AppPreferences.getInstance(activity).getCdnLink() + assetItem.getIcon();
            imageLoader.displayImage(iconPath, mIcon, imageOptions);
            // mutate() gives this row its own drawable state, so tinting it does not recolour
            // other rows inflated from the same layout; with no background nothing is tinted.
            Drawable sd = mIcon.getBackground() != null ? mIcon.getBackground().mutate() : null;
            // The parsed colour is split on commas and its first three parts read as red, green
            // and blue integers; fewer than three parts or a non-integer part throws.
            String labelColor = BankingUtils.parseColor(assetItem.getColor());
            String[] components = labelColor.split(",");

            int red = Integer.parseInt(components[0]); // red component
            int green = Integer.parseInt(components[1]); // green component
            int blue = Integer.parseInt(components[2]); // blue component

            // Only these three background types are tinted; any other type keeps its layout
            // colour.
            if (sd instanceof ShapeDrawable) {

                ShapeDrawable shapeDrawable = (ShapeDrawable) sd;
                shapeDrawable.getPaint().setColor(android.graphics.Color.rgb(red, green, blue));
            } else if (sd instanceof GradientDrawable) {

                GradientDrawable gradientDrawable = (GradientDrawable) sd;
                gradientDrawable.setColor(android.graphics.Color.rgb(red, green, blue));

            } else if (sd instanceof ColorDrawable) {

                ColorDrawable colorDrawable = (ColorDrawable) sd;
                colorDrawable.setColor(android.graphics.Color.rgb(red, green, blue));
            }

            // With a single row, its viewSubCategory view is hidden.
            if (assetItems.size() == 1) {
                view.findViewById(R.id.viewSubCategory).setVisibility(View.GONE);
            }

            portfolioList.addView(view);
        }

        // The extra item uses its own layout with no percentage, no icon download and no click
        // handler; only its tint, amount, sign colour and label are set.
        if (portfolioBean.getExtraItem() != null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.portfolio_item_listdx, null);
            TextView amountCurrency = view.findViewById(R.id.tvAmountCurrency);
            TextView titleAndDate = view.findViewById(R.id.tvTitle);
            ImageView mIcon = view.findViewById(R.id.ivIcon);

            Drawable sd = mIcon.getBackground() != null ? mIcon.getBackground().mutate() : null;
            String labelColor = BankingUtils.parseColor(portfolioBean.getExtraItem().getColor());
            String[] components = labelColor.split(",");

            int red = Integer.parseInt(components[0]); // red component
            int green = Integer.parseInt(components[1]); // green component
            int blue = Integer.parseInt(components[2]); // blue component

            if (sd instanceof ShapeDrawable) {

                ShapeDrawable shapeDrawable = (ShapeDrawable) sd;
                shapeDrawable.getPaint().setColor(android.graphics.Color.rgb(red, green, blue));
            } else if (sd instanceof GradientDrawable) {

                GradientDrawable gradientDrawable = (GradientDrawable) sd;
                gradientDrawable.setColor(android.graphics.Color.rgb(red, green, blue));

            } else if (sd instanceof ColorDrawable) {

                ColorDrawable colorDrawable = (ColorDrawable) sd;
                colorDrawable.setColor(android.graphics.Color.rgb(red, green, blue));
            }

            // Same comma stripping and floor to two decimals as the asset rows, e.g. "-5.555"
            // gives -5.56 because floor rounds negatives away from zero.
            Double amount = Double.parseDouble(portfolioBean.getExtraItem().getAmount().replace(",", ""));
            amount = Math.floor(amount * 100.0) / 100.0;

            String amountToDisplay = amount + "";

            amountCurrency.setText(BankingUtils.buildSmallSuffixText(portfolioBean.getExtraItem().getCurrency(), AppHelper.formatTwoDecimalsFloor(amountToDisplay)));
            if (portfolioBean.getExtraItem().getAmount().contains("-")) {

                amountCurrency.setTextColor(Color.parseColor("#d0021b"));
            } else {
                amountCurrency.setTextColor(Color.parseColor("#5bae00"));
            }

            titleAndDate.setText(portfolioBean.getExtraItem().getLabel() + "");

            portfolioList.addView(view);
        }
    }

    /**
     * Unlike addAssetItems, this does not clear portfolioList; the page listener clears it before
     * calling. A null list throws. Each row is labelled with its currency and shows the amount
     * with a "USD" suffix whatever the currency.
     */
    public void addCurrencyItems(ArrayList<Currency> assetItems) {

        for (int i = 0; i < assetItems.size(); i++) {

            View view = LayoutInflater.from(activity).inflate(R.layout.portfolio_item_list, null);
            TextView amountCurrency = view.findViewById(R.id.tvAmountCurrency);
            TextView titleAndDate = view.findViewById(R.id.tvTitle);
            ImageView mIcon = view.findViewById(R.id.ivIcon);
            TextView categoryAmount = view.findViewById(R.id.rvPercentage);
            RelativeLayout contentLayout = view.findViewById(R.id.llContent);

            Currency assetItem = assetItems.get(i);
            contentLayout.setTag(assetItem);

            Double percentage = Double.parseDouble(assetItem.getPercentage().replace(",", ""));
            Double amount = Double.parseDouble(assetItem.getAmount().replace(",", ""));
            percentage = Math.round(percentage * 100.0) / 100.0;
            amount = Math.floor(amount * 100.0) / 100.0;

            String amountToDisplay = amount + "";

            // The suffix is fixed to "USD" here, while asset and region rows take theirs from the
            // item.
            amountCurrency.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatTwoDecimalsFloor(amountToDisplay)));
            if (assetItem.getAmount().contains("-")) {

                amountCurrency.setTextColor(Color.parseColor("#d0021b"));
            } else {
                amountCurrency.setTextColor(Color.parseColor("#5bae00"));
            }

            categoryAmount.setText(AppHelper.formatTwoDecimalsFloor(percentage + "") + "%");
            // The title shows the currency code, since the row is a Currency, not an asset with a
            // label.
            titleAndDate.setText(assetItem.getCurrency() + "");
            contentLayout.setTag(assetItem);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Currency assetItem = (Currency) view.getTag();
                    Intent intent = new Intent(activity, PortfolioDetailsActivity.class);
                    intent.putExtra("TransactionPortfolioBean", assetItem.getTransactions());
                    intent.putExtra("FilterBean", assetItem.getFilter());
                    intent.putExtra("tag", assetItem.getTag());
                    // The details title comes from the tag, because the row has a currency code
                    // rather than a label.
                    intent.putExtra("title", assetItem.getTag());
                    intent.putExtra("color", assetItem.getColor());
                    // Group id "currency" tells the details screen which grouping the row came
                    // from.
                    intent.putExtra("groupId", "currency");
                    intent.putExtra("portfolioBean", portfolioBean);
                    activity.startActivity(intent);
                }
            });

            String iconPath = AppPreferences.getInstance(activity).getCdnLink() + assetItem.getIcon();
            imageLoader.displayImage(iconPath, mIcon, imageOptions);
            Drawable sd = mIcon.getBackground() != null ? mIcon.getBackground().mutate() : null;
            String labelColor = BankingUtils.parseColor(assetItem.getColor());
            String[] components = labelColor.split(",");

            int red = Integer.parseInt(components[0]); // red component
            int green = Integer.parseInt(components[1]); // green component
            int blue = Integer.parseInt(components[2]); // blue component

            if (sd instanceof ShapeDrawable) {

                ShapeDrawable shapeDrawable = (ShapeDrawable) sd;
                shapeDrawable.getPaint().setColor(android.graphics.Color.rgb(red, green, blue));
            } else if (sd instanceof GradientDrawable) {

                GradientDrawable gradientDrawable = (GradientDrawable) sd;
                gradientDrawable.setColor(android.graphics.Color.rgb(red, green, blue));

            } else if (sd instanceof ColorDrawable) {

                ColorDrawable colorDrawable = (ColorDrawable) sd;
                colorDrawable.setColor(android.graphics.Color.rgb(red, green, blue));
            }

            if (assetItems.size() == 1) {
                view.findViewById(R.id.viewSubCategory).setVisibility(View.GONE);
            }

            portfolioList.addView(view);
        }
    }

    /**
     * Assigned in onCreate and passed to every PortfolioTask started by loadPortfolio.
     */
    PortfolioTask.PortfolioCallback loadListener;


    /**
     * Order matters: views are found first, then Intent extras read, then loadListener built, and
     * only then is the bean bound or a load started, since both paths use all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfolio);
        activity = this;
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.srlTransactions);
        allPortfolioLayout = findViewById(R.id.rlAllPortfolio);
        portfolioView = findViewById(R.id.viewPortfolio);
        arrowDown = findViewById(R.id.ivArrowDown);
        noDataLayout = findViewById(R.id.rlNoData);
        detailsLayout = findViewById(R.id.rlDetails);
        filterText = findViewById(R.id.tvfilterPortfolio);

        backButton = findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sponsorHead = findViewById(R.id.ivSponsorHead);
        // Sets the header logo from a bundled drawable.
        sponsorHead.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_menu));

        exportButton = findViewById(R.id.exportBtn);

        portfolioList = findViewById(R.id.llPortfolio);

        headerLayout = findViewById(R.id.mainHeaderRel);
        // The stored preference is parsed as an integer drawable resource id; a non-numeric value
        // throws here.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

        chartPager = findViewById(R.id.vpCharts);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("Portfolio Valuation");

        pageIndicator = (InkPageIndicator) findViewById(R.id.indicator);

        // Each extra is read in its own try so one failure does not skip the others.
        try {
            portfolioIds = getIntent().getStringArrayListExtra("ProtfolioBeansArray");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            portfolioId = getIntent().getStringExtra("portfolioId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When a bean is passed, its id replaces any "portfolioId" extra; when none is passed,
        // getId on null throws and is caught, leaving the extra's value in place.
        try {
            portfolioBean = (PortfolioBean) getIntent().getSerializableExtra("ProtfolioBeans");
            portfolioId = portfolioBean.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The chooser arrow and portfolio selector show only when an id is known and more than one
        // portfolio is listed.
        if (portfolioId != null && portfolioIds.size() > 1) {
            portfolioView.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.VISIBLE);
        } else {
            portfolioView.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        }

        // On success the new bean replaces the old one, the screen is rebound and the header and
        // export button hidden before the load are shown again; the chooser visibility is then
        // rechecked.
        loadListener = new PortfolioTask.PortfolioCallback() {
            @Override
            public void onSuccess(Object result) {
                swipeRefresh.setRefreshing(false);
                authRetried = false;
                allPortfolioLayout.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                portfolioBean = (PortfolioBean) result;
                bindPortfolio();
                filterText.setText(portfolioBean.getName() + "");
                matchFilterWidth();
                if (portfolioId != null && portfolioIds.size() > 1) {
                    portfolioView.setVisibility(View.VISIBLE);
                    arrowDown.setVisibility(View.VISIBLE);
                } else {
                    portfolioView.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(Object result) {
                swipeRefresh.setRefreshing(false);
                String error = (String) result;
                // Same single-retry rule as the export: the first 401 refreshes and reloads the
                // stored portfolioId, a second one ends the session.
                if (error.equals("401")) {
                    if (authRetried) {
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        authRetried = true;
                        BankingUtils.runThenRefresh(activity,
                                () -> {
                                    loadPortfolio(portfolioId);
                                },
                                () -> {
                                    swipeRefresh.setRefreshing(false);
                                });
                    }
                } else {
                    authRetried = false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }

        };


        // A passed bean is shown at once without a network call; otherwise the header and export
        // button stay hidden until the load succeeds, with the first listed id used when no id was
        // given.
        if (portfolioBean != null) {
            bindPortfolio();
        } else {
            allPortfolioLayout.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
            if (portfolioId != null && !portfolioId.isEmpty()) {
                loadPortfolio(portfolioId);
            } else {
                portfolioId = portfolioIds.get(0);
                loadPortfolio(portfolioId);
            }
        }


        // Pull-to-refresh reloads the current portfolio through the same callback.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPortfolio(portfolioId);
            }
        });

    }

    /**
     * The export resumes only when both storage permissions come back granted; the length check
     * covers an empty result, such as when the request is cancelled. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                exportPdf();
            }
        }
    }

    /**
     * Builds region rows like the other groups, without clearing the list first; the page listener
     * clears it. A null list throws, and rows open details with group "region".
     */
    public void addRegionItems(ArrayList<Region> regions) {
        for (int i = 0; i < regions.size(); i++) {

            View view = LayoutInflater.from(activity).inflate(R.layout.portfolio_item_list, null);
            TextView amountCurrency = view.findViewById(R.id.tvAmountCurrency);
            TextView titleAndDate = view.findViewById(R.id.tvTitle);
            ImageView mIcon = view.findViewById(R.id.ivIcon);
            TextView categoryAmount = view.findViewById(R.id.rvPercentage);
            RelativeLayout contentLayout = view.findViewById(R.id.llContent);

            Region region = regions.get(i);
            contentLayout.setTag(region);
            Double percentage = Double.parseDouble(region.getPercentage().replace(",", ""));
            Double amount = Double.parseDouble(region.getAmount().replace(",", ""));
            // Amount is floored and the percentage rounded to two decimals, as for assets, e.g.
            // amount "10.009" gives 10.0 and percent "3.456" gives 3.46.
            amount = Math.floor(amount * 100.0) / 100.0;

            percentage = Math.round(percentage * 100.0) / 100.0;

            String amountToDisplay = amount + "";

            amountCurrency.setText(BankingUtils.buildSmallSuffixText(region.getCurrency(), AppHelper.formatTwoDecimalsFloor(amountToDisplay)));
            if (region.getAmount().contains("-")) {

                amountCurrency.setTextColor(Color.parseColor("#d0021b"));
            } else {
                amountCurrency.setTextColor(Color.parseColor("#5bae00"));
            }

            categoryAmount.setText(AppHelper.formatTwoDecimalsFloor(percentage + "") + "%");
            titleAndDate.setText(region.getLabel() + "");
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Region region = (Region) view.getTag();

                    Intent intent = new Intent(activity, PortfolioDetailsActivity.class);
                    intent.putExtra("TransactionPortfolioBean", region.getTransactions());
                    intent.putExtra("FilterBean", region.getFilter());
                    intent.putExtra("tag", region.getTag());
                    intent.putExtra("title", region.getLabel());
                    intent.putExtra("color", region.getColor());
                    intent.putExtra("groupId", "region");
                    intent.putExtra("portfolioBean", portfolioBean);
                    activity.startActivity(intent);

                }
            });

            String iconPath = AppPreferences.getInstance(activity).getCdnLink() + region.getIcon();
            imageLoader.displayImage(iconPath, mIcon, imageOptions);

            Drawable sd = mIcon.getBackground() != null ? mIcon.getBackground().mutate() : null;
            String labelColor = BankingUtils.parseColor(region.getColor());
            String[] components = labelColor.split(",");

            int red = Integer.parseInt(components[0]); // red component
            int green = Integer.parseInt(components[1]); // green component
            int blue = Integer.parseInt(components[2]); // blue component

            if (sd instanceof ShapeDrawable) {

                ShapeDrawable shapeDrawable = (ShapeDrawable) sd;
                shapeDrawable.getPaint().setColor(android.graphics.Color.rgb(red, green, blue));
            } else if (sd instanceof GradientDrawable) {

                GradientDrawable gradientDrawable = (GradientDrawable) sd;
                gradientDrawable.setColor(android.graphics.Color.rgb(red, green, blue));

            } else if (sd instanceof ColorDrawable) {

                ColorDrawable colorDrawable = (ColorDrawable) sd;
                colorDrawable.setColor(android.graphics.Color.rgb(red, green, blue));
            }

            if (regions.size() == 1) {
                view.findViewById(R.id.viewSubCategory).setVisibility(View.GONE);
            }

            portfolioList.addView(view);
        }
    }

    /**
     * Shows the given ids in a popup anchored below selectedView; the adapter receives the window
     * so it can dismiss it on selection.
     */
    public void showChooser(ArrayList<String> messages, RelativeLayout selectedView) {
        PortfolioPopupAdapter2 adapter;
        final PopupWindow popupWindow;

        popupWindow = new PopupWindow(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.portfolio_chooser, null, false);
        ListView categoryLV = (ListView) popupView.findViewById(R.id.lvCategories);
        adapter = new PortfolioPopupAdapter2(activity, messages, popupWindow);
        categoryLV.setAdapter(adapter);

        popupWindow.setContentView(popupView);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true); // lets taps outside the popup also dismiss it
        // A background drawable is set so the outside-touch and focus settings above can dismiss
        // the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(selectedView);
    }

    /**
     * measure(0, 0) measures with no size limit, giving the text's natural width; the selector is
     * then that width plus 80 pixels, e.g. 220 px of text gives 300 px.
     */
    public void matchFilterWidth() {
        filterText.measure(0, 0);
        int filterWidth = filterText.getMeasuredWidth();
        ViewGroup.LayoutParams layoutParams = portfolioView.getLayoutParams();
        layoutParams.width = filterWidth + 80;
        portfolioView.requestLayout();
    }

    /**
     * Requires a non-null portfolioBean. Sets up image loading with the auth header, builds the
     * chart pages, shows the asset rows, wires the page, chooser and export listeners, and
     * switches between the details and no-data views.
     */
    public void bindPortfolio() {

        imageLoader = ImageLoader.getInstance();

        Map<String, String> authHeaders = new HashMap<>();
        authHeaders.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

        // Headers go to the downloader through extraForDownloader, so AuthImageDownloader can add
        // them to each icon request; images that fail to load show the bundled small logo.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.blfsmalllogo)
                .extraForDownloader(authHeaders)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .defaultDisplayImageOptions(imageOptions)
                .imageDownloader(new AuthImageDownloader(activity)).build();
        imageLoader.init(config);

        // Two chart pages if any of the three lists is missing or empty, three otherwise; e.g.
        // with no regions there are two pages, so only the asset and currency branches below are
        // reached.
        chartTypes = new ArrayList<>();
        if (portfolioBean == null || portfolioBean.getAssets() == null || portfolioBean.getAssets().size() <= 0 || portfolioBean.getCurrencies() == null || portfolioBean.getCurrencies().size() <= 0 || portfolioBean.getRegions() == null || portfolioBean.getRegions().size() <= 0) {
            chartTypes.add("Pie chart");
            chartTypes.add("Pie chart");
        } else {
            chartTypes.add("Pie chart");
            chartTypes.add("Pie chart");
            chartTypes.add("Pie chart");
        }
        chartAdapter = new PortfolioChartAdapter(activity, chartTypes, portfolioBean, true);
        chartPager.setAdapter(chartAdapter);

        pageIndicator.setViewPager(chartPager);

        // The list starts on assets, so groupKey is reset to match.
        groupKey = "assets/all";
        addAssetItems(portfolioBean.getAssets());

        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Each page maps to one group: 0 assets, 1 currencies, any later page regions; the
            // list is cleared before refilling because the currency and region builders append.
            @Override
            public void onPageSelected(int position) {
                    if (position == 0) {
                        groupKey = "assets/all";
                        portfolioList.removeAllViews();
                        addAssetItems(portfolioBean.getAssets());
                    } else if (position == 1) {
                        groupKey = "currency/all";
                        portfolioList.removeAllViews();
                        addCurrencyItems(portfolioBean.getCurrencies());
                    } else {
                        groupKey = "region/all";
                        portfolioList.removeAllViews();
                        addRegionItems(portfolioBean.getRegions());
                    }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Pull-to-refresh is allowed only while the pager is idle, not while it is being
                // dragged or settling.
                setRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        filterText.setText(portfolioBean.getName());
        matchFilterWidth();
        // Tapping the header opens the chooser only when more than one portfolio id is known.
        allPortfolioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (portfolioIds != null && portfolioIds.size() > 1) {
                    showChooser(portfolioIds, allPortfolioLayout);
                }
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportPdf();
            }
        });

        // The no-data view is shown when the valuation text is null or empty or the asset list is
        // null; otherwise the details view is shown.
        if (portfolioBean.getValuation() == null || portfolioBean.getValuation().isEmpty() || portfolioBean.getAssets() == null || portfolioBean.getAssets().size() < 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
        }
    }
}
