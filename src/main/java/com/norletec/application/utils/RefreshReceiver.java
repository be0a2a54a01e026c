package com.norletec.application.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.fragments2.AccountsDashboardFragment;

/**
 * Receives "REFRESH_ACCOUNTS" (sent after a transfer) and, once countDownTimer has run out,
 * reloads the accounts of the e-banking menu. A new broadcast restarts the count, so a burst of
 * broadcasts gives one reload. LogoutTask and the logout sheet cancel a pending count.
 */
public class RefreshReceiver extends BroadcastReceiver {

    static final long REFRESH_DELAY_MS = 2000;

    public static CountDownTimer countDownTimer;

    GlobalLogoutActivity activity;

    public RefreshReceiver(GlobalLogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(REFRESH_DELAY_MS, REFRESH_DELAY_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                refreshAccounts();
            }
        }.start();
    }

    /**
     * The dashboard reloads at once; any other menu page leaves the reload pending for the
     * dashboard's next showing.
     */
    void refreshAccounts() {
        if (!(activity instanceof Menu_EbankingActivity) || activity.isFinishing())
            return;
        Menu_EbankingActivity menu = (Menu_EbankingActivity) activity;
        Menu_EbankingActivity.accountsReloadPending = true;
        if (menu.getCurrentFragment() instanceof AccountsDashboardFragment)
            menu.reloadAllData();
    }
}
