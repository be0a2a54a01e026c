/*
 * Lists Event items with a title, a description, a formatted date with the location, and a
 * thumbnail loaded by Universal Image Loader. The constructor initialises the shared ImageLoader
 * and builds one set of display options that every row reuses. getView reuses row views through an
 * EventViewHolder under a keyed tag. It stores the row's Event under a second keyed tag, so a tap
 * starts PreviousEventsDetailsActivity with that event as the "event" extra.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.PreviousEventsDetailsActivity;
import com.norletec.application.R;
import com.norletec.application.model.Event;
import com.norletec.application.utils.AppHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class EventsAdapter extends BaseAdapter {

    ArrayList<Event> events;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    Activity activity;

    public EventsAdapter(Activity activity, ArrayList<Event> events) {
        this.activity = activity;
        this.events = events;

        // ImageLoader is a process-wide singleton; init configures it with defaults taken from
        // this activity.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

        // Images are downsampled by powers of two, cached in memory and on disk, follow EXIF
        // orientation and decode as RGB_565. The default drawable is shown while loading, on
        // failure and for an empty URL.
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
        return this.events.size();
    }

    /**
     * Parses "MM/dd/yyyy" text and reformats it as "dd MMM yyyy", with the month name in the
     * default locale. Unparseable text returns null, which getView then prints as "null" before
     * the location.
     */
    public String formatDate(String beforeDate) {

        SimpleDateFormat beforeFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat afterFormat = new SimpleDateFormat("dd MMM yyyy");

        String afterDate = null;

        try {
            afterDate = afterFormat.format(beforeFormat.parse(beforeDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return afterDate;


    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        EventViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(R.layout.events_inf_new, null);

            holder = new EventViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.newsTitle);
            holder.descView = (TextView) convertView.findViewById(R.id.newsDesc);
            holder.dateView = (TextView) convertView.findViewById(R.id.newsDate);
            holder.imageView = (ImageView) convertView.findViewById(R.id.newsImg);

            convertView.setTag(R.string.app_name, holder);
        }
        else {
            holder = (EventViewHolder) convertView.getTag(R.string.app_name);
        }

        holder.titleView.setText(events.get(position).getTitle());
        // A description containing "HTML" is rendered as HTML markup and any other as plain text;
        // a null description clears the view, so a reused row shows no text from a previous event.
        if(events.get(position).getDescription() != null){
            if(events.get(position).getDescription().contains("HTML")) {
                holder.descView.setText(Html.fromHtml(events.get(position).getDescription()));
            }else{
                holder.descView.setText(events.get(position).getDescription());
            }
        }else{
            holder.descView.setText("");
        }

        holder.dateView.setText(formatDate(events.get(position).getDate()) + " @ " + events.get(position).getLocation());

        // The thumbnail is sized from the screen width on each bind, width/4 by width/4.5; a
        // 1080-pixel-wide screen gives 270 by 240.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppHelper.getScreenWidth(activity) / 4, (int) (AppHelper.getScreenWidth(activity) / 4.5) );


        String imgUrl = events.get(position).getImageUrl();
        holder.imageView.setLayoutParams(params);
        imageLoader.displayImage(imgUrl, holder.imageView, displayOptions);


        // The listener reads the Event from the clicked view's tag instead of capturing it, so it
        // always sends the event last bound to that view.
        convertView.setTag(R.string.app_namee, events.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, PreviousEventsDetailsActivity.class);
                Event event = (Event) view.getTag(R.string.app_namee);
                intent.putExtra("event", event);
                activity.startActivity(intent);


            }
        });

        return convertView;
    }



    /**
     * Holds a row's views so they are looked up once per inflated view.
     */
    class EventViewHolder {
        TextView titleView;
        TextView descView;
        TextView dateView;
        ImageView imageView;
    }
}
