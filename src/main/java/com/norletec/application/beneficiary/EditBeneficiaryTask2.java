/*
 * Loads one pending beneficiary from the server, shows it in the matching edit form and, when the
 * commit button is pressed, checks the form and starts a BeneficiarySubmitTask with its values.
 * doInBackground posts an enquiry built from the customer and beneficiary ids and parses the same
 * XML reply twice: once into a TransactionResult for the type, and once into TransferDetails for
 * the field values. onPostExecute and onClick then read those fields on the UI thread to choose
 * between the BLF and non-BLF layouts and their checks. The non-BLF path casts the activity to
 * EditPendingBeneficiaryActivity, reading and writing its BIC, sort code and country fields.
 * Building an instance binds the commit and add-field buttons to it, so the buttons are bound back
 * to this instance after the second instance is created.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.beneficiaries.EditPendingBeneficiaryActivity;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Acts both as the loading task and as the click listener for the edit screen, so the state a run
 * fills in is exactly what the commit handler later reads.
 */
public class EditBeneficiaryTask2 extends BusyAsyncTask implements View.OnClickListener {
    EditText relationInput;
    EditText bankName1Input;
    EditText bankName2Input;
    EditText bankBranchInput;
    EditText bankStreetInput;
    EditText bankTownInput;
    TextView bicLabel;
    TextView bicText;
    TextView sortCodeText;
    TextView sortCodeLabel;
    TextView bankCountryText;
    TextView bankCountryLabel;
    String[] countryCodes;
    EditText transferDescInput;
    ACProgressFlower progressDialog;
    /**
     * Set from the ResponseHandler after parsing; only its type is used, to decide
     * isBlfBeneficiary.
     */
    TransactionResult beneficiaryDetails;
    /**
     * Field values parsed from the reply. It is null until doInBackground gets this far and is
     * reset to null on any exception there; onPostExecute and onClick both treat null as a failed
     * load.
     */
    TransferDetails beneficiaryInfo;
    String beneficiaryId = "";
    String statusText = "";
    String customerId = "";
    String beneficiaryType = "";
    /**
     * Starts true, so an instance whose doInBackground never ran treats the beneficiary as BLF.
     */
    boolean isBlfBeneficiary = true;
    Activity activity;
    /**
     * Sent as the user parameter of the enquiry.
     */
    String userId;
    LinearLayout benefLayout;
    LinearLayout nonBenefLayout;
    RelativeLayout commitButton;
    TextView confTitle;
    TextView nonConfTitle;
    EditText personNameInput;
    EditText blfAccountInput;
    EditText firstNameVal;
    EditText lastNameVal;
    EditText relationVal;
    EditText transferDescVal;
    EditText contactNumVal;
    EditText accNumberInput;
    EditText firstNameInput;
    EditText lastNameInput;
    EditText address1Input;
    EditText address2Input;
    ImageView addFieldButton;
    /**
     * Second instance created in onPreExecute and passed to CookieStore2.postRequest along with
     * this one.
     */
    EditBeneficiaryTask2 editBeneficiaryTask;

    /**
     * Looks up views in the activity's current layout, so it has to run after that layout is set.
     * A missing commit or add-field view gives a null and the listener call fails.
     */
    public EditBeneficiaryTask2(Activity activity, String beneficiaryId, String customerId) {
        super();

        this.activity = activity;
        this.beneficiaryId = beneficiaryId;
        this.customerId = customerId;
        // The user name comes from LoginTask3 unless the SMS preference is set, in which case
        // LoginTask2 supplies it; the same flag is also passed to the request helper.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }

        // Initialize Beneficiary Layouts
        benefLayout = (LinearLayout) activity.findViewById(R.id.editBenefLin);
        nonBenefLayout = (LinearLayout) activity.findViewById(R.id.editNonBenefLin);
        commitButton = (RelativeLayout) activity.findViewById(R.id.commitBtn);
        // Registering here means each new instance takes the commit button over from any earlier
        // one.
        commitButton.setOnClickListener(this);
        confTitle = (TextView) activity.findViewById(R.id.edit_conf_title);
        nonConfTitle = (TextView) activity.findViewById(R.id.edit_non_conf_title);

        // Beneficiary UI elements
        personNameInput = (EditText) activity.findViewById(R.id.personName);
        // Opaque white in ARGB form.
        personNameInput.setTextColor(0xFFFFFFFF);
        blfAccountInput = (EditText) activity.findViewById(R.id.BLFAccVal);
        firstNameVal = (EditText) activity.findViewById(R.id.firstNameVal);
        lastNameVal = (EditText) activity.findViewById(R.id.lastNameVal);
        relationVal = (EditText) activity.findViewById(R.id.relationVal);
        transferDescVal = (EditText) activity.findViewById(R.id.transfDescVal);
        contactNumVal = (EditText) activity.findViewById(R.id.benefContactNumVal);

        //Non BLF UI Elements
        accNumberInput = (EditText) activity.findViewById(R.id.accNumberInput);
        firstNameInput = (EditText) activity.findViewById(R.id.firstNameInput);
        lastNameInput = (EditText) activity.findViewById(R.id.lastNameInput);
        address1Input = (EditText) activity.findViewById(R.id.address1Input);
        address2Input = (EditText) activity.findViewById(R.id.address2Input);
        addFieldButton = (ImageView) activity.findViewById(R.id.addFieldBtn);
        addFieldButton.setOnClickListener(this);
        bindBankFields();
    }

