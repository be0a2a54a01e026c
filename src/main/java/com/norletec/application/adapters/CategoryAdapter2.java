/*
 * Lists spending categories with a name, a remote icon and a coloured icon background, and filters
 * them by name. The constructor keeps two references to the given list: originalItems stays the
 * full source, while items is what getCount, getItem and getView read, and the filter's publish
 * step replaces items. The constructor also configures the shared ImageLoader instance with a
 * downloader and with options that carry an Authorization header taken from the stored access
 * token. Tapping a row's content layout opens MCCSpendingActivity with that category.
 */
package com.norletec.application.adapters;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.MCCSpendingActivity;
import com.norletec.application.model.Category;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CategoryAdapter2 extends BaseAdapter implements Filterable {

    /**
     * Currently shown categories; this starts as the same list object as originalItems and is
     * replaced by each filter result.
     */
    private ArrayList<Category> items;
    /**
     * Full list that every filter pass searches; it is assigned only in the constructor.
     */
    private ArrayList<Category> originalItems;
    private Context context;
    private LayoutInflater inflater;
    private CategoryFilter filter;
    ImageLoader imageLoader;

    DisplayImageOptions displayOptions;

    public CategoryAdapter2(Context context, ArrayList<Category> items) {
        this.items = items;
        originalItems = items;
        this.context = context;
        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();

        // The header map is built once here, so image requests keep using the token that was
        // stored when this adapter was created.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPreferences.getInstance(context).getAccessToken());

        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.blfsmalllogo)
                .extraForDownloader(headers)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(displayOptions)
                .imageDownloader(new AuthImageDownloader(context))
                .build();

        // Initialises the ImageLoader singleton; getView also passes the same display options
        // explicitly on each load.
        imageLoader.init(config);

        // Creates the filter up front so getFilter returns this same instance on every call.
        getFilter();
    }

    @Override
    public Category getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new CategoryFilter();
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mcc_category_item_second_layout, parent, false);

            viewHolder = new CategoryViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        // Every bound value is set again on each call because convertView may be a recycled row
        // that showed another category.
        final Category category = getItem(position);

        viewHolder.titleText.setText(category.getName());
        viewHolder.amountText.setVisibility(View.GONE);
        viewHolder.contentLayout.setTag(category);

        // The listener captures this row's category, so a recycled row gets a fresh listener
        // pointing at its new item.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MCCSpendingActivity.class);
                intent.putExtra("category", category);
                context.startActivity(intent);
            }
        });

        // The icon field is a path appended to the CDN base link read from preferences.
        imageLoader.displayImage(AppPreferences.getInstance(context).getCdnLink() + category.getIcon(), viewHolder.iconView, displayOptions);

        Drawable background = viewHolder.iconView.getBackground();
        String color = category.getColor();
        // parseRgbString must yield a comma-separated triple; if it gave "12,34,56", the
        // background is set to Color.rgb(12, 34, 56). Fewer than three parts, or parts that are
        // not integers, throw here.
        String colorCode = BankingUtils.parseRgbString(color);
        String startSplitString[] = colorCode.split(",");
        int r = Integer.parseInt(startSplitString[0]);
        int g = Integer.parseInt(startSplitString[1]);
        int b = Integer.parseInt(startSplitString[2]);

        // mutate() gives this view its own drawable state, so recolouring one icon background does
        // not tint other views built from the same resource. The branch taken depends on how the
        // layout defines the background; any other drawable type is left uncoloured.
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background.mutate()).getPaint().setColor(Color.rgb(r, g, b));
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(Color.rgb(r, g, b));
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background.mutate()).setColor(Color.rgb(r, g, b));
        }

        return convertView;
    }

    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Matching is a case-insensitive substring test on the name, so "foo" matches "Food";
            // a null or empty constraint returns the full original list.
            if(constraint != null && constraint.length() > 0){
                ArrayList<Category> tempList = new ArrayList<Category>();

                for (int i = 0; i < originalItems.size(); i++) {
                    if (originalItems.get(i).getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // Matches are copied field by field into new Category objects, so the
                        // filtered list does not share instances with originalItems.
                        Category category = new Category();
                        category.setId(originalItems.get(i).getId());
                        category.setName(originalItems.get(i).getName());
                        category.setCode(originalItems.get(i).getCode());
                        category.setAmount(originalItems.get(i).getAmount());
                        category.setColor(originalItems.get(i).getColor());
                        category.setIcon(originalItems.get(i).getIcon());
                        tempList.add(category);
                    }
                }

                results.count = tempList.size();
                results.values = tempList;

            } else {
                results.count = originalItems.size();
                results.values = originalItems;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the result and redraws; the unfiltered case hands back
            // originalItems itself, so items and originalItems become the same object again.
            items = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }

    private class CategoryViewHolder {
        TextView titleText;
        TextView amountText;
        RelativeLayout contentLayout;
        ImageView iconView;

        private CategoryViewHolder(View v) {
            amountText = (TextView) v.findViewById(R.id.tvAmountCurrency);
            titleText = (TextView) v.findViewById(R.id.tvTitle);
            contentLayout = (RelativeLayout) v.findViewById(R.id.llContent);
            iconView = (ImageView) v.findViewById(R.id.ivIcon);
        }
    }
    
}
