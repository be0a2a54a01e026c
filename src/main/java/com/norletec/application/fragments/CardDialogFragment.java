/*
 * Shows a full-screen dialog with the user's card, filled with the stored name, the package expiry
 * date and a themed card background. onCreate sets a title-less custom theme, onCreateView
 * inflates the layout, and onViewCreated stretches the root to match the window, tints it with a
 * translucent overlay colour and binds the views. Tapping the overlay or the close icon dismisses
 * the dialog. Taps on the card itself go to an empty onClick, so they are consumed without closing
 * it.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norletec.application.R;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CardDialogFragment extends DialogFragment implements View.OnClickListener {

    Activity activity;
    AppPreferences userSession;
    RelativeLayout cardLayout;
    TextView expiryDateTxt, nameTxt;
    ImageView closeBtn;
    int overlayColor;

    /**
     * Reformats a date from the pattern MMM dd, yyyy to MM/yyyy, reading month names in the
     * default locale. If parsing fails, the stack trace is printed and null is returned.
     */
    public String formatCardExpiry(String fromDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat targetFormat = new SimpleDateFormat("MM/yyyy");
        Date date = null;
        String formattedDate = null;

        try {
            date = dateFormat.parse(fromDate);
            formattedDate = targetFormat.format(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.card_dialog, container, true);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resources.getColor with a Theme argument exists only from API 23 (M); older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            overlayColor = getResources().getColor(R.color.black_30, activity.getTheme());
        else
            overlayColor = getResources().getColor(R.color.black_30);


        activity = getActivity();

        // Outside touches are turned off at the dialog level; an overlay tap closes the dialog
        // through the click listener set below instead.
        getDialog().setCanceledOnTouchOutside(false);

        // View binding is skipped when the fragment is no longer attached to its activity.
        if (isAdded()) {

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            view.setLayoutParams(params);
            view.setBackgroundColor(overlayColor);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardDialogFragment.this.dismiss();
                }
            });

            userSession = AppPreferences.getInstance(activity);

            expiryDateTxt = view.findViewById(R.id.tvExpiryDate);
            nameTxt = view.findViewById(R.id.tvName);
            cardLayout = view.findViewById(R.id.rlCard);


            cardLayout.setBackground(AgeThemeResources.getCardBigBackground(activity));
            cardLayout.setOnClickListener(this);

            // The stored expiry text is shown as is, preceded by seven spaces.
            expiryDateTxt.setText("       " + userSession.getPackageExpiryDate());
            nameTxt.setText(userSession.getName());

            closeBtn = view.findViewById(R.id.ivCloseBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardDialogFragment.this.dismiss();
                }
            });


        }
    }

    /**
     * Receives taps on the card layout. Because the body is empty, those taps are consumed and the
     * overlay's dismiss listener does not fire.
     */
    @Override
    public void onClick(View v) {


    }
}
