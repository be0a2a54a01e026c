/*
 * Feeds a spinner with charge options, each a String array whose first element is a charge code.
 * "SHA" and "OUR" get a description in brackets after the code, and any other code gets empty
 * brackets. Rendering also prunes empty arrays from the caller's list in place, which is why
 * getView re-checks the size afterwards.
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

public class ChargeSpinnerAdapter extends BaseAdapter {

    private ArrayList<String[]> charges ;
    private Activity activity;
    private LayoutInflater inflater;

    public ChargeSpinnerAdapter (ArrayList<String[]> charges, Activity activity) {
        this.activity = activity;
        this.charges = charges;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields an empty spinner.
        if(charges == null){
            return 0;
        }else{
            return charges.size();
        }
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


        ChargeViewHolder viewHolder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.spinner_item, null);

            viewHolder = new ChargeViewHolder();

            viewHolder.label = (TextView) convertView.findViewById(R.id.textItem);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ChargeViewHolder) convertView.getTag();
        }

        // Removes empty arrays at this position from the shared list until a non-empty one slides
        // in. With [["SHA"], [], ["OUR"]] at position 1, the empty entry goes and position 1 then
        // shows "OUR".
        while(position < charges.size() && charges.get(position).length == 0){
            charges.remove(position);
        }

        // When pruning leaves fewer entries than the position, the recycled view is returned with
        // whatever label it last had.
        if(position >= charges.size()){
            return convertView;
        }

        String purpose = "";

        if(charges.get(position)[0].equals("SHA")){
            purpose = "charges applied on both accounts";
        }else if(charges.get(position)[0].equals("OUR")){
            purpose = "charges applied on my account";
        }

        if(charges.get(position).length != 0){
            viewHolder.label.setText(charges.get(position)[0] + " (" +purpose + ")");
        }




        return convertView;
    }


    private class ChargeViewHolder{
        private TextView label;
    }
}
