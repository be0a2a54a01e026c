/*
 * Hosts a four-tab expense screen (expenses, categories, budgets, statistics) whose tabs swap
 * fragments in the R.id.container view and switch the header title and bottom-menu icons together.
 * Month and year are seeded from Menu_EbankingActivity's static current values and handed to the
 * expenses and budget fragments whenever those tabs are rebuilt. Child screens report back through
 * onActivityResult, which makes the open expenses or budget fragment reload. Back returns to the
 * expenses tab first and closes the screen only from there.
 */
package com.norletec.application.ebanking_activities.enrollement;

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
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.NotificationActivity;
import com.norletec.application.ebanking_activities.enrollement.fragments.CategoriesFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.ExpensesFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.MyBudgetFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.StatisticsFragment;
import com.norletec.application.fragments.AddNewDialog;
import com.norletec.application.model.Budget;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.utils.GlobalLogoutActivity;

public class MyExpensesActivity extends GlobalLogoutActivity implements View.OnClickListener{
    LinearLayout backButton;
    RelativeLayout mainLayout;
    public EnrollementBean enrollementBean;
    TextView headerTitle;
    Fragment currentFragment;
    Budget budgetBean;
    Activity activity;
    ImageView addButton;
    LinearLayout expensesLayout, categoriesLayout, budgetLayout, statisticsLayout;
    ImageView expensesIcon, categoriesIcon, budgetIcon, statisticsIcon, notificationIcon;
    public int month, year;
    private FragmentManager fragmentManager;

