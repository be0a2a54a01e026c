/*
 * Shows special deals from merchants in a grid and lets a spinner narrow the grid to a single
 * offer. A MerchantsTask loads a list of offers, each holding a name and its merchants. Its
 * callback flattens all merchants into allDeals and fills the spinner with "All Offers" followed
 * by each offer name. Swipe-to-refresh resets the lists and runs the same load again.
 * onItemSelected rebuilds the grid from the chosen offer, or from allDeals for "All Offers".
 */
package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.adapters.SpecialDealsAdapter2;
import com.norletec.application.model.CurrencyItem;
import com.norletec.application.model.Merchant;
import com.norletec.application.tasks.MerchantsTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ResultCallback;

import java.util.ArrayList;

/*
 * Activity displaying the available Special Deals
 */
@SuppressWarnings("ALL")
public class SpecialDealsActivity extends GlobalActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    Activity activity = this;
    RelativeLayout rootLayout;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout backLayout;
    ImageView logoImage;
    Spinner offerSpinner;
    ArrayList<String> offerNames;
    /**
     * Rebuilt on each spinner selection; for "All Offers" it points to the allDeals list itself.
     */
    ArrayList<Merchant> filteredDeals; // used for dynamic filter
    ArrayList<Merchant> allDeals;
    /**
     * The last loaded result; onItemSelected searches it by offer name.
     */
    ArrayList<CurrencyItem> offers;
    String selectedOffer;
    GridView productsGrid;
    /**
     * Holds this activity so the anonymous task callbacks can attach it as the spinner's listener.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener;

    private void initViews() {
        // "All Offers" is the marker string that onItemSelected compares against, so it must match
        // exactly in every place it is used.
        selectedOffer = "All Offers";
        offerNames = new ArrayList<>();
        offerNames.add("All Offers");
        itemSelectedListener = this;
        allDeals = new ArrayList<Merchant>();
        filteredDeals = new ArrayList<Merchant>();

        rootLayout = findViewById(R.id.db1_root);
        // The preference holds a drawable resource id as text and is parsed to an int.
        rootLayout
                .setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity)
                        .getPref(AppPreferences.blurredBackgroundKey)));
        swipeRefresh = findViewById(R.id.swipe);
        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        logoImage = findViewById(R.id.ivProductsLogo);
        productsGrid = findViewById(R.id.productsGrid);
        offerSpinner = findViewById(R.id.sRequests);

        //
        // set the corresponding logo
        //
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        swipeRefresh = findViewById(R.id.swipe);
        //
        // run the async task that loads the special deals
        //
        MerchantsTask merchantsTask = new MerchantsTask(activity, new ResultCallback() {

            @Override
            public void onResult(Object result) {
                // Spinner position 0 is "All Offers", and position i (for i of 1 or more) is
                // offers.get(i - 1).
                offerNames = new ArrayList<String>();
                offerNames.add("All Offers");
                offers = (ArrayList<CurrencyItem>) result;

                // extract all deals based on offer:
                // creates all deals and filtered deals arraylist with all deals of all offers.
                for (int i = 0; i < offers.size(); i++) {
                    // Appends to the lists that initViews created empty. For example, offer A with
                    // 3 merchants and offer B with 2 give 5 deals and the names "All Offers", "A"
                    // and "B".
                    allDeals.addAll(offers.get(i).getMerchants());
                    filteredDeals.addAll(offers.get(i).getMerchants());
                    offerNames.add(offers.get(i).getName());
                }
                // Set the grid view with all data.
                SpecialDealsAdapter2 adapter;
                adapter = new SpecialDealsAdapter2(activity, allDeals);
                productsGrid.setAdapter(adapter);

                // set the spinner list view with the list offer names
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                        R.layout.spinner_item_white, offerNames);
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                offerSpinner.setAdapter(dataAdapter);
                // The selection listener is attached only here, after offers is assigned, so
                // onItemSelected never runs while offers is still null.
                offerSpinner.setOnItemSelectedListener(itemSelectedListener);
            }
        });

        merchantsTask.execute();

        //
        // initialize the swipe to refresh operation
        //
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Fresh lists are made before reloading so the old deals are not appended a second
                // time.
                offerNames = new ArrayList<String>();
                offerNames.add("All Offers");
                swipeRefresh.setRefreshing(true);
                allDeals = new ArrayList<Merchant>();
                filteredDeals = new ArrayList<Merchant>();
                //
                // run the async task that reloads the special deals
                //

                MerchantsTask merchantsTask = new MerchantsTask(activity, new ResultCallback() {

                    @Override
                    public void onResult(Object result) {
                        // Stops the refresh indicator as soon as the result arrives, before the
                        // lists are rebuilt.
                        swipeRefresh.setRefreshing(false);
                        offers = (ArrayList<CurrencyItem>) result;

                        // Process the obtained deals
                        for (int i = 0; i < offers.size(); i++) {

                            allDeals.addAll(offers.get(i).getMerchants());
                            filteredDeals.addAll(offers.get(i).getMerchants());
                            offerNames.add(offers.get(i).getName());

                        }

                        // Set the grid view with all data.
                        SpecialDealsAdapter2 adapter;
                        adapter = new SpecialDealsAdapter2(activity, allDeals);
                        productsGrid.setAdapter(adapter);

                        // Set the spinner list view
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                                R.layout.spinner_item_white, offerNames);
                        dataAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        offerSpinner.setAdapter(dataAdapter);
                        offerSpinner.setOnItemSelectedListener(itemSelectedListener);
                    }
                });

                merchantsTask.execute();

            }

        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_deals_act);
        initViews();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Get the name of the selected offer after it has changed
        selectedOffer = ((TextView) parent.findViewById(R.id.textItem)).getText()
                .toString();
        // Update the grid view
        filteredDeals = new ArrayList<Merchant>();
        // Other offers are found by matching their name, and the first match wins because of the
        // break. If no offer matches, the grid is left empty.
        if (!selectedOffer.equals("All Offers")) {
            for (int j = 0; j < offers.size(); j++) {
                if (selectedOffer.equals(offers.get(j).getName())) {

                    filteredDeals.addAll(offers.get(j).getMerchants());
                    break;
                }

            }
        } else {

            // Shares the allDeals list rather than copying it.
            filteredDeals = allDeals;
        }
        SpecialDealsAdapter2 adapter;
        adapter = new SpecialDealsAdapter2(activity, filteredDeals);
        productsGrid.setAdapter(adapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
