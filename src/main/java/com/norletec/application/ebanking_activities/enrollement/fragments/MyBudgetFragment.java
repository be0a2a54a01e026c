/*
 * Shows the budgets of one month in a swipe-refreshable list, lets the user pick another month and
 * opens the screen for adding a budget. onCreate reads the month, year and a budget from the
 * arguments. onCreateView inflates the layout, then initViews wires the views and callbacks and
 * starts the first load; after that the add button is set and the delete callback is built. Every
 * load goes through loadBudgets, which stores month and year in fields shared with the picker,
 * refresh, delete and add handlers, and hands a BudgetTask the loadCallback that fills the list.
 * Month is one-based in these fields and is shifted to zero-based for date strings and month
 * names.
 */
package com.norletec.application.ebanking_activities.enrollement.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters2.BudgetAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.NewBudgetActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.BudgetDeleteTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.BudgetTask;
import com.norletec.application.model.Budget;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.MonthYearPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("InflateParams")
public class MyBudgetFragment extends Fragment implements OnClickListener {

	View rootView;
	Activity activity;
	/**
	 * One-based month (1 to 12) and year of the budgets shown. They are read from the arguments,
	 * changed by the picker and by loadBudgets, and passed to the adapter, the add screen and
	 * every reload.
	 */
	public int month, year;
	Budget budget;

	RelativeLayout progressBar, monthPicker;
	TextView noDataText, subtitle, monthText;
	ImageView addButton;
	RelativeLayout headerLayout;
	LinearLayout categoriesLayout;
	SwipeRefreshLayout refreshLayout;

	BudgetTask loadTask;
	BudgetTask.Callback loadCallback;
	BudgetDeleteTask deleteTask;
	BudgetDeleteTask.BudgetDeleteCallback deleteCallback;
	ArrayList<Budget> budgets;
	ListView budgetList;

	boolean unauthorized = false;

	String selectedDate;
	private int pickerYear, pickerMonth, pickerDay;
	/**
	 * Set by newInstance to the most recently created fragment and returned by getInstance; it is
	 * null until newInstance runs.
	 */
	static MyBudgetFragment instance;
	String lastMonth = "";
	String currentMonthStart = "";

	public static MyBudgetFragment getInstance() {
		return instance;
	}

	public static MyBudgetFragment newInstance(Budget budget, int monthbudget,
			int yearbudget) {
		instance = new MyBudgetFragment();

		Bundle args = new Bundle();
		args.putSerializable("EnrollmentBean", budget);
		args.putInt("Month", monthbudget);
		args.putInt("Year", yearbudget);

		instance.setArguments(args);
		return instance;
	}

	/**
	 * Decides whether adding is offered by comparing the first day of the selected month with the
	 * first day of the current month. Both strings use a zero-based month, so they stay
	 * comparable; year 2024 with month 3 gives 2024-2-01. A negative day count hides the button,
	 * and any other count shows it.
	 */
	public void updateAddButton() {
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		currentMonthStart = currentYear + "-" + currentMonth + "-" + "01";

		String selectedMonth = (year) + "-" + (month - 1) + "-" + "01";
		int days = BankingUtils.daysBetweenDatesWithFormat(currentMonthStart,
				selectedMonth, "yyyy-MM-dd");

		if (days < 0) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts a delete for the given id, first cancelling an earlier delete that is still loading.
	 * The result arrives in deleteCallback, so createDeleteCallback must have run before this.
	 */
	public void deleteBudget(String budgetId) {
		if (deleteTask != null) {
			if (deleteTask.loading) {
				deleteTask.cancel(true);
			}
		}

		deleteTask = new BudgetDeleteTask(activity, progressBar, false,
				budgetId, deleteCallback);
		deleteTask.execute();
	}

	public void createDeleteCallback() {
		deleteCallback = new BudgetDeleteTask.BudgetDeleteCallback() {
			@Override
			public void onSuccess(Object response) {
				refreshLayout.setRefreshing(false);

				BankingUtils.showToast(activity, "Budget successfully deleted");
				// Reloads the same month without the progress overlay, so the list is rebuilt
				// without the deleted budget.
				loadBudgets(month + "", year + "", false);
			}

			@Override
			public void onFailure(Object response) {
				refreshLayout.setRefreshing(false);

				BankingUtils.showToast(activity, activity.getResources()
						.getString(R.string.error_message_pfm));
			}
		};
	}

	/**
	 * Single entry point for every load: the picker, a pull to refresh, a delete and the first
	 * view setup all come here. It stores the parsed month and year, updates the label, and
	 * replaces any running load with a new BudgetTask whose result goes to loadCallback.
	 */
	public void loadBudgets(String month, String year, boolean showProgress) {
		try {
			refreshLayout.setRefreshing(true);
			this.month = Integer.parseInt(month);
			this.year = Integer.parseInt(year);

			// The label uses a zero-based index, so month "3" with year "2024" shows the
			// abbreviation for index 2 followed by ", 2024".
			monthText.setText(BankingUtils.monthAbbreviation(Integer
					.parseInt(month) - 1) + ", " + year);
		} catch (Exception e) {
			e.printStackTrace();
			// If a string does not parse, the label falls back to the stored fields, yet the task
			// below still gets the strings as given.
			monthText.setText(BankingUtils.monthAbbreviation(this.month - 1)
					+ ", " + this.year);
		}
		// Asks any earlier load to cancel before the reference is replaced, so only the newest
		// task is kept.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new BudgetTask(activity, showProgress, loadCallback,
				month + "", year + "", progressBar);
		loadTask.execute();
	}

