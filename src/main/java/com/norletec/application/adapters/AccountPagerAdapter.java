/*
 * Provides the pages of a statement pager for one account. Each page is one of three fragments
 * built from the same account, refresh flag, "TDA" label and read-only mode. The page count comes
 * from the constructor rather than from the number of cases in getItem.
 */
package com.norletec.application.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norletec.application.statement.AccountOverviewFragment;
import com.norletec.common.beans.AccountBean;

public class AccountPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount;
    AccountBean account;
    /**
     * Nothing in this class changes refresh from its initial true, so every page fragment is
     * created with refresh set.
     */
    boolean refresh = true;
    boolean readOnly;

    public AccountPagerAdapter(FragmentManager fragmentManager, int pickerPageCount, AccountBean accountBean, boolean readOnlyMode) {
        super(fragmentManager);
        pageCount = pickerPageCount;
        account = accountBean;
        readOnly = readOnlyMode;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the overview, 1 the three-month view and 2 the sortable view, each with
        // false as its fourth argument; positions outside 0 to 2 reach the null return.
        switch (position) {
            case 0:
                return AccountOverviewFragment.newInstance(account, refresh, "TDA", false, readOnly);
            case 1:
                return com.norletec.application.statement.ThreeMonthFragment2.newInstance(account, refresh, "TDA", false, readOnly);
            case 2:
                return com.norletec.application.statement.SortableAccountFragment.newInstance(account, refresh, "TDA", false, readOnly);
        }
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
