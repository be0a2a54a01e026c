/*
 * Dialog fragment with two NumberPickers for choosing a month and a year within configured bounds.
 * Months are 0-based like Calendar.MONTH, so January is 0. The bound setters write static fields,
 * so they must be called before the dialog is created. The value listeners keep the month inside
 * the bounds whenever the year equals the minimum or maximum year. OK reports through a
 * DatePickerDialog.OnDateSetListener.
 */
package com.norletec.application.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.norletec.application.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment {
    int currentYear = 0;
    int currentMonth = 0;
    public boolean usePreviousMonth = false;

    /**
     * Static, so the bounds are shared by every instance and carry over from one dialog to the
     * next. They are 0 until set.
     */
    private static int minMonth, minYear, maxMonth, maxYear;

    /**
     * The range is inclusive at both ends, e.g. (2, 4) gives Mar, Apr, May.
     */
    public String[] getMonthNames(int startMonth, int endMonth) {
        ArrayList<String> monthNameList = new ArrayList<String>();
        for (int i = startMonth; i <= endMonth; i++) {
            monthNameList.add(getMonthName(i));
        }

        String[] monthNameArray = new String[monthNameList.size()];
        for (int i = 0; i < monthNameList.size(); i++) {
            monthNameArray[i] = monthNameList.get(i);
        }

        return monthNameArray;
    }

    /**
     * Must be set before the OK button is pressed, because the click handler calls it without a
     * null check.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        onDateSetListener = listener;
    }

    public void setMaxMonth(int maxMonth) {
        MonthYearPickerDialog.maxMonth = maxMonth;
    }

    public void setMaxYear(int maxYear) {
        MonthYearPickerDialog.maxYear = maxYear;
    }

    public void setMinMonth(int minMonth) {
        MonthYearPickerDialog.minMonth = minMonth;
    }

    public void setMinYear(int minYear) {
        MonthYearPickerDialog.minYear = minYear;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        Calendar calendar = Calendar.getInstance();

        View dialog = inflater.inflate(R.layout.date_picker_dialog, null);
        final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.picker_year);

        // When the range spans a single year, only the months from minMonth to maxMonth are
        // offered.
        if (minYear == maxYear) {
            // Old labels are cleared first so the value range can change before the matching label
            // array is applied.
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(minMonth);
            monthPicker.setMaxValue(maxMonth);
            if (usePreviousMonth) {
                // Preselects the month before the current one, e.g. in March (2) it selects
                // February (1).
                monthPicker.setValue(calendar.get(Calendar.MONTH) - 1);
            } else {
                monthPicker.setValue(calendar.get(Calendar.MONTH));
            }

            monthPicker.setDisplayedValues(getMonthNames(minMonth, maxMonth));
        } else {
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(11);
            if (usePreviousMonth) {
                monthPicker.setValue(calendar.get(Calendar.MONTH) - 1);
            } else {
                monthPicker.setValue(calendar.get(Calendar.MONTH));
            }

            monthPicker.setDisplayedValues(getMonthNames(0, 11));

        }

        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(year);
        // Cached so that each listener can compare the other picker's value against the bounds.
        currentYear = yearPicker.getValue();
        currentMonth = monthPicker.getValue();



        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                currentYear = newVal;
                // Example: with minYear 2020 and minMonth 5, moving to 2020 while February (1) is
                // selected pushes the month to June (5).
                if (newVal == minYear && currentMonth < minMonth) {
                    monthPicker.setValue(minMonth);
                    currentMonth = minMonth;
                }

                if (currentYear == maxYear && currentMonth > maxMonth) {
                    monthPicker.setValue(maxMonth);
                    currentMonth = maxMonth;
                }

            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                currentMonth = newVal;

                // Mirrors the year listener, keeping a month change inside the bounds of the
                // current year.
                if (currentYear == minYear) {
                    if (newVal < minMonth) {
                        monthPicker.setValue(minMonth);
                        currentMonth = minMonth;
                    }

                }

                if (currentYear == maxYear) {
                    if (newVal > maxMonth) {
                        monthPicker.setValue(maxMonth);
                        currentMonth = maxMonth;
                    }
                }
            }
        });


        // Without wrapping, scrolling past December does not jump back to January.
        monthPicker.setWrapSelectorWheel(false);
        yearPicker.setWrapSelectorWheel(false);

        builder.setView(dialog)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reports a null view, the chosen year, the 0-based month and a day of 0.
                        onDateSetListener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ed) {
            ed.printStackTrace();
        }
    }

    /**
     * Values outside 0–11 match no case and return an empty string.
     */
    public static String getMonthName(int nb_month) {
        String month = "";

        switch (nb_month) {
            case 0:
                month = "Jan";
                break;
            case 1:
                month = "Feb";
                break;
            case 2:
                month = "Mar";
                break;
            case 3:
                month = "Apr";
                break;
            case 4:
                month = "May";
                break;
            case 5:
                month = "Jun";
                break;
            case 6:
                month = "Jul";
                break;
            case 7:
                month = "Aug";
                break;
            case 8:
                month = "Sep";
                break;
            case 9:
                month = "Oct";
                break;
            case 10:
                month = "Nov";
                break;
            case 11:
                month = "Dec";
                break;

        }

        return month;
    }

}
