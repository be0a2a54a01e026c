/*
 * Shows one account's statement for the previous calendar month in a list, loaded by one of two
 * background tasks: AccountStatementTask for ordinary accounts and StatementLoadTask when isTda is
 * set. The first load runs when the fragment first becomes visible to the user. After that,
 * pull-to-refresh, the sort button and reload restart from page one, and scrolling to the last row
 * requests the next page with the stored date range. The fields page, fromStart and sortDescending
 * and the current task are shared by all these paths.
 */
package com.norletec.application.statement;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.accounts.AccountStatementTask;
import com.norletec.application.accounts.StatementLoadTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ThreeMonthFragment2 extends Fragment {

	/**
	 * Set on the first visible load; scroll paging stays off until then.
	 */
	private boolean	hasLoaded	= false;
	private boolean	fromStart	= false;
	AccountStatementTask accountTask;
	StatementLoadTask	tdaTask;
	ListView	statsList;
	AccountBean account;
	SwipeRefreshLayout		swipeRefresh;
	ProgressBar				progressBar;
	View rootView;
	int page 				= 1;
	String cardTitle;
	Boolean	fromLoan, fromHome;
	boolean		isTda;
	String startDate = "";
	String endDate = "";
	/**
	 * Points at the most recently created fragment; onDestroy clears it only if it still points at
	 * that one.
	 */
	public static ThreeMonthFragment2	instance;
	Activity	activity;
	ImageView sortButton;
	boolean sortDescending;

	public static ThreeMonthFragment2 newInstance(AccountBean accountBean, boolean isTda, String cardTitle, boolean fromLoan, boolean fromHome)
	{
		instance = new ThreeMonthFragment2();
		Bundle args = new Bundle();
		args.putSerializable("accountBean", accountBean);
		args.putBoolean("isTDA",isTda);
		args.putBoolean("fromLoan",fromLoan);
		args.putBoolean("fromHome",fromHome);
		args.putString("card_title", cardTitle);
		instance.setArguments(args);
		return instance;
	}

	public void reload(){
		try {

			// The swipe indicator is shown before the task starts; reload needs setupViews to have
			// run, otherwise swipeRefresh is null and the exception is only logged.
			swipeRefresh.setRefreshing(true);
			Calendar rightNow = Calendar.getInstance();
			// sdE copies the digits 01 literally, because digits are not pattern letters, so it
			// always gives day 01 of the month it formats.
			SimpleDateFormat sdB = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			SimpleDateFormat sdE = new SimpleDateFormat("01-MM-yyyy", Locale.US);
			// Date range covering the whole previous month
			Calendar previousMonth = Calendar.getInstance();
			// Going back a month clamps the day when the earlier month is shorter, and the day is
			// then set to that month's last day, for example 28 or 29 for February; startDate
			// takes that day and endDate takes day 01 of the same month.
			previousMonth.add(Calendar.MONTH, -1);
			previousMonth.set(Calendar.DAY_OF_MONTH, previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
			startDate = sdB.format(previousMonth.getTimeInMillis());
			endDate = sdE.format(previousMonth.getTimeInMillis());

			startDate =	AppHelper.reformatDateDmyToYmd(startDate);
			startDate = startDate.replace(" ","");
			endDate	= AppHelper.reformatDateDmyToYmd(endDate);
			endDate = endDate.replace(" ","");

			// Resets paging, so later scroll loads continue from page 2.
			fromStart = true;
			page = 1;
			if (!isTda) {
				accountTask = new AccountStatementTask(activity, rootView, account, fromStart, "previous month", cardTitle, 1, fromLoan, sortDescending);
				accountTask.execute();
			} else {
				tdaTask = new StatementLoadTask(activity, rootView, account, fromStart, "previous month", progressBar, cardTitle, fromHome, sortDescending);
				tdaTask.execute();
			}
		}catch (Exception e){ e.printStackTrace();}
	}

	/**
	 * Needs rootView inflated and the fragment attached, since it reads views from rootView and
	 * takes the activity.
	 */
	public void setupViews()
	{

		activity = getActivity();
		progressBar = (ProgressBar) rootView.findViewById(R.id.loadMoreProgress);
		statsList	= (ListView) rootView.findViewById(R.id.statsList);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

		sortButton = rootView.findViewById(R.id.fabSortAccount);
		// Each view setup starts ascending; every tap flips the order and reloads from page one.
		sortDescending = false;
		sortButton.setVisibility(View.VISIBLE);
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sortDescending) {
					sortDescending = false;
					sortButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_arrange_asc));
				}else {
					sortDescending = true;
					sortButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_arrange_desc));
				}
				fromStart	= true;
				page 		= 1;
				if(!isTda) {
					accountTask = new AccountStatementTask(activity, rootView, account, fromStart, "previous month", cardTitle, 1, fromLoan, sortDescending);
					accountTask.execute();
				}else {
					tdaTask = new StatementLoadTask(activity, rootView, account, fromStart, "previous month", progressBar, cardTitle,fromHome,sortDescending);
					tdaTask.execute();
				}
			}
		});

		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat sdB = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		SimpleDateFormat sdE = new SimpleDateFormat("01-MM-yyyy", Locale.US);
		// Date range covering the whole previous month
		Calendar previousMonth = Calendar.getInstance();
		previousMonth.add(Calendar.MONTH, -1);
		previousMonth.set(Calendar.DAY_OF_MONTH, previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		startDate = sdB.format(previousMonth.getTimeInMillis());
		endDate = sdE.format(previousMonth.getTimeInMillis());

		startDate =	AppHelper.reformatDateDmyToYmd(startDate);
		startDate = startDate.replace(" ","");
		endDate	= AppHelper.reformatDateDmyToYmd(endDate);
		endDate = endDate.replace(" ","");

		// The task is built here but not run, so the scroll listener has a task to inspect before
		// the first visible load creates another.
		if (!isTda) {
			accountTask = new AccountStatementTask(activity, rootView, account, fromStart, "previous month", cardTitle, 1, fromLoan, sortDescending);
		}else{
			tdaTask		= new StatementLoadTask(activity,rootView, account, fromStart, "previous month", progressBar, cardTitle, fromHome, sortDescending);
		}

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fromStart	= true;
				page 		= 1;
				if(!isTda) {
					accountTask = new AccountStatementTask(activity, rootView, account, fromStart, "previous month", cardTitle, 1, fromLoan, sortDescending);
					accountTask.execute();
				}else {
					tdaTask = new StatementLoadTask(activity, rootView, account, fromStart, "previous month", progressBar, cardTitle,fromHome,sortDescending);
					tdaTask.execute();
				}
			}
		});
		statsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Fires once the last row is on screen: with 20 rows, first visible 15 and 5
				// visible, 15 + 1 + 5 = 21 > 20. An empty list, where 0 + 1 + 0 > 0, also fires,
				// so the load flags below do the real gating.
				if (firstVisibleItem + 1 + visibleItemCount > totalItemCount)
				{
					/*load the next page only when the network is available*/
					if(AppHelper.isNetworkAvailable(activity))
					{
						if(hasLoaded) {
							if(!isTda) {
								// A new page is requested only when the current task is not
								// loading and has not flagged an error; the TDA path checks
								// showEmpty instead.
								if (!accountTask.loading && !accountTask.hasError) {
									page++;
									fromStart = false;
									// Paging calls use the dates last computed in setupViews or
									// reload, with page already advanced, for example from 1 to 2
									// on the first scroll load.
									accountTask = new AccountStatementTask(activity, rootView, account, startDate, endDate, fromStart, page, cardTitle, fromLoan, sortDescending);
									accountTask.refreshing = true;
									accountTask.execute();
								}
							}else{
								if(!tdaTask.loading && !tdaTask.showEmpty) {
									page++;
									fromStart = false;
									tdaTask = new StatementLoadTask(activity, rootView, account, startDate, endDate, fromStart, (ProgressBar) rootView.findViewById(R.id.loadMoreProgress), page, cardTitle,fromHome,sortDescending);
									tdaTask.refreshMode = true;
									tdaTask.execute();
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Without arguments, every field keeps its default, so isTda is false and account is
			// null.
			account = (AccountBean) getArguments().get("accountBean");
			isTda = (Boolean) getArguments().get("isTDA");
			cardTitle = (String) getArguments().get("card_title");
			fromLoan = (Boolean) getArguments().get("fromLoan");
			fromHome = (Boolean) getArguments().get("fromHome");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is kept across view recreation, so setupViews and its listeners are set up
		// only once per fragment instance.
		if( rootView == null )
		{
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.fragment_three_month, container, false);

			setupViews();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// isVisible requires the fragment to be added with its view shown, so a hint that arrives
		// before onCreateView does nothing, and the first load waits for a later hint.
		if ( isVisible() && isVisibleToUser ) {

			if(!hasLoaded)
			{
				hasLoaded = true;

				if(!isTda) {
					fromStart = false;
					accountTask = new AccountStatementTask(activity, rootView, account, fromStart, "previous month", cardTitle, 1, fromLoan, sortDescending);
					accountTask.execute();
				}else{
					tdaTask	= new StatementLoadTask(activity,rootView, account, fromStart, "previous month", progressBar, cardTitle,fromHome,sortDescending);
					tdaTask.execute();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
