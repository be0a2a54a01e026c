/*
 * Supplies event cards to a swipe-fling card stack. Each card shows a title, a description, a
 * formatted date and time, and an image. Its two buttons swipe the top card left or right. The
 * constructor finds the SwipeFlingAdapterView inside the given root view and initializes the
 * Universal Image Loader singleton with default settings. getView reuses rows through a holder
 * stored under a keyed tag. The button handlers act through the frame's top card listener, so they
 * move whichever card is on top, not necessarily the card whose button was pressed.
 */
package com.norletec.application.adapters;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.norletec.application.MenuPage;
import com.norletec.application.R;
import com.norletec.application.model.Event;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class EventCardAdapter extends BaseAdapter {
    ArrayList<Event> events;
    Activity activity;
    /**
     * Looked up once in the constructor, so rootView must contain a view with id swipe_frame.
     * selectLeft and selectRight both act through this frame.
     */
    SwipeFlingAdapterView swipeFrame;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    View rootView;
    /**
     * Sent with either kind of permission request, so whichever component receives the result can
     * recognize it by this code.
     */
    private static final int CALENDAR_PERMISSION_REQUEST = 123;
    /**
     * When the host is MenuPage, the request goes through its current fragment, cast to
     * EventsFragment, so the result arrives in that fragment. Any other activity requests through
     * ActivityCompat and receives the result itself.
     */
    private void requestCalendarPermission() {
        String[] permissions = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        if (activity instanceof MenuPage) {
            ((com.norletec.application.fragments.EventsFragment) ((MenuPage) activity).getCurrentFragment()).requestPermissions(
                    permissions, CALENDAR_PERMISSION_REQUEST);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, CALENDAR_PERMISSION_REQUEST);
        }
    }

    public EventCardAdapter(Activity mActivity, View rootView , ArrayList<Event> mEvents) {
        activity = mActivity;
        events = mEvents;
        swipeFrame = rootView.findViewById(R.id.swipe_frame);
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Uses the library's default configuration with no authenticating downloader, so event
        // image URLs are fetched without extra headers.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(activity);
        imageLoader.init(configuration);
        // The same default event image is used while loading, on failure and for an empty URI, so
        // the null URL passed in getView also shows it.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ltby_default_event_image)
                .showImageOnFail(R.drawable.ltby_default_event_image)
                .showImageForEmptyUri(R.drawable.ltby_default_event_image)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


    }

    public  void selectLeft() {
        swipeFrame.getTopCardListener().selectLeft();
    }

    /**
     * Parses a month/day/year string and formats it as day, abbreviated month name in the default
     * locale, and year. On a ParseException it prints the stack trace and returns null, which
     * getView then concatenates as the text "null".
     */
    public String formatDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

        String dateString = null;
        try {
            Date dateObject = inputFormat.parse(date);
            dateString = outputFormat.format(dateObject);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    public void selectRight() {
        swipeFrame.getTopCardListener().selectRight();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder holder;

        // A null convertView means a fresh row: inflate it and look up its views once. A recycled
        // row brings back its holder from the tag.
        if (convertView == null) {
            holder = new EventViewHolder();
            convertView = inflater.inflate(R.layout.events_inf, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.eventImg);
            holder.titleView = (TextView) convertView.findViewById(R.id.eventTitle);
            holder.descView = (TextView) convertView.findViewById(R.id.eventDesc);
            holder.dateView = (TextView) convertView.findViewById(R.id.eventDateTime);
            holder.goingButton = (TextView) convertView.findViewById(R.id.goingBtn);
            holder.notGoingButton = (TextView) convertView.findViewById(R.id.notGoingBtn);
            // The holder is stored under a keyed tag, with the app_name string resource id as the
            // key, and read back with the same key.
            convertView.setTag(R.string.app_name, holder);
        } else {
            holder = (EventViewHolder) convertView.getTag(R.string.app_name);
        }

        // Descriptions containing the text "HTML" are rendered through Html.fromHtml, and others
        // are shown as plain text. A null description clears the field so a recycled row does not
        // keep the previous card's text.
        if(events.get(position).getDescription() != null){
            if(events.get(position).getDescription().contains("HTML"))
                holder.descView.setText(Html.fromHtml(events.get(position).getDescription()));
            else
                holder.descView.setText(events.get(position).getDescription());
        }else{
            holder.descView.setText("");
        }
        // Shows the formatted date, then " @ ", then the time string unchanged.
        holder.dateView.setText(formatDate(events.get(position).getDate()) + " @ " + events.get(position).getTime());
        holder.titleView.setText(events.get(position).getTitle());
        holder.notGoingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLeft();
            }
        });

        holder.goingButton.setTag(R.id.tag_name, position);
        // Passing null rather than skipping the call lets the loader put the empty-URI image into
        // a recycled ImageView in place of the old card's picture.
        if(events.get(position).getImageUrl() != null) {
            imageLoader.displayImage(events.get(position).getImageUrl(), holder.imageView, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
            });

        } else {
            imageLoader.displayImage(null, holder.imageView, displayOptions);
        }
        holder.goingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRight();
            }
        });

        return convertView;
    }

    /**
     * Holds the views of one inflated events_inf row so later calls of getView reuse them.
     */
    class EventViewHolder{
        ImageView imageView;
        TextView titleView, descView, dateView, goingButton, notGoingButton;
    }

}
