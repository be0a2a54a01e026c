/*
 * Sends one transaction, optionally with a photo, to the banking server and reports the server's
 * verdict to a TransactionCallback. onPreExecute checks the network and shows a progress dialog
 * unless silent. When an image Uri is given, doInBackground shrinks and encodes the image. It then
 * builds the JSON body and posts it with cookie and Authorization headers. onPostExecute dismisses
 * the dialog and maps the parsed reply to onSuccess or onFailure. A reply in the 200 to 399 range
 * still ends in onFailure when the parsed ApiError reports an error.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.EncodedImage;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class TransactionSubmitTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean finished = false;
    boolean failed = false;
    /**
     * Separates the no-network case from other failures. onPostExecute checks it before anything
     * else and then skips the dialog and the callbacks.
     */
    boolean offline = false;
    LayoutInflater inflater;
    Activity activity;
    TransactionCallback callback;
    String sessionToken;
    HttpResponse response;
    ACProgressFlower progressDialog;

    String subCategoryId;
    String description;
    String amount;
    String currency;
    String transactionDate;
    /**
     * Optional. When it is null, the transaction is sent without a transactionImage field.
     */
    Uri imageUri;

    /**
     * Set only for a 200 to 399 reply. onPostExecute checks hasError on it before choosing a
     * callback.
     */
    ApiError parsedResult;
    boolean silent;

    public TransactionSubmitTask(Activity activity,
                                 String transactionDate,
                                 String amount,
                                 String currency,
                                 String description,
                                 String subcategoryId,
                                 Uri imageUri,
                                 RelativeLayout relativeLayout,
                                 boolean silent,
                                 TransactionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.sessionToken = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);

        this.transactionDate = transactionDate;
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.subCategoryId = subcategoryId;
        this.imageUri = imageUri;

        this.silent = silent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = true;
        finished = false;
        failed = false;

    }

    /**
     * Decodes the file at full size and scales it to fit the given width and height with
     * BankingUtils.scaleBitmapBounded. It then returns a rotated copy so the picture is upright.
     */
    private Bitmap loadRotatedBitmap(String path, int widht, int height) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
        }
        // Orientation defaults to 1 when the tag is absent. That value matches no case below and
        // leaves the matrix unrotated.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

        // Rotate according to the EXIF orientation
        Matrix matrix = new Matrix();
        // EXIF values 8, 3 and 6 mean the picture is turned by 270, 180 and 90 degrees. Any other
        // value, including the mirrored ones, keeps the image as decoded.
        switch (orientation) {

            case 8:
                matrix.postRotate(270);
                break;
            case 3:
                matrix.postRotate(180);
                break;
            case 6:
                matrix.postRotate(90);
                break;
        }

        BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
        btmapOptions.inJustDecodeBounds = false;
        btmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        btmapOptions.inDither = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap scaled = BankingUtils.scaleBitmapBounded(bitmap, widht, height);

        // The true flag filters the rotated copy. A 90 or 270 degree turn swaps width and height,
        // so 640x480 becomes 480x640.
        Bitmap rotatedBitmap = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(),
                matrix, true);
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

        return rotatedBitmap;
    }

    private String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 5 gives a very small, coarse JPEG. NO_WRAP below keeps the Base64 text on one
        // line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
        byte[] b = baos.toByteArray();

        // Save Your Bit Map in base 64 in a String==> encodedImage
        String encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);

        return encodedImage;
    }

    /**
     * Maps a Uri to a file path. When the query returns a cursor, it reads the DATA column of the
     * first row. Otherwise it falls back to the Uri's own path.
     */
    private String resolveFilePath(Uri data) {
        String path = "";
        Cursor cursor = activity.getContentResolver().query(data, null, null, null, null);
        if (cursor == null) {
            path = data.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
        return path;
    }

    /**
     * Clears the activity. attach must restore it before doInBackground, which needs it for the
     * cache directory, the Compressor and the access token, and before onPostExecute dismisses the
     * dialog.
     */
    public void detach() {
        activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        if (!failed) {
            try {


                JSONObject jsonObject = new JSONObject();
                jsonObject.put("subCategoryID", subCategoryId);
                // Thousands separators are removed, so 1,250.50 is sent as 1250.50. The other
                // fields are sent as given.
                jsonObject.put("transactionAmount", amount.replace(",", ""));
                jsonObject.put("transactionCurrency", currency);
                jsonObject.put("transactionDescription", description);
                jsonObject.put("transactionDate", transactionDate);

                if (imageUri != null) {

                    // The Uri content is copied to a File for Compressor. Compressor then writes a
                    // WEBP of at most 640x480 at quality 80 to the app's cache, deleted once read.
                    File imageCompressFile = BankingUtils.copyUriToFile(activity.getApplicationContext(), imageUri);
                    File compressedImageFile = new Compressor(activity)
                            .setMaxWidth(640)
                            .setMaxHeight(480)
                            .setQuality(80)
                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                            .setDestinationDirectoryPath(new File(activity.getCacheDir(), "compressed").getAbsolutePath())
                            .compressToFile(imageCompressFile);

                    Uri realUri = Uri.fromFile(compressedImageFile);
                    EncodedImage encodedImage = BankingUtils.compressImage(activity, realUri);
                    compressedImageFile.delete();
                    encodedImage.encode();
                    String encodedImgStr = encodedImage.getData();
                    JSONObject image = new JSONObject();
                    // Trimming and stripping CR and LF keep the data a single line of Base64 in
                    // the JSON value.
                    image.put("data", encodedImgStr.trim().replaceAll("\n", "").replaceAll("\r", ""));
                    image.put("extension", "jpg");
                    jsonObject.put("transactionImage", image);
                }
                // Each stored cookie is followed by a semicolon and the token cookie is appended.
                // The access token goes in the Authorization header.
                String COOKIES_HEADER = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    COOKIES_HEADER += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Cookie", COOKIES_HEADER + EbankingLoginChooser.tokenCookie);
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.requestObject(jsonObject, headers, "https://e-banking.example/New-IB/transactions", "POST");
                // If the request or the image steps throw, parsedResult stays null and response
                // may stay null too. onPostExecute decides how that is reported.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    result = response.getBody();
                    parsedResult = new ApiError();
                    if (!isCancelled())
                        parsedResult = ApiError.parse(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String r) {
        super.onPostExecute(r);
        if (offline) {
            loading = false;
            return;
        }
        try {

            try {
                // Inside its own try, so a missing dialog, as when silent, does not keep the
                // callbacks from running.
                if (!activity.isFinishing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading = false;
            if (callback != null) {
                // A 200 to 399 reply whose ApiError reports an error goes to onFailure with its
                // message. Otherwise the ApiError itself is passed to onSuccess.
                if (parsedResult != null) {
                    if (parsedResult.hasError())
                        callback.onFailure(parsedResult.getMessage());
                    else
                        callback.onSuccess(parsedResult);
                } else {
                    // Reached for a status outside 200 to 399, so 500 sends the text 500. When the
                    // request threw before any response, getStatusCode throws here and the outer
                    // catch sends the generic message instead.
                    callback.onFailure(response.getStatusCode() + "");
                }
            } else {
                callback.onFailure("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception above ends here and leads to onFailure with the generic message,
            // including one thrown by the callback itself.
            callback.onFailure("An error has occured, try again later");
        }

    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // When offline, this sets failed and calls onFailure(""). onPostExecute still runs
            // later but does not call the callback again.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            } else {
                failed = true;
                offline = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onFailure("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public interface TransactionCallback {
        void onSuccess(Object result);

        void onFailure(Object errorMessage);
    }

}
