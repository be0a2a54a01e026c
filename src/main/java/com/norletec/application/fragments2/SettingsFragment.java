/*
 * Builds the settings screen for PIN change, account personalisation, fingerprint login and PFM
 * income and account settings, and each entry opens an activity or dialog through onClick. Unlike
 * the other menus it is created fresh by newInstance and inflates its layout on every
 * onCreateView. Fingerprint state is the pair of fingerprintKey and rememberMeKey preferences: the
 * label reads "Disable Fingerprint" only when both are true, and each toggle path writes both
 * together. Entries are shown or hidden according to device fingerprint support, the "is_pfm" flag
 * and the stored access type. Unenrolling runs a SimpleRequestTask, and on success it clears the
 * PFM flag and asks the menu activity to update its PFM views.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.ChangePinActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.PersonalizeAccountChooserActivity;
import com.norletec.application.ebanking_activities.UpdateKYCActivity;
import com.norletec.application.ebanking_activities.enrollement.SettingsEnrollementActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.SimpleRequestTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.BiometricUtils;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    View view;
    LinearLayout changePinButton, fingerPrintButton, personalizeButton, unenrollButton, fraudLayout, changeIncomeButton, changePfmButton;
    RelativeLayout progressBar;
    Activity activity;
    /**
     * Public so the host can change the label. setFingerprintText does this with a null check for
     * the case where the view has not been built yet.
     */
    public TextView fingerPrintText;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * Called right after inflation. Every lookup assumes view holds the fragment_settings layout.
     */
    private void initViews() {
        activity = getActivity();
        fraudLayout = view.findViewById(R.id.fraudLin);
        fraudLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));
        personalizeButton = view.findViewById(R.id.personalizeAccBtn);
        personalizeButton.setOnClickListener(this);
        changePinButton = view.findViewById(R.id.changePinBtn);
        changePinButton.setOnClickListener(this);
        fingerPrintButton = view.findViewById(R.id.fingerPrintBtn);
        fingerPrintButton.setOnClickListener(this);
        fingerPrintText = view.findViewById(R.id.fingerPrintTxt);
        changeIncomeButton = view.findViewById(R.id.changeIncome);
        changeIncomeButton.setOnClickListener(this);
        changePfmButton = view.findViewById(R.id.changePfmAccounts);
        changePfmButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progressBar);

        // The label reflects the saved state at build time. For example, fingerprint true with
        // rememberMe false shows "Enable Fingerprint".
        if (AppPreferences.getInstance(getActivity()).getBoolean(AppPreferences.fingerprintKey, false)
                && AppPreferences.getInstance(getActivity()).getBoolean(AppPreferences.rememberMeKey, false)) {
            fingerPrintText.setText("Disable Fingerprint");
        } else {
            fingerPrintText.setText("Enable Fingerprint");
        }

        // Hidden whenever BiometricUtils reports no fingerprint support, whatever the saved flags
        // say.
        if (!BiometricUtils.isFingerprintAvailable(getActivity())) {
            fingerPrintButton.setVisibility(View.GONE);
        }

        unenrollButton = view.findViewById(R.id.unenrollBtn);
        unenrollButton.setOnClickListener(this);
        // Wired to this listener but hidden at build time. Its click path asks for confirmation
        // before calling unenroll.
        unenrollButton.setVisibility(View.GONE);


        // The "is_pfm" flag defaults to false when it was never stored, which hides both PFM
        // options.
        if (!AppPreferences.getInstance(activity).getBoolean("is_pfm", false)) {
            changeIncomeButton.setVisibility(View.GONE);
            changePfmButton.setVisibility(View.GONE);
        }

        // Corporate access types never see the PFM options, even with "is_pfm" set. Together the
        // two checks show them only to a non-corporate user enrolled in PFM.
        if (AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_FULL_TYPE)
                || AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) {
            changeIncomeButton.setVisibility(View.GONE);
            changePfmButton.setVisibility(View.GONE);
        }

    }

    /**
     * "Not now" writes both flags false and restores the enable label. The other button asks the
     * menu activity to enable fingerprint login and then writes both flags true.
     */
    private void showFingerprintDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.alert_dialog);
        TextView notNowButton = (TextView) dialog.findViewById(R.id.notNowBtn);
        TextView rememberMeButton = (TextView) dialog.findViewById(R.id.rememberMeBtn);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance(getActivity()).saveBoolean(AppPreferences.rememberMeKey, false);
                AppPreferences.getInstance(getActivity()).saveBoolean(AppPreferences.fingerprintKey, false);
                fingerPrintText.setText("Enable Fingerprint");
                dialog.dismiss();
            }
        });
        rememberMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the host is not a Menu_EbankingActivity, the cast throws and the label stays
                // unchanged. The flags below are still saved as true.
                try {
                    ((Menu_EbankingActivity) getActivity()).enableFingerprintLogin(false, 3);
                    fingerPrintText.setText("Disable Fingerprint");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppPreferences.getInstance(getActivity()).saveBoolean(AppPreferences.rememberMeKey, true);
                AppPreferences.getInstance(getActivity()).saveBoolean(AppPreferences.fingerprintKey, true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the request through SimpleRequestTask, passing progressBar, and reacts only through
     * the listener's success or error callback.
     */
    private void unenroll() {

        SimpleRequestTask.ResultListener listener = new SimpleRequestTask.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                Toast.makeText(activity, "Successfully Unenrolled", Toast.LENGTH_SHORT).show();
                // The flag is cleared before the menu activity is asked to update its PFM views,
                // and then the screen is left through onBackPressed.
                AppPreferences.getInstance(activity).saveBoolean("is_pfm", false);
                if (activity instanceof Menu_EbankingActivity) {
                    ((Menu_EbankingActivity) activity).updatePfmVisibility();
                }
                activity.onBackPressed();
            }

            @Override
            public void onError(Object error) {
                // On error no preference changes, and the user stays on this screen.
                Toast.makeText(activity, "Error, try again later", Toast.LENGTH_SHORT).show();
            }
        };


        new SimpleRequestTask(activity, false, progressBar, listener).execute();
    }

    /**
     * Only hides the options and never shows them. It uses the button fields and activity
     * directly, so initViews must already have run.
     */
    public void hidePfmOptions() {
        if (!AppPreferences.getInstance(activity).getBoolean("is_pfm", false)) {
            changeIncomeButton.setVisibility(View.GONE);
            changePfmButton.setVisibility(View.GONE);
        }
    }

    public void setFingerprintText(String text) {
        if (fingerPrintText != null) {
            fingerPrintText.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.personalizeAccBtn:
                i = new Intent(getActivity(), PersonalizeAccountChooserActivity.class);
                // Started through the host activity, so the result for code 1000 reaches the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(i, 1000);
                break;
            case R.id.changePinBtn:
                i = new Intent(getActivity(), ChangePinActivity.class);
                getActivity().startActivityForResult(i, 1000);
                break;
            case R.id.fingerPrintBtn:
                // When both flags are true, a tap turns fingerprint login off at once with no
                // prompt. Any other state, such as only one flag true, opens the enable dialog
                // instead.
                if (AppPreferences.getInstance(getActivity()).getBoolean(AppPreferences.fingerprintKey, false)
                        && AppPreferences.getInstance(getActivity()).getBoolean(AppPreferences.rememberMeKey, false)) {
                    AppPreferences.getInstance(getActivity()).saveBoolean(AppPreferences.fingerprintKey, false);
                    AppPreferences.getInstance(getActivity()).saveBoolean(AppPreferences.rememberMeKey, false);
                    fingerPrintText.setText("Enable Fingerprint");
                } else {
                    showFingerprintDialog();
                }
                break;
            case R.id.unenrollBtn: {
                new AlertDialog.Builder(activity)
                        .setTitle("Unenroll")
                        .setMessage("Are you sure you want to unenroll from PFM?")
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                unenroll();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            }
            case R.id.changeIncome:
                i = new Intent(getActivity(), UpdateKYCActivity.class);
                // Opened with plain startActivity, so no result comes back.
                getActivity().startActivity(i);
                break;
            case R.id.changePfmAccounts:
                i = new Intent(getActivity(), SettingsEnrollementActivity.class);
                // Request code 900 keeps PFM account changes apart from the 1000 used by the other
                // entries when the activity handles results.
                activity.startActivityForResult(i, 900);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on every call, unlike the cached views of the other menus, so initViews
        // re-reads the preferences and device support each time the view is created.
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews();
        return view;
    }
}
