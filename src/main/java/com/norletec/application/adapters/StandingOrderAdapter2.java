/*
 * Lists standing orders from string-array rows, showing column 0 and column 2 of each. Tapping a
 * row opens BeneficiariesDetails for a result and passes the row array under "data" and the
 * adapter's type under "type". The request code 1000 is the value the hosting activity matches
 * when the result comes back.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.beneficiaries.BeneficiariesDetails;

import java.util.ArrayList;

public class StandingOrderAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    Activity activity;
    ArrayList<String[]> items;
    String type;

    public StandingOrderAdapter2(Activity activity, ArrayList<String[]> items,String type) {
        this.activity = activity;
        this.items = items;
        this.type=type;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the same list the adapter displays, without a notify call.
     */
    public void addItems(ArrayList<String[]> theitems,Activity activity){
        for (int i = 0; i < theitems.size(); i++) {
            items.add(theitems.get(i));
        }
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

    class StandingOrderHolder{
        TextView refAndType,amountAndCurrency;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StandingOrderHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.sto_inf, null);
            holder = new StandingOrderHolder();
            holder.refAndType = (TextView) view.findViewById(R.id.stoRefAndType);
            holder.amountAndCurrency = (TextView) view.findViewById(R.id.stoAmountAndCurr);
            // The holder and the row data use two different tag keys, so setting one does not
            // overwrite the other.
            view.setTag(R.string.app_name, holder);
        } else {
            holder = (StandingOrderHolder) view.getTag(R.string.app_name);
        }
        String stoRef = items.get(position)[0];
        String stoAmountAndCurr = items.get(position)[2];

        holder.refAndType.setText(stoRef);
        holder.amountAndCurrency.setText(stoAmountAndCurr);

        // Refreshed at every bind, so a recycled view's click passes the row it now shows.
        view.setTag(R.id.acc_data, items.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] benefData = (String[]) v.getTag(R.id.acc_data);
                Intent intent = new Intent(activity, BeneficiariesDetails.class);
                intent.putExtra("data",benefData);
                intent.putExtra("type",type);
                activity.startActivityForResult(intent,1000);
            }
        });
        return view;
    }
}
