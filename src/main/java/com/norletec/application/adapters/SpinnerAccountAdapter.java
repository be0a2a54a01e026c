/*
 * Feeds a spinner of accounts or beneficiaries in which row 0 is a prompt and each later row is
 * built from columns of a string array. isDebit picks both the prompt text and the label format.
 * BaseAdapter's default drop-down view calls getView, so the closed spinner and its list show the
 * same labels.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;

import java.util.ArrayList;

public class SpinnerAccountAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<String[]> items;
    boolean isDebit;
    public SpinnerAccountAdapter(ArrayList<String[]> items, Activity activity, boolean isDebit) {
        this.activity=activity;
        this.items=items;
        this.isDebit=isDebit;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the shared list without notifying; the caller must call notifyDataSetChanged.
     */
    public void addItems(ArrayList<String[]> theitems){

        for (int i = 0; i < theitems.size(); i++) {
            items.add(theitems.get(i));
        }
    }

    public ArrayList<String[]> getItems(){
        return items;
    }

    @Override
    public int getCount() {
        if(items == null) return 0;
        else return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class SpinnerViewHolder{
        private TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerViewHolder holder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.spinner_item,null);
            holder = new SpinnerViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.textItem);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        String s = "";
        if(isDebit){
            if(position==0){
                s = "Select debit account";
                // The prompt is written into column 0 of the first row itself, so getItems later
                // returns a list whose first array carries this text.
                items.get(position)[0] = s;
                holder.label.setText(items.get(position)[0]);
            }else {
                try {
                    // A debit label is column 2 followed by columns 4 and 3 in parentheses: {_, _,
                    // "A", "B", "C"} gives "A (C B)". If column 2 is shorter than seven
                    // characters, the substring throws and the catch builds the same label.
                    s = items.get(position)[2];
                    String last7Chars = s.substring(s.length() - 7, s.length());
                    s = s + " (" + items.get(position)[4] + " " + items.get(position)[3] + ")";
                    holder.label.setText(s);
                } catch (Exception e) {
                    holder.label.setText(s + " (" + items.get(position)[4] + " " + items.get(position)[3] + ")");
                }
            }
        }
        else {
            if (position == 0) {
                s = "Pick a Beneficiary";
                items.get(position)[0] = s;
                holder.label.setText(items.get(position)[0]);
            } else {
                try {
                    // A beneficiary label is column 2 with spaces and dashes removed, then column
                    // 0: "12 34-56" and "Name" give "123456 - Name". On failure the label keeps
                    // whatever a recycled view last showed.
                    s = items.get(position)[2].replace(" ","").replace("-","");
                    s = s + " - " + items.get(position)[0];
                    holder.label.setText(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }
}
