/*
 * Shows a five-page onboarding tutorial in a ViewPager with an ink dot indicator and Next/Previous
 * buttons, then moves to FirstEnrollementActivity through Skip or Enroll and finishes itself.
 * Button visibility is set both by the click handler, after it moves the pager, and by
 * onPageSelected, which also fires on swipes. Enroll and the right arrow are shown only while the
 * last page is selected.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;
import com.norletec.application.adapters.TutorialPagerAdapter;
import com.norletec.application.model.OnboardingItem;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.eftimoff.viewpagertransformers.ZoomOutSlideTransformer;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.ArrayList;

public class EnrollementActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Activity activity;

    ViewPager viewPager;

    TextView nextButton;
    TextView previousButton;
    TextView enrollButton;
    TextView skipButton;
    ImageView arrowRight;
    RelativeLayout progressBar;

    TutorialPagerAdapter pagerAdapter;

    /**
     * Dispatches on the id of the clicked view; the four buttons share this single handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvNext:
                try {
                    // Moves forward only when a next page exists, so on the last page the pager
                    // stays put. From page 3 of 0–4 it moves to 4, which equals count - 1, so
                    // Previous, Enroll and the arrow show and Next hides.
                    int currentIndex = viewPager.getCurrentItem() + 1;
                    if (currentIndex < pagerAdapter.getCount())
                        viewPager.setCurrentItem(currentIndex);

                    if (viewPager.getCurrentItem() == 0) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                    } else if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        enrollButton.setVisibility(View.VISIBLE);
                        arrowRight.setVisibility(View.VISIBLE);
                    } else {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    // Any failure is only printed; the click then has no further effect.
                    ex.printStackTrace();
                }
                break;
            case R.id.tvPrevious:
                try {
                    // The arrow is hidden before moving back, and on page 0 the index -1 is
                    // rejected so the pager stays put. Going from 4 to 3 takes the middle branch,
                    // and onPageSelected hides Enroll.
                    arrowRight.setVisibility(View.GONE);
                    int currentIndex = viewPager.getCurrentItem() - 1;
                    if (currentIndex > -1)
                        viewPager.setCurrentItem(currentIndex);

                    if (viewPager.getCurrentItem() == 0) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                    } else if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                    } else {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.tvSkip:
                Intent intent = new Intent(activity, FirstEnrollementActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT makes any result set by FirstEnrollementActivity go
                // to whoever started this activity; the Enroll path starts it without that flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                activity.finish();
                break;
            case R.id.tvEnroll:
                startActivity(new Intent(activity, FirstEnrollementActivity.class));
                activity.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollement);

        activity = this;

        viewPager = findViewById(R.id.vpEnrollement);
        nextButton = findViewById(R.id.tvNext);
        previousButton = findViewById(R.id.tvPrevious);
        enrollButton = findViewById(R.id.tvEnroll);
        skipButton = findViewById(R.id.tvSkip);
        arrowRight = findViewById(R.id.ivArrowRight);
        progressBar = findViewById(R.id.progressBar);

        // Initial button state for page 0.
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.GONE);
        enrollButton.setVisibility(View.GONE);
        arrowRight.setVisibility(View.GONE);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        enrollButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // The capacity of 3 is only a starting size; the list grows to hold all five pages.
        ArrayList items = new ArrayList<>(3);

        OnboardingItem item1 = new OnboardingItem();
        item1.setImageRes(R.drawable.ic_onboarding_one);
        item1.setTitle("Track your spending");
        item1.setDescription("View and categorize all your revenues and expenses in one place and get to understand your spending behavior over time through interactive charts");
        items.add(item1);

        OnboardingItem item2 = new OnboardingItem();
        item2.setImageRes(R.drawable.ic_onboarding_two);
        item2.setTitle("Locate your transactions");
        item2.setDescription("Keep track of where you spend. View the details of every transaction and attach pictures of your receipts instead of piling them up.");
        items.add(item2);

        OnboardingItem item3 = new OnboardingItem();
        item3.setImageRes(R.drawable.ic_onboarding_three);
        item3.setTitle("Control your expenses");
        item3.setDescription("Get a better control of your monthly spending by setting personalized budgets, and keep track of their progress to avoid overspending.");
        items.add(item3);

        OnboardingItem item4 = new OnboardingItem();
        item4.setImageRes(R.drawable.ic_onboarding_four);
        item4.setTitle("Personalize your space");
        item4.setDescription("Manage and personalize your finances. Split your purchases into multiple categories, re-categorize transactions or add new cash transactions.");
        items.add(item4);

        OnboardingItem item5 = new OnboardingItem();
        item5.setImageRes(R.drawable.ic_onboarding_five);
        item5.setTitle("Set alerts");
        item5.setDescription("Get notified about your budget progress and stay up-to-date with your personal finances to know how much you have left to spend.");
        items.add(item5);

        pagerAdapter = new TutorialPagerAdapter(activity, items, false);
        viewPager.setAdapter(pagerAdapter);
        // Applies a zoom-out slide animation; true draws pages in reverse order during the
        // transition.
        viewPager.setPageTransformer(true, new ZoomOutSlideTransformer());

        InkPageIndicator inkPageIndicator = findViewById(R.id.indicator);
        // The dot indicator follows the pager's current page.
        inkPageIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Previous shows on any page after the first. The last page (index 4 of 5) swaps
                // Next for Enroll and the arrow, and every other page restores Next.
                if (position > 0) {
                    previousButton.setVisibility(View.VISIBLE);
                } else
                    previousButton.setVisibility(View.GONE);

                if (position == items.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                    enrollButton.setVisibility(View.VISIBLE);
                    arrowRight.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    enrollButton.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
