/*
 * Lists Product items, each row a title and a Glide-loaded image that is centre-cropped with
 * rounded corners, recycling rows through a ViewHolder in the default tag. Tapping a row reads its
 * product back from a keyed tag. A product with a non-empty children list opens Products2Activity
 * with the product as "bean". A product with no children is copied into a new CategoryNode and
 * opened in NonEbanking_ProductsDetailsActivity as "node2Bean".
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.NonEbanking_ProductsDetailsActivity;
import com.norletec.application.Products2Activity;
import com.norletec.application.R;
import com.norletec.application.model.CategoryNode;
import com.norletec.application.model.Product;
import com.norletec.application.utils.ImageLoaderUtils;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ProductListAdapter extends BaseAdapter{

	Activity activity;
	ArrayList<Product> products ;
	/**
	 * A shared field, reset at the start of each getView, so it always refers to the row being
	 * bound.
	 */
	ViewHolder holder = null;
	ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
	
	public ProductListAdapter(Activity activity, ArrayList<Product> products) {
		this.activity=activity;
		this.products=products;
		imageLoader = ImageLoaderUtils.getImageLoader(activity);
        displayOptions = ImageLoaderUtils.buildDisplayOptionsWithRounding(R.drawable.default_img, 20);
	}
	class ViewHolder{
		TextView title;
		ImageView image;
	}
	@Override
	public int getCount() {
		// products must be non-null; there is no guard here.
		return products.size();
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
		holder=null;
		if(convertView==null){

			convertView=LayoutInflater.from(activity).inflate(R.layout.new_product_inf, null);
			holder=new ViewHolder();

			holder.title=(TextView)convertView.findViewById(R.id.text_title);
			holder.image=(ImageView)convertView.findViewById(R.id.prductsGridImg);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.title.setText(products.get(position).getTitle());

		try {
            Glide.with(activity).load(products.get(position).getImageUrl())
                        .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10))
                                .placeholder(R.drawable.default_img))
                    .into(holder.image);
		} catch (Exception e) {
			// A failure to start the Glide request is logged and the row falls back to the default
			// image. Asynchronous load failures do not arrive here.
			e.printStackTrace();
			holder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_img));
		}
		// The tag is set on every bind, so a recycled row's click always uses the product it
		// currently shows.
		convertView.setTag(R.id.routine_arg_statement, products.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Product p=(Product)v.getTag(R.id.routine_arg_statement);
				 // Both a null children list and an empty one count as a leaf and go to the detail
				 // screen.
				 if (p.getChildren() != null && p.getChildren().size() != 0) {
	                    Intent intent = new Intent(activity, Products2Activity.class);
	                    intent.putExtra("bean", p);
	                    activity.startActivity(intent);
	                } else {
	                	// The node copies id, parentId, imageUrl, description, details, link,
	                	// type, title and order. Children is set to a new empty list instead of
	                	// the product's children.
	                	CategoryNode node=new CategoryNode();
	                	node.setId(p.getId());
	                	node.setParentId(p.getParentId());
	                	node.setImageUrl(p.getImageUrl());
	                	node.setDescription(p.getDescription());
	                	node.setDetails(p.getDetails());
	                	node.setLink(p.getLink());
	                	node.setType(p.getType());
	                	node.setTitle(p.getTitle());
	                	node.setChildren(new ArrayList<>());
	                	node.setOrder(p.getOrder());
	                	
	                  
	                    Intent intent = new Intent(activity,NonEbanking_ProductsDetailsActivity.class);
	                    intent.putExtra("node2Bean", node);
	                    activity.startActivity(intent);
	                }
			}
		});
		return convertView;
	}

}
