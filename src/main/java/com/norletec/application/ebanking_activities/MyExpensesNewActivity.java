/*
 * Hosts four tabs (expenses, categories, budgets, statistics) as fragments swapped in
 * R.id.container, and keeps the tab icons and header title in step with the shown fragment. It
 * opens on expenses, or on budgets when the intent sets open_budget_fragment. Month and year are
 * copied from Menu_EbankingActivity's static currentMonth and currentYear at creation and again at
 * the start of every activity result, then passed to the fragment factories. onActivityResult
 * dispatches on request codes to reload the shared ExpensesFragment or MyBudgetFragment instance,
 * or to switch to budgets. Back returns to the expenses tab first and only finishes from there.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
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
import com.norletec.application.ebanking_activities.enrollement.fragments.CategoriesFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.ExpensesFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.MyBudgetFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.StatisticsFragment;
import com.norletec.application.fragments.AddNewDialog;
import com.norletec.application.model.Budget;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.utils.GlobalLogoutActivity;

public class MyExpensesNewActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Activity activity;
    /**
     * Passed to ExpensesFragment.newInstance each time the expenses tab is rebuilt.
     */
    public EnrollementBean enrollementBean;

    ImageView expensesIcon, categoriesIcon, budgetIcon, statisticsIcon, notificationIcon;
    LinearLayout expensesTab, categoriesTab, budgetTab, statisticsTab;

    /**
     * Last fragment this activity built or adopted; onBackPressed asks the fragment manager
     * through getCurrentFragment instead of reading this field.
     */
    Fragment currentFragment;
    private FragmentManager fragmentManager;
    ImageView addButton;
    TextView headerTitle;
    /**
     * Passed to every MyBudgetFragment.newInstance call.
     */
    Budget filterData;
    LinearLayout backLayout;
    RelativeLayout mainLayout;
    /**
     * Month and year handed to new expenses and budget fragments; refreshed from
     * Menu_EbankingActivity's statics in onCreate and onActivityResult, and set by setMonthYear.
     */
    public int month,year;
    boolean openBudget=false;

    /**
     * Relies on the fragmentManager field, so it must be called after onCreate. If a fragment with
     * this tag is already present, nothing changes; the tab handlers replace without tags, so only
     * fragments added here can match.
     */
    public void showFragment(Fragment fragment, String tag) {
        if (getSupportFragmentManager() != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (fragmentManager.findFragmentByTag(tag) == null) {
                ft.replace(R.id.container, fragment, tag);
                // Allows the commit even after the activity state was saved, as can happen when
                // this runs from onActivityResult.
                ft.commitAllowingStateLoss();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_expenses);
        // Defaults to false, which opens the expenses tab.
        openBudget= getIntent().getBooleanExtra("open_budget_fragment",false);

        activity = this;
        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        enrollementBean = (EnrollementBean) getIntent().getSerializableExtra("EnrollementBean");

        month= Menu_EbankingActivity.currentMonth;
        year= Menu_EbankingActivity.currentYear;

        backLayout = (LinearLayout) findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.fab);
        addButton.setOnClickListener(this);
        // The add button has a listener, but stays hidden.
        addButton.setVisibility(View.GONE);

        expensesIcon = (ImageView) findViewById(R.id.ivExpenses);
        categoriesIcon = (ImageView) findViewById(R.id.ivCategories);
        budgetIcon = (ImageView) findViewById(R.id.ivBudget);
        statisticsIcon = (ImageView) findViewById(R.id.ivStatistics);

        expensesTab = (LinearLayout) findViewById(R.id.llMyExpenses);
        categoriesTab = (LinearLayout) findViewById(R.id.llCategories);
        budgetTab = (LinearLayout) findViewById(R.id.llMyBudget);
        statisticsTab = (LinearLayout) findViewById(R.id.llMyStatics);

        notificationIcon = (ImageView) findViewById(R.id.ivSponsorHead);
        notificationIcon.setOnClickListener(this);

        expensesTab.setOnClickListener(this);
        categoriesTab.setOnClickListener(this);
        budgetTab.setOnClickListener(this);
        statisticsTab.setOnClickListener(this);

        // Highlights expenses by default; the budget branch below re-highlights index 2.
        updateMenuIcons(0);

        fragmentManager = getSupportFragmentManager();

        if (!openBudget) {
            currentFragment = ExpensesFragment.newInstance(enrollementBean,month,year);
        }
        else {
            currentFragment = MyBudgetFragment.newInstance(filterData,month,year);
            headerTitle.setText("Budgets");
            updateMenuIcons(2);
        }

        // After a recreation the manager has already restored the old fragment into the container,
        // so the new one is dropped and the restored one adopted; adding again would stack two
        // fragments.
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            fragmentManager.beginTransaction().add(R.id.container, currentFragment).commit();
        } else {
            currentFragment = fragmentManager.findFragmentById(R.id.container);
        }

    }

    /**
     * Index 0 to 3 selects expenses, categories, budgets or statistics. Each case sets all four
     * icons, so exactly one shows as selected; any other index leaves the icons unchanged.
     */
    public void updateMenuIcons(int index) {
        switch (index) {
            case 0:
                expensesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_myexpenses_selected));
                categoriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_categories));
                budgetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_budget));
                statisticsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_statistics));
                break;
            case 1:
                expensesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_myexpenses));
                categoriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_categories_selected));
                budgetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_budget));
                statisticsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_statistics));
                break;
            case 2:
                expensesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_myexpenses));
                categoriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_categories));
                budgetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_budget_selected));
                statisticsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_statistics));
                break;
            case 3:
                expensesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_myexpenses));
                categoriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_categories));
                budgetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_budget));
                statisticsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_statistics_selected));
                break;

        }
    }

    /**
     * "0" shows the plain icon and any other status the "on" icon; a null status throws
     * NullPointerException.
     */
    public void updateNotificationIcon(String status) {
        if (status.equals("0"))
            notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification));
        else
            notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notificationson));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Read before the request-code checks so every branch below sees the current period.
        month= Menu_EbankingActivity.currentMonth;
        year= Menu_EbankingActivity.currentYear;

        // Codes 888 and 777 do the same: store month and year, mark this activity's result OK, and
        // reload the shared expenses fragment.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            setMonthYear(month,year);
            ExpensesFragment.getInstance().reloadForMonth();
        }

        // Code 105 is the one used for NotificationActivity below; on OK it switches to budgets
        // via showFragment with the "MyBudgetFragment" tag.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            currentFragment = MyBudgetFragment.newInstance(filterData,month,year);
            showFragment(currentFragment, "MyBudgetFragment");
            updateMenuIcons(2);
            headerTitle.setText("Budgets");
        }

        // Codes 999 and 600 read the period from the returned intent, defaulting to the current
        // one, and pass it as strings, e.g. 3 and 2024 become "3" and "2024". data must be
        // non-null here.
        if (requestCode == 999 && resultCode == RESULT_OK) {

            int bm = data.getIntExtra("MonthInBudget", month);
            int by = data.getIntExtra("YearInBudget", year);
            MyBudgetFragment.getInstance().loadBudgets(bm + "", by + "", false);
        }

        if (requestCode == 777 && resultCode == RESULT_OK) {
            setMonthYear(month,year);
            ExpensesFragment.getInstance().reloadForMonth();
        }

        if (requestCode==600 && resultCode==RESULT_OK) {
            int bm = data.getIntExtra("MonthInBudget", month);
            int by = data.getIntExtra("YearInBudget", year);
            MyBudgetFragment.getInstance().loadBudgets(bm + "", by + "", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Decides by what the container actually holds, so it works whichever path replaced the
        // fragment.
        if (getCurrentFragment() instanceof ExpensesFragment) {
            activity.finish();
        } else {
            // Rebuilds the expenses tab rather than popping a back stack, because the tab switches
            // never add one.
            currentFragment = ExpensesFragment.newInstance(enrollementBean,month,year);
            fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
            headerTitle.setText("My Expenses");
            updateMenuIcons(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the notification case uses this intent.
        Intent i;
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.ivNotification:
                Toast.makeText(activity, "This feature will be available soon.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.fab:
                // Shown through the framework fragment manager, not the support manager that holds
                // the tabs.
                AddNewDialog.newInstance(MyExpensesNewActivity.this).show(activity.getFragmentManager(), "FragmentAddNew");
                break;
            case R.id.ivSponsorHead:
                i = new Intent(activity, NotificationActivity.class);
                // Started for result with code 105, which onActivityResult turns into a switch to
                // budgets on OK; the icon is reset to the plain state right away.
                activity.startActivityForResult(i, 105);
                updateNotificationIcon("0");
                break;
            // Each tab builds a fresh fragment and replaces the container without a tag or back
            // stack, then sets the title and icon index to match.
            case R.id.llMyExpenses:
                currentFragment = ExpensesFragment.newInstance(enrollementBean,month,year);
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                headerTitle.setText("My Expenses");
                updateMenuIcons(0);
                break;
            case R.id.llCategories:
                currentFragment = new CategoriesFragment();
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                headerTitle.setText("Categories");
                updateMenuIcons(1);
                break;
            case R.id.llMyBudget:
                currentFragment = MyBudgetFragment.newInstance(filterData,month,year);
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                headerTitle.setText("Budgets");
                updateMenuIcons(2);
                break;
            case R.id.llMyStatics:
                currentFragment = new StatisticsFragment();
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                headerTitle.setText("Statistics");
                updateMenuIcons(3);
                break;

        }
    }

    /**
     * Queries the support manager each time rather than trusting currentFragment.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Also marks this activity's own result as OK, so a screen that started it for result sees
     * RESULT_OK.
     */
    public void setMonthYear(int month, int year) {
        activity.setResult(RESULT_OK);
        this.year = year;
        this.month = month;
    }


}
