/*
 * Shows one Event passed in the intent extras as a Serializable under "event". It displays the
 * title, the formatted date with the location, the HTML description rendered as styled text, and
 * an image loaded through Universal Image Loader. When the image finishes loading, the image
 * view's height is set so the picture spans the screen width at its own aspect ratio, and only
 * then is the body layout made visible. formatDate converts the event's date string between two
 * fixed patterns.
 */
package com.norletec.application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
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

import com.norletec.application.model.Event;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens only for the back button. The sponsor image is registered too, but onClick has no case
 * for it.
 */
public class PreviousEventsDetailsActivity extends GlobalActivity implements View.OnClickListener{

    Activity activity = this;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    ImageView imageView;
    ImageView menuButton;
    ImageView sponsorImage;
    LinearLayout backButton;
    TextView headerTitle;
    TextView titleView;
    TextView dateView;
    TextView detailsText;
    RelativeLayout mainLayout;
    LinearLayout bodyLayout;
    LinearLayout.LayoutParams imageParams;
    Event event;

    private void populateViews() {

        sponsorImage =(ImageView)findViewById(R.id.ivSponsorHead);
        sponsorImage.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();

        // The intent must carry extras holding an Event under "event". A null bundle throws
        // NullPointerException, and a different type throws ClassCastException.
        event = (Event) bundle.getSerializable("event");

        detailsText = (TextView)findViewById(R.id.newsDetailsWeb);

        headerTitle = (TextView)findViewById(R.id.headerTitle);
        headerTitle.setText("Events Details");

        mainLayout = (RelativeLayout)findViewById(R.id.mainRel);
        // The preference holds a drawable resource id as a string and must parse as an int.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).
                getPref(AppPreferences.backgroundImgKey)));

        titleView = (TextView)findViewById(R.id.newsDetailsTitle);
        dateView = (TextView)findViewById(R.id.newsDetailsDate);

        imageView = (ImageView)findViewById(R.id.newsDetailsImg);
        // The cast assumes the image view's parent is a LinearLayout. This params object is the
        // view's own, so it is resized later in onLoadingComplete.
        imageParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        backButton = (LinearLayout)findViewById(R.id.backBtn);
        backButton.setVisibility(View.VISIBLE);

        bodyLayout = (LinearLayout)findViewById(R.id.bodyLin);

        menuButton = (ImageView)findViewById(R.id.openMenu);
        menuButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.activity));
        // RGB_565 uses two bytes per pixel instead of four. IN_SAMPLE_INT lets the decoder shrink
        // large images by an integer factor. default_img stands in while loading, after a failure
        // and for an empty URL, and results are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        titleView.setText(event.getTitle());
        titleView.setVisibility(View.VISIBLE);

        // If formatDate fails it returns null, and string concatenation then shows "null @ "
        // before the location.
        dateView.setText(formatDate(event.getDate())+ " @ " + event.getLocation());
        dateView.setVisibility(View.VISIBLE);

        String encodedDetailsText = "<html><body><head><style type=\"text/css\">" +
                "@font-face {    " +
                "font-family: MyFont;" +
                "    src: url(\"file:///android_asset/regular.otf\")}" +
                "body {    font-family: MyFont;    font-size: " + (AppHelper.isTablet(activity) ? "x-large" : "medium") + ";    text-align: justify;}" +
                "</style></head>" + event.getDescription() + "</body></html>";
        // Html.fromHtml turns the description's markup into styled text for the TextView.
        Spanned spannedString = Html.fromHtml(event.getDescription());

        detailsText.setText(spannedString);

        imageLoader.displayImage(
                event.getImageUrl(),
                imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(
                            String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(
                            String imageUri, View view,
                            android.graphics.Bitmap loadedImage) {

                        if(loadedImage!=null)
                        {
                            // scale the image height to the screen width, keeping the aspect ratio
                            int bitmapWidth = loadedImage.getWidth();
                            int bitmapHeight = loadedImage.getHeight();
                            int screenWidth = AppHelper.getScreenWidth(activity);
                            // Integer math, multiplying before dividing. For example, an 800×600
                            // bitmap on a 1080-pixel-wide screen gives 600*1080/800 = 810.
                            int requiredBitmapHeight = (bitmapHeight*screenWidth)/bitmapWidth;
                            // Changes the LayoutParams object taken from the view in
                            // populateViews.
                            imageParams.height = requiredBitmapHeight;

                        }

                        // The body becomes visible only here. The failed and cancelled callbacks
                        // are empty, so the body then keeps its visibility from the layout.
                        bodyLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingFailed(
                            String imageUri, View view,
                            FailReason failReason) {

                    }

                    @Override
                    public void onLoadingStarted(
                            String imageUri, View view) {

                    }
                });

    }

    /**
     * Parses a two-digit month, two-digit day and four-digit year separated by slashes. It returns
     * the day, the abbreviated month name in the device's default locale, and the year.
     * SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over rather
     * than failing. Text that does not fit the pattern is logged and null is returned.
     */
    public String formatDate(String date)
    {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy");

        String givenDate = date;

        Date gDate = null;
        try {
            gDate = inputDateFormat.parse(givenDate);
            return outputDateFormat.format(gDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View view) {

        // Only the back button has a case; clicks from any other registered view do nothing.
        switch(view.getId()) {

            case R.id.backBtn:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details);
        populateViews();
    }
}