    /**
     * Skips the swap when a fragment with the same tag is already attached, so repeated calls with
     * one tag add nothing. It reads the fragmentManager field, so it may only be called after
     * onCreate has set it.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        if (getSupportFragmentManager() != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragmentManager.findFragmentByTag(tag) == null) {
                transaction.replace(R.id.container, fragment, tag);
                // Commits even after state has been saved, so a swap made while the screen is
                // going to the background is lost on restore rather than throwing.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        month = Menu_EbankingActivity.currentMonth;
        year = Menu_EbankingActivity.currentYear;
        if (requestCode == 888 && resultCode == RESULT_OK) {
            setBudgetDate(month, year);
            // setBudgetDate stores the same month and year just read, and also marks this screen's
            // own result as RESULT_OK for whoever opened it.
            ExpensesFragment.getInstance().reloadForMonth();
        }

        if (requestCode == 999 && resultCode == RESULT_OK) {
            // data must be non-null here. The keys match the extras NewBudgetActivity puts on
            // success; when one is absent, the menu month or year is used instead.
            int budgetMonth = data.getIntExtra("MonthInBudget", month);
            int budgetYear = data.getIntExtra("YearInBudget", year);
            // The ints are turned into strings by concatenation, so month 3 is passed as "3" with
            // no zero padding.
            MyBudgetFragment.getInstance().loadBudgets(budgetMonth + "", budgetYear + "", false);
        }

        if (requestCode == 777 && resultCode == RESULT_OK) {
            setBudgetDate(month, year);
            ExpensesFragment.getInstance().reloadForMonth();
        }
        if (requestCode == 600 && resultCode == RESULT_OK) {
            int budgetMonth = data.getIntExtra("MonthInBudget", month);
            int budgetYear = data.getIntExtra("YearInBudget", year);
            MyBudgetFragment.getInstance().loadBudgets(budgetMonth + "", budgetYear + "", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Checks what the container actually holds rather than currentFragment, so it stays
        // correct even if the fragment was replaced elsewhere.
        if (getCurrentFragment() instanceof ExpensesFragment) {
            finish();
        } else {
            // Each return to the expenses tab builds a new fragment for the stored month and year;
            // the old instance is not reused.
            currentFragment = ExpensesFragment.newInstance(enrollementBean, month, year);
            fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
            headerTitle.setText("My Expenses");
            highlightMenu(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab case keeps three things in step: the fragment, the header text and the
        // highlightMenu index. The index order is 0 expenses, 1 categories, 2 budgets, 3
        // statistics, which differs from the order of the cases.
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;

            case R.id.llMyExpenses:
                currentFragment = ExpensesFragment.newInstance(enrollementBean, month, year);
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                headerTitle.setText("My Expenses");
                highlightMenu(0);
                break;

            case R.id.llMyBudget:
                currentFragment = MyBudgetFragment.newInstance(budgetBean, month, year);
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                headerTitle.setText("Budgets");
                highlightMenu(2);
                break;

            case R.id.llCategories:
                currentFragment = new CategoriesFragment();
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                headerTitle.setText("Categories");
                highlightMenu(1);
                break;

            case R.id.llMyStatics:
                currentFragment = new StatisticsFragment();
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                headerTitle.setText("Statistics");
                highlightMenu(3);
                break;

            case R.id.fab:
                AddNewDialog dialog = AddNewDialog.newInstance(this);
                // AddNewDialog is shown through the platform fragment manager, not the support
                // manager used for the tabs.
                dialog.show(activity.getFragmentManager(), "FragmentAddNew");
                break;

            case R.id.ivNotification:
                Toast.makeText(this.activity, "This feature will be available soon.", Toast.LENGTH_SHORT).show();
                break;

            case R.id.ivSponsorHead:
                Intent i = new Intent(activity, NotificationActivity.class);
                activity.startActivity(i);
                // Opening the notifications screen sets the icon back to its no-notifications
                // image straight away.
                updateNotificationIcon("0");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_expenses);
        activity = this;

        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);

        notificationIcon = (ImageView) findViewById(R.id.ivSponsorHead);
        notificationIcon.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        // May be null if the launching intent has no such extra; it is passed as-is into every
        // ExpensesFragment.
        enrollementBean = (EnrollementBean) getIntent().getSerializableExtra("EnrollementBean");

        month = Menu_EbankingActivity.currentMonth;
        year = Menu_EbankingActivity.currentYear;

        fragmentManager = getSupportFragmentManager();
        currentFragment = ExpensesFragment.newInstance(enrollementBean, month, year);
        // replace rather than add, because a recreated screen's container still holds its last tab.
        fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.fab);
        addButton.setOnClickListener(this);
        // The add button starts hidden, and nothing shown in this class makes it visible again.
        addButton.setVisibility(View.GONE);

        expensesIcon = (ImageView) findViewById(R.id.ivExpenses);
        categoriesIcon = (ImageView) findViewById(R.id.ivCategories);
        budgetIcon = (ImageView) findViewById(R.id.ivBudget);
        statisticsIcon = (ImageView) findViewById(R.id.ivStatistics);

        expensesLayout = (LinearLayout) findViewById(R.id.llMyExpenses);
        categoriesLayout = (LinearLayout) findViewById(R.id.llCategories);
        budgetLayout = (LinearLayout) findViewById(R.id.llMyBudget);
        statisticsLayout = (LinearLayout) findViewById(R.id.llMyStatics);

        expensesLayout.setOnClickListener(this);
        categoriesLayout.setOnClickListener(this);
        budgetLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);

        // The initial highlight must match the expenses fragment committed above.
        highlightMenu(0);
    }

    /**
     * Sets all four icons on each call, so exactly one shows its selected image. An index outside
     * 0 to 3 changes nothing.
     */
    public void highlightMenu(int index) {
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
     * Only the exact string "0" shows the plain icon; any other value, including an empty string,
     * shows the active one. count must not be null.
     */
    public void updateNotificationIcon(String count) {
        if (count.equals("0")) {
            notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification));
        } else {
            notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notificationson));
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Sets RESULT_OK with no data intent, so the caller of this screen receives a null intent
     * alongside the OK code.
     */
    public void setBudgetDate(int month, int year) {
        setResult(RESULT_OK);
        this.year = year;
        this.month = month;
    }
}
