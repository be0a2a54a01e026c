/*
 * Shows ProductBean items in a grid, each cell a title and a Glide-loaded image that is
 * centre-cropped with rounded corners. Cell views are recycled through a ViewHolder in the view's
 * default tag, and the bound bean is stored under a keyed tag. Tapping a cell reads that bean back
 * and opens NonEbanking_ProductsDetailsActivity2 with it as the "bean" extra. The constructor also
 * initialises the Universal Image Loader singleton and builds rounded display options.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.NonEbanking_ProductsDetailsActivity2;
import com.norletec.application.R;
import com.norletec.application.model.ProductBean;
import com.norletec.application.utils.ImageLoaderUtils;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ProductGridAdapter2 extends BaseAdapter {
    Activity activity;
    ArrayList<ProductBean> products;
    /**
     * This holder is an instance field, reset and reassigned on every getView call, so it only
     * ever refers to the row bound most recently.
     */
    ViewHolder holder = null;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    class ViewHolder {
        TextView title;
        ImageView image;
    }

    public ProductGridAdapter2(Activity activity, ArrayList<ProductBean> products) {
        this.activity = activity;
        this.products = products;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(activity);
        imageLoader.init(config);

        displayOptions = ImageLoaderUtils.buildDisplayOptionsWithRounding(R.drawable.default_img, 20);

    }

    @Override
    public int getCount() {
        // products must be non-null; there is no guard here.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(R.layout.new_product_inf, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.text_title);
            holder.image = (ImageView) convertView.findViewById(R.id.prductsGridImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(products.get(position).getTitle());

        try {
            // CenterCrop runs before RoundedCorners(10), so the image first fills the view and
            // then has its corners rounded by 10 pixels. default_img shows until the load
            // finishes.
            Glide.with(activity).load(products.get(position).getImageUrl())
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10))
                            .placeholder(R.drawable.default_img))
                    .into(holder.image);
        } catch (Exception e) {
            // This only catches errors thrown while starting the request. Glide reports load
            // failures asynchronously, so those never reach this block.
            holder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_img));
        }

        // The bean travels through putExtra, so ProductBean is passed to the detail screen as
        // Serializable or Parcelable.
        convertView.setTag(R.id.acc_data, products.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProductBean bean = (ProductBean) v.getTag(R.id.acc_data);

                Intent intent = new Intent(activity, NonEbanking_ProductsDetailsActivity2.class);
                intent.putExtra("bean", bean);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

}
