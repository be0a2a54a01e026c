/*
 * Drives the e-banking home screen. It inflates its layout once and wires the portfolio, expenses
 * and cards links. It then starts an AccountsTask whose callback, loadCallback, builds the
 * quick-action list. When accounts come back, the same callback sets up widgetsAdapter and starts
 * the news, cards and portfolio loads that fill it. A failed accounts load goes through
 * retryAccountsLoad up to maxRetries times, then a dialog offers Retry or logout. The public hooks
 * all write into widgetsAdapter or the lists, so initViews must have run before any of them is
 * called.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.accounts.AccountsTask;
import com.norletec.application.accounts.CardsEnquiryTask;
import com.norletec.application.adapters.DashboardRecentsAdapter;
import com.norletec.application.adapters.QuickActionsAdapter;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.MyExpensesNewActivity;
import com.norletec.application.ebanking_activities.PortfolioActivity;
import com.norletec.application.ebanking_activities.enrollement.ChartEntry;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.EnrollementActivity;
import com.norletec.application.ebanking_activities.enrollement.HomeDashboardAdapter;
import com.norletec.application.ebanking_activities.transfers.donations.NGOActivity;
import com.norletec.application.fragments.LimitDialogFragment;
import com.norletec.application.fragments.MoreDialogFragment;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.model.CardInfo;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.model.NewsItem;
import com.norletec.application.model.PickerOption;
import com.norletec.application.model.PortfolioBean;
import com.norletec.application.portfolio.PortfolioTask;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.tasks.NewsTask;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DateUtils2;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard fragment shared through getInstance. It loads accounts with AccountsTask, builds the
 * quick-action list and the widgets (HomeDashboardAdapter), and retries failed loads before
 * offering logout.
 */
public class AccountsDashboardFragment extends Fragment implements MoreDialogFragment.CurrencyListener {

    /**
     * Last limit dialog shown by onCreateView; kept so that a dialog still added is not shown a
     * second time.
     */
    LimitDialogFragment withdrawInfoDialog;
    /**
     * Holds a DashboardRecentsAdapter once accounts load; until then it has no adapter, which
     * makes notifyAccountsChanged and updateAccountsAdapter do nothing.
     */
    public RecyclerView accountsList;
    public RecyclerView quickActionsList;
    public RecyclerView widgetsList;
    /**
     * Created empty in initViews; every data hook below writes into it, so they fail if called
     * before initViews has run.
     */
    HomeDashboardAdapter widgetsAdapter;
    /**
     * Set from getActivity in initViews; many paths cast it to Menu_EbankingActivity, some without
     * checking.
     */
    Activity activity;
    /**
     * Inflated once and kept: later onCreateView calls return this same view, so initViews and the
     * limit check run only the first time.
     */
    public View rootView;

    LinearLayout portfolioLayout;
    LinearLayout cardsLayout;
    LinearLayout expensesLayout;

    TextView portfolioText;
    TextView viewExpensesText;
    TextView viewCardsText;

    SwipeRefreshLayout refreshLayout;

    /**
     * Shared object handed out by getInstance; its views, adapters and counters live on between
     * uses.
     */
    public static AccountsDashboardFragment instance = null;

    /**
     * Passed as the third AccountsTask argument on the Retry and retry paths; only read in this
     * class.
     */
    boolean refreshing = false;

    /**
     * Re-read from preferences on each successful load with accounts; pfmEnabled decides whether
     * loadPfmData also runs.
     */
    boolean pfmEnabled;
    boolean portfolioEnabled;
    boolean donationEnabled;
    /**
     * Last accounts result; notifyAccountsChanged redraws only when it is non-null.
     */
    ArrayList<AccountSummary2> accounts;

    /**
     * Static, so it always holds the most recent accounts load; each retry replaces it.
     */
    public static AccountsTask loadTask;

