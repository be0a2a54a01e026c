/*
 * Shows a searchable list of spending categories that is loaded through MccCategoriesTask and can
 * be refreshed by pulling down. onCreateView builds the views and one CategoriesCallback, then
 * calls loadCategories, which passes that callback to each new task; pull-to-refresh and the retry
 * after a session refresh both go through the same method. Each successful load puts in a new
 * CategoryAdapter2 and moves the search watcher onto it. A 401 error triggers one session refresh
 * and retry, tracked by tokenRefreshed.
 */
package com.norletec.application.ebanking_activities.enrollement.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.CategoryAdapter2;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccCategoriesTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccCategoriesTask.CategoriesCallback;
import com.norletec.application.utils.AppPreferences;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment implements OnClickListener {
	
	Activity activity;
	View rootView;
	ListView listView;
	MccCategoriesTask loadTask;
	EditText searchInput;
	TextView titleText;
	SwipeRefreshLayout swipeRefresh;
	RelativeLayout headerLayout;
	CategoriesCallback callback;
	
	LinearLayout expensesLayout;
	CategoryAdapter2 adapter;
	TextWatcher searchWatcher;
	/**
	 * Becomes true once a retry after a session refresh is issued, so a second 401 ends the
	 * session instead of retrying again; a successful load or a non-401 error clears it.
	 */
	boolean tokenRefreshed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.fragment_my_categories, container, false);
		searchInput = (EditText) rootView.findViewById(R.id.searchInput);
		expensesLayout = (LinearLayout) rootView.findViewById(R.id.llExpensesCategories);
		ImageView fab = (ImageView) rootView.findViewById(R.id.fab);
		fab.setVisibility(View.GONE);
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.mainHeaderRel);
		// The header background preference is stored as a string holding a drawable resource id,
		// so it is parsed to an int; a non-numeric value throws NumberFormatException here.
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		listView = (ListView) rootView.findViewById(R.id.lvCategories);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.srlSpending);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The spinner is cleared here and then set again at once by loadCategories, which
				// keeps it showing for the whole load.
				swipeRefresh.setRefreshing(false);
				loadCategories();
			}
		});
		
		callback = new CategoriesCallback() {
			
			@Override
			public void onSuccess(Object object) {
				swipeRefresh.setRefreshing(false);
				tokenRefreshed = false;
				ArrayList categories = (ArrayList) object;
				adapter = new CategoryAdapter2(activity, categories);
				listView.setAdapter(adapter);
				// The old watcher is removed before a new one is added, so only one listener
				// filters and it filters the adapter just created; otherwise each reload would add
				// another watcher still filtering an older adapter.
				if(searchWatcher != null) {
					searchInput.removeTextChangedListener(searchWatcher);
				}
				searchWatcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						adapter.getFilter().filter(s);
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				searchInput.addTextChangedListener(searchWatcher);
			}
			
			@Override
			public void onError(Object object) {
				swipeRefresh.setRefreshing(false);
				String error = (String) object;
				// On 401 the session is refreshed once and the load retried; a second 401 ends the session
				if(error.equals("401")) {
					if(tokenRefreshed) {
						BankingUtils.handleSessionExpired(activity);
					}
					else {
						// Of the two Runnables only the first does anything: it marks that the
						// retry was issued and loads again, while the second is empty.
						BankingUtils.runThenRefresh(activity, new Runnable() {
							
							@Override
							public void run() {
								tokenRefreshed = true;
								loadCategories();
							}
						}, new Runnable() {
							
							@Override
							public void run() {
							}
						});
					}
				}
				else {
					// Any other error resets the retry flag, so a later 401 gets its own refresh
					// attempt.
					tokenRefreshed = false;
					BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
				}
			}
		};
		loadCategories();
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	public void loadCategories() {
		swipeRefresh.setRefreshing(true);
		// An earlier task still held is cancelled before a new one starts, so loadTask only ever
		// refers to the latest load and the earlier one is asked to stop.
		if(loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new MccCategoriesTask(activity, false, callback);
		loadTask.execute();
	}
}
