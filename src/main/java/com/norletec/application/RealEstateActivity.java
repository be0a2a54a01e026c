/*
 * Lists real estate for one category, chosen with a three-button segmented control: Residential,
 * Commercial or Lands. The list can be narrowed by filters from a search dialog. At start,
 * RealEstateDataTask fetches lookup data into items, and its callback starts the first
 * RealEstateLoadTask. Changing the segment, pulling to refresh and submitting a search each start
 * a new load. Every load passes the current savedFilters and category, which are shared state. The
 * filter button opens the search dialog only once items has arrived.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.fragments.RealEstateSearchDialog;
import com.norletec.application.model.DataItem;
import com.norletec.application.tasks.RealEstateDataTask;
import com.norletec.application.tasks.RealEstateLoadTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ResultCallback;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class RealEstateActivity extends GlobalActivity implements View.OnClickListener,
        RealEstateSearchDialog.RealEstateSearchListener {

    Activity activity = this;
    LinearLayout backButton;
    RelativeLayout rootLayout;
    SwipeRefreshLayout refreshLayout;
    SegmentedGroup segmentedGroup;
    /**
     * Residential is the category for the first load and for refreshes until another segment is
     * checked.
     */
    String category = "Residential";
    /**
     * Lookup lists returned by RealEstateDataTask; they are handed unchanged to the search dialog.
     */
    ArrayList<ArrayList<DataItem>> items;
    ImageView filterButton;
    /**
     * Null until the first search; every later load, whether from a category switch or a refresh,
     * reuses the last submitted filters.
     */
    Bundle savedFilters;


    private void setupViews() {

        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt
                (AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        refreshLayout = findViewById(R.id.swipe);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        filterButton = findViewById(R.id.filterBtn);
        filterButton.setOnClickListener(this);

        new RealEstateDataTask(activity, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // This cast is unchecked; the callback must deliver a list of DataItem lists, or
                // later use in the dialog fails.
                items = (ArrayList<ArrayList<DataItem>>) result;
                // The first listing load is chained here, so it starts only after the lookup data
                // has been delivered.
                new RealEstateLoadTask(activity, savedFilters, category, false).execute();
            }
        }).execute();



        // A ColorStateList uses the first state set that matches, so the order matters. Here all
        // three entries are white, so the button text stays white whether checked, unchecked or
        // pressed.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        int[] colors = new int[]{
                Color.WHITE,
                Color.WHITE,
                Color.WHITE
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        RadioButton residentialBtn = activity.findViewById(R.id.residentialBtn);
        RadioButton commercialBtn = activity.findViewById(R.id.commercialBtn);
        RadioButton landsBtn = activity.findViewById(R.id.landsBtn);
        residentialBtn.setTextColor(colorStateList);
        commercialBtn.setTextColor(colorStateList);
        landsBtn.setTextColor(colorStateList);



        segmentedGroup = findViewById(R.id.segmentedGroup);
        // Each case stores the category before loading, so later refreshes and searches use the
        // segment the user last chose; an unlisted id does nothing.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.residentialBtn:
                        category = "Residential";
                        new RealEstateLoadTask(activity, savedFilters, category, false).execute();
                        break;
                    case R.id.commercialBtn:
                        category = "Commercial";
                        new RealEstateLoadTask(activity, savedFilters, category, false).execute();
                        break;
                    case R.id.landsBtn:
                        category = "Lands";
                        new RealEstateLoadTask(activity, savedFilters, category, false).execute();
                        break;
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the current category with the saved filters; false is passed
                // as the last argument in every load call in this class.
                new RealEstateLoadTask(activity, savedFilters, category, false).execute();
            }
        });
    }

    @Override
    public void onSearch(Bundle args) {
        savedFilters = args;
        new RealEstateLoadTask(activity, args, category, false).execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.filterBtn:
                // items is null until RealEstateDataTask has returned a lookup file it could read.
                if (items != null)
                    RealEstateSearchDialog.newInstance(items).show(activity.getFragmentManager(), "RealEstateFilter_Dialog_Fragment");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupViews starts the lookup task and wires the
        // segment buttons.
        setContentView(R.layout.real_estate_act);
        setupViews();
    }
}
