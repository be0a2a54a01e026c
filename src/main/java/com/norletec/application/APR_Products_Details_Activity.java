package com.norletec.application;

import android.os.Bundle;

/**
 * A product's APR details: the product details page of Products_Related_Details_Activity, opened
 * from the APR buttons of the product screens. Those pass the image under "image" rather than
 * "img"; it is handed on under the name the page reads.
 */
public class APR_Products_Details_Activity extends Products_Related_Details_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("img", getIntent().getStringExtra("image"));
        super.onCreate(savedInstanceState);
    }
}
