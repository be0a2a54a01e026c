/*
 * Shows the result of a car loan simulation and lets the user act on it. onCreate inflates the
 * layout and calls initViews, which reads the JSON reply and the entered amounts from the
 * launching intent's extras, fills the result views and styles a tappable "more details" line.
 * onClick then routes the four tappable views. Back and close finish the screen, and close also
 * sets a result code chosen by the isFromProducts extra. Submit builds a plain-text summary for
 * LoanRequestEmail, and the details line opens Products_Related_Details_Activity.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.Products_Related_Details_Activity;
import com.norletec.application.R;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

import org.json.JSONObject;

public class CarSimulatorDetails extends GlobalActivity implements View.OnClickListener {
	LinearLayout backButton;
	TextView headerTitleText,typeText,totalLoanText,selfFinRatioText,monthlyInstText,insuranceText,moreInfoText,titleText;
	RelativeLayout headerLayout,submitButton,closeButton;
	ImageView logoImage;
	Activity activity = this;
	/**
	 * Filled in initViews: response, price and selfFinance come from intent extras, and the rest
	 * come from the JSON reply. A key missing from the reply leaves its field empty, so the view
	 * and the email show just the unit, e.g. "USD ".
	 */
	String response = "",price = "",selfFinance = "",loanType = "",selfFinRatio= "",interestRate = "",
			insurance = "",totalLoanAmount = "",monthlyInstallment = "";
	/**
	 * Read from the "isFromProducts" extra; it decides which result code the close button sets.
	 */
	boolean fromProducts = false;

	private void initViews(){
		moreInfoText = findViewById(R.id.tvMoreInfo);
		backButton = findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		closeButton = findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(this);
		submitButton = findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);
		logoImage = findViewById(R.id.ivLogo);
		logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
		submitButton.setBackground(AgeThemeResources.getVeryRoundedCornerBackground(activity));
		closeButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		headerLayout = findViewById(R.id.headerRel);
		// The stored preference must be a numeric drawable resource id. Integer.parseInt throws on
		// anything else, and nothing in this method catches it.
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		headerTitleText = findViewById(R.id.headerTitle);
		headerTitleText.setText("Car Loan");
		titleText = findViewById(R.id.title);
		titleText.setText("Loan Repayment");
		typeText = findViewById(R.id.typeTxt);
		totalLoanText = findViewById(R.id.totalLoanAmntTxt);
		selfFinRatioText = findViewById(R.id.selfFinRatioTxt);
		monthlyInstText = findViewById(R.id.monthInstTxt);
		insuranceText = findViewById(R.id.inusranceTxt);
		// getExtras() must be non-null here, so the activity has to be started with these extras.
		response = getIntent().getExtras().getString("resp");
		price = getIntent().getExtras().getString("priceStr");
		selfFinance = getIntent().getExtras().getString("selfFinanceStr");
		fromProducts = getIntent().getExtras().getBoolean("isFromProducts");
		try {
			// The expected shape is an object whose "d" member holds the loan fields. getString
			// also turns numbers into text, so a reply like {"d":{"TotalLoanAmount":15000}} shows
			// "USD 15000".
			JSONObject mainObj = new JSONObject(response);
			if(mainObj.has("d")) {
				JSONObject detailsObj = mainObj.getJSONObject("d");
				if(detailsObj.has("__type")) {
					loanType = detailsObj.getString("__type");
				}
				if(detailsObj.has("SelfFinancingRatio")) {
					selfFinRatio = detailsObj.getString("SelfFinancingRatio");
				}
				if(detailsObj.has("InterestRate")) {
					interestRate = detailsObj.getString("InterestRate");
				}
				if(detailsObj.has("Insurance")) {
					insurance = detailsObj.getString("Insurance");
				}
				if(detailsObj.has("TotalLoanAmount")) {
					totalLoanAmount = detailsObj.getString("TotalLoanAmount");
				}
				if(detailsObj.has("MonthlyInstallment")) {
					monthlyInstallment =  detailsObj.getString("MonthlyInstallment");
				}
			}
			typeText.setText(loanType);
			typeText.setVisibility(View.GONE);
			totalLoanText.setText("USD "+totalLoanAmount);
			selfFinRatioText.setText(selfFinRatio+" %");
			monthlyInstText.setText("USD "+monthlyInstallment);
			insuranceText.setText("USD "+insurance);
		}catch (Exception e){
			e.printStackTrace();
		}
		String fullString = "For more details about the product please Click here";
		SpannableStringBuilder ssb = new SpannableStringBuilder(fullString);
		// highlight the trailing " Click here" part
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
		// Splits at length-11 = 52-11 = 41, so characters 0 to 40 are black and the last 11 get
		// the tier red and bold. The split only stays right while the sentence still ends in those
		// same 11 characters.
		ssb.setSpan(fcs, 0, fullString.length()-11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan fcs1 = new ForegroundColorSpan(AgeThemeResources.getTierRedColor(activity));
		ssb.setSpan(fcs1, fullString.length()-11, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		ssb.setSpan(bss, fullString.length()-11, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		moreInfoText.setText(ssb, TextView.BufferType.SPANNABLE);
		// The listener is on the whole TextView, so a tap anywhere on the sentence, not only on
		// the highlighted words, opens the details screen.
		moreInfoText.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()){
			case R.id.backBtn:
				// No setResult here, so the caller receives the default cancelled code. The
				// onActivityResult handlers in CarsLoans and EducationalLoan ignore that code and
				// leave their form open.
				finish();
				break;
			case R.id.closeBtn:
				// Close asks the caller to close as well. CarsLoans and EducationalLoan finish on
				// 2000, and on 2222 they set 2222 themselves before finishing, which passes it one
				// level further up.
				if(fromProducts){
					setResult(2222);
				}else {
					setResult(2000);
				}
				finish();
				break;
			case R.id.submitBtn: {
				// Only price, selfFinance and monthlyInstallment go through
				// AppHelper.formatIntegerGrouping. Insurance, total loan and ratio are inserted
				// exactly as received from the reply.
				String respBody = "\n- Initial Loan Amount: " + AppHelper.formatIntegerGrouping(price) + " USD" +
						"\n- Self Financing Amount: " + AppHelper.formatIntegerGrouping(selfFinance) + " USD" +
						"\n- Insurance Premium: " + insurance + " USD" +
						"\n- Loan Amount: " + totalLoanAmount + " USD" +
						"\n- Self Financing Ratio: " + selfFinRatio + " %" +
						"\n- Monthly Installement: " + AppHelper.formatIntegerGrouping(monthlyInstallment) + " USD";
				intent = new Intent(activity, LoanRequestEmail.class);
				intent.putExtra("emailBody", respBody);
				intent.putExtra("titleStr", "Car Loan");
				startActivity(intent);
			}
			break;
			case R.id.tvMoreInfo:
				intent = new Intent(activity,Products_Related_Details_Activity.class);
				// A fixed "id" extra with an empty title and image, so the opened screen gets the
				// same request whatever loan was simulated.
				intent.putExtra("id", "129");
				intent.putExtra("title","");
				intent.putExtra("img","");
				startActivity(intent);
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_simulator_details);
		// initViews must run after setContentView, since every findViewById in it needs the
		// inflated layout.
		initViews();
	}
}
