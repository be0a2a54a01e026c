/*
 * Parses an already received JSON string into an ApiError in the background, then shows one
 * message dialog on the activity. With showResult set, the dialog shows the server's error message
 * when the parse found one, or a fixed demo-account notice otherwise. With showResult cleared, a
 * generic error is shown without looking at the parse. A progress dialog covers the parse.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.ProgressHelper;

public class ShowResultTask extends AsyncTask<Object, Object, Object> {
    ApiError parsedResult;
    String cookie;
    String authorization;

    Activity activity;
    ACProgressFlower progressDialog;
    String json;
    boolean showResult;

    SharedPreferences prefs;
    /**
     * Static, so it is shared by every instance; it is set true in onPreExecute.
     */
    public static boolean running;
    public ShowResultTask(Activity activity, String json, boolean showResult) {
        this.activity = activity;
        this.json = json;
        this.showResult = showResult;
        prefs = this.activity.getSharedPreferences("MYBLF", Context.MODE_PRIVATE);
        // The stored corporate flag selects which login task fills cookie and authorization.
        if(!AppPreferences.getInstance(activity).isCorporate()){
            cookie = LoginTask3.getUserName();
            authorization = LoginTask3.getCompanyId();
        }else{
            cookie = LoginTask2.getUsername();
            authorization = LoginTask2.getCompanyId();

        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        try{
            parsedResult = ApiError.parse(json);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object ob) {
        super.onPostExecute(ob);
        try{
            // A null progressDialog throws here, so the catch skips the message dialog entirely; a
            // finishing activity skips only the dismiss.
            if(!activity.isFinishing())
                progressDialog.dismiss();
            if(showResult){
                // A null parse falls through to the demo notice, the same as a parse without an
                // error.
                if(parsedResult!=null && parsedResult.hasError())
                    BankingUtils.showErrorDialog(activity, "", parsedResult.getMessage());
                else
                    BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
            }else{
                BankingUtils.showErrorDialog(activity, "", "Something went wrong, try again later");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;

        try{
            progressDialog = ProgressHelper.showProgress(activity);
        }catch (Exception e){e.printStackTrace();}
    }

}
