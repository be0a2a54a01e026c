/*
 * Loads the customer's products for one category from the server enquiry and shows them on screen.
 * For "insurance_policies" and "safe_box" the parsed rows go straight into a ProductsAdapter on
 * the ListView. For "cards" each row becomes a CardInfo in the shared cards list shown in a
 * ViewPager. If the first batch has 20 or more rows, CardInfoTask2 fetches further batches while
 * each batch still has 20 or more. A CardsInfoTask chain then fetches details for one card at a
 * time, using cardIndex to track its place. The callback fields must be assigned before
 * loadNextPage or loadCardsPage builds its task, because each new task is given the field's
 * current value.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.CardsPagerAdapter;
import com.norletec.application.adapters.ProductsAdapter;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class ProductCardsTask extends BusyAsyncTask implements View.OnClickListener{

	Activity activity;
	View parentView;
	boolean isHome;
	ArrayList<String[]> records;
	ListView cardsList;
	SwipeRefreshLayout swipeLayout;
	TextView noDataText;

	ACProgressFlower progressDialog;

	ViewPager eventsPager;
	ScrollingPagerIndicator pagerIndicator;

	/**
	 * Filled from the first reply and from every later batch; each detail callback writes into the
	 * entry at cardIndex-1.
	 */
	ArrayList<CardInfo> cards = new ArrayList<CardInfo>();
	/**
	 * 1-based position of the card whose details are being fetched; the callbacks convert it with
	 * cardIndex-1.
	 */
	int cardIndex = 0;
	/**
	 * Batch number for CardInfoTask2; set to 2 for the first extra batch and increased before each
	 * further request.
	 */
	int page = 0;
	String name = "";

	/**
	 * Each task below is created inside loadNextPage or loadCardsPage, and is given whichever
	 * callback field is set at that moment.
	 */
	CardInfoTask2 nextPage;
	CardInfoTask2.ResultCallback callback2;
	CardsInfoTask firstPage;
	CardsInfoTask.ResultCallback callBack1;

	String category;
	AccountSummary info;
	boolean silent;

	/**
	 * When isHome is true, the views are looked up in the activity layout; otherwise they are
	 * looked up under parentView. Both layouts must contain the pager indicator, because it is
	 * styled right away.
	 */
	public ProductCardsTask(Activity activity, boolean silent, String category, boolean isHome, View parentView){
		this.activity = activity;
		this.silent = silent;
		this.category = category;
		this.isHome = isHome;
		this.parentView = parentView;

		if (isHome) {
			cardsList = (ListView)activity.findViewById(R.id.productsCardsList);
			swipeLayout = (SwipeRefreshLayout)activity.findViewById(R.id.swipe);
			noDataText = (TextView)activity.findViewById(R.id.noDataTxt);
			eventsPager = (ViewPager)activity.findViewById(R.id.events_pager);
			pagerIndicator = (ScrollingPagerIndicator)activity.findViewById(R.id.indicator);
			pagerIndicator.setSelectedDotColor(AgeThemeResources.getTierOrangeColor(activity));
		}
		else {
			cardsList = (ListView)parentView.findViewById(R.id.productsCardsList);
			swipeLayout = (SwipeRefreshLayout)parentView.findViewById(R.id.swipe);
			noDataText = (TextView)parentView.findViewById(R.id.noDataTxt);
			eventsPager = (ViewPager)parentView.findViewById(R.id.events_pager);
			pagerIndicator = (ScrollingPagerIndicator)parentView.findViewById(R.id.indicator);
			pagerIndicator.setSelectedDotColor(AgeThemeResources.getTierOrangeColor(activity));
		}
	}

	protected String doInBackground(Void... arg0) {
		try {
			String serverURL = VersionCheckTask.getApiUrl();
			JsonRowHandler parser = new JsonRowHandler();
			String[] params, values;

			// The category picks the enquiry values. For any other category both arrays stay null,
			// so the loop below throws; the catch logs it and records stays null, which
			// onPostExecute shows as no data.
			if (category.equals("cards")) {
				params = new String[] { "method", "requestType", "routineName", "command", "enqname", "enqaction"};
				values = new String[] {"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.CARD.CLIENT.INFO", "RUN"};
			}
			else if (category.equals("insurance_policies")) {
				params = new String[] { "method", "requestType", "routineName", "command", "enqname", "enqaction"};
				values = new String[] {"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.INSURANCE.MYBLF", "RUN"};
			}
			else if (category.equals("safe_box")) {
				// This request has one extra routineArgs pair. The two arrays are paired by index,
				// so they must be the same length (seven here).
				params = new String[] { "method", "requestType", "routineName", "routineArgs", "command", "enqname", "enqaction"};
				values = new String[] {"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "NONE", "globusCommand", "BLF.AI.NOFILE.SAFEBOX", "SELECTION"};
			}
			else {
				params = null;
				values = null;
			}

			List<NameValuePair> paramsArr = new ArrayList<NameValuePair>();
			for (int i = 0; i < params.length; i++) {
				paramsArr.add(new BasicNameValuePair(params[i], values[i]));
			}

			// A fresh task with the same arguments is passed along with this one, since an
			// AsyncTask instance can run only once.
			String html = CookieStore2.sendRequest(activity, serverURL, paramsArr, AppPreferences.getInstance(activity).isSms(), this, new ProductCardsTask(activity, silent, category, isHome, parentView));

	      	/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			// External entities are disabled so the reply cannot make the parser fetch outside
			// resources.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			xr.setContentHandler(parser);

			/* Parse the xml-data from the response. */
			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			is.setCharacterStream(new StringReader(html));
			xr.parse(is);

			records = parser.rows;
			info = parser.result;
			// Runs after records is set, so if the parser result is null, the rows are still kept
			// and name stays "".
			name = info.getName();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		// onPostExecute works only from the fields, so the return value is not used.
		return null;
	}
	
	/**
	 * Inserts a dash after every four characters, e.g. "1234567890123456" becomes
	 * "1234-5678-9012-3456". Each insert lengthens the builder by one, which is why the step is 5.
	 * An 8-character code gives "1234-5678". A null code throws inside the try and is returned
	 * unchanged as null.
	 */
	public String formatCode(String code){
		StringBuilder builder;
		
		try {
			builder = new StringBuilder(code);

			for (int ndx = 4; ndx < builder.length(); ndx += 5) {
				builder.insert(ndx, "-");
			}
			
			return builder.toString();
		}
		catch(Exception e){
			e.printStackTrace();
			return code;
		}
	}
	
	/**
	 * A start above 20 is replaced by AppHelper.reduceMod20(start), and the count by
	 * AppHelper.pageCount(start). Otherwise both are passed through as given, e.g. start 3 with
	 * count 1.
	 */
	public void loadCardsPage(int numPerPage, int start){
		int pages;

		if (start > 20) {
			pages = AppHelper.pageCount(start);
			numPerPage = pages;
			start = AppHelper.reduceMod20(start);
		}
		
		// The current callBack1 is passed in, so it must be assigned before this call.
		firstPage = new CardsInfoTask(activity, false, start, numPerPage, cards, callBack1);
		firstPage.execute();
	}
	
	/**
	 * Uses callback2 as it stands, and appends the fetched rows into the shared cards list.
	 */
	public void loadNextPage(int start){
		this.nextPage = new CardInfoTask2(activity, false, start, cards, callback2);
		this.nextPage.execute();
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			// For cards the dialog stays open here; it is closed later by the detail or paging
			// callbacks.
			if (!category.equals("cards")) {
				if (!activity.isFinishing()) {
					if (!silent && progressDialog != null)
						progressDialog.dismiss();
				}
			}

			//remove the "No Records Found" row
			if (records != null) {
				for (int i = 0; i < records.size(); i++) {
					// Unlike a case-insensitive match, only this exact spelling is removed.
					if (records.get(i)[0].equals("No Records Found")) {
						records.remove(i);
						i--;
					}
				}
			}

			if (records != null && records.size() != 0) {
				noDataText.setVisibility(View.GONE);
				if (!category.equals("cards")) {
					ProductsAdapter adapter = new ProductsAdapter(activity, records, category);
					cardsList.setAdapter(adapter);
				}
				else {
					// Cards use the pager instead of the list, so the list and its swipe container
					// are hidden.
					swipeLayout.setVisibility(View.GONE);
					cardsList.setVisibility(View.GONE);
					eventsPager.setVisibility(View.VISIBLE);

					for (int i = 0; i < records.size(); i ++) {
						CardInfo card = new CardInfo();
						// Columns 0 and 11 must be present; column 12 is optional, and a missing
						// one only logs the error.
						card.setFormattedNumber(formatCode(records.get(i)[0]));
						card.setColumn11(records.get(i)[11]);
						card.setName(name);
						try{
							card.setColumn12(records.get(i)[12]);
						}
						catch(Exception e){
							e.printStackTrace();
						}

						cards.add(card);
					}

					// A full batch of 20 or more rows means more may exist on the server, so
					// batches are fetched first, starting from page 2, before any card details.
					if (cards.size() >= 20) {
						page = 2;
						callback2 = new CardInfoTask2.ResultCallback() {

							@Override
							public void onSuccess(Object rows, Object summary) {
								ArrayList<String[]> cardslist = (ArrayList<String[]>) rows;
								String name = (String) summary;

								for (int i = 0; i < cardslist.size(); i ++) {
									CardInfo card = new CardInfo();
									card.setFormattedNumber(formatCode(cardslist.get(i)[0]));
									card.setColumn11(cardslist.get(i)[11]);
									card.setName(name);
									try{
										card.setColumn12(cardslist.get(i)[12]);
									}
									catch(Exception e){
										e.printStackTrace();
									}

									cards.add(card);
								}

								// Another full batch means the server may hold more, so page is
								// increased before the next request.
								if (cardslist.size() >= 20) {
									//load next page, increment page
									loadNextPage(++page);
								}
								else {
									//load details for each card
									cardIndex = 1;
									// Assigned before loadCardsPage below, because the task built
									// there takes this callback.
									callBack1 = new CardsInfoTask.ResultCallback() {

										@Override
										public void onSuccess(Object response) {
											try {
												if (!activity.isFinishing()) {
													if (!silent)
														progressDialog.dismiss();
												}
											}
											catch (Exception e) {
												e.printStackTrace();
											}

											ArrayList<String[]> cardDetail = (ArrayList<String[]>) response;
											// cardIndex is 1-based, so card 1 is at list position
											// 0.
											CardInfo card = cards.get(cardIndex-1);

											card.setDetail9(cardDetail.get(0)[9]);
											try {
												card.setDetail16(cardDetail.get(0)[16]);
												card.setDetail17(cardDetail.get(0)[17]);
												card.setSettlementPercentage(cardDetail.get(0)[18]);
											}
											catch(Exception e){
												e.printStackTrace();
											}
											card.setDetail7(cardDetail.get(0)[7]);
											card.setDetail4(cardDetail.get(0)[4]);
											card.setCardAccount(cardDetail.get(0)[5]);
											// Column 3 is swapped around a slash, taking its first
											// two characters last, e.g. "0527" becomes "27/05".
											card.setDisplayDate(cardDetail.get(0)[3].substring(2)+"/"+cardDetail.get(0)[3].substring(0,2));
											card.setDetail8(cardDetail.get(0)[8]);
											card.setDetail10(cardDetail.get(0)[10]);
											card.setSecondaryDetail10(cardDetail.get(0)[10]);
											card.setDetail12(cardDetail.get(0)[12]);
											try {
												// A non-numeric value in column 1 falls back to 0.
												card.setDetailNumber(Integer.parseInt(cardDetail.get(0)[1]));
											}
											catch(Exception e){
												e.printStackTrace();
												card.setDetailNumber(0);
											}
											card.setDetail15(cardDetail.get(0)[15]);
											card.setDetail6(cardDetail.get(0)[6]);
											card.setDetail0(cardDetail.get(0)[0]);

											// Removing and re-inserting the same object keeps its
											// place in the list, which the pager adapter reads.
											cards.remove(cardIndex-1);
											cards.add(cardIndex-1, card);

											// The first detail creates the adapter and attaches
											// the indicator. Later details only hand the updated
											// list and the changed position to the existing
											// adapter.
											if (cardIndex == 1) {
												CardsPagerAdapter adapter = new CardsPagerAdapter(activity, cards);
												eventsPager.setAdapter(adapter);

												// With more than one card, clipping is turned off
												// and a negative 13dp page margin is set, so
												// neighbouring cards show at the edges. Three pages
												// are kept loaded on each side.
												if (cards.size() > 1) {
													eventsPager.setClipChildren(false);
													eventsPager.setClipToPadding(false);
													eventsPager.setOffscreenPageLimit(3);
													eventsPager.setPageMargin(-AppHelper.dpToPx(activity, 13));
												}

												pagerIndicator.attachToPager(eventsPager);
												pagerIndicator.setVisibility(View.VISIBLE);
											}
											else {
												CardsPagerAdapter adapter = (CardsPagerAdapter) eventsPager.getAdapter();
												adapter.setCards(cards, cardIndex - 1);
											}

											// The pre-increment moves to the next card, and the
											// chain stops once it passes the end; e.g. with 3
											// cards, details are fetched for 1, 2 and 3, then 4
											// stops it.
											if (++cardIndex <= cards.size()) {
												loadCardsPage(1, cardIndex);
											}

											try {
												if (!activity.isFinishing()) {
													if (!silent)
														progressDialog.dismiss();
												}
											}
											catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onError(Object obj) {
											try {
												if (!activity.isFinishing()) {
													if (!silent)
														progressDialog.dismiss();
												}
											}
											catch (Exception e) {
												e.printStackTrace();
											}
											AppHelper.showToast(activity, (String) obj);
										}
									};

									loadCardsPage(1, cardIndex);
								}
							}

							@Override
							public void onError(Object obj) {
								try {
									if (!activity.isFinishing()) {
										if (!silent)
											progressDialog.dismiss();
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						// Starts the batch chain with page 2; the detail chain starts from inside
						// callback2.
						loadNextPage(page);
					}
					else {
						//if less than 20, load details for each card
						cardIndex = 1;
						callBack1 = new CardsInfoTask.ResultCallback() {

							@Override
							public void onSuccess(Object response) {
								try {
									if (!activity.isFinishing()) {
										if (!silent)
											progressDialog.dismiss();
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}

								ArrayList<String[]> cardDetail = (ArrayList<String[]>) response;
								// Same 1-based mapping as in the batched branch; this callback
								// handles only the cards from the first reply.
								CardInfo card = cards.get(cardIndex-1);

								card.setDetail9(cardDetail.get(0)[9]);
								try {
									card.setDetail16(cardDetail.get(0)[16]);
									card.setDetail17(cardDetail.get(0)[17]);
									card.setSettlementPercentage(cardDetail.get(0)[18]);
								}
								catch(Exception e){
									e.printStackTrace();
								}
								card.setDetail7(cardDetail.get(0)[7]);
								card.setDetail4(cardDetail.get(0)[4]);
								card.setCardAccount(cardDetail.get(0)[5]);
								// Same swap of column 3 as above, e.g. "0527" gives "27/05".
								card.setDisplayDate(cardDetail.get(0)[3].substring(2)+"/"+cardDetail.get(0)[3].substring(0,2));
								card.setDetail8(cardDetail.get(0)[8]);
								card.setDetail10(cardDetail.get(0)[10]);
								card.setSecondaryDetail10(cardDetail.get(0)[10]);
								card.setDetail12(cardDetail.get(0)[12]);
								try {
									card.setDetailNumber(Integer.parseInt(cardDetail.get(0)[1]));
								}
								catch(Exception e){
									e.printStackTrace();
									card.setDetailNumber(0);
								}
								card.setDetail15(cardDetail.get(0)[15]);
								card.setDetail6(cardDetail.get(0)[6]);
								card.setDetail0(cardDetail.get(0)[0]);

								cards.remove(cardIndex-1);
								cards.add(cardIndex-1, card);

								// Only the first detail creates the adapter; later ones update it
								// at cardIndex-1.
								if (cardIndex == 1) {
									//on first run, create the adapter
									CardsPagerAdapter adapter = new CardsPagerAdapter(activity, cards);
									eventsPager.setAdapter(adapter);

									if (cards.size() > 1) {
										eventsPager.setClipChildren(false);
										eventsPager.setClipToPadding(false);
										eventsPager.setOffscreenPageLimit(3);
										eventsPager.setPageMargin(-AppHelper.dpToPx(activity, 13));
									}

									pagerIndicator.attachToPager(eventsPager);
									pagerIndicator.setVisibility(View.VISIBLE);
								}
								else {
									CardsPagerAdapter adapter = (CardsPagerAdapter) eventsPager.getAdapter();
									adapter.setCards(cards, cardIndex-1);
								}

								// Advances to the next card and stops once the index passes the
								// number of cards.
								if (++cardIndex <= cards.size()) {
									loadCardsPage(1, cardIndex);
								}

								try {
									if (!activity.isFinishing()) {
										if (!silent)
											progressDialog.dismiss();
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(Object obj) {
								try {
									if (!activity.isFinishing()) {
										if (!silent)
											progressDialog.dismiss();
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								AppHelper.showToast(activity, (String) obj);
							}
						};

						// Starts the detail chain, whose callbacks then fetch each next card in
						// turn.
						loadCardsPage(1, cardIndex);
					}
				}
			}
			else {
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity, "No data found.");
				
				// Closes the dialog for every category, including cards, when nothing was found.
				if (!activity.isFinishing()) {
					if (!silent && progressDialog != null)
						progressDialog.dismiss();
				}
			}

			// Each completion installs a listener that starts a new silent task with the same
			// arguments, so a pull-to-refresh shows no dialog.
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					new ProductCardsTask(activity, true, category, isHome, parentView).execute();
				}
			});
			swipeLayout.setRefreshing(false);
		}
		catch(Exception e){
			// Any failure while building the views shows the no-data text and stops the refresh
			// spinner.
			e.printStackTrace();
			noDataText.setVisibility(View.VISIBLE);
			swipeLayout.setRefreshing(false);
			try {
				if (!activity.isFinishing()) {
					if (!silent)
						progressDialog.dismiss();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// When offline, only the toast is shown and no dialog is opened, but the task still
			// runs.
			if (AppHelper.isNetworkAvailable(activity)) {
				if (!silent) {
					progressDialog = ProgressHelper.showProgress(activity);
				}
			} else {
				AppHelper.showNoInternetToast(activity);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
