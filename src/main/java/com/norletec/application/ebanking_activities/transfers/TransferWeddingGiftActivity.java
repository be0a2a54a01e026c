/*
 * Collects a wedding gift transfer in stages and hands it to a confirmation screen. Debit accounts
 * load asynchronously; picking one loads its currencies; picking a currency runs a wedding
 * inquiry; a wedding account that passes validation loads the wedding sides that submit needs.
 * Each stage runs a task whose ThreeArgCallback writes results into shared fields (weddingBean,
 * the account identifier strings, the validation results), then starts the next task or fills a
 * spinner, so later stages read what earlier callbacks stored. The identifier fields first hold
 * the debit account's values and are overwritten with the wedding account's when the account
 * number is confirmed from the keyboard. Submit checks the inputs in order, runs
 * WeddingTransferBatchTask, and opens the confirmation activity only when that task reports no
 * error.
 */
package com.norletec.application.ebanking_activities.transfers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.adapters.SpinnerAccountAdapter;
import com.norletec.application.adapters.StringListAdapter2;
import com.norletec.application.adapters.WeddingSideAdapter;
import com.norletec.application.fundtransfer.CurrencyListTask;
import com.norletec.application.fundtransfer.DebitAccountLoader;
import com.norletec.application.fundtransfer.WeddingInquiryTask;
import com.norletec.application.fundtransfer.WeddingTransferBatchTask;
import com.norletec.application.fundtransfer.WeddingTransferTask;
import com.norletec.application.fundtransfer.WeddingTransferTask2;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.model.WeddingBean;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ThreeArgCallback;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

/**
 * Handles its back, add-field and submit clicks through the single onClick switch; spinner and
 * editor events use anonymous listeners set up in initViews and the spinner setup methods.
 */
public class TransferWeddingGiftActivity extends GlobalLogoutActivity implements OnClickListener {
	RelativeLayout mainRoot;
	RelativeLayout headerLayout;
	
	TextView debitFromLabel, weddingAccLabel, weddingSideLabel, currencyLabel, mobileNumLabel;
	ImageView addFieldButton;
	
	/**
	 * In debitAccounts, index 3 of each row holds the account number. In weddingSides, index 0
	 * holds the side code and index 1 its display name. Index 0 of each list is a placeholder that
	 * the listeners skip.
	 */
	ArrayList<String[]> debitAccounts, weddingSides;
	ArrayList<String> accountNames;
	/**
	 * Starts empty and is replaced by the list from CurrencyListTask. A prompt is inserted at
	 * index 0, so spinner positions match list indexes.
	 */
	ArrayList<String> currencies = new ArrayList<String>();
	
	Spinner debitAccSpinner, currencySpinner, weddingSideSpinner;
	LinearLayout pickDebitAccLayout, pickWeddingAccLayout, pickCurrencyLayout, pickWeddingSideLayout, mobileLayout, submitLayout;
	EditText weddingAccInput;
	
	/**
	 * These identifiers first come from the debit account chosen in the spinner. The keyboard Done
	 * path overwrites them with the wedding account's details, and submit sends whichever set was
	 * written last.
	 */
	String userId, accountField9;
	String accountKey, companyId, accountField1, accountField2, accountField3, accountField4;
	/**
	 * An empty string means nothing is chosen. Submit rejects an empty weddingSide or
	 * selectedCurrency.
	 */
	String weddingSideName = "";
	String selectedCurrency = "", weddingSide = "";
	/**
	 * Passed into each task and replaced by its result. Once it is non-null, choosing another
	 * debit account resets the form first.
	 */
	WeddingBean weddingBean;
	
	TransferDetails infoMessageBean;
	TransferDetails debitAccountInfo, weddingAccountInfo;
	TransactionResult debitValidation, giftValidation;

	EditText firstGiftFromInput;
	RelativeLayout submitButton;
	LinearLayout backButton;
	LinearLayout giftFieldsLayout;
	EditText amountInput;
	EditText mobileNumberInput;
	
	Activity activity = this;
	
    /**
     * debitAccountNumber is index 3 of the chosen debit row. currencyCode copies selectedCurrency.
     * counterValueCurr is computed only at submit.
     */
    String debitAccountNumber = "";
    String currencyCode = "";
    String counterValueCurr = "";
	
    String giftFrom = "";
    String mobileNumber = "";
    String amount = "";
	
	/**
	 * Becomes true once WeddingTransferTask2 answers a keyboard Done. From then on the currency
	 * path replaces typed text with the bean's account number. resetForm leaves it and editCount
	 * as they are.
	 */
	boolean accountEnteredFlag = false;
	int editCount = 0;
	
