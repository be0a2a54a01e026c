/*
 * Builds and posts a FUNDS.TRANSFER request whose values come from a Bundle and a WeddingBean,
 * plus one numbered ORDERING.CUST field for each entry of the fieldsStr list. doInBackground
 * parses the reply into a DOM document, then serializes it back to text twice so that
 * ResponseHandler and BeneficiaryXmlHandler can each read it with SAX. onPostExecute walks the
 * children of the first window element, copies each labelled value back into the bean and passes
 * the bean and both parse results to the listener. The document, transferResult and transferFields
 * fields carry results from the background step to the UI step, and a null transferFields marks a
 * failed request.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.os.Bundle;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.model.WeddingBean;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ThreeArgCallback;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeddingTransferBatchTask extends BusyAsyncTask {
	Activity activity;
	ThreeArgCallback listener;
	WeddingBean transferData;
	ACProgressFlower progressDialog;
	TransferDetails transferResult;
	String userId = "";
	Bundle arguments;
	ArrayList<String> fieldNames;
	String companyId="";
	String keyValue="";
	String tab1Value="";
	String amount="";
	String reservedValue="";
	String mobileNumber="";
	String weddingSide="";
	/**
	 * Set in doInBackground and read by onPostExecute; it stays null if posting or DOM parsing
	 * failed.
	 */
	Document document;
	TransactionResult transferFields;

	XmlDocumentParser xmlParser;

	public WeddingTransferBatchTask(Activity ctx, Bundle arguments, WeddingBean transferData, ThreeArgCallback listener) {
		this.activity = ctx;
		this.listener = listener;
		this.transferData = transferData;
		this.arguments = arguments;

		xmlParser = new XmlDocumentParser();
		if (!AppPreferences.getInstance(ctx).isSms())
			userId = LoginTask3.getUserName();
		else
			userId = LoginTask2.getUsername();

		// A null bean is replaced with an empty one so the getters used to build the request and
		// the setters in onPostExecute have an object to work on.
		if (transferData == null) {
			this.transferData = new WeddingBean();
		}
		// The Bundle is expected to hold companyId, key, tabv1, weddingSide, mobileNumberStr,
		// amountStr and fieldsStr; amountStr must be present, since replace is called on it below
		// and a null would throw from this constructor.
		this.companyId = arguments.getString("companyId");
		this.keyValue = arguments.getString("key");
		this.tab1Value = arguments.getString("tabv1");
		this.weddingSide = arguments.getString("weddingSide");
		this.mobileNumber=arguments.getString("mobileNumberStr");
		String rawAmount = arguments.getString("amountStr");
		// Thousands separators are stripped, so "1,250.00" is sent as "1250.00".
		amount=rawAmount.replace(",", "");
		// fieldsStr must be an ArrayList of strings; if it is absent, the size call in
		// doInBackground throws, transferFields stays null and the user sees the "cannot be
		// processed" toast.
		fieldNames = (ArrayList<String>) arguments.getSerializable("fieldsStr");

	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String url = VersionCheckTask.getApiUrl();
			BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
			ResponseHandler responseHandler = new ResponseHandler();

			ArrayList<String> nameList = new ArrayList<>();
			ArrayList<String> valueList = new ArrayList<>();

			// nameList and valueList are paired by position, so each name and its value must be
			// added at the same index; there are 25 fixed pairs, for example transactionId with
			// keyValue and DEBIT.ACCT.NO with tab1Value.
			nameList.add("method");
			nameList.add("command");
			nameList.add("requestType");
			nameList.add("ofsOperation");
			nameList.add( "ofsFunction");
			nameList.add( "routineArgs");
			nameList.add( "version");
			nameList.add( "application");
			nameList.add( "product");
			nameList.add( "changedFields");
			nameList.add( "screenMode");
			nameList.add( "RecordRead");
			nameList.add( "companyId");
			nameList.add( "user");
			nameList.add( "transactionId");
			nameList.add( "fieldName:DEBIT.ACCT.NO");
			nameList.add("fieldName:AT.UNIQUE.ID");
			nameList.add("fieldName:CREDIT.CUSTOMER");
			nameList.add("fieldName:CURRENCY");
			nameList.add("fieldName:LOCAL.AMOUNT");
			nameList.add("fieldName:WEDDING.SIDE");
			nameList.add("fieldName:AT.AUTH.CDE");
			nameList.add("fieldName:WEDDING.MOBILE");
			nameList.add("fieldName:LOCAL.EXCH.RATE");
			nameList.add("fieldName:LOCAL.CVAMOUNT");

			valueList.add("post");
			valueList.add("globusCommand");
			valueList.add("OFS.APPLICATION");
			valueList.add("BUILD" );
			valueList.add( "I");
			valueList.add( "HOT_fieldName:LOCAL.AMOUNT");
			valueList.add( ",AI.WEDDING");
			valueList.add( "FUNDS.TRANSFER");
			valueList.add( "FT");
			valueList.add( "fieldName:CURRENCY fieldName:LOCAL.AMOUNT");
			valueList.add( "I");
			valueList.add( "1");
			valueList.add( companyId);
			valueList.add( userId);
			valueList.add( keyValue);
			valueList.add( tab1Value);
			valueList.add( transferData.getUniqueId());
			valueList.add(transferData.getCreditCustomer());
			valueList.add(transferData.getCurrency());

			valueList.add(amount);
			valueList.add(weddingSide);
			valueList.add(transferData.getAuthCode());
			valueList.add(mobileNumber);
			valueList.add(transferData.getLocalExchRate());
			valueList.add(transferData.getLocalCvAmount());
			// One numbered ORDERING.CUST field per entered line
			for (int i = 0; i < fieldNames.size(); i++) {
				// j makes the suffix 1-based: entries ["A","B"] become ORDERING.CUST:1=A and
				// ORDERING.CUST:2=B.
				int j = i+1;
				nameList.add("fieldName:ORDERING.CUST:"+j);
				valueList.add( fieldNames.get(i));
			}

			List<NameValuePair> namePair = new ArrayList<>();
			// The loop runs over the length of nameList, so valueList must be at least as long.
			for(int i=0;i<nameList.size();i++)
			{
				namePair.add(new BasicNameValuePair(nameList.get(i),valueList.get(i)));
			}

			// The post call is given this task and a fresh task built from the same arguments,
			// bean and listener.
			InputStream in = CookieStore2.postForStream(activity,url,namePair, AppPreferences.getInstance(activity).isSms(),this,new WeddingTransferBatchTask(activity,arguments, transferData, listener));
			// The DOM document is kept in a field because onPostExecute reads the field labels
			// from it.
			document = xmlParser.parse(in);
			// Both SAX passes parse text serialized from document rather than the stream, each
			// with external general and parameter entities switched off.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setContentHandler(responseHandler);
			InputSource iSource = new InputSource();
			iSource.setEncoding("UTF-8");
			// If toXmlString returns null, building the StringReader throws and the catch below
			// leaves transferFields null.
			String xmlData= toXmlString(document);
			iSource.setCharacterStream(new StringReader(xmlData));
			reader.parse(iSource);

			SAXParserFactory factory1 = SAXParserFactory.newInstance();
			SAXParser parser1 = factory1.newSAXParser();
			XMLReader reader1 = parser1.getXMLReader();
			reader1.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader1.setContentHandler(beneficiaryXmlHandler);
			InputSource iSource1 = new InputSource();
			iSource1.setEncoding("UTF-8");
			String xmlData1= toXmlString(document);
			iSource1.setCharacterStream(new StringReader(xmlData1));
			reader1.parse(iSource1);
			transferResult = beneficiaryXmlHandler.transferDetails;

			// transferFields is assigned last, after both parses, so a non-null value means the
			// whole background step finished.
			transferFields = responseHandler.transactionResult;
		} catch (Exception e) {
			// Failures are only logged; the null transferFields then makes onPostExecute show a
			// toast instead of calling the listener.
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Copies the document through a default Transformer, which writes the tree unchanged into a
	 * string; returns null when the transform fails.
	 */
	public String toXmlString(Document node) {
		try {
			DOMSource domSource = new DOMSource(node);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch(TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// progressDialog is null when onPreExecute found no network, so there is nothing to
			// dismiss.
			if (!activity.isFinishing() && progressDialog != null) {
				progressDialog.dismiss();
			}

			// Each field label is followed, two nodes later, by its value
			Element root = document.getDocumentElement();
			// Only the first window element is read; if there is none, node is null, the next line
			// throws and the outer catch skips the copy, leaving the bean as it was sent.
			NodeList nl = root.getElementsByTagName("window");
			Node node = nl.item(0);
			NodeList nodeList = node.getChildNodes();
			for (int i =0; i<nodeList.getLength();i++) {
				if (nodeList.item(i).getTextContent()!=null) {

					// For example, if child i holds CURRENCY and child i+2 holds USD, setCurrency
					// receives USD.
					if (nodeList.item(i).getTextContent().equals("AT.UNIQUE.ID")) {
						try {
							// If a label is one of the last two children, item(i + 2) is null and
							// the resulting NullPointerException is not a DOMException, so it
							// escapes to the outer catch and ends the walk before later labels are
							// copied.
							transferData.setUniqueId(nodeList.item(i + 2).getTextContent());

						} catch (DOMException e) {
							e.printStackTrace();
						}
					} else if (nodeList.item(i).getTextContent().equals("CREDIT.CUSTOMER")) {
						try {
							transferData.setCreditCustomer(nodeList.item(i + 2).getTextContent());

						} catch (DOMException e) {
							e.printStackTrace();
						}
					} else if (nodeList.item(i).getTextContent().equals("CURRENCY")) {
						try {
							transferData.setCurrency(nodeList.item(i + 2).getTextContent());
						} catch (DOMException e) {
							e.printStackTrace();
						}


					} else if (nodeList.item(i).getTextContent().equals("LOCAL.AMOUNT")) {
						try {
							transferData.setLocalAmount(nodeList.item(i + 2).getTextContent());
						} catch (DOMException e) {
							e.printStackTrace();
						}

					} else if (nodeList.item(i).getTextContent().equals("WEDDING.SIDE")) {
						try {
							transferData.setWeddingSide(nodeList.item(i + 2).getTextContent());
						} catch (DOMException e) {
							e.printStackTrace();
						}

					} else if (nodeList.item(i).getTextContent().equals("AT.AUTH.CDE")) {
						try {
							transferData.setAuthCode(nodeList.item(i + 2).getTextContent());
						} catch (DOMException e) {
							e.printStackTrace();
						}

					} else if (nodeList.item(i).getTextContent().equals("ORDERING.CUST")) {
						try {
							// Only a label equal to ORDERING.CUST matches, and a later match
							// overwrites an earlier one.
							transferData.setOrderingCustomer(nodeList.item(i + 2).getTextContent());
						} catch (DOMException e) {
							e.printStackTrace();
						}

					}  else if (nodeList.item(i).getTextContent().equals("WEDDING.MOBILE")) {
						try {
							transferData.setWeddingMobile(nodeList.item(i + 2).getTextContent());
						} catch (DOMException e) {
							e.printStackTrace();
						}

					} else if (nodeList.item(i).getTextContent().equals("LOCAL.EXCH.RATE")) {
						try {
							transferData.setLocalExchRate(nodeList.item(i + 2).getTextContent());
						} catch (DOMException e) {
							e.printStackTrace();
						}

					} else if (nodeList.item(i).getTextContent().equals("LOCAL.CVAMOUNT")) {
						try {
							transferData.setLocalCvAmount(nodeList.item(i + 2).getTextContent());
						} catch (DOMException e) {
							e.printStackTrace();
						}

					}
				}
			}

		} catch (Exception e) {
			// The callback check after this catch still runs, so a failed label walk does not stop
			// the listener from being called when transferFields is set.
			e.printStackTrace();
		}
		// The callback receives the updated bean, the BeneficiaryXmlHandler details and the
		// ResponseHandler result, in that order. A failed request has no result to pass on, so
		// its failure is shown here.
		if (transferFields != null)
			listener.accept(transferData, transferResult, transferFields);
		else
			AppHelper.showToast(activity, "Transaction cannot be processed");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Without a network only a toast is shown and progressDialog stays null.
			if (AppHelper.isNetworkAvailable(activity)) {
				progressDialog = ProgressHelper.showProgress(activity);
			} else {
				AppHelper.showNoInternetToast(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
