/*
 * Shows a selectable list whose content depends on the caller's title extra. Swift loads codes
 * page by page through BicLookupTask as the user scrolls. Bank loads countries with
 * CountriesLoader and filters them through a search box. Any other title loads a single
 * BicLookupTask page with no paging. The countries list is empty unless Bank is opened with
 * isBlockCountry, and it is passed to both the lookup tasks and the adapter.
 */
package com.norletec.application.ebanking_activities.beneficiaries;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.adapters.BicAdapter;
import com.norletec.application.ebanking_activities.enrollement.tasks.CountriesLoader;
import com.norletec.application.model.NamedCode;
import com.norletec.application.beneficiary.BicLookupTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class BIC_SwiftActivity extends GlobalLogoutActivity {
	
	Activity activity = this;
	LinearLayout backButton;
	TextView headerTitleTxt;
	ListView listView;
	EditText searchInput;
	/**
	 * Always the most recent page task; the scroll listener reads its flags and replaces it for
	 * each new page.
	 */
	public BicLookupTask loader;
	/**
	 * Page index sent to BicLookupTask; it starts at 1 and rises by one before each further
	 * request.
	 */
	int pageNumber = 1;
	ArrayList<String> countries;
	String title;
	ArrayList<NamedCode> entries;
	CountriesLoader bankLookup;
	boolean blockCountry;
	
	
private void initViews(){
	backButton = (LinearLayout)findViewById(R.id.backBtn);
	headerTitleTxt = (TextView)findViewById(R.id.headerTitle);
	listView = (ListView)findViewById(R.id.swiftListView);		

	backButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	});

	
	countries = new ArrayList<String>();
	// The caller must supply extras with a title, or this line throws. AddNonBeneficiaryActivity
	// passes Swift, Sort or Bank.
	title = getIntent().getExtras().getString("title");
	
	if(title.equals("Swift")){
		headerTitleTxt.setText("Select BIC/SWIFT");
	} else if (title.equals("Bank")) {
		headerTitleTxt.setText("Choose Country/Region");
		blockCountry = getIntent().getExtras().getBoolean("isBlockCountry", false);
		if (blockCountry) {
			// Only Bank with isBlockCountry set replaces countries with the caller's list;
			// otherwise it stays empty.
			countries = getIntent().getStringArrayListExtra("countries");
		}
	} else {
		// Any other title follows "Choose", so Sort gives "Choose Sort".
		headerTitleTxt.setText("Choose " + title);
	}
	
	if(!title.equals("Bank")){
		loader = new BicLookupTask(activity, false, pageNumber, title, countries);
		loader.execute();
		if(title.equals("Swift")){
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// load the next page once the end of the list is reached
					if(firstVisibleItem+1 + visibleItemCount > totalItemCount && AppHelper.isNetworkAvailable(activity)){
						// A new page starts only when the current task's searching, loading and
						// noMoreData flags are all false, so at most one request per reached end
						// is started.
						if( !loader.searching && !loader.loading && !loader.noMoreData) {
							pageNumber++;
							findViewById(R.id.loadMoreProg).setVisibility(View.VISIBLE);
							loader = new BicLookupTask(activity, true, pageNumber, title, countries);
							loader.execute();
						}
					}
				}
			});
		}
	} else {
		searchInput = (EditText)findViewById(R.id.searchInput);
		// AllCaps upper-cases typed letters as they are entered, so the filter receives upper-case
		// text.
		searchInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		searchInput.setTextColor(Color.WHITE);
		searchInput.setHintTextColor(Color.WHITE);
		
		AppHelper.applyTypeface(searchInput, activity);
		
		bankLookup = new CountriesLoader(activity, false, new CountriesLoader.Callback() {
			
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				final ArrayList<NamedCode> list = (ArrayList<NamedCode>)result;
					BicAdapter adapter = new BicAdapter(activity, list, "Bank", countries);
					
				listView.setAdapter(adapter);
				searchInput.setHint("Type the country/region name");
				searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
				searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);					
				// The watcher is added only after the country list has loaded, so typing before
				// then filters nothing.
				searchInput.addTextChangedListener(new TextWatcher() {
					
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// Empty text rebuilds the adapter from the full list to undo earlier
						// filtering. Otherwise the current adapter filters on the trimmed text, so
						// "FR " filters by "FR".
						if(s.length() == 0){
							BicAdapter adapter = new BicAdapter(activity, list, "Bank", countries);
							listView.setAdapter(adapter);
						} else {
							ListAdapter adapter = (BicAdapter) listView.getAdapter();
							((BicAdapter)adapter).getFilter().filter(s.toString().trim());
						}
					}
					
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					public void afterTextChanged(Editable s) {
						
					}
				});
					
			}
			
			@Override
			public void onError(Object result) {
				
			}
		});
		bankLookup.execute();
	}
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because its findViewById lookups search this
		// layout.
		setContentView(R.layout.swift_list);
		initViews();
	}

}
