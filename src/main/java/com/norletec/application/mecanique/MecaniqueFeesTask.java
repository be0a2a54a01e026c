/*
 * Fetches mecanique fee rows for one car and decides which screen or message to show. The
 * constructor stores car number, car code and production year with the user id. doInBackground
 * posts an enquiry filtered on those three values and SAX-parses the XML reply. onPostExecute
 * drops empty or "no record found" rows: zero rows give a toast, a single row containing "error"
 * becomes a toast message, and any other result opens MecaniqueDetailsActivity with the rows and
 * the three inputs. The details, messages and rows fields hand the parsed data from the background
 * step to the UI step.
 */
package com.norletec.application.mecanique;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.MecaniqueDetailsActivity;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MecaniqueFeesTask extends BusyAsyncTask implements View.OnClickListener
{

    Activity activity;
    ACProgressFlower progressDialog;
    String userId;
    String carNumber, carCode, yearProduction;


    AccountSummary details;
    ArrayList<String> messages;
    /**
     * Rows parsed from the reply; left null when the request or parse throws, in which case
     * onPostExecute fails on rows.size() and falls to the catch toast.
     */
    ArrayList<String[]> rows;


    public MecaniqueFeesTask(Activity activity, String carNumber, String carCode, String yearProduction)
    {
        this.activity = activity;
        this.carNumber  = carNumber;
        this.carCode = carCode;
        this.yearProduction = yearProduction;
        if(!AppPreferences.getInstance(activity).isSms())
            this.userId = LoginTask3.getUserName();
        else
            this.userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String server = VersionCheckTask.getApiUrl();
            JsonRowHandler jsonRowHandler = new JsonRowHandler();
            // Each criterion is a group of four keys (fieldName, operand, value, sort) numbered 1
            // to 4; values must follow the same order, giving 22 entries in each array.
            String[] keys = new String[]{"method", "requestType", "command",
                    "enqname", "enqaction", "user",
                    "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "sort:1:1:1",
                    "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1", "sort:2:1:1",
                    "fieldName:3:1:1", "operand:3:1:1", "value:3:1:1", "sort:3:1:1",
                    "fieldName:4:1:1", "operand:4:1:1", "value:4:1:1", "sort:4:1:1",
            };
            // The first three criteria match CAR.NUMBER, CAR.CODE and YEAR.MAKE with EQ against
            // the constructor arguments; the fourth sends NO.SORT.OPTION with an empty value.
            String[] values = new String[]{"post", "OFS.ENQUIRY", "globusCommand",
                    "BLF.E.MEMBER.MEC.MYBLF", "RUN", this.userId,
                    "CAR.NUMBER", "EQ", this.carNumber, "none",
                    "CAR.CODE", "EQ", this.carCode, "none",
                    "YEAR.MAKE", "EQ", this.yearProduction, "none",
                    "NO.SORT.OPTION", "EQ", "", "none"
            };

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            for (int i = 0; i < keys.length; i++)
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            String output = "";
            // sendPost also receives this task and a fresh task with the same car details; its
            // return value is the XML parsed below.
            output = CookieStore2.sendPost(activity, server, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new MecaniqueFeesTask(activity, this.carNumber, this.carCode, this.yearProduction));
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // External general and parameter entities are switched off before this reader parses
            // the reply.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(jsonRowHandler);
            InputSource source = new InputSource();
            source.setEncoding("UTF-8");
            source.setCharacterStream(new StringReader(output));
            // Parsing fills jsonRowHandler, whose result, headers and rows are copied into fields
            // for onPostExecute.
            xmlReader.parse(source);
            details = jsonRowHandler.result;
            messages = jsonRowHandler.headers;
            rows = jsonRowHandler.rows;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


        try
        {
            if(!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();


            // Removing an entry shifts the next row into index i, so i is decremented to recheck
            // that index. For example, with rows ["No record found"] and ["X"], index 0 is
            // removed, i goes to -1 then 0, and "X" is checked. A row with no cells throws here
            // and ends in the catch toast.
            for(int i = 0; i < rows.size(); i ++)
            {
                if(rows.get(i)[0].toLowerCase().equalsIgnoreCase("no record found") || rows.get(i)[0].equals(""))
                {
                    rows.remove(i);
                    i--;
                }
            }

            if(rows.size() == 0)
            {
                AppHelper.showToast(this.activity, "No check mecanique fees found");
            }
            else if(rows.size() == 1)
            {
                if(rows.get(0)[0].toLowerCase().equalsIgnoreCase("no record found") || rows.get(0)[0].equals(""))
                {
                    AppHelper.showToast(this.activity, "No check mecanique fees found");
                    activity.finish();
                }
                else if(rows.get(0)[0].toLowerCase().contains("error"))
                {
                    String err = rows.get(0)[0].toLowerCase(Locale.ENGLISH);
                    if(err.contains("payment already performed"))
                    {
                        AppHelper.showToast(activity, "Mecanique fees already settled for this vehicle");
                    }
                    else if(err.contains("car is locked"))
                    {
                        AppHelper.showToast(activity, "Service not accessible for this vehicle");
                    }
                    else
                    {
                        // Keeps the text after the last hyphen, then after the last en dash; e.g.
                        // "error - code 12 – invalid car" becomes " invalid car". The message
                        // stays lowercased, and a text without either dash is shown whole.
                        String errorMessage = err.split("-")[err.split("-").length - 1];
                        errorMessage = errorMessage.split("\u2013")[errorMessage.split("\u2013").length - 1];
                        AppHelper.showToast(activity, errorMessage);
                    }
                }
                else
                {
                    // A normal single row opens the details screen with the same extras as the
                    // multi-row case.
                    Intent i = new Intent(activity, MecaniqueDetailsActivity.class);
                    i.putExtra("data", rows);
                    i.putExtra("carNumber", carNumber);
                    i.putExtra("carCode", carCode);
                    i.putExtra("yearProduction", yearProduction);
                    activity.startActivity(i);
                }
            }
            else
            {
                // Two or more rows always open the details screen; none of them is checked for an
                // error text.
                Intent i = new Intent(activity, MecaniqueDetailsActivity.class);
                i.putExtra("data", rows);
                i.putExtra("carNumber", carNumber);
                i.putExtra("carCode", carCode);
                i.putExtra("yearProduction", yearProduction);
                activity.startActivity(i);
            }
		}
		catch (Exception ex)
        {
            // Any exception, including null rows, ends in the same toast as an empty result.
            ex.printStackTrace();
            AppHelper.showToast(this.activity, "No check mecanique fees found");
        }

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without a network no dialog is shown, yet the request still runs.
            if(AppHelper.isNetworkAvailable(activity))
            {
                progressDialog  = ProgressHelper.showProgress(activity);
            }
            else
                AppHelper.showNoInternetToast(activity);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
