/*
 * Shows a contact menu that slides in on open and offers three actions: a call option shown as a
 * dialog, a feedback screen and an experience-assessment screen. setupViews styles the screen from
 * a saved preference and from AgeThemeResources, which supplies the logo, accent colour and all
 * visible texts. It then routes every button through the single onClick switch. A phone-permission
 * result with request code 333 is answered with a toast.
 */
package com.norletec.application;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.fragments.ExtensionLandLineOrWebDialog;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

public class ContactUsActivity extends GlobalActivity implements View.OnClickListener {
    RelativeLayout mainLayout;
    LinearLayout backButton;
    LinearLayout callUsButton, shareFeedbackButton, assessExperienceButton,contactUsLayout;
    ImageView logoImage;
    TextView callText,feedbackText,experienceText,titleText;
    Activity activity = this;

    private void setupViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
        // The background preference is a drawable resource id stored as a string and must parse as
        // an int.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        contactUsLayout= (LinearLayout) findViewById(R.id.contactUsLin);
        // The slide-in animation starts on the container as soon as it is found, before its colour
        // and texts are set below.
        AppHelper.animateSlideInUp(activity, contactUsLayout);
        callUsButton = (LinearLayout) findViewById(R.id.callUs);
        callUsButton.setOnClickListener(this);
        shareFeedbackButton = (LinearLayout) findViewById(R.id.shareFeedback);
        shareFeedbackButton.setOnClickListener(this);
        assessExperienceButton = (LinearLayout) findViewById(R.id.assessExp);
        assessExperienceButton.setOnClickListener(this);
        logoImage = (ImageView) findViewById(R.id.ivLogo);

        callText = (TextView) findViewById(R.id.tvCall);

        feedbackText = (TextView) findViewById(R.id.tvFeedBack);
        experienceText = (TextView) findViewById(R.id.tvExperience);

        titleText=(TextView)findViewById(R.id.tvContactUsTitle);
        // The logo, container colour and all four texts come from AgeThemeResources rather than
        // the layout, so they follow whatever theme values it returns for this activity.
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        contactUsLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));
        callText.setText(AgeThemeResources.getCallUsTitle(activity));
        feedbackText.setText(AgeThemeResources.getFeedbackText(activity));
        experienceText.setText(AgeThemeResources.getExperienceText(activity));
        titleText.setText(AgeThemeResources.getContactUsText(activity));


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent i;
        switch (id) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.callUs:

                // The call action opens a dialog fragment instead of dialling directly, and shows
                // it through the framework fragment manager under the tag given here.
                DialogFragment dialogFragment = ExtensionLandLineOrWebDialog.newInstance(false, "", true);
                dialogFragment.show(activity.getFragmentManager(), "PopupLandOrLandDialog_Fragment");
                break;

            case R.id.shareFeedback:
                // Both remaining actions start a new activity and leave this one on the back
                // stack, so going back returns to this menu.
                i = new Intent(activity, ShareFeedbackActivity.class);
                startActivity(i);
                break;

            case R.id.assessExp:
                i = new Intent(activity, AssessExperienceActivity.class);
                startActivity(i);
                break;



        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_act);
        setupViews();
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        // Only request code 333 is handled; results for any other code are ignored.
        if (requestCode == 333) {
            // An empty grantResults array, which the platform delivers when the request is
            // cancelled, falls into the else branch and is treated like a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                AppHelper.showToast(activity,"Phone Permission successfully enabled");

            } else {
                AppHelper.showToast(activity,"You have to Enable the Phone Permission");
            }
        }
    }
}
