/*
 * Lists product rows, each a String array, and renders each row as two lines of text whose columns
 * depend on the type string. The rows list is the caller's list, held by reference, and mergeRows
 * appends to it and refreshes the list. Tapping a row opens ProductsDetailsActivity for a result
 * with the row and the type.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.products.ProductsDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductsAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<String[]> rows;
    String type;

    public ProductsAdapter(Activity activity, ArrayList<String[]> rows, String type) {
        this.activity = activity;
        this.rows = rows;
        this.type = type;
    }

    /**
     * Adds every array in addedRows to the end of rows in order, duplicates included, and then
     * notifies the list so getCount and getView see the larger list. An empty array only
     * refreshes, and a null array throws before anything is added.
     */
    public void mergeRows(String[][] addedRows, Activity activity) {
        ArrayList<String[]> lista2;
        String[][] resultList = {{}};
        lista2 = new ArrayList<>();
        lista2 = new ArrayList<>(Arrays.asList(addedRows));
        for (int i = 0; i < addedRows.length; i++) {
            rows.add(addedRows[i]);
        }
        resultList = lista2.toArray(new String[addedRows.length][]);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        final ProductViewHolder holder;

        // Only a new view is inflated. The holder is kept under the tag key R.string.app_name and
        // fetched from the same key when a view is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.sto_inf, null);
            holder = new ProductViewHolder();

            holder.refAndTypeView = (TextView) convertView.findViewById(R.id.stoRefAndType);
            holder.amountAndCurrView = (TextView) convertView.findViewById(R.id.stoAmountAndCurr);
            convertView.setTag(R.string.app_name, holder);

        } else {
            holder = (ProductViewHolder) convertView.getTag(R.string.app_name);
        }

        // The column mapping is: cards shows "0 (2)" and "1 - 4", insurance_policies shows "0 (1)"
        // and "2 - 3", and safe_box shows "1 (4)" and "2 - 3". For example, a cards row
        // {"C9","1200","Visa","x","USD"} shows "C9 (Visa)" and "1200 - USD". A row with zero
        // columns skips the loop and keeps a recycled view's old text.
        if (type.equals("cards")) {
            for (int j = 0; j < rows.get(position).length; j++) {
                holder.refAndTypeView.setText(rows.get(position)[0] + " (" + rows.get(position)[2] + ")");
                holder.amountAndCurrView.setText(rows.get(position)[1] + " - " + rows.get(position)[4]);
            }
        } else if (type.equals("insurance_policies")) {
            for (int j = 0; j < rows.get(position).length; j++) {
                holder.refAndTypeView.setText(rows.get(position)[0] + " (" + rows.get(position)[1] + ")");
                holder.amountAndCurrView.setText(rows.get(position)[2] + " - " + rows.get(position)[3]);
            }
        } else if (type.equals("safe_box")) {
            for (int j = 0; j < rows.get(position).length; j++) {
                holder.refAndTypeView.setText(rows.get(position)[1] + " (" + rows.get(position)[4] + ")");
                holder.amountAndCurrView.setText(rows.get(position)[2] + " - " + rows.get(position)[3]);
            }
        }

        // The current row is stored on the view on each bind, so the click handler sends the row
        // now shown even after the view is recycled.
        convertView.setTag(R.id.acc_data, rows.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] tag = ((String[]) v.getTag(R.id.acc_data));

                Intent intent = new Intent(activity, ProductsDetailsActivity.class);
                intent.putExtra("data", tag);
                intent.putExtra("type", type);
                // The result comes back to the host activity with request code 1000.
                activity.startActivityForResult(intent, 1000);
            }
        });

        return convertView;
    }

    class ProductViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView refAndTypeView;
        TextView amountAndCurrView;
    }
}
