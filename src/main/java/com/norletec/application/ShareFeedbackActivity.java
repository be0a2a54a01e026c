/*
 * Collects user feedback on a screen that is prefilled from stored preferences and themed through
 * AgeThemeResources. It then sends the feedback as an email. The subject arrives as an index
 * through onIndexSelected, which stores the subject text and shows or hides the expected-solution
 * fields. When submit is pressed, onClick saves the name and mobile number back to preferences,
 * checks that a subject and a name are present, builds the message body, passes it to
 * AppHelper.sendEmail and closes the activity.
 */
package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.fragments.FeedbackDialog;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.IndexCallback;

public class ShareFeedbackActivity extends GlobalActivity implements View.OnClickListener, IndexCallback {

    Activity activity = this;
    LinearLayout backLayout;
    TextView subjectView;
    EditText expectedSolutionInput, feedbackInput, fullNameInput, mobileInput;
    /**
     * Stays empty until onIndexSelected runs, and submit refuses to continue while it is empty.
     */
    String selectedSubject = "";
    String[] subjects;
    RelativeLayout headerLayout, mainLayout, submitLayout;
    TextView headerTitleView, feedbackCounter, expectedCounter, expectedLabel;
    ImageView logoImage;

    private void initViews() {
        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        subjectView = findViewById(R.id.subjectSpinner);
        subjectView.setOnClickListener(this);

        logoImage = findViewById(R.id.ivLogo);
        feedbackInput = findViewById(R.id.feedbackInput);
        feedbackCounter = findViewById(R.id.counterTxt);
        // The starting text uses the same format as the watcher below. The 460 figure is display
        // text only; nothing in this code limits the input length.
        feedbackCounter.setText("0/460 characters");
        expectedSolutionInput = findViewById(R.id.expectedSolutionInput);
        expectedLabel = findViewById(R.id.expectedTxt);
        expectedCounter = findViewById(R.id.counterExpectedTxt);
        submitLayout = findViewById(R.id.submitFeedback);
        submitLayout.setOnClickListener(this);
        fullNameInput = findViewById(R.id.fullNameInput);
        mobileInput = findViewById(R.id.mobileInput);

        // First fills the fields from the "name_loans" and "phone" preferences; the checks further
        // down may replace these values.
        fullNameInput.setText(AppPreferences.getInstance(activity).getPref("name_loans"));
        mobileInput.setText(AppPreferences.getInstance(activity).getPref("phone"));

        headerLayout = findViewById(R.id.headerRel);
        // The preference stores a drawable resource id as text, and Integer.parseInt throws if
        // that text is not a number.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

        mainLayout = findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

        subjects = activity.getResources().getStringArray(R.array.feedback_subjects);

        headerTitleView = findViewById(R.id.headerTitle);
        headerTitleView.setText(AgeThemeResources.getFeedbackText(activity));

        // A non-empty value under phoneNumberKey replaces the "phone" value set above. Submit
        // writes to phoneNumberKey, so after one submission this value is the one that shows.
        if (!AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey).equals(""))
            mobileInput.setText(AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey));

        if (!AppPreferences.getInstance(activity).getPref("name_loans").equals(""))
            fullNameInput.setText(AppPreferences.getInstance(activity).getPref("name_loans"));

        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the length after each edit, so typing five characters shows "5/460
                // characters".
                feedbackCounter.setText(s.length() + "/460 characters");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        expectedSolutionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same counting as the feedback counter, with 250 as the displayed limit.
                expectedCounter.setText(s.length() + "/250 characters");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        feedbackCounter.setTextColor(AgeThemeResources.getTierRedColor(activity));
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        submitLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
    }

    @Override
    public void onIndexSelected(int index) {
        // Index 1 is the only subject that shows the expected-solution input, label and counter.
        // An index outside 0 to 2 changes nothing and leaves selectedSubject as it was.
        switch (index) {
            case 0:
                selectedSubject = subjects[0];
                subjectView.setText(selectedSubject);
                expectedSolutionInput.setVisibility(View.GONE);
                expectedLabel.setVisibility(View.GONE);
                expectedCounter.setVisibility(View.GONE);
                break;

            case 1:
                selectedSubject = subjects[1];
                subjectView.setText(selectedSubject);
                expectedSolutionInput.setVisibility(View.VISIBLE);
                expectedLabel.setVisibility(View.VISIBLE);
                expectedCounter.setVisibility(View.VISIBLE);
                break;

            case 2:
                selectedSubject = subjects[2];
                subjectView.setText(selectedSubject);
                expectedSolutionInput.setVisibility(View.GONE);
                expectedLabel.setVisibility(View.GONE);
                expectedCounter.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.subjectSpinner:
                // Opens the subject chooser; the chosen subject comes back later through
                // onIndexSelected.
                FeedbackDialog fragmentFeed = FeedbackDialog.newInstance();
                fragmentFeed.show(getFragmentManager(), "ShareFeedbackPopup_Fragment");
                break;

            case R.id.submitFeedback:
                String feedback = feedbackInput.getText().toString();
                String fullName = fullNameInput.getText().toString();
                String mobileNumber = mobileInput.getText().toString();
                // Name and mobile are saved before validation, so even a submit that fails the
                // checks keeps what was typed.
                AppPreferences.getInstance(activity).saveValue("name_loans", fullName);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.phoneNumberKey, mobileNumber);
                String expectedSolution = expectedSolutionInput.getText().toString();

                // Checks the subject first and then the name. Feedback text and mobile number may
                // be empty.
                if (selectedSubject.equals("")) {
                    AppHelper.showToast(activity, "Subject is mandatory");
                } else if (fullName.equals("")) {
                    AppHelper.showToast(activity, "Enter your Full Name");
                } else {
                    String message;

                    // The expected solution is added only when the subject text contains lowercase
                    // "claim". This depends on the wording of the string array, not on the index
                    // that made the field visible.
                    if (selectedSubject.contains("claim")) {
                        message = "Full Name: " + fullName + "\n\nMobile Number: " + mobileNumber
                                + "\n\nFeedback: " + feedback + "\n\nExpected Solution: " + expectedSolution;
                    } else
                        message = "Full Name: " + fullName + "\n\nMobile Number: " + mobileNumber + "\n\nFeedback: " + feedback;

                    String[] toEmail = {"customer.experience@bank.example"};
                    AppHelper.sendEmail(activity, toEmail, "My Bank feedback submission", message);
                    // Closes the screen right after handing the message to sendEmail.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_feedback);
        initViews();
    }
}
