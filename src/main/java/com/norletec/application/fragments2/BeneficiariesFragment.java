/*
 * Shows three paged lists, one at a time, chosen by a segmented control: beneficiaries,
 * non-beneficiaries and pending beneficiaries. Each tab switch, pull-to-refresh or scroll to the
 * bottom builds a new loader task and executes it. The task is given the fragment's root view, a
 * refresh flag and a page number. All three tabs share one currentPage counter. It is reset to 1
 * on each tab switch and refresh, and raised by one for each page loaded on scroll. The add button
 * opens an add screen for a result, and reloadAfterResult reloads a list according to the request
 * code.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.norletec.application.R;
import com.norletec.application.beneficiary.BeneficiaryListTask;
import com.norletec.application.beneficiary.NonBeneficiaryLoader;
import com.norletec.application.beneficiary.PendingBeneficiaryLoader;
import com.norletec.application.ebanking_activities.beneficiaries.AddBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.AddNonBeneficiaryActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

public class BeneficiariesFragment extends Fragment implements OnClickListener {
	/**
	 * Shared instance handed out by getInstance and cleared again in onDestroy.
	 */
	public static BeneficiariesFragment instance;
	Activity activity;
	View view;
	SegmentedGroup segmentedGroup;
	ImageView addBenefitButton;
	public RadioButton blfRadio, nonBlfRadio, pendingRadio;
	RelativeLayout noDataLayout, headerLayout;
	ListView beneficiaryList;
	ListView nonBeneficiaryList;
	ListView pendingBeneficiaryList;
	SwipeRefreshLayout beneficiarySwipe, nonBeneficiarySwipe, pendingBeneficiarySwipe;
	BeneficiaryListTask blfLoader;
	NonBeneficiaryLoader nonBlfLoader;
	PendingBeneficiaryLoader pendingLoader;
	ProgressBar loadMoreProgress;
	/**
	 * Page number for whichever list is showing. One counter serves all three tabs, so every tab
	 * switch and refresh sets it back to 1 before loading.
	 */
	int currentPage = 1;
	/**
	 * True only while the beneficiary tab is chosen. onClick reads it to pick the add screen: true
	 * opens AddBeneficiaryActivity with 331, false opens AddNonBeneficiaryActivity with 330.
	 */
	boolean blfSelected = true;

	/**
	 * Created on first call and reused until it is destroyed, unlike ExpensesMenuFragment.getInstance.
	 */
	public static BeneficiariesFragment getInstance() {
		if (instance == null)
			instance = new BeneficiariesFragment();
		return instance;
	}

	private void initViews() {
		activity = getActivity();

		segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmentedGroup);
		addBenefitButton = (ImageView) view.findViewById(R.id.addBenefBtn);
		addBenefitButton.setOnClickListener(this);
		loadMoreProgress = (ProgressBar) view.findViewById(R.id.loadMoreProg);
		headerLayout = (RelativeLayout) view.findViewById(R.id.headerRel);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.noDataLin);
		beneficiaryList = (ListView) view.findViewById(R.id.benefList);
		nonBeneficiaryList = (ListView) view.findViewById(R.id.nonBenefList);
		pendingBeneficiaryList = (ListView) view.findViewById(R.id.pendingBenefList);

		pendingBeneficiarySwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipePendingBenef);
		nonBeneficiarySwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipeNonBenef);
		beneficiarySwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipeBenef);

		blfRadio = (RadioButton) view.findViewById(R.id.blfBtn);
		nonBlfRadio = (RadioButton) view.findViewById(R.id.nonBlfBtn);
		pendingRadio = (RadioButton) view.findViewById(R.id.pendingBtn);

		// The first set matches any unchecked button, the second any checked one and the third a
		// pressed one. All three colours below are white, so the radio text is white in every
		// state.
		int[][] states = new int[][] { new int[] { -android.R.attr.state_checked }, { android.R.attr.state_checked },
				{ android.R.attr.state_pressed } };

		addBenefitButton.setImageDrawable(AgeThemeResources.getComposeMessageIcon(activity));
		
		// Each branch resets paging, hides the no-data layout and starts page 1 of the chosen
		// list. It then shows only that list's swipe container, and shows the add button on every
		// tab except pending.
		segmentedGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.blfBtn) {
					currentPage = 1;

					blfSelected = true;

					noDataLayout.setVisibility(View.GONE);
					blfLoader = new BeneficiaryListTask(getActivity(), view, false, currentPage);
					blfLoader.execute();
					beneficiarySwipe.setVisibility(View.VISIBLE);
					nonBeneficiarySwipe.setVisibility(View.GONE);
					pendingBeneficiarySwipe.setVisibility(View.GONE);
					addBenefitButton.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.nonBlfBtn) {

					currentPage = 1;

					blfSelected = false;
					noDataLayout.setVisibility(View.GONE);
					nonBlfLoader = new NonBeneficiaryLoader(getActivity(), view, false, currentPage);
					nonBlfLoader.execute();

					beneficiarySwipe.setVisibility(View.GONE);
					nonBeneficiarySwipe.setVisibility(View.VISIBLE);
					pendingBeneficiarySwipe.setVisibility(View.GONE);
					addBenefitButton.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.pendingBtn) {

					currentPage = 1;
					blfSelected = false;
					noDataLayout.setVisibility(View.GONE);
					pendingLoader = new PendingBeneficiaryLoader(getActivity(), view, false, currentPage);
					pendingLoader.execute();

					beneficiarySwipe.setVisibility(View.GONE);
					nonBeneficiarySwipe.setVisibility(View.GONE);
					pendingBeneficiarySwipe.setVisibility(View.VISIBLE);
					addBenefitButton.setVisibility(View.GONE);
				}
			}
		});

		segmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
		segmentedGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));

		ColorStateList csl = new ColorStateList(states, new int[] { Color.WHITE, Color.WHITE, Color.WHITE });

		blfRadio.setTextColor(csl);
		nonBlfRadio.setTextColor(csl);
		pendingRadio.setTextColor(csl);

		// Loads page 1 of the beneficiary list as soon as the views are built. This matches
		// blfSelected starting as true, so nothing waits for a tab change.
		blfLoader = new BeneficiaryListTask(getActivity(), view, false, currentPage);
		blfLoader.execute();

		pendingBeneficiarySwipe.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPage = 1;
				pendingLoader = new PendingBeneficiaryLoader(getActivity(), view, true, currentPage);
				// The new loader starts with hasData cleared. That turns scroll paging back on
				// after the last page stopped it.
				pendingLoader.hasData = false;
				pendingLoader.execute();
			}
		});
		pendingBeneficiaryList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last item is on screen. With firstVisibleItem 5, visibleItemCount
				// 5 and totalItemCount 10, the test is 11 > 10 and passes; with firstVisibleItem 4
				// it is 10 > 10 and fails. An empty list (0, 0, 0) also passes, since 1 > 0.
				// onScroll is called many times, so the loader flags checked below are what keep
				// one page from being requested twice.
				if ((firstVisibleItem + 1) + visibleItemCount > totalItemCount) {

					if (AppHelper.isNetworkAvailable(getActivity())) {
						// The flags come from the previous loader, so a new page starts only after
						// the last one finished and reported more pages. The last page stops paging until a
						// pull-to-refresh.
						if (pendingLoader != null && !pendingLoader.refreshing && !pendingLoader.hasData) {
							currentPage = currentPage + 1;
							// The onScroll parameter named view hides the field, so the fragment's
							// root view is reached through BeneficiariesFragment.this.
							pendingLoader = new PendingBeneficiaryLoader(getActivity(), BeneficiariesFragment.this.view, true, currentPage);
							pendingLoader.execute();
						}
					}
				}
			}
		});

		beneficiarySwipe.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPage = 1;
				blfLoader = new BeneficiaryListTask(getActivity(), view, true, currentPage);

				// Clearing hasError on the fresh loader lets the scroll listener below request
				// pages again, because it skips paging while the current loader's hasError is set.
				blfLoader.hasError = false;
				blfLoader.execute();
			}
		});
		beneficiaryList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + 1) + visibleItemCount > totalItemCount) {

					if (AppHelper.isNetworkAvailable(getActivity())) {
						// The beneficiary list pages on only when the previous loader has neither
						// loading nor hasError set. The other two lists test refreshing and
						// hasData instead.
						if (blfLoader != null && !blfLoader.loading && !blfLoader.hasError) {
							currentPage = currentPage + 1;
							blfLoader = new BeneficiaryListTask(getActivity(), BeneficiariesFragment.this.view, false, currentPage);
							blfLoader.execute();
						}
					}
				}
			}
		});

		nonBeneficiarySwipe.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPage = 1;
				nonBlfLoader = new NonBeneficiaryLoader(getActivity(), view, true, currentPage);
				// As with the pending list, clearing hasData on the fresh loader turns scroll
				// paging for this list back on.
				nonBlfLoader.hasData = false;
				nonBlfLoader.execute();
			}
		});
		nonBeneficiaryList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + 1) + visibleItemCount > totalItemCount) {

					if (AppHelper.isNetworkAvailable(getActivity())) {
						// Same gating as the pending list, but on this tab's own loader.
						// currentPage is shared, so paging continues from whatever value the last
						// tab switch or refresh left.
						if (nonBlfLoader != null && !nonBlfLoader.refreshing && !nonBlfLoader.hasData) {
							currentPage = currentPage + 1;
							nonBlfLoader = new NonBeneficiaryLoader(getActivity(), BeneficiariesFragment.this.view, false, currentPage);
							nonBlfLoader.execute();
						}
					}
				}
			}
		});
	}

	/**
	 * 330 and 331 are the request codes onClick uses for the add screens. They, like 323, reload
	 * the pending list. setSelected changes only the drawn selected state, not the checked state.
	 * Except for 330 and 331, which check the pending tab, the segmented listener does not run, so
	 * the visible list and currentPage stay as they were.
	 */
	public void reloadAfterResult(int requestCode) {

		switch (requestCode) {
		case 323:
			pendingRadio.setSelected(true);
			nonBlfRadio.setSelected(false);
			blfRadio.setSelected(false);
			// This loader is not stored in pendingLoader, so scroll paging on the pending list
			// still reads the flags of the loader that was there before.
			new PendingBeneficiaryLoader(getActivity(), view, true, 1).execute();
			break;
		case 324:
			pendingRadio.setSelected(false);
			nonBlfRadio.setSelected(true);
			blfRadio.setSelected(false);
			nonBlfLoader = new NonBeneficiaryLoader(getActivity(), view, false, 1);
			nonBlfLoader.execute();
			break;
		case 325:
			pendingRadio.setSelected(false);
			nonBlfRadio.setSelected(false);
			blfRadio.setSelected(true);
			blfLoader = new BeneficiaryListTask(getActivity(), view, false, 1);
			blfLoader.execute();
			break;
		case 330:
			pendingRadio.setSelected(true);
			nonBlfRadio.setSelected(false);
			blfRadio.setSelected(false);
			// Checking the radio fires the segmented listener. That resets currentPage, clears
			// blfSelected and loads page 1 of the pending list.
			pendingRadio.setChecked(true);
			break;

		case 331:
			pendingRadio.setSelected(true);
			nonBlfRadio.setSelected(false);
			blfRadio.setSelected(false);
			pendingRadio.setChecked(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addBenefBtn) {
			// blfSelected is false on both the non-beneficiary and pending tabs, but the add
			// button is hidden on the pending tab. In practice, a false value therefore opens the
			// non-beneficiary add screen.
			if (!blfSelected)
				startActivityForResult(new Intent(getActivity(), AddNonBeneficiaryActivity.class), 330);
			else
				startActivityForResult(new Intent(getActivity(), AddBeneficiaryActivity.class), 331);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept, so initViews and its listeners run once. getInstance reuses the
		// fragment until it is destroyed, so later calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_beneficiairies, container, false);

			initViews();
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared field only while it still points here. Destroying a different instance
		// leaves the one getInstance returns in place.
		if (instance == this)
			instance = null;
	}
}
