/*
 * Builds a date-and-time entry view from the date_time_set layout and keeps day, month, year, hour
 * and minute as five text parts. The constructor splits a stored "d/m/y/h/min" string into the
 * edit fields. verifyAll reads the fields back, checks their ranges and updates the parts.
 * convertDataToString joins the parts again, so edits only reach its result after verifyAll has
 * run.
 */
package com.alex.clientcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

class DateInput {
    final ScrollView scrollViewAll;
    final EditText editTextDay;
    final EditText editTextMon;
    final EditText editTextYear;
    final EditText editTextHour;
    final EditText editTextMin;
    final TextView textViewOk;
    final TextView textViewCurrent;
    final TextView textViewClean;
    private String day = "";
    private String month = "";
    private String year = "";
    private String hour = "";
    private String min = "";

    DateInput(Context context, String dateData) {
        LayoutInflater inflater = LayoutInflater.from(context);
        scrollViewAll = (ScrollView) inflater.inflate(R.layout.date_time_set, null);

        editTextDay = scrollViewAll.findViewById(R.id.editTextDay);
        editTextMon = scrollViewAll.findViewById(R.id.editTextMon);
        editTextYear = scrollViewAll.findViewById(R.id.editTextYear);
        editTextHour = scrollViewAll.findViewById(R.id.editTextHour);
        editTextMin = scrollViewAll.findViewById(R.id.editTextMin);

        textViewOk = scrollViewAll.findViewById(R.id.textViewDateOk);
        textViewCurrent = scrollViewAll.findViewById(R.id.textViewDateCurrent);
        textViewClean = scrollViewAll.findViewById(R.id.textViewDateClean);

        // A limit of -1 keeps trailing empty parts, so "12/5///" gives five entries. An empty
        // string gives one empty part and leaves the rest at "".
        String[] dateSplit = dateData.split("/", -1);
        int lenSplit = dateSplit.length;
        if (lenSplit > 0) day = dateSplit[0];
        if (lenSplit > 1) month = dateSplit[1];
        if (lenSplit > 2) year = dateSplit[2];
        if (lenSplit > 3) hour = dateSplit[3];
        if (lenSplit > 4) min = dateSplit[4];

        editTextDay.setText(day);
        editTextMon.setText(month);
        editTextYear.setText(year);
        editTextHour.setText(hour);
        editTextMin.setText(min);
    }

    int verifyAll() {
        int iMon, iDay, iHour, iMin;
        // Index 0 is used when the month is empty or not a number (iMon = 0) and allows 31 days.
        // February allows 29 in any year. With month 4 the limit is 30, so day 31 returns
        // DAY_ERROR.
        int[] daysInMonth = {31, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        String input = editTextMon.getText().toString();
        // Returns the first range error it finds. Parts checked before that point are already
        // updated, and later parts keep their old values. Text that is empty or not a number
        // clears the part without an error.
        try {
            iMon = Integer.parseInt(input);
            if ((iMon <= 0) || (iMon > 12)) {
                return StaticFields.MONTH_ERROR;
            } else {
                // Parsing and re-printing drops leading zeros, so "05" is stored as "5".
                month = String.valueOf(iMon);
            }
        } catch (NumberFormatException nfe) {
            iMon = 0;
            month = "";
        }
        input = editTextDay.getText().toString();
        try {
            iDay = Integer.parseInt(input);
            if ((iDay <= 0) || (iDay > daysInMonth[iMon])) {
                return StaticFields.DAY_ERROR;
            } else {
                day = String.valueOf(iDay);
            }
        } catch (NumberFormatException nfe) {
            day = "";
        }
        // The year is stored as typed, with no check.
        year = editTextYear.getText().toString();


        input = editTextHour.getText().toString();
        try {
            iHour = Integer.parseInt(input);
            if ((iHour < 0) || (iHour > 23)) {
                return StaticFields.HOUR_ERROR;
            } else {
                hour = String.valueOf(iHour);
            }
        } catch (NumberFormatException nfe) {
            hour = "";
        }

        input = editTextMin.getText().toString();
        try {
            iMin = Integer.parseInt(input);
            if ((iMin < 0) || (iMin > 59)) {
                return StaticFields.MIN_ERROR;
            } else {
                min = String.valueOf(iMin);
            }
        } catch (NumberFormatException nfe) {
            min = "";
        }

        // If only one of hour and minute is given, the other becomes "0". For example, hour "9"
        // with an empty minute gives ".../9/0".
        if (!hour.isEmpty() && min.isEmpty()) min = "0";
        if (!min.isEmpty() && hour.isEmpty()) hour = "0";

        // -1 means every field passed its check.
        return -1;
    }

    String convertDataToString() {
        // When every part is empty, the result is "" rather than "////".
        if (day.isEmpty() && month.isEmpty() && year.isEmpty() && hour.isEmpty() && min.isEmpty()) {
            return "";
        }
        return day + "/" + month + "/" + year + "/" + hour + "/" + min;
    }
}
