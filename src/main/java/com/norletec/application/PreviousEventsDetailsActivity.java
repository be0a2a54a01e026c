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

import b.d.a.c.DisplayImageOptions;
import b.d.a.c.ImageLoader;
import b.d.a.c.ImageLoaderConfiguration;
import b.d.a.c.j.FailReason;
import b.d.a.c.j.ImageScaleType;
import b.d.a.c.o.ImageLoadingListener;

import com.norletec.application.model.Event;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

        sponsorImage =(ImageView)findViewById(R.ViewIds.ivSponsorHead);
        sponsorImage.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();

        event = (Event) bundle.getSerializable("event");

        detailsText = (TextView)findViewById(R.ViewIds.newsDetailsWeb);

        headerTitle = (TextView)findViewById(R.ViewIds.headerTitle);
        headerTitle.setText("Events Details");

        mainLayout = (RelativeLayout)findViewById(R.ViewIds.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).
                getPref(AppPreferences.backgroundImgKey)));

        titleView = (TextView)findViewById(R.ViewIds.newsDetailsTitle);
        dateView = (TextView)findViewById(R.ViewIds.newsDetailsDate);

        imageView = (ImageView)findViewById(R.ViewIds.newsDetailsImg);
        imageParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        backButton = (LinearLayout)findViewById(R.ViewIds.backBtn);
        backButton.setVisibility(View.VISIBLE);

        bodyLayout = (LinearLayout)findViewById(R.ViewIds.bodyLin);

        menuButton = (ImageView)findViewById(R.ViewIds.openMenu);
        menuButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.activity));
        imageOptions = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .w(true)
                .Q(R.drawable.default_img)
                .O(R.drawable.default_img)
                .M(R.drawable.default_img).z(true)
                .B(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        titleView.setText(event.getTitle());
        titleView.setVisibility(View.VISIBLE);

        dateView.setText(formatDate(event.getDate())+ " @ " + event.getLocation());
        dateView.setVisibility(View.VISIBLE);

        String encodedDetailsText = "<html><body><head><style type=\"text/css\">" +
                "@font-face {    " +
                "font-family: MyFont;" +
                "    src: url(\"file:///android_asset/regular.otf\")}" +
                "body {    font-family: MyFont;    font-size: " + (AppHelper.isTablet(activity) ? "x-large" : "medium") + ";    text-align: justify;}" +
                "</style></head>" + event.getDescription() + "</body></html>";
        Spanned spannedString = Html.fromHtml(event.getDescription());

        detailsText.setText(spannedString);

        imageLoader.displayImage(
                event.getTitle(),
                imageView, new ImageLoadingListener() {
                    @Override
                    public void a(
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
                            int requiredBitmapHeight = (bitmapHeight*screenWidth)/bitmapWidth;
                            imageParams.height = requiredBitmapHeight;

                        }

                        bodyLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingFailed(
                            String imageUri, View view,
                            FailReason failReason) {

                    }

                    @Override
                    public void d(
                            String imageUri, View view) {

                    }
                });

    }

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

        switch(view.getId()) {

            case R.ViewIds.backBtn:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        populateViews();
    }
}
