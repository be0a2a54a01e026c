/*
 * Shows the cards passed in the intent as a swipeable pager with a scrolling indicator, opening at
 * the requested position. A child screen that returns 555 marks the card list as changed and
 * starts a card enquiry refresh. Back navigation then finishes with RESULT_OK; otherwise it
 * behaves as a normal back press.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.EnquiryPagerTask;
import com.norletec.application.adapters.CardsPagerAdapter;
import com.norletec.application.model.CardInfo;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class CardsEbankingActivity extends GlobalLogoutActivity {
    Activity activity;
    LinearLayout backButton;
    ViewPager cardsPager;
    ArrayList<CardInfo> cardList;
    int initialPosition = 0;
    ScrollingPagerIndicator pagerIndicator;
    RelativeLayout mainLayout;
    ACProgressFlower progressFlower;
    /**
     * Set only by onActivityResult; once true, it changes how back navigation ends this screen.
     */
    boolean cardsChanged = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result code must both be 555. EnquiryPagerTask is started with the "cards"
        // type to fetch the updated list.
        if (requestCode == 555 && resultCode == 555) {
            cardsChanged = true;
            new EnquiryPagerTask(activity, false, "cards").execute();
        }
    }

    @Override
    public void onBackPressed() {
        if (cardsChanged) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_ebanking);
        activity = this;

        backButton = (LinearLayout) findViewById(R.id.backBtn);

        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
        // The preference must hold a drawable resource id as a decimal string; otherwise parseInt
        // throws.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));

        //Data from Intent
        cardList = (ArrayList<CardInfo>) getIntent().getSerializableExtra("Cards");
        initialPosition = getIntent().getIntExtra("PositionCard", 0);
        //ViewPager Cards
        cardsPager = (ViewPager) findViewById(R.id.vpCards);
        //viewPager indicator
        pagerIndicator = (ScrollingPagerIndicator) findViewById(R.id.indicator);
        CardsPagerAdapter adapter = new CardsPagerAdapter(activity, cardList);
        cardsPager.setAdapter(adapter);
        // With two or more cards, clipping is disabled and a negative 13dp page margin makes
        // neighbouring cards overlap into view, with three pages kept off screen on each side. A
        // single card keeps the default layout.
        if (cardList.size() > 1) {
            cardsPager.setClipChildren(false);
            cardsPager.setClipToPadding(false);
            cardsPager.setOffscreenPageLimit(3);
            cardsPager.setPageMargin(-AppHelper.dpToPx(activity, 13));
        }
        cardsPager.setCurrentItem(initialPosition, true);

        pagerIndicator.attachToPager(cardsPager);
        pagerIndicator.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onBackPressed so the cardsChanged result also applies to the
                // header back button.
                activity.onBackPressed();
            }
        });
    }
}
