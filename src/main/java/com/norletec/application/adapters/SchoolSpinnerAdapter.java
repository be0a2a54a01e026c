/*
 * Feeds a spinner with schools, each a String array. Row 0 serves as the prompt, and every other
 * row shows element 1 of its array. Inflated rows are reused through the holder kept in the view
 * tag.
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

public class SchoolSpinnerAdapter extends BaseAdapter{

    private ArrayList<String[]> schools ;
    private Activity activity;
    private LayoutInflater inflater;

    public SchoolSpinnerAdapter(ArrayList<String[]> schools, Activity activity) {
        this.activity = activity;
        this.schools = schools;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields an empty spinner.
        if(schools == null){
            return 0;
        }else{
            return schools.size();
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


        SchoolViewHolder schoolViewHolder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.spinner_item, null);

            schoolViewHolder = new SchoolViewHolder();

            schoolViewHolder.label = (TextView) convertView.findViewById(R.id.textItem);

            convertView.setTag(schoolViewHolder);
        }else{
            schoolViewHolder = (SchoolViewHolder) convertView.getTag();
        }

        // The first entry acts as the prompt
        if(position == 0){
            // Writes "Select school" into element 0 of the first array, which changes the caller's
            // list each time row 0 is drawn; that element is then shown.
            String school[] = schools.get(position);
            school[0] = "Select school" ;
            schoolViewHolder.label.setText(schools.get(position)[0]);
        }else{
        	 // Arrays after the first need at least two elements, or this throws
        	 // ArrayIndexOutOfBoundsException.
        	 schoolViewHolder.label.setText(schools.get(position)[1]);
        }

        return convertView;
    }


    private class SchoolViewHolder{
        private TextView label;
    }
}
