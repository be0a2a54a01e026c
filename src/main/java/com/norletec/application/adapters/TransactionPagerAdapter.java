/*
 * Supplies fragments to a view pager from one of two lists, each of three fragments built in
 * advance. The statement list holds CurrentMonthFragment, OneMonthFragment and
 * DateRangeStatsFragment, and the account list holds AccountOverviewFragment, ThreeMonthFragment2
 * and SortableAccountFragment. Each constructor stores its arguments in fields and then fills both
 * lists from those fields, and isStatement decides which list getItem reads from. The page count
 * is whatever the caller passes in.
 */
package com.norletec.application.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norletec.application.statement.AccountOverviewFragment;
import com.norletec.application.statement.CurrentMonthFragment;
import com.norletec.application.statement.DateRangeStatsFragment;
import com.norletec.application.statement.OneMonthFragment;
import com.norletec.application.statement.SortableAccountFragment;
import com.norletec.application.statement.ThreeMonthFragment2;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class TransactionPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count reported to the pager; it must be at most 3, since getItem indexes a
     * three-element list directly by position.
     */
    int count;
    int type;
    ArrayList<Fragment> secondaryFragments;
    ArrayList<Fragment> primaryFragments;
    AccountBean statementAccount;
    /**
     * True selects the primary statement fragments in getItem; false selects the secondary account
     * fragments.
     */
    boolean isStatement;
    boolean isSettled;
    boolean showBalance = false;
    boolean showDetails;
    String routineArgs;
    boolean inward;
    AccountBean accountBean;
    boolean selectable = false;

    /**
     * Account-page constructor: it sets the account bean, routine arguments and inward flag before
     * the secondary fragments are built from them, with selectable false and a final argument of
     * true.
     */
    public TransactionPagerAdapter(FragmentManager fm, int count, AccountBean accountBean, boolean
            isStatement, boolean isSettled, String routineArgs, boolean inward) {
        super(fm);
        this.count = count;
        this.routineArgs = routineArgs;
        this.accountBean = accountBean;
        this.isStatement = isStatement;
        this.isSettled = isSettled;
        this.inward = inward;

        // The fragments are created once here, so getItem returns the same instance for a position
        // each time; FragmentStatePagerAdapter calls getItem only when it has to create a page's
        // fragment.
        primaryFragments = new ArrayList<>();
        primaryFragments.add(0, CurrentMonthFragment.newInstance(type, statementAccount, isSettled, showBalance, showDetails));
        primaryFragments.add(1, OneMonthFragment.newInstance(type, statementAccount, isSettled, showBalance, showDetails));
        primaryFragments.add(2, DateRangeStatsFragment.newInstance(type, statementAccount, isSettled, showBalance, showDetails));

        secondaryFragments = new ArrayList<>();
        secondaryFragments.add(0, AccountOverviewFragment.newInstance(accountBean, selectable, routineArgs, inward, true));
        secondaryFragments.add(1, ThreeMonthFragment2.newInstance(accountBean, selectable, routineArgs, inward, true));
        secondaryFragments.add(2, SortableAccountFragment.newInstance(accountBean, selectable, routineArgs, inward, true));
    }


    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // Example: with isStatement false, position 1 gives ThreeMonthFragment2; with it true,
        // position 1 gives OneMonthFragment.
        if (!isStatement) {

            return secondaryFragments.get(position);
        }

        return primaryFragments.get(position);
    }

    /**
     * Statement-page constructor: it sets the type, statement account and the settled, balance and
     * details flags before the primary fragments are built from them.
     */
    public TransactionPagerAdapter(FragmentManager fm, int count, int type, AccountBean statementAccount, boolean isStatement, boolean isSettled, boolean showBalance, boolean showDetails) {
        super(fm);
        this.count = count;
        this.type = type;
        this.statementAccount = statementAccount;
        this.isStatement = isStatement;
        this.isSettled = isSettled;
        this.showBalance = showBalance;
        this.showDetails = showDetails;


        primaryFragments = new ArrayList<>();
        primaryFragments.add(0, CurrentMonthFragment.newInstance(type, statementAccount, isSettled, showBalance, showDetails));
        primaryFragments.add(1, OneMonthFragment.newInstance(type, statementAccount, isSettled, showBalance, showDetails));
        primaryFragments.add(2, DateRangeStatsFragment.newInstance(type, statementAccount, isSettled, showBalance, showDetails));


        secondaryFragments = new ArrayList<>();
        secondaryFragments.add(0, AccountOverviewFragment.newInstance(accountBean, selectable, routineArgs, inward, true));
        secondaryFragments.add(1, ThreeMonthFragment2.newInstance(accountBean, selectable, routineArgs, inward, true));
        secondaryFragments.add(2, SortableAccountFragment.newInstance(accountBean, selectable, routineArgs, inward, true));

    }
}
