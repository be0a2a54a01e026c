/*
 * Shows prebuilt GridView pages in a ViewPager for AddSubCategoryActivity, using each GridView as
 * its own page object. setPages replaces the pages and notifies the pager. Because getItemPosition
 * returns POSITION_NONE, the pager then drops and rebuilds every page.
 */
package com.norletec.application.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.norletec.application.ebanking_activities.enrollement.AddSubCategoryActivity;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryPagerAdapter extends PagerAdapter {
    private List<GridView> pages = new ArrayList<>();
    AddSubCategoryActivity activity;

    public SubCategoryPagerAdapter(AddSubCategoryActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the current pages with the contents of the given list and tells the pager to
     * refresh.
     */
    public void setPages(List<GridView> pages) {
        if (this.pages.size() > 0) this.pages.clear();
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The GridView serves as both the added child view and the page key, and isViewFromObject
        // matches the two by identity.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every existing page as gone on each notifyDataSetChanged, so pages from an earlier
        // setPages call are removed and the new ones instantiated.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
