/*
 * Adapts a list of BranchesBean to a WearableListView, showing each branch's name and type from
 * the branches_inf row layout. It leaves click handling to the caller. Each bind attaches a
 * listener that passes the row's bean to the OnItemClickListener given at construction. The row
 * view's tag is set to its adapter position.
 */
package com.norletec.application.wear.adapters;

import android.app.Activity;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletec.application.wear.R;
import com.norletec.application.wear.beans.BranchesBean;
import com.norletec.application.wear.utils.GlobalFunctions;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class BranchesAdapter2 extends WearableListView.Adapter {

    private OnItemClickListener listener;
    private final LayoutInflater inflater;
    ArrayList<BranchesBean> all_branches_array;
    Activity activity;

    public BranchesAdapter2(Activity activity, ArrayList<BranchesBean> all_branches_array, OnItemClickListener listener) {

        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.all_branches_array = all_branches_array;
    }

    public class MyAdapterHolder extends WearableListView.ViewHolder {

        public TextView branchName, branchType;

        public MyAdapterHolder(View itemView) {

            super(itemView);
            branchName = itemView.findViewById(R.id.branchName);
            branchType = itemView.findViewById(R.id.branchType);
        }

        /**
         * A new listener is attached on every bind, so a recycled holder reports the bean it
         * currently shows rather than an earlier one.
         */
        public void bind(final BranchesBean section, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(section);
                }
            });
        }
    }

    public interface OnItemClickListener {

        void onItemClick(BranchesBean selectItem);

    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false keeps the root's layout params but leaves
        // attaching the row to the list.
        View itemView = inflater.inflate(R.layout.branches_inf, parent, false);
        return new MyAdapterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {

        // The cast always holds because onCreateViewHolder only creates MyAdapterHolder.
        MyAdapterHolder itemHolder = (MyAdapterHolder) holder;
        itemHolder.bind(all_branches_array.get(position), listener);

        GlobalFunctions.SetupTextView(itemHolder.branchName, activity);
        GlobalFunctions.SetupTextView(itemHolder.branchType, activity);

        // toString() on a null name or type throws a NullPointerException here.
        itemHolder.branchName.setText(all_branches_array.get(position).getBranch_name().toString());
        itemHolder.branchType.setText(all_branches_array.get(position).getBranch_type().toString());

        // The position is stored as an autoboxed Integer.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {

        return all_branches_array.size();
    }

}
