/*
 * Registers a new member by posting name, email, phone, gender and country as a multipart form to
 * AppConstants.ADD_MEMBER_URL and reading the reply as text. onPostExecute treats any reply
 * containing "success" as success. It then starts a BackgroundTask in mode 1, stores the name,
 * email and phone in AppPreferences, and opens MenuPage as a fresh task; otherwise it shows a
 * toast.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.MenuPage;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.BackgroundTask;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RegisterUserTask extends AsyncTask<Void, Void, String> implements View.OnClickListener {
    Activity activity;
    String fullName, phone, email, gender, country;
    ACProgressFlower progress;

    public RegisterUserTask(Activity a, String fullName, String phone, String email, String gender, String country) {
        activity = a;
        this.fullName = fullName;
        this.phone = phone;
        this.email = email;
        this.gender = gender;
        this.country = country;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL(AppConstants.ADD_MEMBER_URL);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");

            HttpEntity httpEntity = null;
            MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();

            // Each field is added as a plain text part. The built entity then supplies both the
            // request body and the headers set below.
            multipartEntity.addTextBody("name", fullName);
            multipartEntity.addTextBody("email", email);
            multipartEntity.addTextBody("phone", phone);
            multipartEntity.addTextBody("gender", gender);
            multipartEntity.addTextBody("country", country);

            if (multipartEntity != null ) {
                httpEntity = multipartEntity.build();
                // The length and content type come from the built entity. The content type also
                // carries the multipart boundary the server needs to split the parts.
                httpUrlConnection.setRequestProperty("Content-length", httpEntity.getContentLength() + "");
                httpUrlConnection.setRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());
                OutputStream os = httpUrlConnection.getOutputStream();
                // The body is written before getInputStream, which completes the request and waits
                // for the reply.
                httpEntity.writeTo(os);
                os = httpUrlConnection.getOutputStream();
                os.close();
                httpUrlConnection.connect();
            }

            InputStream inputStream = httpUrlConnection.getInputStream();
            // CookieStore2.readStream turns the reply into a string. Any exception instead falls
            // through to the empty string below, which onPostExecute treats as failure.
            return CookieStore2.readStream(inputStream);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // disconnect runs on every path, after the reply has been read into a string.
            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }


        return "";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                // When offline a toast is shown but the task still runs and progress stays null,
                // which is why onPostExecute checks it before dismissing.
                progress = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing() && progress != null)
                progress.dismiss();

            boolean success = false;

            if (result != null) {
                // This is a plain substring match, so any reply text containing "success" counts,
                // while the empty string from a failed request does not.
                if (result.contains("success")) {
                    success = true;
                }
            }

            if (success) {
                BackgroundTask task = new BackgroundTask(activity);
                task.setMode(1);
                task.start();

                Intent intent = new Intent(activity, MenuPage.class);
                AppPreferences.getInstance(activity).saveName(fullName);
                AppPreferences.getInstance(activity).saveValue("email", email);
                AppPreferences.getInstance(activity).saveValue("phone", this.phone);
                AppPreferences.getInstance(activity).saveName(fullName);
                // These flags clear the back stack, so pressing back from MenuPage does not return
                // to registration.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            } else {
                AppHelper.showToast(activity, "Something went wrong. Try again later.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
