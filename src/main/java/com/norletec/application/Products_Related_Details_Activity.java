/*
 * Shows the details of one related product. The title and image URL come from the intent extras.
 * The HTML body is fetched from the web service by product id. setupViews loads the image through
 * ImageLoader and resizes its view once the bitmap arrives. It then starts ProductContentTask.
 * That task posts {"ID": id} to GetProductContentsJSON and reads d.Content from the reply. It
 * wraps the result in a styled HTML page for the WebView. If the content is empty, a toast is
 * shown and the activity closes.
 */
package com.norletec.application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ProgressHelper;

import org.json.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class Products_Related_Details_Activity extends GlobalActivity implements View.OnClickListener{

    Activity activity = this;
    WebView webView;
    LinearLayout backButton;
    RelativeLayout rootLayout;
    TextView titleView;
    TextView titleView2;
    /**
     * These default to empty strings; content stays "" whenever the request or parsing fails, and
     * that empty value drives the "No data found" path.
     */
    String productId = "";
    String productTitle = "";
    String imageUrl = "";
    String content = "";
    ImageView productImage;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    LinearLayout.LayoutParams imageLayoutParams;
    ACProgressFlower progressDialog;

    private void setupViews() {

        titleView = findViewById(R.id.headerTitle);
        titleView2 = findViewById(R.id.headerTitle2);
        productImage = findViewById(R.id.productImgDetails);

        rootLayout = findViewById(R.id.db1_root);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        webView = findViewById(R.id.webView);

        Bundle extras = getIntent().getExtras();
        // The intent must carry the "id", "title" and "img" extras; with no extras bundle,
        // getString is called on null and creation fails.
        productId = extras.getString("id");
        productTitle = extras.getString("title");
        imageUrl = extras.getString("img");
        titleView2.setText(productTitle);


        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(activity);
        imageLoader.init(config);

        // The default_img placeholder covers loading, failure and an empty URI. Images are cached
        // in memory and on disk. IN_SAMPLE_INT decodes at a power-of-two subsample, and RGB_565
        // stores two bytes per pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).showImageOnLoading(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The cast requires the image's parent to be a LinearLayout; the listener below changes
        // this same params object to resize the view.
        imageLayoutParams = (LinearLayout.LayoutParams) productImage.getLayoutParams();

        imageLoader.displayImage(imageUrl, productImage, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A non-null bitmap sets height = bitmapHeight × screenWidth / 1.2 / bitmapWidth.
                // For example, a 600-wide, 400-high image on a 1080-wide screen gives 400 × 1080 /
                // 1.2 / 600 = 600 px.
                if (loadedImage != null) {
                    // Scale the image height to the screen width, keeping the aspect ratio
                    if (!imageUrl.equals(""))
                        imageLayoutParams.height = (int) ((loadedImage.getHeight() * AppHelper.getScreenWidth(activity))
                                / 1.2 / loadedImage.getWidth());
                } else {
                    // Without a bitmap the height falls back to the screen height divided by 2.3,
                    // so a 1920 px screen gives (int) 834.78 = 834 px.
                    imageLayoutParams.height = (int) (AppHelper.getScreenHeight(activity) / 2.3);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
        });

        // The content request runs independently of the image load; either may finish first.
        new ProductContentTask().execute();
    }

    /**
     * Fetches the product's HTML on a background thread and renders it on the UI thread. The whole
     * outcome is passed through the content field, not through the task result.
     */
    class ProductContentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // A progress dialog is shown only when the network is reported available.
                // Otherwise a no-connection message appears, but doInBackground still runs.
                if (AppHelper.isNetworkAvailable(activity)) {
                    progressDialog = ProgressHelper.showProgress(activity);
                } else {
                    AppHelper.showNoConnectionMessage(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                JSONObject object = new JSONObject();
                object.put("ID", productId);

                String response = CookieStore2.post(object,
                        AppConstants.WEB_SERVICE_URL + "/GetProductContentsJSON");

                // Any network or JSON exception is caught below, so content keeps "" and
                // onPostExecute takes the no-data branch.
                content = parseContent(response);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned value is always null; onPostExecute reads the content field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (!content.equals("")) {
                    // This sets the body's CSS font size: "medium" on phones and "x-large" on
                    // tablets.
                    String size = "medium";
                    if (AppHelper.isTablet(activity))
                        size = "x-large";
                    // On tablets, each inline "font-size: 12px;" becomes "font-size: large;". The
                    // phone branch replaces the text with itself, so phone content is unchanged.
                    if (AppHelper.isTablet(activity))
                        content = content.replaceAll("font-size: 12px;", "font-size: large;");
                    else
                        content = content.replaceAll("font-size: 12px;", "font-size: 12px;");

                    // The page is loaded with a null base URL and about:blank as its history URL.
                    // The MyFont face points to regular.otf in the app's assets. Every
                    // "</span></em></p>" sequence is stripped from the content before it is
                    // embedded.
                    webView.loadDataWithBaseURL(null, "<html><head>" +
                            "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/regular.otf\")}body {font-family: MyFont;font-size: "
                            + size + ";}</style>" +
                            "</head><body>" + content.replace("</span></em></p>", "") + "</body></html>", "text/html", "utf-8", "about:blank");
                } else {
                    // With no content, the dialog is dismissed (if one was shown) before finish(),
                    // because the check after this block skips the dismiss once the activity is
                    // finishing.
                    AppHelper.showToast(activity, "No data found.");
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    finish();
                }

                // The dismiss is skipped once the activity is finishing; the empty-content path
                // above dismisses before calling finish().
                if (!activity.isFinishing())
                    progressDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The reply must be a JSON object. When it has a "d" object, that object's "Content"
         * string is returned. Without "d" the result is "". A "d" without "Content" makes
         * getString throw, and the caller treats that as no data.
         */
        private String parseContent(String result) throws Exception {
            String response = "";

            JSONObject object = new JSONObject(result);
            if (object.has("d")) {
                JSONObject rootObj = object.getJSONObject("d");
                response = rootObj.getString("Content");
            }

            return response;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before setupViews looks up views and starts the image and content
        // loads.
        setContentView(R.layout.products_related_details_act);
        setupViews();
    }
}
