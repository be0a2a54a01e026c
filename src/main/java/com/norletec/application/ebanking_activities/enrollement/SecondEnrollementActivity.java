/*
 * Runs the enrollment step that asks for marital status, number of children and each child's age,
 * storing the answers in the AnswerSet received through the intent. The two spinners take their
 * options from the KycBean, with a "Select" placeholder put first. Child-age rows are inflated
 * into childrenContainer, and the tag on each row's delete icon holds the row's index. Next checks
 * the input, writes the answers and opens ThirdEnrollementActivity for result; Back writes
 * whatever is filled in as this screen's result and closes it. When the screen is reopened,
 * onCreate selects the earlier options and the children spinner listener rebuilds the saved age
 * rows once.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.adapters.TextSpinnerAdapter;
import com.norletec.application.model.AnswerSet;
import com.norletec.application.model.KycBean;
import com.norletec.application.model.OptionItem;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SecondEnrollementActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Spinner maritalStatusSpinner, childrenCountSpinner;
    ArrayList<String> childAges;
    TextView addChildButton, nextButton, previousButton;
    LinearLayout childrenContainer;
    Activity activity;
    KycBean kycBean;
    RelativeLayout progressLayout;
    /**
     * Read from ANSWERS_NB_CHILDREN, where -1 means there are no age rows to restore. It is reset
     * to -1 after the first restore, so later spinner changes use the normal handling.
     */
    int savedChildCount;
    AnswerSet answers;
    /**
     * Set only by a successful result from the next step, and null until then. Next passes it on
     * unchanged.
     */
    ArrayList<AccountBean> chosenAccounts;


    /**
     * Called after a delete to renumber the remaining rows and reset their delete tags to their
     * new indexes. Example: with rows 0, 1 and 2, deleting 1 leaves the old row 2 at index 1,
     * which then gets the label "#2" and tag 1. A stale tag would point past the end, and
     * removeViewAt would throw.
     */
    public void updateChildLabels() {
        try {
            if (childrenContainer.getChildCount() > 0) {
                for (int i = 0; i < childrenContainer.getChildCount(); i++) {
                    View addChildView = childrenContainer.getChildAt(i);
                    TextView titleTextView = addChildView.findViewById(R.id.tvTitle);
                    titleTextView.setText("Age of Child " + "#" + (i + 1));

                    ImageView deleteChildButton = addChildView.findViewById(R.id.ivDelete);
                    deleteChildButton.setTag(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8888 is the request code used when Next opens ThirdEnrollementActivity. Only the chosen
        // accounts are taken from that result.
        if (requestCode == 8888) {
            if (resultCode == Activity.RESULT_OK) {
                chosenAccounts = (ArrayList<AccountBean>)data.getSerializableExtra("ACCOUNTS_CHOSEN");
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Position 0 is the inserted placeholder. If either chosen value is blank, nothing is
            // saved and no result is set, but finish() still runs below.
            OptionItem chosenMaritalStatus = (OptionItem) maritalStatusSpinner.getAdapter().getItem(maritalStatusSpinner.getSelectedItemPosition());
            OptionItem chosenNbChildren = (OptionItem) childrenCountSpinner.getAdapter().getItem(childrenCountSpinner.getSelectedItemPosition());


            if (chosenMaritalStatus.getValue().trim().isEmpty() || chosenNbChildren.getValue().trim().isEmpty()) {

            } else {
                // Unlike Next, empty age fields are skipped here rather than blocking, so leaving
                // the screen never gets stuck on validation.
                childAges = new ArrayList<>();

                for (int i = 0; i < childrenContainer.getChildCount(); i++) {
                    View addChildView = childrenContainer.getChildAt(i);
                    TextView nameTextView = addChildView.findViewById(R.id.etChildAge);
                    String text = nameTextView.getText().toString().trim();
                    if (text.equals("")) {

                    } else {
                        childAges.add(text);
                    }

                }


                String maritalStatus = chosenMaritalStatus.getValue();
                answers.putAnswer("Civil Status", maritalStatus);
                String nbChildren = chosenNbChildren.getValue();
                // Here the children count is saved as the spinner option's value, whereas Next
                // saves the number of filled age rows.
                answers.putAnswer("Number of children", nbChildren);

                for (int i = 0; i < childAges.size(); i++) {
                    // Keys are 1-based ("Age of child 1", ...). onCreate reads the same keys when
                    // restoring rows.
                    answers.putAnswer("Age of child " + (i + 1), "" + childAges.get(i));

                }


                Intent goToBack = new Intent();
                goToBack.putExtra("ANSWERS_CHOOSED", answers);
                // -1 matches the sentinel that onCreate reads from ANSWERS_NB_CHILDREN, so a list
                // with no ages is not rebuilt when this screen is opened again.
                if (childAges.size() == 0) {
                    goToBack.putExtra("ANSWERS_NB_CHILDREN", -1);
                } else {
                    goToBack.putExtra("ANSWERS_NB_CHILDREN", childAges.size());
                }
                setResult(RESULT_OK, goToBack);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a save, after a blank selection and after any exception alike.
        finish();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tvPrevious:
                onBackPressed();
                break;
            case R.id.tvNext:
                try {
                    // Next requires only a marital status value, but every age row that is present
                    // must be filled in.
                    OptionItem chosenMaritalStatus = (OptionItem) maritalStatusSpinner.getAdapter().getItem(maritalStatusSpinner.getSelectedItemPosition());


                    if (chosenMaritalStatus.getValue().trim().isEmpty()) {
                        BankingUtils.showToast(activity, "Please fill all the fields");
                    } else {
                        // Validate ages
                        childAges = new ArrayList<>();

                        for (int i = 0; i < childrenContainer.getChildCount(); i++) {
                            View addChildView = childrenContainer.getChildAt(i);
                            TextView nameTextView = addChildView.findViewById(R.id.etChildAge);
                            String text = nameTextView.getText().toString().trim();
                            if (text.equals("")) {
                                BankingUtils.showToast(activity, "Please fill all the fields");
                                return;
                            } else {
                                childAges.add(text);
                            }

                        }


                        String maritalStatus = maritalStatusSpinner.getSelectedItem().toString();
                        answers.putAnswer("Civil Status", chosenMaritalStatus.getValue());
                        String nbChildren = childrenCountSpinner.getSelectedItem().toString();
                        // Saves the number of filled rows, not the option's value. Example: three
                        // filled rows give "3".
                        answers.putAnswer("Number of children", "" + childAges.size());

                        for (int i = 0; i < childAges.size(); i++) {
                            answers.putAnswer("Age of child " + (i+1), "" + childAges.get(i));

                        }


                        // Go to next
                        Intent goToNext = new Intent(activity, ThirdEnrollementActivity.class);
                        goToNext.putExtra("KYC_BEANS", kycBean);
                        goToNext.putExtra("ANSWERS_CHOOSED", answers);
                        goToNext.putExtra("ACCOUNTS_CHOSEN", chosenAccounts);

                        // Started through activity with request code 8888, so the result comes
                        // back to onActivityResult above.
                        activity.startActivityForResult(goToNext, 8888);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvAddNewChild:

                // Add child age view
                View addChildView = LayoutInflater.from(activity).inflate(R.layout.layout_add_child, null);
                TextView titleTextView = addChildView.findViewById(R.id.tvTitle);
                // The new row's number is one past the current count. Example: with 2 rows it is
                // labelled "#3" and its delete tag is 2, its index.
                int childNumber = childrenContainer.getChildCount() + 1;
                titleTextView.setText("Age of Child " + "#" + childNumber);

                ImageView deleteChildButton = addChildView.findViewById(R.id.ivDelete);
                deleteChildButton.setTag(childrenContainer.getChildCount());
                deleteChildButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // The tag is read when the icon is clicked, and updateChildLabels
                            // keeps it equal to the row's current index.
                            int indexToDelete = (int) view.getTag();

                            childrenContainer.removeViewAt(indexToDelete);

                            // Update child numbers
                            updateChildLabels();
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }



                    }
                });


                childrenContainer.addView(addChildView);

                final ScrollView scrollView = (ScrollView) findViewById(R.id.svContainer);
                // Runs 200 ms later, so the scroll happens after the added row has had time to be
                // laid out and the row ends up in view.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 200);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_enrollement);
        activity = SecondEnrollementActivity.this;

        maritalStatusSpinner = findViewById(R.id.Smaritalstatus);
        childrenCountSpinner = findViewById(R.id.SNumberChildren);


        addChildButton = findViewById(R.id.tvAddNewChild);
        addChildButton.setOnClickListener(this);
        addChildButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));


        childrenContainer = findViewById(R.id.llNumberOfChildren);
        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(this);
        previousButton = findViewById(R.id.tvPrevious);
        previousButton.setOnClickListener(this);
        progressLayout = findViewById(R.id.progressBar);


        // Any failure in the setup below, such as a missing KYC_BEANS or ANSWERS_CHOOSED extra, is
        // caught, and the remaining setup is skipped.
        try {
            kycBean = (KycBean) getIntent().getSerializableExtra("KYC_BEANS");
            answers = (AnswerSet) getIntent().getSerializableExtra("ANSWERS_CHOOSED");
            savedChildCount = getIntent().getIntExtra("ANSWERS_NB_CHILDREN", -1);

            OptionItem defaultOption = new OptionItem();
            defaultOption.setLabel("Select");
            // The placeholder is inserted into the bean's own list, so spinner positions equal
            // list indexes. The KycBean forwarded by Next carries this extra option.
            kycBean.getMaritalStatusQuestion().getOptions().add(0, defaultOption);
            maritalStatusSpinner
                    .setAdapter(new TextSpinnerAdapter(activity, kycBean.getMaritalStatusQuestion().getOptions()));
            maritalStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Real choices turn black, while the placeholder keeps the layout's colour.
                    if (position != 0) {
                        ((TextView) view).setTextColor(Color.parseColor("#000000"));
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            OptionItem defaultOptionChildren = new OptionItem();
            defaultOptionChildren.setLabel("Select");
            kycBean.getChildrenQuestion().getOptions().add(0, defaultOptionChildren);
            childrenCountSpinner
                    .setAdapter(new TextSpinnerAdapter(activity, kycBean.getChildrenQuestion().getOptions()));
            childrenCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    OptionItem item = (OptionItem) childrenCountSpinner.getAdapter().getItem(position);
                    if (position != 0) {
                        ((TextView) view).setTextColor(Color.parseColor("#000000"));
                    }


                    // Restore the children saved from a previous pass
                    if (savedChildCount != -1) {
                        addChildButton.setVisibility(View.VISIBLE);
                        childrenContainer.setVisibility(View.VISIBLE);
                        childrenContainer.removeAllViews();
                        item.getValue().contains("-");
                        for (int i = 0; i < savedChildCount; i++) {

                            View addChildView = LayoutInflater.from(activity).inflate(R.layout.layout_add_child, null);
                            TextView titleTextView = addChildView.findViewById(R.id.tvTitle);
                            titleTextView.setText("Age of Child " + "#" + (i + 1));

                            ImageView deleteChildButton = addChildView.findViewById(R.id.ivDelete);
                            deleteChildButton.setTag(i);
                            deleteChildButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        int indexToDelete = (int) view.getTag();
                                        childrenContainer.removeViewAt(indexToDelete);
                                        updateChildLabels();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });


                            childrenContainer.addView(addChildView);
                            EditText nameEditText = addChildView.findViewById(R.id.etChildAge);
                            HashMap<String, String> answersMap = answers.getAnswers();

                            String fetchedAnswer = answersMap.get("Age of child " + (i + 1));
                            // A missing key gives null, which TextView shows as empty text.
                            nameEditText.setText(fetchedAnswer);
                            nameEditText.setTextColor(activity.getResources().getColor(R.color.black));


                        }
                        savedChildCount = -1;
                        return;
                    }


                    // For a value containing "-", the rows are cleared and the add button is
                    // shown, so the user adds age rows by hand.
                    if (item.getValue().contains("-")) {
                        addChildButton.setVisibility(View.VISIBLE);
                        childrenContainer.setVisibility(View.VISIBLE);
                        childrenContainer.removeAllViews();


                    } else if (item.getValue().contains("+")) {
                        addChildButton.setVisibility(View.VISIBLE);
                        childrenContainer.setVisibility(View.VISIBLE);
                        childrenContainer.removeAllViews();
                        // For a value containing "+", four rows are built in advance with their
                        // delete icons hidden and no delete tag or listener. The add button is
                        // still shown for more rows.
                        for (int i = 0; i < 4; i++) {

                            View addChildView = LayoutInflater.from(activity).inflate(R.layout.layout_add_child, null);
                            TextView titleTextView = addChildView.findViewById(R.id.tvTitle);
                            titleTextView.setText("Age of Child " + "#" + (i + 1));

                            ImageView deleteChildButton = addChildView.findViewById(R.id.ivDelete);

                            deleteChildButton.setVisibility(View.GONE);
                            childrenContainer.addView(addChildView);


                        }


                    } else {
                        // Any other value hides and clears the rows, so Next then records zero
                        // ages.
                        addChildButton.setVisibility(View.GONE);
                        childrenContainer.setVisibility(View.GONE);
                        childrenContainer.removeAllViews();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            if (answers.getAnswers().containsKey("Civil Status")) {
                String previous = answers.getAnswers().get("Civil Status");
                // Matches the saved value against the option list, including the placeholder, so
                // indexOf is already the spinner position. Example: a match at list index 2
                // selects position 2.
                for (OptionItem item : kycBean.getMaritalStatusQuestion().getOptions()) {
                    if (item.getValue().equals(previous)) {
                        int correctPosition = kycBean.getMaritalStatusQuestion().getOptions().indexOf(item);
                        maritalStatusSpinner.setSelection(correctPosition);
                    }
                }

            }

            if (answers.getAnswers().containsKey("Number of children")) {
                String previous = answers.getAnswers().get("Number of children");
                for (OptionItem item : kycBean.getChildrenQuestion().getOptions()) {
                    if (item.getValue().equals(previous)) {
                        int correctPosition = kycBean.getChildrenQuestion().getOptions().indexOf(item);
                        // Selecting this option fires the children listener, which also performs
                        // the one-time restore of the saved age rows.
                        childrenCountSpinner.setSelection(correctPosition);
                    }
                }

            }




        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
