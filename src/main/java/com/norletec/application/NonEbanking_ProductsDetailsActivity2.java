/*
 * Shows one product's detail page from a ProductBean passed in the launching intent under "bean".
 * onCreate sets the layout and calls initViews. initViews themes the views, picks one of four link
 * bars from the product type and simulator id, builds a tappable tile for each related item, and
 * then starts ContentTask. ContentTask posts the product id to the GetProductContentsJSON service
 * off the main thread, and parseContent stores the returned HTML in the shared content field.
 * onPostExecute wraps that HTML, or the product summary when it is empty, in a styled page for the
 * WebView, while onClick routes the link-bar buttons to the simulator, the APR details or the
 * product's more-info URL.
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

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.ContentBlock;
import com.norletec.application.model.Product;
import com.norletec.application.model.ProductBean;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ProgressHelper;

import org.json.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NonEbanking_ProductsDetailsActivity2 extends GlobalActivity implements View.OnClickListener {
	Activity activity = this;
	ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	ACProgressFlower progressDialog;
	ProductBean product;

	boolean hasLoaded;
	/**
	 * content starts empty and is replaced only by parseContent or the summary fallback.
	 * productId, productName and imageUrl are copied from the bean in initViews before ContentTask
	 * reads productId.
	 */
	String content = "", productId = "", productName = "", imageUrl = "";

	LinearLayout linksWithoutSim, linksWithApr, linksWithoutApr, relatedLayout, notAllLayout, linksWithout2Btns, backBtn;

	TextView notAllText, headerTitle, simulateBtnWith;
    TextView moreInfoBtnWith;
    TextView productTitle;
    TextView aprBtnWith;
    TextView simulateBtnWithout;
    TextView moreInfoBtnWithout2;
    TextView moreInfoBtnWithoutSim;
    TextView aprBtnWithoutSim;
    TextView moreInfoBtnWithout;
	WebView webView;

	ContentBlock productInfo;
    View dividerView2;
	View dividerView1;
	RelativeLayout headerLayout, db1Root;

	Product relatedProduct;
    View dividerView3;
    View dividerView4;
    ImageView logoView;
    /**
     * Runs on the ContentTask worker thread. It expects a JSON object whose "d" member holds a
     * "Content" string. A response without "d" yields empty content, which sends onPostExecute to
     * the summary fallback. Any parse failure is only printed and leaves content at its previous
     * value, which is the initial empty string on the first load.
     */
    private void parseContent(String resultStr) {

		try {
			JSONObject responseJson = new JSONObject(resultStr);

			if (responseJson.has("d")) {
				JSONObject d = responseJson.getJSONObject("d");

				content = d.getString("Content");

			} else {
				content = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must run after setContentView, because every view is looked up by id in that layout. The
	 * header background preference holds a drawable resource id stored as a decimal string, and
	 * Integer.parseInt throws if it is missing or not numeric.
	 */
	private void initViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

		webView = (WebView) findViewById(R.id.webView);
		productTitle = (TextView) findViewById(R.id.productTitleTxt);
		productTitle.setVisibility(View.GONE);
		simulateBtnWith = (TextView) findViewById(R.id.simulateBtnWith);
		simulateBtnWith.setOnClickListener(this);
		moreInfoBtnWith = (TextView) findViewById(R.id.moreInfoBtnWith);
		moreInfoBtnWith.setOnClickListener(this);
		moreInfoBtnWithout2 = (TextView) findViewById(R.id.moreInfoBtnWithout2);
		moreInfoBtnWithout2.setOnClickListener(this);

		moreInfoBtnWithoutSim = (TextView) findViewById(R.id.moreInfoBtnWithoutSIM);
		moreInfoBtnWithoutSim.setOnClickListener(this);
		aprBtnWith = (TextView) findViewById(R.id.APR_BtnWith);
		aprBtnWith.setOnClickListener(this);
		aprBtnWithoutSim = (TextView) findViewById(R.id.APRBtnWithoutSIM);
		aprBtnWithoutSim.setOnClickListener(this);
		simulateBtnWithout = (TextView) findViewById(R.id.simulateBtnWithout);
		simulateBtnWithout.setOnClickListener(this);
		moreInfoBtnWithout = (TextView) findViewById(R.id.moreInfoBtnWithout);
		moreInfoBtnWithout.setOnClickListener(this);

		linksWithApr = (LinearLayout) findViewById(R.id.clickableLinksLinWithAPR);
		linksWithoutApr = (LinearLayout) findViewById(R.id.clickableLinksLinWithoutAPR);
		linksWithoutSim = (LinearLayout) findViewById(R.id.clickableLinksLinWithoutSIM);
		linksWithout2Btns = (LinearLayout) findViewById(R.id.clickableLinksLinWithout2Btns);
		notAllLayout = (LinearLayout) findViewById(R.id.thatsNotAllLin);

		logoView = (ImageView) findViewById(R.id.logo);

		notAllText = (TextView) findViewById(R.id.tvNotAll);

		dividerView1 = findViewById(R.id.view1);
		dividerView2 = findViewById(R.id.view2);
		dividerView3 = findViewById(R.id.view3);
		dividerView4 = findViewById(R.id.view4);

		logoView.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
		linksWithApr.setBackground(AgeThemeResources.getBorderBackground(activity));
		linksWithoutApr.setBackground(AgeThemeResources.getBorderBackground(activity));
		linksWithoutSim.setBackground(AgeThemeResources.getBorderBackground(activity));
		linksWithout2Btns.setBackground(AgeThemeResources.getBorderBackground(activity));

		simulateBtnWith.setTextColor(AgeThemeResources.getTierRedColor(activity));
		moreInfoBtnWith.setTextColor(AgeThemeResources.getTierRedColor(activity));

		moreInfoBtnWithout2.setTextColor(AgeThemeResources.getTierRedColor(activity));
		moreInfoBtnWithoutSim.setTextColor(AgeThemeResources.getTierRedColor(activity));
		aprBtnWith.setTextColor(AgeThemeResources.getTierRedColor(activity));
		aprBtnWithoutSim.setTextColor(AgeThemeResources.getTierRedColor(activity));
		simulateBtnWithout.setTextColor(AgeThemeResources.getTierRedColor(activity));
		moreInfoBtnWithout.setTextColor(AgeThemeResources.getTierRedColor(activity));
		notAllText.setTextColor(AgeThemeResources.getTierRedColor(activity));
		dividerView4.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));
		dividerView1.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));
		dividerView2.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));
		dividerView3.setBackgroundColor(AgeThemeResources.getTierRedColor(activity));

		// The launching intent must carry extras. When they hold no "bean", the else branch at the
		// end shows a toast and finishes the activity.
		Bundle b = getIntent().getExtras();
		product = (ProductBean) b.getSerializable("bean");

		if (product != null) {
			productId = product.getProductId();
			productName = product.getProductName();
			imageUrl = product.getImageUrl();

			db1Root = (RelativeLayout) findViewById(R.id.db1_root);

			backBtn = (LinearLayout) findViewById(R.id.backBtn);
			backBtn.setOnClickListener(this);

			headerTitle = (TextView) findViewById(R.id.headerTitle);

			headerTitle.setText(productName);
			productTitle.setText(productName);

			// Show the link bar matching the product type and whether it has a simulator
			if (product.getType().equals("0")) {
				// Exactly one of the four bars ends up visible. Example: type "0" with simulator
				// id "" shows linksWithout2Btns, and type "0" with a simulator shows
				// linksWithoutApr. Any other type shows linksWithoutSim without a simulator and
				// linksWithApr with one. getType and getSimulatorId must be non-null, since equals
				// is called on them.
				if (product.getSimulatorId().equals("")) {
					linksWithApr.setVisibility(View.GONE);
					linksWithoutApr.setVisibility(View.GONE);
					linksWithoutSim.setVisibility(View.GONE);
					linksWithout2Btns.setVisibility(View.VISIBLE);
				} else {
					linksWithApr.setVisibility(View.GONE);
					linksWithoutApr.setVisibility(View.VISIBLE);
					linksWithoutSim.setVisibility(View.GONE);
					linksWithout2Btns.setVisibility(View.GONE);
				}

			} else {
				if (product.getSimulatorId().equals("")) {
					linksWithApr.setVisibility(View.GONE);
					linksWithoutApr.setVisibility(View.GONE);
					linksWithoutSim.setVisibility(View.VISIBLE);
					linksWithout2Btns.setVisibility(View.GONE);
				} else {
					linksWithApr.setVisibility(View.VISIBLE);
					linksWithoutApr.setVisibility(View.GONE);
					linksWithoutSim.setVisibility(View.GONE);
					linksWithout2Btns.setVisibility(View.GONE);
				}
			}

			// Uses the same decimal resource-id preference scheme as the header. This drawable is
			// the placeholder shown while a related image loads, when it fails and when its URL is
			// empty.
			int backgroundRes = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey));

			imageLoader = ImageLoader.getInstance();
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(activity);
			imageLoader.init(config);
			// In-sample scaling and RGB_565 cut each decoded bitmap's memory, and memory plus disk
			// caching let repeated tiles reuse one download.
			displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheInMemory(true)
					.showImageOnLoading(backgroundRes)
					.showImageOnFail(backgroundRes)
					.showImageForEmptyUri(backgroundRes).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

			relatedLayout = (LinearLayout) findViewById(R.id.relatedLin);

			// With no related list the notAllLayout section is hidden. An empty but non-null list
			// keeps it visible with no tiles.
			if (product.getRelatedItems() == null) {
				notAllLayout.setVisibility(View.GONE);
			}

			if (product.getRelatedItems() != null) {
				for (int i = 0; i < product.getRelatedItems().size(); i++) {

					// Each related item becomes one inflated related_inf2 tile, appended to
					// relatedLayout in list order, with its footer as the visible title.
					View stickyView = LayoutInflater.from(activity).inflate(R.layout.related_inf2, null);

					TextView title = (TextView) stickyView.findViewById(R.id.title_related);
					final ImageView image = (ImageView) stickyView.findViewById(R.id.img_related);

					title.setText(product.getRelatedItems().get(i).getFooter());

					String relatedImageUrl;
					// A non-empty subtitle is used as the tile's image URL, and otherwise the tile
					// reuses the product's own image. Example: subtitle "" gives relatedImageUrl =
					// imageUrl.
					if (!product.getRelatedItems().get(i).getSubtitle().equals(""))
						relatedImageUrl = product.getRelatedItems().get(i).getSubtitle();
					else
						relatedImageUrl = imageUrl;
					imageLoader.displayImage(relatedImageUrl, image,
							displayOptions, new ImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri, final View view,
											  Bitmap loadedImage) {

									// Size the title overlay to cover the loaded image
									view.post(new Runnable() {
										@Override
										public void run() {
											// Posting defers this until the image view has been
											// laid out, so height and width are its measured size.
											// The parent's child at index 1 is cast to the
											// TextView overlay, so the tile layout must keep that
											// order. The overlay's existing layout params are
											// resized in place to the image size, and it gets a
											// translucent black background.
											int height = view.getHeight();
											int width = view.getWidth();

											RelativeLayout parent = (RelativeLayout) view.getParent();

											TextView overlay = (TextView) parent.getChildAt(1);
											overlay.setBackgroundColor(Color.parseColor("#88000000"));
											RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay
													.getLayoutParams();

											params.height = height;
											params.width = width;


										}
									});

								}

								// Cancel, failure and start need no handling, because the
								// placeholder from displayOptions stays in the image view.
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

							});

					// The tags carry each item's values into the click listener, so it needs no
					// loop index. The item's title goes out as the related id, the footer as the
					// title and the resolved image URL as the image.
					stickyView.setTag(R.id.acc_data, product.getRelatedItems().get(i).getTitle());
					stickyView.setTag(R.id.login_image, relatedImageUrl);
					stickyView.setTag(R.id.routine_arg_statement, product.getRelatedItems().get(i).getFooter());
					stickyView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String relatedId = (String) v.getTag(R.id.acc_data);
							String relatedTitle = (String) v.getTag(R.id.routine_arg_statement);
							String relatedImage = (String) v.getTag(R.id.login_image);

							Intent i = new Intent(activity, Products_Related_Details_Activity.class);
							i.putExtra("id", relatedId);
							i.putExtra("title", relatedTitle);
							i.putExtra("img", relatedImage);
							startActivity(i);

						}
					});

					relatedLayout.addView(stickyView);

				}
			}

			// Started last, once every view that onPostExecute touches has been looked up.
			new ContentTask().execute();
		} else {
			AppHelper.showToast(activity, "No data found.");
			finish();
		}

	}

	/**
	 * As an inner class it writes the activity's content field in the background and reads
	 * webView, product and progressDialog on the main thread afterwards.
	 */
	class ContentTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// The progress dialog is created only when a network is available. Without one a
				// toast is shown, and the request still runs.
				if (AppHelper.isNetworkAvailable(activity)) {
					progressDialog = ProgressHelper.showProgress(activity);
				} else {
					AppHelper.showNoInternetToast(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				// The request body is {"ID": productId}, posted to the service base URL plus
				// /GetProductContentsJSON. Any failure is printed, and content stays as it was.
				JSONObject requestJson = new JSONObject();
				requestJson.put("ID", productId);
				String resultStr = CookieStore2
						.postJson(
								requestJson,
								AppConstants.WEB_SERVICE_URL
										+ "/GetProductContentsJSON");

				parseContent(resultStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Always null; the result travels through the content field that parseContent sets.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
                String mediumOrXLarge;
                if (AppHelper.isTablet(activity)) {
                    mediumOrXLarge = "x-large";
                } else {
                    mediumOrXLarge = "medium";
                }

				// On tablets both the body's default size and the inline 12px sizes become
				// x-large. On phones the body default is medium and inline sizes stay at 12px.
				// Example: on a tablet, "font-size: 12px;" in the HTML becomes "font-size:
				// x-large;". replaceAll takes a regex, and this pattern has no special characters,
				// so it matches literally.
				if (AppHelper.isTablet(activity)) {
					content = content.replaceAll("font-size: 12px;",
							"font-size: x-large;");
				} else {
					content = content.replaceAll("font-size: 12px;",
							"font-size: 12px;");
				}

				// The HTML is wrapped in a page that declares a font from the app's bundled assets
				// as the body font. It loads with a null base URL and about:blank as the history
				// URL.
				if (!content.equals(""))
					webView.loadDataWithBaseURL(
							null,
							"<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/regular.otf\")}"
									+ "body {font-family: MyFont;font-size: "
									+ mediumOrXLarge
									+ ";"
									+ "}</style></head><body>"
									+ content
									+ "</body></html>", "text/html", "utf-8", "about:blank");
				else {
					// Empty service content falls back to the bean's summary with the same font
					// handling. A null summary leaves the WebView blank.
					if (product.getSummary() != null) {
						String sD = product.getSummary();
						content = sD;

						if (AppHelper.isTablet(activity)) {
							content = content.replaceAll("font-size: 12px;",
									"font-size: x-large;");
						} else {
							content = content.replaceAll("font-size: 12px;",
									"font-size: 12px;");
						}

						webView.loadDataWithBaseURL(
								null,
								"<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/regular.otf\")}"
										+ "body {font-family: MyFont;font-size: "
                                        + mediumOrXLarge
										+ ";"
										+ "}</style></head><body>"
										+ content
										+ "</body></html>", "text/html",
								"utf-8", "about:blank");
					}
				}
				// The dismiss is skipped once the activity is finishing, since its window is going
				// away.
				if (!activity.isFinishing())
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.backBtn:
				finish();
				break;
			// Both simulate buttons open the loan simulators with request code 2222, marked as
			// coming from products and with the header hidden.
			case R.id.simulateBtnWith:
			case R.id.simulateBtnWithout:
				Intent simulatorIntent = new Intent(activity, LoanSimulatorsActivity.class);
				simulatorIntent.putExtra("isFromProducts", true);
				simulatorIntent.putExtra("isHeaderVisible", false);
				startActivityForResult(simulatorIntent,2222);
				break;
			// All three more-info cases share one rule: a non-null, non-empty URL opens in an
			// external viewer through ACTION_VIEW, and anything else shows an "Invalid URL" toast.
			case R.id.moreInfoBtnWithout2:
				if (product.getMoreInfoUrl() != null && !product.getMoreInfoUrl().equals(""))
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(product.getMoreInfoUrl())));
				else
					AppHelper.showToast(activity, "Invalid URL");
				break;
			case R.id.moreInfoBtnWithoutSIM:
				if (product.getMoreInfoUrl() != null && !product.getMoreInfoUrl().equals(""))
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(product.getMoreInfoUrl())));
				else
					AppHelper.showToast(activity, "Invalid URL");
				break;
			case R.id.APRBtnWithoutSIM:
			case R.id.APR_BtnWith:
				// The APR details screen gets the bean's id and image URL plus the productName
				// copied in initViews.
				Intent aprIntent = new Intent(activity, APR_Products_Details_Activity.class);
				aprIntent.putExtra("id", product.getProductId());
				aprIntent.putExtra("image", product.getImageUrl());
				aprIntent.putExtra("title", productName);
				startActivity(aprIntent);
				break;
			case R.id.moreInfoBtnWith:
			case R.id.moreInfoBtnWithout:
				if (product.getMoreInfoUrl() != null && !product.getMoreInfoUrl().equals(""))
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(product.getMoreInfoUrl())));
				else
					AppHelper.showToast(activity, "Invalid URL");
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.non_ebanking_product_details_act2);

		initViews();
	}

}
