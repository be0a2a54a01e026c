/*
 * Saves a bitmap on a background thread through AppHelper.saveBitmapToShare and hands the
 * resulting Uri to an UploadCallback. A progress dialog is shown from onPreExecute until
 * onPostExecute or onCancelled. Nothing is sent over the network in this class.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.ProgressHelper;

public class ImageUploadTask extends AsyncTask<Object, Object, Object> {
    UploadCallback callback;
    Activity activity;
    Bitmap bitmap;
    ACProgressFlower progressDialog;
    ProgressDialog dialog;
    Uri output;

    public ImageUploadTask(Activity activity, Bitmap bitmap, UploadCallback callback) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    /**
     * Clears the activity reference; if this is called before doInBackground runs, the save
     * receives a null activity.
     */
    public void detachActivity() {
        this.activity = null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try{
            // output stays null when the save throws, and onPostExecute still calls the callback
            // with that null.
            output = AppHelper.saveBitmapToShare(bitmap, activity);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            // Guarded because progressDialog is null when showProgress threw in onPreExecute.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(callback!=null)
            callback.onUploaded(output);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progressDialog = ProgressHelper.showProgress(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);
        if(dialog!=null)
            dialog.dismiss();
    }

    /**
     * Receives the saved image's Uri, or null when saving failed.
     */
    public interface UploadCallback{
        public void onUploaded(Uri path);
    }

}