    /**
     * Retries spent so far; it is only ever incremented here, so once two retries are used every
     * later failure goes straight to the error dialog.
     */
    int retryCount = 0;
    /**
     * With 2, a load that keeps failing runs three times (the first try plus two retries) before
     * showAccountsError appears.
     */
    int maxRetries = 2;

    boolean pendingRefresh = false;

    /**
     * Static callback built in initViews and shared by the first load, the dialog's Retry and
     * every retry, so all of them end in onSuccess or onError below.
     */
    public static AccountsTask.ResultCallback loadCallback;

    /**
     * Non-cancelable dialog: Cancel logs out through LogoutTask, while Retry starts an
     * AccountsTask built like the first load (false and 0 rather than the retry path's true and
     * retryCount), so a new failure re-enters retryAccountsLoad with the counter unchanged.
     */
    private void showAccountsError() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setMessage("We were unable to get your accounts");
        builder.setCancelable(false);
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                new LogoutTask(activity,true).execute();
            }
        });
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


                // Outside Menu_EbankingActivity the Retry tap only closes the dialog and no load
                // starts.
                if(activity instanceof  Menu_EbankingActivity){
                    loadTask = new AccountsTask(activity,rootView, refreshing, false, 0, null,loadCallback);
                    loadTask.execute();
                }

            }
        });



        android.app.AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Lazily creates the shared fragment on the first call and returns that same object on every
     * later call.
     */
    public static AccountsDashboardFragment getInstance() {
        if(instance == null){
            instance = new AccountsDashboardFragment();
        }
        return instance;
    }


    /**
     * Routes the NewsTask result to the news widget through onTransactionsLoaded.
     */
    public void onAccountsChanged(ArrayList<NewsItem> news) {
        onTransactionsLoaded(news);
    }

    public void onTransactionsLoaded(ArrayList<NewsItem> news){
        widgetsAdapter.setNews(news);
    }



    /**
     * Reads the stored currency flag, USD when absent, and redraws the portfolio widget with
     * animation; any exception, such as widgetsAdapter still null, is printed and ignored.
     */
    public void refreshWithCurrency(PortfolioBean portfolio){
        try {
            boolean isUSD = AppPreferences.getInstance(activity).getBoolean("is_usd",true);
            onDataLoaded(isUSD,portfolio,true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onDataLoaded(boolean isUSD, PortfolioBean portfolio,boolean animate){
        widgetsAdapter.setPortfolioData(isUSD, portfolio, animate);
    }

    /**
     * Runs once, from the first onCreateView; loadCallback is assigned before the first
     * AccountsTask is built, because the task is handed that callback.
     */
    public void initViews(){
        activity = getActivity();

        accountsList = (RecyclerView) rootView.findViewById(R.id.recyclerview_user_list);
        accountsList.setLayoutManager(new LinearLayoutManager(activity));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlDashboard);
        quickActionsList = (RecyclerView) rootView.findViewById(R.id.rvQuickActions);
        widgetsList = (RecyclerView) rootView.findViewById(R.id.rvWidgets);
        widgetsList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter has no items yet; it receives them from the setup call in
        // loadCallback.onSuccess.
        widgetsList.setAdapter(widgetsAdapter = new HomeDashboardAdapter());

        portfolioLayout = (LinearLayout)rootView.findViewById(R.id.llMyPortfolio);
        expensesLayout = (LinearLayout)rootView.findViewById(R.id.llMyExpanses);
        cardsLayout = (LinearLayout)rootView.findViewById(R.id.llMyCards);
        viewExpensesText = (TextView)rootView.findViewById(R.id.tvViewMyExpanses);
        viewCardsText = (TextView)rootView.findViewById(R.id.tvViewMyCards);
        portfolioText = (TextView)rootView.findViewById(R.id.tvViewPortfolio);


        portfolioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a Menu_EbankingActivity host supplies portfolioBeans, so under any other
                // host the tap does nothing.
                if(activity instanceof  Menu_EbankingActivity){

                    Intent intent = new Intent(activity, PortfolioActivity.class);
                    intent.putExtra("ProtfolioBeansArray",((Menu_EbankingActivity)activity).portfolioBeans);

                    activity.startActivity(intent);
                }
            }
        });

        viewExpensesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With PFM on it opens MyExpensesNewActivity with request code 445, passing the
                // host's current month and year and its accounts and TDA lists; otherwise it opens
                // enrollment, or in test mode shows an error dialog.
                boolean isPFMEnabled = AppPreferences.getInstance(activity).isPfm();

                if (isPFMEnabled) {

                    Intent intent = new Intent(activity, MyExpensesNewActivity.class);
                    intent.putExtra("Month",Menu_EbankingActivity.currentMonth);
                    intent.putExtra("Year",Menu_EbankingActivity.currentYear);
                    ArrayList<AccountBean> accountsList = ((Menu_EbankingActivity)activity).accountsData;
                    ArrayList<AccountBean> tdaList = ((Menu_EbankingActivity)activity).tdaData;

                    intent.putExtra("accounts_list", accountsList);
                    intent.putExtra("TDA_array", tdaList);
                    activity.startActivityForResult(intent, 445);
                } else {
                    if(!AppConstants.isTestMode){
                        Intent intent = new Intent(activity, EnrollementActivity.class);
                        activity.startActivity(intent);
                    } else {
                        BankingUtils.showErrorDialog(activity,"","This option is not available for demo account");
                    }
                }
            }
        });

        viewCardsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(activity instanceof  Menu_EbankingActivity){
                    ((Menu_EbankingActivity) activity).headerTitle.setText("My Cards");
                    CardsProductsFragment.instance = null;
                    ((Menu_EbankingActivity)activity).showFragment(CardsProductsFragment.getInstance());
                }
            }
        });

        // onSuccess sets the quick actions and the portfolio section's visibility even when no
        // accounts come back; the widgets, recents list and secondary loads follow only for a
        // non-empty list.
        loadCallback = new AccountsTask.ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                ArrayList<PickerOption> quickActionsList = new ArrayList<>();
                // With saved selections the actions follow the saved order and unknown keys are
                // skipped; for saved ["donation","download_statement"] with donations on, Donation
                // comes first, then Download.
                if(AppConstants.selectedItems != null && !AppConstants.selectedItems.isEmpty()){
                    for(int i=0;i< AppConstants.selectedItems.size();i++){
                        String action = AppConstants.selectedItems.get(i);
                        //You need calculate a position for every of these constants
                        int position;
                        // Turns each saved key into a case index; any other key gets -1 and lands
                        // in the empty default.
                        switch (action) {
                            case "transfer_151":
                                position = 0;
                                break;
                            case "download_statement":
                                position = 1;
                                break;
                            case "check_limits":
                                position = 2;
                                break;
                            case "donation":
                                position = 3;
                                break;
                            default:
                                position = -1;
                                break;
                        }


                        // Each case checks the same condition as the default branch, so a saved
                        // selection can reorder or drop actions but never add a disabled one.
                        switch (position){
                            case 0:
                                // Transfer needs isCircularTransfer, Check Limits needs
                                // showLimitsPopup, and Donation needs is_donation outside test
                                // mode. Download is always added. The default branch below applies
                                // the same rules.
                                if(AppConstants.isCircularTransfer) {
                                    PickerOption pi = new PickerOption();
                                    pi.setValue("Transfer");
                                    pi.setName("Circular 151");
                                    // The position stored on each option (Transfer 2, Download 3,
                                    // Check Limits 0, Donation 1) is independent of its place in
                                    // the list.
                                    pi.setPosition(2);
                                    quickActionsList.add(pi);
                                }
                                break;

                            case 1:
                                PickerOption pi_download = new PickerOption();
                                pi_download.setValue("Download");
                                pi_download.setName("Statements");
                                pi_download.setPosition(3);
                                quickActionsList.add(pi_download);
                                break;

                            case 2:
                                if(AppConstants.showLimitsPopup) {
                                    PickerOption pi = new PickerOption();
                                    pi.setValue("Check Limits");
                                    pi.setName("Circular 151");
                                    pi.setPosition(0);
                                    quickActionsList.add(pi);
                                }
                                break;

                            case 3:
                                if (AppPreferences.getInstance(activity).getBoolean("is_donation", false) && !AppConstants.isTestMode) {
                                    PickerOption pi1 = new PickerOption();
                                    pi1.setValue("Make a Donation");
                                    pi1.setName("Helping hands");
                                    pi1.setPosition(1);
                                    quickActionsList.add(pi1);
                                }
                                break;

                            default:
                                break;
                        }

                    }
                } else {

                    if(AppConstants.isCircularTransfer) {
                        PickerOption pi = new PickerOption();
                        pi.setValue("Transfer");
                        pi.setName("Circular 151");
                        pi.setPosition(2);
                        quickActionsList.add(pi);
                    }

                    PickerOption pi_download = new PickerOption();
                    pi_download.setValue("Download");
                    pi_download.setName("Statements");
                    pi_download.setPosition(3);
                    quickActionsList.add(pi_download);

                    if(AppConstants.showLimitsPopup) {
                        PickerOption pi = new PickerOption();
                        pi.setValue("Check Limits");
                        pi.setName("Circular 151");
                        pi.setPosition(0);
                        quickActionsList.add(pi);
                    }

                    if (AppPreferences.getInstance(activity).getBoolean("is_donation", false) && !AppConstants.isTestMode) {
                        PickerOption pi1 = new PickerOption();
                        pi1.setValue("Make a Donation");
                        pi1.setName("Helping hands");
                        pi1.setPosition(1);
                        quickActionsList.add(pi1);
                    }
                }

                // Portfolio section visibility is set on every successful load, before the
                // accounts are checked.
                if(AppPreferences.getInstance(activity).isPortfolio()){
                    portfolioLayout.setVisibility(View.VISIBLE);
                } else {
                    portfolioLayout.setVisibility(View.GONE);
                }

                // A new adapter replaces the old one on each successful load, so repeated loads do
                // not append duplicate actions.
                RecyclerView.Adapter adapter = new QuickActionsAdapter(activity,quickActionsList);
                AccountsDashboardFragment.this.quickActionsList.setAdapter(adapter);

                // The cast checks only that result is an ArrayList; a null result passes and is
                // handled by the next check.
                accounts = (ArrayList<AccountSummary2>)result;

                // A null or empty list leaves the widgets, the recents list and the news, cards
                // and portfolio loads untouched.
                if(accounts == null || accounts.size() ==0) {}
                else {

                    // Re-read on every load, so a preference changed since the last load takes
                    // effect here.
                    pfmEnabled = AppPreferences.getInstance(activity).getBoolean("is_pfm",false);
                    portfolioEnabled = AppPreferences.getInstance(activity).getBoolean("is_portfolio",false);
                    donationEnabled = AppPreferences.getInstance(activity).getBoolean("is_donation", false);

                    // The widgets come in the order CustomiseWidgetsActivity saved, or in its
                    // catalogue order (widgets_view_type) while none is saved; each label is the
                    // widget's view type.
                    ArrayList<ChartEntry> widgets = new ArrayList<>();
                    // A saved value "3,1" yields entries (3,"3") then (1,"1"); a non-numeric piece
                    // throws NumberFormatException.
                    String saved = AppPreferences.getInstance(activity).getPositionWidgets();
                    if (saved.isEmpty()) {
                        for (int type : activity.getResources().getIntArray(R.array.widgets_view_type)) widgets.add(new ChartEntry(type, type + ""));
                    } else {
                        for (String type : saved.split(",")) widgets.add(new ChartEntry(Integer.parseInt(type), type));
                    }
                    // The stored currency flag defaults to USD when absent, and the test-mode flag
                    // is passed through from AppConstants.
                    widgetsAdapter.setup(widgets, accounts, null, activity, AppPreferences.getInstance(activity).getBoolean("is_usd", true), true, AppConstants.isTestMode);
                    // The news, cards and portfolio widgets get their data from their own tasks,
                    // each showing its widget's loader until it answers; an error leaves the
                    // widget's no-data state.
                    widgetsAdapter.setShowNews(true);
                    new NewsTask(activity, true, new NewsTask.NewsCallback() {
                        @Override
                        public void onSuccess(Object news) {
                            widgetsAdapter.setShowNews(false);
                            onAccountsChanged((ArrayList<NewsItem>) news);
                        }

                        @Override
                        public void onFailure(Object o) {
                            widgetsAdapter.setShowNews(false);
                        }
                    }).execute();
                    // The cards loader is raised before the enquiry starts and lowered on either
                    // outcome.
                    widgetsAdapter.setShowCardsLoader(true);
                    new CardsEnquiryTask(activity, true, "cards", new CardsEnquiryTask.ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            widgetsAdapter.setShowCardsLoader(false);
                            setCards((ArrayList<CardInfo>) result);
                        }

                        @Override
                        public void onError(Object error) {
                            widgetsAdapter.setShowCardsLoader(false);
                            // A failed enquiry still calls setCards with an empty list, so the
                            // widget gets an empty list rather than keeping no value.
                            setCards(new ArrayList<>());
                        }
                    }).execute();
                    // The first stored portfolio, as the widget's chooser lists them.
                    if (AppPreferences.getInstance(activity).isPortfolio()) {
                        // Without the portfolio preference no portfolio load starts and the loader
                        // is never shown.
                        widgetsAdapter.setShowPortfolio(true);
                        // The stored ids are split on commas and only the first is loaded; for
                        // "12,40" the task loads "12".
                        new PortfolioTask(activity, AppPreferences.getInstance(activity).getPortfoliosIds().split(",")[0], false, new PortfolioTask.PortfolioCallback() {
                            @Override
                            public void onSuccess(Object portfolio) {
                                widgetsAdapter.setShowPortfolio(false);
                                refreshWithCurrency((PortfolioBean) portfolio);
                            }

                            @Override
                            public void onError(Object error) {
                                widgetsAdapter.setShowPortfolio(false);
                            }
                        }).execute();
                    }


                    // Both branches reload the host's dashboard data and attach a new
                    // DashboardRecentsAdapter; only with PFM on outside test mode is loadPfmData
                    // also called.
                    if (pfmEnabled && !AppConstants.isTestMode) {
                        ((Menu_EbankingActivity) activity).loadDashboardData(false,0);
                        RecyclerView.Adapter recentsAdapter = new DashboardRecentsAdapter(activity, accounts);
                        accountsList.setAdapter(recentsAdapter);

                        ((Menu_EbankingActivity) activity).loadPfmData(false);


                    } else {
                        ((Menu_EbankingActivity) activity).loadDashboardData(false,0);
                        RecyclerView.Adapter recentsAdapter = new DashboardRecentsAdapter(activity, accounts);
                        accountsList.setAdapter(recentsAdapter);
                    }


                    // One-shot flag: it is cleared before NGOActivity opens with request code
                    // 1000, so later loads do not reopen it.
                    if(AppConstants.openDonationAfterLogin) {
                        AppConstants.openDonationAfterLogin = false;

                        Intent intent =  new Intent(activity, NGOActivity.class);
                        activity.startActivityForResult(intent, 1000);
                    }
                }

            }
            @Override
            public void onError(Object result) {

                // Every failure goes through retryAccountsLoad, which either retries or shows the
                // error dialog.
                retryAccountsLoad();
            }
        };

        // Pull-to-refresh hides the spinner at once, marks accounts, PFM and loans for reload on
        // the host and hands the work to reloadAllData; this fragment's own AccountsTask is not
        // rerun.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);

                ((Menu_EbankingActivity)activity).accountsReloadPending = true;
                ((Menu_EbankingActivity)activity).pfmReloadPending = true;
                ((Menu_EbankingActivity)activity).loansReloadPending = true;

                ((Menu_EbankingActivity) activity).reloadAllData();

            }
        });



        // First accounts load, with false, false and 0 where the retry path passes refreshing,
        // true and the new count.
        loadTask = new AccountsTask(activity,rootView,false, false, 0, null,loadCallback);
        loadTask.execute();
    }

    public void onLoadingChanged(boolean isLoading){

    }

    /**
     * A currency switch redraws rather than reloads: the lists rebind the data they already hold.
     */
    @Override
    public void onCurrencyChanged(boolean isUSD) {

        notifyAccountsChanged(isUSD);

    }

    /**
     * Needs both an adapter on accountsList and a loaded accounts list; before the first
     * successful load it does nothing.
     */
    public void notifyAccountsChanged(boolean isUSD) {
        if(accountsList != null && accountsList.getAdapter() != null){
            if(accounts != null) {
                accountsList.getAdapter().notifyDataSetChanged();
                widgetsAdapter.refresh();
            }

        }
    }

    public void onAccountsUpdated(){}
    public void onFilterChanged(boolean isUSD,boolean isPFM,boolean isPortfolio, boolean isDonation){
        // A full reload (reloadAllData) shows the expenses widget's loader; the expenses load
        // that follows hides it through onPortfolioVisibilityChanged(false).
        widgetsAdapter.setShowExpenses(isPFM);
    }

    public void onPfmVisibilityChanged(boolean visible){
    }

    /**
     * Raised around the month's expenses load (Menu_EbankingActivity.loadPfmData), so it shows or
     * hides the expenses widget's loader.
     */
    public void onPortfolioVisibilityChanged(boolean visible){
        widgetsAdapter.setShowExpenses(visible);
    }

    public void onDonationVisibilityChanged(boolean visible){
    }

    public void onCardsVisibilityChanged(boolean visible){
    }

    public void onAccountsRefresh() {
        onAccountsUpdated();
    }

    /**
     * The month's PFM summary for the expenses widget; null when PFM is off, which leaves the
     * enrollment prompt.
     */
    public void showAccountDetails(boolean isUSD, EnrollementBean account, boolean animate) {
        widgetsAdapter.setPfmData(isUSD, account, animate);
    }

    /**
     * Any exception, such as refreshLayout still null before initViews, is printed and ignored.
     */
    public void setRefreshing(boolean refresh) {
        try {
            refreshLayout.setRefreshing(refresh);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onRefreshRequested() {
        onAccountsRefreshed();
    }

    /**
     * The widgets in the order saved by CustomiseWidgetsActivity (Menu_EbankingActivity.applyStoredAccounts).
     */
    public void onEnrollmentsLoaded(ArrayList<ChartEntry> enrollments){
        widgetsAdapter.setItems(enrollments);
    }
    public void onAccountsRefreshed(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates; later calls return the saved rootView with its adapters
        // and data intact.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fragment__ebanking_my_accounts__pfm, container, false);
                initViews();

                // The limit dialog appears when no date is stored, or when at least
                // AppConstants.limitsPopupFrequency days have passed since the stored date. With the frequency
                // at 7 and the dialog last shown 3 days ago, it stays hidden.
                if(AppConstants.showLimitsPopup) {

                    // The stored date is written after the show attempt even if show threw, so the
                    // next check counts from today.
                    String frequencyDate = AppPreferences.getInstance(activity).getPref("SHOW_LIMIT_FREQUENCY_DATE");

                    if(frequencyDate.isEmpty()) {//Show
                        // While a previous dialog is still added nothing is shown, and the stored
                        // date is not updated either.
                        if((withdrawInfoDialog == null) || (!withdrawInfoDialog.isAdded())) {

                            try {
                                withdrawInfoDialog = new LimitDialogFragment();
                                withdrawInfoDialog.show(getActivity().getSupportFragmentManager(), "withDrawInfoDialog");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            AppPreferences.getInstance(activity).saveValue("SHOW_LIMIT_FREQUENCY_DATE", DateUtils2.getCurrentDate());
                        }
                    } else {
                        int diffInDays = DateUtils2.getDaysBetween(frequencyDate,DateUtils2.getCurrentDate());

                        // Reaching the frequency exactly also shows the dialog: with frequency 7,
                        // a date stored 7 days ago shows it again.
                        if(diffInDays >= AppConstants.limitsPopupFrequency) {//show

                            if((withdrawInfoDialog == null) || (!withdrawInfoDialog.isAdded())) {

                                try {
                                    withdrawInfoDialog = new LimitDialogFragment();
                                    withdrawInfoDialog.show(getActivity().getSupportFragmentManager(), "withDrawInfoDialog");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                AppPreferences.getInstance(activity).saveValue("SHOW_LIMIT_FREQUENCY_DATE", DateUtils2.getCurrentDate());
                            }
                        }
                    }
                }
        }

        // Runs on every onCreateView, including returns of the cached view, so the host's pending
        // reloads are checked each time the view is handed out.
        try {
            if (activity instanceof Menu_EbankingActivity) {
                ((Menu_EbankingActivity) activity).reloadPendingData();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Each call spends one retry and starts an AccountsTask with true and the new count as its
     * fourth and fifth arguments; tracing a load that keeps failing: fail, retry 1, fail, retry 2,
     * fail, error dialog.
     */
    public void retryAccountsLoad() {
        if (retryCount < maxRetries) {
            // Outside Menu_EbankingActivity nothing runs and no retry is spent.
            if(activity instanceof  Menu_EbankingActivity){
                retryCount++;
                loadTask = new AccountsTask(activity,rootView,refreshing, true, retryCount, null,loadCallback);
                loadTask.execute();

            }
        }else {
            showAccountsError();

        }
    }

    public void onTabSelected(int tabId){

    }

    /**
     * Pushes refreshed accounts into both the recents list and the widgets.
     */
    public void setAccounts(List<AccountSummary2> accounts){
        updateAccountsAdapter(accounts);
    }
    public void setCards(ArrayList<CardInfo> cards){
        onCardsLoaded(cards);
    }

    public void onCardsLoaded(ArrayList<CardInfo> cards){
        widgetsAdapter.setCards(cards);
    }

    /**
     * Updates only once loadCallback has installed a DashboardRecentsAdapter; before that the
     * accounts are dropped, and the widgets receive them only together with the recents list.
     */
    public void updateAccountsAdapter(List<AccountSummary2> accounts) {
        try {
            if (accountsList != null && accountsList.getAdapter() != null
                    && (accountsList.getAdapter() instanceof DashboardRecentsAdapter)) {
                DashboardRecentsAdapter adapter = (DashboardRecentsAdapter) accountsList.getAdapter();
                adapter.setItems(accounts);
                widgetsAdapter.setAccounts(accounts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the host's notification icon when the bean carries one, then shows the bean in the
     * expenses widget in the stored currency; a null account throws inside the try, is printed,
     * and still reaches showAccountDetails as null.
     */
    public void onAccountSelected(EnrollementBean account){
        try {
            if (account.getNotificationIcon() != null) {
                ((Menu_EbankingActivity) activity).updateNotificationIcon(account.getNotificationIcon());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        boolean isUSD = AppPreferences.getInstance(activity).getBoolean("is_usd",true);
        showAccountDetails(isUSD,account,true);
    }
}
