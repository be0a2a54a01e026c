/*
 * Shows the user's card products: when the view is inflated it stores the host activity and
 * layout, then starts a ProductCardsTask with the product type "cards" and that view. A successful
 * return for request code 1000 starts the same task again and sets the menu activity's
 * cardsReloadPending flag. One shared instance is kept in a static field, and onDestroy clears it
 * along with the activity and view references.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.accounts.ProductCardsTask;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;

public class CardsProductsFragment extends Fragment implements View.OnClickListener {

    Activity activity;
    ListView cardsList;
    String productType = "";
    RelativeLayout headerLayout, footerLayout;
    View view;

    /**
     * Handed out by getInstance. onDestroy clears it only if it still points at this object, so a
     * newer instance is not dropped.
     */
    public static CardsProductsFragment instance;

    /**
     * Lazily creates one shared instance; every call returns the same fragment object until it is destroyed.
     */
    public static CardsProductsFragment getInstance() {

        try {
            if (instance == null) {
                instance = new CardsProductsFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    private void loadCards() {
        // Set before the task is built because onActivityResult reuses this field for its reload.
        productType = "cards";

        cardsList = (ListView) view.findViewById(R.id.productsCardsList);
        new ProductCardsTask(activity, false, productType, false, view).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1000 reloads. A cancel or any other code
        // leaves the list as it is. The reload reuses productType and view as set during
        // onCreateView.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            new ProductCardsTask(activity, false, productType, false, view).execute();
            Menu_EbankingActivity.cardsReloadPending = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released so the static instance does not keep the destroyed activity and layout
        // reachable.
        activity = null;
        view = null;
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before loadCards, which passes it to the task.
        activity = getActivity();
        view = inflater.inflate(R.layout.cards_products_frag, container, false);


        loadCards();
        return view;
    }

    @Override
    public void onClick(View view) {

    }
}
