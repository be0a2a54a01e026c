/*
 * Shows the detail screen for one product. It reads a serialized CategoryNode from the launching
 * Intent, themes the header, link buttons and dividers, shows one of four link bars based on the
 * node's type and links, and inflates a tappable tile for each related item. ProductContentTask
 * then posts the node id to the GetProductContentsJSON service on a background thread and stores
 * the returned HTML in the shared contentHtml field. Back on the UI thread it renders that HTML in
 * the WebView. onClick sends each button to a browser URL, the APR details screen, the loan
 * simulator, or back, and every view lookup depends on initViews running after setContentView.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.CategoryNode;
import com.norletec.application.model.ContentBlock;
import com.norletec.application.model.Product;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ProgressHelper;

import org.json.JSONObject;

public class NonEbanking_ProductsDetailsActivity extends GlobalActivity implements
        View.OnClickListener {
    /**
     * Kept as a Context alias so the anonymous listeners and the inner task can reach the activity
     * without qualifying this.
     */
    Activity activity = this;
    LinearLayout backButton;
    TextView headerTitleView, simulateWithoutBtn, aprWithoutSimBtn, moreInfoWithoutBtn, moreInfoWithoutSimBtn, moreInfoWithout2Btn, moreInfoWithBtn, aprWithBtn,
            simulateWithBtn;

    LinearLayout thatsNotAllLayout, clickableLinksWithAprLin, clickableLinksWithoutSimLin, clickableLinksWithoutAprLin, clickableLinksWithout2BtnsLin, relatedLayout;

    ACProgressFlower progressFlower;
    RelativeLayout rootLayout, headerLayout;
    TextView productTitleView, notAllText;

    WebView webView;

    CategoryNode productBean;
    /**
     * These start as empty strings, so with no downloaded content the page body is empty and the
     * string calls in onPostExecute still work.
     */
    String productId = "", productTitle = "", imageUrl = "", contentHtml = "";

    ContentBlock relatedBean;
    Product extrasBean;
    ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    View dividerView1, dividerView2, dividerView3, dividerView4;

    ImageView logoView;
    boolean isLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.non_ebanking_product_details_act);
        initViews();

    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog if the activity is destroyed while the content task is still
        // running, so the dialog window does not outlive its activity.
        if (progressFlower != null && progressFlower.isShowing()) {
            progressFlower.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Expects a body like {"d":{"Content":"<p>..</p>"}} and returns the Content string. A body
     * without "d" yields "", while non-JSON text or a "d" without "Content" throws, and the
     * background task catches that.
     */
    private String parseContent(String resultStr) throws Exception {
        JSONObject responseJson = new JSONObject(resultStr);
        if(responseJson.has("d")){
            return responseJson.getJSONObject("d").getString("Content");
        }
        return "";
    }


    private void initViews() {

        headerLayout = (RelativeLayout)findViewById(R.id.headerRel);
        // The stored preference is a drawable resource id kept as text. A non-numeric value makes
        // parseInt throw inside onCreate.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).
                getPref(AppPreferences.headerBackgroundKey)));


        webView = (WebView) findViewById(R.id.webView);
        productTitleView= (TextView) findViewById(R.id.productTitleTxt);
        // The title text is still set later, but the header title is the one the user sees.
        productTitleView.setVisibility(View.GONE);

        /*<!-- with & without SIM -->*/
        simulateWithBtn = (TextView) findViewById(R.id.simulateBtnWith);
        simulateWithBtn.setOnClickListener(this);
        moreInfoWithBtn = (TextView) findViewById(R.id.moreInfoBtnWith);
        moreInfoWithBtn.setOnClickListener(this);

        moreInfoWithout2Btn = (TextView) findViewById(R.id.moreInfoBtnWithout2);
        moreInfoWithout2Btn.setOnClickListener(this);

        moreInfoWithoutSimBtn = (TextView) findViewById(R.id.moreInfoBtnWithoutSIM);
        moreInfoWithoutSimBtn.setOnClickListener(this);
        aprWithBtn = (TextView) findViewById(R.id.APR_BtnWith);
        aprWithBtn.setOnClickListener(this);
        aprWithoutSimBtn = (TextView) findViewById(R.id.APRBtnWithoutSIM);
        aprWithoutSimBtn.setOnClickListener(this);

        simulateWithoutBtn = (TextView) findViewById(R.id.simulateBtnWithout);
        simulateWithoutBtn.setOnClickListener(this);
        moreInfoWithoutBtn = (TextView) findViewById(R.id.moreInfoBtnWithout);
        moreInfoWithoutBtn.setOnClickListener(this);
        // Only one of these four link bars is made visible, chosen further down from the product's
        // type and links.
        clickableLinksWithAprLin = (LinearLayout) findViewById(R.id.clickableLinksLinWithAPR);
        clickableLinksWithoutAprLin = (LinearLayout) findViewById(R.id.clickableLinksLinWithoutAPR);
        clickableLinksWithoutSimLin = (LinearLayout) findViewById(R.id.clickableLinksLinWithoutSIM);
        clickableLinksWithout2BtnsLin = (LinearLayout) findViewById(R.id.clickableLinksLinWithout2Btns);

        thatsNotAllLayout = (LinearLayout) findViewById(R.id.thatsNotAllLin);


        logoView = (ImageView)findViewById(R.id.logo);
        logoView.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        notAllText = (TextView)findViewById(R.id.tvNotAll);
        dividerView1= findViewById(R.id.view);
        dividerView2= findViewById(R.id.view1);
        dividerView3= findViewById(R.id.view2);
        dividerView4= findViewById(R.id.view3);
        // Each bar gets its own getBorderBackground call rather than one shared reference.
        clickableLinksWithAprLin.setBackground(AgeThemeResources.getBorderBackground(activity));
        clickableLinksWithoutAprLin.setBackground(AgeThemeResources.getBorderBackground(activity));
        clickableLinksWithoutSimLin.setBackground(AgeThemeResources.getBorderBackground(activity));
        clickableLinksWithout2BtnsLin.setBackground(AgeThemeResources.getBorderBackground(activity));

        simulateWithBtn.setTextColor(AgeThemeResources.getTierRedColor(activity));
        moreInfoWithBtn.setTextColor(AgeThemeResources.getTierRedColor(activity));
        moreInfoWithout2Btn.setTextColor(AgeThemeResources.getTierRedColor(activity));
        moreInfoWithoutSimBtn.setTextColor(AgeThemeResources.getTierRedColor(activity));
        aprWithBtn.setTextColor(AgeThemeResources.getTierRedColor(activity));
        aprWithoutSimBtn.setTextColor(AgeThemeResources.getTierRedColor(activity));
        simulateWithoutBtn.setTextColor(AgeThemeResources.getTierRedColor(activity));
        moreInfoWithoutBtn.setTextColor(AgeThemeResources.getTierRedColor(activity));
        notAllText.setTextColor(AgeThemeResources.getTierRedColor(activity));
        dividerView1.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));
        dividerView2.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));
        dividerView3.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));
        dividerView4.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));

        // The launching Intent must carry extras with a serialized CategoryNode under "node2Bean";
        // without it the else branch at the end shows a toast and closes the screen.
        productBean = (CategoryNode) getIntent().getExtras().getSerializable("node2Bean");
        if (productBean != null) {
            productId = productBean.getId();
            productTitle = productBean.getTitle();
            imageUrl  = productBean.getImageUrl();
            rootLayout  = (RelativeLayout) findViewById(R.id.db1_root);

            backButton = (LinearLayout) findViewById(R.id.backBtn);
            backButton.setOnClickListener(this);
            headerTitleView = (TextView) findViewById(R.id.headerTitle);
            headerTitleView.setText(productTitle);

            productTitleView.setText(productTitle);
            // Show the link bar that matches the product type and whether it has links
            if (productBean.getType().equals("0")) {
                // getType() and getLinks() must be non-null because equals is called on them. Type
                // "0" with no links shows the two-button bar, type "0" with links shows the bar
                // without APR, any other type with no links shows the bar without SIM, and any
                // other type with links, e.g. type "1" and links "x", shows the bar with APR.
                if (productBean.getLinks().equals("")) {
                    clickableLinksWithAprLin.setVisibility(View.GONE);
                    clickableLinksWithoutAprLin.setVisibility(View.GONE);
                    clickableLinksWithoutSimLin.setVisibility(View.GONE);
                    clickableLinksWithout2BtnsLin.setVisibility(View.VISIBLE);
                } else {
                    clickableLinksWithAprLin.setVisibility(View.GONE);
                    clickableLinksWithoutAprLin.setVisibility(View.VISIBLE);
                    clickableLinksWithoutSimLin.setVisibility(View.GONE);
                    clickableLinksWithout2BtnsLin.setVisibility(View.GONE);
                }
            } else {
                if (productBean.getLinks().equals("")) {
                    clickableLinksWithAprLin.setVisibility(View.GONE);
                    clickableLinksWithoutAprLin.setVisibility(View.GONE);
                    clickableLinksWithoutSimLin.setVisibility(View.VISIBLE);
                    clickableLinksWithout2BtnsLin.setVisibility(View.GONE);
                } else {

                    clickableLinksWithAprLin.setVisibility(View.VISIBLE);
                    clickableLinksWithoutAprLin.setVisibility(View.GONE);
                    clickableLinksWithoutSimLin.setVisibility(View.GONE);
                    clickableLinksWithout2BtnsLin.setVisibility(View.GONE);
                }
            }


            // The background-image preference also holds a drawable resource id, used as the
            // placeholder while loading, for an empty URI and on failure.
            int loader = Integer.parseInt(AppPreferences.getInstance(activity).getPref(
                    AppPreferences.backgroundImgKey));
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

            // IN_SAMPLE_INT decodes at a power-of-two reduced size, and RGB_565 uses two bytes per
            // pixel instead of four. Both keep the related-item thumbnails small in the memory and
            // disk caches.
            displayOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheInMemory(true).showImageOnLoading(loader)
                    .showImageForEmptyUri(loader).showImageOnFail(loader)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();


            relatedLayout = (LinearLayout) findViewById(R.id.relatedLin);

            // A null list hides the whole related section, while an empty list leaves it visible
            // with no tiles.
            if (productBean.getRelatedItems() == null) {
                thatsNotAllLayout.setVisibility(View.GONE);
            }
            if (productBean.getRelatedItems() != null) {
                for (int i = 0; i < productBean.getRelatedItems().size(); i++) {
                    // Inflating with a null parent means the tile's root layout params from XML
                    // are not applied until addView gives it the container's defaults.
                    LayoutInflater layoutInflater = LayoutInflater.from(activity);
                    View layout = layoutInflater.inflate(
                            R.layout.related_inf2, null);
                    TextView relatedTxt = (TextView) layout
                            .findViewById(R.id.title_related);
                    ImageView relatedImg = (ImageView) layout
                            .findViewById(R.id.img_related);

                    relatedTxt.setText(productBean.getRelatedItems().get(i).getFooter());


                    // The item's subtitle holds the image URL. When it is "", the tile falls back
                    // to the product's own image, so an item with subtitle "" and product image
                    // "a.png" loads "a.png".
                    String nodeImage = imageUrl;
                    if (!productBean.getRelatedItems().get(i).getSubtitle().equals("")) {
                        nodeImage = productBean.getRelatedItems().get(i).getSubtitle();
                    }
                    imageLoader.displayImage(nodeImage, relatedImg, displayOptions,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                              FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, final View view,
                                              Bitmap loadedImage) {

                                    // Stretch the caption over the loaded image with a dark overlay
                                    view.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            int imageWidth = view.getHeight();
                                            int scaledWidth = view.getWidth();
                                            // Assumes the image sits directly in a RelativeLayout
                                            // whose child at index 1 is the caption TextView; any
                                            // other tile layout would throw ClassCastException
                                            // here.
                                            TextView txt = (TextView) ((RelativeLayout) view
                                                    .getParent())
                                                    .getChildAt(1);
                                            txt.setBackgroundColor(Color
                                                    .parseColor("#88000000"));
                                            android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt
                                                    .getLayoutParams();
                                            params.height = imageWidth;
                                            params.width = scaledWidth;

                                        }
                                    });

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                    // Tags carry each item's data to the click listener. The item's getTitle value
                    // is what the next screen receives as "id", and its footer is sent as "title".
                    layout.setTag(R.id.acc_data, productBean.getRelatedItems().get(i).getTitle());
                    layout.setTag(R.id.login_image, nodeImage);
                    layout.setTag(R.id.routine_arg_statement, productBean.getRelatedItems().get(i).getFooter());

                    // Each tile gets its own listener instance, but the values come from the view
                    // tags, not from the loop index.
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String id = (String) v.getTag(R.id.acc_data);
                            String title = (String) v.getTag(R.id.routine_arg_statement);
                            String img = (String) v.getTag(R.id.login_image);
                            Intent intent = new Intent(activity,
                                    Products_Related_Details_Activity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("title", title);
                            intent.putExtra("img", img);
                            startActivity(intent);
                        }
                    });

                    // Tiles are appended in list order, so the related section mirrors the order
                    // of getRelatedItems().
                    relatedLayout.addView(layout);

                }
            }

            // Started only after the views, link bars and tiles are set up, so onPostExecute
            // always finds the WebView ready.
            new ProductContentTask().execute();
        } else {
            AppHelper.showToast(activity, "No data found.");
            finish();
        }
    }

    /**
     * A non-static inner task, so it reads productId and writes contentHtml directly on the
     * activity instead of passing them through its parameters and result.
     */
    class ProductContentTask extends AsyncTask<Void, Void, String> {

        /**
         * Any network or parsing exception is printed and leaves contentHtml unchanged. The method
         * always returns null because onPostExecute reads the field, not the result.
         */
        @Override
        protected String doInBackground(Void... params) {

            try{
                JSONObject requestJson = new JSONObject();
                requestJson.put("ID",productId);
                //Post Web service Call
                String resultStr=CookieStore2.postJsonRequest(requestJson, AppConstants.WEB_SERVICE_URL+"/GetProductContentsJSON");
                contentHtml =parseContent(resultStr);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                //Display web view content & cancel progressbar dialog
                String textSize = "medium";
                if(AppHelper.isTablet(activity)){
                    textSize = "x-large";
                }
                if(AppHelper.isTablet(activity)){
                    // replaceAll treats the first argument as a regex, and this one has no special
                    // characters. On tablets every inline "font-size: 12px;" becomes x-large so
                    // those rules match the body size.
                    contentHtml = contentHtml.replaceAll("font-size: 12px;", "font-size: x-large;");
                }else{
                    contentHtml = contentHtml.replaceAll("font-size: 12px;","font-size: 12px;");
                }

                webView.loadDataWithBaseURL(null,
                        "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/regular.otf\")}body {font-family: MyFont;font-size: "+textSize+";}</style></head><body>" + contentHtml
                                + "</body></html>", "text/html", "utf-8",
                        "about:blank");
                // The dialog is skipped when the activity is already finishing, because onDestroy
                // dismisses it then.
                if(!activity.isFinishing()){
                    progressFlower.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The spinner is shown only when a network is available. Otherwise a toast is
                // shown, yet the task still goes on to doInBackground.
                if (AppHelper.isNetworkAvailable(activity)) {
                    progressFlower= ProgressHelper.showProgress(activity);
                } else {
                    AppHelper.showNoInternetToast(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One handler serves the back button and the eight link buttons across the four bars. Related
     * tiles use their own listeners instead.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.backBtn:
            finish();
            break;

        case R.id.moreInfoBtnWith:
            // The URL must be non-null and non-empty. Otherwise a toast is shown, and a valid URL
            // is handed to whatever app handles ACTION_VIEW for it.
            if (productBean.getMoreInfoUrl() != null && !productBean.getMoreInfoUrl().equals("")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(productBean.getMoreInfoUrl() )));
            } else {
                AppHelper.showToast(activity, "Invalid URL");
            }
            break;

        // Opens the APR details screen with the product's id, image URL and title as extras.
        case R.id.APR_BtnWith:

            Intent myProducts_intent = new Intent(activity,
                    APR_Products_Details_Activity.class);

            myProducts_intent.putExtra("id", productBean.getId());
            myProducts_intent.putExtra("image", productBean.getImageUrl());
            myProducts_intent.putExtra("title", productTitle);
            startActivity(myProducts_intent);
            break;

        // Identical to the APR button on the other bar, so both bars lead to the same screen with
        // the same extras.
        case R.id.APRBtnWithoutSIM:

            myProducts_intent = new Intent(activity,
                    APR_Products_Details_Activity.class);

            myProducts_intent.putExtra("id", productBean.getId());
            myProducts_intent.putExtra("image", productBean.getImageUrl());
            myProducts_intent.putExtra("title", productTitle);
            startActivity(myProducts_intent);

            break;

        // The simulator is opened for a result with request code 2222, flagged as coming from
        // products and with its header hidden.
        case R.id.simulateBtnWith:
            Intent loanSimulator_intent = new Intent(activity,
                    LoanSimulatorsActivity.class);
            loanSimulator_intent.putExtra("isFromProducts", true);
            loanSimulator_intent.putExtra("isHeaderVisible",false);
            startActivityForResult(loanSimulator_intent, 2222);

            break;

        // Same launch as the simulate button on the other bar, with the same flags and request
        // code.
        case R.id.simulateBtnWithout:
            loanSimulator_intent = new Intent(activity,
                    LoanSimulatorsActivity.class);
            loanSimulator_intent.putExtra("isFromProducts", true);
            loanSimulator_intent.putExtra("isHeaderVisible",false);
            startActivityForResult(loanSimulator_intent, 2222);
            break;

        // Each of the four more-info buttons repeats the same URL check and browser launch, so a
        // change to one should be made to all four.
        case  R.id.moreInfoBtnWithout:
            if (productBean.getMoreInfoUrl() != null && !productBean.getMoreInfoUrl().equals("")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(productBean.getMoreInfoUrl())));
            } else {
                AppHelper.showToast(activity, "Invalid URL");
            }
            break;

        case R.id.moreInfoBtnWithout2:
            if (productBean.getMoreInfoUrl() != null && !productBean.getMoreInfoUrl().equals("")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(productBean.getMoreInfoUrl())));
            } else {
                AppHelper.showToast(activity, "Invalid URL");
            }
            break;

        case R.id.moreInfoBtnWithoutSIM:
            if (productBean.getMoreInfoUrl() != null && !productBean.getMoreInfoUrl().equals("")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(productBean.getMoreInfoUrl())));
            } else {
                AppHelper.showToast(activity, "Invalid URL");
            }
            break;

        }
    }

}
