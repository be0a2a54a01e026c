/*
 * Shows the useful-links screen: it applies the saved background images plus the logo, text and
 * colours from AgeThemeResources, wires the back button to finish(), and starts
 * UsefulLinksLoadTask once the views are styled.
 */
package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.tasks.UsefulLinksLoadTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.AgeThemeResources;

import info.hoang8f.android.segmented.SegmentedGroup;

public class UsefulLinksActivity extends GlobalActivity {
    RelativeLayout mainLayout, headerLayout;
    LinearLayout backButton;
    ImageView logoView;
    TextView titleView;
    /**
     * Set at construction, so it already refers to this activity when initViews passes it to the
     * preference and theme helpers.
     */
    Activity activity = this;
    SegmentedGroup linksTabs;

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
        // Both background preferences hold drawable resource ids as text; Integer.parseInt throws
        // if either is missing or not numeric.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        logoView = (ImageView) findViewById(R.id.ivLogo);
        titleView = (TextView) findViewById(R.id.tvUsefulLinksTitle);
        titleView.setText(AgeThemeResources.getUsefulLinksText(activity));
        linksTabs = (SegmentedGroup) findViewById(R.id.segmentedGroup);

        logoView.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        linksTabs.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
        linksTabs.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));

        // Started only after every view has been found and styled.
        new UsefulLinksLoadTask(activity, false, 0).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must precede initViews, since every findViewById there needs this layout.
        setContentView(R.layout.useful_links_act);
        initViews();
    }
}
