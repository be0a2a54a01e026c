/*
 * Caches the three views of an accounts row so a RecyclerView adapter can show either the accounts
 * container or a progress layout without looking them up again on each bind.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;

public class AccountsViewHolder extends RecyclerView.ViewHolder {


    LinearLayout accountsList;
    RelativeLayout contentLayout, progressBar;

    public AccountsViewHolder(View itemView) {
        super(itemView);
        accountsList = (LinearLayout) itemView.findViewById(R.id.lvAccounts);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.llContent);
        progressBar = (RelativeLayout) itemView.findViewById(R.id.rlProgressBar);
    }
}
