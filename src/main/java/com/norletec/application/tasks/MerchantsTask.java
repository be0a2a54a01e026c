/*
 * Fetches merchant groups for the user's age category and passes them to a ResultCallback.
 * doInBackground maps a stored number to a category, posts it as JSON, and parses the reply into
 * CurrencyItem objects that each hold Merchant objects with their MerchantBranch lists, storing
 * them in the merchants field. onPostExecute then dismisses the progress dialog and either hands
 * over a non-empty list or shows a toast; a result of "-1" means no reply was received and nothing
 * is reported.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.Merchant;
import com.norletec.application.model.MerchantBranch;
import com.norletec.application.model.CurrencyItem;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantsTask extends AsyncTask<Void, Void, String> {
    Activity activity;
    ACProgressFlower progressDialog;
    ArrayList<CurrencyItem> merchants;
    public ResultCallback listener;


    public MerchantsTask(Activity activity, ResultCallback listener) {
        this.activity = activity;
        this.listener = listener;

    }

    /**
     * Expects an object whose "d" array holds one entry per group, each becoming one CurrencyItem
     * in array order. A missing group key leaves that setter uncalled, while missing merchant and
     * branch keys become empty strings. A wrong JSON type, such as "d" not being an array, throws
     * to doInBackground.
     */
    private ArrayList<CurrencyItem> parseMerchants(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        JSONArray ja = json.getJSONArray("d");
        ArrayList<CurrencyItem> items = new ArrayList<>();
        for (int v = 0; v < ja.length(); v++) {
            CurrencyItem item = new CurrencyItem();
            // This local shadows the merchants field and collects only the current group's
            // merchants.
            ArrayList<Merchant> merchants = new ArrayList<>();

            String type = "", id = "", title = "";
            JSONObject merchantsObj = ja.getJSONObject(v);
            if (merchantsObj.has("__type")) {
                type = merchantsObj.getString("__type");
                item.setType(type);
            }
            if (merchantsObj.has("ID")) {
                id = merchantsObj.getString("ID");
                item.setId(id);
            }
            if (merchantsObj.has("Title")) {
                title = merchantsObj.getString("Title");
                item.setTitle(title);
            }
            // A group without "Merchants" still gets an empty list rather than null.
            if (merchantsObj.has("Merchants")) {
                JSONArray mJSONArray = merchantsObj.getJSONArray("Merchants");

                for (int i = 0; i < mJSONArray.length(); i++) {
                    Merchant merchant = new Merchant();
                    JSONObject obj = mJSONArray.getJSONObject(i);

                    String mId = "", mTitle = "", mLogo = "", mLogo256 = "", mYoutubeLink = "", mDescription = "";
                    ArrayList<MerchantBranch> branches = new ArrayList<>();

                    if (obj.has("ID"))
                        mId = obj.getString("ID");
                    if (obj.has("Title"))
                        mTitle = obj.getString("Title");
                    if (obj.has("Logo"))
                        mLogo = obj.getString("Logo");
                    if (obj.has("Logo256"))
                        mLogo256 = obj.getString("Logo256");
                    if (obj.has("YoutubeLink"))
                        mYoutubeLink = obj.getString("YoutubeLink");
                    if (obj.has("Description"))
                        mDescription = obj.getString("Description");
                    // Likewise, a merchant without "MerchantsBranches" gets an empty branch list.
                    if (obj.has("MerchantsBranches")) {
                        JSONArray bJSONArray = obj.getJSONArray("MerchantsBranches");
                        for (int b = 0; b < bJSONArray.length(); b++) {
                            JSONObject branchJson = bJSONArray.getJSONObject(b);

                            MerchantBranch branch = new MerchantBranch();
                            String bId = "", bTtitle = "", bLat = "", bLong = "", bMobile = "", bPhone = "", bDescription = "", bFax = "";

                            if (branchJson.has("ID"))
                                bId = branchJson.getString("ID");
                            if (branchJson.has("Title"))
                                bTtitle = branchJson.getString("Title");
                            if (branchJson.has("Latitude"))
                                bLat = branchJson.getString("Latitude");
                            if (branchJson.has("Longitude"))
                                bLong = branchJson.getString("Longitude");
                            if (branchJson.has("Mobile"))
                                bMobile = branchJson.getString("Mobile");
                            if (branchJson.has("Phone"))
                                bPhone = branchJson.getString("Phone");
                            if (branchJson.has("Description"))
                                bDescription = branchJson.getString("Description");
                            if (branchJson.has("Fax"))
                                bFax = branchJson.getString("Fax");

                            // Every setter is called, so each branch field holds either the value
                            // read or an empty string.
                            branch.setId(bId);
                            branch.setTitle(bTtitle);
                            branch.setLatitude(bLat);
                            branch.setLongitude(bLong);
                            branch.setMobile(bMobile);
                            branch.setPhone(bPhone);
                            branch.setDescription(bDescription);
                            branch.setFax(bFax);

                            branches.add(branch);

                        }
                    }
                    merchant.setId(mId);
                    merchant.setTitle(mTitle);
                    merchant.setLogo(mLogo);
                    merchant.setLogo256(mLogo256);
                    merchant.setYoutubeLink(mYoutubeLink);
                    merchant.setDescription(mDescription);
                    merchant.setBranches(branches);


                    merchants.add(merchant);
                }
            }

            item.setMerchants(merchants);
            items.add(item);
        }
        return items;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "-1";
        try {

            // The stored preference is parsed as an int: below 14 maps to kids, 14 to 17 to teens
            // and anything else to eighteenplus, so 16 gives teens and 18 gives eighteenplus. A
            // missing or non-numeric value throws NumberFormatException, which skips the request
            // and keeps result at "-1".
            int id = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
            String category="eighteenplus";
            if(id<14){
                category="kids";
            }else if(id>=14&&id<18){
                category="teens";
            }
            JSONObject json = new JSONObject();
            json.put("type", category);

            // result is assigned before parsing, so a reply that fails to parse still reaches
            // onPostExecute as a real string with merchants null, which shows the "No data found."
            // toast.
            result = CookieStore2.postJson(json, AppConstants.WEBSITE_URL+"MobileAppWebService.asmx/GetMerchants");
            merchants = parseMerchants(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {

            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            // "-1" means the request was never made or threw, and an empty body is ignored as
            // well; neither shows any message.
            if (!result.equals("-1") && !result.equals("")) {
                // An empty or unparsed list shows a toast; a null listener drops a non-empty list
                // without any message.
                if (merchants != null && !(merchants.size() == 0)) {

                    if (listener != null) {
                        listener.onResult(merchants);
                    }
                } else {
                    AppHelper.showToast(activity, "No data found.");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {

            // Offline, only a toast is shown; the task still runs and its request is attempted.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showToast(activity, "Check Internet Connection");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