	/**
	 * Inflates another swipe_view row. Unlike the first row, swiping stays enabled so its delete
	 * panel can be revealed. The title number is the child count after adding: with one row
	 * present, the new row is titled "Gift From 2". The add button is hidden in initViews.
	 */
	private void addGiftField(View view){
		LayoutInflater inflater = activity.getLayoutInflater();
		TableRow trow = new TableRow(view.getContext());
		inflater.inflate(R.layout.swipe_view, trow);
		giftFieldsLayout.addView(trow);
		SwipeLayout swipe = (com.daimajia.swipe.SwipeLayout) trow.getChildAt(0);
		firstGiftFromInput = (EditText) swipe.findViewById(R.id.giftFromInput);
		firstGiftFromInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(35)});
		AppHelper.restrictToAlphanumeric(firstGiftFromInput);
		
		LinearLayout deleteLayout = (LinearLayout) swipe.findViewById(R.id.deleteSwipe);
		deleteLayout.setOnClickListener(new OnClickListener() {  
		    @Override  
		    public void onClick(View v) {  
		    	// Removes the ancestor three levels above the delete panel. The row only
		    	// disappears if that ancestor is the TableRow added to giftFieldsLayout.
		    	giftFieldsLayout.removeView((View)v.getParent().getParent().getParent());
		    }  
		}); 
		
		// title of gift from fields
		RelativeLayout surfaceLayout = (RelativeLayout) swipe.getChildAt(1);
		LinearLayout fieldLayout = (LinearLayout)surfaceLayout.getChildAt(0);
		TextView titleView = (TextView)fieldLayout.getChildAt(0);
		titleView.setText(Html.fromHtml("Gift From "+ giftFieldsLayout.getChildCount()+"<font color='#ff0000'> *</font>"));
	}//end addGiftField
	
	/**
	 * Position 0 is a placeholder and is ignored. A real choice records the account number and
	 * runs CurrencyListTask. Its callback stores the currencies and debit details, copies the key,
	 * company id and two fields, then fills the currency spinner.
	 */
	private void setupDebitAccountSpinner() {
		SpinnerAccountAdapter adapter = new SpinnerAccountAdapter(debitAccounts, activity, true);
		debitAccSpinner.setAdapter(adapter);

		debitAccSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				if(position != 0){
					debitAccountNumber = debitAccounts.get(position)[3];
					new CurrencyListTask(activity, position, accountNames, new ThreeArgCallback() {
						@SuppressWarnings("unchecked")
						@Override
						public void accept(Object first, Object second, Object third) {
							// weddingBean is only set by a currency inquiry, so the first debit
							// pick keeps the initial gift row, and later picks start from a fresh
							// form.
							if(weddingBean != null) resetForm();
							
							currencies = (ArrayList<String>) first;
							debitAccountInfo = (TransferDetails) second;
							
							pickWeddingAccLayout.setVisibility(View.VISIBLE);
							pickCurrencyLayout.setVisibility(View.VISIBLE);
							amountInput.setEnabled(true);
							
				    		// These four values identify the debit account in the bundles built
				    		// later, until the keyboard Done path overwrites them.
				    		accountKey = debitAccountInfo.getKey();
				    		companyId = debitAccountInfo.getCompanyId();
				    		accountField1 = debitAccountInfo.getTabv1();
				    		accountField2 = debitAccountInfo.getTabv2();
							setupCurrencySpinner();
						}
					}).execute();
					((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);
				}//end if
			}//end onItemSelected

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}//end setupDebitAccountSpinner

	/**
	 * Stops with a toast before touching the spinner when the debit details lack the key or first
	 * field. An empty currency list also only shows a toast, and the spinner keeps its current
	 * adapter.
	 */
	private void setupCurrencySpinner(){
		if(accountField1.equals("") || accountKey.equals("")) {
			AppHelper.showToast(activity, "Unable to proceed...Choose another account");
			return;
		}
    	pickWeddingAccLayout.setVisibility(View.VISIBLE);
    	pickCurrencyLayout.setVisibility(View.VISIBLE);
    	
    	// Inserts the prompt into the task's own list. For example ["A (ABC)"] becomes ["Select a
    	// currency", "A (ABC)"], so spinner position 1 reads list index 1.
    	if(currencies.size()>0){
    		currencies.add(0, "Select a currency");
	    	StringListAdapter2 currencyAdapter = new StringListAdapter2(currencies, activity);
	        currencySpinner.setAdapter(currencyAdapter);
    	}else AppHelper.showToast(activity, "Cannot get Currencies. Try again later");
	}//end setupCurrencySpinner

	/**
	 * Drops rows that are empty, read "No Records Found", or have a blank code. The i-- re-checks
	 * the element that shifts into the removed slot. Example: [["No Records Found"],
	 * ["A","Bride"]] leaves [["A","Bride"]]; the blank row at index 0 then puts "A" at position 1.
	 * The listener stores the code and name, and position 0 clears both.
	 */
	private void setupWeddingSideSpinner(){
		for (int i = 0; i < weddingSides.size(); i++) {
			if (weddingSides.get(i).length == 0 || weddingSides.get(i)[0].equals("No Records Found") || weddingSides.get(i)[0].equals("")) {
				weddingSides.remove(i);
				i--;
			}
		}
		// Two empty strings, so the adapter and listener can read indexes 0 and 1 of the
		// placeholder like any real row.
		String blankRow[] = new String[2];
		for (int i = 0; i < blankRow.length; i++) 	blankRow[i] = "";
			
		weddingSides.add(0, blankRow);

    	WeddingSideAdapter sideAdapter = new WeddingSideAdapter(weddingSides, activity);
        weddingSideSpinner.setAdapter(sideAdapter);
        
        weddingSideSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// An exception is only printed, so weddingSide and weddingSideName keep whatever
				// was set before it.
				try {
					if (position != 0) {
						weddingSide = weddingSides.get(position)[0];
						weddingSideName = weddingSides.get(position)[1];
					} else {
						weddingSide = "";
						weddingSideName = "";
					}
					((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
        });
        weddingAccInput.setVisibility(View.VISIBLE);
	}//end setupWeddingSideSpinner
	
    /**
     * Returns one entry per row in display order, including empty ones, so submit can name a blank
     * row by its index. Each call re-reads the views.
     */
    private ArrayList<String> collectGiftFroms(){
    	ArrayList<String> fields = new ArrayList<String>();
    	for (int i = 0; i < giftFieldsLayout.getChildCount(); i++) {
    		View row = giftFieldsLayout.getChildAt(i);
    		EditText input = (EditText) row.findViewById(R.id.giftFromInput);
    		String giftFrom = input.getText().toString();
    		fields.add(giftFrom);
		}
    	return fields;
    }//end collectGiftFroms
    
    /**
     * Clears both spinners with empty adapters, removes every gift row and the wedding account
     * text, and refills the mobile number from the saved phone number if one exists. It then
     * clears the selections and rebuilds one first row as initViews does: swipe disabled,
     * unnumbered title, tag 1, 35-character alphanumeric limit.
     */
    private void resetForm(){
    	weddingBean = null;
    	WeddingSideAdapter sideAdapter = new WeddingSideAdapter(new ArrayList<String[]>(), activity);
        weddingSideSpinner.setAdapter(sideAdapter);
    	StringListAdapter2 currencyAdapter = new StringListAdapter2(new ArrayList<String>(), activity);
        currencySpinner.setAdapter(currencyAdapter);
        giftFieldsLayout.removeAllViews();
        weddingAccInput.setText("");
    	if(!AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey).isEmpty())
		mobileNumberInput.setText(AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey));
        selectedCurrency = "";
        weddingSide = "";
        weddingSideName = "";
    	
		LayoutInflater inflater = activity.getLayoutInflater();
		TableRow trow = new TableRow(activity);
		inflater.inflate(R.layout.swipe_view, trow);
		SwipeLayout swipe = (com.daimajia.swipe.SwipeLayout) trow.getChildAt(0);
		// With swiping off, the first row's delete panel cannot be revealed, so the last remaining
		// row always stays.
		swipe.setSwipeEnabled(false);
		firstGiftFromInput = (EditText) swipe.findViewById(R.id.giftFromInput);
		LinearLayout deleteLayout = (LinearLayout) swipe.findViewById(R.id.deleteSwipe);

		RelativeLayout surfaceLayout = (RelativeLayout) swipe.getChildAt(1);
		LinearLayout fieldLayout = (LinearLayout)surfaceLayout.getChildAt(0);
		TextView titleView = (TextView)fieldLayout.getChildAt(0);
		titleView.setText(Html.fromHtml("Gift From<font color='#ff0000'> *</font>"));
		
		firstGiftFromInput.setTag(1);
		firstGiftFromInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(35)});
		AppHelper.restrictToAlphanumeric(firstGiftFromInput);
        giftFieldsLayout.addView(trow);
    }//end resetForm
    
	/**
	 * Needs setContentView to have run, since every view is looked up by id. Binds views and
	 * backgrounds, picks the user id source, starts loading debit accounts, wires the currency and
	 * keyboard chains, and builds the first gift row.
	 */
	private void initViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
		// The preference holds a drawable resource id as a decimal string. Integer.parseInt throws
		// NumberFormatException if it is not numeric.
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		mainRoot = (RelativeLayout) findViewById(R.id.db1_root);
		mainRoot.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
	
		backButton =(LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

		giftFieldsLayout =(LinearLayout) findViewById(R.id.toAddLin);
        
        addFieldButton = (ImageView) activity.findViewById(R.id.addFieldBtn);
        addFieldButton.setOnClickListener(this);
        // Hidden from the start, so the form begins with only the row built at the end of this
        // method.
        addFieldButton.setVisibility(View.GONE);

        submitButton = (RelativeLayout) activity.findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        
        amountInput = (EditText) activity.findViewById(R.id.amountInput);
        amountInput.setTextColor(Color.WHITE);
        amountInput.setHint(Html.fromHtml("<small>Amount</small>"));
        amountInput.addTextChangedListener(new DecimalTextWatcher(amountInput, 2));
        mobileNumberInput = (EditText) activity.findViewById(R.id.mobileNumberInput);
		
        debitFromLabel = (TextView) activity.findViewById(R.id.debitFromTxt);
        weddingAccLabel = (TextView) activity.findViewById(R.id.weddingAccTxt);
        weddingSideLabel = (TextView) activity.findViewById(R.id.weddingSideTxt);
        currencyLabel = (TextView) activity.findViewById(R.id.currTxt);
        mobileNumLabel = (TextView) activity.findViewById(R.id.mobileNumTxt);
        
        pickDebitAccLayout = (LinearLayout) activity.findViewById(R.id.pickDebitAccLin);
        pickWeddingAccLayout = (LinearLayout) activity.findViewById(R.id.pickWeddingAccLin);
        pickWeddingSideLayout = (LinearLayout) activity.findViewById(R.id.pickWeddingSideLin);
        mobileLayout = (LinearLayout) activity.findViewById(R.id.mobileLin);
        submitLayout = (LinearLayout) activity.findViewById(R.id.submitLin);
        
        submitLayout.setOnClickListener(this);
        
        weddingAccInput = (EditText) activity.findViewById(R.id.weddingAccInput);
        pickCurrencyLayout = (LinearLayout) activity.findViewById(R.id.pickCurrLin);
        currencySpinner = (Spinner) activity.findViewById(R.id.currSpinner);
        
        debitFromLabel.setText(AppHelper.withRequiredMark("Choose Account to Debit From"));
        weddingAccLabel.setText(AppHelper.withRequiredMark("Wedding Account Number"));
        weddingSideLabel.setText(AppHelper.withRequiredMark("Wedding Side"));
        currencyLabel.setText(AppHelper.withRequiredMark("Choose a Currency"));
        mobileNumLabel.setText(AppHelper.withRequiredMark("My Mobile Number"));
        
        debitAccSpinner = (Spinner) activity.findViewById(R.id.debitAccSpinner);
        weddingSideSpinner = (Spinner) activity.findViewById(R.id.weddingSideSpinner);

		// The user id comes from LoginTask3 when the SMS setting is off and from LoginTask2 when
		// it is on. It travels to later tasks under "user".
		if (!AppPreferences.getInstance(activity).isSms()) {
			userId = LoginTask3.getUserName();
		} else
			userId = LoginTask2.getUsername();
		
		// Asynchronous. debitAccSpinner has no adapter until this callback delivers the accounts
		// and names.
		new DebitAccountLoader(activity, new ThreeArgCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void accept(Object first, Object second, Object third) {
				debitAccounts = (ArrayList<String[]>) first;
				accountNames = (ArrayList<String>) second;
				
				setupDebitAccountSpinner();
			}
		}).execute();
		
		
		// Main chain: a currency pick runs WeddingInquiryTask. A non-empty account field then runs
		// WeddingTransferTask2 to validate, and a clean result runs WeddingTransferTask to load
		// the sides. debitValidation holds the validation result at every step of this chain.
		currencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position != 0){
					String selectedCurr = currencies.get(position);
					// the currency code sits in the last four characters, minus the final one
					selectedCurrency = selectedCurr.substring(selectedCurr.length()-4, selectedCurr.length());
					selectedCurrency = selectedCurrency.substring(0, selectedCurrency.length()-1);
					currencyCode = selectedCurrency;
					((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);
					
					// The first row's gift-from text and the mobile number are read at the moment
					// of the pick, not re-read when the inquiry returns.
					giftFrom = firstGiftFromInput.getText().toString();
			        mobileNumber = mobileNumberInput.getText().toString();
			        
					new WeddingInquiryTask(activity, mobileNumber, giftFrom, selectedCurrency, debitAccountInfo, weddingBean, new ThreeArgCallback() {
						@Override
						public void accept(Object first, Object second, Object third) {
							
							weddingBean = (WeddingBean) first;
							
		       			 	// Empty input blanks the bean's account number. After a keyboard
		       			 	// confirmation, the input is replaced by the bean's number. Otherwise
		       			 	// the editCount branch below decides.
		       			 	if(weddingAccInput.getText().toString().equals(""))
		       			 		weddingBean.setAccountNumber("");
		       			 	else if(!weddingAccInput.getText().toString().equals("") && accountEnteredFlag==true)
		       			 		weddingAccInput.setText(weddingBean.getAccountNumber());
		       			 	else if(!weddingAccInput.getText().toString().equals("") && accountEnteredFlag==false){
	       			 			// The first pass appends the bean's number to the typed text.
	       			 			// Every later pass replaces the text and sets the counter back to
	       			 			// 1, so the next increment again lands in the replace branch.
	       			 			editCount++;
	                			if(editCount==1){
	                				// Example: typed "12" with bean number "3456" (longer than
	                				// three) gives "123456".
	                				if(weddingBean.getAccountNumber().length()>3 || weddingAccInput.getText().toString().length()<3){
	                					weddingAccInput.setText(weddingAccInput.getText().toString()+weddingBean.getAccountNumber());
	                				}else{
                						// Only reached when the account number from the inquiry
                						// has three characters or fewer and at least three
                						// characters are typed. Typed text ending
                						// in "422" or "840" has those three replaced: "12840" with
                						// "XY" becomes "12XY". Any other ending gets the bean
                						// number appended.
                						String last3chars = weddingAccInput.getText().toString().substring(weddingAccInput.getText().toString().length()-3, weddingAccInput.getText().toString().length());
	                					if(last3chars.equals("422") || last3chars.equals("840")){
	                						String prefix = weddingAccInput.getText().toString();
	                						prefix = prefix.substring(0, weddingAccInput.getText().toString().length()-3);
	                						weddingAccInput.setText(prefix+weddingBean.getAccountNumber());
	                					}else weddingAccInput.setText(weddingAccInput.getText().toString()+weddingBean.getAccountNumber());
	                				}
	                			}else{
	                				weddingAccInput.setText(weddingBean.getAccountNumber());
	                				editCount=1;
	                			}
		       			 	}else if((!weddingAccInput.getText().toString().equals("")) && accountEnteredFlag==false){
			       				if(weddingBean.getAccountNumber().length()<4){
                					weddingAccInput.setText(weddingAccInput.getText().toString()+weddingBean.getAccountNumber());
			       			 	}else weddingAccInput.setText(weddingBean.getAccountNumber());
		       			 	}
							weddingAccountInfo = (TransferDetails) second;
							debitValidation = (TransactionResult) third;

							// Carries the current identifier fields plus the typed wedding account
							// number into WeddingTransferTask2.
							Bundle bundle = new Bundle();
				    		bundle.putString("key", accountKey);
				    		bundle.putString("companyId", companyId);
				    		bundle.putString("tabv1", accountField1);
				    		bundle.putString("tabv2", accountField2);
				    		bundle.putString("user", userId);
				    		bundle.putString("weddingAccInput", weddingAccInput.getText().toString());
				    		
				    		giftFrom = firstGiftFromInput.getText().toString();
				    		// With an empty account field the chain ends after the inquiry, and
				    		// the side, gift, mobile and submit sections keep their visibility.
				    		if (!weddingAccInput.getText().toString().equals(""))
								new WeddingTransferTask2(activity, giftFrom, bundle, accountNames, weddingBean, new ThreeArgCallback() {
			
									@SuppressWarnings("unchecked")
									@Override
									public void accept(Object first, Object second, Object third) {
										weddingBean = (WeddingBean) first;
										weddingAccountInfo = (TransferDetails) second;
										debitValidation = (TransactionResult) third;
										// Wedding account values go into locals only, so on this
										// path the activity fields keep the debit account's
										// identifiers.
										String weddingKey = weddingAccountInfo.getKey();
										String weddingCompanyId = weddingAccountInfo.getCompanyId();
								        String weddingField1 = weddingAccountInfo.getTabv1();
								        String weddingField2 = weddingAccountInfo.getTabv2();
								        String weddingField3 = weddingAccountInfo.getTabv3();
								        String weddingField4 = weddingAccountInfo.getTabv4();
								        String weddingField9 = weddingAccountInfo.getTabv9();
										
										Bundle bundle = new Bundle();
							    		bundle.putString("user", userId);
										bundle.putString("tabv4", weddingField4);
							    		bundle.putString("key", weddingKey);
							    		bundle.putString("companyId", weddingCompanyId);
							    		bundle.putString("tabv1", weddingField1);
							    		bundle.putString("tabv2", weddingField2);
										bundle.putString("tabv3", weddingField3);
									    bundle.putString("tabv9", weddingField9);
										
										// A non-empty error code or error message toasts and
										// returns before the side list loads or any section is
										// shown.
										if(!debitValidation.getErrorCode().equals("")){
											AppHelper.showToast(activity, "Invalid Account Number.");
											return;
										}else if(!debitValidation.getErrorMessage().equals("")){
											AppHelper.showToast(activity, "Invalid Account Number.");
											return;
										}else if(debitValidation.getErrorCode().equals("") && debitValidation.getErrorMessage().equals("")){
											// The saved phone number overwrites whatever is in the
											// mobile field.
											if(!AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey).isEmpty()){
								        		EditText mobileNumberInput = (EditText) activity.findViewById(R.id.mobileNumberInput);
								        		mobileNumberInput.setText(AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey));
										    }
											// When a side is already chosen, this returns before
											// reloading the sides and before the visibility lines
											// below, so re-picking a currency keeps the current
											// side list.
											if(!weddingSide.equals("")) return;
											new WeddingTransferTask(activity, bundle, accountNames, new ThreeArgCallback() {
												
												@SuppressWarnings("unchecked")
												@Override
												public void accept(Object first, Object second, Object third) {
													weddingSides = (ArrayList<String[]>) first;
													setupWeddingSideSpinner();
												}
											}).execute();
										}//end if
										// Shown right after WeddingTransferTask starts, before its
										// side list arrives, because that task runs
										// asynchronously.
										pickWeddingSideLayout.setVisibility(View.VISIBLE);
										giftFieldsLayout.setVisibility(View.VISIBLE);
										mobileLayout.setVisibility(View.VISIBLE);
										submitLayout.setVisibility(View.VISIBLE);
									}
								}).execute();
						}
					}).execute();
				}//end if
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		// The Done key validates the typed wedding account through WeddingTransferTask2, then
		// loads the sides. It then repeats the inquiry and validation, which loads the sides a
		// second time. Returning false lets the framework's default Done handling still run.
		weddingAccInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @SuppressWarnings("unchecked")
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	Bundle bundle = new Bundle();
		    		bundle.putString("key", accountKey);
		    		bundle.putString("companyId", companyId);
		    		bundle.putString("tabv1", accountField1);
		    		bundle.putString("tabv2", accountField2);
		    		bundle.putString("user", userId);
		    		bundle.putString("weddingAccInput", weddingAccInput.getText().toString());
		    		
					giftFrom = firstGiftFromInput.getText().toString();
					new WeddingTransferTask2(activity, giftFrom, bundle, accountNames, weddingBean, new ThreeArgCallback() {

						@Override
						public void accept(Object first, Object second, Object third) {
							weddingBean = (WeddingBean) first;
							weddingAccountInfo = (TransferDetails) second;
							debitValidation = (TransactionResult) third;
							// From here the identifier fields describe the wedding account. Submit
							// and the bundles built by later inquiries carry these values instead
							// of the debit account's.
							accountKey = weddingAccountInfo.getKey();
				    		companyId = weddingAccountInfo.getCompanyId();
				    		accountField1 = weddingAccountInfo.getTabv1();
				    		accountField2 = weddingAccountInfo.getTabv2();
				    		accountField3 = weddingAccountInfo.getTabv3();
				    		accountField4 = weddingAccountInfo.getTabv4();
				    		accountField9= weddingAccountInfo.getTabv9();
							
							Bundle bundle = new Bundle();
				    		bundle.putString("user", userId);
				    		bundle.putString("tabv4", accountField4);
				    		bundle.putString("key", accountKey);
				    		bundle.putString("companyId", companyId);
				    		bundle.putString("tabv1", accountField1);
				    		bundle.putString("tabv2", accountField2);
				    		bundle.putString("tabv3", accountField3);
				    		bundle.putString("tabv9", accountField9);
							// Set before the error checks, so it stays true even when validation
							// then fails.
							accountEnteredFlag = true;

		    				if(!debitValidation.getErrorCode().equals("")){
								AppHelper.showToast(activity, "Invalid Account Number.");
								return;
							}else if(!debitValidation.getErrorMessage().equals("")){
								AppHelper.showToast(activity, "Invalid Account Number.");
								return;
							}else if(debitValidation.getErrorCode().equals("") && debitValidation.getErrorMessage().equals("")){
			        	    	// An empty adapter clears the previous side list while the new one
			        	    	// loads.
			        	    	WeddingSideAdapter sideAdapter = new WeddingSideAdapter(new ArrayList<String[]>(), activity);
						        weddingSideSpinner.setAdapter(sideAdapter);
						        if(!AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey).isEmpty()){
					        		EditText mobileNumberInput = (EditText) activity.findViewById(R.id.mobileNumberInput);
					        		mobileNumberInput.setText(AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey));
							    }
								new WeddingTransferTask(activity, bundle, accountNames, new ThreeArgCallback() {
									
									@SuppressWarnings("unchecked")
									@Override
									public void accept(Object first, Object second, Object third) {
										weddingSides = (ArrayList<String[]>) first;
										setupWeddingSideSpinner();
									}
								}).execute();
							}//end if
							// Reached only when neither error field is set, because each error
							// branch returns first.
							pickWeddingSideLayout.setVisibility(View.VISIBLE);
							giftFieldsLayout.setVisibility(View.VISIBLE);
							mobileLayout.setVisibility(View.VISIBLE);
							submitLayout.setVisibility(View.VISIBLE);

							// mobileNumber was last read at a currency pick or submit, not here.
							// selectedCurrency is still empty if no currency has been chosen.
							new WeddingInquiryTask(activity, mobileNumber, giftFrom, selectedCurrency, debitAccountInfo, weddingBean, new ThreeArgCallback() {
								
								@Override
								public void accept(Object first, Object second, Object third) {
									
									weddingBean = (WeddingBean) first;
						            
						            // accountEnteredFlag is already true at this point, so
						            // non-empty input is replaced by the bean's account number.
						            if(!weddingAccInput.getText().toString().equals(""))
										weddingAccInput.setText(weddingBean.getAccountNumber());
						            weddingAccountInfo = (TransferDetails) second;
									debitValidation = (TransactionResult) third;
									Bundle bundle = new Bundle();
						    		// Unlike the currency path's bundle, this one reads fields
						    		// that now hold the wedding account identifiers set above.
						    		bundle.putString("key", accountKey);
						    		bundle.putString("companyId", companyId);
						    		bundle.putString("tabv1", accountField1);
						    		bundle.putString("tabv2", accountField2);
						    		bundle.putString("user", userId);
						    		bundle.putString("weddingAccInput", weddingAccInput.getText().toString());
						    		
						    		giftFrom = firstGiftFromInput.getText().toString();
				    				// Repeats validation and side loading without clearing the
				    				// side spinner first. The adapter is replaced when the second
				    				// list arrives.
				    				new WeddingTransferTask2(activity, giftFrom, bundle, accountNames, weddingBean, new ThreeArgCallback() {
				
										@SuppressWarnings("unchecked")
										@Override
										public void accept(Object first, Object second, Object third) {
											weddingBean = (WeddingBean) first;
											weddingAccountInfo = (TransferDetails) second;
											debitValidation = (TransactionResult) third;
											String weddingKey = weddingAccountInfo.getKey();
								    		String weddingCompanyId = weddingAccountInfo.getCompanyId();
								    		String weddingField1 = weddingAccountInfo.getTabv1();
								    		String weddingField2 = weddingAccountInfo.getTabv2();
								    		String weddingField3 = weddingAccountInfo.getTabv3();
								    		String weddingField4 = weddingAccountInfo.getTabv4();
								    		String weddingField9 = weddingAccountInfo.getTabv9();
											
											Bundle bundle = new Bundle();
								    		bundle.putString("user", userId);
								    		bundle.putString("tabv4", weddingField4);
								    		bundle.putString("key", weddingKey);
								    		bundle.putString("companyId", weddingCompanyId);
								    		bundle.putString("tabv1", weddingField1);
								    		bundle.putString("tabv2", weddingField2);
								    		bundle.putString("tabv3", weddingField3);
								    		bundle.putString("tabv9", weddingField9);
											accountEnteredFlag = true;

						    				if(!debitValidation.getErrorCode().equals("")){
												AppHelper.showToast(activity, "Invalid Account Number.");
												return;
											}else if(!debitValidation.getErrorMessage().equals("")){
												AppHelper.showToast(activity, "Invalid Account Number.");
												return;
											}else if(debitValidation.getErrorCode().equals("") && debitValidation.getErrorMessage().equals("")){
							        			if(!AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey).isEmpty()){
										    		EditText mobileNumberInput = (EditText) activity.findViewById(R.id.mobileNumberInput);
										    		mobileNumberInput.setText(AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey));
										    	}
												new WeddingTransferTask(activity, bundle, accountNames, new ThreeArgCallback() {
													
													@SuppressWarnings("unchecked")
													@Override
													public void accept(Object first, Object second, Object third) {
														weddingSides = (ArrayList<String[]>) first;
														setupWeddingSideSpinner();
													}
												}).execute();
											}//end if
											
											pickWeddingSideLayout.setVisibility(View.VISIBLE);
											giftFieldsLayout.setVisibility(View.VISIBLE);
											mobileLayout.setVisibility(View.VISIBLE);
											submitLayout.setVisibility(View.VISIBLE);
										}
									}).execute();
								}
							}).execute();
						}
					}).execute();
		            return false;
		        }
		        return false;
		    }
		});
		
		// Builds the first gift row: swipe disabled, title without a number, tag 1. Its input is
		// firstGiftFromInput, whose text the inquiry and transfer tasks receive as giftFrom.
		LayoutInflater inflater = activity.getLayoutInflater();
		TableRow trow = new TableRow(activity);
		inflater.inflate(R.layout.swipe_view, trow);
		SwipeLayout swipe = (com.daimajia.swipe.SwipeLayout) trow.getChildAt(0);
		swipe.setSwipeEnabled(false);
		firstGiftFromInput = (EditText) swipe.findViewById(R.id.giftFromInput);
		LinearLayout deleteLayout = (LinearLayout) swipe.findViewById(R.id.deleteSwipe);

		RelativeLayout surfaceLayout = (RelativeLayout) swipe.getChildAt(1);
		LinearLayout fieldLayout = (LinearLayout)surfaceLayout.getChildAt(0);
		TextView titleView = (TextView)fieldLayout.getChildAt(0);
		titleView.setText(Html.fromHtml("Gift From<font color='#ff0000'> *</font>"));
		firstGiftFromInput.setTag(1);
		// The first row built here gets the alphanumeric and 35-character limits, as do rows from
		// addGiftField and resetForm.
	    firstGiftFromInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(35)});
		AppHelper.restrictToAlphanumeric(firstGiftFromInput);
        giftFieldsLayout.addView(trow);
	}//end initViews

	/**
	 * The confirmation screen is started with request code 1000. A child result code of 10 makes
	 * this activity return 1000 to its own caller and finish. The request code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10) {
			setResult(1000);
			TransferWeddingGiftActivity.this.finish();
		}
	}//end onActivityResult

	/**
	 * The submit checks run in order (amount, gift-from rows, currency, wedding side), and the
	 * first failure shows a toast and returns.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
			
		case R.id.addFieldBtn:
			addGiftField(view);
			break;
			
		case R.id.submitBtn:
			amount = amountInput.getText().toString();
	        mobileNumber = mobileNumberInput.getText().toString();
			Bundle bundle = new Bundle();

			if(amount.length()==0){
				AppHelper.showToast(activity, "Enter gift amount");
				return;
			}
			// One row gives "Enter gift from". Several rows name the blank one by its 1-based
			// index with no space: a blank second row gives "Enter gift from2".
			if (collectGiftFroms().size() == 1) {
				
				for (int i = 0; i < collectGiftFroms().size(); i++) {
					
					if (collectGiftFroms().get(i).equals("")) {
						AppHelper.showToast(activity, "Enter gift from");
						return;
					}
				}
			} else {
				for (int i = 0; i < collectGiftFroms().size(); i++) {
					if (collectGiftFroms().get(i).equals("")) {
						AppHelper.showToast(activity, "Enter gift from"
								+ (i + 1));
						return;
					}
				}
			}
			if(selectedCurrency.length()==0){
				AppHelper.showToast(activity, "Choose currency");
				return;
			}
			// The placeholder row and spinner position 0 both leave weddingSide empty, so the
			// length check catches them.
			if(weddingSide.equals("Select Wedding Side") || weddingSide.length()==0 || weddingSide.equals("")){
				AppHelper.showToast(activity, "Choose wedding side");
				return;
			}
			// gift_from is the giftFrom field last read from the first row at a currency pick or
			// keyboard Done, not re-read here. fieldsStr carries every row's current text.
			bundle.putString("companyId", companyId);
			bundle.putString("key", accountKey);
			bundle.putString("tabv1", accountField1);
			bundle.putString("gift_from",giftFrom);
			bundle.putString("mobileNumberStr", mobileNumber);
			bundle.putString("weddingSide", weddingSide);
			bundle.putString("amountStr", amount);
			bundle.putSerializable("fieldsStr", collectGiftFroms());

			// Sends the identifiers, the gift details and the current bean. The callback builds
			// the whole confirmation bundle before it checks the batch result.
			new WeddingTransferBatchTask(activity, bundle, weddingBean, new ThreeArgCallback() {
				
				@Override
				public void accept(Object first, Object second, Object third) {
					weddingBean = (WeddingBean) first;
					infoMessageBean = (TransferDetails) second;
					giftValidation = (TransactionResult) third;
					
					// counterValueCurr comes from AppHelper.keepIfMatch over the debit account
					// number and both copies of the chosen currency.
					counterValueCurr = AppHelper.keepIfMatch(debitAccountNumber, currencyCode, selectedCurrency);
					Intent intent = new Intent(activity, TransferWeddingGiftConfirmationActivity.class);
					Bundle bundle = new Bundle();

					bundle.putString("user", userId);
					bundle.putString("key", accountKey);
					bundle.putString("companyId", companyId);
					bundle.putString("tabv1", accountField1);
					bundle.putString("tabv2", accountField2);
					bundle.putString("tabv3", accountField3);
					bundle.putString("tabv4", accountField4);
				    bundle.putString("tabv9", accountField9);
					bundle.putString("counterValueCurr", counterValueCurr);
					bundle.putString("amountStr", amount);
					bundle.putString("mobileNumberStr", mobileNumber);
					bundle.putString("weddingSide", weddingSide);
					bundle.putString("weddingSideName", weddingSideName);
					bundle.putString("selectedCurr", selectedCurrency);
					bundle.putSerializable("fieldsStr", collectGiftFroms());
					bundle.putSerializable("weddingBean", weddingBean);
					bundle.putSerializable("infoMessage_bean", infoMessageBean);
					intent.putExtras(bundle);
					
					// Either error field toasts and returns without navigating. Otherwise the
					// confirmation opens, and its result comes back through onActivityResult.
					if(!giftValidation.getErrorCode().equals("") || !giftValidation.getErrorMessage().equals("")){
						AppHelper.showToast(activity, "Invalid Account Number.");
						return;
					}
					activity.startActivityForResult(intent, 1000);
				}
			}).execute();
			break;
		}//end switch
	}//end onClick

	@Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout must be set before initViews, since initViews finds every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_transf_wedding_act);
        
        initViews();
	}//end onCreate

}//end class TransferWeddingGiftActivity
