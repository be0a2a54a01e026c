/*
 * Pulls account groups from the paired phone and lists them. Tapping sync sends "SYNC_ACCOUNTS" on
 * "/wear_to_phone" through WearSyncThread, using a GoogleApiClient that connects in onResume and
 * disconnects in onPause. The answer arrives as a local ACTION_SEND broadcast. Its "message1"
 * extra is deserialized into accounts_list, the state shared by the receiver and the adapter. A
 * non-empty list hides the button and shows the accounts; otherwise a toast asks the user to log
 * in. Tapping a row opens AccountsDetails_Activity with that InnerCardBean.
 */
package com.norletec.application.wear;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.application.utils.SerializationCodec;
import com.norletec.application.utils.WearSyncThread;
import com.norletec.common.beans.InnerCardBean;
import com.norletec.common.beans.LoansBean;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

public class MyAccountsWear extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //Global
    Activity activity = this;
    BoxInsetLayout mainContainer;
    Button syncAccBtn;
    private WearableListView acc_listView;
    GoogleApiClient googleClient;

    /**
     * accounts_list is written by MessageReceiver and read by MyAdapter; the adapter is only
     * created after it has been checked to be non-empty.
     */
    public ArrayList<InnerCardBean> accounts_list, TDA_array;
    public ArrayList<LoansBean> loans_array;

    //Receiver
    MessageReceiver messageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_acc_wear);

        setupview();
    }

    /**
     * The receiver is registered here and unregistered only in onDestroy, so broadcasts are still
     * handled while the activity is paused.
     */
    private void setupview() {
        syncAccBtn = (Button) findViewById(R.id.syncAccBtn);
        syncAccBtn.setOnClickListener(this);

        GlobalFunctions.SetupTextView(syncAccBtn, activity);

        mainContainer = (BoxInsetLayout) findViewById(R.id.mainContainer);
        // Built once here; connecting and disconnecting follow onResume and onPause.
        googleClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        IntentFilter messageFilter = new IntentFilter(Intent.ACTION_SEND);
        messageReceiver = new MessageReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);

    }

    /**
     * Each call builds a new adapter over the current accounts_list, so every successful sync
     * replaces the list contents.
     */
    private void fillView() {
        acc_listView = (WearableListView) findViewById(R.id.acc_listView);
        acc_listView.setVisibility(View.VISIBLE);
        syncAccBtn.setVisibility(View.GONE);

        MyAdapter ma_adapter = new MyAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(InnerCardBean bean) {

                Intent intent_AccDetails = new Intent(activity, AccountsDetails_Activity.class);
                // AccountsDetails_Activity reads this key with getSerializable and casts it to
                // InnerCardBean, so the key strings on both sides must match.
                intent_AccDetails.putExtra("acc_bean", bean);
                startActivity(intent_AccDetails);

            }
        });
        acc_listView.setAdapter(ma_adapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.syncAccBtn:
                // The thread gets the client that onResume connected.
                WearSyncThread toPhone_thread = new WearSyncThread(googleClient, "/wear_to_phone", "SYNC_ACCOUNTS");
                toPhone_thread.start();

                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        googleClient.connect();

    }

    @Override
    public void onPause() {
        super.onPause();

        googleClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // When the extra is missing, accounts_list keeps its previous value, so after an
            // earlier successful sync a broadcast without "message1" still reports success and
            // rebuilds the list.
            if (intent.getStringExtra("message1") != null) {
                String message = intent.getStringExtra("message1");
                // The payload must deserialize to a list of InnerCardBean; the generic cast is not
                // checked, so a wrong element type only fails when the adapter reads an element.
                accounts_list = (ArrayList<InnerCardBean>) SerializationCodec.deserialize(message);
            }

            // Both null (nothing ever received) and empty lists lead to the login toast.
            if (accounts_list != null && accounts_list.size() > 0) {
                GlobalFunctions.showToast(activity, "Sync Success");
                fillView();
            } else {
                GlobalFunctions.showToast(activity, "You should be logged in to sync accounts");
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(InnerCardBean bean);
    }

    private class MyAdapter extends WearableListView.Adapter {
        private final LayoutInflater inflater;
        private OnItemClickListener listener;

        private MyAdapter(OnItemClickListener listener) {
            inflater = LayoutInflater.from(activity);
            this.listener = listener;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.acc_inf, parent, false);
            return new MyAdapterHolder(v);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            MyAdapterHolder itemHolder = (MyAdapterHolder) holder;

            // Rebinding captures this position's bean, so a recycled row opens the account group
            // it currently shows.
            itemHolder.bind(accounts_list.get(position), listener);
            GlobalFunctions.SetupTextView(itemHolder.acc_txt, activity);
            GlobalFunctions.SetupTextView(itemHolder.acc_size, activity);
            GlobalFunctions.SetupTextView(itemHolder.acc_bal_lbp, activity);
            GlobalFunctions.SetupTextView(itemHolder.acc_bal_usd, activity);

            itemHolder.acc_txt.setText(accounts_list.get(position).getInnerCardName());
            // Counts the inner accounts, e.g. a group holding three arrays shows "3 accounts".
            itemHolder.acc_size.setText(accounts_list.get(position).getInnerCardArrayAcc().size() + " accounts");
            itemHolder.acc_bal_lbp.setText("LBP " + GlobalFunctions.threeDigitsDecimalFormat(accounts_list.get(position).getInnerCardSumLBP()));
            itemHolder.acc_bal_usd.setText("USD " + GlobalFunctions.threeDigitsDecimalFormat(accounts_list.get(position).getInnerCardSumUSD()));
            // Only the USD sum is tested for "-", but the LBP line and the strip take the same
            // color. For example, a USD sum of "-250" turns all three red, whatever the LBP sum
            // is.
            if (accounts_list.get(position).getInnerCardSumUSD().contains("-")) {
                itemHolder.acc_bal_lbp.setTextColor(Color.parseColor("#9F2440"));
                itemHolder.acc_bal_usd.setTextColor(Color.parseColor("#9F2440"));
                itemHolder.colorView.setBackgroundColor(Color.parseColor("#9F2440"));
            } else {
                itemHolder.acc_bal_lbp.setTextColor(Color.parseColor("#79B26D"));
                itemHolder.acc_bal_usd.setTextColor(Color.parseColor("#79B26D"));
                itemHolder.colorView.setBackgroundColor(Color.parseColor("#79B26D"));
            }

            holder.itemView.setTag(position);

        }

        @Override
        public int getItemCount() {
            // Dereferences accounts_list directly; this is reached only after fillView, which the
            // receiver calls once the list is non-null and non-empty.
            return accounts_list.size();
        }

        public class MyAdapterHolder extends WearableListView.ViewHolder {

            public TextView acc_txt;
            public TextView acc_size;
            public TextView acc_bal_lbp;
            public TextView acc_bal_usd;
            View colorView;

            public MyAdapterHolder(View itemView) {
                super(itemView);

                colorView = (View) itemView.findViewById(R.id.colorView);
                acc_txt = (TextView) itemView.findViewById(R.id.acc_txt);
                acc_size = (TextView) itemView.findViewById(R.id.acc_size);
                acc_bal_lbp = (TextView) itemView.findViewById(R.id.acc_bal_lbp);
                acc_bal_usd = (TextView) itemView.findViewById(R.id.acc_bal_usd);
            }

            public void bind(final InnerCardBean section, final OnItemClickListener listener) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(section);
                    }
                });
            }

        }
    }

}
