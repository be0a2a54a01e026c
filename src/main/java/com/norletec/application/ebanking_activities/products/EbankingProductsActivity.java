/*
 * Lists the products of one kind, chosen by the "type" string extra. It applies the header
 * background whose resource id is stored as a decimal string in AppPreferences, sets a title for
 * the three known types, and starts ProductCardsTask with that type. The same task is started
 * again when a launched screen returns RESULT_OK for request code 1000, so the list reloads after
 * that screen closes.
 */
package com.norletec.application.ebanking_activities.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.ProductCardsTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class EbankingProductsActivity extends GlobalLogoutActivity implements View.OnClickListener {

    /**
     * Views
     */
    RelativeLayout rootLayout, headerLayout;
    ListView productsList;
    LinearLayout backButton;
    TextView titleText;

    /**
     * Context
     */
    Activity activity = this;
    String productType = "";

    private void initialize() {

        // The launcher must supply a "type" extra. Any value other than cards, insurance_policies
        // or safe_box still starts the load, but the layout's own title text is kept.
        productType = getIntent().getExtras().getString("type");

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // The preference holds a resource id as text, and parseInt throws if it is not a decimal
        // integer.
        int headerId = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        headerLayout.setBackgroundResource(headerId);

        rootLayout = (RelativeLayout) findViewById(R.id.db1_root);

        titleText = (TextView) findViewById(R.id.amountInput);
        productsList = (ListView) findViewById(R.id.productsCardsList);

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        if(productType.equals("cards")) {
            titleText.setText("Your Active Cards");
        }else if(productType.equals("insurance_policies")) {
            titleText.setText("Your Active Insurance Policies");
        }else if(productType.equals("safe_box")) {
            titleText.setText("Safe Boxes");
        }

        new ProductCardsTask(activity, false, productType, true, null).execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both conditions must hold. A cancelled result, or a result for another request code,
        // leaves the current list as it is.
        if(requestCode == 1000 && resultCode == RESULT_OK) {
            new ProductCardsTask(activity, false, productType, true, null).execute();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cards_products_act);
        initialize();
    }
}
