/*
 * Collects a title, a message, two button texts with their listeners, an optional item adapter and
 * a cancelable flag through setters, then builds a platform AlertDialog from them when the
 * fragment creates its dialog. The setters must run before the dialog is created, because
 * onCreateDialog reads the fields only once.
 */
package com.norletec.application.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

public class AlertOptionsDialogFragment extends DialogFragment {

    /**
     * An empty string means that part is left out of the dialog; onCreateDialog calls equals on
     * these fields, so passing null to a setter makes it throw a NullPointerException.
     */
    String title = "";
    String message = "";
    boolean cancelable = true;
    String positiveText = "";
    String negativeText = "";
    DialogInterface.OnClickListener positiveListener, negativeListener, itemListener;
    ArrayAdapter<String> adapter;


    public AlertOptionsDialogFragment() {

    }

    public void setItems(ArrayAdapter<String> adapter, DialogInterface.OnClickListener itemListener) {
        this.adapter = adapter;
        this.itemListener = itemListener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The listener is kept in positiveListener, which onCreateDialog hands to the negative button,
     * so each button still gets the listener that was passed with its text.
     */
    public void setNegativeButton(String text, DialogInterface.OnClickListener negativeListener) {
        this.negativeText = text;
        this.positiveListener = negativeListener;
    }

    /**
     * Mirror of setNegativeButton: the positive listener is stored in negativeListener, and that
     * field reaches the positive button.
     */
    public void setPositiveButton(String text, DialogInterface.OnClickListener positiveListener) {
        this.positiveText = text;
        this.negativeListener = positiveListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (!message.equals(""))
            builder.setMessage(message);

        if (!title.equals(""))
            builder.setTitle(title);

        // Calls the override below, which stores the flag and passes it to the fragment.
        setCancelable(cancelable);

        if (!negativeText.equals("")) {
            builder.setNegativeButton(negativeText, positiveListener);
        }

        if (!positiveText.equals("")) {
            builder.setPositiveButton(positiveText, negativeListener);
        }


        if (adapter != null)
            builder.setAdapter(adapter, itemListener);


        // Get the AlertDialog from create()
        return builder.create();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }
}
