// Stand-in for the pickerview library's com.bruce.pickerview.popwindow.DatePickerPopWin: instead of
// its wheel popup, showPopWin opens a real android.app.DatePickerDialog (years limited to
// minYear..maxYear, buttons with the given texts, colours and size) and reports the picked date as
// (year, month 1-12, day, "yyyy-MM-dd").
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopWin {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private String textConfirm = "Confirm";
        private String textCancel = "Cancel";
        private int btnTextSize = 16;
        private int viewTextSize = 25;
        private int colorCancel = 0xFF999999;
        private int colorConfirm = 0xFF303F9F;
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String text) {
            textConfirm = text;
            return this;
        }

        public Builder textCancel(String text) {
            textCancel = text;
            return this;
        }

        public Builder btnTextSize(int size) {
            btnTextSize = size;
            return this;
        }

        /** Kept for the call chain; the framework date picker draws its own text. */
        public Builder viewTextSize(int size) {
            viewTextSize = size;
            return this;
        }

        public Builder colorCancel(int color) {
            colorCancel = color;
            return this;
        }

        public Builder colorConfirm(int color) {
            colorConfirm = color;
            return this;
        }

        public Builder minYear(int year) {
            minYear = year;
            return this;
        }

        public Builder maxYear(int year) {
            maxYear = year;
            return this;
        }

        public Builder dateChose(String date) {
            dateChose = date;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }

    private final Builder b;

    private DatePickerPopWin(Builder builder) {
        b = builder;
    }

    public void showPopWin(Activity activity) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar chosen = Calendar.getInstance();
        if (b.dateChose != null) {
            try {
                chosen.setTime(format.parse(b.dateChose));
            } catch (ParseException e) {
                // not a yyyy-MM-dd date: start from today
            }
        }
        final DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year, month, day);
                b.listener.onDatePickCompleted(year, month + 1, day, format.format(c.getTime()));
            }
        }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(b.minYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(b.maxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, b.textConfirm, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, b.textCancel, dialog);
        dialog.show();
        style(dialog.getButton(DialogInterface.BUTTON_POSITIVE), b.colorConfirm);
        style(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), b.colorCancel);
    }

    private void style(Button button, int color) {
        if (button != null) {
            button.setTextColor(color);
            button.setTextSize(b.btnTextSize);
        }
    }
}
