/*
 * Posts a FUNDS.TRANSFER request built from Bundle entries, a WeddingBean and a single
 * ordering-customer value, then reads the reply in two stages. doInBackground parses the reply
 * into a DOM document, serializes it back to text and runs ResponseHandler and
 * BeneficiaryXmlHandler over that text with SAX. onPostExecute copies labelled values from the
 * first window element back into the bean. It then hands the bean and both parse results to the
 * listener, or shows a toast when there is no ResponseHandler result. The document, transferInfo
 * and transferFields fields carry results from the background step to the UI step.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.model.WeddingBean;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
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

public class WeddingTransferTask2 extends BusyAsyncTask implements View.OnClickListener {
	ArrayList<String> fieldNames;
	Activity activity;
	ThreeArgCallback listener;
	Bundle arguments;
	/**
	 * Sent as the value of ORDERING.CUST:1; set from the constructor's addr argument.
	 */
	String orderingCustomer = "";
	ACProgressFlower progressDialog;
	String sessionId;
	Document document;
	WeddingBean transferData;
	TransactionResult transferFields;
	TransferDetails transferInfo;

	String blankValue="";
	String weddingAccount;
	String userId;
	String tab1Value;
	String tab2Value;
	String keyValue;
	String companyId;

	String mobileNumber="";

	XmlDocumentParser xmlParser;

	public WeddingTransferTask2(Activity ctx, String addr, Bundle arguments, ArrayList<String> fieldNames, WeddingBean transferData, ThreeArgCallback listener) {
		activity = ctx;
		this.arguments = arguments;
		this.orderingCustomer = addr;
		this.fieldNames = fieldNames;
		this.transferData = transferData;
		this.listener = listener;

		// The user id comes from the Bundle's user entry; the Bundle also supplies tabv1, key,
		// companyId and weddingAccInput for the request.
		userId = arguments.getString("user");
		tab1Value = arguments.getString("tabv1");
		tab2Value = arguments.getString("tabv2");
		keyValue = arguments.getString("key");
		companyId = arguments.getString("companyId");
		weddingAccount = arguments.getString("weddingAccInput");

		xmlParser = new XmlDocumentParser();
		// A null bean is replaced with an empty one so the getters used to build the request and
		// the setters in onPostExecute have an object.
		if (transferData == null) {
			this.transferData = new WeddingBean();
		}
	}

	// Sends the wedding transfer request and parses the response in the background
	@Override
	protected String doInBackground(Void... params) {
		try {
			String url = VersionCheckTask.getApiUrl();
			BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
			ResponseHandler responseHandler = new ResponseHandler();

			// nameStr and valueStr are paired by position; for example transactionId takes
			// keyValue, DEBIT.ACCT.NO takes tab1Value and AT.UNIQUE.ID takes weddingAccount.
			String[] nameStr = {"method", "command", "requestType", "ofsOperation",
					"routineArgs", "version", "application", "changedFields", "screenMode", "companyId","user", "transactionId",
					"fieldName:DEBIT.ACCT.NO","fieldName:AT.UNIQUE.ID","fieldName:CREDIT.CUSTOMER","fieldName:CURRENCY",
					"fieldName:LOCAL.AMOUNT","fieldName:WEDDING.SIDE","fieldName:AT.AUTH.CDE","fieldName:ORDERING.CUST:1","fieldName:WEDDING.MOBILE",
					"fieldName:LOCAL.EXCH.RATE","fieldName:LOCAL.CVAMOUNT"};
			String[] valueStr={"post", "globusCommand", "OFS.APPLICATION", "BUILD", "HOT_fieldName:AT.UNIQUE.ID",",AI.WEDDING", "FUNDS.TRANSFER",
		"fieldName:AT.UNIQUE.ID", "I", companyId, userId, keyValue, tab1Value, weddingAccount,transferData.getCreditCustomer(),transferData.getCurrency(),transferData.getLocalAmount(),transferData.getWeddingSide(),transferData.getAuthCode(),
					orderingCustomer,mobileNumber,transferData.getLocalExchRate(),transferData.getLocalAmount()};

			List<NameValuePair> namePair = new ArrayList<>();
			// The bound is fixed at 23, the length of both arrays; a new field needs both arrays
			// extended and this number raised, or the extra pair is not sent.
			for(int i=0;i<23;i++)
			{
				namePair.add(new BasicNameValuePair(nameStr[i],valueStr[i]));
			}

			// The post call is given this task and a fresh task built from the same constructor
			// arguments.
			InputStream in = CookieStore2.postForStream(activity,url,namePair, AppPreferences.getInstance(activity).isSms(),this,new WeddingTransferTask2(activity,orderingCustomer ,arguments, fieldNames, transferData, listener));
			// The document is kept in a field because onPostExecute reads the field labels from
			// it.
			document = xmlParser.parse(in);
			// Both SAX passes parse text serialized from document with external entities switched
			// off; if toXmlString returns null, the StringReader constructor throws and
			// transferFields stays null.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setContentHandler(responseHandler);
			InputSource iSource = new InputSource();
			iSource.setEncoding("UTF-8");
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
			transferInfo = beneficiaryXmlHandler.transferDetails;

			// Assigned last, after both parses, so a non-null transferFields means the whole
			// background step finished.
			transferFields = responseHandler.transactionResult;


		} catch (Exception e) {
			// Failures are only logged; onPostExecute then finds transferFields null and shows a
			// toast.
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Copies the document through a default Transformer into a string; returns null when the
	 * transform fails.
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
			// progressDialog is null when onPreExecute found no network.
			if (progressDialog != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}

			// Each field label is followed, two nodes later, by its value
			Element root = document.getDocumentElement();
			// Only the first window element is read; with none, node is null, the next line throws
			// and the outer catch leaves the bean as it was sent.
			NodeList nl = root.getElementsByTagName("window");
			Node node = nl.item(0);
			NodeList nodeList = node.getChildNodes();
			for (int i =0; i<nodeList.getLength();i++) {
				if (nodeList.item(i).getTextContent()!=null) {

					// A label in one of the last two positions makes item(i + 2) null; the
					// resulting NullPointerException bypasses these DOMException catches and ends
					// the walk in the outer catch.
					if (nodeList.item(i).getTextContent().equals("AT.UNIQUE.ID")) {
						try {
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
							// For example, if child i is LOCAL.AMOUNT and child i+2 holds 1500,
							// the bean's local amount becomes 1500 and reaches the listener with
							// the bean.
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
							// Only the exact label ORDERING.CUST matches, and a later match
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
			// The callback check below runs even after this catch, so the listener is still called
			// when transferFields is set.
			e.printStackTrace();
		}

		// The callback receives the updated bean, the BeneficiaryXmlHandler details and the
		// ResponseHandler result, in that order. A failed request has no result to pass on, so
		// its failure is shown here.
		if (transferFields != null)
			listener.accept(transferData, transferInfo, transferFields);
		else
			AppHelper.showToast(activity, "Transaction cannot be processed");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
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
