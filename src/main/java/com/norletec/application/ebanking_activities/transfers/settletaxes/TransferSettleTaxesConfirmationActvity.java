/*
 * Shows the prepared tax payment and submits it when the user drags a slider to its end. onCreate
 * reads transferKey and the TransferDetails bean from the Intent before setupViews, because
 * setupViews and submitTransaction both read infoBean. The SeekBar listener treats reaching the
 * maximum as confirmation and calls submitTransaction. submitTransaction sends the bean's fields
 * through TaxPaymentSubmitter and shows SuccessTaxSettlementDialog on success. The slider never
 * rests below 5, and releasing it below 70 snaps it back to 5.
 */
package com.norletec.application.ebanking_activities.transfers.settletaxes;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.TaxPaymentSubmitter;
import com.norletec.application.fragments.SuccessTaxSettlementDialog;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferSettleTaxesConfirmationActvity extends GlobalLogoutActivity implements SeekBar.OnSeekBarChangeListener {

    Activity activity;
    SeekBar progressSeekBar;
    TextView taxAmountView, commissionView, phoneView,  taxPayerNumberView, fromAccountView, taxPaymentTypeView, transferAmountView, descriptionView;
    TransferDetails infoBean;
    String transferKey = "";

    /**
     * Reassigned on every submission, so it always refers to the latest request.
     */
    TaxPaymentSubmitter transactionTask;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void submitTransaction() {
        // The payment is rebuilt entirely from infoBean's fields and transferKey, not from
        // anything shown on screen.
        transactionTask = new TaxPaymentSubmitter(activity, transferKey, infoBean.getAmount(), infoBean.getFromAccount(), infoBean.getTaxPaymentType(),
                infoBean.getTaxPayerNumber(), infoBean.getCurrency(), infoBean.getPhoneNumber(), "", new TaxPaymentSubmitter.ResultCallback() {
            @Override
            public void onSuccess(Object o, Object o1) {
                DialogFragment newFragment = SuccessTaxSettlementDialog.newInstance("Your transaction has been processed", infoBean);
                newFragment.show(activity.getFragmentManager(), "SucessDialog_Fragment");
            }

            @Override
            public void onFailure(Object o, Object o1) {

            }
        });
        transactionTask.execute();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Sliding all the way to the end confirms the payment
        if (progress == seekBar.getMax()) {
            // The setProgress calls re-enter this method. 70 is neither the maximum (unless the
            // maximum is 70) nor below 5, and 5 is not below 5, so neither call recurses. The
            // final 5 means the user must drag again to submit again.
            seekBar.setProgress(70);
            submitTransaction();
            seekBar.setProgress(5);
        } else if (progress < 5) {
            // Clamps the minimum, for example a drag to 2 becomes 5.
            seekBar.setProgress(5);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A release at 70 or above leaves the slider where it is.
        if (seekBar.getProgress() < 70) {
            seekBar.setProgress(5);
        }
    }

    public void setupViews() {
        activity = this;

        transferAmountView = findViewById(R.id.transferAmount);
        fromAccountView = findViewById(R.id.fromAccConfirm);
        taxPaymentTypeView = findViewById(R.id.tvTaxPaymentType);
        taxAmountView = findViewById(R.id.tvTaxAmount);
        taxPayerNumberView = findViewById(R.id.tvTaxPayerNumber);
        commissionView = findViewById(R.id.tvComission);
        phoneView = findViewById(R.id.tvPhoneNumber);
        descriptionView = findViewById(R.id.tvDescription);
        progressSeekBar = findViewById(R.id.myseek);
        progressSeekBar.setOnSeekBarChangeListener(this);
        progressSeekBar.setProgress(5);
        // infoBean is dereferenced here, so the infoMessageBean extra must be present or setup
        // throws.
        fromAccountView.setText(infoBean.getFromAccount());
        taxPaymentTypeView.setText(infoBean.getTaxPaymentType());
        // Tax amount and commission are shown blank.
        taxAmountView.setText("");
        taxPayerNumberView.setText(infoBean.getTaxPayerNumber());
        commissionView.setText("");
        phoneView.setText(infoBean.getPhoneNumber());

        // Currency and amount are joined by one space, for example "USD 150.00".
        transferAmountView.setText(infoBean.getCurrency() + " " + infoBean.getAmount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_settle_taxes_confirmation_actvity);
        // Read before setupViews, because setupViews and submitTransaction both depend on these
        // values.
        transferKey = getIntent().getStringExtra("transferKey");
        infoBean = (TransferDetails) (getIntent().getSerializableExtra("infoMessageBean"));
        setupViews();
    }
}
