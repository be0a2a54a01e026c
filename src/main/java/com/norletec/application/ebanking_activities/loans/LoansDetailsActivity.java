/*
 * Shows the details of one banking product (corporate loan, retail loan, card, letter of credit or
 * letter of guarantee), chosen by the intent's "type" extra. setupScreen reads the extras, themes
 * the header and main layout, and looks up the shared INCC panel views. It then makes one
 * ScrollView panel visible, hides the others and calls the matching show method. Data arrives as a
 * String array of positional fields, or as a serialized LoansBean when "isHome" is true and
 * "isException" is false. In exception mode the corporate and retail methods fill the INCC panel
 * instead of their own.
 */
package com.norletec.application.ebanking_activities.loans;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.LoansBean;

import java.text.DecimalFormat;

public class LoansDetailsActivity extends GlobalLogoutActivity implements
		OnClickListener {

	Activity activity = this;
	String loanType = "";
	String[] details;
	/**
	 * Both flags are set in setupScreen before any show method runs, and together they decide
	 * whether details or loanBean holds the data.
	 */
	boolean fromHome = false, exceptionMode = false;

	// Common Views
	RelativeLayout headerLayout;
	LinearLayout backButton;
	LinearLayout mainLayout;

	// TODA views corporate
	TextView corporateTitle, corpLoanType, corpCurrency, corpLoanAmount,
			corpUnpaidAmount, corpRemainingAmount, corpInterest;
	ScrollView corporateScroll;

	// TODA views cards
	TextView cardTitle, cardType, cardNumber, cardHolder, cardCurrency,
			cardLimit;
	ScrollView cardScroll;

	// TODA views INCC
	TextView inccTitle, accountNumberView, balanceView, branchView, categoryView,
	inccCurrencyView, inccMaturityView, inccRateView;
	ScrollView inccScroll;

	// TODA views retail
	TextView retailTitle, retailType, retailCurrency, retailInitAmount,
			retailRemainingAmount, retailMonthlyPayment, retailStart,
			retailMaturity, retailInterest, retailLoanAccount,
			retailRemainingPayment, retailLdRef;
	ScrollView retailScroll;

	// TODA views LC
	TextView lcTitle, lcType, applicantView, beneficiaryView, lcCurrencyView,
			lcAmountView, lcMaturityView;
	ScrollView lcScroll;

	// TODA views LG
	TextView lgTitle, lgType, systemRefView, ourRefView, lgBeneficiaryView,
			lgCurrencyView, lgPrincipalView, issueDateView, lgMaturityView;
	ScrollView lgScroll;

	// Used when opened from home without exception
	LoansBean loanBean;

	@Override
	public void onClick(View v) {
		// Only backBtn is registered with this listener, so any other id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Binds the corporate panel views, then fills them from details or from loanBean, or in
	 * exception mode fills the INCC panel instead.
	 */
	private void showCorporateLoans() {

		corporateTitle = (TextView) findViewById(R.id.tda_title_corporate);
		corporateTitle.setText("Corporate Loans");
		corpLoanType = (TextView) findViewById(R.id.corpLoanTypeVal);
		corpCurrency = (TextView) findViewById(R.id.corpCurrVal);
		corpLoanAmount = (TextView) findViewById(R.id.corpLoanAmntVal);
		corpUnpaidAmount = (TextView) findViewById(R.id.corpUnpaidAmntVal);
		corpRemainingAmount = (TextView) findViewById(R.id.corpRemainingAmntVal);
		corpInterest = (TextView) findViewById(R.id.corpInterestVal);

		if (!fromHome) {
			// Data passed as a string array
			corpLoanType.setText(details[0]);
			corpCurrency.setText(details[1]);
			corpLoanAmount.setText(details[2]);
			corpUnpaidAmount.setText(details[3]);
			// The remaining amount is shown as a negative, e.g. "1500" becomes "-1500".
			corpRemainingAmount.setText("-" + details[4]);
			corpInterest.setText(details[5]);
		} else {

			if (!exceptionMode) {
				corpLoanType.setText(loanBean.getLoan_type());
				corpCurrency.setText(loanBean.getCurr());
				corpLoanAmount.setText(loanBean.getInit_amount());
				// In this mode the unpaid-amount view takes getRemaining_payment.
				corpUnpaidAmount.setText(loanBean.getRemaining_payment());
				corpRemainingAmount.setText("-" + loanBean.getRemaining_amount());
				corpInterest.setText(loanBean.getInterest());
			}
			else {
				// Relies on the INCC views already looked up in setupScreen. The corporate panel,
				// made visible there, is hidden again here.
				inccTitle.setText("Corporate Loans Details");
				inccScroll.setVisibility(View.VISIBLE);
				corporateScroll.setVisibility(View.GONE);
				// INCC positions used: 0 branch, 1 account number, 2 currency, 3 maturity, 4
				// balance, 7 rate, 8 category.
				inccCurrencyView.setText(details[2]);
				inccMaturityView.setText(details[3]);
				branchView.setText(details[0]);
				balanceView.setText(details[4]);
				categoryView.setText(details[8]);
				try {
					// Values containing "." are parsed and rounded to at most two optional
					// decimals. Where the default locale uses a period, "7.4567" becomes "7.46 %"
					// and "5.0" becomes "5 %". Values without "." are shown as given, e.g. "6"
					// becomes "6 %".
					if (details[7].contains(".")) {
						Double rate = Double.parseDouble(details[7]);
						DecimalFormat format = new DecimalFormat("##.##");
						String finalRate = format.format(rate);
						if (finalRate.contains(".00"))
							finalRate = finalRate.replace(".00", "");
						inccRateView.setText(finalRate + " %");
					} else
						inccRateView.setText(details[7] + " %");
				} catch (Exception e) {
					// If parsing fails, for example on "n.a.", the raw value is shown followed by
					// " %".
					e.printStackTrace();
					inccRateView.setText(details[7] + " %");
				}
				try {
					// Any exception while setting the account number is swallowed, so the rest of
					// the panel stays as already filled.
					accountNumberView.setText(details[1]);
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * Cards read only details, in order 0 type, 1 number, 2 holder, 3 currency, 4 limit.
	 */
	private void showCards() {

		cardTitle = (TextView) findViewById(R.id.crd_card_title);
		cardTitle.setText("Card Details");
		cardType = (TextView) findViewById(R.id.crdCardTypeVal);
		cardNumber = (TextView) findViewById(R.id.crdCardNumberVal);
		cardHolder = (TextView) findViewById(R.id.crdCardHolderVal);
		cardCurrency = (TextView) findViewById(R.id.crdCardCurrVal);
		cardLimit = (TextView) findViewById(R.id.crdCardLimitVal);

		
		cardType.setText(details[0]);
		cardNumber.setText(details[1]);
		cardHolder.setText(details[2]);
		cardCurrency.setText(details[3]);
		cardLimit.setText(details[4]);
		
	}

	/**
	 * Letters of credit read details positions 0 type, 1 applicant, 2 beneficiary, 3 currency, 4
	 * amount, 5 maturity date.
	 */
	private void showLettersOfCredit() {
		lcTitle = (TextView) findViewById(R.id.tda_title_LC);
		lcTitle.setText("Letters of Credit Details");
		lcType = (TextView) findViewById(R.id.lcTypeVal);
		applicantView = (TextView) findViewById(R.id.applicantVal);
		beneficiaryView = (TextView) findViewById(R.id.benefVal);
		lcCurrencyView = (TextView) findViewById(R.id.LC_currVal);
		lcAmountView = (TextView) findViewById(R.id.amountVal);
		lcMaturityView = (TextView) findViewById(R.id.matDateVal);

		lcType.setText(details[0]);
		applicantView.setText(details[1]);
		beneficiaryView.setText(details[2]);
		lcCurrencyView.setText(details[3]);
		lcAmountView.setText(details[4]);
		try {
			// The maturity date is reformatted by AppHelper.formatDateCompact; if that throws, the
			// stack trace is printed and the view keeps its layout text.
			lcMaturityView.setText(AppHelper.formatDateCompact(details[5]));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Letters of guarantee read details positions 0 to 7 unchanged: type, system reference, our
	 * reference, beneficiary, currency, principal, issue date and maturity date.
	 */
	private void showLettersOfGuarantee() {
		lgTitle = (TextView) findViewById(R.id.tda_title_LG);
		lgTitle.setText("Letter of Guarantee Details");
		lgType = (TextView) findViewById(R.id.lgTypeVal);
		systemRefView = (TextView) findViewById(R.id.sysRefVal);
		ourRefView = (TextView) findViewById(R.id.ourRefVal);
		lgBeneficiaryView = (TextView) findViewById(R.id.benefLGVal);
		lgCurrencyView = (TextView) findViewById(R.id.currLGVal);
		lgPrincipalView = (TextView) findViewById(R.id.principalVal);
		issueDateView = (TextView) findViewById(R.id.issueDateVal);
		lgMaturityView = (TextView) findViewById(R.id.maturityDateVal);

		lgType.setText(details[0]);
		systemRefView.setText(details[1]);
		ourRefView.setText(details[2]);
		lgBeneficiaryView.setText(details[3]);
		lgCurrencyView.setText(details[4]);
		lgPrincipalView.setText(details[5]);
		issueDateView.setText(details[6]);
		lgMaturityView.setText(details[7]);

	}

	/**
	 * Like corporate, retail has three sources: eleven positional fields, a LoansBean, or the INCC
	 * panel in exception mode.
	 */
	private void showRetailLoans() {
		retailTitle = (TextView) findViewById(R.id.tda_title_retails);
		retailTitle.setText("Retail Loans Details");
		retailType = (TextView) findViewById(R.id.retailTypeVal);
		retailCurrency = (TextView) findViewById(R.id.retailCurrVal);
		retailInitAmount = (TextView) findViewById(R.id.retailInitAmntVal);
		retailRemainingAmount = (TextView) findViewById(R.id.retailRemainingAmntVal);
		retailMonthlyPayment = (TextView) findViewById(R.id.retailMonthlyPayVal);
		retailStart = (TextView) findViewById(R.id.startVal);
		retailMaturity = (TextView) findViewById(R.id.maturityVal);
		retailInterest = (TextView) findViewById(R.id.interestVal);
		retailLoanAccount = (TextView) findViewById(R.id.loanAccVal);
		retailRemainingPayment = (TextView) findViewById(R.id.remainingPayVal);
		retailLdRef = (TextView) findViewById(R.id.retailLDRefVal);

		if (!fromHome) {
			// Positions: 0 type, 1 currency, 2 initial amount, 3 remaining amount (shown with a
			// leading "-"), 4 monthly payment, 5 start, 6 maturity, 7 interest, 8 loan account, 9
			// remaining payment, 10 reference.
			retailType.setText(details[0]);
			retailCurrency.setText(details[1]);
			retailInitAmount.setText(details[2]);
			retailRemainingAmount.setText("-" + details[3]);
			retailMonthlyPayment.setText(details[4]);
			retailStart.setText(details[5]);
			retailMaturity.setText(details[6]);
			try {
				// Same rate formatting as the INCC rate: rounded to two decimals when the value
				// contains ".", otherwise shown raw, with the raw value as fallback when parsing
				// fails.
				if (details[7].contains(".")) {
					Double rate = Double.parseDouble(details[7]);
					DecimalFormat format = new DecimalFormat("##.##");
					String finalRate = format.format(rate);
					if (finalRate.contains(".00"))
						finalRate = finalRate.replace(".00", "");
					retailInterest.setText(finalRate + " %");
				} else
					retailInterest.setText(details[7] + " %");
			} catch (Exception e) {
				e.printStackTrace();
				retailInterest.setText(details[7] + " %");
			}
			retailLoanAccount.setText(details[8]);
			retailRemainingPayment.setText(details[9]);
			retailLdRef.setText(details[10]);
		} else {
			if(!exceptionMode) {
			retailType.setText(loanBean.getLoan_type());
			retailCurrency.setText(loanBean.getCurr());
			retailInitAmount.setText(loanBean.getInit_amount());
			retailRemainingAmount.setText("-"+loanBean.getRemaining_amount());
			retailMonthlyPayment.setText(loanBean.getMonthly_payment());
			retailStart.setText(loanBean.getStart());
			retailMaturity.setText(loanBean.getMaturity());
			try {
				// The bean's interest gets the same two-decimal formatting as the positional rate.
				if (loanBean.getInterest().contains(".")) {
					Double rate = Double.parseDouble(loanBean.getInterest());
					DecimalFormat format = new DecimalFormat("##.##");
					String finalRate = format.format(rate);
					if (finalRate.contains(".00"))
						finalRate = finalRate.replace(".00", "");
					retailInterest.setText(finalRate + " %");
				} else
					retailInterest.setText(loanBean.getInterest() + " %");
			} catch (Exception e) {
				e.printStackTrace();
				retailInterest.setText(loanBean.getInterest() + " %");
			}
			retailLoanAccount.setText(loanBean.getLoan_account());
			retailRemainingPayment.setText(loanBean.getRemaining_payment());
			retailLdRef.setText(loanBean.getLd_ref());
			}
			else {
				// Same INCC filling as the corporate exception branch, except that the retail
				// panel is hidden.
				inccTitle.setText("Retail Loans Details");
				inccScroll.setVisibility(View.VISIBLE);
				retailScroll.setVisibility(View.GONE);
				inccCurrencyView.setText(details[2]);
				inccMaturityView.setText(details[3]);
				branchView.setText(details[0]);
				balanceView.setText(details[4]);
				categoryView.setText(details[8]);
				try {
					if (details[7].contains(".")) {
						Double rate = Double.parseDouble(details[7]);
						DecimalFormat format = new DecimalFormat("##.##");
						String finalRate = format.format(rate);
						if (finalRate.contains(".00"))
							finalRate = finalRate.replace(".00", "");
						inccRateView.setText(finalRate + " %");
					} else
						inccRateView.setText(details[7] + " %");
				} catch (Exception e) {
					e.printStackTrace();
					inccRateView.setText(details[7] + " %");
				}
				try {
					accountNumberView.setText(details[1]);
				} catch (Exception ex) {
				}
			}
		}
	}

	
	private void setupScreen(){
		// Requires extras with "type". getBoolean returns false for an absent key, so a missing
		// "isHome" selects the String array path.
		loanType = this.getIntent().getExtras().getString("type");
		
		fromHome = this.getIntent().getExtras().getBoolean("isHome");
		if (!fromHome) {
			details = this.getIntent().getExtras().getStringArray("data");
		} else {
			// "isException" is read only in home mode. It chooses whether the "data" key holds a
			// String array or a serialized LoansBean.
			exceptionMode = this.getIntent().getExtras().getBoolean("isException");
			if(!exceptionMode)
				loanBean = (LoansBean) this.getIntent().getExtras()
						.getSerializable("data");
			else
				details = this.getIntent().getExtras().getStringArray("data");
				
		}

		headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
		// Resource ids are stored in preferences as decimal text and parsed here.
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences
				.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

		mainLayout = (LinearLayout) findViewById(R.id.mainLin);
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences
				.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);

		corporateScroll = (ScrollView) findViewById(R.id.corporateLoansDetails);
		lcScroll = (ScrollView) findViewById(R.id.LC_LoansDetails);
		lgScroll = (ScrollView) findViewById(R.id.LG_LoansDetails);
		retailScroll = (ScrollView) findViewById(R.id.retailsLoansDetails);
		cardScroll = (ScrollView) findViewById(R.id.crdCardDetails);
		// The INCC views are looked up here, not in a show method, because both the corporate and
		// the retail exception branches write to them.
		inccScroll = (ScrollView) findViewById(R.id.retailsLoansDetailsINCC);
		inccTitle = (TextView) findViewById(R.id.tda_title_INCC);
		accountNumberView = (TextView) findViewById(R.id.accNumbINCCVal);
		balanceView = (TextView) findViewById(R.id.balanceINCCVal);
		branchView = (TextView) findViewById(R.id.branchINCCVal);
		categoryView = (TextView) findViewById(R.id.categINCCVal);
		inccCurrencyView = (TextView) findViewById(R.id.currINCCVal);
		inccMaturityView = (TextView) findViewById(R.id.matureINCCVal);
		inccRateView = (TextView) findViewById(R.id.rateINCCVal);

		// Each branch shows one of the five panels, hides the other four and then fills it.
		// inccScroll is not touched here; only the exception branches make it visible. An unknown
		// type leaves every panel as the layout defines it and fills nothing.
		if (loanType.equals("corporate_loans")) {
			corporateScroll.setVisibility(View.VISIBLE);
			lcScroll.setVisibility(View.GONE);
			lgScroll.setVisibility(View.GONE);
			retailScroll.setVisibility(View.GONE);
			cardScroll.setVisibility(View.GONE);
			showCorporateLoans();
		} else if (loanType.equals("retail_loans")) {
			corporateScroll.setVisibility(View.GONE);
			lcScroll.setVisibility(View.GONE);
			lgScroll.setVisibility(View.GONE);
			retailScroll.setVisibility(View.VISIBLE);
			cardScroll.setVisibility(View.GONE);
			showRetailLoans();
		} else if (loanType.equals("letters_credit")) {
			corporateScroll.setVisibility(View.GONE);
			lcScroll.setVisibility(View.VISIBLE);
			lgScroll.setVisibility(View.GONE);
			retailScroll.setVisibility(View.GONE);
			cardScroll.setVisibility(View.GONE);
			showLettersOfCredit();
		} else if (loanType.equals("letters_guar")) {
			corporateScroll.setVisibility(View.GONE);
			lcScroll.setVisibility(View.GONE);
			lgScroll.setVisibility(View.VISIBLE);
			retailScroll.setVisibility(View.GONE);
			cardScroll.setVisibility(View.GONE);
			showLettersOfGuarantee();
		}
		else if (loanType.equals("cards_loans")) {
			corporateScroll.setVisibility(View.GONE);
			lcScroll.setVisibility(View.GONE);
			lgScroll.setVisibility(View.GONE);
			retailScroll.setVisibility(View.GONE);
			cardScroll.setVisibility(View.VISIBLE);
			showCards();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupScreen, since every findViewById call there searches
		// it.
		setContentView(R.layout.loans_details_act);
		
		setupScreen();		
	}
}
