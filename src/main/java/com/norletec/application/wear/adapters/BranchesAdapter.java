/*
 * Adapts a list of BranchesBean to ListView rows that show each branch's name and type. getView
 * reuses recycled rows through a ViewHolder kept in a view tag. It also stores the branch's
 * latitude and longitude as further tags, so the row's click handler can start navigation to that
 * branch when Google Maps is installed, and shows a toast otherwise.
 */
package com.norletec.application.wear.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.wear.R;
import com.norletec.application.wear.beans.BranchesBean;
import com.norletec.application.wear.utils.GlobalFunctions;

import java.util.ArrayList;

public class BranchesAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<BranchesBean> all_branches_array;


    public BranchesAdapter(Activity activity, ArrayList<BranchesBean> all_branches_array) {

        this.activity = activity;
        this.all_branches_array = all_branches_array;
    }

    @Override
    public int getCount() {

        return all_branches_array.size();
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

        ViewHolder holder;

        // Recycled rows already hold their ViewHolder under the R.string.app_name tag key, so the
        // findViewById calls run only once per row view.
        if(convertView == null){


            // Inflating with a null root means the layout_ attributes of the row's root element
            // are not applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.branches_inf, null);

            holder = new ViewHolder();

            holder.branchName = convertView.findViewById(R.id.branchName);
            holder.branchType = convertView.findViewById(R.id.branchType);

            convertView.setTag(R.string.app_name, holder);

        } else
            holder = (ViewHolder) convertView.getTag(R.string.app_name);

        holder.branchName.setText(all_branches_array.get(position).getBranch_name());
        holder.branchType.setText(all_branches_array.get(position).getBranch_type());

        GlobalFunctions.SetupTextView(holder.branchName, activity);
        GlobalFunctions.SetupTextView(holder.branchType, activity);

        // The coordinates are overwritten on every bind, so a recycled row always carries the
        // current position's values. The click listener reads them from the clicked view instead
        // of capturing position.
        convertView.setTag(R.id.acc_data, all_branches_array.get(position).getBranch_latitude());
        convertView.setTag(R.id.news_img_link, all_branches_array.get(position).getBranch_longitude());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts assume the bean's latitude and longitude getters return Strings,
                // otherwise a ClassCastException is thrown on click.
                String lat              = (String) v.getTag(R.id.acc_data);
                String lng              = (String) v.getTag(R.id.news_img_link);

                // Navigation is attempted only when the Google Maps package is installed.
                if(GlobalFunctions.isAppInstalled(activity, "com.google.android.apps.maps")){

                    GlobalFunctions.startNavigation(activity, lat, lng);

                } else {

                    GlobalFunctions.showToast(activity, "App is not installed");
                }
            }
        });

        return convertView;
    }

    class ViewHolder{

        TextView branchName, branchType;
    }
}
