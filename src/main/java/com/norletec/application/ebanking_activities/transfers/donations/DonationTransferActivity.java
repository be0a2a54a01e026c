/*
 * Shows the activity_donation_transfer layout and nothing else; unlike the other screens here, it
 * extends AppCompatActivity rather than GlobalLogoutActivity.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norletec.application.R;

public class DonationTransferActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_transfer);

    }
}