    /**
     * Binds the relation, bank and transfer-field inputs, which only the non-BLF path fills and
     * reads.
     */
    private void bindBankFields() {
        relationInput = (EditText) activity.findViewById(R.id.relationInput);
        bankName1Input = (EditText) activity.findViewById(R.id.bankName1Input);
        bankName2Input = (EditText) activity.findViewById(R.id.bankName2Input);
        bankBranchInput = (EditText) activity.findViewById(R.id.bankBranchInput);
        bankStreetInput = (EditText) activity.findViewById(R.id.bankStreetInput);
        bankTownInput = (EditText) activity.findViewById(R.id.bankTownInput);

        transferDescInput = (EditText) activity.findViewById(R.id.transfDescInput);
    }

    /**
     * Runs off the UI thread, only sets fields and always returns null, leaving all view work to
     * onPostExecute. Any failure, in the request, either parse or a null type, ends in the catch
     * with beneficiaryInfo null.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            String protCom;
            String address = VersionCheckTask.getApiUrl();
            List<NameValuePair> extraInputs;
            ResponseHandler responder = new ResponseHandler();
            BeneficiaryXmlHandler beneficiaryHandler = new BeneficiaryXmlHandler();
            String postMethod = "post";
            String requestType = "OFS.ENQUIRY";
            String drillValue = "2";
            String connector = "_";
            // With customer id C1 and beneficiary id B7 this gives 2_C1_B7.
            String routineArgs = drillValue + connector + customerId + connector + beneficiaryId;
            String globusCommand = "globusCommand";
            String nameArg = "";
            String enqArg = "BLF.AI.BEN.LCL.OVERVIEW.NAU";
            String saveChanges = "YES";
            String drillVersion = "WVERSION";
            String drillAction = "DRILL";
            // Names and values are paired by index, so both arrays must keep the same length and
            // order. For example, enqaction takes drillAction ("DRILL") and drillaction takes
            // drillVersion ("WVERSION").
            String[] UpdatePlaceDef = {"method", "requestType", "routineArgs", "command", "name", "enqname", "enqaction", "user", "savechanges", "drillaction"};
            String[] UpdatePParamsDef = {postMethod, requestType, routineArgs, globusCommand, nameArg, enqArg, drillAction, userId, saveChanges, drillVersion};
            extraInputs = new ArrayList<>();
            // Zips the two arrays into the form parameters of the POST.
            for (int i = 0; i < UpdatePlaceDef.length; i++) {
                extraInputs.add(new BasicNameValuePair(UpdatePlaceDef[i], UpdatePParamsDef[i]));
            }

            // A second instance of this task, built in onPreExecute, is handed to the request helper together with this one
            protCom = CookieStore2.postRequest(activity, address, extraInputs, AppPreferences.getInstance(activity).isSms(), this, editBeneficiaryTask);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();
            // With external general and parameter entities turned off, the parser does not fetch
            // outside resources named in the reply.
            final String FEATURE = "http://xml.org/sax/features/external-general-entities";
            reader.setFeature(FEATURE, false);
            final String FEATURE1 = "http://xml.org/sax/features/external-parameter-entities";
            reader.setFeature(FEATURE1, false);
            reader.setContentHandler(responder);
            InputSource inputSource = new InputSource();
            // The encoding hint has no effect when a character stream is supplied, because the
            // reply is already decoded text.
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(protCom));
            reader.parse(inputSource);

            // The second pass uses a new parser and its own StringReader over the same reply,
            // because the first reader has already used up its stream.
            SAXParserFactory factory1 = SAXParserFactory.newInstance();
            SAXParser saxParser1 = factory1.newSAXParser();
            XMLReader reader1 = saxParser1.getXMLReader();
            reader1.setFeature(FEATURE, false);
            reader1.setFeature(FEATURE1, false);
            reader1.setContentHandler(beneficiaryHandler);
            InputSource inputSource1 = new InputSource();
            inputSource1.setEncoding("UTF-8");
            inputSource1.setCharacterStream(new StringReader(protCom));
            reader1.parse(inputSource1);
            protCom.length();
            // Both handlers have filled their results by now; if either reply section is absent,
            // the getType call below can fail and the catch clears beneficiaryInfo.
            beneficiaryDetails = responder.transactionResult;
            beneficiaryInfo = beneficiaryHandler.transferDetails;
            beneficiaryType = beneficiaryDetails.getType();

            // Any type containing "non" in any letter case, such as "Non-BLF", selects the non-BLF
            // form. Every other type, including an empty one, selects BLF.
            if (beneficiaryType.toLowerCase().contains("non")) isBlfBeneficiary = false;
            else isBlfBeneficiary = true;

        } catch (Exception e) {
            e.printStackTrace();
            beneficiaryInfo = null;
        }
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground and copies the parsed values into whichever form
     * matches the type.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Dismissal is skipped when no dialog was shown, as happens when onPreExecute found no
            // network, and when the activity is finishing.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            // Returning here also skips the rebinding at the end. The commit button then stays
            // with the second instance, whose beneficiaryInfo is also null, so taps give this same
            // message.
            if (beneficiaryInfo == null) {
                AppHelper.showMessage(activity, "Unable to load beneficiary details");
                return;
            }

            // The shared getters map differently per form: getAccountOrFirstName fills the BLF
            // account here but the first name in the non-BLF branch, and the next three getters
            // shift the same way.
            if (isBlfBeneficiary) {
                benefLayout.setVisibility(LinearLayout.VISIBLE);
                nonBenefLayout.setVisibility(LinearLayout.GONE);
                // The add-field button is hidden in both branches.
                addFieldButton.setVisibility(LinearLayout.GONE);
                confTitle.setText("Edit BLF Beneficiary");
                // Populate the fields with beneficiary info
                personNameInput.setText(beneficiaryInfo.getPersonName());
                blfAccountInput.setText(beneficiaryInfo.getAccountOrFirstName());
                firstNameVal.setText(beneficiaryInfo.getFirstOrLastName());
                lastNameVal.setText(beneficiaryInfo.getLastNameOrAddress1());
                relationVal.setText(beneficiaryInfo.getRelationOrAddress2());
                transferDescVal.setText(beneficiaryInfo.getTransferDescription());
                contactNumVal.setText(beneficiaryInfo.getContactNumber());
            } else {
                benefLayout.setVisibility(LinearLayout.GONE);
                nonBenefLayout.setVisibility(LinearLayout.VISIBLE);
                addFieldButton.setVisibility(LinearLayout.GONE);
                nonConfTitle.setText("Edit Non BLF Beneficiary");
                //NON BLF FIELDS
                personNameInput.setText(beneficiaryInfo.getPersonName());
                firstNameInput.setText(beneficiaryInfo.getAccountOrFirstName());
                lastNameInput.setText(beneficiaryInfo.getFirstOrLastName());
                accNumberInput.setText(beneficiaryInfo.getAccountNumber());
                address1Input.setText(beneficiaryInfo.getLastNameOrAddress1());
                address2Input.setText(beneficiaryInfo.getRelationOrAddress2());
                // Relation for the non-BLF form comes from its own getter, unlike the BLF form,
                // which uses getRelationOrAddress2.
                relationInput.setText(beneficiaryInfo.getRelation());
                // getTransferFields fills the input that the non-BLF commit sends under fieldsStr.
                transferDescInput.setText(beneficiaryInfo.getTransferFields());
                ((EditPendingBeneficiaryActivity) activity).bicChosenText.setText(beneficiaryInfo.getBic());
                ((EditPendingBeneficiaryActivity) activity).sortCodeChosenText.setText(beneficiaryInfo.getSortCode());
                // The bank name, branch, street and town values also go into the non-BLF bundle.
                // Only bankName1 is required there.
                bankName1Input.setText(beneficiaryInfo.getBankName1());
                bankName2Input.setText(beneficiaryInfo.getBankName2());
                bankBranchInput.setText(beneficiaryInfo.getBankBranch());
                bankStreetInput.setText(beneficiaryInfo.getBankStreet());
                bankTownInput.setText(beneficiaryInfo.getBankTown());

                ((EditPendingBeneficiaryActivity) activity).bankCountryChosenText.setText(beneficiaryInfo.getBankCountryCode());
                ((EditPendingBeneficiaryActivity) activity).countryCode = beneficiaryInfo.getBankCountryCode();
            }
            // Needed because the copy built in onPreExecute took over this listener. Without it,
            // commit clicks reach an instance whose isBlfBeneficiary is still the default true and
            // whose beneficiaryInfo is unset.
            commitButton.setOnClickListener(this);

        } catch (Exception e) {
            // Errors are only logged, so a failure part-way can leave the form partly filled and
            // the commit button still bound to the second instance.
            e.printStackTrace();
        }

    }


    /**
     * Only the commit button id is handled. The add-field button is also bound here, but its
     * clicks match nothing and do nothing.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.commitBtn) {
            // Guards the case where the load failed or this instance never ran.
            if (beneficiaryInfo == null) {
                AppHelper.showMessage(activity, "Unable to load beneficiary details");
                return;
            }

            if (isBlfBeneficiary) {
                // The person name is sent but is not among the required fields, so it may be
                // empty.
                String personName = personNameInput.getText().toString();
                String blfAccount = blfAccountInput.getText().toString();
                String firstName = firstNameVal.getText().toString();
                String lastName = lastNameVal.getText().toString();
                String relation = relationVal.getText().toString();
                String transferDesc = transferDescVal.getText().toString();
                String contactNum = contactNumVal.getText().toString();

                // Only exact empty strings are rejected; text made only of spaces passes.
                if (!blfAccount.equals("") && !firstName.equals("") && !lastName.equals("") && !relation.equals("")
                    && !transferDesc.equals("") && !contactNum.equals("")) {

                    Bundle addBeneficiarybundle = new Bundle();
                    addBeneficiarybundle.putString("personNameStr", personName);
                    addBeneficiarybundle.putString("BLFAccStr", blfAccount);
                    addBeneficiarybundle.putString("firstNameStr", firstName);
                    addBeneficiarybundle.putString("lastNameStr", lastName);
                    addBeneficiarybundle.putString("relationStr", relation);
                    addBeneficiarybundle.putString("transfDescStr", transferDesc);
                    addBeneficiarybundle.putString("benefContactNumStr", contactNum);
                    // The parsed TransferDetails travels with the typed values under
                    // infoMessage_bean, so it must stay Serializable.
                    addBeneficiarybundle.putSerializable("infoMessage_bean", beneficiaryInfo);

                    // Each valid tap starts a new submit task, with true as the BLF flag.
                    new BeneficiarySubmitTask(activity, addBeneficiarybundle, isBlfBeneficiary).execute();
                } else {
                    AppHelper.showMessage(activity, "All fields are mandatory");
                }

            } else {

                // The non-BLF bundle is filled before the checks, so it always holds every field,
                // optional ones included.
                Bundle editBeneficiarybundle = new Bundle();
                String nameInput = personNameInput.getText().toString();
                String accNumberInputStr = accNumberInput.getText().toString();
                String firstNameInputStr = firstNameInput.getText().toString();
                String lastNameInputStr = lastNameInput.getText().toString();
                String address1InputStr = address1Input.getText().toString();
                String address2InputStr = address2Input.getText().toString();
                String relationInputStr = relationInput.getText().toString();
                String bankName1InputStr = bankName1Input.getText().toString();
                String bankName2InputStr = bankName2Input.getText().toString();
                String bankBranchInputStr = bankBranchInput.getText().toString();
                String bankStreetInputStr = bankStreetInput.getText().toString();
                String bankTownInputStr = bankTownInput.getText().toString();

                // BIC and sort code are read from the activity's chosen-value views, which
                // onPostExecute set from the reply.
                String BICChoosenTxtStr = ((EditPendingBeneficiaryActivity) activity).bicChosenText.getText().toString();
                String sortCodeChosenStr = ((EditPendingBeneficiaryActivity) activity).sortCodeChosenText.getText().toString();
                String fieldsStr = transferDescInput.getText().toString();

                editBeneficiarybundle.putString("nameInputStr", nameInput);
                editBeneficiarybundle.putString("accNumberInputStr", accNumberInputStr);
                editBeneficiarybundle.putString("firstNameInputStr", firstNameInputStr);
                editBeneficiarybundle.putString("lastNameInputStr", lastNameInputStr);
                editBeneficiarybundle.putString("address1InputStr", address1InputStr);
                editBeneficiarybundle.putString("address2InputStr", address2InputStr);
                editBeneficiarybundle.putString("relationInputStr", relationInputStr);
                editBeneficiarybundle.putString("bankName1InputStr", bankName1InputStr);
                editBeneficiarybundle.putString("bankName2InputStr", bankName2InputStr);
                editBeneficiarybundle.putString("bankBranchInputStr", bankBranchInputStr);
                editBeneficiarybundle.putString("bankStreetInputStr", bankStreetInputStr);
                editBeneficiarybundle.putString("bankTownInputStr", bankTownInputStr);

                editBeneficiarybundle.putString("BICChoosenTxtStr", BICChoosenTxtStr);
                editBeneficiarybundle.putString("sortCodeChosenStr", sortCodeChosenStr);
                editBeneficiarybundle.putSerializable("fieldsStr", fieldsStr);

                editBeneficiarybundle.putSerializable("infoMessage_bean", beneficiaryInfo);

                // Read from the activity, which onPostExecute set to the reply's bank country
                // code.
                String countryCode = ((EditPendingBeneficiaryActivity) activity).countryCode;
                editBeneficiarybundle.putString("bankCountry_CODE", countryCode);

                // US and CA require a sort code and a country code but no BIC. Any other country
                // requires a BIC and skips the sort code check. In both cases address 2, bank name
                // 2, branch, street and town are optional.
                if (countryCode.equals("US") || countryCode.equals("CA")) {
                    if (!accNumberInputStr.equals("") && !firstNameInputStr.equals("") && !lastNameInputStr.equals("") && !address1InputStr.equals("") && !relationInputStr.equals("")
                        && !bankName1InputStr.equals("") && !sortCodeChosenStr.equals("") && !countryCode.equals("")
                        && !fieldsStr.equals("")) {

                        // isBlfBeneficiary is false on this path, so the submit task gets the
                        // non-BLF flag.
                        new BeneficiarySubmitTask(activity, editBeneficiarybundle, isBlfBeneficiary).execute();

                    } else {
                        AppHelper.showMessage(activity, "Fill all mandatory fields");
                    }

                } else {

                    if (!accNumberInputStr.equals("") && !firstNameInputStr.equals("") && !lastNameInputStr.equals("") && !address1InputStr.equals("") && !relationInputStr.equals("")
                        && !bankName1InputStr.equals("") && !BICChoosenTxtStr.equals("") && !fieldsStr.equals("")) {

                        new BeneficiarySubmitTask(activity, editBeneficiarybundle, isBlfBeneficiary).execute();

                    } else {
                        AppHelper.showMessage(activity, "Fill all mandatory fields");
                    }
                }

            }

        }

    }


    /**
     * Runs on the UI thread before doInBackground; building the second instance here keeps its
     * view lookups on that thread.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The second instance is built here on the UI thread. Its constructor takes over the
            // listeners, so they are set back to this instance.
            editBeneficiaryTask = new EditBeneficiaryTask2(activity, beneficiaryId, customerId);
            commitButton.setOnClickListener(this);
            addFieldButton.setOnClickListener(this);
            // Without a network only the progress dialog is skipped and a message is shown; the
            // task still goes on to doInBackground.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoConnectionMessage(activity);
            }
        } catch (Exception e) {
            // A failure here, including one in the second instance's constructor, is only logged;
            // the task still runs, possibly without a progress dialog or restored listeners.
            e.printStackTrace();
        }
    }
}
