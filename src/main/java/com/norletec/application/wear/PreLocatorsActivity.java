/*
 * Offers two cards that open LocatorsActivity for either ATMs or branches, and saves the device
 * location in Prefs for later use. If both location permissions are already granted, onCreate
 * wires the cards and asks MyLocation for a fix, whose callback stores latitude and longitude as
 * strings. Otherwise it requests the permissions, and onRequestPermissionsResult does the same
 * location fetch on a grant. On a denial it shows a toast and still wires the cards. The cards
 * have no click listener until setupView has run on one of these paths.
 */
package com.norletec.application.wear;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.application.wear.utils.MyLocation;
import com.norletec.application.wear.utils.Prefs;

@SuppressWarnings("WeakerAccess")
public class PreLocatorsActivity extends Activity implements View.OnClickListener {

    Activity activity = this;
    CardView nearestATMBtn, nearestBranchBtn;
    TextView nearestATMTxt, nearestBranchTxt;
    /**
     * Request code sent with the permission request and checked again in
     * onRequestPermissionsResult to recognise its answer.
     */
    final int HANDLE_READ_LOC_PERM = 210;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_loca_act);

        // Both fine and coarse location must be granted. If either is missing, setupView is
        // deferred to the permission callback.
        if (ActivityCompat.checkSelfPermission(PreLocatorsActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(PreLocatorsActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){

            setupView();

            MyLocation myLocation = new MyLocation();
            myLocation.getLocation(activity, new MyLocation.LocationResult() {

                @Override
                public void gotLocation(Location location) {

                    try {
                        // Coordinates are stored as decimal strings, for example 24.7136 becomes
                        // "24.7136". A null location throws inside the try and is only logged.
                        Prefs.getInstance(activity).setLat(location.getLatitude()+"");
                        Prefs.getInstance(activity).setLong(location.getLongitude()+"");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {


            requestLocationPermission();

        }
    }

    /*
     * set up view
     */
    private void setupView() {

        nearestATMBtn        = this.findViewById(R.id.nearestATMBtn);
        nearestATMBtn.setOnClickListener(this);
        nearestBranchBtn     = this.findViewById(R.id.nearestBranchBtn);
        nearestBranchBtn.setOnClickListener(this);
        nearestATMTxt        = this.findViewById(R.id.nearestATMTxt);
        nearestBranchTxt     = this.findViewById(R.id.nearestBranchTxt);

        GlobalFunctions.SetupTextView(nearestATMTxt, activity);
        GlobalFunctions.SetupTextView(nearestBranchTxt, activity);
    }

    @Override
    public void onClick(View view) {

        // A new intent is built on every click. Its "type" extra is "ATM" or "Branch" depending on
        // the card, and any other view leaves the intent unused.
        Intent intent             	  = new Intent(activity, LocatorsActivity.class);
        switch (view.getId()) {

            case R.id.nearestATMBtn:

                intent.putExtra("type", "ATM");
                startActivity(intent);
                break;
            case R.id.nearestBranchBtn:

                intent.putExtra("type", "Branch");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    private void requestLocationPermission() {

        // Below JELLY_BEAN nothing is requested, so onRequestPermissionsResult and its setupView
        // call do not run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // Coarse and fine location are requested. HANDLE_READ_LOC_PERM ties the answer to
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    HANDLE_READ_LOC_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if(requestCode == HANDLE_READ_LOC_PERM) {

            // Only the first result is checked, which belongs to coarse location, the first
            // permission in the request array. An empty result array, as with an interrupted
            // request, takes the denial branch.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                MyLocation myLocation = new MyLocation();
                myLocation.getLocation(activity, new MyLocation.LocationResult() {

                    @Override
                    public void gotLocation(Location location) {

                        try {
                            Prefs.getInstance(activity).setLat(location.getLatitude()+"");
                            Prefs.getInstance(activity).setLong(location.getLongitude()+"");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                setupView();

            } else {

                // Even after a denial the cards are wired, so the user can still open the locator
                // lists.
                GlobalFunctions.showToast(activity, "You have to Enable Location Permission");
                setupView();
            }
        }
    }

}
