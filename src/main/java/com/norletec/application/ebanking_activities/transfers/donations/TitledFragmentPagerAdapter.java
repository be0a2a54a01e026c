/*
 * Backs a ViewPager with fragments and their tab titles held in two parallel lists, so page i
 * shows fragments[i] under titles[i]. addFragment appends to both lists together, which keeps them
 * the same length, so any index that is valid for getItem is also valid for getPageTitle.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TitledFragmentPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    private final ArrayList<String> titles = new ArrayList<>();

    public TitledFragmentPagerAdapter(final FragmentManager pm) {
        super(pm);
    }

    public void addFragment(final Fragment fragment, final String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return titles.get(position);
    }
}
