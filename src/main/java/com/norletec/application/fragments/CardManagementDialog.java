/*
 * Shows a bottom sheet of actions for one card: suspend or reactivate, block a country, unblock a
 * country and, when enabled, settle a payment. newInstance stores the card, its page and position,
 * and the settle flag in the arguments bundle, and onCreate unpacks them. onCreateView takes the
 * host activity, and initViews labels and shows the options from that state. Each click dismisses
 * the sheet and starts a screen. The three card screens receive the card, page and position and
 * report back to the host under request code 555.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.BlockCountryActivity;
import com.norletec.application.ebanking_activities.ReactivateMyCardActivity;
import com.norletec.application.ebanking_activities.UnBlockCountryActivity;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardActivity;
import com.norletec.application.model.CardInfo;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

public class CardManagementDialog extends DialogFragment implements View.OnClickListener {

    View rootView;
    Activity activity;
    TextView reactivateBtn, blockCountryBtn,unblockCountryBtn, cancelBtn, settlePaymentBtn;

    /**
     * Filled in onCreate from the arguments; showSettle keeps false when there are no arguments.
     */
    CardInfo cardInfo;
    int page, position;
    boolean showSettle = false;
    /**
     * The card goes into the bundle as a Serializable under "cardInfoBean", the same key onCreate
     * and the started screens use.
     */
    public static CardManagementDialog newInstance(CardInfo card,int page,int position, boolean showSettlePayment) {
        CardManagementDialog fragment = new CardManagementDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cardInfoBean", card);
        bundle.putInt("page", page);
        bundle.putInt("position", position);
        bundle.putBoolean("showSettle", showSettlePayment);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        reactivateBtn = rootView.findViewById(R.id.reactivateMyCard);
        reactivateBtn.setOnClickListener(this);
        blockCountryBtn = rootView.findViewById(R.id.blockACountry);
        blockCountryBtn.setOnClickListener(this);
        unblockCountryBtn = rootView.findViewById(R.id.unblockACountry);
        unblockCountryBtn.setOnClickListener(this);
        cancelBtn = rootView.findViewById(R.id.cancelBtn);
        settlePaymentBtn = rootView.findViewById(R.id.tvSettlePayment);
        cancelBtn.setOnClickListener(this);
        settlePaymentBtn.setOnClickListener(this);
        cancelBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        // The label follows ReactivateMyCardActivity.isCardActive: an active card reads "Suspend
        // My Card", any other card "Reactivate My Card". In both cases the same button opens the
        // same screen.
        if (ReactivateMyCardActivity.isCardActive(cardInfo)) {
            reactivateBtn.setText("Suspend My Card");
        } else {
            reactivateBtn.setText("Reactivate My Card");
        }
        // GONE removes the settle option from the layout entirely, so no empty gap is left when
        // the flag is false.
        if(showSettle){
            settlePaymentBtn.setVisibility(View.VISIBLE);
        }else {
            settlePaymentBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dismisses before acting; the cancel option has no case and only closes the sheet.
        dismiss();
        switch (view.getId()) {

            case R.id.reactivateMyCard:

                // cards with status code 180 cannot be reactivated
                if (cardInfo.getStatusCode() != 180) {
                    Intent i = new Intent(activity, ReactivateMyCardActivity.class);
                    i.putExtra("cardInfoBean", cardInfo);
                    i.putExtra("page", page);
                    i.putExtra("position", position);
                    activity.startActivityForResult(i, 555);
                } else {
                    // The blocked status gets a toast instead of a screen, and no result comes
                    // back.
                    AppHelper.showToast(activity, "This card cannot be reactivated");
                }
                break;
            case R.id.blockACountry:
                // The block and unblock screens receive the same three extras and the same request
                // code as the reactivation screen.
                Intent i = new Intent(activity, BlockCountryActivity.class);
                i.putExtra("cardInfoBean", cardInfo);
                i.putExtra("page", page);
                i.putExtra("position", position);
                activity.startActivityForResult(i, 555);
                break;
            case R.id.unblockACountry:
                Intent unblockIntent = new Intent(activity, UnBlockCountryActivity.class);
                unblockIntent.putExtra("cardInfoBean", cardInfo);
                unblockIntent.putExtra("page", page);
                unblockIntent.putExtra("position", position);
                activity.startActivityForResult(unblockIntent, 555);
                break;
            case R.id.tvSettlePayment:
                // Passes only the card's account number and "FromCards" true. It starts with
                // startActivity, so unlike the other options no result returns to the host.
                Intent settleIntent = new Intent(activity, TransferCreditCardActivity.class);
                settleIntent.putExtra("AccountNumber", cardInfo.getAccountNumber());
                settleIntent.putExtra("FromCards", true);
                activity.startActivity(settleIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads with get and casts; page and position unbox from Integer and showSettle from
            // Boolean. This relies on newInstance having put all four keys.
            cardInfo =(CardInfo)getArguments().get("cardInfoBean");
            page = (int) getArguments().get("page");
            position = (int) getArguments().get("position");
            showSettle = (Boolean) getArguments().get("showSettle");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.card_management_dialog, container, false);
        // Set before initViews, which needs it for the cancel background.
        activity = getActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Anchors the window at the bottom centre with a transparent background and the
        // share_dialog_anim animation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        // setup animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

}
