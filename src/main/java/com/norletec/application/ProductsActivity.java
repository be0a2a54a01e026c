/*
 * Shows a product list that is filled by ProductsTask. The activity starts one task with false as
 * soon as its views are set up. Each pull-to-refresh starts a new task with true. The background
 * and logo come from the preferences and the age theme. The back button finishes the activity.
 */
package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.tasks.ProductsTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

public class ProductsActivity extends GlobalActivity implements View.OnClickListener{

    Activity activity = this;
    SwipeRefreshLayout refreshLayout;
    LinearLayout backButton;
    RelativeLayout rootLayout;
    ImageView logoImage;

    private void setupViews() {

        rootLayout = findViewById(R.id.db1_root);
        // The preference value is parsed as a drawable resource id; a non-numeric string makes
        // parseInt throw.
        rootLayout.setBackgroundResource(Integer.parseInt
                    (AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));
        refreshLayout = findViewById(R.id.swipe);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        logoImage = findViewById(R.id.ivProductsLogo);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        refreshLayout = findViewById(R.id.swipe);
        // The first load starts before the refresh listener is attached, and it passes false,
        // unlike the refresh path.
        new ProductsTask(activity, false).execute();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe builds a fresh task, because an AsyncTask instance can be executed
                // only once.
                new ProductsTask(activity, true).execute();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_act);
        setupViews();
    }
}
