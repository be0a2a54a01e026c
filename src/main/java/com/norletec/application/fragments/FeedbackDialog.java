/*
 * Shows a bottom-anchored dialog that reports one of three choices to the host activity as an
 * index and then closes. The host must implement IndexCallback: onAttach throws otherwise, and
 * bindViews casts the activity into the same listener field again. Buttons map to indexes 0, 1 and
 * 2 in the order compliment, claim, suggestion; cancel only closes. An exception thrown during a
 * click is printed, not passed on.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.IndexCallback;

/*
 * FeedbackDialog - bottom-sheet dialog letting the user pick a feedback type.
 *
 * Pure UI dialog - no API calls. Displays 3 feedback type options
 * (Compliment, Claim, Suggestion) as clickable text views.
 *
 * On user tap:
 * - Calls listener.onIndexSelected(index) to pass the selected type
 * - Dismisses itself
 * - The cancel button dismisses without selection
 */
public class FeedbackDialog extends DialogFragment implements View.OnClickListener {

	View rootView;
	Activity activity;
	String feedbackTitle;
	/**
	 * Set in onAttach and set again from getActivity() in bindViews.
	 */
	IndexCallback listener;

	String[] feedbackChoices;

	TextView complimentBtn;
	TextView claimBtn;
	TextView suggestionBtn;
	TextView cancelBtn;
	boolean isSubmitEnabled;
	boolean isCancelEnabled;

	String complimentNote		= "";
	String claimNote				= "";

	/**
	 * @return A new instance of FeedbackDialog.
	 */
	public static FeedbackDialog newInstance() {
		return new FeedbackDialog();
	}

	public FeedbackDialog() {
		// Required empty public constructor
	}

	private void bindViews() {

		// Recasts the hosting activity, which onAttach has already required to implement
		// IndexCallback.
		listener = (IndexCallback) activity;

		complimentBtn =  rootView.findViewById(R.id.complimentBtn);
		complimentBtn.setOnClickListener(this);

		claimBtn =  rootView.findViewById(R.id.claimBtn);
		claimBtn.setOnClickListener(this);

		suggestionBtn =  rootView.findViewById(R.id.suggestionBtn);
		suggestionBtn.setOnClickListener(this);

		cancelBtn =  rootView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof IndexCallback) {
			listener = (IndexCallback) context;
		} else {
			// Stops the fragment from attaching to a host that cannot receive the selection.
			throw new RuntimeException(context.toString() + " must implement onPickListener");
		}
	}

	@Override
	public void onClick(View v) {
		// If the callback throws, the dismiss after it is skipped, so the dialog stays open and
		// only the stack trace is printed.
		try {
			switch (v.getId()){

				case R.id.complimentBtn:
					// Receivers depend on these numbers: 0 for compliment, 1 for claim, 2 for
					// suggestion.
					listener.onIndexSelected(0);
					dismiss();
					break;

				case R.id.claimBtn:
					listener.onIndexSelected(1);
					dismiss();
					break;

				case R.id.suggestionBtn:
					listener.onIndexSelected(2);
					dismiss();
					break;

				// Cancel closes the dialog without calling the listener.
				case R.id.cancelBtn: dismiss();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.share_feedback_popup, container, false);
		// Must be set before bindViews, which casts this activity into the listener.
		activity = getActivity();
		bindViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Anchors the window at the bottom, centred horizontally.
		getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}
}
