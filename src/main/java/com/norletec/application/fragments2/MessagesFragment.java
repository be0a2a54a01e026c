/*
 * Shows an inbox and an outbox as two swipe-refresh lists switched by a segmented tab, plus a
 * compose button. InboxLoadTask and OutboxTask load each list a page at a time, and they receive
 * the root view. The fragment keeps the latest task and a page counter for each list. A counter
 * resets to 1 on tab switch, refresh or return from compose, and goes up when scrolling reaches
 * the end. Both lists start loading when the view is first built, and onDestroy drops the view and
 * the shared instance so the next getInstance creates a new fragment.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.accounts.InboxLoadTask;
import com.norletec.application.accounts.OutboxTask;
import com.norletec.application.adapters2.MessageAdapter;
import com.norletec.application.ebanking_activities.ComposeMessageActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

public class MessagesFragment extends Fragment implements OnClickListener {
	View rootView;
	ListView outboxList, inboxList;
	SwipeRefreshLayout outboxRefresh, inboxRefresh;
	SegmentedGroup tabGroup;
	ImageView composeBtn;
	TextView noDataText;
	Activity activity;
	
	OutboxTask outboxTask;
	InboxLoadTask inboxTask;
	
	public static MessagesFragment instance;
	
	/**
	 * Next page number for each list; starts at 1 and goes up by one for each load-more request.
	 */
	int outboxPage, inboxPage;	
	
	/**
	 * Counts child views currently laid out, not adapter items, so it is zero before the list's
	 * first layout.
	 */
	private boolean hasItems(ListView list){
		return (list.getChildCount() > 0);
	}
	
	public static MessagesFragment getInstance() {
		if (instance == null)
			instance = new MessagesFragment();
		return instance;
	}
	
	private void setupViews() {
		outboxPage = 1;
		inboxPage = 1;
		
		this.activity = getActivity();
		
		outboxRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeOutbox);
		inboxRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeInbox);
		outboxList = (ListView)rootView.findViewById(R.id.outboxList);
		inboxList = (ListView)rootView.findViewById(R.id.inboxList);
		noDataText = (TextView)rootView.findViewById(R.id.noDataTxt);
		tabGroup = (SegmentedGroup)rootView.findViewById(R.id.segmentedGroup);
		composeBtn = (ImageView)rootView.findViewById(R.id.composeMsgBtn);
		composeBtn.setOnClickListener(this);
		composeBtn.setImageDrawable(AgeThemeResources.getComposeMessageIcon(activity));
		tabGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
		tabGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));
		

		int[][] states = new int[][] {
				   new int[] { -android.R.attr.state_checked }, // unchecked
				   new int[] {  android.R.attr.state_checked  }, // checked
				   new int[] {  android.R.attr.state_pressed  }
		};

		int[] colors = new int[] {
				Color.WHITE,                                                 
				Color.WHITE,
				Color.WHITE
		};

		ColorStateList myList = new ColorStateList(states, colors);
		RadioButton inboxTabButton = (RadioButton)rootView.findViewById(R.id.inboxTab);
		inboxTabButton.setTextColor(myList);

		RadioButton outboxTabButton = (RadioButton)rootView.findViewById(R.id.outboxTab);
		outboxTabButton.setTextColor(myList);
		
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs reloads the chosen list from page 1 and hides the other list's
				// refresh layout, so only one list shows.
				switch (checkedId) {
					case R.id.inboxTab:
						inboxPage = 1;
						inboxRefresh.setVisibility(View.VISIBLE);
						inboxTask = new InboxLoadTask(getActivity(), rootView, false, 1, false);
						inboxTask.execute();
						noDataText.setVisibility(View.GONE);
						outboxRefresh.setVisibility(View.GONE);
									
					break;
				case R.id.outboxTab:
					outboxPage = 1;
					outboxRefresh.setVisibility(View.VISIBLE);
					outboxTask = new OutboxTask(getActivity(), rootView, false, 1, false);
					outboxTask.execute();
					noDataText.setVisibility(View.GONE);
					inboxRefresh.setVisibility(View.GONE);
					
					break;	
				}
			}
		});
		
		outboxRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				outboxPage = 1;
				outboxTask = new OutboxTask(getActivity(), rootView, true, outboxPage, false);
				outboxTask.execute();
				
			}
		});
		
		inboxRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				inboxPage = 1;
				inboxTask = new InboxLoadTask(getActivity(), rootView, true, inboxPage, false);
				inboxTask.execute();
				
			}
		});
		
		inboxTask = new InboxLoadTask(getActivity(), rootView, false, 1, false);
		inboxTask.execute();
		
		inboxList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				 // Fires when the last row is on screen: with 10 rows, a first index of 3 and 7
				 // visible gives 11 > 10 and loads more, while a first index of 2 gives 10 and
				 // does not. An empty list gives 1 > 0, which is why the item count is checked
				 // below.
				 if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
					 
					 if (!AppHelper.isNetworkAvailable(getActivity())) {
						 return;
					 }
					 
					try {
						MessageAdapter adapter = (MessageAdapter) inboxList.getAdapter();
						// Only one page request runs at a time, and paging stops once the last
						// task reported no data.
						if (adapter.getCount() > 0 && !inboxTask.loading && !inboxTask.noData) {
							
							inboxPage++;
							inboxTask = new InboxLoadTask(getActivity(), rootView, true, inboxPage, true);
							inboxTask.execute();
							
							inboxTask.loadMore = true;
							
							}
						} catch (Exception ex) {
							// Any error here, such as a list with no adapter yet, shows the
							// no-data text instead of loading more.
							ex.printStackTrace();
							noDataText.setVisibility(View.VISIBLE);
						}
				 }					 
				
			}
		});
		
		
		// The outbox also loads at start, passing the true flag, unlike the inbox's first load.
		outboxTask = new OutboxTask(getActivity(), rootView, true, outboxPage, false);
		outboxTask.execute();
		
		
		outboxList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				 if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
					 
					 if (!AppHelper.isNetworkAvailable(getActivity())) {
						 return ;
					 }
					 
					 // Outbox paging checks the loading and failure flags but not the item count,
					 // so it stops after a failed page rather than after an empty one.
					 if (!outboxTask.loading && !outboxTask.hasFailure) {
						 
						outboxPage++;
						outboxTask = new OutboxTask(getActivity(), rootView, true, outboxPage, true);
						outboxTask.execute();
						
						outboxTask.loadMore = true;
					}
				 }
				
			}
		});
	}
	
	/**
	 * Reloads page 1 without storing the task or resetting inboxPage, so later scroll paging still
	 * reads the previous task's flags.
	 */
	public void reloadInbox(){
		new InboxLoadTask(getActivity(), rootView, false, 1, false).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_messages, container, false);
			setupViews();
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static instance is cleared only when it is this object, so a newer fragment is not
		// dropped.
		rootView = null;
		activity = null;
		if (instance == this)
			instance = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 333 reloads the outbox and 332 the inbox, each from page 1; other codes are
		// ignored.
		if (resultCode == 333) {
			outboxPage = 1;
			outboxTask = new OutboxTask(getActivity(), rootView, false, 1, false);
			outboxTask.execute();
		} else if (resultCode == 332) {
			inboxPage = 1;
			inboxTask = new InboxLoadTask(getActivity(), rootView, false, 1, false);
			inboxTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.composeMsgBtn:
			Intent composeMessages = new Intent(getActivity(), ComposeMessageActivity.class);
			composeMessages.putExtra("isReply", false);
			// Compose starts with request code 333 and isReply false, and its result code decides
			// which list onActivityResult reloads.
			startActivityForResult(composeMessages, 333);
			break;
		}
		
	}
	
	
}
