/*
 * Builds the contact screen with three tappable rows and routes each one to its action: a call
 * options dialog or one of two activities. onCreateView inflates the layout, stores the host
 * activity and then calls bindViews, which needs both rootView and activity to be set. bindViews
 * starts a slide-in animation on the container and applies a themed colour and texts from
 * AgeThemeResources.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norletec.application.AssessExperienceActivity;
import com.norletec.application.R;
import com.norletec.application.ShareFeedbackActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    View rootView;
    Activity activity;
    LinearLayout contactUsLayout, callUsLayout, shareFeedbackLayout, assessExpLayout;
    TextView callTxt, feedbackTxt, experienceTxt;


    private void bindViews() {

        contactUsLayout = rootView.findViewById(R.id.contactUsLin);
        AppHelper.animateSlideInUp(activity, contactUsLayout);

        callUsLayout = rootView.findViewById(R.id.callUs);
        callUsLayout.setOnClickListener(this);

        shareFeedbackLayout = rootView.findViewById(R.id.shareFeedback);
        shareFeedbackLayout.setOnClickListener(this);

        assessExpLayout = rootView.findViewById(R.id.assessExp);
        assessExpLayout.setOnClickListener(this);

        callTxt = rootView.findViewById(R.id.tvCall);
        feedbackTxt = rootView.findViewById(R.id.tvFeedBack);
        experienceTxt = rootView.findViewById(R.id.tvExperience);

        // The background colour and the three labels are looked up from AgeThemeResources with the
        // activity, replacing whatever the layout set.
        contactUsLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));

        callTxt.setText(AgeThemeResources.getCallUsTitle(activity));
        feedbackTxt.setText(AgeThemeResources.getFeedbackText(activity));
        experienceTxt.setText(AgeThemeResources.getExperienceText(activity));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        activity = getActivity();
        bindViews();


        return rootView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row registers this fragment as its listener, so the view id decides the action; any
        // other id is ignored.
        if (id == R.id.callUs) {

            ExtensionLandLineOrWebDialog dialog = ExtensionLandLineOrWebDialog.newInstance(false, "", true);
            // The call dialog is shown through the host activity's platform FragmentManager, not
            // through this fragment's own manager, under the given tag.
            dialog.show(activity.getFragmentManager(), "PopupLandOrLandDialog_Fragment");

        } else if (id == R.id.shareFeedback) {
            // The feedback and experience screens are plain activity launches with no extras and
            // no result expected.
            startActivity(new Intent(activity, ShareFeedbackActivity.class));

        } else if (id == R.id.assessExp) {
            startActivity(new Intent(activity, AssessExperienceActivity.class));

        }
    }
}
