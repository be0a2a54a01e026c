/*
 * Shows the estate details layout with a back button that finishes the activity, and reads the
 * RealEstate passed in the intent extras during setup.
 */
package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norletec.application.model.RealEstate;
import com.norletec.application.utils.GlobalActivity;

public class EstateDetailsActivity extends GlobalActivity implements View.OnClickListener {
    Activity activity = this;
    LinearLayout backButton;



    private void setupViews() {

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        // The extra under "ROUTINE_ARG_STATEMENT_KEY" must hold a RealEstate; any other
        // serializable type makes this cast throw.
        RealEstate realEstate= (RealEstate)extras.getSerializable("ROUTINE_ARG_STATEMENT_KEY");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews looks up the back button in it.
        setContentView(R.layout.estate_details);
        setupViews();
    }


}
