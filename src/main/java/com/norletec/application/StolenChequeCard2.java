/*
 * Shows a screen of contact options whose layout depends on the boolean intent extra isCard: when
 * true the management-team button is shown, otherwise the email button. Backgrounds come from
 * drawable ids saved in preferences, and the header logo comes from AgeThemeResources. bindViews
 * wires every button to onClick, which finishes the screen, shows one of two contact dialogs, or
 * starts SendEmailActivity.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.fragments.ExtensionLandLineOrWebDialog;
import com.norletec.application.fragments.LandLineOrWebDialog;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.GlobalActivity;

public class StolenChequeCard2 extends GlobalActivity implements View.OnClickListener {
    RelativeLayout mgtTeamBtn, contactBranchBtn, mainRel, headerRel;
    LinearLayout backBtn, sendEmailBtn;
    Activity activity = StolenChequeCard2.this;
    boolean isCard;
    View divider;
    ImageView headerImage;
    private void bindViews() {
        headerRel = (RelativeLayout) findViewById(R.id.headerRel);
        // Preferences hold drawable ids as decimal strings, so parseInt turns them back into
        // resource ids; a missing or non-numeric value throws here.
        headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        mainRel = (RelativeLayout) findViewById(R.id.mainRel);
        mainRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        // The launching intent must carry extras, because getExtras returns null without them and
        // this line would throw; extras without isCard give false.
        isCard = getIntent().getExtras().getBoolean("isCard");
        headerImage = (ImageView)findViewById(R.id.img1);
        // email
        sendEmailBtn = (LinearLayout) findViewById(R.id.sendEmailBtn);
        sendEmailBtn.setOnClickListener(this);
        //  contact branch
        contactBranchBtn = (RelativeLayout) findViewById(R.id.contactBrancBtn);
        contactBranchBtn.setOnClickListener(this);
        //  back
        backBtn = (LinearLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        //  management team
        mgtTeamBtn = (RelativeLayout) findViewById(R.id.mgtTeamBtn);
        mgtTeamBtn.setOnClickListener(this);
        divider = findViewById(R.id.view1);
        // Exactly one of the email and management-team buttons is visible; the divider is hidden
        // in both cases.
        if (isCard) {
            sendEmailBtn.setVisibility(View.GONE);
            mgtTeamBtn.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        } else {
            sendEmailBtn.setVisibility(View.VISIBLE);
            mgtTeamBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        headerImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                //  back
                finish();
                break;
            case R.id.contactBrancBtn:
                //  contact branch
                ExtensionLandLineOrWebDialog.newInstance(false,"",false).show(activity.getFragmentManager(), "PopupLandOrLandDialog_Fragment");
                break;
            case R.id.mgtTeamBtn:
                //  call management team
                LandLineOrWebDialog.newInstance().show(activity.getFragmentManager(), "PopupLandOrLandDialog_Fragment");

                break;
            case R.id.sendEmailBtn:
                //  send email
                Intent i = new Intent(activity, SendEmailActivity.class);
                startActivity(i);

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stolen_card_fraud2);
        bindViews();
    }
}
