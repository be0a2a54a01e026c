/*
 * Builds a list of branch rows, each showing a name and its number, and opens JabberCallActivity
 * with an address derived from the branch name when a row is tapped. onCreate sets the layout,
 * then setupViews styles the header and background from saved preferences. It then builds two
 * parallel lists of names and numbers and inflates one row per name into branchNumbersLayout. Each
 * row keeps its call address as its view tag, so the click handler needs no index. When
 * AppConstants.isTestMode is set, a tap shows an error dialog instead of starting a call.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.jabber.JabberCallActivity;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

import java.util.ArrayList;

public class ContactBranchesListCalls extends GlobalActivity implements View.OnClickListener {
    Activity activity = this;
    RelativeLayout headerLayout,mainLayout;
    LinearLayout backButton;
    LinearLayout branchNumbersLayout;
    /**
     * Parallel lists: the entry at index i of branchNumbers is the number shown beside the name at
     * index i of branchNames, so both must keep the same length and order.
     */
    ArrayList<String> branchNames,branchNumbers;
    /**
     * Filled from the "extension" intent extra in setupViews and holds an empty string until then.
     */
    String extension="";

    private void setupViews() {

        Bundle bundle = getIntent().getExtras();
        // setupViews expects the activity to have been started with an extras bundle on its
        // intent.
        extension = bundle.getString("extension");

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // The preference holds a drawable resource id stored as text, so it must parse as an int;
        // a non-numeric value makes parseInt throw while the screen is being set up.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        branchNumbersLayout=(LinearLayout)findViewById(R.id.brancheNumbersLin);

        branchNames = new ArrayList<>();
        branchNumbers = new ArrayList<>();

        branchNames.add("Accaoui");
        branchNames.add("Achrafieh");
        branchNames.add("Bar Elias");
        branchNames.add("Batroun");
        branchNames.add("Bechara El Khoury");
        branchNames.add("Bir Hassan");
        branchNames.add("Chyah");
        branchNames.add("Dahr El-Ain - Koura");
        branchNames.add("Dbayeh");
        branchNames.add("Dekwaneh");
        branchNames.add("Dora");
        branchNames.add("Bourj-Hammoud");
        branchNames.add("Galaxy");
        branchNames.add("Gefinor");
        branchNames.add("Geitaoui");
        branchNames.add("Hadat");
        branchNames.add("Halba");
        branchNames.add("Hamra");
        branchNames.add("Hamra - Maamari");
        branchNames.add("Haret Hreik");
        branchNames.add("Hazmieh");
        branchNames.add("Jal El-Dib");
        branchNames.add("Jal El-Dib Centre");
        branchNames.add("Jbeil");
        branchNames.add("Jdita - Chtaura");
        branchNames.add("Jounieh");
        branchNames.add("Jdeideh");
        branchNames.add("Kantari");
        branchNames.add("Khaldeh");
        branchNames.add("Kousba");
        branchNames.add("Lebaa");
        branchNames.add("Mansourieh");
        branchNames.add("Mar Elias");
        branchNames.add("Mar Takla");
        branchNames.add("Mazraa");
        branchNames.add("Mazraat Yachouh");
        branchNames.add("Miziara");
        branchNames.add("Mreijeh");
        branchNames.add("Nabatieh");
        branchNames.add("Rabieh");
        branchNames.add("Reyfoun");
        branchNames.add("Saida");
        branchNames.add("Saida - Boulevard");
        branchNames.add("Saifi");
        branchNames.add("Sami El-Solh");
        branchNames.add("Sin El-Fil");
        branchNames.add("Sioufi");
        branchNames.add("Sodeco");
        branchNames.add("Tripoli - El-Mina");
        branchNames.add("Tripoli - Tebbaneh");
        branchNames.add("Tripoli - Tell");
        branchNames.add("Tripoli - Zehrieh");
        branchNames.add("Tyr");
        branchNames.add("Zahle");
        branchNames.add("Zahle Boulevard");
        branchNames.add("Zghorta");
        branchNames.add("Zouk Mosbeh");



        branchNumbers.add("1001");
        branchNumbers.add("1002");
        branchNumbers.add("1003");
        branchNumbers.add("1004");
        branchNumbers.add("1005");
        branchNumbers.add("1006");
        branchNumbers.add("1007");
        branchNumbers.add("1008");
        branchNumbers.add("1009");
        branchNumbers.add("1010");
        branchNumbers.add("1011");
        branchNumbers.add("1012");
        branchNumbers.add("1013");
        branchNumbers.add("1014");
        branchNumbers.add("1015");
        branchNumbers.add("1016");
        branchNumbers.add("1017");
        branchNumbers.add("1018");
        branchNumbers.add("1019");
        branchNumbers.add("1020");
        branchNumbers.add("1021");
        branchNumbers.add("1022");
        branchNumbers.add("1023");
        branchNumbers.add("1024");
        branchNumbers.add("1025");
        branchNumbers.add("1026");
        branchNumbers.add("1027");
        branchNumbers.add("1028");
        branchNumbers.add("1029");
        // The empty entry keeps the lists aligned: it sits at index 29, the same index as
        // "Kousba", so that row shows no number while every later number still lines up with its
        // name.
        branchNumbers.add("");
        branchNumbers.add("1030");
        branchNumbers.add("1031");
        branchNumbers.add("1032");
        branchNumbers.add("1033");
        branchNumbers.add("1034");
        branchNumbers.add("1035");
        branchNumbers.add("1036");
        branchNumbers.add("1037");
        branchNumbers.add("1038");
        branchNumbers.add("1039");
        branchNumbers.add("1040");
        branchNumbers.add("1041");
        branchNumbers.add("1042");
        branchNumbers.add("1043");
        branchNumbers.add("1044");
        branchNumbers.add("1045");
        branchNumbers.add("1046");
        branchNumbers.add("1047");
        branchNumbers.add("1048");
        branchNumbers.add("1049");
        branchNumbers.add("1050");
        branchNumbers.add("1051");
        branchNumbers.add("1052");
        branchNumbers.add("1053");
        branchNumbers.add("1054");
        branchNumbers.add("1055");
        branchNumbers.add("1056");


        LayoutInflater li =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loops over branchNames and reads branchNumbers with the same index, so a shorter numbers
        // list would throw IndexOutOfBoundsException.
        for (int i=0;i<branchNames.size();i++)

        {

            View v=li.inflate(R.layout.branches_numbers_inf,null);
            TextView branchName=(TextView)v.findViewById(R.id.branchNameTxt);
            TextView branchNumber=(TextView)v.findViewById(R.id.branchNumberTxt);
            branchName.setText(branchNames.get(i));
            branchNumber.setText(branchNumbers.get(i));
            // The tag is the call address: trimmed, lowercased, with hyphens and then spaces
            // removed, so "Dahr El-Ain - Koura" becomes "dahrelainkoura" and "Bar Elias" becomes
            // "barelias".
            v.setTag(branchNames.get(i).trim().toLowerCase().replace("-","").replace(" ",""));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!AppConstants.isTestMode){

                        // The address is read back from the tapped row's tag because the loop
                        // variable i changes each pass and cannot be captured by this listener.
                        String address=(String)v.getTag();
                        // This is the one branch whose sent address differs from its derived tag:
                        // "kousba" is sent as "kosba".
                        if(address.equals("kousba")){
                            address="kosba";
                        }

                        Intent i=new Intent(activity, JabberCallActivity.class);
                        i.putExtra("addressJabber",address);
                        startActivity(i);
                    }
                    else{
                        BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
                    }

                }
            });


            // Rows are appended in list order, so the on-screen order is the order of the add
            // calls above.
            branchNumbersLayout.addView(v);

        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; each branch row has its own
        // anonymous listener.
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                finish();
                break;

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.contact_branches_calls_act);
        setupViews();
    }
}
