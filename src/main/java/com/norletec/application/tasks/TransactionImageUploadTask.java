/*
 * Attaches a picture to a transaction by copying the image behind a content Uri to a file,
 * shrinking it, encoding it and posting it as JSON to the transaction's updateImage endpoint.
 * onPreExecute checks connectivity and shows a progress dialog. doInBackground does the image work
 * and the request and keeps an ApiError parsed from the reply. onPostExecute dismisses the dialog
 * and reports through ImageCallback. The failed flag set in onPreExecute makes doInBackground
 * return early and keeps the error path from reporting twice.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.EncodedImage;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionImageUploadTask extends BusyAsyncTask{
    HttpResponse response;
    String transactionId;
    Activity activity;
    ApiError result;
    ImageCallback callback;
    ACProgressFlower progress;
    boolean failed = false;
    Uri imageUri;

    public interface ImageCallback {
        public void onSuccess(Object result);
        public void onError(Object error);
    }

    public TransactionImageUploadTask(Activity activity, String id, Uri imageUri, ImageCallback callback) {
        this.activity = activity;
        this.transactionId = id;
        this.callback = callback;
        this.imageUri = imageUri;
    }

    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        temp = temp.trim().replaceAll("\n", "").replaceAll("\r", "");
        return temp;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String data = "";
        JSONObject object = new JSONObject();

        if (failed) {
            return null;
        }

        // With no Uri the request is still sent, carrying an empty JSON object.
        if(imageUri != null) {
            try {
                File file = BankingUtils.copyUriToFile(activity.getApplicationContext(), this.imageUri);
                // The copy is scaled to fit within 640 by 480 pixels, at quality 80 in WEBP
                // format, and written under a compressed folder in the cache directory. That file
                // is deleted once BankingUtils has encoded it.
                File compressedImage = new Compressor(activity)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(80)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(new File(activity.getCacheDir(), "compressed").getAbsolutePath())
                        .compressToFile(file);
                Uri compressedImageUri = Uri.fromFile(compressedImage);
                EncodedImage encodedImage = BankingUtils.compressImage(activity, compressedImageUri);
                compressedImage.delete();
                String fileExtension = encodedImage.getExtension();
                String encodedStrI = encodedImage.getData();
                JSONObject imageObject = new JSONObject();
                // Line breaks are stripped so the encoded data sits in the JSON string as one
                // unbroken line.
                encodedStrI = encodedStrI.trim().replaceAll("\n", "").replaceAll("\r", "");
                imageObject.put("data", encodedStrI);
                imageObject.put("extension", "jpg");

                object.put("transactionImage", imageObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here skips the request, so response and result both stay null for
                // onPostExecute.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            String cookie = "";
            for(int i=0; i<CookieStore2.cookies.size();i++) {
                cookie += CookieStore2.cookies.get(i) + ";";
            }

            HashMap<String, String> headers = new HashMap<>();
            // Each stored cookie is followed by a semicolon and the token cookie is appended last.
            // The Authorization header carries the stored access token.
            headers.put("Cookie", cookie + EbankingLoginChooser.tokenCookie);
            headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

            response = BankingUtils.requestObject(object, headers, "https://bank-api.example/New-IB/transactions/" + transactionId + "/updateImage", "POST");

            // Statuses 200 to 399 count as delivered, and the body is then parsed into an
            // ApiError. When the task was cancelled, a blank ApiError is kept instead.
            if (response.getStatusCode() >= 200 && response.getStatusCode() < 400){
                data = response.getBody();
                result = new ApiError();
                if (!isCancelled()) {
                    result = ApiError.parse(data);
                }
            }
        } catch(JSONException exc) {
            exc.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            if (callback != null) {
                // There are three outcomes. A result without error goes to onSuccess, one with an
                // error sends its message, and no result sends the HTTP status code as text. Each
                // branch dismisses the dialog first.
                if (this.result != null) {
                    if (!result.hasError())
                    {
                        try {
                            if (!activity.isFinishing())
                                progress.dismiss();

                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(result);
                    }
                    else
                    {
                        try {
                            if (!activity.isFinishing())
                                progress.dismiss();

                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                        callback.onError(result.getMessage());
                    }
                } else {
                    try {
                        if (!activity.isFinishing())
                            progress.dismiss();

                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    // When no request was made, response is null here, so this line throws and the
                    // outer catch below reports instead.
                    callback.onError("" + response.getStatusCode());
                }
            } else {
                try {
                    if (!activity.isFinishing())
                        progress.dismiss();

                }catch(Exception e) {
                    e.printStackTrace();
                }
                callback.onError("An error has occured, try again later");
            }
        }catch (Exception e) {
            e.printStackTrace();
            try {
                if (!activity.isFinishing())
                    progress.dismiss();

            }catch(Exception e0) {
                e0.printStackTrace();
            }
            // failed means onPreExecute already sent an error, so no second one goes out here.
            if (callback != null && !failed)
                callback.onError("An error has occured, try again later");
        }
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                progress = ProgressHelper.showProgress(activity);
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                // The error goes out here directly; doInBackground then returns at once because
                // failed is set.
                callback.onError("");
            }
        } catch(Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
