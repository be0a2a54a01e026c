/*
 * Home menu of the watch app. Three fixed section labels are shown in a WearableListView, and
 * tapping one opens the matching screen. WatchViewStub inflates its layout asynchronously, so the
 * list is built only in onLayoutInflated. A row click travels from the holder's bound click
 * listener to the OnItemClickListener passed into the adapter, then to LoadSection. LoadSection
 * picks the activity by comparing the label text.
 */
package com.norletec.application.wear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletec.application.wear.utils.GlobalFunctions;

import java.util.ArrayList;

public class MainActivity extends Activity {

    Activity activity = this;
    private ArrayList<String> sectionsList;
    WearableListView wearable_listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The list view lives inside the stub's inflated layout, so it can only be found through
        // the stub after inflation completes.
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                setupView(stub);
            }
        });
    }

    private void setupView(WatchViewStub stub) {
        // These strings are both the row text and the keys LoadSection matches. Renaming one here
        // without changing LoadSection leaves that row doing nothing.
        sectionsList = new ArrayList<String>();
        sectionsList.add("My Accounts");
        sectionsList.add("Locator");
        sectionsList.add("BLF News");

        wearable_listView = (WearableListView) stub.findViewById(R.id.wearable_listView);
        MyAdapter adapter = new MyAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(String section) {

                LoadSection(section);
            }
        });
        wearable_listView.setAdapter(adapter);

    }

    private void LoadSection(String section) {

        // Exact, case-sensitive match; an unmatched label falls through every branch and starts
        // nothing.
        if (section.equals("My Accounts")) {
            startActivity(new Intent(activity, MyAccountsWear.class));
        } else if (section.equals("Locator")) {
            startActivity(new Intent(activity, PreLocatorsActivity.class));
        } else if (section.equals("BLF News")) {
            startActivity(new Intent(activity, NewsActivity.class));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String section);
    }

    private class MyAdapter extends WearableListView.Adapter {
        private final LayoutInflater inflater;
        private OnItemClickListener listener;

        private MyAdapter(OnItemClickListener listener) {
            inflater = LayoutInflater.from(activity);
            this.listener = listener;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.sections_inf, parent, false);
            return new MyAdapterHolder(v);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            MyAdapterHolder itemHolder = (MyAdapterHolder) holder;

            // Rebinding sets a new click listener that captures this position's label, so a
            // recycled holder opens the section it currently shows.
            itemHolder.bind(sectionsList.get(position).toString(), listener);
            GlobalFunctions.SetupTextView(itemHolder.section_txt, activity);
            itemHolder.section_txt.setText(sectionsList.get(position).toString());

            holder.itemView.setTag(position);

        }

        @Override
        public int getItemCount() {
            // Always 3 here, the size of the fixed sections list.
            return sectionsList.size();
        }

        public class MyAdapterHolder extends WearableListView.ViewHolder {

            public TextView section_txt;

            public MyAdapterHolder(View itemView) {
                super(itemView);

                section_txt = (TextView) itemView.findViewById(R.id.section_txt);
            }

            public void bind(final String section, final OnItemClickListener listener) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(section);
                    }
                });
            }

        }
    }
}
