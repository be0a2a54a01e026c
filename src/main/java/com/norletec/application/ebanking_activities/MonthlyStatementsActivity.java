/*
 * Lets the user fetch a monthly PDF statement for a bank account or a credit card. Picking a type
 * runs onStatementTypeChanged, which loads rows into statementRows through EnquiryTask or
 * CardListTask and fills the account spinner. The month picker sets selectedMonth and
 * selectedYear, and the open button appears only once both an entry and a period are chosen.
 * Pressing it requests storage permissions. The permission result then runs downloadStatement,
 * which fetches the bytes with StatementFetchTask, writes them to the cache directory and opens
 * them with openPdf. isCardStatement and selectedIndex decide which row column becomes the
 * account.
 */
package com.norletec.application.ebanking_activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.tasks.CardListTask;
import com.norletec.application.tasks.EnquiryTask;
import com.norletec.application.tasks.StatementFetchTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.MonthYearPickerDialog;
import com.norletec.application.utils.ThreeArgCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class MonthlyStatementsActivity extends GlobalLogoutActivity {

    TextView headerTitle, accountStatementText, chooseAccountText, periodText, hintText, defaultText, choosePeriodText;
    RelativeLayout openStatementButton, chooseAccountButton, chooseAccountRow, choosePeriodButton;
    LinearLayout backButton, defaultLayout;
    RelativeLayout fieldsLayout, progressLayout, mainHeaderLayout;
    View separatorView;
    Spinner accountSpinner, statementTypeSpinner;
    Activity activity;
    ImageView sponsorImage;

    /**
     * Rows from the last account or card load, replaced on each load and indexed by selectedIndex.
     * Account rows use columns 0, 2 and 3; card rows use columns 0, 1 and 2.
     */
    ArrayList<String[]> statementRows = new ArrayList<>();

    /**
     * selectedIndex is -1 until the account spinner reports a position. selectedMonth is 1-based,
     * with January as 1, and both period fields are reset to -1 whenever the statement type
     * changes.
     */
    int selectedIndex = -1, selectedMonth, selectedYear;
    private int currentYear, currentMonth, currentDay;

    /**
     * Chooses the loader, the spinner labels and which row column downloadStatement sends as the
     * account.
     */
    boolean isCardStatement = false;

    public static void openPdf(Context context, String filePath) {
        try {
            File file = new File(filePath);
            Uri fromFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file) : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Only paths containing ".pdf" start a viewer; any other path returns silently. The
            // read grant lets the viewer open the provider URI, and NEW_TASK allows a non-activity
            // context. A failure such as having no installed viewer is reported with a toast.
            if (file.toString().contains(".pdf")) {
                intent.setDataAndType(fromFile, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to open the statement.", Toast.LENGTH_LONG).show();
        }
    }

    private void downloadStatement() {

        String account = "";

        // For cards, column 1 is the account and column 0 is sent as the extra card argument; for
        // accounts, column 0 is the account and the extra argument is empty. The open button is
        // shown only when selectedIndex is at least 1.
        if (isCardStatement)
            account = statementRows.get(selectedIndex)[1];
        else
            account = statementRows.get(selectedIndex)[0];

        StatementFetchTask sft = new StatementFetchTask(activity, account, String.valueOf(selectedMonth), String.valueOf(selectedYear), isCardStatement, isCardStatement ? statementRows.get(selectedIndex)[0] : "", new StatementFetchTask.ResultCallback() {

            @Override
            public void onError(Object error) {
                BankingUtils.showMessageDialog(activity, "", (String) error);
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    byte[] newbytes = (byte[]) result;

                    // The file name embeds the current time as Date.toString text, so each
                    // download gets a new file in the cache directory. Append is false, so an
                    // existing file of that name is overwritten.
                    String filePath = activity.getCacheDir() + "/MonthlyStatements-" + Calendar.getInstance().getTime() + ".pdf";
                    FileOutputStream fileOutput = new FileOutputStream(filePath, false);
                    fileOutput.write(newbytes);
                    fileOutput.flush();
                    fileOutput.close();
                    // A failure in casting, writing or closing is reported as a save error;
                    // openPdf handles its own failures with a toast.
                    openPdf(activity, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    BankingUtils.showMessageDialog(activity, "", "Unable to save the statement.");
                }
            }
        });
        sft.execute();
    }

    private void setupStatementTypeSpinner() {
        final ArrayList<String> monthlyStatementRows = new ArrayList<String>();
        monthlyStatementRows.add(getString(R.string.label_choose_statement_type));
        monthlyStatementRows.add(getString(R.string.label_account_statement));
        monthlyStatementRows.add(getString(R.string.label_credit_card_statement));


        // Position 0 is the prompt label. Types are recognised by comparing the chosen label with
        // the two type strings, so the list order matters only for display.
        ArrayAdapter<String> statementTypesAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, monthlyStatementRows);
        statementTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statementTypeSpinner.setAdapter(statementTypesAdapter);
        statementTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing type shows the chosen label, clears the period, reloads the entries and
                // then refreshes the placeholder. Spinner also calls this once when the adapter is
                // first set, which lands on the prompt.
                accountStatementText.setText(monthlyStatementRows.get(position));
                selectedMonth = -1;
                selectedYear = -1;
                periodText.setText("");

                onStatementTypeChanged(monthlyStatementRows.get(position));
                showPlaceholder(false, getString(R.string.label_pick_a_statement));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void bindViews() {
        openStatementButton = (RelativeLayout) findViewById(R.id.rlOpenStatement);
        chooseAccountButton = (RelativeLayout) findViewById(R.id.rlChooseAccountStatement);
        headerTitle = findViewById(R.id.headerTitle);
        accountStatementText = (TextView) findViewById(R.id.tvAccountStatement);
        chooseAccountRow = (RelativeLayout) findViewById(R.id.rlChooseAccount);
        chooseAccountText = (TextView) findViewById(R.id.tvChooseAccount);
        accountSpinner = findViewById(R.id.chooseAccountSpinner);
        choosePeriodButton = (RelativeLayout) findViewById(R.id.rlChoosePeriod);
        choosePeriodText = (TextView) findViewById(R.id.tvChoosePeriod);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);
        fieldsLayout = findViewById(R.id.rlFields);
        defaultLayout = (LinearLayout) findViewById(R.id.llDefaultScreen);
        statementTypeSpinner = findViewById(R.id.chooseStatementSpinner);

        mainHeaderLayout = findViewById(R.id.mainHeaderRel);

        backButton = findViewById(R.id.backBtn);

        sponsorImage = findViewById(R.id.ivSponsorHead);

        periodText = findViewById(R.id.tvPeriod);

        hintText = findViewById(R.id.tvHint);

        separatorView = findViewById(R.id.viewAccountStatement);

        defaultText = findViewById(R.id.tvDefault);

        headerTitle.setText(getString(R.string.label_check_monthly_statements));
        // The header background is a drawable id stored as a decimal string in preferences.
        // activity must already be set, which onCreate does before calling bindViews.
        mainHeaderLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        sponsorImage.setImageResource(R.drawable.logo);
    }

    private void sharePdf(String filePath) {
        File fileWithinMyDir = new File(filePath);

        Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", fileWithinMyDir);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        activity.startActivity(Intent.createChooser(shareIntent, "Monthly Statements"));
    }

    private void loadAccountStatements() {
        EnquiryTask enquiryTask = new EnquiryTask(activity, new ThreeArgCallback() {
            @Override
            public void accept(Object o, Object o2, Object o3) {
                // o carries the list of rows; the other two callback arguments are ignored.
                final ArrayList<String[]> result = (ArrayList<String[]>) o;

                // No rows, or a single row with a blank account, counts as no data. Unless the
                // result is null, the spinner is still rebuilt from it afterwards.
                if (result == null || result.size() == 0 || result.size() == 1 && result.get(0)[0].isEmpty()) {
                    BankingUtils.showMessageDialog(activity, "", getString(R.string.msg_no_data_to_display));
                    showPlaceholder(true, getString(R.string.msg_no_data_to_display));
                    if (result == null)
                        return;
                }

                statementRows = result;

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity,
                        R.layout.spinner_item, buildAccountLabels(result));
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountSpinner.setAdapter(spinnerArrayAdapter);
                accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner position is used directly as the row index. Because the open
                        // button needs selectedIndex of at least 1, position 0 can never be
                        // downloaded.
                        selectedIndex = position;

                        updateDownloadVisibility();
                        // A row with an empty account shows the "Select" hint; any other row
                        // clears it.
                        if (!statementRows.get(position)[0].isEmpty())
                            hintText.setHint("");
                        else
                            hintText.setHint("Select");


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        enquiryTask.execute();
    }

    private void loadCardStatements() {
        CardListTask cardListTask = new CardListTask(activity, new ThreeArgCallback() {
            @Override
            public void accept(Object o, Object o2, Object o3) {
                final ArrayList<String[]> result = (ArrayList<String[]>) o;


                // Card lists count as empty on column 1, the card account, instead of column 0 as
                // for accounts; otherwise the handling matches loadAccountStatements.
                if (result == null || result.size() == 0 || result.size() == 1 && result.get(0)[1].isEmpty()) {
                    BankingUtils.showMessageDialog(activity, "", getString(R.string.msg_no_data_to_display));
                    showPlaceholder(true, getString(R.string.msg_no_data_to_display));
                    if (result == null)
                        return;
                }

                statementRows = result;

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity,
                        R.layout.spinner_item, buildCardLabels(result));
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                accountSpinner.setAdapter(spinnerArrayAdapter);

                accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedIndex = position;
                        updateDownloadVisibility();
                        if (!statementRows.get(position)[1].isEmpty())
                            hintText.setHint("");
                        else
                            hintText.setHint("Select");


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        });

        cardListTask.execute();
    }

    /**
     * Shows the input fields only when the type label is one of the two statement types and show
     * is false; show true always switches to the placeholder with message. For example, with the
     * prompt label selected, the placeholder appears whatever show is.
     */
    private void showPlaceholder(boolean show, String message) {
        defaultText.setText(message);
        if (accountStatementText.getText().toString().equals(getString(R.string.label_account_statement)) || accountStatementText.getText().toString().equals(getString(R.string.label_credit_card_statement))) {
            fieldsLayout.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
        } else {
            fieldsLayout.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.VISIBLE);
        }

        if (show) {
            fieldsLayout.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateDownloadVisibility() {
        // The button needs both a non-blank period and an entry other than position 0. After a
        // type change periodText is empty, so the button stays hidden until a new month is picked.
        if (!periodText.getText().toString().trim().isEmpty() && selectedIndex >= 1) {
            openStatementButton.setVisibility(View.VISIBLE);
        } else {
            openStatementButton.setVisibility(View.GONE);
        }
    }

    private void showMonthYearPicker() {
        // Calendar.MONTH is zero-based, so currentMonth - 1 is the previous month in the same
        // numbering; it serves as both the upper and the lower month bound. The year range spans
        // last year and this year.
        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        currentMonth = now.get(Calendar.MONTH);
        currentDay = now.get(Calendar.DATE);

        MonthYearPickerDialog mPicker = new MonthYearPickerDialog();
        mPicker.usePreviousMonth = true;

        mPicker.setMaxMonth(currentMonth - 1);
        mPicker.setMinMonth(currentMonth - 1);
        mPicker.setMinYear(currentYear - 1);
        mPicker.setMaxYear(currentYear);

        mPicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int dayOfMonth) {

                // The picker's month is zero-based and is stored plus one, while getMonthName gets
                // the raw value: picking month 2 stores 3 and names month 2. The parameters shadow
                // the fields, hence the qualified assignment.
                MonthlyStatementsActivity.this.selectedMonth = selectedMonth + 1;
                MonthlyStatementsActivity.this.selectedYear = selectedYear;
                periodText.setText(BankingUtils.getMonthName(selectedMonth) + ", " + selectedYear);

                updateDownloadVisibility();
            }
        });

        mPicker.show(activity.getFragmentManager(), "monthYearPickerDialog");
    }

    private ArrayList<String> buildAccountLabels(ArrayList<String[]> result) {
        ArrayList<String> labels = new ArrayList<String>();

        for (int i = 0; i < result.size(); i++) {
            // A row with an empty account becomes an empty label. Other rows read as the account,
            // then column 3 and the formatted amount in brackets: {"A1", "", "2500", "X"} gives
            // "A1 (X " + formatThousands("2500") + ")".
            if (result.get(i)[0].isEmpty())
                labels.add(result.get(i)[0]);
            else {
                String amount = AppHelper.formatThousands(result.get(i)[2]);
                labels.add(result.get(i)[0] + " (" + result.get(i)[3] + " " + amount + ")");
            }
        }

        return labels;
    }

    private ArrayList<String> buildCardLabels(ArrayList<String[]> result) {
        ArrayList<String> labels = new ArrayList<String>();

        for (int i = 0; i < result.size(); i++) {
            // Each card label is built by AppHelper.maskAccount from columns 2 and 1.
            labels.add(AppHelper.maskAccount(result.get(i)[2], result.get(i)[1]));
        }

        return labels;
    }

    private void onStatementTypeChanged(String type) {

        // The old selection is reset before loading; the adapter itself is replaced later, when
        // the load's callback runs.
        accountSpinner.setSelection(0);

        // Each type sets its own separator width in dp: 205, 225 or 240. For the two statement
        // types, isCardStatement is set before the load starts, so later downloads read the right
        // column.
        if (type.equals(getString(R.string.label_account_statement))) {
            chooseAccountText.setText(getString(R.string.label_choose_account));
            separatorView.getLayoutParams().width = AppHelper.dpToPx(activity, 205);

            isCardStatement = false;
            loadAccountStatements();
        } else if (type.equals(getString(R.string.label_credit_card_statement))) {
            separatorView.getLayoutParams().width = AppHelper.dpToPx(activity, 225);

            chooseAccountText.setText(getString(R.string.label_choose_card));

            isCardStatement = true;
            loadCardStatements();
        } else {
            separatorView.getLayoutParams().width = AppHelper.dpToPx(activity, 240);

            showPlaceholder(false, getString(R.string.label_pick_a_statement));
        }

        // By now the month and year have been cleared, so this hides the open button until a new
        // period is picked.
        updateDownloadVisibility();
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        setupStatementTypeSpinner();

        choosePeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthYearPicker();
            }
        });

        // This button opens the statement-type spinner, not the account spinner.
        chooseAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statementTypeSpinner.performClick();
            }
        });

        openStatementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 101 is the value onRequestPermissionsResult checks before starting
                // the download.
                requestStoragePermissions(101);
            }
        });
    }

    public void requestStoragePermissions(int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_statements);

        // activity must be set before bindViews and setListeners, because both pass it to
        // preferences, adapters and tasks.
        activity = this;

        bindViews();
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 101 from the open button is handled; any other code is ignored.
        if (requestCode == 101) {
            // Writing to the cache directory needs no storage permission, so the download runs
            // whatever the user chose.
            downloadStatement();
        }
    }
}
