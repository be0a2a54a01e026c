/*
 * Binds NewsItem objects to list rows showing a title, description, date and a thumbnail loaded
 * with Universal Image Loader. Each bind writes the item's link, title, date, image link and
 * external flag into keyed view tags. The click listener reads those tags back from the tapped
 * view, so a recycled row acts on the item it currently shows. Tapping either opens
 * NewsDetailsActivity with those values as extras or passes the link to whatever handles
 * ACTION_VIEW. The constructor initialises the shared ImageLoader singleton and builds the display
 * options once.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.NewsDetailsActivity;
import com.norletec.application.R;
import com.norletec.application.model.NewsItem;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NewsAdapter extends BaseAdapter {
	
	Activity activity;
	ArrayList<NewsItem> news ;
	ImageLoader imageLoader;
    /**
     * Shows default_img while loading, on failure and for an empty URI, caches in memory and on
     * disk, and decodes as RGB_565 at two bytes per pixel.
     */
    DisplayImageOptions displayOptions;
	
	
	class ViewHolder{
		TextView title;
		TextView description;
		TextView date;
		ImageView image;
	}
	
	public NewsAdapter(Activity activity, ArrayList<NewsItem> news) {
		this.activity=activity;
		this.news=news;
		imageLoader=ImageLoader.getInstance();
		ImageLoaderConfiguration config=ImageLoaderConfiguration.createDefault(activity);
		imageLoader.init(config);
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
		// Unlike the spinner adapters, there is no null check, so the list must be non-null before
		// the view asks for rows.
		return news.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(activity).inflate(R.layout.news_inf, null);
			holder=new ViewHolder();
			holder.title=(TextView)convertView.findViewById(R.id.newsTitle);
			holder.description=(TextView)convertView.findViewById(R.id.newsDesc);
			holder.date=(TextView)convertView.findViewById(R.id.newsDate);
			holder.image=(ImageView)convertView.findViewById(R.id.newsImg);
			// The holder is stored under a key because the same view also carries the per-item
			// tags set below, and getTag must use the same key to find it.
			convertView.setTag(R.string.app_name,holder);
		}else{
			holder=(ViewHolder)convertView.getTag(R.string.app_name);
		}
		
		holder.title.setText(news.get(position).getTitle());
		holder.description.setText(news.get(position).getDescription());
		holder.date.setText(news.get(position).getDate());
		// The thumbnail is a quarter of the screen width wide and width/4.5 high. On a
		// 1080-pixel-wide screen that is 270 by 240.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(AppHelper.getScreenWidth(activity)/4,(int)(AppHelper.getScreenWidth(activity)/4.5));
		String imagePath=news.get(position).getImageLink();
		holder.image.setLayoutParams(params);
		imageLoader.displayImage(imagePath, holder.image, displayOptions);
		
		// These tags are rewritten on every bind because a recycled convertView still carries the
		// previous item's values.
		convertView.setTag(R.string.app_namee, news.get(position).getLink());
		convertView.setTag(R.id.news_title, news.get(position).getTitle());
		convertView.setTag(R.id.news_date, news.get(position).getDate());
		convertView.setTag(R.id.news_img_link, imagePath);
		convertView.setTag(R.id.tag_name, news.get(position).isExternalLink());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isExternalLink false opens the in-app detail screen, true sends
				// the link out with ACTION_VIEW.
				boolean isExternalLink = (Boolean) v.getTag(R.id.tag_name);
				
				if (!isExternalLink) {
					Intent intent = new Intent(activity, NewsDetailsActivity.class);
					String nLink = (String) v.getTag(R.string.app_namee);
					String imgLink = (String) v.getTag(R.id.news_img_link);
					String title = (String) v.getTag(R.id.news_title);
					String date = (String) v.getTag(R.id.news_date);

					intent.putExtra("news_link", nLink);
					intent.putExtra("news_img_link", imgLink);
					intent.putExtra("news_title", title);
					intent.putExtra("news_date", date);
					activity.startActivity(intent);
				} else {
					String nLink = (String) v.getTag(R.string.app_namee);
					Intent intBrowser = new Intent(Intent.ACTION_VIEW,
							Uri.parse(nLink));
					activity.startActivity(intBrowser);
					
				}

				}
		});
		return convertView;
	}

}
