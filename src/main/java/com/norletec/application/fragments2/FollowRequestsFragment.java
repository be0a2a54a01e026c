/*
 * Lists the user's requests and lets a spinner narrow them by status. A FollowRequestListTask
 * loads every row into allRequests. The first load sets the list adapter and only then attaches
 * the spinner listener, while pull-to-refresh reloads and reapplies the last chosen status.
 * Filtering compares entry 4 of each row, lower-cased, against fixed status texts and swaps in a
 * new adapter with the matching rows. When none match it shows the no-data text and a toast.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.FollowRequestListTask;
import com.norletec.application.adapters.TransactionAdapter;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.ResultCallback;

import java.util.ArrayList;

public class FollowRequestsFragment extends Fragment implements OnClickListener, OnItemSelectedListener {
	View view;
	Activity activity;
	ListView requestsList;
	/**
	 * Every row loaded by the task; element 4 holds the status text that the filters compare.
	 */
	ArrayList<String[]> allRequests;
	/**
	 * Rows currently shown; in the unfiltered case it is the same list object as allRequests, not
	 * a copy.
	 */
	ArrayList<String[]> filteredRequests;
	TextView noDataText;
	
	OnItemSelectedListener itemSelectedListener;
	
	Spinner statusSpinner;
	ArrayList<String> statusList;
	SwipeRefreshLayout swipeRefreshLayout;	
	/**
	 * Last chosen spinner text, set in onItemSelected and reused by the refresh so that a reload
	 * keeps the same filter.
	 */
	String selectedStatus;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.follow_your_request_act, container, false);
		setupViews();
		return view;
	}
	
	private void setupViews() {
		this.activity = getActivity();
		allRequests = new ArrayList<>();
		filteredRequests = new ArrayList<>();
		// Stored so the anonymous load callback below can attach this fragment as the spinner
		// listener.
		itemSelectedListener = this;
		
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
		noDataText = (TextView)view.findViewById(R.id.noDataTxt);
		requestsList = (ListView)view.findViewById(R.id.followReqList);
		
		selectedStatus = "Status"; 
		// The order of these entries fixes the spinner positions 0 to 4 that onItemSelected
		// switches on, so the two must change together.
		statusList = new ArrayList<String>();
		statusList.add("Status");
		statusList.add("In Progress");
		statusList.add("Completed");
		statusList.add("Authorized");
		statusList.add("Declined");
		
		statusSpinner = (Spinner)view.findViewById(R.id.sRequests);
	    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this.activity, R.layout.spinner_item_white, statusList);
	    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    statusSpinner.setAdapter(spinnerArrayAdapter);		
	    
	    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The true flag marks this as the refresh load, while the first load below passes
				// false.
				new FollowRequestListTask(activity, view, true, new ResultCallback() {
					
					@Override
					public void onResult(Object result) {
						allRequests = (ArrayList<String[]>)result;
				    	// Reapplies the current filter to the fresh rows instead of showing them
				    	// all; for example, only declined rows stay if Declined was chosen.
				    	filterByStatus(selectedStatus);	
					}
				}).execute();	
			}
		});
	    
		new FollowRequestListTask(this.activity, this.view, false, new ResultCallback() {
			
			@Override
			public void onResult(Object result) {
				allRequests = (ArrayList<String[]>)result;
				filteredRequests = allRequests;
				
				TransactionAdapter adapter = new TransactionAdapter(activity, allRequests, false);
				requestsList.setAdapter(adapter); 
				// The listener is attached only once rows exist, so spinner selections made before
				// the first load completes are not handled.
				statusSpinner.setOnItemSelectedListener(itemSelectedListener);
			}
		}).execute();
	}		
	
	/**
	 * Takes the spinner text, not a position, and matches exact strings; any other text hits no
	 * case, leaving the list and the no-data text unchanged while filteredRequests is left as a
	 * new empty list.
	 */
	public void filterByStatus(String selected) {

		filteredRequests = new ArrayList<>();
		
		switch (selected) {
		// Shows every row; the no-data text and toast still appear if the load returned none.
		case "Status":
			noDataText.setVisibility(View.GONE);
			filteredRequests = allRequests;
			TransactionAdapter adapter = new TransactionAdapter(this.activity, allRequests, false);
			requestsList.setAdapter(adapter); 
			
			// The size check comes after the adapter swap, so an empty result still clears the old
			// rows from the list before the message shows.
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
			}
			break;

		case "Declined":
			noDataText.setVisibility(View.GONE);
			for (int i = 0; i < allRequests.size(); i++){
				// Lower-casing makes the match case-insensitive, so Declined and DECLINED in the
				// data both count.
				if(allRequests.get(i)[4].toLowerCase().equals("declined"))
					filteredRequests.add(allRequests.get(i));					
			}
			
			adapter = new TransactionAdapter(this.activity, filteredRequests, false);
			requestsList.setAdapter(adapter);
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
			}
			break;

		case "Authorized":			
			noDataText.setVisibility(View.GONE);
			for (int i = 0; i < allRequests.size(); i++){
				if(allRequests.get(i)[4].toLowerCase().equals("authorized"))
					filteredRequests.add(allRequests.get(i));					
			}
			
			adapter = new TransactionAdapter(this.activity, filteredRequests, false);
			requestsList.setAdapter(adapter);
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);				
				AppHelper.showToast(activity, "No data found.");
			}
			break;

		// Completed also keeps authorized rows, so a row with status Authorized appears under both
		// Completed and Authorized.
		case "Completed":
			noDataText.setVisibility(View.GONE);
			for (int i = 0; i < allRequests.size(); i++){
				if(allRequests.get(i)[4].toLowerCase().equals("completed") || allRequests.get(i)[4].toLowerCase().equals("authorized"))
					filteredRequests.add(allRequests.get(i));					
			}
			
			adapter = new TransactionAdapter(this.activity, filteredRequests, false);
			requestsList.setAdapter(adapter);
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
			}
			
			break;
		// In Progress groups three texts: in progress, awaiting branch authorization and not
		// completed, all matched after lower-casing.
		case "In Progress":
			noDataText.setVisibility(View.GONE);
			for (int i = 0; i < allRequests.size(); i++){
				if(allRequests.get(i)[4].toLowerCase().equals("in progress") || 
						allRequests.get(i)[4].toLowerCase().equals("awaiting branch authorization") ||
						allRequests.get(i)[4].toLowerCase().equals("not completed")){					
					
					filteredRequests.add(allRequests.get(i));
				}
								
			}
			
			adapter = new TransactionAdapter(this.activity, filteredRequests, false);
			requestsList.setAdapter(adapter);
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
			}
			break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	@Override
	public void onClick(View v) {
	}
	/**
	 * Mirrors filterByStatus case by case but keys on the spinner position and also records
	 * selectedStatus; for example, position 2 stores Completed and shows completed and authorized
	 * rows.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View selectedView, int position,
			long id) {		
		filteredRequests = new ArrayList<>();
		
		// Positions follow the statusList order: 0 Status, 1 In Progress, 2 Completed, 3
		// Authorized, 4 Declined.
		switch (position) {
		case 0:
			selectedStatus = "Status";
			noDataText.setVisibility(View.GONE);
			filteredRequests = allRequests;
			TransactionAdapter adapter = new TransactionAdapter(this.activity, allRequests, false);
			requestsList.setAdapter(adapter); 
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
			}
			break;

		case 4:
			selectedStatus = "Declined";
			noDataText.setVisibility(View.GONE);
			for (int i = 0; i < allRequests.size(); i++){
				if(allRequests.get(i)[4].toLowerCase().equals("declined"))
					filteredRequests.add(allRequests.get(i));					
			}
			
			adapter = new TransactionAdapter(this.activity, filteredRequests, false);
			requestsList.setAdapter(adapter);
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
			}
			break;

		case 3:
			selectedStatus = "Authorized";
			noDataText.setVisibility(View.GONE);
			for (int i = 0; i < allRequests.size(); i++){
				if(allRequests.get(i)[4].toLowerCase().equals("authorized"))
					filteredRequests.add(allRequests.get(i));					
			}
			
			adapter = new TransactionAdapter(this.activity, filteredRequests, false);
			requestsList.setAdapter(adapter);
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);				
				AppHelper.showToast(activity, "No data found.");
			}
			break;

		case 2:
			selectedStatus = "Completed";
			noDataText.setVisibility(View.GONE);
			for (int i = 0; i < allRequests.size(); i++){
				if(allRequests.get(i)[4].toLowerCase().equals("completed") || allRequests.get(i)[4].toLowerCase().equals("authorized"))
					filteredRequests.add(allRequests.get(i));					
			}
			
			adapter = new TransactionAdapter(this.activity, filteredRequests, false);
			requestsList.setAdapter(adapter);
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
			}
			
			break;
		case 1:
			selectedStatus = "In Progress";
			noDataText.setVisibility(View.GONE);
			for (int i = 0; i < allRequests.size(); i++){
				if(allRequests.get(i)[4].toLowerCase().equals("in progress") || 
						allRequests.get(i)[4].toLowerCase().equals("awaiting branch authorization") ||
						allRequests.get(i)[4].toLowerCase().equals("not completed")){					
					
					filteredRequests.add(allRequests.get(i));
				}
								
			}
			
			adapter = new TransactionAdapter(this.activity, filteredRequests, false);
			requestsList.setAdapter(adapter);
			
			if (filteredRequests.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
			}
			break;
		}
		
		
	}

}
