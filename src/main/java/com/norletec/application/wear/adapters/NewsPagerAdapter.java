/*
 * Supplies ViewPager pages for a list of NewsBean, one page per item, each showing title,
 * publication date and an image. instantiateItem inflates news_inf, sizes the image to a fixed
 * share of the screen height, fills the texts and starts an asynchronous image load. It then adds
 * the page to the pager and returns the page view itself as its key object. isViewFromObject and
 * destroyItem rely on that key being the view, so those three methods must stay consistent.
 */
package com.norletec.application.wear.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.wear.R;
import com.norletec.application.wear.beans.NewsBean;
import com.norletec.application.wear.utils.GlobalFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class NewsPagerAdapter extends PagerAdapter {

    Activity activity;
    ArrayList<NewsBean> news_array;
    LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public NewsPagerAdapter(Activity activity, ArrayList<NewsBean> news_array) {

        this.activity = activity;
        this.news_array = news_array;

        imageLoader = ImageLoader.getInstance();
        // This is the same singleton that NewsDetailsActivity initialises. Only the first init
        // call takes effect, and later ones just log a warning.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * The cast requires news_inf's root to be a LinearLayout, otherwise removing the page throws a
     * ClassCastException.
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((LinearLayout) view);

    }

    @Override
    public int getCount() {
        return news_array.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // object is the view that instantiateItem returned, so an identity check is enough to
        // match a page to its key.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        TextView newsTitle, newsDate;
        ImageView newsImg;


        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.news_inf, container, false);

        // The image height is the screen height divided by 2.5 and truncated, for example 390 /
        // 2.5 = 156. FILL_PARENT behaves like MATCH_PARENT, so the image spans the page width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                (int) (GlobalFunctions.getScreenHeight(activity) / 2.5));
        lp.gravity = Gravity.CENTER;

        newsTitle = itemView.findViewById(R.id.newsTitle);
        newsDate = itemView.findViewById(R.id.newsDate);
        newsImg = itemView.findViewById(R.id.newsImg);
        // The new params replace the inflated ones, and the centre gravity only takes effect when
        // the image's parent is a LinearLayout.
        newsImg.setLayoutParams(lp);

        newsTitle.setText(news_array.get(position).getTitle());
        newsDate.setText(news_array.get(position).getPubDate());
        // The load runs asynchronously and shows default_img while loading, on failure and for an
        // empty link. The page is returned before the image arrives.
        imageLoader.displayImage(news_array.get(position).getImage(), newsImg, options);

        GlobalFunctions.SetupTextView(newsTitle, activity);
        GlobalFunctions.SetupTextView(newsDate, activity);

        ((ViewPager) container).addView(itemView);

        return itemView;
    }
}
