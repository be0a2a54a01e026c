/*
 * Lists spending totals per category. Each row shows the category name, its total formatted with
 * thousands separators and a fixed USD suffix, an icon loaded from a CDN address, and an icon
 * background tinted with the category's colour. The constructor configures the shared image-loader
 * singleton and hands the stored access token to the downloader as an Authorization entry. The
 * token must therefore be stored before the adapter is built. Rows are recycled through a view
 * holder kept as the row tag.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.SpendingStatistics;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<SpendingStatistics> items;

    private LayoutInflater inflater;

    /**
     * Taken from the library's singleton, so its configuration is shared with every other user of
     * the loader in the process.
     */
    ImageLoader imageLoader;

    /**
     * These options apply to every icon request. Images are downsampled by powers of two, cached
     * in memory and on disk, and decoded as RGB_565, which uses half the memory per pixel of
     * ARGB_8888. EXIF orientation is honoured, and a fallback logo is shown on failure.
     */
    DisplayImageOptions displayOptions;

    public CategoryAdapter(Activity activity, ArrayList<SpendingStatistics> items) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        imageLoader = ImageLoader.getInstance();

        // Icons are fetched with the user's access token
        Map<String, String> headerImage = new HashMap<String, String>();
        // The token is read once here, so every row rendered later uses the value read at
        // construction.
        headerImage.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.blfsmalllogo)
                .extraForDownloader(headerImage)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Installs the authenticating downloader and makes these options the loader's defaults.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .defaultDisplayImageOptions(displayOptions).imageDownloader(new AuthImageDownloader(activity)).build();
        imageLoader.init(config);
    }

    @Override
    public SpendingStatistics getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mcc_category_item_second_layout, parent, false);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        SpendingStatistics item = getItem(position);
        holder.title.setText(item.getCategoryName());
        holder.amountCurrency.setText(AppHelper.formatThousands("" + item.getTotalSpending())+" "+"USD");
        // The arrow is hidden in every row. INVISIBLE rather than GONE keeps its space, so the
        // layout does not shift.
        holder.arrowRight.setVisibility(View.INVISIBLE);
        // Attaching the bound statistics object lets code that holds the content view recover that
        // row's item.
        holder.content.setTag(item);

        // The icon value is appended directly to the stored CDN prefix, so it must be a path
        // relative to that prefix.
        String link = AppPreferences.getInstance(activity).getCdnLink() + item.getIcon();
        imageLoader.displayImage(link, holder.icon, displayOptions);

        // mutate() gives this view its own drawable state, so tinting one row does not recolour
        // other icons that share the same background resource.
        Drawable background = holder.icon.getBackground() != null ? holder.icon.getBackground().mutate() : null;

        // Tint the icon background with the category's "r,g,b" colour
        String[] colorStringParts = BankingUtils.parseRgbString(item.getColor()).split(",");

        // If the parsed string is "12,200,45", this gives r=12, g=200 and b=45. Fewer than three
        // parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException; neither is caught here.
        int r = Integer.parseInt(colorStringParts[0]);
        int g = Integer.parseInt(colorStringParts[1]);
        int b = Integer.parseInt(colorStringParts[2]);

        // Only these three drawable kinds are tinted. Any other background, or none, is left
        // unchanged.
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(Color.rgb(r, g, b));
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(Color.rgb(r, g, b));
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(Color.rgb(r, g, b));
        }

        return convertView;
    }

    private class CategoryViewHolder {
        TextView amountCurrency;
        TextView title;
        RelativeLayout content;
        ImageView icon;
        ImageView arrowRight;

        private CategoryViewHolder(View view) {
            amountCurrency = (TextView) view.findViewById(R.id.tvAmountCurrency);
            title = (TextView) view.findViewById(R.id.tvTitle);
            content = (RelativeLayout) view.findViewById(R.id.llContent);
            icon = (ImageView) view.findViewById(R.id.ivIcon);
            arrowRight = (ImageView) view.findViewById(R.id.ivArrowRight);
        }
    }
}
