/*
 * Shows category names in a popup list and hands a tapped choice to the hosting activity before
 * closing the popup. A PortfolioDetailsActivity host receives the position with the item list for
 * filtering, and a PortfolioActivity host receives the position as the index to select. Any other
 * host only sees the popup dismissed.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.PortfolioActivity;
import com.norletec.application.ebanking_activities.PortfolioDetailsActivity;
import com.norletec.application.model.CategoryBean;

import java.util.ArrayList;

public class PortfolioPopupAdapter extends BaseAdapter{
    private ArrayList<CategoryBean> items;
    private LayoutInflater inflater;
    private Activity activity;
    PopupWindow popupWindow;

    public PortfolioPopupAdapter(Activity mActivity, ArrayList<CategoryBean> mItems, PopupWindow mPopupWindow){
        items = mItems;
        activity = mActivity;
        popupWindow = mPopupWindow;
        inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public CategoryBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.portfolio_item_black, viewGroup, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        }else
            holder = (ItemHolder) convertView.getTag();

        holder.titleView.setText(items.get(position).getName());

        // The tag is rewritten on each bind, so the click handler reads the position currently
        // shown by a recycled row.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();

                if(activity instanceof PortfolioDetailsActivity)
                    ((PortfolioDetailsActivity) activity).filterByCategory(position, items);
                else if(activity instanceof PortfolioActivity)
                    ((PortfolioActivity) activity).selectIndex(position);

                // Runs for every host type, so a tap always closes the popup.
                popupWindow.dismiss();
            }
        });
        return convertView;
    }

    /**
     * Looks up the label and clickable layout once per inflated row.
     */
    private class ItemHolder{
        TextView titleView;
        RelativeLayout itemLayout;
        private ItemHolder(View view){
            titleView = (TextView)view.findViewById(R.id.textItem);
            itemLayout = (RelativeLayout)view.findViewById(R.id.rlItem);
        }
    }
}
