/*
 * Lists useful links, choosing each row's icon and label from the link's name, and opens the
 * link's URL with an ACTION_VIEW intent on tap. The names Facebook, Twitter, YouTube, Instagram,
 * Linkedin and blog, matched ignoring case, get fixed icons and labels, some taken from
 * AgeThemeResources. Any other name gets a placeholder icon and an empty label. The holder and the
 * URL are stored on the row under two separate resource-id tag keys.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.UsefulLink;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class UsefulLinksAdapter2 extends BaseAdapter {
    ArrayList<UsefulLink> items;
    Activity activity;

    public UsefulLinksAdapter2(Activity activity,
                               ArrayList<UsefulLink> items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class UsefulLinkViewHolder {
        ImageView icon;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        UsefulLinkViewHolder holder;

        // The holder is stored under the R.string.app_name key rather than the plain tag, and
        // recycled rows read it back with the same key.
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(
                    R.layout.useful_with_img_inf, null);
            holder = new UsefulLinkViewHolder();
            holder.icon = row.findViewById(R.id.imgInf);
            holder.label = row.findViewById(R.id.valTxt);
            row.setTag(R.string.app_name, holder);
        } else {
            holder = (UsefulLinkViewHolder) row
                    .getTag(R.string.app_name);
        }
        // setTextSize with a bare number uses scaled pixels, so large screens get 20sp labels.
        if (AppHelper.isLargeScreen(activity)) {
            holder.label.setTextSize(20);
        }
//Facebook
        if (items.get(position).getName()
                .equalsIgnoreCase("Facebook")) {
            holder.icon.setImageResource(R.drawable.useful_fb);

            holder.label.setText(AgeThemeResources.getBankName(activity));
        } else
//Twitter
            if (items.get(position).getName()
                    .equalsIgnoreCase("Twitter")) {
                holder.icon.setImageResource(R.drawable.useful_twitter);

                holder.label.setText("@ExampleBank");
            } else
//YOUTUBE
                if (items.get(position).getName()
                        .equalsIgnoreCase("YouTube")) {
                    // The comparison ignores case, so a name given as "YOUTUBE" or "youtube" also
                    // lands here.
                    holder.icon.setImageResource(R.drawable.useful_youtube);

                    holder.label.setText(AgeThemeResources.getBankCode(activity));
                } else
//Instagram
                    if (items.get(position).getName()
                            .equalsIgnoreCase("Instagram")) {
                        holder.icon.setImageResource(R.drawable.useful_insta);
                        holder.label.setText(AgeThemeResources.getBankIdentifier(activity));
                    } else
//Linkedin
                    if (items.get(position).getName()
                            .equalsIgnoreCase("Linkedin")) {
                        holder.icon.setImageResource(R.drawable.useful_linkedin);

                        holder.label.setText(AgeThemeResources.getBankNameText(activity));
                    } else
                        if (items.get(position).getName().equalsIgnoreCase("blog")) {
                            holder.icon.setImageResource(R.drawable.useful_blog);

                            holder.label.setText("blog.example");
                        } else {
                            // Any other name clears the label, so a recycled row does not keep the
                            // previous link's text.
                            holder.icon.setImageResource(R.drawable.ph_image);
                            holder.label.setText("");
                        }


        // The text color is taken from the theme resources again on every bind.
        holder.label.setTextColor(AgeThemeResources.getTextColor(activity));

        // The URL is kept under the app_namee key, so the click handler opens the URL of the item
        // this row was last bound to.
        row.setTag(R.string.app_namee,
                items.get(position).getUrl());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v
                        .getTag(R.string.app_namee);
                if (url.contains("http")) {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse("http://" + url)));
                }
            }
        });

        return row;
    }

}
