/*
 * Shows one news article: it reads the article's title, date, links and push flags from the
 * launching intent, fetches the article as XML on a background task and renders the parsed HTML in
 * a WebView under the title, date and a header image. onCreate calls initViews, which wires the
 * views, configures the image loader and then starts LoadNewsTask. The task's progress dialog,
 * views and loader are shared fields, so initViews must run before the task. Sharing draws the
 * body layout into a bitmap once storage permission is held, either directly from the share tap or
 * after the permission result comes back.
 */
package com.norletec.application;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.parser.NewsContentHandler;
import com.norletec.application.tasks.ImageUploadTask;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ProgressHelper;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NewsDetailsActivity extends GlobalActivity implements
		View.OnClickListener {
	Activity activity = this;
	LinearLayout backButton;
	TextView headerTitle;
	TextView titleView;
	TextView dateView;
	ImageView imageView;
	WebView newsWebView;
	String newsTitle;
	String newsDate;
	String newsLink;
	String newsImageLink;
	LinearLayout bodyLayout;
	LinearLayout.LayoutParams imageLayoutParams;
	RelativeLayout mainLayout;
	ImageView menuButton;
	ImageView shareButton;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	String pushFlag;
	String newsId;

	/**
	 * Every extra is read from the intent's Bundle, so the activity has to be started with extras
	 * present. The image loader and display options must be set up before LoadNewsTask starts,
	 * because its onPostExecute uses them to show the header image.
	 */
	private void initViews() {
		shareButton = findViewById(R.id.ivSponsorHead);
		shareButton.setImageResource(R.drawable.share_img);
		shareButton.setOnClickListener(this);
		newsLink = getIntent().getExtras().getString("news_link");
		newsImageLink = getIntent().getExtras().getString("news_img_link");
		newsTitle = getIntent().getExtras().getString("news_title");
		newsDate = getIntent().getExtras().getString("news_date");
		pushFlag = getIntent().getExtras().getString("push");
		newsId = getIntent().getExtras().getString("newsid");

		newsWebView = (WebView) findViewById(R.id.newsDetailsWeb);
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText("News Details");
		mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
		// The preference holds a drawable resource id stored as a string, so it is parsed to an
		// int before being applied as the background.
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences
				.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerTitle
				.getLayoutParams();
		// Places the header title to the right of the back button, which is made visible a few
		// lines below.
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backBtn);
		headerTitle.setLayoutParams(layoutParams);
		titleView = (TextView) findViewById(R.id.newsDetailsTitle);
		dateView = (TextView) findViewById(R.id.newsDetailsDate);
		imageView = (ImageView) findViewById(R.id.newsDetailsImg);
		imageLayoutParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setVisibility(View.VISIBLE);
		bodyLayout = (LinearLayout) findViewById(R.id.bodyLin);
		bodyLayout.setVisibility(View.VISIBLE);
		menuButton = (ImageView) findViewById(R.id.openMenu);
		menuButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		// Images are decoded in sampled sizes as RGB_565 and cached in memory and on disk; the
		// default drawable is shown while loading, on failure and for an empty URI.
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.showImageOnLoading(R.drawable.default_img).showImageOnFail(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		new LoadNewsTask().execute();
	}

	/**
	 * The share proceeds unless the body layout reports both width and height as zero, meaning it
	 * has not been measured yet. The drawn bitmap is handed to ImageUploadTask, and its callback
	 * passes the resulting file URI to the share helper.
	 */
	private void shareNewsImage() {
		if (!(bodyLayout.getWidth() == 0 && bodyLayout.getHeight() == 0)) {
			Bitmap shareBitmap = Bitmap.createBitmap(bodyLayout.getWidth(),
					bodyLayout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(shareBitmap);
			bodyLayout.draw(c);

			new ImageUploadTask(activity, shareBitmap,
					new ImageUploadTask.UploadCallback() {
						@Override
						public void onUploaded(Uri filePath) {
							if (!AppHelper.shareImage(activity, filePath,
									"Share News", 100)) {
								// The share button is enabled again only when the share helper
								// reports false.
								shareButton.setEnabled(true);
							}
						}
					}).execute();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backBtn:
			finish();
			break;
		// Sharing needs both write and read storage permission; if either is missing, a request is
		// made and onRequestPermissionsResult continues the share once it is granted.
		case R.id.ivSponsorHead:
			if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(activity,
							Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				shareNewsImage();
			} else {
				CookieStore2.requestStoragePermission(activity);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		initViews();
	}

	/**
	 * Fetches and parses the article off the main thread. doInBackground always returns null, so
	 * the parsed result reaches onPostExecute through the contentHandler field, and progressDialog
	 * carries the dialog from onPreExecute to its dismissal.
	 */
	class LoadNewsTask extends AsyncTask<Void, Void, String> {
		ACProgressFlower progressDialog;
		NewsContentHandler contentHandler;

		@Override
		protected String doInBackground(Void... params) {
			try {
				/* Handling XML */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// External entities are never fetched
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId,
							String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				URL sourceUrl = null;
				// A push flag of "1" means only an id is known, so the content URL is built from
				// the site base URL with that id as pageid; otherwise the link from the intent is
				// fetched as given.
				if (pushFlag != null && pushFlag.equals("1")) {
					sourceUrl = new URL(AppConstants.WEBSITE_URL
							+ "mobile-app/getcontent.aspx?pageid=" + newsId);
				} else {
					sourceUrl = new URL(newsLink);

				}
				/* Handler collecting the parsed tags */
				contentHandler = new NewsContentHandler();
				xr.setContentHandler(contentHandler);

				/* Parse the xml */
				InputStream in = sourceUrl.openStream();
				// The stream is closed in finally so it is released even when parsing throws; any
				// exception is only printed, which leaves the handler with whatever it had
				// collected.
				try {
					InputSource is = new InputSource(in);
					xr.parse(is);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An empty status is treated as success; any other status, "ERR" included,
				// dismisses the dialog and shows the handler's message as a toast.
				if (contentHandler.status.equals("")) {
					titleView.setText(newsTitle);
					dateView.setText(newsDate);
					String fontSize = AppHelper
							.isLargeScreen(activity) ? "x-large"
							: "medium";
					// Wraps the article HTML in a page whose style declares a font loaded from the
					// app's bundled asset and sets a justified body with a larger font size on
					// large screens.
					String stringContent = "<html><body>"
							+ "<head><style type=\"text/css\">"
							+ "@font-face {"
							+ "    font-family: MyFont;"
							+ "    src: url(\"file:///android_asset/regular.otf\")"
							+ "}" + "body {" + "    font-family: MyFont;"
							+ "    font-size: " + fontSize + ";"
							+ "    text-align: justify;" + "}"
							+ "</style></head>" + contentHandler.content
							+ "</body></html>";
					Html.fromHtml(contentHandler.content);
					WebSettings settings = newsWebView.getSettings();
					settings.setDefaultFontSize(14);
					settings.setJavaScriptEnabled(true);
					newsWebView.getSettings().setDomStorageEnabled(true);
					settings.setJavaScriptCanOpenWindowsAutomatically(true);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
					newsWebView.loadDataWithBaseURL("", stringContent,
							"text/html", "utf-8", null);
					newsWebView.setWebViewClient(new WebViewClient() {
						@Override
						public void onLoadResource(WebView view, String url) {
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// Returning true keeps the WebView from loading the link itself: phone
							// links open the dialer, web links open in an external viewer and mail
							// links open a compose screen. Any other scheme returns false so the
							// WebView loads it.
							if (url.startsWith("tel:")) {
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse(url));
								startActivity(intent);
							} else if (url.startsWith("http:")
									|| url.startsWith("https:")) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(intent);
							} else if (url.startsWith("mailto:")) {
								Intent intent = new Intent(Intent.ACTION_SENDTO,
										Uri.parse(url));
								startActivity(intent);
							} else {
								return false;
							}
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							// On success the progress dialog is dismissed only here, after the
							// page has rendered, and not if the activity is already closing.
							if (!activity.isFinishing()) {
								progressDialog.dismiss();
							}
						};
					});

					imageLoader.displayImage(newsImageLink, imageView,
							new ImageLoadingListener() {
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									// Scales the image's height to the screen width while keeping
									// its aspect ratio, multiplying before dividing so integer
									// division loses less. For example, a 600x400 image on a
									// 1080-pixel-wide screen gives 400 * 1080 / 600 = 720.
									if (loadedImage != null)
										imageLayoutParams.height = loadedImage
												.getHeight()
												* AppHelper
														.getScreenWidth(activity)
												/ loadedImage.getWidth();
									bodyLayout.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {

								}

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}
							});
				} else if (contentHandler.status.equals("ERR")) {
					progressDialog.dismiss();
					AppHelper.showToast(activity, contentHandler.message);
				} else {
					progressDialog.dismiss();
					AppHelper.showToast(activity, contentHandler.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The dialog is null if showing it failed in onPreExecute, and it is not dismissed
				// once the activity is finishing.
				if (progressDialog != null && !activity.isFinishing()) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = ProgressHelper.showProgress(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Result for permission response
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only responses with request code 444 are handled. Sharing resumes only if the result
		// array is non-empty and every entry is granted; an empty array, which can come from an
		// interrupted request, is treated as a denial.
		if (requestCode == 444) {
			if (grantResults.length > 0) {
				boolean granted = true;
				for (int i = 0; i < grantResults.length; i++)
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				if (granted) {
					shareNewsImage();
					AppHelper.showToast(activity,
							"Storage Permission successfully enabled");
				} else {
					AppHelper.showToast(activity,
							"You have to Enable Storage Permission");
				}
			} else {
				AppHelper.showToast(activity,
						"You have to Enable Storage Permission");
			}
		}
	}

}
