/*
 * Collects a one-to-five experience rating and a phone number, then hands them to a mail app as a
 * prefilled message. onCreate inflates the layout before initViews, because initViews looks up
 * every view and reads theme resources and stored values from AppPreferences. A stored age chooses
 * between a row of five tappable faces (under 25) and a star RatingBar (25 and over). Both
 * controls write the same selectedRating field: the star listener in setupRatingListener, the
 * faces in selectFace. The rate button checks selectedRating and the phone number, saves the
 * number, builds the message through sendFeedbackEmail and then closes the screen.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

public class AssessExperienceActivity extends GlobalActivity implements View.OnClickListener{

    /**
     * Alias for this activity, passed wherever a Context or Activity is needed, including from
     * inside the anonymous listener.
     */
    Activity host=this;
    LinearLayout backButton;

    TextView headerTitle;

    RelativeLayout headerLayout,mainLayout;

    int userAge;

    RelativeLayout rateButton;
    EditText phoneInput;

    /**
     * Index 0 is empty so that a rating value 1 to 5 can be used directly as the index of its
     * label.
     */
    String []ratingLabelsText={"","Terrible","Poor","Good","Very Good","Excellent"};
    /**
     * Rating that gets sent, shared by the star bar and the faces; 0 means nothing chosen, and the
     * rate button rejects it.
     */
    int selectedRating=0;

    RatingBar ratingBar;
    TextView statusText;
    LinearLayout ratingLabels;

    TextView statusFacesText;

    /**
     * Copies star-bar changes into selectedRating and the status label; only the bar with the
     * assessmentRating id is acted on.
     */
    private void setupRatingListener(RatingBar bar) {
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if(ratingBar.getId()==R.id.assessmentRating)
                {

                    // The float rating is cast, so a fractional value such as 3.5 becomes 3; the
                    // label shown is picked by the bar's progress, not by this cast value.
                    selectedRating=(int)rating;
                    ((TextView)findViewById(R.id.statusTxt)).setText(ratingLabelsText[ratingBar.getProgress()]);

                }

            }
        });
    }

    /**
     * Must run after setContentView, since every findViewById here needs the inflated layout.
     */
    private void initViews(){

        backButton=(LinearLayout)findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        rateButton=(RelativeLayout)findViewById(R.id.rateBtn);
        rateButton.setOnClickListener(this);

        headerLayout=(RelativeLayout)findViewById(R.id.headerRel);
        // The background is kept in preferences as a resource id in string form; Integer.parseInt
        // throws NumberFormatException if the stored text is not a number.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(host).getPref(AppPreferences.headerBackgroundKey)));

        headerTitle=(TextView)findViewById(R.id.headerTitle);
        headerTitle.setText(AgeThemeResources.getAssessmentText(host));

        mainLayout=(RelativeLayout)findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(host).getPref(AppPreferences.blurredBackgroundKey)));

        ratingBar=(RatingBar)findViewById(R.id.assessmentRating);
        // Starts the bar at the top of a five-step scale, matching the default selectedRating of 5
        // set below.
        ratingBar.setMax(5);
        ratingBar.setRating(5);

        statusText=(TextView)findViewById(R.id.statusTxt);
        // Both labels begin with the text for rating 5, so the stars and the faces agree with the
        // default before any input.
        statusText.setText(ratingLabelsText[5]);

        statusFacesText=(TextView)findViewById(R.id.statusFacesTxt);
        statusFacesText.setText(ratingLabelsText[5]);

        selectedRating=5;

        phoneInput=(EditText)findViewById(R.id.phoneNumberInput);

        // Prefills the phone number saved by an earlier rate-button press; an empty stored value
        // leaves the field blank.
        if(!AppPreferences.getInstance(host).getPref(AppPreferences.phoneNumberKey).equals(""))
        {
            phoneInput.setText(AppPreferences.getInstance(host).getPref(AppPreferences.phoneNumberKey));
        }


        // Registered after setRating(5), so setting that default does not go through the listener.
        setupRatingListener(ratingBar);

        logoImage=(ImageView)findViewById(R.id.ivLogo);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(host));

        rateButton.setBackground(AgeThemeResources.getRoundedCornersGreyBackground(host));


        starsLayout=(LinearLayout)findViewById(R.id.llStarsRating);

        facesLayout=(RelativeLayout)findViewById(R.id.rlFacesRating);



        face1Layout=(LinearLayout)findViewById(R.id.llFace1);
        face1Layout.setOnClickListener(this);

        face2Layout=(LinearLayout)findViewById(R.id.llFace2);
        face2Layout.setOnClickListener(this);

        face3Layout=(LinearLayout)findViewById(R.id.llFace3);
        face3Layout.setOnClickListener(this);

        face4Layout=(LinearLayout)findViewById(R.id.llFace4);
        face4Layout.setOnClickListener(this);

        face5Layout=(LinearLayout)findViewById(R.id.llFace5);
        face5Layout.setOnClickListener(this);


        face1OffImage=(ImageView)findViewById(R.id.ivFace1Not);
        face2OffImage=(ImageView)findViewById(R.id.ivFace2Not);
        face3OffImage=(ImageView)findViewById(R.id.ivFace3Not);
        face4OffImage=(ImageView)findViewById(R.id.ivFace4Not);
        face5OffImage=(ImageView)findViewById(R.id.ivFace5Not);


        face1OnImage=(ImageView)findViewById(R.id.ivFace1);
        face2OnImage=(ImageView)findViewById(R.id.ivFace2);
        face3OnImage=(ImageView)findViewById(R.id.ivFace3);
        face4OnImage=(ImageView)findViewById(R.id.ivFace4);
        face5OnImage=(ImageView)findViewById(R.id.ivFace5);

        // Exactly one face flag is true at a time; face 5 starts selected to match selectedRating
        // 5, and selectFace relies on this single-true rule when it clears the previous face.
        face1Selected=false;
        face2Selected=false;
        face3Selected=false;
        face4Selected=false;
        face5Selected=true;



        // The value under birthdayKey is parsed as a whole age in years; a non-numeric value makes
        // parseInt throw.
        userAge=Integer.parseInt(AppPreferences.getInstance(host).getPref(AppPreferences.birthdayKey));

        // The first three branches give the same result, so every age below 25 gets the faces and
        // 25 or more gets the stars. For example, age 24 shows the faces and age 25 shows the
        // stars.
        if(userAge<14)
        {
            facesLayout.setVisibility(View.VISIBLE);
            starsLayout.setVisibility(View.GONE);
        }
        else if(userAge<18&&userAge>=14)
        {
            facesLayout.setVisibility(View.VISIBLE);
            starsLayout.setVisibility(View.GONE);
        }
        else if(userAge<25&&userAge>=18)
        {
            facesLayout.setVisibility(View.VISIBLE);
            starsLayout.setVisibility(View.GONE);

        }
        else
        {
            facesLayout.setVisibility(View.GONE);
            starsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a plain-text ACTION_SEND intent with the given recipients, subject and body plus one
     * fixed CC address, and starts it from the given activity.
     */
    public void sendFeedbackEmail(Activity activity,String []recipes,String subject,String msg) {
        String[] toEmailList = recipes;
        String emailSubject = subject;
        String emailBody = msg;

        String[] ccEmailList = {"marketing@feedback.example"};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, toEmailList);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        emailIntent.putExtra(Intent.EXTRA_CC, ccEmailList);
        emailIntent.setType("text/plain");

        // prefer the Gmail app when it is installed
        ResolveInfo chosenOne = null;
        // Scans every activity that can handle the intent and keeps the last one whose package
        // ends in ".gm" or whose class name contains "gmail"; if none matches, no class is set and
        // the system picks the handler.
        for (ResolveInfo resInfo : activity.getPackageManager().queryIntentActivities(emailIntent, 0)) {
            if (resInfo.activityInfo.packageName.endsWith(".gm")
                    || resInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                chosenOne = resInfo;
            }
        }
        // Setting the class name sends the intent straight to the chosen app, so no chooser is
        // shown.
        if (chosenOne != null)
            emailIntent.setClassName(chosenOne.activityInfo.packageName,
                    chosenOne.activityInfo.name);
        activity.startActivity(emailIntent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onClick(View v) {

        // One listener serves the back button, the five faces and the rate button, told apart by
        // view id.
        switch (v.getId()){

            case R.id.backBtn:

                finish();


                break;

            case R.id.llFace1:

                // Tapping the face that is already selected does nothing, so its scale-in
                // animation does not replay and the flags stay as they are.
                if(!face1Selected)
                {
                    selectFace(1);
                }

                break;

            case R.id.llFace2:
                if(!face2Selected){
                    selectFace(2);
                }
                break;

            case R.id.llFace3:
                if(!face3Selected){
                    selectFace(3);
                }
                break;

            case R.id.llFace4:
                if(!face4Selected){
                    selectFace(4);
                }
                break;
            case R.id.llFace5:
                if(!face5Selected){
                    selectFace(5);
                }
                break;

            case R.id.rateBtn:


                // The number is saved before validation, so an empty field also overwrites the
                // stored number, and the next visit opens with a blank field.
                String phoneNumber=phoneInput.getText().toString();

                AppPreferences.getInstance(host).saveValue(AppPreferences.phoneNumberKey,phoneNumber);

                // Either an empty phone number or a rating of 0 blocks sending. The rating can be
                // 0 only through the star bar, since each face sets 1 to 5.
                if(phoneNumber.equals("")||selectedRating==0)
                {
                    AppHelper.showToast(host,"Fill all Fields");
                }
                else
                {

                    // For example, number 5550100 with rating 4 gives the body "Mobile Number:
                    // 5550100", a blank line, then "Ratings: 4/5".
                    String msg="Mobile Number: "+phoneNumber+"\n";
                    msg+="\n";
                    msg+="Ratings: "+selectedRating+"/5";

                    String recipes[]={"customer.experience@feedback.example"};
                    sendFeedbackEmail(host,recipes,"My Example experience assessment",msg);

                    // The activity closes right after the send intent starts, so returning from
                    // the mail app does not come back to this screen.
                    finish();
                }



                break;

        }

    }



    /**
     * Makes face number service (1 to 5) the only selected face: it sets selectedRating and the
     * faces label, animates and shows that face's "on" image, and shows the "off" images of the
     * other four. Any other value changes nothing.
     */
    public void selectFace(int service)
    {

        // Each case follows the same steps for its own face; only the face numbers differ between
        // cases.
        switch (service)
        {
            case 1:
                face1Selected=true;

                selectedRating=1;

                face1OnImage.startAnimation(AnimationUtils.loadAnimation(host, R.anim.scale_in));
                face1OnImage.setVisibility(View.VISIBLE);
                face1OffImage.setVisibility(View.GONE);

                statusFacesText.setText(ratingLabelsText[1]);
                face2OnImage.setVisibility(View.GONE);
                face3OnImage.setVisibility(View.GONE);
                face4OnImage.setVisibility(View.GONE);
                face5OnImage.setVisibility(View.GONE);

                // Because at most one other flag can be true, this else-if chain clears the
                // previously selected face and stops there.
                if(face2Selected)
                {
                    face2Selected=false;
                }
                else if(face3Selected)
                {
                    face3Selected=false;
                }
                else if(face4Selected)
                {
                    face4Selected=false;
                }
                else if(face5Selected)
                {
                    face5Selected=false;
                }

                face2OffImage.setVisibility(View.VISIBLE);
                face3OffImage.setVisibility(View.VISIBLE);
                face4OffImage.setVisibility(View.VISIBLE);
                face5OffImage.setVisibility(View.VISIBLE);

                break;

            case 2:
                face2Selected=true;

                selectedRating=2;

                face2OnImage.startAnimation(AnimationUtils.loadAnimation(host, R.anim.scale_in));
                face2OnImage.setVisibility(View.VISIBLE);
                face2OffImage.setVisibility(View.GONE);

                statusFacesText.setText(ratingLabelsText[2]);
                face1OnImage.setVisibility(View.GONE);
                face3OnImage.setVisibility(View.GONE);
                face4OnImage.setVisibility(View.GONE);
                face5OnImage.setVisibility(View.GONE);

                if(face1Selected)
                {
                    face1Selected=false;
                }
                else if(face3Selected)
                {
                    face3Selected=false;
                }
                else if(face4Selected)
                {
                    face4Selected=false;
                }
                else if(face5Selected)
                {
                    face5Selected=false;
                }

                face1OffImage.setVisibility(View.VISIBLE);
                face3OffImage.setVisibility(View.VISIBLE);
                face4OffImage.setVisibility(View.VISIBLE);
                face5OffImage.setVisibility(View.VISIBLE);

                break;

            case 3:

                face3Selected=true;

                selectedRating=3;

                face3OnImage.startAnimation(AnimationUtils.loadAnimation(host, R.anim.scale_in));
                face3OnImage.setVisibility(View.VISIBLE);
                face3OffImage.setVisibility(View.GONE);

                statusFacesText.setText(ratingLabelsText[3]);
                face1OnImage.setVisibility(View.GONE);
                face2OnImage.setVisibility(View.GONE);
                face4OnImage.setVisibility(View.GONE);
                face5OnImage.setVisibility(View.GONE);

                if(face1Selected)
                {
                    face1Selected=false;
                }
                else if(face2Selected)
                {
                    face2Selected=false;
                }
                else if(face4Selected)
                {
                    face4Selected=false;
                }
                else if(face5Selected)
                {
                    face5Selected=false;
                }

                face1OffImage.setVisibility(View.VISIBLE);
                face2OffImage.setVisibility(View.VISIBLE);
                face4OffImage.setVisibility(View.VISIBLE);
                face5OffImage.setVisibility(View.VISIBLE);


                break;

            case 4:

                face4Selected=true;


                selectedRating=4;

                face4OnImage.startAnimation(AnimationUtils.loadAnimation(host, R.anim.scale_in));
                face4OnImage.setVisibility(View.VISIBLE);
                face4OffImage.setVisibility(View.GONE);

                statusFacesText.setText(ratingLabelsText[4]);
                face1OnImage.setVisibility(View.GONE);
                face2OnImage.setVisibility(View.GONE);
                face3OnImage.setVisibility(View.GONE);
                face5OnImage.setVisibility(View.GONE);

                if(face1Selected)
                {
                    face1Selected=false;
                }
                else if(face2Selected)
                {
                    face2Selected=false;
                }
                else if(face3Selected)
                {
                    face3Selected=false;
                }
                else if(face5Selected)
                {
                    face5Selected=false;
                }

                face1OffImage.setVisibility(View.VISIBLE);
                face2OffImage.setVisibility(View.VISIBLE);
                face3OffImage.setVisibility(View.VISIBLE);
                face5OffImage.setVisibility(View.VISIBLE);


                break;

            case 5:

                face5Selected=true;

                selectedRating=5;

                face5OnImage.startAnimation(AnimationUtils.loadAnimation(host, R.anim.scale_in));
                face5OnImage.setVisibility(View.VISIBLE);
                face5OffImage.setVisibility(View.GONE);

                statusFacesText.setText(ratingLabelsText[5]);
                face1OnImage.setVisibility(View.GONE);
                face2OnImage.setVisibility(View.GONE);
                face3OnImage.setVisibility(View.GONE);
                face4OnImage.setVisibility(View.GONE);

                if(face1Selected)
                {
                    face1Selected=false;
                }
                else if(face2Selected)
                {
                    face2Selected=false;
                }
                else if(face3Selected)
                {
                    face3Selected=false;
                }
                else if(face4Selected)
                {
                    face4Selected=false;
                }

                face1OffImage.setVisibility(View.VISIBLE);
                face2OffImage.setVisibility(View.VISIBLE);
                face3OffImage.setVisibility(View.VISIBLE);
                face4OffImage.setVisibility(View.VISIBLE);

                break;
        }

    }


    /**
     * initViews runs here, so every view field and face flag is set before any click can reach
     * onClick or selectFace.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assess_experience_act);

        initViews();

    }



    /**
     * Boolean wrappers stay null until initViews assigns them; the negations in onClick unbox
     * them, and a null value there would throw NullPointerException.
     */
    Boolean face1Selected,face2Selected,face3Selected,face4Selected,face5Selected;

    LinearLayout face1Layout,face2Layout,face3Layout,face4Layout,face5Layout;

    /**
     * The "off" image of a face is shown while that face is not selected and hidden while it is.
     */
    ImageView face1OffImage,face2OffImage,face3OffImage,face4OffImage,face5OffImage;

    /**
     * The "on" image of a face is shown only while that face is selected, and it gets the scale-in
     * animation when it is picked.
     */
    ImageView face1OnImage,face2OnImage,face3OnImage,face4OnImage,face5OnImage;

    /**
     * Holds the five faces, visible only for ages under 25; starsLayout below is visible
     * otherwise.
     */
    RelativeLayout facesLayout;


    LinearLayout starsLayout;


    ImageView logoImage;
}
