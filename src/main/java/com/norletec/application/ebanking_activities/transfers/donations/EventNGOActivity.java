/*
 * Reuses the NGO list layout, tints its header from the stored header background id, and reads an
 * event list from the intent.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.model.NgoEvent;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class EventNGOActivity extends GlobalLogoutActivity {

    ArrayList<NgoEvent> events;
    RecyclerView ngoRecyclerView;
    RelativeLayout headerRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_n_g_o);
        headerRel = (RelativeLayout) findViewById(R.id.headerRel);
        headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(this).getPref(AppPreferences.headerBackgroundKey)));
        // The "Events" extra must be an ArrayList of NgoEvent; the cast is unchecked, so a wrong
        // element type shows up only when an element is read.
        events = (ArrayList<NgoEvent>) getIntent().getSerializableExtra("Events");
        ngoRecyclerView=(RecyclerView)findViewById(R.id.rvNgos);


    }
}
