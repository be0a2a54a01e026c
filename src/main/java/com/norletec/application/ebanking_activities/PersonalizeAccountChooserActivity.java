/*
 * Lists the accounts whose names can be personalized, loading them through AccountNameTask. The
 * current task is kept in loadTask so the scroll listener can read its loading and hasData flags.
 * initViews ends by starting a load with false, a swipe starts one with true, and result code 326
 * from an activity started from here starts a fresh false load and sets this screen's own result
 * to 1000 for its caller.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.accounts.AccountNameTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class PersonalizeAccountChooserActivity extends GlobalLogoutActivity implements View.OnClickListener{

		
	LinearLayout backLayout;
	SwipeRefreshLayout swipeRefresh;
	ListView accountList;
	AccountNameTask loadTask;

	RelativeLayout rootLayout;
	RelativeLayout headerLayout;
	Activity activity = this;
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.backBtn){
			finish();
		}
		
	}
	
	private void initViews() {
		
		rootLayout = (RelativeLayout)findViewById(R.id.db1_root);
		rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

		headerLayout = (RelativeLayout)findViewById(R.id.headerRel);
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

		backLayout = (LinearLayout)findViewById(R.id.backBtn);
		backLayout.setOnClickListener(this);
				
		swipeRefresh = findViewById(R.id.swipe);
		
		accountList = (ListView)findViewById(R.id.accList);
		
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		    		// Replacing loadTask means the scroll check below always reads the flags of
		    		// the newest task.
		    		loadTask = new AccountNameTask(activity, true);
		    		loadTask.execute();
		    }
		});
		
		accountList.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	// near the end of the list: show the load-more indicator unless a load is running or done
		    	if (firstVisibleItem + 1 + visibleItemCount > totalItemCount){
		    		// Without a network the indicator is never shown.
		    		if(AppHelper.isNetworkAvailable(activity)){
			    		// Leaves when there is no task yet, or the current one is still loading or
			    		// has data, so the indicator appears only when both flags are false.
			    		if (loadTask==null || (loadTask.loading || loadTask.hasData))return;
			    		findViewById(R.id.loadMoreProg).setVisibility(View.VISIBLE);
			    		
		    		}
		    	}
		    }
		});
		
		loadTask = new AccountNameTask(activity, false);
		loadTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is matched, not the request code; any other code leaves the list as it
		// is.
		if(resultCode == 326){
			loadTask = new AccountNameTask(activity, false);
			loadTask.execute();
			setResult(1000);
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personalize_acc_chooser_act);
		initViews();
	}


}
