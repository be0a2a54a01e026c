/*
 * Shows the accounts inside one account group as swipeable pages on the watch. onCreate sets the
 * layout, and setupView reads the InnerCardBean passed under "acc_bean" and takes its list of
 * String arrays. That list backs a PagerAdapter, and a circle indicator is bound to the pager.
 * Each array fills one page: index 2 is the name, index 1 the number, and indexes 3 and 4 the
 * balance line. A minus sign in index 4 turns the balance text and the color strip red; otherwise
 * they are green.
 */
package com.norletec.application.wear;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.common.beans.InnerCardBean;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class AccountsDetails_Activity extends Activity {

    Activity activity = this;
    ViewPager accDetailsPager;
    CirclePageIndicator indicator;
    InnerCardBean acc_bean;
    ArrayList<String[]> acc_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_details_act);

        setupView();

    }

    private void setupView() {
        accDetailsPager = (ViewPager) findViewById(R.id.accDetailsPager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // getExtras() is dereferenced directly, so this activity must be started with an intent
        // holding a Serializable InnerCardBean under "acc_bean", as MyAccountsWear does.
        acc_bean = (InnerCardBean) getIntent().getExtras().getSerializable("acc_bean");

        // acc_details must be set before setAdapter below, because getCount and instantiateItem
        // both read it.
        acc_details = acc_bean.getInnerCardArrayAcc();

        AccDetailsPagerAdapter adapter = new AccDetailsPagerAdapter();
        accDetailsPager.setAdapter(adapter);
        // The indicator is attached only after the pager already has its adapter, so it sees the
        // page count.
        indicator.setViewPager(accDetailsPager);
    }


    private class AccDetailsPagerAdapter extends PagerAdapter {
        LayoutInflater inflater = null;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is cast to BoxInsetLayout, so the root of acc_details_inf must be
            // that type or removal throws.
            container.removeView((BoxInsetLayout) object);
        }

        @Override
        public int getCount() {
            return acc_details.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.acc_details_inf, container, false);

            TextView personalizedName = (TextView) layout.findViewById(R.id.personalizedName);
            TextView accNumber = (TextView) layout.findViewById(R.id.accountNumber);
            TextView balanceValue = (TextView) layout.findViewById(R.id.balanceValue);
            View colorView = (View) layout.findViewById(R.id.colorView);

            //name
            personalizedName.setText(acc_details.get(position)[2]);

            //number
            accNumber.setText("acct # " + acc_details.get(position)[1]);

            //balance
            balanceValue.setText(acc_details.get(position)[3] + " " + acc_details.get(position)[4]);
            // Only index 4 is tested, and a "-" anywhere in it counts, so a page showing e.g. "X
            // -50.00" is red and "X 50.00" is green.
            if (acc_details.get(position)[4].contains("-")) {
                balanceValue.setTextColor(Color.parseColor("#9F2440"));
                colorView.setBackgroundColor(Color.parseColor("#9F2440"));
            } else {
                balanceValue.setTextColor(Color.parseColor("#79B26D"));
                colorView.setBackgroundColor(Color.parseColor("#79B26D"));
            }

            GlobalFunctions.SetupTextView(personalizedName, activity);
            GlobalFunctions.SetupTextView(accNumber, activity);
            GlobalFunctions.SetupTextView(balanceValue, activity);

            // The inflated view is both added to the container and returned as the page key, which
            // is why isViewFromObject compares by identity.
            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
