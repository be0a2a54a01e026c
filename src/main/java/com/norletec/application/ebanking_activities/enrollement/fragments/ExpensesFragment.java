/*
 * Shows one month's spending: total expenses and income, a pager of two charts, and a tappable row
 * per category. newInstance puts the enrollment data, month and year into arguments and a static
 * instance. onCreate reads them back, and onCreateView calls setupViews, which draws any data
 * already supplied, builds the ExpensesCallback, then calls loadExpenses. Each result replaces the
 * rows, totals and chart adapter. The month picker, pull-to-refresh and reloadForMonth all reload
 * through loadExpenses using the month (1-based) and year fields. A 401 error gets one session
 * refresh and retry, tracked by tokenRefreshed.
 */
package com.norletec.application.ebanking_activities.enrollement.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.norletec.application.R;
import com.norletec.application.adapters.ChartPagerAdapter;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.MyExpensesNewActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.ExpensesDetailsActivity;
import com.norletec.application.ebanking_activities.enrollement.MyExpensesActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.ExpensesLoadTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.ExpensesLoadTask.ExpensesCallback;
import com.norletec.application.fragments.AddNewDialog;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.model.TransferResponse;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.norletec.application.utils.MonthYearPickerDialog;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ExpensesFragment extends Fragment implements OnClickListener {

	View rootView;
	Activity activity;
	TextView titleText;
	/**
	 * Holds the fragment most recently built by newInstance; getInstance returns it, or null if
	 * newInstance has not been called.
	 */
	static ExpensesFragment instance;
	RelativeLayout headerLayout;
	ViewPager chartPager;
	RelativeLayout progressBar;
	TextView expensesText;
	TextView incomeText;
	EnrollementBean enrollment;
	RelativeLayout detailsLayout;
	LinearLayout categoriesLayout;
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	InkPageIndicator indicator;
	/**
	 * month is 1-based; it is reduced by one wherever BankingUtils.monthAbbreviation is called.
	 */
	int month, year;
	TextView noDataText;
	RelativeLayout monthPickerLayout;
	TextView monthText;
	ExpensesCallback callback;
	SwipeRefreshLayout swipeRefresh;
	
	/**
	 * Set once a retry after a session refresh is issued; a success or a non-401 error clears it.
	 */
	boolean tokenRefreshed = false;
	ChartPagerAdapter chartAdapter;
	ArrayList<String> chartTitles;
	ExpensesLoadTask expensesTask;
	ImageView fab;
	/**
	 * Current year, 0-based month and day read from Calendar when the month picker opens; the year
	 * and month become the picker's upper bounds.
	 */
	private int pickerYear;
	private int pickerMonth;
	private int pickerDay;

	/**
	 * Lets the chart pager turn pull-to-refresh off during a horizontal drag; the null check
	 * covers calls made before setupViews finds the layout.
	 */
	private void setSwipeEnabled(boolean isEnabled) {
		if (swipeRefresh != null) {
			swipeRefresh.setEnabled(isEnabled);
		}
	}

	public static ExpensesFragment getInstance() {
		return instance;
	}

	public static ExpensesFragment newInstance(EnrollementBean enrollment, int month, int year) {
		instance = new ExpensesFragment();
		Bundle args = new Bundle();
		args.putSerializable("EnrollmentBean", enrollment);
		args.putInt("Month", month);
		args.putInt("Year", year);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			enrollment = (EnrollementBean) getArguments().getSerializable("EnrollmentBean");
			month = getArguments().getInt("Month");
			year = getArguments().getInt("Year");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.fragment_my_expenses, container, false);
		setupViews();
		return rootView;
	}

	/**
	 * Year and month arrive as strings and are passed on unchanged. An earlier task still held is
	 * cancelled first, so expensesTask only refers to the latest load. Every result goes to the
	 * shared callback, which must already exist when this is called.
	 */
	public void loadExpenses(String year, String month, boolean calls) {
		swipeRefresh.setRefreshing(true);
		if (expensesTask != null) {
			expensesTask.cancel(true);
		}
		expensesTask = new ExpensesLoadTask(activity, "" + year, "" + month, calls, callback);
		expensesTask.execute();
	}

	/**
	 * Builds one row per category and appends it to categoriesLayout without clearing it, so
	 * callers must clear the layout first when replacing rows. Each row takes its amount from
	 * getErrorMessage, its title from getStatus, its icon URL from the CDN link plus
	 * getAccountNumber, and its colour from getCurrency.
	 */
	public void addCategoryViews(EnrollementBean enrollment) {
		View layout;
		for (int i = 0; i < enrollment.getCategories().size(); i++) {
			layout = LayoutInflater.from(activity).inflate(R.layout.mcc_category_item_layout, null);
			TextView amountText = (TextView) layout.findViewById(R.id.tvAmountCurrency);
			TextView titleText = (TextView) layout.findViewById(R.id.tvTitle);
			ImageView icon = (ImageView) layout.findViewById(R.id.ivIcon);
			TextView percentageText = (TextView) layout.findViewById(R.id.rvPercentage);
			RelativeLayout contentLayout = (RelativeLayout) layout.findViewById(R.id.llContent);
			TransferResponse expense = enrollment.getCategories().get(i);
			// The row's expense is stored as the tag so the click listener reads back the matching
			// category rather than the loop variable.
			contentLayout.setTag(expense);
			// Commas are stripped and the amount is rounded to two decimals and shown negative:
			// "1,234.567" becomes 123456.7, rounds to 123457, then 1234.57, and a trailing ".00"
			// after formatting is dropped. The percentage below divides the amount by the month's
			// total and rounds the same way: 33.333 of 100 gives 3333.3, rounds to 3333, shown as
			// 33.33%.
			amountText.setText(BankingUtils.buildSmallSuffixText("USD",
					"-" + AppHelper.formatThousands(
							"" + ((double) Math.round(Double.valueOf(expense.getErrorMessage().replace(",", "")) * 100) / 100))
							.replace(".00", "")));
			// Share of this category in the month's total expenses
			percentageText.setText(AppHelper.formatThousands(""
					+ ((double) Math.round(Double.parseDouble(expense.getErrorMessage().replace(",", ""))
							* 100 / Double.parseDouble(this.enrollment.getTotalExpenses().replace(",", "")) * 100) / 100))
					.replace(".00", "") + "%");
			titleText.setText(expense.getStatus() + "");
			contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TransferResponse expense = (TransferResponse) v.getTag();
					Intent intent = new Intent(activity, ExpensesDetailsActivity.class);
					intent.putExtra("MCC_COLOR", expense.getCurrency());
					intent.putExtra("MCC_ID", expense.getItems());
					intent.putExtra("MCC_NAME", expense.getStatus());
					intent.putExtra("ExpensesBean", expense);
					intent.putExtra("Month", ExpensesFragment.this.month);
					intent.putExtra("Year", ExpensesFragment.this.year);
					// Request code 888 goes through the activity's startActivityForResult, so the
					// result is delivered to the host activity rather than to this fragment.
					activity.startActivityForResult(intent, 888);
				}
			});
			// The icon is fetched with the options built in setupViews, which carry the
			// Authorization header for the downloader and show a logo image if loading fails.
			imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink() + expense.getAccountNumber(), icon,
					imageOptions);

			// mutate() gives this icon its own drawable state, so recolouring it does not change
			// other views that share the same background resource.
			Drawable background = icon.getBackground() != null ? icon.getBackground().mutate() : null;
			// The colour must come out of parseRgbString as three comma-separated integers; fewer
			// or non-numeric parts throw here. Only shape, gradient and colour drawables are
			// recoloured, and any other background keeps its colour.
			String bgColor = BankingUtils.parseRgbString(expense.getCurrency());
			String[] rgbColor = bgColor.split(",");
			int r = Integer.parseInt(rgbColor[0]);
			int g = Integer.parseInt(rgbColor[1]);
			int b = Integer.parseInt(rgbColor[2]);
			if (background instanceof ShapeDrawable) {
				((ShapeDrawable) background).getPaint().setColor(Color.rgb(r, g, b));
			} else if (background instanceof GradientDrawable) {
				((GradientDrawable) background).setColor(Color.rgb(r, g, b));
			} else if (background instanceof ColorDrawable) {
				((ColorDrawable) background).setColor(Color.rgb(r, g, b));
			}
			if(enrollment.getCategories().size() == 1) {
				layout.findViewById(R.id.viewSubCategory).setVisibility(View.GONE);
			}
			categoriesLayout.addView(layout);
		}
	}

	/**
	 * Order matters here: the views are found before the first render, and the callback is built
	 * before the final loadExpenses call, which hands it to the task.
	 */
	public void setupViews() {

		chartTitles = new ArrayList<String>();
		chartTitles.add("Pie chart");
		chartTitles.add("Bar chart");

		fab = (ImageView) rootView.findViewById(R.id.fab);
		// The shared ImageLoader is initialised here, and the access token read at this point goes
		// into the Authorization header passed to the downloader through extraForDownloader.
		imageLoader = ImageLoader.getInstance();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
		imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.showImageOnFail(R.drawable.blfsmalllogo).extraForDownloader(headers).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(imageOptions)
				.imageDownloader(new AuthImageDownloader(activity)).build();
		imageLoader.init(imageConfig);
		noDataText = (TextView) rootView.findViewById(R.id.tvNoDataFound);
		detailsLayout = (RelativeLayout) rootView.findViewById(R.id.rlDetails);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.srlTransactions);
		progressBar = (RelativeLayout) rootView.findViewById(R.id.progressBar);
		categoriesLayout = (LinearLayout) rootView.findViewById(R.id.llExpensesCategories);
		monthText = (TextView) rootView.findViewById(R.id.tvMonth);
		monthPickerLayout = (RelativeLayout) rootView.findViewById(R.id.rlMonthPicker);
		incomeText = (TextView) rootView.findViewById(R.id.tvIncome);
		expensesText = (TextView) rootView.findViewById(R.id.tvExpenses);
		chartPager = (ViewPager) rootView.findViewById(R.id.vpCharts);
		chartPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Pull-to-refresh is enabled only while the chart pager is idle, so dragging
				// between charts is not taken as a refresh gesture.
				setSwipeEnabled(state == ViewPager.SCROLL_STATE_IDLE);
			}
		});
		indicator = (InkPageIndicator) rootView.findViewById(R.id.indicator);
		// month is 1-based while monthAbbreviation takes a 0-based index, so March (3) is looked
		// up as 2.
		monthText.setText(BankingUtils.monthAbbreviation(month - 1) + ", " + year);
		// This first render uses the enrollment from the arguments; when that is null or has no
		// categories, the no-data text and the details both stay hidden until the load below
		// answers.
		if (enrollment != null) {
			if (enrollment.getCategories().size() > 0) {
				noDataText.setVisibility(View.GONE);
				detailsLayout.setVisibility(View.VISIBLE);
				addCategoryViews(enrollment);
				String amount = "" + ((double) Math.round(
						Double.valueOf("" + enrollment.getTotalExpenses().replace(",", "")) * 100) / 100);
				expensesText.setText(BankingUtils.buildSmallSuffixText("USD",
						"-" + AppHelper.formatThousands(amount).replace(".00", "")));
				// Income is formatted in its own try, so a bad income value still leaves the
				// expense total and charts in place.
				try {
					incomeText.setText(BankingUtils.buildSmallSuffixText("USD",
							AppHelper.formatThousands(enrollment.getTotalIncome().replace(".00", ""))));
				} catch (Exception e) {
					e.printStackTrace();
				}
				chartAdapter = new ChartPagerAdapter(activity, chartTitles,
						enrollment, month, year, false);
				chartPager.setAdapter(chartAdapter);
				indicator.setViewPager(chartPager);
			} else {
				noDataText.setVisibility(View.GONE);
				detailsLayout.setVisibility(View.GONE);
			}
		} else {
			noDataText.setVisibility(View.GONE);
			detailsLayout.setVisibility(View.GONE);
		}
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.mainHeaderRel);
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		callback = new ExpensesCallback() {

			@Override
			public void onSuccess(Object object) {
				swipeRefresh.setRefreshing(false);
				tokenRefreshed = false;
				// Old rows are removed first because addCategoryViews only appends.
				categoriesLayout.removeAllViews();
				ExpensesFragment.this.enrollment = (EnrollementBean) object;
				// Any exception during rendering is printed and swallowed, so the views may be
				// left partly updated.
				try {
					if (enrollment != null) {
						if (enrollment.getCategories().size() > 0) {
							noDataText.setVisibility(View.GONE);
							detailsLayout.setVisibility(View.VISIBLE);
							String amount = "" + ((double) Math.round(
									Double.valueOf("" + enrollment.getTotalExpenses().replace(",", ""))
											* 100)
									/ 100);
							expensesText.setText(BankingUtils.buildSmallSuffixText("USD",
									"-" + AppHelper.formatThousands(amount).replace(".00", "")));
							try {
								incomeText.setText(BankingUtils.buildSmallSuffixText("USD",
										AppHelper.formatThousands(enrollment.getTotalIncome().replace(".00", ""))));
							} catch (Exception e) {
								e.printStackTrace();
							}
							chartAdapter = new ChartPagerAdapter(activity, chartTitles,
									enrollment, month, year, false);
							chartPager.setAdapter(chartAdapter);
							indicator.setViewPager(chartPager);
							addCategoryViews(enrollment);
						} else {
							noDataText.setVisibility(View.VISIBLE);
							detailsLayout.setVisibility(View.GONE);
						}
						// The notification icon is updated on whichever of the two expense
						// activities hosts the fragment; any other host is skipped.
						if (activity instanceof MyExpensesActivity) {
							((MyExpensesActivity) activity).updateNotificationIcon(enrollment.getNotificationStatus());
						}
						else if (activity instanceof MyExpensesNewActivity) {
							((MyExpensesNewActivity) activity).updateNotificationIcon(enrollment.getNotificationStatus());
						}
					} else {
						noDataText.setVisibility(View.VISIBLE);
						detailsLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Object object) {
				swipeRefresh.setRefreshing(false);

				String error = (String) object;
				// On 401 the session is refreshed once and the load retried; a second 401 ends the session
				if (error.equals("401")) {
					if (tokenRefreshed) {
						progressBar.setVisibility(View.GONE);
						BankingUtils.handleSessionExpired(activity);
					} else {
						// The first Runnable marks that the retry was issued and reloads the
						// current month; the second only hides the progress bar.
						BankingUtils.runThenRefresh(activity, new Runnable() {

							@Override
							public void run() {
								tokenRefreshed = true;
								loadExpenses("" + year, "" + month, false);
							}
						}, new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
							}
						});
					}
				} else {
					// Any other error clears the retry flag, so a later 401 gets its own refresh
					// attempt.
					tokenRefreshed = false;
					BankingUtils.showToast(activity,
							activity.getResources().getString(R.string.error_message_pfm));
				}
			}
		};
		
		monthPickerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				pickerYear = calendar.get(Calendar.YEAR);
				pickerMonth = calendar.get(Calendar.MONTH);
				pickerDay = calendar.get(Calendar.DATE);
				// If the enrollment date's numbers fail to parse, both lower bounds stay 0. A
				// parsed enrollment month of 4 is passed to the picker as 3 to match Calendar's
				// 0-based months.
				int minMonth = 0;
				int minYear = 0;
				try {
					String formatedDate = AppPreferences.getInstance(activity).getEnrollmentDate();
					String enrollmentDate = BankingUtils.reformatDateWithPattern(formatedDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd");
					minYear = Integer.parseInt(enrollmentDate.split("-")[0]);
					minMonth = Integer.parseInt(enrollmentDate.split("-")[1]);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();
				pickerDialog.setMaxMonth(pickerMonth);
				pickerDialog.setMinMonth(minMonth - 1);
				pickerDialog.setMinYear(minYear);
				pickerDialog.setMaxYear(pickerYear);
				pickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
						// The picker reports a 0-based month, which is stored here 1-based:
						// choosing March gives monthOfYear 2 and month 3. The choice is also
						// written to Menu_EbankingActivity's static fields, which reloadForMonth
						// reads.
						month = (monthOfYear + 1);
						year = selectedYear;
						Menu_EbankingActivity.currentMonth = month;
						Menu_EbankingActivity.currentYear = year;
						// The host must be MyExpensesActivity or MyExpensesNewActivity; any other
						// activity fails the cast in the else branch.
						if (activity instanceof MyExpensesActivity) {
							((MyExpensesActivity) activity).setBudgetDate(month, year);
						}
						else {
							((MyExpensesNewActivity) activity).setMonthYear(month, year);
						}
						monthText.setText(BankingUtils.monthAbbreviation(monthOfYear) + ", " + year);
						loadExpenses("" + year, "" + month, false);
					}
				});
				pickerDialog.show(activity.getFragmentManager(), "monthYearPickerDialog");
			}
		});
		
		fab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddNewDialog fragmentAddNew = AddNewDialog.newInstance(activity);
				fragmentAddNew.show(activity.getFragmentManager(), "FragmentAddNew");
			}
		});
		
		fab.setImageDrawable(AgeThemeResources.getComposeMessageIcon(activity));
		
		// A refresh reloads the month currently shown, using the fields as the picker last set
		// them.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadExpenses("" + year, "" + month, false);
			}
		});
		// The initial load always runs, even when the arguments already supplied data, so the
		// first render is replaced by fresh results.
		loadExpenses("" + year, "" + month, false);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Takes month and year from the static fields on Menu_EbankingActivity, which this fragment's
	 * picker also writes, then redraws the label and reloads. It needs onCreateView to have run,
	 * since it uses monthText and swipeRefresh.
	 */
	public void reloadForMonth() {
		this.month = Menu_EbankingActivity.currentMonth;
		this.year = Menu_EbankingActivity.currentYear;
		
		monthText.setText(BankingUtils.monthAbbreviation(month - 1) + ", " + year);
		loadExpenses("" + year, "" + month, false);
	}
}
