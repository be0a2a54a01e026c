/*
 * Loads the user's credit cards and either lets the user pick one from a spinner or opens the
 * details of a preselected card directly. doInBackground posts a SELECTION enquiry and keeps the
 * parsed rows. onPostExecute drops placeholder rows, puts a blank row at position 0, and matches
 * selectedCard against a column chosen by matchByCardNo. A match, or any later spinner pick past
 * position 0, starts a CreditCardDetailTask for that row and its position. selectedCard must be
 * non-null, since onPostExecute trims it.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.CardSpinnerAdapter;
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
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CreditCardListTask
  extends BusyAsyncTask
  implements View.OnClickListener
{
  AccountSummary cardInfo;
  ArrayList<String> cardHeaders;
  /**
   * Each row is a String array whose columns 0, 1 and 4 are compared with selectedCard; the list
   * is null until a reply has been parsed.
   */
  ArrayList<String[]> cardRows;
  Spinner cardSpinner;
  Activity activity;
  ACProgressFlower progressDialog;
  /**
   * When true, selectedCard without hyphens is compared with column 0; otherwise selectedCard as
   * given is compared with another column.
   */
  boolean matchByCardNo;
  String userId;
  String selectedCard;
  
  /**
   * The spinner is looked up here, so the activity's layout must contain creditCardsSpinner.
   */
  public CreditCardListTask(Activity activity, String selectedCard, boolean matchByCardNo)
  {
    this.activity = activity;
    this.selectedCard = selectedCard;
    this.matchByCardNo = matchByCardNo;
    this.cardSpinner = ((Spinner)activity.findViewById(R.id.creditCardsSpinner));
    if (!AppPreferences.getInstance(activity).isSms()) {
      this.userId = LoginTask3.getUserName();
    } else {
      this.userId = LoginTask2.getUsername();
    }
  }
  
  protected String doInBackground(Void... params)
  {
    try
    {
      String url = VersionCheckTask.getApiUrl();
      JsonRowHandler rowHandler = new JsonRowHandler();
      // Uses the same enquiry name as CreditCardDetailTask, but with SELECTION instead of DRILL
      // and with no card index.
      List<NameValuePair> requestParams = new ArrayList<NameValuePair>(Arrays.asList(
        new BasicNameValuePair[] { new BasicNameValuePair("method", "post"), new BasicNameValuePair("requestType", "OFS.ENQUIRY"), new BasicNameValuePair("routineName", "OS.GET.COMPOSITE.SCREEN.XML"), new BasicNameValuePair("routineArgs", "NONE"), new BasicNameValuePair("command", "globusCommand"), new BasicNameValuePair("enqname", "BLF.E.AI.SETTLE.UNPAID"), new BasicNameValuePair("enqaction", "SELECTION"), new BasicNameValuePair("user", this.userId) }));
      String response = CookieStore2.postRequest(this.activity, url, requestParams, AppPreferences.getInstance(this.activity).isSms(), this, new CreditCardListTask(this.activity,this.selectedCard,this.matchByCardNo));

      SAXParserFactory factoryc = SAXParserFactory.newInstance();
        
        SAXParser saxParserc = factoryc.newSAXParser();
        XMLReader xmlReader = saxParserc.getXMLReader();
        
        // External entities are turned off so the parser loads no outside content that the reply
        // names.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      xmlReader.setContentHandler(rowHandler);
      InputSource inputSource = new InputSource();
      inputSource.setEncoding("UTF-8");
      inputSource.setCharacterStream(new StringReader(response));
      xmlReader.parse(inputSource);
      this.cardInfo = rowHandler.result;
      this.cardHeaders = rowHandler.headers;
      this.cardRows = rowHandler.rows;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Runs on the UI thread. If doInBackground failed, cardRows is null, the first size call throws,
   * and the catch shows the no-cards toast.
   */
  protected void onPostExecute(String result)
  {
    super.onPostExecute(result);
    try
    {
      if (!this.activity.isFinishing() && this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
      boolean matchedCard = false;
      // Removes rows whose first column is empty or reads "no record found" in any case. The index
      // steps back after each removal so the row shifted into that slot is checked too; for rows
      // A, empty, B, the empty row goes at i 1 and B is then checked at i 1.
      for (int i = 0; i < this.cardRows.size(); i++) {
        if ((this.cardRows.get(i)[0].toLowerCase().equalsIgnoreCase("no record found")) || (this.cardRows.get(i)[0].equals(""))) {
          this.cardRows.remove(i);
          i--;
        }
      }
      // blank first row serves as the spinner's placeholder entry
      String[] emptyRow = new String[7];
      for (int i = 0; i < 7; i++) {
        emptyRow[i] = "";
      }
      // Every real card now sits one position later, so a row's position in cardRows and in the
      // spinner is the index passed to CreditCardDetailTask.
      this.cardRows.add(0, emptyRow);
      if (this.cardRows.size() != 0) {
        // A size of one means only the blank placeholder is left and every server row was filtered
        // out; its first column is empty, so the toast-and-finish branch runs.
        if (this.cardRows.size() == 1) {
          if ((this.cardRows.get(0)[0].toLowerCase().equalsIgnoreCase("no record found")) || (this.cardRows.get(0)[0].equals("")))
          {
            AppHelper.showToast(this.activity, "No Credit Cards Found");
            this.activity.finish();
          }
          else if (this.selectedCard.trim().isEmpty())
          {
            CardSpinnerAdapter adapter = new CardSpinnerAdapter(this.cardRows, this.activity);
            this.cardSpinner.setAdapter(adapter);
          }
          else
          {
            if (!this.matchByCardNo) {
              for (int i = 0; i < this.cardRows.size(); i++) {
                if (this.selectedCard.equals(this.cardRows.get(i)[1]))
                {
                  new CreditCardDetailTask(this.activity, this.cardRows.get(i), i).execute(new Void[0]);
                  matchedCard = true;
                  break;
                }
              }
            } else {
              for (int i = 0; i < this.cardRows.size(); i++) {
                if (this.selectedCard.replace("-", "").equals(this.cardRows.get(i)[0]))
                {
                  new CreditCardDetailTask(this.activity, this.cardRows.get(i), i).execute(new Void[0]);
                  matchedCard = true;
                  break;
                }
              }
            }
            if (!matchedCard)
            {
              CardSpinnerAdapter adapter = new CardSpinnerAdapter(this.cardRows, this.activity);
              this.cardSpinner.setAdapter(adapter);
            }
          }
        }
        else if (this.selectedCard.trim().isEmpty())
        {
          CardSpinnerAdapter adapter = new CardSpinnerAdapter(this.cardRows, this.activity);
          this.cardSpinner.setAdapter(adapter);
        }
        else
        {
          // With real cards present, matching uses column 4 by default, or column 0 against
          // selectedCard with hyphens removed; for example, 1234-5678 is compared as 12345678. The
          // first match starts the detail task and ends the search.
          if (!this.matchByCardNo) {
            for (int i = 0; i < this.cardRows.size(); i++) {
              if (this.selectedCard.equals(this.cardRows.get(i)[4]))
              {
                new CreditCardDetailTask(this.activity, this.cardRows.get(i), i).execute(new Void[0]);
                matchedCard = true;
                break;
              }
            }
          } else {
            for (int i = 0; i < this.cardRows.size(); i++) {
              if (this.selectedCard.replace("-", "").equals(this.cardRows.get(i)[0]))
              {
                new CreditCardDetailTask(this.activity, this.cardRows.get(i), i).execute(new Void[0]);
                matchedCard = true;
                break;
              }
            }
          }
          // When no row matches, the spinner is filled so the user can choose a card.
          if (!matchedCard)
          {
            CardSpinnerAdapter adapter = new CardSpinnerAdapter(this.cardRows, this.activity);
            this.cardSpinner.setAdapter(adapter);
          }
        }
      }
      else
      {
        AppHelper.showToast(this.activity, "No Credit Cards Found");
      }
      // The listener is set after every branch, including one that has already started a detail
      // task.
      this.cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
          // Position 0 is the blank placeholder, so selecting it starts nothing.
          if (position != 0)
          {
            // The selected row's text is then set to opaque black.
            new CreditCardDetailTask(CreditCardListTask.this.activity, CreditCardListTask.this.cardRows.get(position), position).execute(new Void[0]);
            ((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);
          }
        }
        
        public void onNothingSelected(AdapterView<?> parent) {}
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      AppHelper.showToast(this.activity, "No Credit Cards Found");
    }
  }
  
  public void onClick(View view)
  {
    view.getId();
  }
  
  /**
   * When offline, only the toast is shown. The enquiry still runs and progressDialog stays null,
   * which onPostExecute checks.
   */
  protected void onPreExecute()
  {
    super.onPreExecute();
    try
    {
      if (AppHelper.isNetworkAvailable(this.activity))
      {
        this.progressDialog = ProgressHelper.showProgress(this.activity);
        return;
      }
      AppHelper.showNoInternetToast(this.activity);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
