/*
 * Shows the products of one category as a grid. The category is a CategoryNode passed as the
 * "bean" intent extra. The activity reuses the products_2_act layout. setupViews sets up the
 * shared image loader, the theme background and logo, and the header title. When the category has
 * products, it binds a ProductGridAdapter2 to the grid. Unlike the category screen, it never hides
 * the parallax list. The back button finishes the activity.
 */
package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.norletec.application.adapters.ProductGridAdapter2;
import com.norletec.application.model.CategoryNode;
import com.norletec.application.model.ProductBean;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.yayandroid.parallaxlistview.ParallaxListView;

import java.util.ArrayList;

public class Products3Activity extends GlobalActivity implements View.OnClickListener{

    Activity activity = this;
    ParallaxListView productsListView;
    LinearLayout backButton;
    ImageLoader imageLoader;
    TextView headerTitle;
    RelativeLayout rootLayout;
    ImageView logoImage;
    GridView productsGrid;


    private void setupViews() {

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(activity);
        imageLoader.init(config);

        // The parallax list is looked up but never changed here, so it keeps the visibility the
        // layout gives it.
        productsListView = findViewById(R.id.parallaxListView);
        productsGrid = findViewById(R.id.productsGrid);

        backButton =  findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        rootLayout = findViewById(R.id.db1_root);
        // The background resource id is read from preferences as a decimal string; a non-numeric
        // value makes parseInt throw.
        rootLayout.setBackgroundResource(Integer.parseInt
                (AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));

        headerTitle = findViewById(R.id.headerTitle);

        logoImage = findViewById(R.id.logoImg);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        Bundle extras = getIntent().getExtras();
        // The "bean" extra must be a CategoryNode here, not a ProductGroup; a missing bundle or a
        // wrong type throws during creation.
        CategoryNode menuBean = (CategoryNode) extras.getSerializable("bean");
        headerTitle.setText(menuBean.getTitle());

        ArrayList<ProductBean> products = menuBean.getProducts();

        // With a null or empty product list, the grid is left without an adapter and shows
        // nothing.
        if (products != null) {
            if (products.size() != 0) {
                ProductGridAdapter2 productsAdapter = new ProductGridAdapter2(activity, products);
                productsGrid.setAdapter(productsAdapter);
            }
        }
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
        // This inflates the same layout id as the category grid screen, so both screens share the
        // productsGrid, parallaxListView and header views.
        setContentView(R.layout.products_2_act);
        setupViews();
    }
}
