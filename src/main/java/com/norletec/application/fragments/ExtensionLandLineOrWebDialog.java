/*
 * Offers a landline or web call, with targets set by two flags and an extension string passed
 * through newInstance. In map mode, landline dials the branch code plus the extension, and web
 * starts JabberCallActivity with an address taken from the tail of a URL. Outside map mode the
 * buttons open a branch screen directly or, when isSecondDialog is set, open a
 * ContactOptionsDialog in the matching mode. onCreate restores the arguments, and bindViews then
 * splits the extension before any click can use it.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.BranchesActivity;
import com.norletec.application.ContactBranchesListCalls;
import com.norletec.application.R;
import com.norletec.application.jabber.JabberCallActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.CookieStore2;

public class ExtensionLandLineOrWebDialog extends DialogFragment implements View.OnClickListener{

    View rootView;
    Activity activity;
    TextView landLineButton, webCallButton, cancelButton;
    /**
     * Read from the arguments in onCreate. bindViews calls length() on it, so it has to be
     * non-null by the time the view is built.
     */
    String extension ;
    boolean isMap, isSecondDialog;
    /**
     * Stays empty unless the extension carries a second part; while it is empty, jabberAddress
     * also ends up empty.
     */
    String targetUrl = "";
    String jabberAddress = "";
    String[] extensionParts ;
    public ExtensionLandLineOrWebDialog() {
        // Required empty public constructor
    }

    /**
     * Puts all three values into the arguments bundle so onCreate can read them back when the
     * fragment is created or recreated.
     */
    public static ExtensionLandLineOrWebDialog newInstance(boolean isMap, String extension, boolean isSecondDialog) {
        ExtensionLandLineOrWebDialog fragment = new ExtensionLandLineOrWebDialog();
        Bundle args = new Bundle();

        args.putBoolean("isMap",isMap);
        args.putString("extension",extension);
        args.putBoolean("isSecondDialog",isSecondDialog);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews() {

        this.landLineButton = (TextView) this.rootView.findViewById(R.id.landLineBtn);
        this.landLineButton.setOnClickListener(this);
        this.webCallButton = (TextView) this.rootView.findViewById(R.id.webCallBtn);
        this.webCallButton.setOnClickListener(this);
        this.cancelButton = (TextView) this.rootView.findViewById(R.id.cancelBtn);
        this.cancelButton.setOnClickListener(this);
        this.cancelButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        // An extension longer than four characters is read as "extension;url", so it must contain
        // a semicolon because element 1 is read. Example: "12345;x/y/name" gives extension "12345"
        // and targetUrl "x/y/name".
        if(this.extension.length() > 4) {

            extensionParts = extension.split(";");
            this.extension = extensionParts[0];
            this.targetUrl = extensionParts[1];
        }

        // jabberAddress is everything after the last slash. Example: "x/y/name" gives "name". With
        // no slash, lastIndexOf returns -1 and the whole targetUrl is kept.
        int index = this.targetUrl.lastIndexOf("/");
        this.jabberAddress = this.targetUrl.substring(index+1,this.targetUrl.length());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.landLineBtn:
                if(!this.isMap) {
                    if(!isSecondDialog) {

                        this.startActivity(new Intent(activity, BranchesActivity.class).putExtra("isContact",true));
                    } else {

                        // In the second-dialog flow, no call is started here; control passes to
                        // ContactOptionsDialog in landline mode, shown on the activity's fragment
                        // manager.
                        ContactOptionsDialog orderDialog = ContactOptionsDialog.newInstance(true);
                        orderDialog.show(activity.getFragmentManager(), "PopupDialog_Fragment");
                    }
                } else {

                    // Map mode dials the extension left over from the split, not the raw argument.
                    CookieStore2.dialNumber(this.activity, AppConstants.DEFAULT_BRANCH_CODE + " Ext. " +extension);
                }
                dismiss();
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.webCallBtn:
                // Here the dialog is dismissed before branching, unlike the landline case. The
                // calls below use the activity captured in onCreateView.
                dismiss();
                if(!this.isMap) {

                    if(!isSecondDialog) {

                        // Outside the second-dialog flow, the split extension is forwarded to
                        // ContactBranchesListCalls.
                        this.startActivity(new Intent(activity, ContactBranchesListCalls.class).putExtra("extension",extension));
                    } else {

                        ContactOptionsDialog orderDialog = ContactOptionsDialog.newInstance(false);
                        orderDialog.show(activity.getFragmentManager(), "PopupDialog_Fragment");
                    }
                } else {

                    Intent jabberCall = new Intent(activity, JabberCallActivity.class);
                    jabberCall.putExtra("addressJabber", this.jabberAddress);
                    this.startActivity(jabberCall);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, isMap and isSecondDialog stay false and extension stays null.
        if (getArguments() != null) {
            this.isMap = getArguments().getBoolean("isMap");
            this.extension = getArguments().getString("extension");
            this.isSecondDialog = getArguments().getBoolean("isSecondDialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.land_or_web_dialog, container, false);
        this.activity = getActivity();
        bindViews();
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }
}
