/*
 * Serves three statement tabs, current month, three months and custom date, all created up front
 * with the same bank id, year, month and category. getCount returns the count passed in, so a
 * count below 3 hides the later tabs and a count above 3 makes getItem throw.
 */
package com.norletec.application.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norletec.application.statement.CurrentMonthStatementsFragment;
import com.norletec.application.statement.CustomDateStatementsFragment;
import com.norletec.application.statement.ThreeMonthFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Fragment> fragments;
    int count;
    String category;

    public TabsPagerAdapter(FragmentManager fragmentManager, int count, String category, int bankId, int year, int month) {
        super(fragmentManager);
        this.count = count;
        this.category = category;
        fragments = new ArrayList<>();
        // The fragments are kept in the list, so getItem returns the same instance for a position
        // each time it is asked.
        fragments.add(0, CurrentMonthStatementsFragment.newInstance(bankId, year, month, category));
        fragments.add(1, ThreeMonthFragment.newInstance(bankId, year, month, category));
        fragments.add(2, CustomDateStatementsFragment.newInstance(bankId, year, month, category));
    }


    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
