/*
 * Shows the details of one POS or SWIFT transaction whose fields arrive as a string array in the
 * launching intent, together with flags and paging values. onCreate sets the layout, and bindViews
 * then does all the work: it looks up views, reads the intent extras into fields, fills the text
 * views and chooses which panels are visible. POS mode fills a fixed grid of values from array
 * indexes 0 to 11. SWIFT mode shows a name, account and amount and hands the tracker or letter
 * content to TrackerLoader or SwiftLetterLoader, and the segmented control switches between those
 * loaders later using the same fields.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.SwiftLetterLoader;
import com.norletec.application.accounts.TrackerLoader;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class POS_SWIFT_TransactionDetails extends GlobalLogoutActivity implements View.OnClickListener{

	/**
	 * Both flags come from intent extras read in bindViews: isPOS picks the POS grid over the
	 * SWIFT panels, and isInward picks the letter-only view over the tracker-plus-letter view for
	 * SWIFT.
	 */
	public boolean isPOS, isInward;
	LinearLayout backBtn, expandableLin, transDetailsHeader, posBodyLin, swiftBodyLin,postingDateLin;
	TextView headerTitle, terminalNum, batchNumber, authNumber, cardNumber, cardType, amount, currency,
	netAmount, commission, postingDate, batchIdTxt, transDate, transName, accountNumber, amountTxt, labelAmount,
	noDataTxt;
	Activity activity = this;
	RelativeLayout mainRel, headerRel, infoRel, shareDetailsRel;
	/**
	 * Positional transaction fields from the "transaction_details" extra; POS mode reads indexes 0
	 * to 11, SWIFT mode reads indexes 1, 2 and 4.
	 */
	String[] transactionDetails;
	ScrollView scrollView;
	ListView trackerList;
	TextView infoText;
	SegmentedGroup segmentedGroup;
	/**
	 * Argument string passed to both loaders; it stays empty until the intent is read, and becomes
	 * "0" if reading it throws.
	 */
	String routineArgs = "";
	AccountBean accountBean;
	/**
	 * page, position and fromStatement are passed unchanged to TrackerLoader and
	 * SwiftLetterLoader; missing extras leave them at 0 and false.
	 */
	int page, position;
	ImageView arrowRight;
	boolean fromStatement;

	private void bindViews() {
		shareDetailsRel = (RelativeLayout) findViewById(R.id.rlShareDetails);
		labelAmount = (TextView) findViewById(R.id.tvLabelAmount);
		transName = (TextView) findViewById(R.id.transName);
		amountTxt = (TextView) findViewById(R.id.tvAmount);
		accountNumber = (TextView) findViewById(R.id.accountNumber);
		noDataTxt = (TextView) findViewById(R.id.tvNoData);
		mainRel = (RelativeLayout) findViewById(R.id.mainRel);
		postingDateLin=(LinearLayout)findViewById(R.id.llPostingDate);
		headerRel = (RelativeLayout) findViewById(R.id.mainRelHeader);
		// The preference holds a drawable resource id as text, so it is parsed back to an int; a
		// missing or non-numeric value makes parseInt throw here and stops bindViews.
		headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		expandableLin = (LinearLayout) findViewById(R.id.expendableLin);
		posBodyLin = (LinearLayout) findViewById(R.id.posBodyLin);
		swiftBodyLin = (LinearLayout) findViewById(R.id.swiftBodyLin);
		transDetailsHeader = (LinearLayout) findViewById(R.id.transDetailsHeader);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);	
		trackerList = (ListView) findViewById(R.id.lvTracker);
		infoText = (TextView) findViewById(R.id.tvInfo);
		infoRel = (RelativeLayout) findViewById(R.id.rlInfo);
		arrowRight = (ImageView) findViewById(R.id.ivArrowRight);

		// If the extra is absent, accountBean stays null; its only later use is the currency
		// prefix in the fromStatement amount, whose exception is caught there.
		try {
			accountBean = (AccountBean) getIntent().getSerializableExtra("accountBean");	
		} catch (Exception e) {
			e.printStackTrace();
		}

		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);
		// The listener reads routineArgs, isInward, position, page and fromStatement when a
		// segment is checked, so it sees the values assigned further down in this method, not
		// their state at registration.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				TrackerLoader trackerLoader;
				switch (checkedId) {
				// Each tap on the tracker segment builds and runs a fresh TrackerLoader, so
				// switching back fetches the list again instead of reusing earlier results; the
				// scroll view holding the letter body is hidden.
				case R.id.trackerBtn:
					shareDetailsRel.setVisibility(View.GONE);
					trackerList.setVisibility(View.VISIBLE);
					infoRel.setVisibility(View.VISIBLE);
					infoText.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					expandableLin.setVisibility(View.VISIBLE);
					transDetailsHeader.setVisibility(View.GONE);
					
					trackerLoader = new TrackerLoader(activity, trackerList, arrowRight, infoRel, infoText, noDataTxt, amountTxt, labelAmount, routineArgs, isInward,position,page,fromStatement);
					trackerLoader.execute();
					break;
				// The letter segment hides the tracker list and info row, shows the scrolling
				// SWIFT body without the posting-date row, and starts a new SwiftLetterLoader on
				// each selection.
				case R.id.swiftLetterBtn:
					shareDetailsRel.setVisibility(View.GONE);
					noDataTxt.setVisibility(View.GONE);
					trackerList.setVisibility(View.GONE);
					infoText.setVisibility(View.GONE);
					infoRel.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					segmentedGroup.setVisibility(View.VISIBLE);
					swiftBodyLin.setVisibility(View.VISIBLE);
					posBodyLin.setVisibility(View.GONE);
					expandableLin.setVisibility(View.VISIBLE);
					transDetailsHeader.setVisibility(View.GONE);
					postingDateLin.setVisibility(View.GONE);
					SwiftLetterLoader letterLoader = new SwiftLetterLoader(activity, routineArgs, isInward,position,page,fromStatement);
					letterLoader.execute();
					break;
				}
			}
		});

		segmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColorSecondary(activity));
		segmentedGroup.setTintColor(AgeThemeResources.getTierBrandColor(activity));

		// This line is outside any try, so an intent without extras ends bindViews with an
		// exception here.
		transactionDetails = getIntent().getExtras().getStringArray("transaction_details");

		if(!isPOS) {
			transName.setVisibility(View.VISIBLE);
			accountNumber.setVisibility(View.VISIBLE);			

			try {
				transName.setText(transactionDetails[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				accountNumber.setText(transactionDetails[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Bundle.getString returns null for a missing key without throwing, so the "0" fallback
		// applies only when the extras themselves cannot be read.
		try {
			routineArgs = getIntent().getExtras().getString("routine_args_stat");
		} catch (Exception e) {
			e.printStackTrace();
			routineArgs = "0";
		}

		isPOS = getIntent().getExtras().getBoolean("isPOS");
		isInward = getIntent().getExtras().getBoolean("isInward");
	
		
		try {
			page = getIntent().getExtras().getInt("page");
			position = getIntent().getExtras().getInt("position");
			fromStatement = getIntent().getExtras().getBoolean("fromStatement");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// For SWIFT the amount is index 4; when opened from a statement it is prefixed with the
		// account currency with no separator, and any failure, such as a null accountBean or a
		// short array, leaves the amount text unchanged.
		if(!isPOS){
			labelAmount.setVisibility(View.VISIBLE);
			transName.setVisibility(View.VISIBLE);
			accountNumber.setVisibility(View.VISIBLE);
			try {
				if(fromStatement){
					amountTxt.setText(accountBean.getCurr() + transactionDetails[4]);
				}
				else 	{
					amountTxt.setText(transactionDetails[4]);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		headerTitle = (TextView) findViewById(R.id.headerTitle);

		if(isPOS)
			headerTitle.setText("POS Details");
		else
			headerTitle.setText("SWIFT Details");
		if(isPOS){
			
			// POS views are looked up only in this branch, so these fields stay null in SWIFT mode
			// and must not be used there.
			batchIdTxt = (TextView) findViewById(R.id.batchIDTxt);
			transDate = (TextView) findViewById(R.id.transDateTxt);
			terminalNum = (TextView) findViewById(R.id.terminalNumTxt);
			batchNumber = (TextView) findViewById(R.id.batch_IDTxt);
			authNumber = (TextView) findViewById(R.id.authNumberTxt);
			cardNumber = (TextView) findViewById(R.id.cardNumberTxt);
			cardType = (TextView) findViewById(R.id.cardTypeTxt);
			currency = (TextView) findViewById(R.id.currencyTxt);
			amount = (TextView) findViewById(R.id.amountTxt);
			commission = (TextView) findViewById(R.id.commissionTxt);
			netAmount = (TextView) findViewById(R.id.netAmountTxt);
			postingDate = (TextView) findViewById(R.id.tvPostingDate);


			posBodyLin.setVisibility(View.VISIBLE);
			postingDateLin.setVisibility(View.VISIBLE);
			shareDetailsRel.setVisibility(View.GONE);
			// Index mapping: 0 batch id, 1 transaction date, 2 terminal, 3 batch number, 4
			// authorisation, 5 card number, 6 card type, 7 currency, 8 amount, 9 commission, 10
			// net amount, 11 posting date; indexes 0 to 9 are read without a try, so a shorter
			// array throws here.
			batchIdTxt.setText(transactionDetails[0]);
			transDate.setText(transactionDetails[1]);
			terminalNum.setText(transactionDetails[2]);
			batchNumber.setText(transactionDetails[3]);
			authNumber.setText(transactionDetails[4]);
			cardNumber.setText(transactionDetails[5]);
			cardType.setText(transactionDetails[6]);
			currency.setText(transactionDetails[7]);

			amount.setText(transactionDetails[8]);
			// The raw amount set just above stays visible if formatting throws; otherwise every
			// ".00" substring is removed before AppHelper.formatThousands formats the value.
			try {
				amount.setText(AppHelper.formatThousands(transactionDetails[8].replace(".00", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			commission.setText(transactionDetails[9]);
			try {
				netAmount.setText(transactionDetails[10]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the last setText is shown: for an eight-character value, indexes 0 to 3 give
			// the year, 4 to 5 the month and 6 onward the day, joined as dd/MM/yyyy for
			// formatDate. A value shorter than six characters throws before any text is set, and a
			// parse failure makes formatDate return null, which leaves the view empty.
			try {
				// posting date arrives as yyyyMMdd
				String year = transactionDetails[11].substring(0, 4);
				String month = transactionDetails[11].substring(4, 6);
				String day = transactionDetails[11].substring(6);
				postingDate.setText(transactionDetails[11]);
				postingDate.setText(day + "/" + month + "/" + year);
				
				postingDate.setText(formatDate(day + "/" + month + "/" + year));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// POS mode has no tracker or letter, so the segmented control and all SWIFT-only views
			// are hidden.
			segmentedGroup.setVisibility(View.GONE);
			trackerList.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
			infoRel.setVisibility(View.GONE);
			labelAmount.setVisibility(View.GONE);
			transName.setVisibility(View.GONE);
			accountNumber.setVisibility(View.GONE);
		}
		else{
			TrackerLoader trackerLoader;
			int[][] states;
			ColorStateList colorStateList;
			RadioButton rbTracker, rbLetter;
			SwiftLetterLoader letterLoader;

			// Outward SWIFT opens on the tracker: the segmented control is shown and TrackerLoader
			// is started here directly rather than through the segmented listener.
			if(!isInward) {

				shareDetailsRel.setVisibility(View.GONE);
				trackerList.setVisibility(View.VISIBLE);
				infoText.setVisibility(View.VISIBLE);
				infoRel.setVisibility(View.VISIBLE);
				segmentedGroup.setVisibility(View.VISIBLE);
				swiftBodyLin.setVisibility(View.GONE);
				posBodyLin.setVisibility(View.GONE);
				expandableLin.setVisibility(View.VISIBLE);
				transDetailsHeader.setVisibility(View.GONE);
				postingDateLin.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);

				// Android uses the first state set that matches, but all three colours are white,
				// so segment labels stay white whether checked, unchecked or pressed.
				states = new int[][] {
						new int[] { -android.R.attr.state_checked },
						new int[] {  android.R.attr.state_checked },
						new int[] {  android.R.attr.state_pressed }
				};

				colorStateList = new ColorStateList(states, new int[] {Color.WHITE,Color.WHITE,Color.WHITE});
				rbTracker = (RadioButton) activity.findViewById(R.id.trackerBtn);
				rbTracker.setTextColor(colorStateList);
				rbLetter = (RadioButton) activity.findViewById(R.id.swiftLetterBtn);
				rbLetter.setTextColor(colorStateList);

				trackerLoader = new TrackerLoader(activity, trackerList, arrowRight, infoRel, infoText, noDataTxt, amountTxt, labelAmount, routineArgs, isInward,position,page,fromStatement);
				trackerLoader.execute();

			}
			else{
				// Inward SWIFT shows only the letter: the segmented control is hidden, so the
				// tracker cannot be reached, and SwiftLetterLoader fills the SWIFT body.
				shareDetailsRel.setVisibility(View.GONE);
				segmentedGroup.setVisibility(View.GONE);

				swiftBodyLin.setVisibility(View.VISIBLE);
				posBodyLin.setVisibility(View.GONE);
				expandableLin.setVisibility(View.VISIBLE);
				transDetailsHeader.setVisibility(View.GONE);
				postingDateLin.setVisibility(View.GONE);
				letterLoader = new SwiftLetterLoader(activity, routineArgs, isInward,position,page,fromStatement);
				letterLoader.execute();
			}

		}
	}
	
	/**
	 * Rewrites a dd/MM/yyyy string as dd MMM yyyy in the default locale, so the month appears as
	 * its short name in that locale. SimpleDateFormat parses leniently by default, so out-of-range
	 * parts such as month 13 roll over instead of failing. A ParseException yields null rather
	 * than an empty string.
	 */
	public String  formatDate(String currentDate){
		 String newStringDate ="";
		SimpleDateFormat  sdfInput = new SimpleDateFormat("dd/MM/yyyy");
		 SimpleDateFormat  sdfOutput =  new SimpleDateFormat("dd MMM yyyy");
		 try {
			 	newStringDate = sdfOutput.format(sdfInput.parse(currentDate));
	         
		 } catch (ParseException e) {
			 newStringDate = null;
		    e.printStackTrace();
		 }
		return newStringDate;
		 }

	/**
	 * Only the back button is handled; finish closes this activity, and any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The layout must be set before bindViews, because every findViewById there resolves against
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_swift_transaction_details_act);
		bindViews();
	}

}
