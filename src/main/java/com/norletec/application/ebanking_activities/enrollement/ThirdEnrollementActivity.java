/*
 * Third enrollment step: builds a sectioned, checkable list of accounts from the row arrays in
 * savedLists, savedOptions and savedItems. The user ticks accounts one by one or all at once, and
 * the ticked ones are submitted with the answers from the launching intent through EnrollPfmTask.
 * initViews must run first, since every handler reads the adapter, list and overlay it sets up.
 * The chosen-account list is rebuilt from the adapter's rows on each Done or back press. Both task
 * callbacks share retryAfterUnauthorized, so a first 401 leads to one retry and a second ends the
 * session, while back returns the ticked accounts to the caller instead of enrolling.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.adapters.AccountSelectAdapter;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.AccountsFetchTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.EnrollPfmTask;
import com.norletec.application.model.AccountItem;
import com.norletec.application.model.AccountRow;
import com.norletec.application.model.AnswerSet;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.KycBean;
import com.norletec.application.model.SectionItem;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class ThirdEnrollementActivity extends GlobalLogoutActivity implements View.OnClickListener {

	TextView doneButton;
	TextView previousButton;
	ListView accountsList;
	KycBean kycBeans;
	AnswerSet answers;
	Activity activity;
	RelativeLayout loadingLayout;
	/**
	 * Accounts ticked in the adapter; rebuilt from scratch on every Done or back press and read by
	 * both background tasks.
	 */
	ArrayList<AccountBean> chosenAccounts;
	/**
	 * Accounts passed in under ACCOUNTS_CHOSEN, used only to pre-tick matching rows by account
	 * number.
	 */
	ArrayList<AccountBean> selectedAccounts; 
	ArrayList<AccountBean> currentAccounts; 
	ArrayList<AccountBean> creditCardAccounts;
	/**
	 * Rows handed to the adapter: SectionItem headers interleaved with AccountRow entries, in
	 * current, credit card, loan order.
	 */
	ArrayList<AccountItem> listItems;
	AccountSelectAdapter accountsAdapter;
	ArrayList<String[]> loanAccounts; 
	AccountsFetchTask accountsTask;
	AccountsFetchTask.AccountsCallback accountsCallback;
	CheckBox checkAllAccounts;
	/**
	 * Shared by both task callbacks: false until one 401 has led to a retry, and reset to false by
	 * any other error.
	 */
	boolean retryAfterUnauthorized = false;
	
	EnrollPfmTask submitTask;
	EnrollPfmTask.Callback submitCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_enrollement);
		
		// Created before initViews because the loan section fills it while building the list.
		loanAccounts=new ArrayList<String[]>();
		
		initViews();
	}

	@Override
	public void onBackPressed() {
		// Example: rows [section, A ticked, B unticked, section, C ticked] yield [A, C]; section
		// rows are skipped before the cast to AccountRow.
		chosenAccounts=new ArrayList<AccountBean>();
		for(int i = 0 ; i < accountsAdapter.getCount() ; i++){
			if(accountsAdapter.getItem(i).isSection()==false)
				if(((AccountRow) accountsAdapter.getItem(i)).getAccount().isChosen())
					chosenAccounts.add(((AccountRow)accountsAdapter.getItem(i)).getAccount());
		}
		// With no ticked account no result is set, so the caller gets the default canceled result
		// with no data.
		if(chosenAccounts.size()!=0){
			Intent intent=new Intent();
			intent.putExtra("ACCOUNTS_CHOSEN", chosenAccounts);
			setResult(RESULT_OK, intent);
		}
		
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	
		// The previous button behaves like the back button
		if(id==R.id.tvPrevious) {
			onBackPressed();
		}		
		else if(id==R.id.tvDone) {
			chosenAccounts=new ArrayList<AccountBean>();
			for(int i = 0 ; i < accountsAdapter.getCount() ; i++){
				if(accountsAdapter.getItem(i).isSection()==false)
					if(((AccountRow) accountsAdapter.getItem(i)).getAccount().isChosen())
						chosenAccounts.add(((AccountRow)accountsAdapter.getItem(i)).getAccount());
			}
				// The callback is rebuilt on every Done tap and must exist before
				// submitEnrollment, which hands it to the task.
				if(chosenAccounts.size()!=0){
					submitCallback = new EnrollPfmTask.Callback() {
						@Override
						public void onSuccess(Object result) {
							loadingLayout.setVisibility(View.GONE);
							
							ApiError status = (ApiError) result;
							
							// Marks enrollment done in preferences before returning to the menu;
							// CLEAR_TOP removes the activities stacked above an existing menu
							// instance.
							AppPreferences.getInstance(activity).saveBoolean("is_pfm",true);

							Intent intent = new Intent(activity, Menu_EbankingActivity.class);
							intent.putExtra("Reload", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
						}

						@Override
						public void onError(Object result) {
							// The task reports failures as a String, so the 401 check compares the
							// status text.
							String error = (String) result;

							loadingLayout.setVisibility(View.GONE);

							// A first 401 hands two runnables to BankingUtils.runThenRefresh: one
							// flags the retry and resubmits, the other hides the overlay; a 401
							// after that flag is set goes to session expiry instead of retrying
							// again.
							if (error.equals("401")) {
								if (retryAfterUnauthorized) {
									loadingLayout.setVisibility(View.GONE);
									BankingUtils.handleSessionExpired(activity);
								} else {
									BankingUtils.runThenRefresh(activity,
										new Runnable() {
											@Override
											public void run() {
												retryAfterUnauthorized = true;
												submitEnrollment();
											}
										},
										new Runnable() {
											@Override
											public void run() {
												loadingLayout.setVisibility(View.GONE);
											}
										});
								}
							} else {
								retryAfterUnauthorized = false;
								BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
							}
						}
					};
					submitEnrollment();
				}else{
					BankingUtils.showToast(activity, "Please choose one account at least");
				}		
		}
	}	

	
	public void loadAccounts(){
		loadingLayout.setVisibility(View.VISIBLE);

		// Any earlier task object is cancelled before a new one replaces it, so the field always
		// refers to the latest request.
		if (accountsTask != null) {accountsTask.cancel(true);}
		accountsTask = new AccountsFetchTask(activity, chosenAccounts, loadingLayout,  true,accountsCallback);
		accountsTask.execute();
	}
	
	public void submitEnrollment(){
		loadingLayout.setVisibility(View.VISIBLE);
		
		if (submitTask != null) {submitTask.cancel(true);}
		// answers must have been passed under ANSWERS_CHOOSED; calling getAnswers on a null set
		// would throw here.
		submitTask = new EnrollPfmTask(activity, answers.getAnswers(), chosenAccounts, loadingLayout, false, submitCallback);
		submitTask.execute();
	}
	
	public void setAllChosen(boolean checked){
		// Only AccountRow entries change; section headers are skipped, and the adapter is then
		// told to redraw.
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i) instanceof AccountRow) {
				((AccountRow) listItems.get(i)).getAccount().setChosen(checked);
			}
		}
		accountsAdapter.notifyDataSetChanged();
	}
	
	// Checks the "all accounts" box only when every account row is chosen
	public void updateCheckAllState(){
		ArrayList<AccountItem> rows = accountsAdapter.getItems();
		boolean allChecked = true;
		
		// Example: if any one account row is unticked the box is cleared; a list holding only
		// section headers leaves allChecked true and ticks the box.
		for (int i = 0; i < rows.size(); i++) {
			if ((rows.get(i) instanceof AccountRow &&
				((AccountRow)rows.get(i)).getAccount().isChosen() == false) &&
				!rows.get(i).isSection()) {
				checkAllAccounts.setChecked(false);
				allChecked = false;
			}
		}
		if(allChecked)
			checkAllAccounts.setChecked(true);
	}
	
	// Marks the rows whose account numbers match the previously selected accounts
	public void preselectAccounts(){
		// Each row is compared with every previously selected account, so a row is ticked once any
		// account number matches; rows with no match keep their false default.
		for(AccountItem accountItem: listItems){
			for(AccountBean account: selectedAccounts){
				if(accountItem instanceof AccountRow && account.getAccNumber().equals(((AccountRow)accountItem).account.getAccNumber()))
					((AccountRow)accountItem).getAccount().setChosen(true);
			}
		}
		
		accountsAdapter.notifyDataSetChanged();
		// Runs after ticking so the all-accounts box reflects the restored selection.
		updateCheckAllState();
	}
	
	public void initViews(){
		activity = this;
		checkAllAccounts = (CheckBox) findViewById(R.id.checkAllAccount);
		currentAccounts=new ArrayList<AccountBean>();
		creditCardAccounts=new ArrayList<AccountBean>();
		listItems = new ArrayList<AccountItem>();
		kycBeans=(KycBean) getIntent().getSerializableExtra("KYC_BEANS");
		answers=(AnswerSet) getIntent().getSerializableExtra("ANSWERS_CHOOSED");
		
		listItems.add(new SectionItem("Current Accounts"));
		// Each row array supplies the person name (element 11, or element 0 when 11 is null or
		// empty), account number (1), balance (4) and currency (3); every account starts unticked.
		for(int i = 0; i < savedLists.size(); i++){
			AccountBean account=new AccountBean();
			account.setChosen(false);
			if(savedLists.get(i)[11] != null && !savedLists.get(i)[11].isEmpty())
				account.setPersonName(savedLists.get(i)[11]);
			else
				account.setPersonName(savedLists.get(i)[0]);
			account.setAccNumber(savedLists.get(i)[1]);
			account.setBalance(savedLists.get(i)[4]);
			account.setCurr(savedLists.get(i)[3]);
			currentAccounts.add(account);
			listItems.add(new AccountRow(account));
		}
		
		// The credit card header is added whenever savedOptions is non-empty, but rows whose
		// element 9 equals 1012 are left out.
		if(savedOptions.size()>0) {
			listItems.add(new SectionItem("Credit Cards Accounts"));
			for(int i=0;i<savedOptions.size();i++){
				if(!savedOptions.get(i)[9].equals("1012")) {
					AccountBean account = new AccountBean();
					account.setChosen(false);
					if (savedOptions.get(i)[11] != null && !savedOptions.get(i)[11].isEmpty())
						account.setPersonName(savedOptions.get(i)[11]);
					else
						account.setPersonName(savedOptions.get(i)[0]);
					account.setAccNumber(savedOptions.get(i)[1]);
					account.setBalance(savedOptions.get(i)[4]);
					account.setCurr(savedOptions.get(i)[3]);
					creditCardAccounts.add(account);
					listItems.add(new AccountRow(account));
				}
			}
		}
		if(savedItems.size()>0) {
			// A first pass collects matching loan rows so the Loan Accounts header appears only
			// when at least one row will follow it.
			for (int i = 0; i < savedItems.size(); i++) {
				if (savedItems.get(i)[9].equals("1500") || savedItems.get(i)[9].equals("1501") || savedItems.get(i)[9].equals("1502")) {
					loanAccounts.add(savedItems.get(i));
				}
			}
			if(loanAccounts.size()>0)
				listItems.add(new SectionItem("Loan Accounts"));
			for(int i=0;i<savedItems.size();i++){
				if(savedItems.get(i)[9].equals("1500") || savedItems.get(i)[9].equals("1501") || savedItems.get(i)[9].equals("1502")) {
					AccountBean account = new AccountBean();
					account.setChosen(false);
					if (savedItems.get(i)[11] != null && !savedItems.get(i)[11].isEmpty())
						account.setPersonName(savedItems.get(i)[11]);
					else
						account.setPersonName(savedItems.get(i)[0]);
					account.setAccNumber(savedItems.get(i)[1]);
					account.setBalance(savedItems.get(i)[4]);
					account.setCurr(savedItems.get(i)[3]);
					creditCardAccounts.add(account);
					listItems.add(new AccountRow(account));
				}
			}
		}
		

		loadingLayout = (RelativeLayout) findViewById(R.id.rlLoading);
		accountsList = (ListView) findViewById(R.id.lvCurrentAccounts);
		// The adapter is created only after all three sections of listItems are filled.
		accountsAdapter = new AccountSelectAdapter(activity, listItems);
		accountsList.setAdapter(accountsAdapter);
		
		doneButton = (TextView) findViewById(R.id.tvDone);
		previousButton = (TextView) findViewById(R.id.tvPrevious);
		
		
		doneButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		// Fetch callback: success finishes enrollment the same way as submission, and a first 401
		// re-runs loadAccounts after the refresh.
		accountsCallback = new AccountsFetchTask.AccountsCallback() {
			@Override
			public void onSuccess(Object result) {
				loadingLayout.setVisibility(View.GONE);
				ApiError status = (ApiError) result;
				AppPreferences.getInstance(activity).saveBoolean("is_pfm",true);

				Intent intent = new Intent(activity, Menu_EbankingActivity.class);
				intent.putExtra("Reload", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}

			@Override
			public void onFailure(Object result) {

				String error = (String) result;

				loadingLayout.setVisibility(View.GONE);
				if (error.equals("401")) {
					if (retryAfterUnauthorized) {
						loadingLayout.setVisibility(View.GONE);
						BankingUtils.handleSessionExpired(activity);
					} else {
						BankingUtils.runThenRefresh(activity,
								new Runnable() {
									@Override
									public void run() {
										retryAfterUnauthorized = true;
										loadAccounts();
									}
								},
								new Runnable() {
									@Override
									public void run() {
										loadingLayout.setVisibility(View.GONE);
									}
								});
					}
				} else {
					retryAfterUnauthorized = false;	
					BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
				}
			}
		};

		// The checkbox applies its new state to every account row.
		checkAllAccounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setAllChosen(checkAllAccounts.isChecked());
			}
		});

		try{
			// A missing extra leaves selectedAccounts null, so size() throws and the catch skips
			// preselection; the extra is cast unchecked to a list of AccountBean.
			selectedAccounts						=	(ArrayList<AccountBean>) getIntent().getSerializableExtra("ACCOUNTS_CHOSEN");
			if(selectedAccounts.size()!=0)
				preselectAccounts();
		}catch(Exception e){
			// No previously chosen accounts were passed
		}
		
	}

}
