/*
 * Runs a Jabber Guest call to one address. onCreate takes the address from the intent, or uses the
 * default, and calls initCall; once phone state, microphone and camera permissions are granted,
 * initCall shows a progress indicator and creates the SDK call object five seconds later.
 * linkChecker then polls every five seconds until the server configuration is prepared, and
 * startCallFragment shows CallBarFragment and starts the call. SDK broadcasts, received from
 * onResume onward, drive the ringback tone, error dialogs and teardown. The static
 * endCallRequested flag, set on back press, decides where the receiver is unregistered and carries
 * over to the next instance.
 */
package com.norletec.application.jabber;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.ProgressHelper;
import com.cisco.jabber.guest.sdk.JabberGuestCall;

import java.util.List;

/**
 * Establishes and disconnects a Jabber Guest call to the address passed
 * in the intent, falling back to a default address.
 */
public class JabberCallActivity extends Activity {

	/**
	 *  Settings required before starting a call.
	 */
	private static final String defaultAddress 	= "3015"; // Default call address
	private static final String domain 			= "callserver.example"; // Jabber Guest server host

	/*
	 * Refuses a server certificate that fails validation: it is not accepted, so the call does not connect.
	 */
	private class CertificateCallback implements JabberGuestCall.JabberGuestInvalidCertificateCallback {
		@Override
		public void onInvalidCertificate(String serial, String issuer, String subject, String fingerprint, List<String> dnsnames, String host, List<String> ipnames, boolean selfSigned)
			{
			}
	}


	/**
	 * Variables required for a call
	 */
	protected JabberGuestCall guestCall;
	/**
	 * Built from domain and address inside the delayed step of initCall, with each %40 turned back
	 * into @.
	 */
	private Uri callUri;
	String	address = "";
    /**
     * Static, so the value outlives this instance: set on back press, read by onPause, onDestroy
     * and onCallStateChanged, and cleared in onCreate of the next instance.
     */
    public static boolean	endCallRequested = false;
    /**
     * Always this activity, set first in onCreate; it owns the dialogs and is used for permission
     * checks made from callbacks.
     */
    Activity dialogContext;

    protected boolean callLinkReady = false;
	//Callback object that handles an untrusted certificate on the server.
	CertificateCallback certificateHandler = new CertificateCallback();
	final int permissionRequestCode = 211;
    CallBarFragment callFragment;
    LinearLayout	mainLayout;
	/**
	 * Created in onCreate, so initCall must not run before it; all delayed steps post here, and
	 * onDestroy removes them together.
	 */
	Handler			handler;
	ACProgressFlower progressDialog;
	AlertDialog		errorDialog;

