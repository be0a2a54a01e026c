/*
 * Lets the user pick a country from a searchable list and returns the chosen name to the calling
 * activity. LoadCountriesTask reads the country string array off the main thread behind a progress
 * dialog. Back on the main thread it attaches CountriesAdapter and a text watcher to the search
 * field. Two lists share the data: allCountries keeps the full set, while filteredCountries holds
 * what the list shows and is rebuilt from allCountries on each edit. Tapping a row sets the result
 * and finishes the activity.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.Locale;

public class CountriesPicker extends GlobalActivity  {
    Activity activity = this;
    ListView countriesListView;
    CountriesAdapter adapter;
    String[] countryNames;
    EditText searchInput;
    RelativeLayout mainLayout;
    /**
     * filteredCountries is what the adapter displays; allCountries is the unchanged copy that each
     * filter pass rebuilds it from.
     */
    ArrayList<String> filteredCountries,allCountries;
    ACProgressFlower progressDialog;

    private void setupViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        searchInput = (EditText) findViewById(R.id.searchInput);
        countriesListView = (ListView) findViewById(R.id.countriesList);
        // The list and the search field do nothing until the task's onPostExecute attaches the
        // adapter and the watcher.
        new LoadCountriesTask().execute();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_picker);
        setupViews();

    }


    class LoadCountriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Runs on a background thread; if reading or copying fails, the exception is only
                // printed and onPostExecute still runs, possibly with the lists unset.
                countryNames = getResources().getStringArray(R.array.countries);

                filteredCountries = new ArrayList<>();
                for (int i = 0; i < countryNames.length; i++) {
                    filteredCountries.add(countryNames[i]);
                }

                // A separate copy is needed because filter clears filteredCountries; without it,
                // the full list would be lost after the first search.
                allCountries = new ArrayList<>();
                allCountries.addAll(filteredCountries);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            try {

                // The dismiss is skipped once the activity is finishing, but the adapter and the
                // watcher are still attached below in that case.
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                adapter = new CountriesAdapter();

                countriesListView.setAdapter(adapter);

                // The watcher is added only after the adapter exists, so afterTextChanged can
                // always reach adapter.filter.
                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The whole field is read after each edit, so pasting or deleting several
                        // characters still filters by the full current text.
                        String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                        adapter.filter(text);
                    }
                });

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHelper.showProgress(activity);
        }
    }

    class CountriesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows filteredCountries, so after filter and notifyDataSetChanged
            // the list shows only the matches.
            return filteredCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void filter(String text) {
            text = text.toLowerCase(Locale.getDefault());

            filteredCountries.clear();
            // An empty query restores every country. Otherwise a name is kept when its lowercase
            // form contains the query anywhere, so "an" keeps names with "An" or "an" at any
            // position, in their original order.
            if (text.length() == 0) {
                filteredCountries.addAll(allCountries);
            }
            else
            {
                for (String country : allCountries) {
                    if (country.toLowerCase(Locale.getDefault()).contains(text))
                    {
                        filteredCountries.add(country);
                    }
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.countries_inf, null);
                holder = new ViewHolder();
                holder.countryNameText =
                        (TextView) convertView.findViewById(R.id.countryName);

                // The holder is stored under a keyed tag because the plain tag is overwritten
                // below with the country name on every bind; the two slots do not collide.
                convertView.setTag(R.string.app_name, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.string.app_name);
            }


            holder.countryNameText.setText(filteredCountries.get(position));
            // The row's plain tag carries its current country name, so the click listener reads
            // the right name even after a recycled row is rebound to another position.
            convertView.setTag(filteredCountries.get(position));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    // The chosen name travels back to the caller in the "country_name" extra.
                    intent.putExtra("country_name",(String) view.getTag());
                    // The result code is AppConstants.countryPickerCode, so the calling activity must
                    // check for that value.
                    setResult(AppConstants.countryPickerCode ,intent);
                    finish();

                }
            });

            return convertView;
        }


        class ViewHolder {

            TextView countryNameText;

        }
    }

}
