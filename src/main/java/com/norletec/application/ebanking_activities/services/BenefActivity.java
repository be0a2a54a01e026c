/*
 * Shows three beneficiary lists as tabs of a segmented control: own bank, other bank and pending.
 * Each list sits in its own SwipeRefreshLayout and is filled by its own loader task
 * (BeneficiaryListTask, NonBeneficiaryLoader, PendingBeneficiaryLoader), which receives the decor
 * root view and a page number. Switching tabs resets paging, sets the three selection flags and
 * starts a page-1 load. Pulling to refresh restarts at page 1, and scrolling to the end of a list
 * starts the next page when the last task's flags allow it. The add button opens an add screen for
 * the current tab, and result codes 323 to 325 are routed through handleTabCode to reload a list
 * or switch tabs.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.beneficiaries.AddBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.AddNonBeneficiaryActivity;
import com.norletec.application.beneficiary.BeneficiaryListTask;
import com.norletec.application.beneficiary.NonBeneficiaryLoader;
import com.norletec.application.beneficiary.PendingBeneficiaryLoader;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

public class BenefActivity extends GlobalLogoutActivity implements View.OnClickListener {

    /**
     * Views
     */
    LinearLayout backButton;
    RelativeLayout headerLayout, rootLayout, noDataLayout;
    ListView benefList, pendingList, nonBenefList;
    ProgressBar loadMoreProgress;
    SwipeRefreshLayout pendingRefresh, nonBenefRefresh, benefRefresh;
    ImageView addButton;
    TextView emptyText;

    public RadioButton pendingButton, ownBankButton, otherBankButton;
    SegmentedGroup segmentedGroup;

    /**
     * Each field holds the latest task stored for its list. The scroll listeners read that task's
     * flags to decide whether another page may be requested, so a load meant to gate paging has to
     * be stored here.
     */
    BeneficiaryListTask benefTask;
    NonBeneficiaryLoader nonBenefTask;
    PendingBeneficiaryLoader pendingTask;


    /**
     * Contexts & data
     */
    Activity activity;
    View rootView;

    /**
     * Booleans & Ints
     */
    int page = 1;
    /**
     * page is shared by all tabs and reset to 1 on every tab switch and refresh. Only the own-bank
     * flag starts true, matching the first list shown, and every tab change leaves exactly one true.
     */
    boolean ownBankSelected = true, pendingSelected = false, otherBankSelected = false;

    private void initViews() {

        activity = this;
        // This decor root view is the view passed to every loader.
        rootView = getWindow().getDecorView().getRootView();

        rootLayout = (RelativeLayout) findViewById(R.id.db1_root);
        int blurId = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey));
        rootLayout.setBackgroundResource(blurId);

        backButton = (LinearLayout) rootView.findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);

        addButton = (ImageView) findViewById(R.id.addBenefBtn);
        addButton.setOnClickListener(this);

        loadMoreProgress = (ProgressBar) findViewById(R.id.loadMoreProg);

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        noDataLayout = (RelativeLayout) findViewById(R.id.noDataLin);
        emptyText = (TextView) findViewById(R.id.txt2);

        benefList = (ListView)findViewById(R.id.benefList);
        nonBenefList = (ListView)findViewById(R.id.nonBenefList);
        pendingList = (ListView)findViewById(R.id.pendingBenefList);

        pendingRefresh = (SwipeRefreshLayout) findViewById(R.id.swipePendingBenef);
        nonBenefRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeNonBenef);
        benefRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeBenef);

        ownBankButton = (RadioButton) findViewById(R.id.blfBtn);
        otherBankButton = (RadioButton) findViewById(R.id.nonBlfBtn);
        pendingButton = (RadioButton) findViewById(R.id.pendingBtn);

        // ColorStateList uses the first spec that matches the view's current state. All three
        // entries below map to the same value, so the tab text keeps one color whether checked,
        // unchecked or pressed.
        int[][] states = new int[][] {

                new int[]{ - android.R.attr.state_checked }, // unchecked
                new int[]{ android.R.attr.state_checked },
                new int[]{ android.R.attr.state_pressed  }
        };

        addButton.setImageDrawable(AgeThemeResources.getComposeMessageIcon(activity));

        // Called when the checked tab changes, including through performClick from handleTabCode.
        // Clicking a tab that is already checked does not call it again.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId == R.id.blfBtn) {

                    page = 1;
                    ownBankSelected = true;
                    pendingSelected = false;
                    otherBankSelected = false;

                    // The empty-state message is set before loading, and the no-data layout is
                    // hidden so that an earlier empty state is not shown while the new list loads.
                    emptyText.setText("You don't have any saved beneficiaries.\n" +
                            "Tap the button below to add a new one.");

                    noDataLayout.setVisibility(View.GONE);

                    // The load starts at page 1 without the refresh flag. After it starts, only
                    // this tab's refresh container stays visible.
                    benefTask = new BeneficiaryListTask(activity, rootView, false, page);
                    benefTask.execute();

                    benefRefresh.setVisibility(View.VISIBLE);
                    nonBenefRefresh.setVisibility(View.GONE);
                    pendingRefresh.setVisibility(View.GONE);

                    addButton.setVisibility(View.VISIBLE);


                }else if(checkedId == R.id.pendingBtn) {

                    page = 1;
                    ownBankSelected = false;
                    pendingSelected = true;
                    otherBankSelected = false;

                    emptyText.setText("You don't have any pending beneficiaries.");

                    noDataLayout.setVisibility(View.GONE);

                    pendingTask = new PendingBeneficiaryLoader(activity, rootView, false, page);
                    pendingTask.execute();

                    benefRefresh.setVisibility(View.GONE);
                    nonBenefRefresh.setVisibility(View.GONE);
                    pendingRefresh.setVisibility(View.VISIBLE);

                    // The pending tab has no add button. The other two tabs show it, and onClick
                    // picks the add screen from ownBankSelected.
                    addButton.setVisibility(View.GONE);

                }else if(checkedId == R.id.nonBlfBtn) {

                    page = 1;
                    ownBankSelected = false;
                    pendingSelected = false;
                    otherBankSelected = true;

                    emptyText.setText("You don't have any saved beneficiaries.\n" +
                            "Tap the button below to add a new one.");

                    noDataLayout.setVisibility(View.GONE);

                    nonBenefTask = new NonBeneficiaryLoader(activity, rootView, false, page);
                    nonBenefTask.execute();

                    benefRefresh.setVisibility(View.GONE);
                    nonBenefRefresh.setVisibility(View.VISIBLE);
                    pendingRefresh.setVisibility(View.GONE);

                    addButton.setVisibility(View.VISIBLE);


                }

            }
        });

        segmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
        segmentedGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));

        ColorStateList fontColors = new ColorStateList(states, new int[] {

                -1,
                -1,
                -1

        });

        ownBankButton.setTextColor(fontColors);
        otherBankButton.setTextColor(fontColors);
        pendingButton.setTextColor(fontColors);


        // First load, for the own-bank tab, matching the initial flag values. It is started
        // directly here rather than through the checked-change listener.
        benefTask = new BeneficiaryListTask(activity, rootView, false, page);
        benefTask.execute();

        pendingRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                page = 1;

                pendingTask = new PendingBeneficiaryLoader(activity, rootView, true, page);
                // hasData is forced to false on the new task before it starts, so the pending
                // scroll check reads false until the task itself changes it.
                pendingTask.hasData = false;
                pendingTask.execute();

            }
        });

        pendingList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Triggers once the last row is on screen. With 12 rows and 6 visible, first row 6
                // gives 6+1+6=13 > 12 and fires, while first row 5 gives exactly 12 and does not.
                // An empty list (0+1+0 > 0) also passes.
                if(firstVisibleItem + 1 + visibleItemCount > totalItemCount) {

                    if(AppHelper.isNetworkAvailable(activity)) {

                        if(pendingTask != null) {

                            // The next page is requested only when the last pending task is
                            // neither refreshing nor flagged hasData. page is incremented before
                            // the task is built, so the new task gets the next page number.
                            if(!pendingTask.refreshing && !pendingTask.hasData) {

                                page++;

                                pendingTask = new PendingBeneficiaryLoader(activity, rootView, true, page);
                                pendingTask.execute();

                            }
                        }
                    }
                }
            }
        });

        benefRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override

            public void onRefresh() {

                page = 1;

                benefTask = new BeneficiaryListTask(activity, rootView, true, page);
                // On the own-bank task, hasError is cleared instead of hasData, because this
                // list's scroll check reads loading and hasError.
                benefTask.hasError = false;
                benefTask.execute();

            }

        });

        benefList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(firstVisibleItem + 1 + visibleItemCount > totalItemCount) {

                    if(AppHelper.isNetworkAvailable(activity)) {

                        if(benefTask != null) {

                            if(!benefTask.loading && !benefTask.hasError) {

                                page++;

                                // Own-bank next pages are started without the refresh flag,
                                // whereas the pending list passes true for its next pages.
                                benefTask = new BeneficiaryListTask(activity, rootView, false, page);
                                benefTask.execute();

                            }
                        }
                    }
                }
            }
        });

        nonBenefRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override

            public void onRefresh() {

                page = 1;

                nonBenefTask = new NonBeneficiaryLoader(activity, rootView, true, page);
                // Same pattern as the pending refresh: page 1, refresh flag true, and hasData
                // cleared before execute.
                nonBenefTask.hasData = false;
                nonBenefTask.execute();

            }

        });

        nonBenefList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(firstVisibleItem + 1 + visibleItemCount > totalItemCount) {

                    if(AppHelper.isNetworkAvailable(activity)) {

                        if(nonBenefTask != null) {

                            // Other-bank paging uses the same refreshing and hasData check as the
                            // pending list, but requests its next pages with the refresh flag
                            // false.
                            if(!nonBenefTask.refreshing && !nonBenefTask.hasData) {

                                page++;

                                nonBenefTask = new NonBeneficiaryLoader(activity, rootView, false, page);
                                nonBenefTask.execute();

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reacts to a code returned from another screen. Code 323 targets the pending tab, 324 the
     * other-bank tab, 325 the own-bank tab, and 330 and 331 the pending tab as well. If the target
     * tab is already selected, its list is reloaded from page 1 in place. Otherwise its button is
     * clicked, which checks it and lets the checked-change listener reset the flags and load.
     */
    public void handleTabCode(int code) {

        switch(code) {

            case 323: {

                // The reload started here is stored in pendingTask and restarts paging at 1, so the
                // scroll listener reads the new task's flags.
                if(pendingSelected) {
                    page = 1;
                    pendingTask = new PendingBeneficiaryLoader(activity, rootView, true, page);
                    pendingTask.execute();
                } else
                    pendingButton.performClick();
                break;

            }

            case 324: {

                // setSelected changes only the selected state, not the checked state, so the tab
                // is checked with performClick unless it is already selected, in which case page 1
                // is reloaded directly.
                pendingButton.setSelected(false);
                otherBankButton.setSelected(true);
                ownBankButton.setSelected(false);

                if(otherBankSelected) {
                    page = 1;
                    nonBenefTask = new NonBeneficiaryLoader(activity, rootView, false, page);
                    nonBenefTask.execute();
                } else
                    otherBankButton.performClick();

                break;

            }

            case 325: {

                // The own-bank tab is already selected, and clicking its checked button would not
                // fire the listener, so page 1 is loaded here directly.
                if(ownBankSelected) {

                    page = 1;
                    benefTask = new BeneficiaryListTask(activity, rootView, false, page);
                    benefTask.execute();

                }else
                    ownBankButton.performClick();

                break;
            }

            case 330:

                // Unlike case 323, this reload is not kept in pendingTask and does not reset page,
                // so paging keeps using the previous task's flags and the current page number.
                if(pendingSelected)
                    new PendingBeneficiaryLoader(activity, rootView, true, 1).execute();
                else
                    pendingButton.performClick();

                break;


            case 331:

                if(pendingSelected)
                    new PendingBeneficiaryLoader(activity, rootView, true, 1).execute();
                else
                    pendingButton.performClick();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any launched screen may return 323, 324 or 325
        // whatever its request code; all other results are ignored.
        switch(resultCode) {

            case 323:
                handleTabCode(323);
                break;

            case 324:
                handleTabCode(324);
                break;

            case 325:
                handleTabCode(325);
                break;
            
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.addBenefBtn) {
            // The add screen depends on the tab. Own bank opens AddBeneficiaryActivity with
            // request code 331, and any other tab opens AddNonBeneficiaryActivity with 330. Only
            // the result code is acted on when either screen returns.
            if(!ownBankSelected)
                startActivityForResult(new Intent(activity, AddNonBeneficiaryActivity.class), 330);
            else
                startActivityForResult(new Intent(activity, AddBeneficiaryActivity.class), 331);
        }else if(id == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benef);
        initViews();
    }
}