	@SuppressLint({ "InflateParams", "InflateParams", "InflateParams",
			"InflateParams" })
	public void initViews() {
		progressBar = (RelativeLayout) rootView
				.findViewById(R.id.progressBar);
		categoriesLayout = (LinearLayout) rootView
				.findViewById(R.id.llExpensesCategories);

		addButton = (ImageView) rootView.findViewById(R.id.fab);
		addButton.setOnClickListener(this);
		addButton.setImageDrawable(AgeThemeResources
				.getComposeMessageIcon(activity));

		headerLayout = (RelativeLayout) rootView
				.findViewById(R.id.mainHeaderRel);

		noDataText = (TextView) rootView.findViewById(R.id.tvNoDataFound);
		// The preference holds a drawable resource id as text; it is parsed and used as the header
		// background.
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(
				AppPreferences.headerBackgroundKey)));
		monthPicker = (RelativeLayout) rootView
				.findViewById(R.id.rlMonthPicker);
		monthText = (TextView) rootView.findViewById(R.id.tvMonth);
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.srlBudgets);
		budgetList = (ListView) rootView.findViewById(R.id.lvBudget);
		monthText.setText(BankingUtils.monthAbbreviation(this.month - 1) + ", "
				+ this.year);
		// Captured so the adapter inside the anonymous callback receives this fragment, because
		// "this" there would refer to the callback.
		final MyBudgetFragment fragment = this;
		loadCallback = new BudgetTask.Callback() {
			@Override
			public void onSuccess(Object response) {
				refreshLayout.setRefreshing(false);
				unauthorized = false;
				// A successful load clears the retry flag, casts the response to the budget list
				// and replaces the adapter; an empty list shows the no-data text.
				budgets = (ArrayList<Budget>) response;
				budgetList.setAdapter(new BudgetAdapter(activity, budgets, fragment,
						month, year));

				noDataText = (TextView) rootView
						.findViewById(R.id.tvNoDataFound);
				if (budgets.size() == 0) {
					noDataText.setVisibility(View.VISIBLE);
				} else {
					noDataText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Object response) {
				refreshLayout.setRefreshing(false);
				// On the first 401 the session is refreshed and the load is retried once with
				// unauthorized set. A second 401 ends the session. A success or any other error
				// clears the flag.
				if (((String) response).equals("401")) {
					if (unauthorized) {
						progressBar.setVisibility(View.GONE);

						BankingUtils.handleSessionExpired(activity);
					} else {
						BankingUtils.runThenRefresh(activity, new Runnable() {
							@Override
							public void run() {
								unauthorized = true;

								loadBudgets(month + "", year + "", false);
							}
						}, new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
							}
						});
					}
				} else {
					unauthorized = false;

					BankingUtils.showToast(activity, activity.getResources()
							.getString(R.string.error_message_pfm));
				}
			}
		};
		monthPicker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Limits the picker to the range from the enrollment month up to the current
				// month, with the year allowed up to next year.
				Calendar calendar = Calendar.getInstance();
				pickerYear = calendar.get(Calendar.YEAR);
				pickerMonth = calendar.get(Calendar.MONTH);
				pickerDay = calendar.get(Calendar.DAY_OF_MONTH);

				int enrolmentMonth = 0;
				int enrolmentYear = 0;

				try {
					// The enrollment timestamp is reduced to yyyy-MM-dd, whose first two fields
					// give the year and the one-based month; 2023-04-15 gives year 2023 and month
					// 4. Any field that does not parse stays 0.
					String enrolmentDate = BankingUtils
							.reformatDateWithPattern(
									AppPreferences.getInstance(activity).getEnrollmentDate(),
									"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd");
					enrolmentYear = Integer.parseInt(enrolmentDate.split("-")[0]);
					enrolmentMonth = Integer.parseInt(enrolmentDate.split("-")[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				MonthYearPickerDialog monthPickerDialog = new MonthYearPickerDialog();
				monthPickerDialog.setMaxMonth(pickerMonth);
				// Subtracting one turns the one-based enrollment month into the zero-based form
				// that the Calendar maximum month also uses; month 4 becomes 3.
				monthPickerDialog.setMinMonth(enrolmentMonth - 1);
				monthPickerDialog.setMinYear(enrolmentYear);
				monthPickerDialog.setMaxYear(pickerYear + 1);
				monthPickerDialog
						.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker datePicker,
									int year, int monthOfYear, int dayOfMonth) {
								// The picker reports a zero-based month, so it is stored
								// one-based. The year parameter hides the field, which is why the
								// assignment is qualified.
								month = monthOfYear + 1;
								MyBudgetFragment.this.year = year;

								Calendar cal = Calendar.getInstance();
								int currentYear = cal.get(Calendar.YEAR);
								int currentMonth = cal.get(Calendar.MONTH);
								int day = cal.get(Calendar.DATE);

								// Same comparison as updateAddButton; monthOfYear equals the
								// stored month minus one, so both build the same selected-month
								// string.
								currentMonthStart = currentYear + "-"
										+ currentMonth + "-" + "01";

								String selectedMonth = (year) + "-"
										+ (monthOfYear) + "-" + "01";
								int days = BankingUtils
										.daysBetweenDatesWithFormat(
												currentMonthStart,
												selectedMonth, "yyyy-MM-dd");
								if (days < 0) {
									addButton.setVisibility(View.GONE);
								} else {
									addButton.setVisibility(View.VISIBLE);
								}

								monthText.setText(BankingUtils
										.monthAbbreviation(monthOfYear) + ", "
										+ year);
								// Loads the chosen month; loadBudgets also sets the label again
								// from the stored fields.
								loadBudgets(month + "", MyBudgetFragment.this.year + "", false);
							}
						});

				monthPickerDialog.show(activity.getFragmentManager(),
						"monthYearPickerDialog");
			}
		});
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadBudgets(month + "", year + "", false);
					}
				});

		// Starts the first load, so loadCallback and the listeners above must already be set.
		loadBudgets(month + "", year + "", false);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fab) {
			Intent intent = new Intent(activity, NewBudgetActivity.class);
			intent.putExtra("fromMyBudgetFragment", true);
			intent.putExtra("MonthBudget", month);
			intent.putExtra("YearBudget", year);
			// Request code 999 goes through the host activity's startActivityForResult, so the
			// result is delivered to that activity, not to this fragment.
			activity.startActivityForResult(intent, 999);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			budget = (Budget) getArguments().getSerializable(
					"EnrollmentBean");

			// Missing keys read as 0, so a fragment created without these arguments starts with
			// month 0 and year 0.
			month = Integer.valueOf(getArguments().getInt("Month"));
			year = Integer.valueOf(getArguments().getInt("Year"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();

		rootView = inflater.inflate(R.layout.fragment_my_budget, container,
				false);
		initViews();
		// Must run after initViews, which finds addButton.
		updateAddButton();
		createDeleteCallback();
		return rootView;
	}
}
