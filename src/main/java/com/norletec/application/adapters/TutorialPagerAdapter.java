/*
 * Pages through onboarding items, building one view per page from either the settle layout, which
 * also gets the item's description, or the plain layout, where only the title and image are set.
 * instantiateItem adds the inflated view to the container and returns that view as the page key,
 * isViewFromObject matches keys by identity, and destroyItem removes the same view. These three
 * must keep treating the key as the view itself.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.norletec.application.R;
import com.norletec.application.model.OnboardingItem;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<OnboardingItem> tutorialItems;
    Activity activity;
    boolean settleLayout;

    public TutorialPagerAdapter(Activity activity, ArrayList<OnboardingItem> tutorialItems,
                                boolean settleLayout) {
        this.tutorialItems = tutorialItems;
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.settleLayout = settleLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return tutorialItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // The same flag is checked again below, and the description view is looked up only when it
        // is set.
        if (settleLayout)
            view = inflater.inflate(R.layout.settle_pager_item_layout, container, false);
        else
            view = inflater.inflate(R.layout.pager_item_layout, container, false);
        OnboardingItem item = tutorialItems.get(position);

        TextView title = (TextView) view.findViewById(R.id.tvTitleTutorial);
        title.setText(item.getTitle());

        if (settleLayout) {
            TextView desc = (TextView) view.findViewById(R.id.tvDescTutorial);
            desc.setText(item.getDescription());
        }

        ImageView image = (ImageView) view.findViewById(R.id.ivTutorial);

        image.setImageResource(item.getImageRes());
        // The view is inflated with attachToRoot false and added here by hand, so it is attached
        // exactly once and can be returned as the page key.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v == object;
    }
}
