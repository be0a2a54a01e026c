/*
 * Shows a full-screen overlay dialog with the user's transfer limits, how much of each limit is
 * still available, and an exchange rate, all fetched through ExchangeRateTask. onViewCreated binds
 * the views, shows a progress indicator, writes an intro sentence from
 * AppConstants.limitsPopupSentence and starts the task. The task's callback hides the progress
 * indicator, uses AppConstants.limitsPopupPeriods to pick which of the daily, weekly and monthly
 * rows to show, and fills them with styled text from the build methods. A transfer button, hidden
 * unless AppConstants.isCircularTransfer is set, opens the accounts transfer screen once the rates
 * have loaded.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norletec.application.R;
import com.norletec.application.accounts.ExchangeRateTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.transfers.TransferNewType151AccountsActivity;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;

import java.util.ArrayList;
import com.bumptech.glide.Glide;

public class LimitDialogFragment extends DialogFragment implements View.OnClickListener {

    Activity activity;
    int overlayColor;
    AppPreferences userSession;
    TextView weeklyLimitTxt, dailyLimitTxt, monthlyLimitTxt, availableDailyTxt, availableWeeklyTxt, availableMonthlyTxt, exchangeRateTxt, infoTxt;
    RelativeLayout progressBar, transferBtn, monthlyLayout, weeklyLayout, dailyLayout;
    ImageView closeBtn, backgroundImage;


    /**
     * Builds "Your " plus subString1 in the first fixed colour plus subString2 in the second.
     * subString2 is shrunk to 70% over characters 8 to 10. Callers pass " limit: " (8 characters)
     * followed by the amount, so the shrink covers the first three characters of the formatted
     * amount. subString2 must have at least 11 characters, or setSpan throws an
     * IndexOutOfBoundsException.
     */
    public SpannableStringBuilder buildYourLimitText(String subString1, String subString2) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString yourTxt = new SpannableString("Your ");
        SpannableString normalTxt1 = new SpannableString(subString1);
        SpannableString normalTxt2 = new SpannableString(subString2);

        normalTxt1.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")), 0, normalTxt1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        normalTxt2.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0, normalTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        normalTxt2.setSpan(new RelativeSizeSpan(0.7f), 8, 11, 0);

        builder.append(yourTxt);
        builder.append(normalTxt1);
        builder.append(normalTxt2);


        return builder;
    }

    /**
     * Concatenates three parts. The first keeps the default colour; the second and third get the
     * same two fixed colours used by buildYourLimitText.
     */
    public SpannableStringBuilder buildThreePartText(String subString1, String subString2, String subString3) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString part1 = new SpannableString(subString1);
        SpannableString part2 = new SpannableString(subString2);
        SpannableString part3 = new SpannableString(subString3);

        part2.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")), 0, part2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        part3.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0, part3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        builder.append(part1);
        builder.append(part2);
        builder.append(part3);


        return builder;
    }

    /**
     * Looks up a drawable by name at runtime and needs activity to be set. Resources.getIdentifier
     * returns 0 when no resource matches.
     */
    public int getDrawableId(String name) {

        return getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    /**
     * Appends subString2 to subString1 with the first three characters of subString2 at 70% size.
     * subString2 needs at least three characters, or setSpan throws.
     */
    public SpannableStringBuilder buildSmallSuffixText(String subString1, String subString2) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString normalTxt1 = new SpannableString(subString1);
        SpannableString normalTxt2 = new SpannableString(subString2);

        normalTxt2.setSpan(new RelativeSizeSpan(0.7f), 0, 3, 0);

        builder.append(normalTxt1);
        builder.append(normalTxt2);


        return builder;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        activity = getActivity();
        try {
            rootView = inflater.inflate(R.layout.limit_dialog, container, true);

        } catch (Exception e) {
            e.printStackTrace();
            rootView = inflater.inflate(R.layout.limit_dialog, container, true);
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        transferBtn = rootView.findViewById(R.id.transferBtn);

        AppHelper.getScreenHeight(activity);


        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);


    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            overlayColor = getResources().getColor(R.color.black_30, activity.getTheme());
        else
            overlayColor = getResources().getColor(R.color.black_30);


        activity = getActivity();

        // Outside touches never cancel the dialog, and the overlay's own click listener below does
        // nothing, so only the close icon or the transfer button closes it.
        getDialog().setCanceledOnTouchOutside(false);

        if (isAdded()) {


            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            view.setLayoutParams(params);
            view.setBackgroundColor(overlayColor);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consume clicks on the overlay without closing the dialog
                }
            });


            userSession = AppPreferences.getInstance(activity);

            infoTxt = view.findViewById(R.id.tvInfo);
            transferBtn = view.findViewById(R.id.transferBtn);

            AppHelper.getScreenHeight(activity);

            // The flag is read only when the view is created; changing it later does not show or
            // hide the button.
            if (!AppConstants.isCircularTransfer) {
                transferBtn.setVisibility(View.GONE);
            }

            progressBar = view.findViewById(R.id.progressBar);

            availableDailyTxt = view.findViewById(R.id.tvAvailableLimit);
            availableMonthlyTxt = view.findViewById(R.id.tvAvailableMonthlyLimit);
            availableWeeklyTxt = view.findViewById(R.id.tvAvailableWeeklyLimit);
            dailyLimitTxt = view.findViewById(R.id.tvDailyLimit);
            monthlyLimitTxt = view.findViewById(R.id.tvMonthlyLimit);
            weeklyLimitTxt = view.findViewById(R.id.tvWeeklyLimit);

            exchangeRateTxt = view.findViewById(R.id.tvExchangeRate);

            backgroundImage = view.findViewById(R.id.ivBackground);


            dailyLayout = view.findViewById(R.id.rlDaily);
            monthlyLayout = view.findViewById(R.id.rlMonthly);
            weeklyLayout = view.findViewById(R.id.rlWeekly);


            try {
                // The background drawable is resolved by name and loaded with Glide. Any failure
                // is only logged, and the image stays as the layout defines it.
                Glide.with(this).load(getDrawableId("bg_draw")).into(backgroundImage);

            } catch (Exception e) {
                e.printStackTrace();
            }


            closeBtn = view.findViewById(R.id.ivCloseBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LimitDialogFragment.this.dismiss();
                }
            });


            // The progress view stays visible until the task reports either a result or an error.
            progressBar.setVisibility(View.VISIBLE);


            try {
                // The text between <red> and </red> is highlighted
                String part1 = AppConstants.limitsPopupSentence.split("<red>")[0];
                // Example: "A <red>B</red> C" gives part1 "A ", part2 "B" and part3 " C".
                // split("</red>")[1] takes only the text up to any second closing tag. If there is
                // no tag, the [1] index throws ArrayIndexOutOfBoundsException, and the catch then
                // shows the plain, unstyled sentence.
                String part3 = AppConstants.limitsPopupSentence.split("</red>")[1];
                String part2 = AppConstants.limitsPopupSentence.split("<red>")[1].split("</red>")[0];

                infoTxt.setText(buildThreePartText(part1, part2, part3));

            } catch (Exception e) {
                e.printStackTrace();

                infoTxt.setText(AppConstants.limitsPopupSentence);
            }


            // The callbacks use the progress view, the rows and the transfer button found above,
            // so those lookups must come before execute.
            new ExchangeRateTask(activity, new ExchangeRateTask.ResultCallback() {
                @Override
                public void onError(Object data) {
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onResult(Object data, Object ratesList) {

                    progressBar.setVisibility(View.GONE);

                    // The first entry of data holds six amounts, as read below: indices 0, 1 and 2
                    // are the daily, weekly and monthly limits, and 3, 4 and 5 are the matching
                    // available amounts. Index 2 of rates feeds the exchange rate line.
                    ArrayList<String[]> subDataList = (ArrayList<String[]>) data;

                    ArrayList<String> rates = (ArrayList<String>) ratesList;

                    // With no pending requests, only the weekly row is shown. Otherwise each row
                    // is shown only if its name is in limitsPopupPeriods.
                    if (AppConstants.limitsPopupPeriods == null || AppConstants.limitsPopupPeriods.isEmpty()) {


                        weeklyLayout.setVisibility(View.VISIBLE);
                        weeklyLimitTxt.setText(buildYourLimitText("weekly", " limit: " + BankingUtils.formatAmountWithCurrency("USD", AppHelper.formatTruncate(subDataList.get(0)[1]))));
                        availableWeeklyTxt.setText(buildSmallSuffixText("Available limit: ", "" + BankingUtils.formatAmountWithCurrency("USD", AppHelper.formatTruncate(subDataList.get(0)[4]))));



                    } else {


                        // Each period name is tested separately with contains, so any combination
                        // of the three rows can appear; rows that are not named keep the
                        // visibility set in the layout.
                        if (AppConstants.limitsPopupPeriods.contains("monthly")) {
                            monthlyLayout.setVisibility(View.VISIBLE);


                            monthlyLimitTxt.setText(buildYourLimitText("monthly", " limit: " + BankingUtils.formatAmountWithCurrency("USD", AppHelper.formatTruncate(subDataList.get(0)[2]))));
                            availableMonthlyTxt.setText(buildSmallSuffixText("Available limit: ", "" + BankingUtils.formatAmountWithCurrency("USD", AppHelper.formatTruncate(subDataList.get(0)[5]))));
                        }

                        if (AppConstants.limitsPopupPeriods.contains("weekly")) {
                            weeklyLayout.setVisibility(View.VISIBLE);


                            weeklyLimitTxt.setText(buildYourLimitText("weekly", " limit: " + BankingUtils.formatAmountWithCurrency("USD", AppHelper.formatTruncate(subDataList.get(0)[1]))));
                            availableWeeklyTxt.setText(buildSmallSuffixText("Available limit: ", "" + BankingUtils.formatAmountWithCurrency("USD", AppHelper.formatTruncate(subDataList.get(0)[4]))));
                        }


                        if (AppConstants.limitsPopupPeriods.contains("daily")) {
                            dailyLayout.setVisibility(View.VISIBLE);


                            dailyLimitTxt.setText(buildYourLimitText("daily", " limit: " + BankingUtils.formatAmountWithCurrency("USD", AppHelper.formatTruncate(subDataList.get(0)[0]))));
                            availableDailyTxt.setText(buildSmallSuffixText("Available limit: ", "" + BankingUtils.formatAmountWithCurrency("USD", AppHelper.formatTruncate(subDataList.get(0)[3]))));
                        }


                    }


                    // The exchange rate line is written after the limit rows in both branches.
                    exchangeRateTxt.setText(buildSmallSuffixText("Exchange rate: ", "" + BankingUtils.formatAmountWithCurrency("LBP", AppHelper.formatTruncate(rates.get(2)))));


                    // The transfer listener is attached only after the rates arrive, so earlier
                    // taps on the button do nothing; on error it is never attached.
                    transferBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(LimitDialogFragment.this.getActivity(), TransferNewType151AccountsActivity.class);
                            intent.putExtra("isPopup", false);

                            // The transfer screen is started with request code 1000 and isPopup
                            // set to false, and then this dialog is dismissed right away.
                            startActivityForResult(intent, 1000);
                            LimitDialogFragment.this.dismiss();
                        }
                    });
                }
            }).execute();


        }
    }


    /**
     * No view in this file registers this fragment as its click listener; each view uses its own
     * anonymous listener.
     */
    @Override
    public void onClick(View v) {


    }
}
