/*
 * Shows a bottom-anchored dialog with three text buttons: stay logged in, log out and cancel.
 * onCreateView inflates the layout, captures the host activity and wires the buttons to onClick;
 * onViewCreated then styles the dialog window. onClick first dismisses the dialog and then acts on
 * the tapped button. Staying logged in opens MenuPage, cancels the refresh countdown and finishes
 * the activity, or shows an error when in test mode. Logging out starts LogoutTask, and cancel
 * only closes the dialog.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.MenuPage;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.RefreshReceiver;
import com.norletec.common.beans.AccountBean;

public class LogoutDialogFragment extends DialogFragment implements View.OnClickListener {

    View rootView;

    AccountBean account;
    int dialogMode;
    TextView keepMeText, logoutText, cancelText;
    Activity activity;


    public static LogoutDialogFragment newInstance() {
        LogoutDialogFragment fragment = new LogoutDialogFragment();
        return fragment;
    }

    private void bindButtons() {
        keepMeText = (TextView) rootView.findViewById(R.id.keepMeBtn);
        keepMeText.setOnClickListener(this);
        logoutText = (TextView) rootView.findViewById(R.id.logoutBtn);
        logoutText.setOnClickListener(this);
        cancelText = (TextView) rootView.findViewById(R.id.cancelBtn);
        cancelText.setOnClickListener(this);

        // The cancel button's background comes from AgeThemeResources and needs the activity,
        // which onCreateView sets before calling bindButtons.
        cancelText.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.logout_dialog, container, false);
        // Captured before bindButtons because that method passes the activity to
        // AgeThemeResources.
        activity = getActivity();

        bindButtons();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Anchors the window at the bottom centre, and the transparent background lets the
        // layout's own shape show instead of the default frame.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        // Applies the share_dialog_anim style to the window's enter and exit animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }


    @Override
    public void onClick(View v) {

        // Dismissing before the switch makes every button close the dialog; the captured activity
        // is still used afterwards.
        dismiss();
        switch (v.getId()) {

            case R.id.keepMeBtn:

                if (!AppConstants.isTestMode) {

                    Intent menuPage = new Intent(activity, MenuPage.class);
                    activity.startActivity(menuPage);


                    // The countdown is cancelled only when both the receiver and the timer exist,
                    // so a missing timer is skipped.
                    if (GlobalLogoutActivity.refreshReceiver != null && RefreshReceiver.countDownTimer != null) {
                        GlobalLogoutActivity.refreshReceiver.countDownTimer.cancel();
                    }
                    activity.finish();
                } else {

                    // In test mode the option is refused with an error dialog and the activity
                    // stays open.
                    BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
                }

                break;

            case R.id.logoutBtn:

                LogoutTask logoutTask = new LogoutTask(activity, true);
                logoutTask.execute();

                break;

            case R.id.cancelBtn:

                break;
        }
    }

}
