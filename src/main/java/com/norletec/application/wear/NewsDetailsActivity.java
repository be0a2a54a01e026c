/*
 * Shows a single news article whose title, date, body text and image link all arrive as intent
 * extras, so nothing is fetched or parsed here. onCreate binds the views, hides the body and
 * configures the shared image loader, then starts NewsDetailsSet. That task's onPreExecute shows a
 * progress dialog, and its onPostExecute dismisses the dialog, fills and styles the text views and
 * starts the image load. The load listener resizes the image to the screen width and reveals the
 * body on every outcome except the start callback.
 */
package com.norletec.application.wear;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.wear.handlers.NewsDetailsXMLHandler;
import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.application.wear.utils.ProgDlg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows one news item. Every text field and the image link come from the launching intent, and the
 * body stays hidden until the image load has finished, failed or been cancelled.
 */
@SuppressWarnings("WeakerAccess")
public class NewsDetailsActivity extends Activity implements View.OnClickListener {

	Activity activity = this;
	ImageView newsDetailsImg, openMenu;
    LinearLayout bodyLin;
    LinearLayout.LayoutParams lp;
	TextView newsDetailsTitle, newsDetailsDate, newsDetailsDesc;
    String news_link, news_img_link, news_title, news_date, news_desc, fromGCM, idFromGCM;
	private DisplayImageOptions options;			//image options
	private ImageLoader imageLoader;				// init images
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
		setupView();
	}

	/*
	 * set up view
	 */
    private void setupView() {

		// getExtras() must be non-null, so the launching intent has to carry extras or onCreate
		// throws. A key that is missing from the bundle yields a null string here.
		news_link 			  	  = getIntent().getExtras().getString("news_link");
		news_img_link 		  	  = getIntent().getExtras().getString("news_img_link");
		news_title 			  	  = getIntent().getExtras().getString("news_title");
		news_date			  	  = getIntent().getExtras().getString("news_date");
		news_desc 			  	  = getIntent().getExtras().getString("news_desc");
		fromGCM					  = getIntent().getExtras().getString("push");
		idFromGCM			      = getIntent().getExtras().getString("newsid");
        newsDetailsTitle 		  = this.findViewById(R.id.newsDetailsTitle);
		newsDetailsDate 		  = this.findViewById(R.id.newsDetailsDate);
		newsDetailsDesc 		  = this.findViewById(R.id.newsDetailsDesc);
		newsDetailsImg 			  = this.findViewById(R.id.newsDetailsImg);
		// lp is the image view's own params object rather than a copy, so setting lp.height in the
		// load listener changes the height of newsDetailsImg itself.
		lp 						  = (LinearLayout.LayoutParams) newsDetailsImg.getLayoutParams();
        bodyLin                   = this.findViewById(R.id.bodyLin);
        // Hidden until the image finishes loading. On failure or cancel the loading listener
        // shows it as well.
        bodyLin.setVisibility(View.GONE);

        imageLoader				  = ImageLoader.getInstance();	// init images
        // ImageLoader is a process-wide singleton that NewsPagerAdapter also initialises. The
        // library keeps the first configuration it receives and only logs a warning on any later
        // init call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // Sets subsampled decoding, RGB_565 bitmaps (two bytes per pixel), memory and disk caching
        // and default_img as the placeholder image.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)	// image options
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
		
		// The task does no background work. It exists only for its UI-thread callbacks, which run
		// in order: onPreExecute, then the empty doInBackground, then onPostExecute.
		NewsDetailsSet newsDetailsSet = new NewsDetailsSet();
		newsDetailsSet.execute();
	}
	
	/*
	 * on click listener for the views
	 */
	@Override
	public void onClick(View view) {

        switch (view.getId()) {

            default:
                break;
        }
	}

	/// async details news articles set
	class NewsDetailsSet extends AsyncTask<Void, Void, String>{
		
		NewsDetailsXMLHandler articleXMLHandler;
		ACProgressFlower dialog;
		
		@Override
		protected String doInBackground(Void... params) {
			// Nothing is loaded off the main thread, so onPostExecute always receives null and
			// ignores it.
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				
				// If showing the dialog throws, the exception is only logged and dialog stays
				// null.
				dialog = ProgDlg.Show(activity);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				
				// The dismiss is skipped once the activity is finishing, but the text and image
				// steps below still run.
				if (!activity.isFinishing()) {
					
					dialog.dismiss();
				}
                newsDetailsTitle.setText(news_title);
                newsDetailsDate.setText(news_date);
                newsDetailsDesc.setText(news_desc);

                GlobalFunctions.SetupTextView(newsDetailsTitle, activity);
                GlobalFunctions.SetupTextView(newsDetailsDate, activity);
                GlobalFunctions.SetupTextView(newsDetailsDesc, activity);
                // The image loads asynchronously, so this call returns at once and the body stays
                // hidden until one of the listener callbacks runs.
                imageLoader.displayImage(news_img_link, newsDetailsImg,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                // A failed load still reveals the body, so the text can be read
                                // without the image.
                                bodyLin.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                Bitmap bitmap = loadedImage;
                                if(bitmap != null){

                                    // Scales the height so the image keeps its aspect ratio at
                                    // full screen width. For example, a 400×300 bitmap on a
                                    // 320-pixel-wide screen gets 300*320/400 = 240. Multiplying
                                    // before dividing avoids integer truncation of the ratio.
                                    lp.height = bitmap.getHeight()
                                            * GlobalFunctions.getScreenWidth(activity) / bitmap.getWidth();
                                }
                                // The body becomes visible once the image has loaded.
                                bodyLin.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // Cancellation also reveals the body.
                                bodyLin.setVisibility(View.VISIBLE);
                            }
                        });
				
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		
	}

}
