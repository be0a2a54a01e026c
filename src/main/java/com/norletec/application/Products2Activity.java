/*
 * Shows the categories of a product group as a grid. The group is a ProductGroup passed as the
 * "bean" intent extra. onCreate inflates products_2_act and then calls setupViews. setupViews sets
 * up the image loader, applies the themed logo and the background stored in preferences, and
 * titles the header with the group. If the group has at least one category, it hides the parallax
 * list and binds a ProductGridAdapter to the grid. The back button finishes the activity.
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

import com.norletec.application.adapters.ProductGridAdapter;
import com.norletec.application.model.CategoryNode;
import com.norletec.application.model.ProductGroup;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.yayandroid.parallaxlistview.ParallaxListView;

import java.util.ArrayList;

public class Products2Activity extends GlobalActivity implements View.OnClickListener{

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
        // The shared ImageLoader singleton is initialised here with a default configuration,
        // before any adapter that loads images is attached.
        imageLoader.init(config);

        productsListView = findViewById(R.id.parallaxListView);
        productsGrid = findViewById(R.id.productsGrid);
        logoImage = findViewById(R.id.logoImg);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        backButton =  findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        rootLayout = findViewById(R.id.db1_root);
        // The preference holds a drawable resource id as a decimal string; a non-numeric value
        // makes parseInt throw a NumberFormatException while the activity is being created.
        rootLayout.setBackgroundResource(Integer.parseInt
                (AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));

        headerTitle = findViewById(R.id.headerTitle);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a ProductGroup under "bean"; with no extras, or with
        // another type, this line throws.
        ProductGroup menuBean = (ProductGroup) extras.getSerializable("bean");

        headerTitle.setText(menuBean.getTitle());

        ArrayList<CategoryNode> products = menuBean.getCategories();

        // When the category list is null or empty nothing is bound, so the parallax list stays
        // visible and the grid has no adapter.
        if (products != null) {
            if (products.size() != 0) {
                productsListView.setVisibility(View.GONE);

				ProductGridAdapter productsAdapter = new ProductGridAdapter(activity, products);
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
        // The layout must be inflated before setupViews, because every findViewById there returns
        // null without it.
        setContentView(R.layout.products_2_act);
        setupViews();
    }
}
