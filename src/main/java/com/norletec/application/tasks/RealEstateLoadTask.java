/*
 * Searches real estate listings with filters taken from a Bundle and shows the results in the
 * activity's list. onPreExecute shows a progress dialog or a no-connection dialog. doInBackground
 * posts the filters as JSON to the GetRealEstateByTypeJSON web service and parses the reply into
 * realEstates. onPostExecute dismisses the dialog and binds the list through RealEstateAdapter, or
 * shows a message when nothing came back. The list and swipe layout are looked up by id in the
 * constructor, so the activity's layout must already contain them.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.RealEstateAdapter;
import com.norletec.application.model.RealEstate;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealEstateLoadTask extends AsyncTask<Void, Void, String> {

	Activity activity;
	boolean showProgress;
	String searchType;
	ACProgressFlower progressDialog;
	ArrayList<RealEstate> realEstates;
	SwipeRefreshLayout refreshLayout;
	Bundle bundle;
	ListView realEstateList;
	
	/**
	 * Filter values default to empty strings, which are sent as-is when no bundle is given.
	 */
	String cazaId = "";
	String regionId = "";
	String categoryId = "";
	String surfaceArea = "";
	String price = "";

	
	public RealEstateLoadTask(Activity activity, Bundle bundle, String searchType, boolean showProgress) {
		this.activity = activity;
		this.bundle = bundle;
		this.showProgress = showProgress;
		this.searchType = searchType;
		refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
		realEstateList = (ListView) activity.findViewById(R.id.realEstateList);
    }

	/**
	 * Expects an object whose "d" member is an array, and without "d" the result is empty. Every
	 * property is optional and is copied as a string only when present, so missing ones keep the
	 * RealEstate defaults. Numeric values come back as text, so a Price of 150000 becomes
	 * "150000".
	 */
	private ArrayList<RealEstate> parseRealEstates(String value) throws Exception {
		ArrayList<RealEstate> estates = new ArrayList<RealEstate>();
		JSONObject jobj = new JSONObject(value);
		if(jobj.has("d")) {
			JSONArray jarr = jobj.getJSONArray("d");
			for(int i = 0; i < jarr.length(); i++) {
				JSONObject jsonObject = jarr.getJSONObject(i);
				RealEstate realEstate = new RealEstate();
				if(jsonObject.has("__type")) {
					realEstate.setType(jsonObject.getString("__type"));
				}
				if(jsonObject.has("ID")) {
					realEstate.setId(jsonObject.getString("ID"));
				}
				if(jsonObject.has("Name")) {
					realEstate.setName(jsonObject.getString("Name"));
				}
				if(jsonObject.has("Description")) {
					realEstate.setDescription(jsonObject.getString("Description"));
				}
				if(jsonObject.has("CazaID")) {
					realEstate.setCazaId(jsonObject.getString("CazaID"));
				}
				if(jsonObject.has("RegionID")) {
					realEstate.setRegionId(jsonObject.getString("RegionID"));
				}
				if(jsonObject.has("SurfaceArea")) {
					realEstate.setSurfaceArea(jsonObject.getString("SurfaceArea"));
				}
				if(jsonObject.has("Price")) {
					realEstate.setPrice(jsonObject.getString("Price"));
				}
				if(jsonObject.has("PriceUnit")) {
					realEstate.setPriceUnit(jsonObject.getString("PriceUnit"));
				}
				if(jsonObject.has("SurfaceAreaUnit")) {
					realEstate.setSurfaceAreaUnit(jsonObject.getString("SurfaceAreaUnit"));
				}
				if(jsonObject.has("CategoryID")) {
					realEstate.setCategoryId(jsonObject.getString("CategoryID"));
				}
				if(jsonObject.has("ParentCategoryID")) {
					realEstate.setParentCategoryId(jsonObject.getString("ParentCategoryID"));
				}
				if(jsonObject.has("Category")) {
					realEstate.setCategory(jsonObject.getString("Category"));
				}
				if(jsonObject.has("Caza")) {
					realEstate.setCaza(jsonObject.getString("Caza"));
				}
				if(jsonObject.has("Region")) {
					realEstate.setRegion(jsonObject.getString("Region"));
				}
				if(jsonObject.has("Image")) {
					realEstate.setImage(jsonObject.getString("Image"));
				}
				if(jsonObject.has("ImagePlan")) {
					realEstate.setImagePlan(jsonObject.getString("ImagePlan"));
				}
				if(jsonObject.has("PDF")) {
					realEstate.setPdf(jsonObject.getString("PDF"));
				}
				if(jsonObject.has("Published")) {
					realEstate.setPublished(jsonObject.getString("Published"));
				}
				if(jsonObject.has("DateCreated")) {
					realEstate.setDateCreated(jsonObject.getString("DateCreated"));
				}
				estates.add(realEstate);
			}
		}
		return estates;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Returned unchanged when posting fails. onPostExecute ignores this string and decides
		// from realEstates instead.
		String response = "-1";
		try{
			if(bundle != null) {
				// A key missing from the bundle yields null, and org.json's put removes a key
				// given a null value, so that filter is left out of the request.
				cazaId = bundle.getString("cazaIDStr");
				regionId = bundle.getString("regionStr");
				categoryId = bundle.getString("typeStr");
				surfaceArea = bundle.getString("surfaceStr");
				price = bundle.getString("priceStr");
			}

			JSONObject object = new JSONObject();
			object.put("Type", searchType);
			object.put("Caza", cazaId);
			object.put("Region", regionId);
			object.put("Surface", surfaceArea);
			object.put("Price", price);
			object.put("Category", categoryId);
			response = CookieStore2.postJson(object,
					AppConstants.WEB_SERVICE_URL + "/GetRealEstateByTypeJSON");
			// If parsing throws, realEstates stays null and the list shows the no-data message.
			realEstates = parseRealEstates(response);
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
			// Both a failed request and an empty "d" array end here with the same message.
			if(realEstates != null && realEstates.size() != 0) {
				RealEstateAdapter realEstateAdapter = new RealEstateAdapter(activity, realEstates);
				realEstateList.setAdapter(realEstateAdapter);
			} else {
				AppHelper.showMessage(activity, "No data found.");
			}
			// Stops the swipe refresh indicator. This step is skipped if an earlier step in this
			// block throws.
			refreshLayout.setRefreshing(false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{
			// The task still runs when offline. The dialog only informs the user, and the empty
			// result then leads to the no-data message.
			if(AppHelper.isNetworkAvailable(activity)){
				// A dialog is created only when showProgress is false. Otherwise progressDialog
				// stays null and is not dismissed later.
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
}
