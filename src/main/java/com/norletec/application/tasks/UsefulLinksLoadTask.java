/*
 * Downloads an XML document of useful-link categories, parses it and shows one category in the
 * activity's list according to the selected tab. doInBackground fetches the URL returned by
 * AgeThemeResources.getBrandText and keeps UsefulXmlParser's categories. onPostExecute binds the
 * category for selectedTab, styles the three tab buttons and installs listeners for tab changes
 * and swipe refresh. A refresh starts a new task with the current tab, so the chosen tab survives
 * reloads.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.UsefulLinksAdapter;
import com.norletec.application.adapters.UsefulLinksAdapter2;
import com.norletec.application.model.UsefulCategory;
import com.norletec.application.parser.UsefulXmlParser;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class UsefulLinksLoadTask extends AsyncTask<Void, Void, String> implements View.OnClickListener {

	Activity activity;
	boolean showProgress;
	ListView usefulListView;
	ArrayList<UsefulCategory> usefulItems;
	ACProgressFlower progressDialog;
	SwipeRefreshLayout refreshLayout;
	ListView usefulList;
	/**
	 * Values 0, 1 and 2 select categories 2, 1 and 0 of the parsed list, in reverse order.
	 */
	int selectedTab = 0;
	SegmentedGroup tabGroup;

	public UsefulLinksLoadTask(Activity activity, boolean showProgress, int selectedTab) {
		this.activity = activity;
		this.showProgress = showProgress;
		this.selectedTab = selectedTab;
		refreshLayout = (SwipeRefreshLayout)activity.findViewById(R.id.swipe);
		usefulListView = (ListView) activity.findViewById(R.id.usefulList);
		tabGroup 	   = (SegmentedGroup) activity.findViewById(R.id.segmentedGroup);
    }

	@Override
	protected String doInBackground(Void... params) {
		String response = "";
		try{
			// Xml.parse feeds the whole string to the parser as SAX events. On any failure
			// usefulItems stays null.
			response = CookieStore2.fetchUrl(AgeThemeResources.getBrandText(activity));
			UsefulXmlParser  xmlParser = new UsefulXmlParser();
			Xml.parse(response, xmlParser);
			usefulItems = xmlParser.categories;
		}catch (Exception e){
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try{
			if(progressDialog != null && !activity.isFinishing()){
				progressDialog.dismiss();
			}
			// Null or empty categories show an error instead of replacing the list's current
			// adapter.
			if(usefulItems == null || usefulItems.size() <= 0){
				AppHelper.showMessage(activity, "Something went wrong. Try again later.");
			}else{

				// Needs at least three parsed categories. With fewer, get throws, the catch logs
				// it and the refresh indicator is not cleared.
				switch (selectedTab) {
					case 0:
						usefulListView.setAdapter(new UsefulLinksAdapter(activity, usefulItems.get(2).getItems(), false));
						break;
					case 1:
						usefulListView.setAdapter(new UsefulLinksAdapter2(activity, usefulItems.get(1).getItems()));
						break;
					case 2:
						usefulListView.setAdapter(new UsefulLinksAdapter(activity, usefulItems.get(0).getItems(), true));
						break;
				}

				// The first matching state wins, and all three colors are white, so tab text stays
				// white whether checked, pressed or not.
				int[][] states = new int[][] {
						new int[] { -android.R.attr.state_checked}, // unchecked
						new int[] {  android.R.attr.state_checked}, // checked
						new int[] {  android.R.attr.state_pressed}  // pressed
				};
				int[] colors = new int[] {
						Color.WHITE,
						Color.WHITE,
						Color.WHITE
				};
				ColorStateList csl =  new ColorStateList(states, colors);
				((RadioButton)activity.findViewById(R.id.otherTab)).setTextColor(csl);
				((RadioButton)activity.findViewById(R.id.joinUsTab)).setTextColor(csl);
				((RadioButton)activity.findViewById(R.id.emergencyTab)).setTextColor(csl);
				// Keeps selectedTab in step with the checked button, so the refresh below reloads
				// the same tab.
				tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.emergencyTab) {
							selectedTab = 0;
							usefulListView.setAdapter(new UsefulLinksAdapter(activity, usefulItems.get(2).getItems(), false));
						} else if (checkedId == R.id.joinUsTab) {
							selectedTab = 1;
							usefulListView.setAdapter(new UsefulLinksAdapter2(activity, usefulItems.get(1).getItems()));
						} else if (checkedId == R.id.otherTab) {
							selectedTab = 2;
							usefulListView.setAdapter(new UsefulLinksAdapter(activity, usefulItems.get(0).getItems(), true));
						}
					}
				});
				refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Passes true for showProgress, so the new task creates no progress
						// dialog.
						new UsefulLinksLoadTask(activity, true, selectedTab).execute();
					}
				});
			}
			// Also runs on the empty-result path, so a swipe refresh ends even when loading fails.
			refreshLayout.setRefreshing(false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{
			if(AppHelper.isNetworkAvailable(activity)){
				if(!showProgress){
					progressDialog = ProgressHelper.showProgress(activity);
				}
			}else{
				AppHelper.showNoConnectionDialog(activity);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