	/**
	 * Initiates a call by creating a call request through the Jabber Guest SDK
	 */
	protected void initCall() {

		String arch = System.getProperty("os.arch");
		boolean bad_arch = arch.contains("64");

		try{
			// All three permissions must already be granted; otherwise a request is made, and
			// onRequestPermissionsResult calls initCall again once every one is granted.
			if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
					   ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
					   ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			{
				// Wrapped on its own so that a failure to show the indicator does not stop call
				// setup; progressDialog then keeps its earlier value, which may be null.
				try{
					progressDialog = ProgressHelper.showProgress(this);
				}catch (Exception e){e.printStackTrace();}

				// Call creation runs five seconds later on the main thread, through the activity's
				// handler.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						callUri = JabberGuestCall.createUri(domain, address, null);
						// %40 is the URL encoding of @; it is decoded back so the address part
						// keeps a literal @.
						callUri = Uri.parse(callUri.toString().replace("%40","@"));

						
						// An existing call object is kept, so a repeated initCall, for example
						// after permission results, does not create a second one.
						if (guestCall == null) {
							try {
								//Without phone permission the call object is not created.
								if(ContextCompat.checkSelfPermission(dialogContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
								{
									return;
								}
                            /*Get an instance of the JabberGuestCall object with a proper URI*/
								guestCall = JabberGuestCall.createInstance(JabberCallActivity.this, callUri);
                            /*Register the Call Activity Context to the guestCall object*/
								guestCall.registerContext(JabberCallActivity.this);
                            /*Register the invalid certificate callback*/
								JabberGuestCall.registerInvalidCertificateHandler(certificateHandler);

								handler.postDelayed(linkChecker,5000);

							} catch (Exception e) {
								e.printStackTrace();
								// Any failure while creating or registering the call shows the
								// not-supported dialog, whose button finishes the activity.
								showUnsupportedDialog();
							}
						}
					}
				},5000);
			}else
				requestCallPermissions();

		}catch(Exception e) { e.printStackTrace();
			showUnsupportedDialog();}
	}

	/**
	 * Counts consecutive failed readiness checks; reset to zero after the fourth.
	 */
	int retryCount  = 0;
    Runnable linkChecker = new Runnable() {
        @Override
        public void run() {
            if(guestCall.isServerConfigPrepared()){
				callLinkReady = true;
				Toast.makeText(JabberCallActivity.this,"Call link ready.",Toast.LENGTH_SHORT).show();
				startCallFragment();
			}else{
            	// The next check is posted before the count is tested. Timing: checks fall about
            	// ten, fifteen, twenty and twenty-five seconds after initCall, so if the
            	// configuration is never prepared the failure dialog appears at roughly
            	// twenty-five seconds; pending checks are dropped by onDestroy.
            	retryCount++;
				handler.postDelayed(linkChecker,5000);
            	if(retryCount == 4){
					retryCount = 0;
					if(!dialogContext.isFinishing())
						progressDialog.dismiss();
					if(!isFinishing())
						showCallFailedDialog();
				}
			}
        }
    };

	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the SDK's state-change and error-event actions are handled; any other action is
			// ignored.
			if ("jgsdkCallStateChanged".equals(action)) {
				onCallStateChanged(intent);
			} else if ("jgsdkCallErrorEvent".equals(action)) {
				Bundle b = intent.getExtras();
				for (String key : b.keySet()) {
					Object value = b.get(key);
					if (value instanceof String) {
					}
				}
				onCallError(intent);
			}
		}
	};

    MediaPlayer	ringbackPlayer	= null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogContext = this;

        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_jabber);
		mainLayout		= findViewById(R.id.mainLin);
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(this).getPref(AppPreferences.backgroundImgKey)));

		handler = new Handler();
		/*A call end was requested earlier; that screen dropped its receiver when destroyed*/
		if(endCallRequested) {
			try {
				JabberGuestCall.unregisterReceiver(callStateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			endCallRequested = false;
		}

		try{
			address	= getIntent().getStringExtra("addressJabber");
		}catch (Exception e){e.printStackTrace();}

		if(address == null || "".equals(address))
			address = defaultAddress;


        initCall();
	}

	private void playRingback() {

		// One looping player is reused across calls until onPause releases it; after that, a new
		// one is created here.
		if(ringbackPlayer == null) {
			ringbackPlayer = MediaPlayer.create(JabberCallActivity.this, R.raw.jgsdk_ringback);
			ringbackPlayer.setLooping(true);
		}
		ringbackPlayer.start();
	}

	private void requestCallPermissions(){
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, permissionRequestCode);
		}
	}

	private void startCallFragment(){

		try{
			// progressDialog may be null if showProgress failed, so the dismiss sits inside the
			// catch.
			progressDialog.dismiss();
		}catch (Exception e){e.printStackTrace();}

		if(guestCall != null && guestCall.isServerConfigPrepared()) {
			callLinkReady = true;
		}

        if(callLinkReady) {
            try {
                callFragment = new CallBarFragment();
                FragmentManager fm = getFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.placeHolderLinearLayout, callFragment);
                ft.commitAllowingStateLoss();

                findViewById(R.id.placeHolderLinearLayout).setVisibility(View.VISIBLE);

                if(guestCall != null)
                    guestCall.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	private void showCallFailedDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setCancelable(false);
		builder.setMessage("We're sorry, your call cannot be completed.");
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				JabberCallActivity.this.finish();
			}
		});
		if(!isFinishing())
			errorDialog = builder.show();
	}

	private void stopRingback() {
		if(ringbackPlayer != null && ringbackPlayer.isPlaying())
			ringbackPlayer.pause();
	}

    protected void onCallError(Intent intent) {
        stopRingback();

        // Any earlier failure or not-supported dialog is closed first, so a single failure dialog
        // remains.
        if(errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();

        showCallFailedDialog();
    }

    /**
     * Handles a call state change broadcast from the Jabber Guest SDK
     */
    protected void onCallStateChanged(Intent intent) {
        // The state arrives as a serializable extra; a missing or unlisted state matches no branch
        // and is ignored.
        JabberGuestCall.State callState = (JabberGuestCall.State) intent.getSerializableExtra("jgsdkCallStateValue");
        if (callState == JabberGuestCall.State.GuestCallStateDisconnecting) {
            stopRingback();
        } else if (callState == JabberGuestCall.State.GuestCallStateConnecting) {
			playRingback();
            // A back press came before the call connected: the SDK's current call is ended as soon
            // as it starts connecting and the receiver is dropped, and the flag is cleared for
            // later calls.
            if(endCallRequested) {

				if(JabberGuestCall.getInstance() != null)
					JabberGuestCall.getInstance().end();
				try {
					JabberGuestCall.unregisterReceiver(callStateReceiver);
				}catch (Exception e){
					e.printStackTrace();}
				endCallRequested = false;
			}
        } else if (callState == JabberGuestCall.State.GuestCallStateDisconnected) {
			stopRingback();

			if(dialogContext != null && !dialogContext.isFinishing()) {
				endCallFragment();
			}
        } else if (callState == JabberGuestCall.State.GuestCallStateConnected) {
			stopRingback();
        } else if (callState == JabberGuestCall.State.GuestCallStateNotInitialized) {
            //Call failed to start
            progressDialog.dismiss();
            if(!isFinishing())
            	showCallFailedDialog();
        }
    }

    /**
     * Removes the bar fragment if one was added, hides its placeholder and finishes the activity;
     * any exception is only logged.
     */
    public void endCallFragment(){
        try{
            if(callFragment != null){
                FragmentManager fm = getFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(callFragment);
                ft.commitAllowingStateLoss();
            }

            findViewById(R.id.placeHolderLinearLayout).setVisibility(View.GONE);

            finish();

        }catch (Exception e){e.printStackTrace();}

    }

	public void showUnsupportedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setCancelable(false);
		builder.setMessage("This feature is not supported on this device.");
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
                JabberCallActivity.this.finish();
			}
		});
		if(!isFinishing())
			errorDialog = builder.show();
	}

	@Override
	public void onBackPressed()
    {
		try {
			// guestCall is null if no call object was created; the resulting exception is caught
			// and back handling continues.
			guestCall.end();
		}catch (Exception e){e.printStackTrace();}

		try{
			// finish inside endCallFragment only schedules teardown, so the flag set right after
			// it is already true when onPause runs, which keeps the receiver registered.
			if(callFragment != null && callFragment.isVisible()){
                endCallFragment();
                endCallRequested = true;

				return;
			}

            endCallRequested = true;
            super.onBackPressed();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending call-creation step and readiness checks so none of them runs after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if(progressDialog != null)
		progressDialog.dismiss();

        if(errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
		// With the flag set, onPause left the receiver registered, so it is removed here.
		if(endCallRequested)
			JabberGuestCall.unregisterReceiver(callStateReceiver);
	}

	@Override
	protected void onPause() {
        super.onPause();
		//The receiver is unregistered while paused unless a call end was requested.
		if(!endCallRequested) {
			JabberGuestCall.unregisterReceiver(callStateReceiver);
		}

		if(ringbackPlayer != null){
			ringbackPlayer.release();
			ringbackPlayer = null;
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Counts granted results up to the first denial; both branches apply the same count.
            // Example: granted, denied, granted gives 1, which is not 3, so the user gets a toast
            // and the activity finishes.
            int acceptedCount = 0;
            // An empty result array takes the else branch and also finishes the activity.
            if (grantResults.length > 0) {
                if(grantResults.length  > 2) {
					for (int grantResult : grantResults) {
						if (grantResult == PackageManager.PERMISSION_GRANTED)
							acceptedCount++;
						else
							break;
					}
				}else{
                	for(int grantResult: grantResults){
                		if (grantResult == PackageManager.PERMISSION_GRANTED)
                			acceptedCount++;
						else
							break;
					}
				}
                // Only when every result was granted does initCall run again, which now passes its
                // permission check.
                if (acceptedCount == grantResults.length) {
                    initCall();
                } else {
					AppHelper.showToast(dialogContext,"You have to Enable Read Phone State, Microphone Permissions");
					finish();
                }
            } else {
				AppHelper.showToast(dialogContext,"You have to Enable Read Phone State, Microphone and Camera Permissions");
				finish();
            }
        }
    }

	@Override
	protected void onResume() {


        // Registered with the application context on each resume, paired with the unregister in
        // onPause.
        super.onResume();
		/*
         * Register the receiver with the application context.
         */
		JabberGuestCall.registerReceiver(getApplicationContext(), callStateReceiver);

	}

}
