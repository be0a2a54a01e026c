/*
 * Loads a paged list of renewal rows from an enquiry endpoint and either shows them in a
 * sticky-header list or, in detail mode, opens a screen for one selected row. doInBackground posts
 * the enquiry and parses the XML reply with JsonRowHandler into status text and rows.
 * onPostExecute then drops placeholder rows, updates paging state and fills or extends the
 * adapter. Further pages come from new loaders started by the scroll listener; each one points
 * back at the loader that started it through pagingOwner so it can reset that loader's endReached.
 * Swipe refresh starts a new silent loader at page 1.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.TdaAdapter;
import com.norletec.application.ebanking_activities.services.TDARenewalAccountDetailsActivity;
import com.norletec.application.ebanking_activities.services.TDA_RenewalTypeModificationActivity;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.IndexedValues;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RenewalListLoader extends BusyAsyncTask implements View.OnClickListener {

	/**
	 * When true no progress dialog is shown or dismissed; swipe refresh always passes true.
	 */
	private boolean silentLoad;
	/**
	 * When true the loaded rows are searched for selectedRef and a screen is opened instead of
	 * filling the list.
	 */
	private boolean detailMode;
	private Activity activity;
	private StickyListHeadersListView listView;
	/**
	 * Rows from the first response; this is the same list object as allRecords, so rows added to
	 * allRecords or removed from records show in both.
	 */
	ArrayList<String[]> records;
	/**
	 * Set from the status text after each load; while true the scroll listener starts no further
	 * page. A next-page loader also writes its value back into its pagingOwner.
	 */
	public boolean endReached = false;
	/**
	 * The loader whose scroll listener started this one; null for the first load and for swipe
	 * refresh.
	 */
	private RenewalListLoader pagingOwner;
	ACProgressFlower progressDialog;
	/**
	 * False makes doInBackground send "RUN" as enqaction and onPostExecute build a new adapter;
	 * true sends pageNumber instead and appends to the existing adapter. It turns true after a
	 * load whose status reports more rows.
	 */
	public boolean renewalFlag;
	/**
	 * Matched against column 1 of each row in detail mode.
	 */
	String selectedRef;
	/**
	 * Sent as enqaction when renewalFlag is true; the scroll listener increments it before each
	 * next-page load.
	 */
	int pageNumber;
	String statusText;
	TdaAdapter listAdapter;
	private SwipeRefreshLayout swipeLayout;
	TextView emptyText;
	ArrayList<String[]> allRecords;
	ProgressBar loadingBar;

	public RenewalListLoader(Activity activity, boolean silentLoad,
			boolean detailMode, String selectedRef, int pageNumber,
			boolean renewalListFlag) {
		super();
		this.activity = activity;
		this.silentLoad = silentLoad;
		this.detailMode = detailMode;
		this.selectedRef = selectedRef;
		this.pageNumber = pageNumber;
		this.renewalFlag = renewalListFlag;

		// The list, swipe layout and empty text are only looked up on this activity; for any other
		// activity they stay null, and the swipe setup in onPostExecute checks the type again
		// before using them.
		if (activity instanceof TDA_RenewalTypeModificationActivity) {
			this.listView = (StickyListHeadersListView) activity
					.findViewById(R.id.TDA_list);
			this.swipeLayout = (SwipeRefreshLayout) activity
					.findViewById(R.id.swipe);
			this.emptyText = (TextView) activity
					.findViewById(R.id.noDataTxt);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String url, response = "", response2 = "";
		try {
			url = VersionCheckTask.getApiUrl();

			JsonRowHandler jsonHandler = new JsonRowHandler();
			// Posting fields
			if (this.renewalFlag == false) {
				String[] postHeaders = { "method", "requestType",
						"routineName", "command", "enqname", "enqaction" };

				String[] postData = { "post", "OFS.ENQUIRY",
						"OS.GET.COMPOSITE.SCREEN.XML", "globusCommand",
						"BLF.AI.NOFILE.DAT.MYBLF", "RUN" };
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				for (int i = 0; i < postHeaders.length; i++) {
					params2.add(new BasicNameValuePair(postHeaders[i],
							postData[i]));
				}

				// The request gets this task and a fresh loader built from the same constructor
				// arguments.
				response = CookieStore2.sendRequest(this.activity, url, params2,
						AppPreferences.getInstance(this.activity).isSms(),
						this, new RenewalListLoader(this.activity,
								this.silentLoad, this.detailMode,
								this.selectedRef, this.pageNumber,
								this.renewalFlag));

			} else {

				String[] postHeaders = { "method", "requestType",
						"routineName", "command", "enqname", "enqaction" };

				String[] postData = { "post", "OFS.ENQUIRY",
						"OS.GET.COMPOSITE.SCREEN.XML", "globusCommand",
						"BLF.AI.NOFILE.DAT.MYBLF", "" + this.pageNumber };

				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				for (int i = 0; i < postHeaders.length; i++) {
					params2.add(new BasicNameValuePair(postHeaders[i],
							postData[i]));
				}

				response = CookieStore2.sendRequest(this.activity, url, params2,
						AppPreferences.getInstance(this.activity).isSms(),
						this, new RenewalListLoader(this.activity,
								this.silentLoad, this.detailMode,
								this.selectedRef, this.pageNumber,
								this.renewalFlag));
				// Response Data
				if (this.detailMode) {
					String[] postHeaders2 = { "method", "requestType",
							"routineName", "command", "enqname", "enqaction" };

					String[] postData2 = { "post", "OFS.ENQUIRY",
							"OS.GET.COMPOSITE.SCREEN.XML", "globusCommand",
							"BLF.AI.NOFILE.DAT.MYBLF", "" + this.pageNumber };

					List<NameValuePair> params3 = new ArrayList<NameValuePair>();
					for (int i = 0; i < postHeaders2.length; i++) {
						params3.add(new BasicNameValuePair(postHeaders2[i],
								postData2[i]));
					}

					response2 = CookieStore2.sendRequest(this.activity, url, params3,
							AppPreferences.getInstance(this.activity).isSms(),
							this, new RenewalListLoader(this.activity,
									this.silentLoad, this.detailMode,
									this.selectedRef, this.pageNumber,
									this.renewalFlag));
				}

			}

			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			// External general and parameter entities are switched off on the reader before
			// parsing.
			xmlR.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlR.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			// set handler
			xmlR.setContentHandler(jsonHandler);
			// pass stream to xmlReader
			InputSource inStream = new InputSource();
			inStream.setEncoding("UTF-8");
			inStream.setCharacterStream(new StringReader(response));
			xmlR.parse(inStream);
			// The first result's main info becomes statusText, which onPostExecute reads for
			// paging; if this throws, the catch below swallows it, records stays null and
			// onPostExecute shows the "No data found." toast.
			this.statusText = jsonHandler.results.get(0).getMainInfo();
			this.records = jsonHandler.rows;

			// allRecords is the same list as records, so the addAll below also grows records.
			allRecords = jsonHandler.rows;
			// Outside detail mode response2 is still empty, so the parse in parseRecords fails and
			// an empty list is appended.
			ArrayList<String[]> recs = parseRecords(response2);
			allRecords.addAll(recs);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Results travel through fields, not the return value; onPostExecute does not read result.
		return null;
	}

	/**
	 * Parses one XML response with a fresh JsonRowHandler and returns its rows. On a parser setup,
	 * SAX or IO error it prints the trace and returns an empty list; other exceptions, such as
	 * from get(0) on an empty results list, pass to the caller.
	 */
	public ArrayList<String[]> parseRecords(String response2) {
		ArrayList<String[]> recs = new ArrayList<>();
		SAXParserFactory saxPF;
		try {
			JsonRowHandler jsonHandler = new JsonRowHandler();
			saxPF = SAXParserFactory.newInstance();

			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			xmlR.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlR.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			// set handler
			xmlR.setContentHandler(jsonHandler);
			// pass stream to xmlReader
			InputSource inStream = new InputSource();
			inStream.setEncoding("UTF-8");
			inStream.setCharacterStream(new StringReader(response2));
			xmlR.parse(inStream);
			jsonHandler.results.get(0).getMainInfo();
			recs = jsonHandler.rows;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return recs;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Without a network only a toast is shown; doInBackground still runs.
			if (AppHelper.isNetworkAvailable(activity)) {
				if (!silentLoad) {
					progressDialog = ProgressHelper.showProgress(activity);
				}

			} else {
				AppHelper.showNoInternetToast(this.activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {

			// The dialog is only dismissed if the activity is still alive, the load was not silent
			// and a dialog was actually created.
			if (!this.activity.isFinishing() && !silentLoad && progressDialog != null) {
				progressDialog.dismiss();
			}

			// Paging state changes only for status text containing "-" without the no-data marker;
			// otherwise endReached and renewalFlag keep their values.
			if (this.statusText != null && this.statusText.contains("-")
					&& !this.statusText.contains("NO DATA TO DISPLAY")) {
				// If AppHelper reports more rows, renewalFlag turns true so that later loaders
				// request by page number and append.
				if (AppHelper.isIndexBelowTotal(statusText)) {
					endReached = false;
					renewalFlag = true;

				} else {
					endReached = true;
				}
				// A next-page loader passes its result back to its owner, which lets the owner's
				// scroll listener fire a load again.
				if (pagingOwner != null) {
					pagingOwner.endReached = endReached;
				}
			}
			// Placeholder rows are dropped by their first column; i-- makes the loop check the row
			// that slides into the freed slot, so first columns "n/a", "n/a", "x" end as just "x".
			for (int i = 0; records != null && i < records.size(); i++) {
				if (records.get(i)[0].toLowerCase().equals(
						"no records are found")
						|| records.get(i)[0].toLowerCase().equals(
								"no records found")
						|| records.get(i)[0].toLowerCase().equals("n/a")
						|| records.get(i)[0].equals("")) {
					records.remove(i);
					i--;
				}
			}
			if (this.records != null && this.records.size() > 0) {
				if (this.detailMode) {

					Intent intent = null;
					boolean openRenewalDetail = true;
					// Scans allRecords, which includes second-response rows, for the first row
					// whose column 1 equals selectedRef.
					for (int i = 0; i < allRecords.size(); i++) {
						if (allRecords.get(i)[1].equals(selectedRef)) {
							openRenewalDetail = false;
							String[] data = allRecords.get(i);
							try {

								intent = new Intent(this.activity,
										TDARenewalAccountDetailsActivity.class);
								intent.putExtra("data_to_intent", data);
								// The 1-based position of the matched row is what AppHelper turns
								// into the page and routine argument extras.
								intent.putExtra("page",
										AppHelper.pageCount((i + 1)));
								intent.putExtra("routine_arg_statement",
										AppHelper.reduceMod20((i + 1)));
								// Column 8 equal to "Y" marks the row as a renewal for the detail
								// screen.
								if (data[8].equals("Y")) {
									intent.putExtra("isRenewal", true);
								} else {
									intent.putExtra("isRenewal", false);
								}
								this.activity.startActivityForResult(intent,
										1000 /* requestCode */);
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						}
					}
					try {
						// No row matched selectedRef, so the modification screen is opened
						// instead.
						if (openRenewalDetail) {
							intent = new Intent(
									this.activity,
									TDA_RenewalTypeModificationActivity.class);
							this.activity.startActivityForResult(intent,
									1000 /* requestCode */);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

				} else {
					emptyText.setVisibility(View.GONE);
					ArrayList<IndexedValues> values = new ArrayList<>();
					// Each row is wrapped with its position in this batch, starting at 0 on every
					// page.
					for (int i = 0; i < records.size(); i++) {
						IndexedValues value = new IndexedValues();
						value.setIndex(i);
						value.setValues(this.records.get(i));
						values.add(value);
					}
					// False builds a new adapter and scroll listener, replacing the list contents;
					// true appends this batch to the adapter already set on the list.
					if (this.renewalFlag == false) {
						// for the use of adapter,this is actually to initialize
						listAdapter = new TdaAdapter(this.activity, values);
						listView.setAdapter(listAdapter);
						this.listView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {
									}

									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {
										// Fires when the last row is on screen: firstVisibleItem
										// 10, visibleItemCount 10 and totalItemCount 20 give 21 >
										// 20 and load the next page, while firstVisibleItem 9
										// gives 20 > 20 and does not.
										if (firstVisibleItem + 1
												+ visibleItemCount > totalItemCount) {
											if (AppHelper
													.isNetworkAvailable(activity)) {
												if (!endReached) {
													// The listener reads this loader's fields each time
													// it fires. endReached is held true while the next
													// page loads, and that load sets it again when it
													// finishes.
													endReached = true;
													pageNumber++;
													// The next loader copies this loader's current
													// fields, including renewalFlag, which is true only
													// if the status text reported more rows.
													RenewalListLoader nextLoader = new RenewalListLoader(
															activity,
															silentLoad,
															detailMode,
															selectedRef,
															pageNumber,
															renewalFlag);
													nextLoader.pagingOwner = RenewalListLoader.this;
													nextLoader.execute();
												}
											}
										}
									}
								});

					} else {
						// Appending relies on the adapter that an earlier load with renewalFlag
						// false set on the list.
						this.listAdapter = ((TdaAdapter) this.listView
								.getAdapter());
						this.listAdapter.addItems(values);
						this.listAdapter.notifyDataSetChanged();
					}
				}
			} else {
				try {
					// emptyText is only looked up on this activity.
					if (this.activity instanceof TDA_RenewalTypeModificationActivity) {
						emptyText.setVisibility(View.VISIBLE);
					}
					AppHelper.showToast(this.activity, "No data found.");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			// Swipe refresh restarts silently at page 1 with renewalFlag false, which builds a new
			// adapter and scroll listener; setRefreshing(false) stops the refresh spinner after
			// each load.
			if (this.activity instanceof TDA_RenewalTypeModificationActivity) {
				this.swipeLayout
						.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

							@Override
							public void onRefresh() {
								new RenewalListLoader(activity, true,
										detailMode, selectedRef, 1, false)
										.execute();
							}
						});

				this.swipeLayout.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The click handler reads the view id and takes no action.
		v.getId();
	}
}
