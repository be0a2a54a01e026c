/*
 * Binds real estate entries to swipeable rows. Each row shows the region, area, price and an image
 * from the website's real estate library. BaseSwipeAdapter obtains a row from generateView and
 * then passes it to fillValues. fillValues stores the entry on the row and installs a touch
 * listener that reads the entry back when the finger lifts. A touch that barely moves opens the
 * entry's details. The constructor initializes the Universal Image Loader singleton with default
 * settings.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.EstateDetailsActivity;
import com.norletec.application.R;
import com.norletec.application.model.RealEstate;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

/**
 * Swipe-list adapter over real estate entries. generateView inflates each row and fillValues
 * fills it in, and every position uses the same swipe id.
 */
public class RealEstateAdapter extends BaseSwipeAdapter {
    Activity activity;
    ArrayList<RealEstate> items;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    public RealEstateAdapter(Activity pactivity, ArrayList<RealEstate> pitems) {
        super();
        activity = pactivity;
        items = pitems;
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(activity);
        imageLoader.init(configuration);
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get null here, so code that needs an entry uses the items list or the row's tag.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void fillValues(int position, View convertView) {

        TextView regionTxt = (TextView) convertView.findViewById(R.id.regionTxt);
        TextView meterTxt = (TextView) convertView.findViewById(R.id.meterTxt);
        TextView priceTxt = (TextView) convertView.findViewById(R.id.priceTxt);
        ImageView estateImg = (ImageView) convertView.findViewById(R.id.estateImg);

        regionTxt.setText(items.get(position).getRegion());
        meterTxt.setText(items.get(position).getArea());
        priceTxt.setText(items.get(position).getPrice());

        // The URL is plain string concatenation with no encoding, so a null image name becomes the
        // text "null" in the path.
        String imageURL = AppConstants.WEBSITE_URL + "Real-Estate/Library/" + items.get(position).getImageName();
        imageLoader.displayImage(imageURL, estateImg, displayOptions);

        // Storing the entry on the row lets the touch listener fetch whichever entry the row shows
        // at the moment of the tap.
        convertView.setTag(R.id.routine_arg_statement, items.get(position));
        convertView.findViewById(R.id.downloadPDFBtn).setTag(R.id.acc_data, items.get(position).getPdfLink());
        convertView.findViewById(R.id.downloadPDFBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showToast(activity, "Download PDF when link available");
            }
        });
        // Each fillValues call replaces the row's previous listener with a new one holding its own
        // down coordinates.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            // Movement of up to 200 pixels on each axis counts as a tap. For example, down at
            // (10,10) and up at (150,60) gives dx 140 and dy 50, so it is a tap. Up at (250,10)
            // gives dx 240, so it is treated as a swipe.
            private int touchSlop = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();

                        if (isWithinSlop(downX, upX, downY, upY)) {
                            // A tap rather than a swipe opens the details of the entry
                            RealEstate clickedData = (RealEstate) v.getTag(R.id.routine_arg_statement);
                            Intent intent = new Intent(activity, EstateDetailsActivity.class);
                            intent.putExtra("ROUTINE_ARG_STATEMENT_KEY", clickedData);
                            activity.startActivity(intent);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // including the swipe, still runs.
                return false;
            }

            private boolean isWithinSlop(float downX, float upX, float downY, float upY) {
                float dx = Math.abs(downX - upX);
                float dy = Math.abs(downY - upY);
                // A distance equal to touchSlop still counts as a tap.
                return !(dx > touchSlop) && !(dy > touchSlop);
            }
        });

    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated with a null parent, so the row's root layout parameters are not resolved
        // against a parent.
        return LayoutInflater.from(activity).inflate(R.layout.real_estate_inf, null);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same swipe layout id.
        return R.id.swipe;
    }

}
