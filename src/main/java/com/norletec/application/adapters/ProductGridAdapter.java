/*
 * Fills a grid with CategoryNode products, each cell showing a title and an image that Glide
 * center-crops and rounds. Tapping a cell goes one level deeper. A node without children opens
 * NonEbanking_ProductsDetailsActivity, and a node with children opens Products3Activity to list
 * them. The constructor also initialises the shared ImageLoader with its default configuration and
 * builds rounded display options.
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

import com.norletec.application.NonEbanking_ProductsDetailsActivity;
import com.norletec.application.Products3Activity;
import com.norletec.application.R;
import com.norletec.application.model.CategoryNode;
import com.norletec.application.utils.ImageLoaderUtils;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ProductGridAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<CategoryNode> products;
    LayoutInflater inflater;
    /**
     * One field reused by every getView call and reset at the start of each.
     */
    ProductViewHolder holder = null;
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    public ProductGridAdapter(Activity activity,
                              ArrayList<CategoryNode> products) {
        super();
        this.activity = activity;
        this.products = products;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault
                (activity));
        imageOptions = ImageLoaderUtils.buildDisplayOptionsWithRounding
                (R.drawable.default_img, 20);
    }

    @Override
    public int getCount() {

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

    class ProductViewHolder {
        TextView title;
        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        holder = null;
        // A holder is created once per inflated row and stored as the row's plain tag; recycled
        // rows fetch it back instead of searching their views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.new_product_inf, null);
            holder = new ProductViewHolder();
            holder.title = convertView
                    .findViewById(R.id.text_title);
            holder.image = convertView.findViewById(R.id.prductsGridImg);
            convertView.setTag(holder);

        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        holder.title.setText(products.get(position).getTitle());
        // If starting the Glide request throws, the default image is set directly instead.
        try {

            Glide
                    .with(activity)
                    .load(products.get(position).getImageUrl())
                    .apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(10))
                            .placeholder(R.drawable.default_img)).into(holder.image);

        } catch (Exception e) {
            holder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_img));
        }
        // The node goes under the keyed tag R.id.routine_arg_statement so it does not overwrite
        // the holder in the plain tag. getItem returns null, so the click handler reads the node
        // from this tag.
        convertView.setTag(R.id.routine_arg_statement,
                products.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CategoryNode bean = (CategoryNode) v
                        .getTag(R.id.routine_arg_statement);

                // Null or empty children mark a leaf, which is sent as "node2Bean" to the details
                // screen; any other node is sent as "bean" to the next listing.
                if (bean.getChildren() == null
                        || bean.getChildren().size() == 0) {
                    Intent intent = new Intent(activity,
                            NonEbanking_ProductsDetailsActivity.class);
                    intent.putExtra("node2Bean", bean);

                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, Products3Activity.class);
                    intent.putExtra("bean", bean);

                    activity.startActivity(intent);
                }

            }
        });
        return convertView;
    }

}
