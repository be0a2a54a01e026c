/*
 * Renders an Ogero invoice passed in through the Intent and builds a text version of it to share
 * or save. populateInvoice inflates one row per invoice item into the second body and one row per
 * key/value pair into the first body. It then walks both sets of inflated rows to collect their
 * text into totalHtml and detailsHtml. Those strings become shareHtml and shareText, which the
 * share button passes to SaveOrShareDialogFragment. After a storage permission grant, shareText
 * and periodText are passed to AppHelper.saveTextFile.
 */
package com.norletec.application.ebanking_activities.services;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.SaveOrShareDialogFragment;
import com.norletec.application.model.InvoiceItem;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class OgeroInvoiceResultsActivity extends GlobalLogoutActivity implements View.OnClickListener
{
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int STORAGE_PERMISSION_REQUEST = 444;
    LinearLayout backLayout;
    RelativeLayout headerLayout;
    RelativeLayout rootLayout;
    LinearLayout firstBodyLayout,secondBodyLayout;
    ArrayList<InvoiceItem> items;
    ArrayList<String> keys;
    ArrayList<String> values;
    Activity activity = this;
    /**
     * shareHtml and shareText are filled only at the end of populateInvoice, so the share button
     * sends empty strings if populateInvoice did not finish.
     */
    String shareHtml = "";
    String shareText = "";
    String detailsHtml = "";
    String totalHtml ="";
    /**
     * Formatted billing period, set only when a key containing "Period" parses. Used as an
     * argument when sharing or saving.
     */
    String periodText ="";
    TextView shareButton;

    /**
     * Assumes the Intent carries all three extras and that keys and values are parallel lists,
     * with values.get(i) belonging to keys.get(i). A shorter values list throws
     * IndexOutOfBoundsException.
     */
    private void populateInvoice()
    {
        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        shareButton = findViewById(R.id.shareBtn);
        SpannableString content = new SpannableString("Share Invoice");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        shareButton.setText(content);
        shareButton.setOnClickListener(this);
        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        firstBodyLayout = findViewById(R.id.bodyLin1);
        secondBodyLayout = findViewById(R.id.bodyLin2);
        items = (ArrayList<InvoiceItem>) getIntent().getExtras().getSerializable("ogeroArray");
        keys = (ArrayList<String>) getIntent().getExtras().getSerializable("ogeroKeys");
        values = (ArrayList<String>) getIntent().getExtras().getSerializable("ogeroVals");
        // In these item rows the amount goes into keyTxt and the label plus " :" into valTxt. The
        // detailsHtml loop below relies on that placement.
        for (int i = 0; i < items.size(); i++)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.ogero_inf, null);
            TextView keyView = view.findViewById(R.id.keyTxt);
            TextView value = view.findViewById(R.id.valTxt);
            View line = view.findViewById(R.id.view1);
            keyView.setTextColor(Color.BLACK);
            keyView.setText(AppHelper.formatIntegerGrouping(items.get(i).getAmount()));
            value.setText(items.get(i).getLabel()+" :");
            // Hides the divider under the last row only.
            if (i == items.size() - 1)
            {
                line.setVisibility(View.GONE);
            }
            secondBodyLayout.addView(view);
        }
        for (int i = 0; i < keys.size(); i++)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.ogero_inf, null);
            TextView key = view.findViewById(R.id.keyTxt);
            TextView value = view.findViewById(R.id.valTxt);
            View line = view.findViewById(R.id.view1);
            key.setText(keys.get(i));
            // The key text chooses the formatting. Keys are tested in order (Amount, then Period,
            // then Number), so a key containing both "Amount" and "Number" is formatted as an
            // amount.
            if(keys.get(i).contains("Amount"))
            {
                value.setText(AppHelper.formatThousands(values.get(i)));
            }
            else if(keys.get(i).contains("Period"))
            {
                try
                {
                    String period = "";
                    // length - (length - 4) is always 4, so this is substring(4). For a
                    // six-character value such as "123407", the characters "07" become month 7's
                    // name and the first four characters "1234" follow. The result is "<month
                    // name> - 1234".
                    period += AppHelper.monthName(Integer.parseInt(values.get(i).substring(values.get(i).length() - (values.get(i).length() - 4))));
                    period = period+" - "+(values.get(i).substring(0,values.get(i).length() - 2));
                    value.setText(period);
                    periodText = period;
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }

            }
            else if(keys.get(i).contains("Number"))
            {
                try
                {
                    // Splits the value into groups of 2, 3 and 3 characters. For example,
                    // "12345678" becomes "12 345 678". A value shorter than 8 characters throws
                    // and shows unformatted.
                    String s = values.get(i).substring(0,2)+" "+values.get(i).substring(2,5)+" "+values.get(i).substring(5,8);
                    value.setText(s);
                }
                catch (Exception e)
                {
                    value.setText(values.get(i));
                    e.printStackTrace();
                }
            }
            else
            {
                value.setText(values.get(i));
            }
            if (i == keys.size() - 1)
            {
                line.setVisibility(View.GONE);
            }
            firstBodyLayout.addView(view);
        }
        // Reads the text back from the inflated item rows. It assumes each row's nested
        // LinearLayout holds the value text at child 0 and the label at child 1. Each line comes
        // out as "label : amount" with the colon taken off the label.
        for (int j=0;j<secondBodyLayout.getChildCount();j++)
        {
           LinearLayout hotelLayout = (LinearLayout)secondBodyLayout.getChildAt(j);
           for(int k = 0; k<hotelLayout.getChildCount();k++)
           {
               if(hotelLayout.getChildAt(k) instanceof LinearLayout)
               {
                   LinearLayout childLin = (LinearLayout) hotelLayout.getChildAt(k);
                   detailsHtml += ((TextView)childLin.getChildAt(1)).getText().toString().replace(":", "")+" : "+((TextView)childLin.getChildAt(0)).getText()+"<br>";
               }
           }
        }

        // Same walk over the key/value rows, but the two texts are joined with no separator. Each
        // row ends with "<br>".
        for(int i = 0; i<firstBodyLayout.getChildCount();i++)
        {
            LinearLayout hotelLayout = (LinearLayout)firstBodyLayout.getChildAt(i);
            for(int j = 0; j<hotelLayout.getChildCount();j++)
            {
                if(hotelLayout.getChildAt(j) instanceof LinearLayout)
                {
                    LinearLayout lin = (LinearLayout)hotelLayout.getChildAt(j);
                        totalHtml += ((TextView)lin.getChildAt(0)).getText()+""+((TextView)lin.getChildAt(1)).getText()+"<br>";

                }
            }
        }
        shareHtml = "<br>"+"<h3>Total Invoice :</h3>"+totalHtml+"<br>"+"<h3>Invoice Details :</h3>"+detailsHtml;
        // Plain-text twin of shareHtml: the "<br>" tags become newlines and the headings become
        // text lines.
        shareText = "\n\nTotal Invoice :\n\n"+totalHtml.replace("<br>","\n")+"\nInvoice Details :\n\n"+detailsHtml.replace("<br>","\n");
    }

    /**
     * Asks for external storage write permission, only on API 16 and above. The answer arrives in
     * onRequestPermissionsResult with STORAGE_PERMISSION_REQUEST.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    STORAGE_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backBtn:
                finish();
            break;
            case R.id.shareBtn:
                // In test mode sharing is blocked with an error dialog instead of the
                // save-or-share dialog.
                if(!AppConstants.isTestMode)
                {
                    SaveOrShareDialogFragment dialogFragment = SaveOrShareDialogFragment.newInstance(shareHtml,shareText,periodText);
                    dialogFragment.show(getFragmentManager(), "ShareOrSaveDialog_Fragment");
                }
                else
                {
                    BankingUtils.showErrorDialog(activity,"","This option is not available for demo account");
                }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ogero_invoice_res_act);
        populateInvoice();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        AppHelper.saveTextFile(activity,"Example Bank Ogero Bills",periodText,shareText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppHelper.showToast(activity,"You have to Enable Storage Permission");
                }
                return;
            }
        }
    }
}
