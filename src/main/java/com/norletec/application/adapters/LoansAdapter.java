/*
 * Lists loan-type rows, each a String array, and renders each row as two lines of text whose
 * columns depend on the type string given at construction. The adapter holds the caller's rows
 * list by reference, so mergeRows and any outside change to that list both feed getCount and
 * getView. Tapping a row opens LoansDetailsActivity for a result, passing the row, the type and
 * isHome false.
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
import com.norletec.application.ebanking_activities.loans.LoansDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class LoansAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<String[]> rows;
    String type;

    public LoansAdapter(Activity activity, ArrayList<String[]> rows, String type) {
        this.activity = activity;
        this.rows = rows;
        this.type = type;
    }

    /**
     * Appends every array in addedRows to the end of rows in order, duplicates included, then
     * calls notifyDataSetChanged so the list redraws with the new count. An empty array adds
     * nothing but still refreshes. A null array throws before any row is added.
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

        final LoanViewHolder holder;

        // A new row view inflates sto_inf and caches its two TextViews in a holder under the key
        // R.string.app_name. A recycled view reads the holder back from that same key, so both the
        // set and get must use one key.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.sto_inf, null);
            holder = new LoanViewHolder();

            holder.refAndTypeView = convertView.findViewById(R.id.stoRefAndType);
            holder.amountAndCurrView = convertView.findViewById(R.id.stoAmountAndCurr);
            convertView.setTag(R.string.app_name, holder);

        } else {
            holder = (LoanViewHolder) convertView.getTag(R.string.app_name);
        }

        // The type picks the columns. For example, a corporate_loans or cards_loans row
        // {"L1","500","Term","x","EUR"} shows "L1 (Term)" and "500 - EUR". letters_credit and
        // corporate_loans read index 4, so their rows need at least five columns. An unknown type
        // sets no text, and a recycled view keeps its old text. A null type throws.
        if (type.equals("corporate_loans")) {
            holder.refAndTypeView.setText(rows.get(position)[0] + " (" + rows.get(position)[2] + ")");
            holder.amountAndCurrView.setText(rows.get(position)[1] + " - " + rows.get(position)[4]);

        } else if (type.equals("letters_credit")) {
            holder.refAndTypeView.setText(rows.get(position)[0] + " (" + rows.get(position)[3] + ")");
            holder.amountAndCurrView.setText(rows.get(position)[2] + " - " + rows.get(position)[4]);

        } else if (type.equals("letters_guar")) {
            holder.refAndTypeView.setText(rows.get(position)[0]);
            holder.amountAndCurrView.setText(rows.get(position)[3]);

        } else if (type.equals("retail_loans")) {
            holder.refAndTypeView.setText(rows.get(position)[0] + " " + rows.get(position)[1]);
            holder.amountAndCurrView.setText(rows.get(position)[2]);

        } else if (type.equals("cards_loans")) {
            holder.refAndTypeView.setText(rows.get(position)[0] + " (" + rows.get(position)[2] + ")");
            holder.amountAndCurrView.setText(rows.get(position)[1] + " - " + rows.get(position)[4]);

        }

        // The row is stored on the view on every bind, and the listener reads it from the view it
        // was clicked on. A recycled view therefore opens the row it currently shows, not the one
        // it first showed.
        convertView.setTag(R.id.acc_data, rows.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] tag = ((String[]) v.getTag(R.id.acc_data));

                Intent intent = new Intent(activity, LoansDetailsActivity.class);
                intent.putExtra("data", tag);
                intent.putExtra("type", type);
                intent.putExtra("isHome", false);
                // Request code 1000 returns the result to the hosting activity's onActivityResult.
                activity.startActivityForResult(intent, 1000);
            }
        });

        return convertView;
    }

    class LoanViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView refAndTypeView;
        TextView amountAndCurrView;
    }
}
