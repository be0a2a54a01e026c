/*
 * Shows a three-page swipeable introduction, then opens TransferSettleTaxesActivity. setupViews
 * builds the OnboardingItem list, binds it to the ViewPager through TutorialPagerAdapter, and
 * links the InkPageIndicator to the same pager. Button visibility follows the current page through
 * two paths: the page-change listener handles swipes, and the Next and Previous branches of
 * onClick handle taps. On the last page, Enroll and the arrow replace Next. Both Enroll and Skip
 * open the tax transfer screen and finish this activity, so Back does not return to the
 * introduction.
 */
package com.norletec.application.ebanking_activities.transfers.settletaxes;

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

/**
 * One onClick handles Next, Previous, Enroll and Skip, and tells them apart by view id.
 */
public class SettleTaxesOnBoardingActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Activity activity;
    ViewPager viewPager;
    RelativeLayout progressBar;
    ImageView arrowRight;
    TextView nextButton, previousButton, enrollButton, skipButton;
    TutorialPagerAdapter adapter;

    /**
     * Must run after setContentView, because every lookup here assumes the onboarding layout is
     * already inflated.
     */
    public void setupViews() {
        activity = this;
        viewPager = findViewById(R.id.vpEnrollement);
        nextButton = findViewById(R.id.tvNext);
        previousButton = findViewById(R.id.tvPrevious);
        enrollButton = findViewById(R.id.tvEnroll);
        skipButton = findViewById(R.id.tvSkip);
        arrowRight = findViewById(R.id.ivArrowRight);
        progressBar = findViewById(R.id.progressBar);
        // The starting visibility matches page 0: Next is shown, while Previous, Enroll and the
        // arrow are hidden.
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.GONE);
        enrollButton.setVisibility(View.GONE);
        arrowRight.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        enrollButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        // The list size decides which index counts as the last page, both in onPageSelected and
        // through adapter.getCount() in onClick.
        final ArrayList<OnboardingItem> onboardingItems = new ArrayList<>(3);
        OnboardingItem item = new OnboardingItem();
        item.setImageResource(R.drawable.settle_onboarding_1);
        item.setTitle("One-time Registration");
        item.setDescription("" + activity.getResources().getString(R.string.settle_1));
        onboardingItems.add(item);

        item = new OnboardingItem();
        item.setImageResource(R.drawable.settle_onboarding_2);
        item.setTitle("E-PIN");
        item.setDescription("" + activity.getResources().getString(R.string.settle_2));
        onboardingItems.add(item);

        item = new OnboardingItem();
        item.setImageResource(R.drawable.settle_onboarding_3);
        item.setTitle("Log in to MOF");
        item.setDescription("" + activity.getResources().getString(R.string.settle_3));
        onboardingItems.add(item);

        adapter = new TutorialPagerAdapter(activity, onboardingItems, true);
        viewPager.setAdapter(adapter);

        // The first argument asks the ViewPager to draw pages in reverse order, which
        // ZoomOutSlideTransformer's overlapping pages rely on.
        viewPager.setPageTransformer(true, new ZoomOutSlideTransformer());

        InkPageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Runs on swipes and on programmatic page changes. With three items, page 0 hides
                // Previous, page 1 shows Previous and Next, and page 2 (size - 1) swaps Next for
                // Enroll and the arrow.
                if (i > 0) {
                    previousButton.setVisibility(View.VISIBLE);
                } else {
                    previousButton.setVisibility(View.GONE);
                }

                if (i == onboardingItems.size() - 1) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext: {
                try {
                    // The pager moves only while the next index is below the page count; on the
                    // last page, Next leaves the pager where it is. Visibility is then recomputed
                    // from the actual current item.
                    int current = viewPager.getCurrentItem() + 1;
                    if (current < adapter.getCount()) {
                        viewPager.setCurrentItem(current);
                    }
                    if (viewPager.getCurrentItem() == 0) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                    } else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        enrollButton.setVisibility(View.VISIBLE);
                        arrowRight.setVisibility(View.VISIBLE);
                    } else {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            break;
            case R.id.tvPrevious: {
                try {
                    // The arrow belongs only to the last page, and stepping back always leaves it.
                    arrowRight.setVisibility(View.GONE);
                    int current = viewPager.getCurrentItem() - 1;
                    // On page 0 the index would be -1, so the pager stays on the first page.
                    if (current > -1) {
                        viewPager.setCurrentItem(current);
                    }
                    if (viewPager.getCurrentItem() == 0) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                    } else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                    } else {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.tvEnroll: {
                // Finishing after the start removes the introduction from the back stack.
                startActivity(new Intent(activity, TransferSettleTaxesActivity.class));
                activity.finish();
            }
            break;

            case R.id.tvSkip: {
                Intent intent = new Intent(activity, TransferSettleTaxesActivity.class);
                // Unlike Enroll, Skip forwards the result: any result the tax screen sets goes to
                // whoever started this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                activity.finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_taxes_on_boarding);
        setupViews();
    }
}
