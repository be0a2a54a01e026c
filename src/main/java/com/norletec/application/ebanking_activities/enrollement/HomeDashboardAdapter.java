/*
 * Feeds a home-screen RecyclerView whose rows are dashboard sections: account balances, a monthly
 * expenses chart, news, an investment portfolio card, payment cards and a donation banner. Each
 * ChartEntry in items carries its section's type number as its label, so the order of that list
 * decides the order of the sections. The hosting screen calls setup first and then pushes data and
 * loader flags through the setters, each of which triggers a full rebind. Rebuilding of the chart
 * and card pagers is gated by one-shot refresh flags that onBindViewHolder clears. The expenses
 * month picker reloads data through ExpensesLoadTask and shares the chosen month with
 * Menu_EbankingActivity's static fields.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.NewsDetailsActivity;
import com.norletec.application.R;
import com.norletec.application.adapters.CardsPagerAdapter2;
import com.norletec.application.adapters.ChartPagerAdapter;
import com.norletec.application.adapters.PortfolioChartAdapter;
import com.norletec.application.adapters.PortfolioNotesAdapter;
import com.norletec.application.adapters.PortfolioPopupAdapter2;
import com.norletec.application.charts.PieChartFactory;
import com.norletec.application.ebanking_activities.CardsEbankingActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.MyExpensesNewActivity;
import com.norletec.application.ebanking_activities.PortfolioActivity;
import com.norletec.application.ebanking_activities.SubAccountsActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.ExpensesLoadTask;
import com.norletec.application.ebanking_activities.transfers.donations.NGOActivity;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.model.CardInfo;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.model.NewsItem;
import com.norletec.application.model.PortfolioBean;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.MonthYearPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class HomeDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These six numbers must match the integer labels of the ChartEntry items, because
     * getItemViewType parses each label and both onCreateViewHolder and onBindViewHolder switch on
     * the result.
     */
    private static final int VIEW_TYPE_PFM = 1;
    private static final int VIEW_TYPE_EXPENSES = 2;
    private static final int VIEW_TYPE_NEWS = 3;
    private static final int VIEW_TYPE_PORTFOLIO = 4;
    private static final int VIEW_TYPE_CARDS = 5;
    private static final int VIEW_TYPE_DONATION = 6;
    /**
     * When true, the accounts section shows its progress bar; showExpenses, showPortfolio,
     * showNews and showCardsLoader do the same for the loaders of their own sections.
     */
    boolean showPfm = false;
    /**
     * Section list: its size is the row count and each entry's label is the row's view type, so
     * labels "1", "2", "3" give accounts, expenses and news in that order.
     */
    private ArrayList<ChartEntry> items;
    /**
     * Balance groups drawn as rows inside the accounts section; it must be non-null whenever an
     * accounts row binds, because the bind loop reads its size.
     */
    private List<AccountSummary2> accounts;
    boolean showExpenses = false;
    boolean showPortfolio = false;
    boolean showNews = false;
    boolean showCardsLoader = false;
    ArrayList<CardInfo> cards;
    /**
     * Only the first three items are ever drawn; null means nothing has been set yet, and then the
     * no-data text may show.
     */
    ArrayList<NewsItem> news;

    ArrayList<NewsItem> latestNews;

    /**
     * One-shot flag: a bind that finds it set rebuilds the expenses chart pager and clears it, so
     * later rebinds caused by unrelated setters keep the existing pager adapter instead of
     * replacing it.
     */
    boolean pfmRefreshNeeded = false;
    boolean cardsRefreshNeeded = false;
    /**
     * Index of the card page last selected in the pager; it is reset to 0 whenever the card pager
     * is rebuilt and is sent to the cards screen when details is tapped.
     */
    int cardPosition = 0;
    boolean portfolioRefreshNeeded = false;
    int pendingPortfolioIndex = 0;
    PortfolioBean portfolio;
    /**
     * Portfolio ids read from preferences by loadSectionNames on every portfolio bind, then used
     * for the chooser popup and passed to the portfolio screen.
     */
    ArrayList<String> sectionNames;

    Activity activity;
    /**
     * Selected month is 1-based (1 to 12), as written by onDateSet and copied from
     * Menu_EbankingActivity.currentMonth on each expenses bind; it goes to the expenses chart and
     * to the details screen.
     */
    int selectedMonth;
    int selectedYear;
    /**
     * Today's year, zero-based month and day, captured each time the month picker opens; the year
     * and month become the picker's upper bounds.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;


    /**
     * Expenses data for the selected month; replaced by setPfmData, by setup, and by each
     * successful ExpensesLoadTask result from the month picker.
     */
    EnrollementBean pfmSummary;

    ChartPagerAdapter pfmAdapter;
    PortfolioChartAdapter portfolioAdapter;

    /**
     * The expenses holder is kept in a field so the month picker and task callbacks can update
     * that row after binding has returned.
     */
    EnrollViewHolder pfmHolder;
    NewsViewHolder newsHolder;
    DonationViewHolder donationHolder;

    /**
     * The accounts bind overwrites this from the "is_usd" preference, so the value passed to the
     * setters is replaced there.
     */
    boolean usdEnabled;
    boolean loggedIn;
    boolean isDemo;
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    /**
     * Stores the expenses data and whether its chart must be rebuilt; passing false for bBool
     * updates the stored summary while the next bind leaves the current pager adapter in place.
     */
    public void setPfmData(boolean usd, EnrollementBean summary, boolean bBool) {
        this.usdEnabled = usd;
        this.pfmSummary = summary;
        this.pfmRefreshNeeded = bBool;
        this.notifyDataSetChanged();
    }

    public void setNews(ArrayList<NewsItem> news) {
        this.news = news;
        this.notifyDataSetChanged();
    }

    /**
     * Stores the portfolio data and whether the portfolio card must be rebuilt on the next bind;
     * with bBool false the new bean is kept but only read once a later refresh is requested.
     */
    public void setPortfolioData(boolean usd, PortfolioBean summary, boolean bBool) {
        this.usdEnabled = usd;
        this.portfolio = summary;
        this.portfolioRefreshNeeded = bBool;
        this.notifyDataSetChanged();
    }

    public void setPfmRefreshNeeded(boolean refreshNeeded) {
        this.pfmRefreshNeeded = refreshNeeded;
        this.notifyDataSetChanged();
    }

    /**
     * Requests a rebuild of the card pager on the next bind without changing the cards list
     * itself.
     */
    public void setCardsRefreshNeeded(boolean refreshNeeded) {
        this.cardsRefreshNeeded = refreshNeeded;
        this.notifyDataSetChanged();
    }

    /**
     * Shows the portfolio ids as a list in a popup anchored below the given text view; the popup
     * instance is also handed to the list adapter.
     */
    public void showPortfolioChooser(final ArrayList<String> titles, TextView textView) {
        PopupWindow pw = new PopupWindow(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the popup window supplies its own container once
        // setContentView is called.
        View layout = inflater.inflate(R.layout.portfolio_chooser, null, false);
        ListView categoriesLV = (ListView) layout.findViewById(R.id.lvCategories);
        categoriesLV.setAdapter(new PortfolioPopupAdapter2(activity, titles, pw));

        pw.setContentView(layout);

        pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outside touches plus focus, together with the background drawable set next, let a tap
        // outside the popup or the back key dismiss it.
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAsDropDown(textView);
    }

    /**
     * Must run before any row binds, because binding uses the activity, accounts, image loader and
     * options set here. It forces pfmRefreshNeeded so the first expenses bind builds its chart.
     */
    public void setup(ArrayList<ChartEntry> items, List<AccountSummary2> accounts,
                      EnrollementBean pfmData, Activity activity, boolean usdEnabled, boolean loggedIn,
                      boolean isDemo) {
        this.items = items;
        this.accounts = accounts;
        this.activity = activity;
        this.usdEnabled = usdEnabled;
        this.loggedIn = loggedIn;
        this.isDemo = isDemo;
        this.pfmSummary = pfmData;
        this.pfmRefreshNeeded = true;
        // Initializes the shared singleton ImageLoader with the library's default configuration
        // built from the activity.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(
                ImageLoaderConfiguration.createDefault(activity));

        // Options for news thumbnails: default_img shows while loading, on failure and for an
        // empty URI; images are cached in memory and on disk, decoded with an integer sample size,
        // and stored as RGB_565, which takes two bytes per pixel instead of four and has no alpha.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds sectionNames from the comma-separated ids in preferences: "12,15" gives ["12",
     * "15"] and "12" gives ["12"], while a null or empty value leaves the list empty. Because
     * String.split drops trailing empty strings, "12," also gives ["12"].
     */
    public void loadSectionNames() {
        sectionNames = new ArrayList<>();
        String section_names = AppPreferences.getInstance(activity).getPortfoliosIds();
        if (section_names != null && !section_names.isEmpty()) {
            String[] names;
            if (AppPreferences.getInstance(activity).getPortfoliosIds().contains(",")) {
                names = section_names.split(",");
                for (int i = 0; i < names.length; i++) {
                    sectionNames.add(names[i]);
                }
            } else {
                sectionNames.add(section_names);
            }
        }
    }

    /**
     * Sets four loader flags at once with a single rebind; showPortfolio is not among them and has
     * its own setter.
     */
    public void setVisibilityFlags(boolean pfm, boolean expenses, boolean news, boolean cards) {
        this.showPfm = pfm;
        this.showExpenses = expenses;
        this.showNews = news;
        this.showCardsLoader = cards;
        this.notifyDataSetChanged();
    }

    public void setShowPfm(boolean showPfm) {
        this.showPfm = showPfm;
        this.notifyDataSetChanged();
    }

    public void setShowCardsLoader(boolean showCards) {
        this.showCardsLoader = showCards;
        this.notifyDataSetChanged();
    }

    public void setShowExpenses(boolean showExpenses) {
        this.showExpenses = showExpenses;
        this.notifyDataSetChanged();
    }

    public void setShowNews(boolean showNews) {
        this.showNews = showNews;
        this.notifyDataSetChanged();
    }

    public void setShowPortfolio(boolean showPortfolio) {
        this.showPortfolio = showPortfolio;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no items, before setup or setItems, the RecyclerView gets zero rows and binds
        // nothing.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The label must hold a number: "4" gives 4, the portfolio section. A non-numeric label
        // throws NumberFormatException during layout.
        return Integer.parseInt(this.items.get(position).getLabel());
    }

    @SuppressLint("Range")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        View divider;
        TextView textView;
        TextView amountText;
        View view;

        AccountsViewHolder accountsHolder;

        CardsViewHolder cardsHolder;


        // Chart pagers receive a single page label; the list is rebuilt on every bind and kept in
        // a field, so the month picker callback reuses the most recent one.
        chartLabels = new ArrayList<>();
        chartLabels.add("Pie chart");
        int viewType = getItemViewType(position);

        if (!isDemo) {
            if (viewType == VIEW_TYPE_PFM) {
                // The progress bar follows the loader flag on every bind, independent of whether
                // account rows exist.
                if (showPfm) {
                    ((AccountsViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                } else {
                    ((AccountsViewHolder) holder).progressBar.setVisibility(View.GONE);
                }

                accountsHolder = (AccountsViewHolder) holder;
                // Rows are rebuilt from scratch on each bind, so the old ones are removed first; a
                // reused holder would otherwise show every account twice.
                accountsHolder.accountsList.removeAllViews();
                for (int i = 0; i < accounts.size(); i++) {
                    view = LayoutInflater.from(activity).inflate(R.layout.list_group_newpfm, null);
                    textView = view.findViewById(R.id.tvTitle);
                    amountText = view.findViewById(R.id.tvAmount);
                    divider = view.findViewById(R.id.view);
                    // contentLayout is a field, so after the loop it points at the last row's
                    // layout; each row's click listener is attached inside the loop before the
                    // next row overwrites it.
                    contentLayout = view.findViewById(R.id.llContent);

                    try {
                        // Title cleanup: "Loan Accounts Summary" loses "Summary" and "Accounts",
                        // trims to "Loan" and gains an "s", showing "Loans"; a title of exactly
                        // "Others" keeps no added "s". A null title throws here, is caught, and
                        // the row keeps its inflated title text.
                        if (!accounts.get(i).getTitle().equals("Others")) {
                            textView.setText(accounts.get(i).getTitle().replace("Summary", "").
                                    replace("Accounts", "").trim() + "s");
                        } else {
                            textView.setText(accounts.get(i).getTitle().replace("Summary", "").
                                    replace("Accounts", "").trim());
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    // The currency is re-read from the "is_usd" preference, default true, for
                    // every row, so this preference and not the setter value decides whether the
                    // USD or LBP balance shows.
                    usdEnabled = AppPreferences.getInstance(activity).getBoolean("is_usd", true);
                    try {
                        if (usdEnabled) {
                            amountText.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.
                                    formatThousands("" + accounts.get(i).getUsdBalance())));


                            // An empty balance string hides the amount; since each row is freshly
                            // inflated, a hidden amount does not carry over to later binds.
                            if (accounts.get(i).getUsdBalance().isEmpty()) {
                                amountText.setVisibility(View.GONE);
                            }

                        } else {
                            amountText.setText(BankingUtils.buildSmallSuffixText("LBP", AppHelper.
                                    formatThousands("" + accounts.get(i).getLbpBalance())));
                            if (accounts.get(i).getLbpBalance().isEmpty()) {
                                amountText.setVisibility(View.GONE);
                            }
                        }

                        // The sign check runs on the displayed text: any "-" in it, as in a
                        // negative balance, paints the amount red, otherwise green.
                        if (amountText.getText().toString().contains("-")) {
                            amountText.setTextColor(Color.parseColor("#d0021b"));
                        } else {
                            amountText.setTextColor(Color.parseColor("#5bae00"));
                        }

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }

                    // The row index is stored as the tag and read back on click; the click then
                    // looks up accounts at that index, so it reads whatever list the field holds
                    // at click time.
                    contentLayout.setTag(i);
                    try {
                        contentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = (Integer) v.getTag();
                                AccountSummary2 asb2 = accounts.get(pos);

                                try {
                                    Intent intent = new Intent(activity, SubAccountsActivity.class);
                                    intent.putExtra("CARDS_BEAN", asb2);
                                    // Request code 333 lets the host tell the sub-accounts
                                    // screen's result apart in onActivityResult.
                                    activity.startActivityForResult(intent, 333);
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        for (int j = 0; j < accounts.get(i).getRows().size(); j++) {
                            for (int k = 0; k < accounts.get(i).getRows().get(j).length; k++) {

                            }
                        }
                        // The last row hides its divider, so the list does not end with a
                        // separator line.
                        if (i == accounts.size() - 1) {
                            divider.setVisibility(View.GONE);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    accountsHolder.accountsList.addView(view);
                }


            } else if (viewType == VIEW_TYPE_EXPENSES) {

                // Enrollment is re-read from preferences on every expenses bind, overriding
                // loggedIn as set by setup or markSessionValid.
                loggedIn = AppPreferences.getInstance(activity).isPfm();
                // Not enrolled, or in test mode: only the enrollment prompt shows, and the chart,
                // month picker and no-expenses layouts are hidden.
                if (!loggedIn || AppConstants.isTestMode) {
                    pfmHolder = (EnrollViewHolder) holder;
                    pfmHolder.pfmUserLayout.setVisibility(View.GONE);
                    pfmHolder.monthPickerLayout.setVisibility(View.GONE);
                    pfmHolder.pfmNoExpensesLayout.setVisibility(View.GONE);
                    pfmHolder.notPfmUserLayout.setVisibility(View.VISIBLE);
                    // Corporate access types, full or standard, and the "is_pfm_hidden" preference
                    // hide the section's whole content even when the prompt is set to show.
                    if (AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_FULL_TYPE) ||
                            AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)
                    ) {
                        pfmHolder.contentLayout.setVisibility(View.GONE);
                    } else if (AppPreferences.getInstance(activity).getBoolean("is_pfm_hidden", false)) {
                        pfmHolder.contentLayout.setVisibility(View.GONE);
                    } else {
                        pfmHolder.contentLayout.setVisibility(View.VISIBLE);
                    }
                } else {

                    // The progress overlay follows showExpenses on each bind, so the host clears
                    // the flag to remove it once loading ends.
                    if (showExpenses) {
                        ((EnrollViewHolder) holder).progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((EnrollViewHolder) holder).progressLayout.setVisibility(View.GONE);
                    }

                    if (AppPreferences.getInstance(activity).getBoolean("is_pfm_hidden", false)) {
                        ((EnrollViewHolder) holder).contentLayout.setVisibility(View.GONE);
                    } else {
                        ((EnrollViewHolder) holder).contentLayout.setVisibility(View.VISIBLE);
                    }

                    // This check runs after the one above and sets contentLayout again, so it
                    // decides the final visibility, with the corporate access types added to the
                    // hidden cases.
                    if (AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_FULL_TYPE) ||
                            AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)
                    ) {
                        ((EnrollViewHolder) holder).contentLayout.setVisibility(View.GONE);
                    } else if (AppPreferences.getInstance(activity).getBoolean("is_pfm_hidden", false)) {
                        ((EnrollViewHolder) holder).contentLayout.setVisibility(View.GONE);
                    } else {
                        ((EnrollViewHolder) holder).contentLayout.setVisibility(View.VISIBLE);
                    }
                    // Layout choice: expenses present show the chart; empty or null data show the
                    // no-expenses layout, except that while showExpenses is true that layout is
                    // INVISIBLE, keeping its space without showing a message before loading ends.
                    // The month picker stays visible in every enrolled case.
                    if (pfmSummary != null) {
                        if (pfmSummary.getExpenses().size() > 0) {
                            pfmHolder = (EnrollViewHolder) holder;
                            pfmHolder.headerTitle.setText("My Expenses:");
                            pfmHolder.pfmUserLayout.setVisibility(View.VISIBLE);
                            pfmHolder.pfmNoExpensesLayout.setVisibility(View.GONE);
                            pfmHolder.notPfmUserLayout.setVisibility(View.GONE);
                            pfmHolder.monthPickerLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (!showExpenses) {
                                pfmHolder = (EnrollViewHolder) holder;
                                pfmHolder.headerTitle.setText("My Expenses:");
                                pfmHolder.pfmUserLayout.setVisibility(View.GONE);
                                pfmHolder.pfmNoExpensesLayout.setVisibility(View.VISIBLE);
                                pfmHolder.notPfmUserLayout.setVisibility(View.GONE);
                                pfmHolder.monthPickerLayout.setVisibility(View.VISIBLE);
                            } else {
                                pfmHolder = (EnrollViewHolder) holder;
                                pfmHolder.headerTitle.setText("My Expenses:");
                                pfmHolder.pfmUserLayout.setVisibility(View.GONE);
                                pfmHolder.pfmNoExpensesLayout.setVisibility(View.INVISIBLE);
                                pfmHolder.notPfmUserLayout.setVisibility(View.GONE);
                                pfmHolder.monthPickerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (!showExpenses) {
                            pfmHolder = (EnrollViewHolder) holder;
                            pfmHolder.pfmUserLayout.setVisibility(View.GONE);
                            pfmHolder.pfmNoExpensesLayout.setVisibility(View.VISIBLE);
                            pfmHolder.notPfmUserLayout.setVisibility(View.GONE);
                            pfmHolder.monthPickerLayout.setVisibility(View.VISIBLE);
                        } else {
                            pfmHolder = (EnrollViewHolder) holder;
                            pfmHolder.pfmUserLayout.setVisibility(View.GONE);
                            pfmHolder.pfmNoExpensesLayout.setVisibility(View.INVISIBLE);
                            pfmHolder.notPfmUserLayout.setVisibility(View.GONE);
                            pfmHolder.monthPickerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    try {
                        // The chart adapter is replaced only when data exists and a refresh was
                        // requested; the flag is cleared first, so later rebinds reuse the same
                        // pager adapter and only another setter call can rebuild it.
                        if (pfmSummary != null && pfmRefreshNeeded) {
                            pfmRefreshNeeded = false;
                            if (pfmSummary.getExpenses().size() > 0) {
                                pfmAdapter = new ChartPagerAdapter(activity, chartLabels, pfmSummary, selectedMonth, selectedYear, true);
                                pfmHolder.chartsPager.setAdapter(pfmAdapter);

                                // Total expenses rounding: "1,234.567" loses its comma, 1234.567 ×
                                // 100 = 123456.7 rounds to 123457, and dividing by 100 gives
                                // 1234.57, which is then formatted and shown with a leading "-".
                                String expenses = "" + ((double) Math.round(Double.valueOf(Double.parseDouble("" + (pfmSummary.getTotalExpenses().replace(",", "")))) * 100)) / 100;
                                pfmHolder.expensesText.setText(BankingUtils.buildSmallSuffixText("USD", "-" + AppHelper.formatThousands(expenses).replace(".00", "")));

                                // Income formatting failures are caught here on their own, so they
                                // leave the chart and expenses total that were already set.
                                try {
                                    pfmHolder.incomeText.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatThousands(pfmSummary.getTotalIncome().replace(".00", ""))));
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                                String totalSpent = "" + (double) Math.round(100 * Double.parseDouble(pfmSummary.getTotalExpenses().replace(",", "")) / Double.parseDouble(pfmSummary.getTotalIncome().replace(",", "")) * 100) / 100;
                            } else {
                                pfmAdapter = new ChartPagerAdapter(activity, chartLabels, pfmSummary, selectedMonth, selectedYear, true);
                                pfmHolder.chartsPager.setAdapter(pfmAdapter);
                            }
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }


                // The label and selected month come from Menu_EbankingActivity's static month and
                // year on every bind, so a month picked earlier survives rebinds and is shared
                // with the host. Those statics hold a 1-based month, hence the -1 for the
                // abbreviation lookup; pfmHolder was set by whichever branch ran above.
                pfmHolder.monthText.setText(BankingUtils.monthAbbreviation(Menu_EbankingActivity.currentMonth - 1) + ", " + Menu_EbankingActivity.currentYear);
                selectedMonth = Menu_EbankingActivity.currentMonth;
                selectedYear = Menu_EbankingActivity.currentYear;

                pfmHolder.monthPickerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picker bounds: the upper ones are today's year and zero-based month; the
                        // lower ones come from the enrollment date reformatted to yyyy-MM-dd, its
                        // year plus its 1-based month minus one, so a month field of "03" gives a
                        // minimum month of 2. If parsing throws NumberFormatException, both start
                        // values stay 0, giving minimum month -1 and minimum year 0.
                        Calendar current = Calendar.getInstance();
                        pickerYear = current.get(Calendar.YEAR);
                        pickerMonth = current.get(Calendar.MONTH);
                        pickerDay = current.get(Calendar.DAY_OF_MONTH);
                        int start_year = 0, start_month = 0;
                        try {
                            String enrollmentDate = BankingUtils.reformatDateWithPattern(AppPreferences.getInstance(activity).getEnrollmentDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd");
                            start_year = Integer.parseInt(enrollmentDate.split("-")[0]);
                            start_month = Integer.parseInt(enrollmentDate.split("-")[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        MonthYearPickerDialog mDialog = new MonthYearPickerDialog();
                        mDialog.setMaxMonth(pickerMonth);
                        mDialog.setMinMonth(start_month - 1);
                        mDialog.setMinYear(start_year);
                        mDialog.setMaxYear(pickerYear);

                        mDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                                int currentMonth = selectedMonth + 1;
                                HomeDashboardAdapter.this.selectedMonth = currentMonth;
                                HomeDashboardAdapter.this.selectedYear = selectedYear;
                                Menu_EbankingActivity.currentMonth = currentMonth;
                                Menu_EbankingActivity.currentYear = selectedYear;

                                String month = "" + currentMonth;
                                String year = "" + selectedYear;
                                // monthName takes the zero-based value from the picker, so 4 gives
                                // "May".
                                pfmHolder.monthText.setText(monthName(selectedMonth) + ", " + selectedYear);
                                // The overlay stays until the task reports back; both onSuccess
                                // and onError hide it again.
                                pfmHolder.progressLayout.setVisibility(View.VISIBLE);
                                // The task gets the year and the 1-based month as plain strings
                                // without padding, so May is sent as "5".
                                new ExpensesLoadTask(activity, year, month, false, new ExpensesLoadTask.ExpensesCallback() {
                                    @SuppressLint("Range")
                                    @Override
                                    public void onSuccess(Object result) {
                                        // The result replaces pfmSummary, so a later bind or the
                                        // details screen works with the chosen month's data; a
                                        // null result leaves every layout unchanged and only hides
                                        // the progress.
                                        pfmSummary = (EnrollementBean) result;
                                        if (pfmSummary != null) {
                                            try {
                                                if (pfmSummary.getExpenses().size() > 0) {
                                                    pfmHolder.pfmUserLayout.setVisibility(View.VISIBLE);
                                                    pfmHolder.pfmNoExpensesLayout.setVisibility(View.GONE);
                                                    pfmHolder.notPfmUserLayout.setVisibility(View.GONE);
                                                    pfmHolder.monthPickerLayout.setVisibility(View.VISIBLE);
                                                    // Inside this callback selectedMonth is the picker's
                                                    // zero-based parameter, not the field, so +1 passes
                                                    // the same 1-based month that the bind path passes.
                                                    pfmAdapter = new ChartPagerAdapter(activity, chartLabels, pfmSummary, selectedMonth + 1, selectedYear, true);
                                                    pfmHolder.chartsPager.setAdapter(pfmAdapter);

                                                    String expenses = "" + ((double) Math.round(Double.valueOf(Double.parseDouble("" + (pfmSummary.getTotalExpenses().replace(",", "")))) * 100)) / 100;
                                                    pfmHolder.expensesText.setText(BankingUtils.buildSmallSuffixText("USD", "-" + AppHelper.formatThousands(expenses).replace(".00", "")));

                                                    try {
                                                        pfmHolder.incomeText.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatThousands(pfmSummary.getTotalIncome().replace(".00", ""))));
                                                    } catch (Exception exp) {
                                                        exp.printStackTrace();
                                                    }
                                                    String totalSpent = "" + (double) Math.round(100 * Double.parseDouble(pfmSummary.getTotalExpenses().replace(",", "")) / Double.parseDouble(pfmSummary.getTotalIncome().replace(",", "")) * 100) / 100;

                                                } else {
                                                    // No expenses in the chosen month: the empty layout
                                                    // shows, but the chart adapter is still replaced
                                                    // with the new month's data.
                                                    pfmHolder.pfmUserLayout.setVisibility(View.GONE);
                                                    pfmHolder.pfmNoExpensesLayout.setVisibility(View.VISIBLE);
                                                    pfmHolder.notPfmUserLayout.setVisibility(View.GONE);
                                                    pfmHolder.monthPickerLayout.setVisibility(View.VISIBLE);
                                                    pfmAdapter = new ChartPagerAdapter(activity, chartLabels, pfmSummary, selectedMonth + 1, selectedYear, true);
                                                    pfmHolder.chartsPager.setAdapter(pfmAdapter);
                                                }
                                            } catch (Exception exp) {
                                                exp.printStackTrace();
                                            }
                                        }

                                        pfmHolder.progressLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Object errorCode) {
                                        // The error object must be a String; "401" is handed to
                                        // BankingUtils as an expired session, and any other code
                                        // shows the generic PFM error toast.
                                        String error = (String) errorCode;
                                        pfmHolder.progressLayout.setVisibility(View.GONE);
                                        if (error.equals("401")) {
                                            BankingUtils.handleSessionExpired(activity);
                                        } else {
                                            BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                                        }
                                    }
                                }).execute();
                            }
                        });
                        mDialog.show(activity.getFragmentManager(), "monthYearPickerDialog");
                    }
                });
                // Both detail links open the same expenses screen for the selected month and pass
                // the host's account and TDA data; the host must be a Menu_EbankingActivity for
                // the cast, and request code 445 identifies the result.
                pfmHolder.detailsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyExpensesNewActivity.class);
                        intent.putExtra("Month", selectedMonth);
                        intent.putExtra("Year", selectedYear);
                        intent.putExtra("accounts_list", ((Menu_EbankingActivity) activity).accountsData);
                        intent.putExtra("TDA_array", ((Menu_EbankingActivity) activity).tdaData);
                        activity.startActivityForResult(intent, 445);
                    }
                });
                pfmHolder.details2Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyExpensesNewActivity.class);
                        intent.putExtra("Month", selectedMonth);
                        intent.putExtra("Year", selectedYear);
                        intent.putExtra("accounts_list", ((Menu_EbankingActivity) activity).accountsData);
                        intent.putExtra("TDA_array", ((Menu_EbankingActivity) activity).tdaData);
                        activity.startActivityForResult(intent, 445);
                    }
                });
                pfmHolder.enrollText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In test mode enrollment is blocked with an error dialog instead of
                        // opening the enrollment screen.
                        if (!AppConstants.isTestMode) {
                            Intent intent = new Intent(activity, EnrollementActivity.class);
                            activity.startActivity(intent);
                        } else {
                            BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");

                        }
                    }
                });

            } else if (viewType == VIEW_TYPE_PORTFOLIO) {
                // The portfolio preference decides whether the section content is visible at all,
                // before any data is checked.
                if (!AppPreferences.getInstance(activity).isPortfolio()) {
                    ((PortfolioViewHolder) holder).contentLayout.setVisibility(View.GONE);
                } else {
                    ((PortfolioViewHolder) holder).contentLayout.setVisibility(View.VISIBLE);
                }

                // The progress overlay follows showPortfolio on every bind, whether or not the
                // card is rebuilt below.
                if (showPortfolio) {
                    ((PortfolioViewHolder) holder).progressLayout.setVisibility(View.VISIBLE);
                } else {
                    ((PortfolioViewHolder) holder).progressLayout.setVisibility(View.GONE);
                }

                // Ids are reloaded from preferences on every bind, so a change to the stored ids
                // shows on the next rebind of this row.
                loadSectionNames();
                // The portfolio card is rebuilt only when ids exist, portfolio is set and a refresh
                // was requested, because its name is read right away.
                if (sectionNames != null && sectionNames.size() > 0 && portfolio != null && portfolioRefreshNeeded) {
                    PortfolioViewHolder portfolioHolder = (PortfolioViewHolder) holder;
                    portfolioHolder.portfolioUserLayout.setVisibility(View.VISIBLE);
                    portfolioHolder.portfolioNoDataLayout.setVisibility(View.GONE);
                    // Cleared before any data is read, so a failure further down still stops the
                    // next bind from rebuilding the card.
                    portfolioRefreshNeeded = false;
                    if (sectionNames.size() > 0) {
                        portfolioHolder.headerTitle.setText(portfolio.getName());
                        // More than one id shows the arrow and makes the type row open the chooser
                        // anchored to the title; with a single id the arrow is hidden.
                        if (sectionNames.size() > 1) {
                            portfolioHolder.arrowIcon.setVisibility(View.VISIBLE);
                            portfolioHolder.portfolioTypesLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPortfolioChooser(sectionNames, portfolioHolder.headerTitle);
                                }
                            });
                        } else {
                            portfolioHolder.arrowIcon.setVisibility(View.GONE);
                        }

                        // Passes the current portfolio and the full id list; these extra keys must
                        // match what PortfolioActivity reads.
                        portfolioHolder.detailsText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, PortfolioActivity.class);
                                intent.putExtra("ProtfolioBeans", portfolio);
                                intent.putExtra("ProtfolioBeansArray", sectionNames);
                                activity.startActivity(intent);
                            }
                        });

                        portfolioAdapter = new PortfolioChartAdapter(activity, chartLabels, portfolio, false);

                        portfolioHolder.chartsPager.setAdapter(portfolioAdapter);
                        // The new pager starts on its first chart page after the adapter swap.
                        portfolioHolder.chartsPager.setCurrentItem(0);
                        portfolioHolder.chartsPager.performClick();
                        try {
                            // A present grand total is rounded to two decimals like the expenses
                            // total: "10,500.456" becomes 1050045.6, rounds to 1050046 and divides
                            // to 10500.46, shown with a USD suffix. A missing or empty total shows
                            // the no-data layout, whose second details link still opens the
                            // portfolio screen.
                            if (portfolio.getGrandTotal() != null && !portfolio.getGrandTotal().isEmpty()) {
                                String grandTotal = "" + ((double) Math.round(Double.valueOf(Double.parseDouble(""
                                        + (portfolio.getGrandTotal().replace(",", "")))) * 100)) / 100;

                                ((PortfolioViewHolder) holder).amountText.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatTwoDecimalsFloor(grandTotal)));
                                // The text view's own colors are saved the first time through, so
                                // a non-negative total restores the layout's color after an
                                // earlier negative total painted the reused view red.
                                if (portfolioAmountColors == null) {
                                    portfolioAmountColors = ((PortfolioViewHolder) holder).amountText.getTextColors();
                                }
                                if (grandTotal.contains("-")) {
                                    ((PortfolioViewHolder) holder).amountText.setTextColor(Color.parseColor("#d0021b"));
                                } else {
                                    ((PortfolioViewHolder) holder).amountText.setTextColor(portfolioAmountColors);
                                }

                                ((PortfolioViewHolder) holder).updatedDateText.setText("As of Last Price Update");
                                ((PortfolioViewHolder) holder).notesList.setLayoutManager(new GridLayoutManager(activity, 3));
                                ((PortfolioViewHolder) holder).notesList.setAdapter(new PortfolioNotesAdapter(activity, portfolio.getNotes()));

                            } else {
                                ((PortfolioViewHolder) holder).portfolioUserLayout.setVisibility(View.GONE);
                                ((PortfolioViewHolder) holder).portfolioNoDataLayout.setVisibility(View.VISIBLE);
                                ((PortfolioViewHolder) holder).details2Text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(activity, PortfolioActivity.class);
                                        intent.putExtra("ProtfolioBeans", portfolio);
                                        intent.putExtra("ProtfolioBeansArray", sectionNames);
                                        activity.startActivity(intent);
                                    }
                                });

                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    } else {

                        portfolioHolder.portfolioUserLayout.setVisibility(View.GONE);
                        portfolioHolder.portfolioNoDataLayout.setVisibility(View.VISIBLE);
                        portfolioHolder.portfolioTypesLayout.setOnClickListener(null);
                    }

                } else if (portfolio == null && portfolioRefreshNeeded) {
                    PortfolioViewHolder portfolioHolder;
                    portfolioRefreshNeeded = false;
                    new PieChartFactory();
                    portfolioHolder = (PortfolioViewHolder) holder;
                    portfolioHolder.portfolioUserLayout.setVisibility(View.GONE);
                    portfolioHolder.portfolioNoDataLayout.setVisibility(View.VISIBLE);
                    portfolioHolder.portfolioTypesLayout.setOnClickListener(null);
                } else if (portfolio == null) {
                    new PieChartFactory();
                    ((PortfolioViewHolder) holder).portfolioTypesLayout.setOnClickListener(null);
                } else if (sectionNames.size() == 0) {
                    new PieChartFactory();
                    ((PortfolioViewHolder) holder).portfolioTypesLayout.setOnClickListener(null);
                }
            } else if (viewType == VIEW_TYPE_CARDS) {
                // The progress bar follows showCardsLoader on every bind, separately from the
                // pager rebuild below.
                if (showCardsLoader) {
                    ((CardsViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                } else {
                    ((CardsViewHolder) holder).progressBar.setVisibility(View.GONE);
                }

                // The pager is rebuilt only for a non-empty list with a pending refresh;
                // cardPosition restarts at 0 to match the new pager's first page.
                if (cards != null && cards.size() > 0 && cardsRefreshNeeded) {
                    cardsRefreshNeeded = false;
                    cardPosition = 0;
                    cardsHolder = (CardsViewHolder) holder;
                    cardsHolder.contentCardsLayout.setVisibility(View.VISIBLE);
                    cardsHolder.noCardsLayout.setVisibility(View.GONE);
                    CardsPagerAdapter2 adapter = new CardsPagerAdapter2(activity, cards);
                    cardsHolder.cardsPager.setAdapter(adapter);
                    // The previous listener is removed before the new one is added, so a reused
                    // pager does not gather one listener per rebuild.
                    if (cardsPageListener != null) {
                        cardsHolder.cardsPager.removeOnPageChangeListener(cardsPageListener);
                    }
                    cardsPageListener = new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Tracks the visible card so the details tap opens the cards screen on
                            // that same card.
                            cardPosition = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    };
                    cardsHolder.cardsPager.addOnPageChangeListener(cardsPageListener);

                    cardsHolder.detailsText.setVisibility(View.VISIBLE);
                    cardsHolder.detailsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CardsEbankingActivity.class);
                            // Request code 777 identifies the cards screen's result; the whole
                            // list and the tracked page index are passed along.
                            intent.putExtra("Cards", cards);
                            intent.putExtra("PositionCard", cardPosition);
                            activity.startActivityForResult(intent, 777);
                        }
                    });
                    // The page indicator only appears and attaches to the pager when there is more
                    // than one card to swipe between.
                    if (cards.size() > 1) {
                        cardsHolder.pagerIndicator.setVisibility(View.VISIBLE);
                        cardsHolder.pagerIndicator.attachToPager(cardsHolder.cardsPager);
                    } else {
                        cardsHolder.pagerIndicator.setVisibility(View.GONE);
                    }
                } else if (cardsRefreshNeeded) {
                    cardsHolder = (CardsViewHolder) holder;
                    cardsHolder.contentCardsLayout.setVisibility(View.GONE);
                    cardsHolder.noCardsLayout.setVisibility(View.VISIBLE);
                }
            } else if (viewType == VIEW_TYPE_DONATION) {
                // The banner shows only when the "is_donation" preference is true and test mode is
                // off; a tap opens the NGO screen with request code 1000.
                donationHolder = (DonationViewHolder) holder;

                //DONATION SECTION
                if (AppPreferences.getInstance(activity).getBoolean("is_donation", false) && !AppConstants.isTestMode) {
                    donationHolder.donationContent.setVisibility(View.VISIBLE);

                    donationHolder.donateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, NGOActivity.class);
                            activity.startActivityForResult(intent, 1000);
                        }
                    });

                } else {
                    donationHolder.donationContent.setVisibility(View.GONE);
                }
            } else {
                // Reached for VIEW_TYPE_NEWS and for any other unmatched number;
                // onCreateViewHolder gives unknown numbers an AccountsViewHolder, so labels must
                // stay within the six known types for this cast to hold.
                newsHolder = (NewsViewHolder) holder;
                if (showNews) {
                    newsHolder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    newsHolder.progressLayout.setVisibility(View.GONE);
                }
                // Rows are rebuilt on each bind, so previous news rows are removed first.
                newsHolder.newsList.removeAllViews();
                if (news != null) {

                    newsHolder.noDataText.setVisibility(View.GONE);
                    // More than three items: only the first three are copied and drawn, so five
                    // items show indexes 0 to 2; three or fewer are all drawn.
                    if (news.size() > 3) {
                        ArrayList<NewsItem> latestNews = new ArrayList<>();
                        for (int x = 0; x < 3; x++) {
                            latestNews.add(news.get(x));
                        }

                        for (int id = 0; id < latestNews.size(); id++) {
                            view = LayoutInflater.from(activity).inflate(R.layout.news_inf, null);
                            TextView newsTitle = (TextView) view.findViewById(R.id.newsTitle);
                            TextView newsDesc = (TextView) view.findViewById(R.id.newsDesc);
                            TextView newsDate = (TextView) view.findViewById(R.id.newsDate);
                            ImageView newsImg = (ImageView) view.findViewById(R.id.newsImg);
                            newsTitle.setText(latestNews.get(id).getTitle());
                            newsDesc.setText(latestNews.get(id).getDescription());
                            newsDate.setText(latestNews.get(id).getDate());
                            // The thumbnail is sized from the screen width: on a 1080-pixel-wide
                            // screen it is 270 by 240 pixels (1080 / 4 and 1080 / 4.5).
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppHelper.getScreenWidth(activity) / 4, (int) (AppHelper.getScreenWidth(activity) / 4.5));
                            String img_link = latestNews.get(id).getImageLink();
                            newsImg.setLayoutParams(params);
                            imageLoader.displayImage(img_link, newsImg, imageOptions);
                            // The tags carry link, title, date, image link and external flag, so
                            // each click listener reads the tapped row's data from the view
                            // itself.
                            view.setTag(R.string.app_namee, latestNews.get(id).getLink());
                            view.setTag(R.id.news_title, latestNews.get(id).getTitle());
                            view.setTag(R.id.news_date, latestNews.get(id).getDate());
                            view.setTag(R.id.news_img_link, img_link);
                            view.setTag(R.id.tag_name, latestNews.get(id).isExternalLink());
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // External items open their link through ACTION_VIEW; the
                                    // others open NewsDetailsActivity with the link, image link,
                                    // title and date as extras.
                                    boolean url = (boolean) v.getTag(R.id.tag_name);
                                    if (!url) {
                                        Intent intent = new Intent(activity, NewsDetailsActivity.class);
                                        String link = (String) v.getTag(R.string.app_namee);
                                        String img = (String) v.getTag(R.id.news_img_link);
                                        String title = (String) v.getTag(R.id.news_title);
                                        String date = (String) v.getTag(R.id.news_date);
                                        intent.putExtra("news_link", link);
                                        intent.putExtra("news_img_link", img);
                                        intent.putExtra("news_title", title);
                                        intent.putExtra("news_date", date);
                                        activity.startActivity(intent);
                                    } else {
                                        String link = (String) v.getTag(R.string.app_namee);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        activity.startActivity(intent);
                                    }

                                }
                            });
                            newsHolder.newsList.addView(view);
                        }
                    } else {
                        // Same row building as above, over the full list when it holds three items
                        // or fewer.
                        for (int id = 0; id < news.size(); id++) {
                            view = LayoutInflater.from(activity).inflate(R.layout.news_inf, null);
                            TextView newsTitle = (TextView) view.findViewById(R.id.newsTitle);
                            TextView newsDesc = (TextView) view.findViewById(R.id.newsDesc);
                            TextView newsDate = (TextView) view.findViewById(R.id.newsDate);
                            ImageView newsImg = (ImageView) view.findViewById(R.id.newsImg);
                            newsTitle.setText(news.get(id).getTitle());
                            newsDesc.setText(news.get(id).getDescription());
                            newsDate.setText(news.get(id).getDate());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppHelper.getScreenWidth(activity) / 4, (int) (AppHelper.getScreenWidth(activity) / 4.5));
                            String img_link = news.get(id).getImageLink();
                            newsImg.setLayoutParams(params);
                            imageLoader.displayImage(img_link, newsImg, imageOptions);
                            view.setTag(R.string.app_namee, news.get(id).getLink());
                            view.setTag(R.id.news_title, news.get(id).getTitle());
                            view.setTag(R.id.news_date, news.get(id).getDate());
                            view.setTag(R.id.news_img_link, img_link);
                            view.setTag(R.id.tag_name, (boolean) news.get(id).isExternalLink());
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    boolean url = (boolean) v.getTag(R.id.tag_name);
                                    if (!url) {
                                        Intent intent = new Intent(activity, NewsDetailsActivity.class);
                                        String link = (String) v.getTag(R.string.app_namee);
                                        String img = (String) v.getTag(R.id.news_img_link);
                                        String title = (String) v.getTag(R.id.news_title);
                                        String date = (String) v.getTag(R.id.news_date);
                                        intent.putExtra("news_link", link);
                                        intent.putExtra("news_img_link", img);
                                        intent.putExtra("news_title", title);
                                        intent.putExtra("news_date", date);
                                        activity.startActivity(intent);
                                    } else {
                                        String link = (String) v.getTag(R.string.app_namee);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        activity.startActivity(intent);
                                    }

                                }
                            });
                            newsHolder.newsList.addView(view);
                        }
                    }
                } else {
                    // With no news set, the no-data text shows only while the loader is off, so a
                    // loading section does not show the spinner and the message together.
                    if (!showNews) {
                        newsHolder.noDataText.setVisibility(View.VISIBLE);
                    } else {
                        newsHolder.noDataText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Single "Pie chart" label list rebuilt at the start of every bind and handed to the chart
     * pager adapters.
     */
    ArrayList<String> chartLabels;
    /**
     * After an accounts bind this holds the last inflated row's content layout.
     */
    RelativeLayout contentLayout;
    /**
     * Original colors of the portfolio amount text, captured once and used to undo the red color
     * of a negative total.
     */
    private ColorStateList portfolioAmountColors;
    /**
     * Kept so the next card pager rebuild can remove this listener before adding its replacement.
     */
    private ViewPager.OnPageChangeListener cardsPageListener;

    /**
     * Inflates a layout and holder per section type; any number outside the six types falls back
     * to the accounts layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_PFM:
                View view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_type_one, parent, false);
                holder = new AccountsViewHolder(view);
                break;
            case VIEW_TYPE_EXPENSES:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_type_two, parent, false);
                holder = new EnrollViewHolder(view);
                break;
            case VIEW_TYPE_NEWS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_type_news, parent, false);
                holder = new NewsViewHolder(view);
                break;
            case VIEW_TYPE_PORTFOLIO:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_portfolio, parent, false);
                holder = new PortfolioViewHolder(view);
                break;

            case VIEW_TYPE_CARDS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_type_cards, parent, false);
                holder = new CardsViewHolder(view);
                break;

            case VIEW_TYPE_DONATION:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_donation, parent, false);
                holder = new DonationViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_type_one, parent, false);
                holder = new AccountsViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * Sets loggedIn and rebinds, but the expenses bind reads enrollment from preferences and
     * overwrites this field there.
     */
    public void markSessionValid() {
        this.loggedIn = true;
        this.notifyDataSetChanged();
    }

    /**
     * Stores the flag and rebinds; the accounts bind re-reads "is_usd" from preferences for each
     * row and overwrites this field.
     */
    public void setUsdEnabled(boolean usdEnabled) {
        this.usdEnabled = usdEnabled;
        this.notifyDataSetChanged();
    }

    /**
     * Also sets the portfolio refresh flag, so the next portfolio bind rebuilds the card.
     */
    public void setPendingPortfolioIndex(int pendingPortfolioIndex) {
        this.pendingPortfolioIndex = pendingPortfolioIndex;
        this.portfolioRefreshNeeded = true;
        this.notifyDataSetChanged();
    }

    public void setItems(ArrayList<ChartEntry> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it show only after a call that
     * notifies the adapter.
     */
    public List<ChartEntry> getItems() {
        return this.items;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void setAccounts(List<AccountSummary2> accounts) {
        this.accounts = accounts;
        this.notifyDataSetChanged();
    }

    /**
     * Marks the cards section for rebuild, so the next bind creates a new pager for these cards or
     * shows the no-cards layout.
     */
    public void setCards(ArrayList<CardInfo> cards) {
        this.cardsRefreshNeeded = true;
        this.cards = cards;
        this.notifyDataSetChanged();
    }

    /**
     * Takes a zero-based month index as used by Calendar and DatePicker: 0 gives "Jan" and 11
     * gives "Dec"; anything else gives an empty string.
     */
    public String monthName(int month) {
        switch (month) {
            case 1:
                return "Feb";
            case 2:
                return "Mar";
            case 3:
                return "Apr";
            case 4:
                return "May";
            case 5:
                return "Jun";
            case 6:
                return "Jul";
            case 7:
                return "Aug";
            case 8:
                return "Sep";
            case 9:
                return "Oct";
            case 10:
                return "Nov";
            case 11:
                return "Dec";
            case 0:
                return "Jan";
            default:
                return "";
        }
    }
}
