/*
 * Stand-in for the cn.addapp pickers library (DatePicker), which no registry serves: the calls the
 * app makes, done with Android's own DatePickerDialog.
 */
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

/** Year-month-day picker over android.app.DatePickerDialog. */
public class DatePicker {

    /** Called with the year and with month and day as two digits ("05"). */
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    // Look-only settings of the wheel picker. They are kept but have no effect on the dialog.
    private boolean canLoop = true;
    private boolean wheelModeEnable;
    private int topPadding;
    private boolean weightEnable;
    /** Range and selection; months are 1-based here. A null range end is unlimited. */
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private final Calendar selected = Calendar.getInstance();
    private OnYearMonthDayPickListener onDatePickListener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    public void setRangeStart(int year, int month, int day) {
        rangeStart = date(year, month, day, 0, 0, 0);
    }

    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = date(year, month, day, 23, 59, 59);
    }

    public void setSelectedItem(int year, int month, int day) {
        selected.set(year, month - 1, day);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    /** Opens the dialog at the selected date, limited to the range. */
    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                if (onDatePickListener != null) {
                    onDatePickListener.onDatePicked(String.valueOf(year), twoDigits(month + 1), twoDigits(dayOfMonth));
                }
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (rangeStart != null) {
            dialog.getDatePicker().setMinDate(rangeStart.getTimeInMillis());
        }
        if (rangeEnd != null) {
            dialog.getDatePicker().setMaxDate(rangeEnd.getTimeInMillis());
        }
        dialog.show();
    }

    private static Calendar date(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
