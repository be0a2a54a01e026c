/*
 * Shows special-deal merchants as tiles with a title and a remotely loaded image, opening a
 * details screen when a tile is tapped. The constructor sets up the shared Universal Image Loader
 * instance and display options that cache images in memory and on disk. The options also fall back
 * to a default drawable when loading fails. Each tile stores its Merchant as a keyed tag, which
 * the click handler reads to pass the merchant to the details activity.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.SpecialDealsDetailsActivity;
import com.norletec.application.model.Merchant;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SpecialDealsAdapter2 extends BaseAdapter {

    Activity                activity;
    ImageLoader             imageLoader;
    DisplayImageOptions     displayOptions;
    ArrayList<Merchant>     items;

    public SpecialDealsAdapter2(Activity activity, ArrayList<Merchant> items) {

        this.activity = activity;
        this.items    = items;

        //init image loader
        imageLoader = ImageLoader.getInstance();
        // Initialises the loader's process-wide instance with the library's default configuration
        // taken from this activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_img)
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
    public Object getItem(int i) {
        // Always null; merchants are read straight from items by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;
        SpecialDealsHolder holder;

        if (convertView == null) {
            // Inflates without a parent, so the layout's own root layout parameters are not
            // applied.
            v = LayoutInflater.from(activity).inflate(R.layout.special_deals_inf, null);
            holder = new SpecialDealsHolder();

            holder.title = (TextView)  v.findViewById(R.id.text_title);
            holder.image = (ImageView) v.findViewById(R.id.prductsGridImg);
            v.setTag(holder);
        }

        else
            holder = (SpecialDealsHolder) v.getTag();

        holder.title.setText(items.get(position).getTitle());
        // Loads asynchronously into the holder's image view, which the library ties to the view so
        // a reused tile shows its latest request.
        imageLoader.displayImage(items.get(position).getImageUrl(), holder.image, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }
        });

        //set tag and click listener
        v.setTag(R.id.routine_arg_statement, items.get(position));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Merchant bean = (Merchant) view.getTag(R.id.routine_arg_statement);
                Intent intent = new Intent(activity,SpecialDealsDetailsActivity.class);
                // Passing a Merchant as an extra requires it to be Serializable or Parcelable,
                // since putExtra has overloads only for those object types.
                intent.putExtra("bean",bean);
                activity.startActivity(intent);
            }
        });

        return v;
    }

    class SpecialDealsHolder {

        TextView  title;
        ImageView image;
    }
}
