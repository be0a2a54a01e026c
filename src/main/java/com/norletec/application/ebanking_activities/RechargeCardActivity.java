/*
 * Shows a read-only list of recharge cards passed in through the launching intent, under a
 * provider spinner that holds a single entry. onCreate inflates the layout and applies the header
 * and background images stored in preferences. It then turns each card's string array into a
 * disabled OptionsFlag and hands that list, with the intent's counter-value currency, to
 * RechargeCardAdapter. A result code of 10 from an activity started for result from this screen is
 * passed up to this screen's caller and closes it as well.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.norletec.application.R;
import com.norletec.application.adapters.RechargeCardAdapter;
import com.norletec.application.model.OptionsFlag;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;
import java.util.List;

public class RechargeCardActivity extends GlobalLogoutActivity implements View.OnClickListener {

    ListView rechargeCardsList;
    Activity activity = this;
    RelativeLayout headerLayout, dbRootLayout;
    LinearLayout backButtonLayout;
    Spinner providerSpinner;
    String counterCurrency;
    ArrayList<String[]> rechargeCards;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pass result code 10 on to the caller and close
        if (resultCode == 10) {
            setResult(10);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_cards);

        headerLayout = findViewById(R.id.headerRel);
        // Preferences hold the background as a resource id written as decimal text; parseInt
        // throws NumberFormatException if the stored text is not an integer, and onCreate then
        // fails before any view is filled.
        int header_background_id = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        headerLayout.setBackgroundResource(header_background_id);

        dbRootLayout = findViewById(R.id.db1_root);
        int db_background_id = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey));
        dbRootLayout.setBackgroundResource(db_background_id);

        providerSpinner = activity.findViewById(R.id.providSpinner);
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("ALFA");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        providerSpinner.setAdapter(adapter);

        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 1){
                    AppHelper.showToast(activity,"this provider is not supported.");
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Disabled after setup, so the single provider stays selected and the user cannot open the
        // drop-down.
        providerSpinner.setEnabled(false);

        backButtonLayout = findViewById(R.id.backBtn);
        backButtonLayout.setOnClickListener(this);

        rechargeCardsList = findViewById(R.id.lvRechargeCards);

        // The extra must be a serialized ArrayList whose elements are String arrays, one array per
        // card; elements of another type only fail when the loop below reads them.
        rechargeCards = (ArrayList<String[]>) getIntent().getSerializableExtra("RechargeCards");
        counterCurrency = getIntent().getStringExtra("counterValueCurrency");

        ArrayList<OptionsFlag> flags = new ArrayList<>();
        // Any exception here, such as a null list when the extra is absent, is printed and the
        // cards converted so far are kept, so the screen shows a partial or empty list instead of
        // crashing.
        try {
            for (int i = 0; i < rechargeCards.size(); i++) {
                OptionsFlag flag_card = new OptionsFlag();
                // Every card starts disabled and carries its whole value array into the adapter
                // unchanged.
                flag_card.setEnabled(false);
                flag_card.setValues(rechargeCards.get(i));
                flags.add(flag_card);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The currency is passed once for the whole adapter, so every row shares the counter-value
        // currency taken from the intent.
        RechargeCardAdapter adapter1 = new RechargeCardAdapter(activity, flags, counterCurrency);
        rechargeCardsList.setAdapter(adapter1);

    }
}
