/*
 * Builds a dialog with two NumberPickers and a "closest time" checkbox. One picker lists dates
 * from today up to timePickerMax seconds ahead; the other lists the 96 quarter-hour slots of a
 * day. The earliest allowed moment is now plus timePickerMin seconds, rounded up to the next
 * quarter hour. That calculation runs at startup, when the box is checked, and when either picker
 * changes while the first date is selected; there it can move the date forward, and in the picker
 * handlers it raises an earlier time to that slot. On OK the selected date's stored day and month
 * and the chosen slot become a Calendar, whose time is saved in seconds through UserData and
 * passed in milliseconds, with the checkbox state, to the TimeSetCallback.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.Calendar;

public class DateTimeCustomPicker extends DialogFragment {
    private View pickerForm;
    private NumberPicker datePicker;
    private NumberPicker timePicker;
    private CheckBox closestTime;
    /**
     * Hour labels; their order matches the hour part of each time picker index.
     */
    private String[] hours = {
            "00", "01", "02", "03",
            "04", "05", "06", "07",
            "08", "09", "10", "11",
            "12", "13", "14", "15",
            "16", "17", "18", "19",
            "20", "21", "22", "23"
    };
    /**
     * Quarter-hour labels at positions 0 to 3. indexOfMinutes may return 4, meaning past :45, and
     * every caller turns that into the next hour before indexing here.
     */
    private String[] minutes = {"00", "15", "30", "45"};
    /**
     * Built by initTimePicker; the time picker's value is an index into this array.
     */
    private String[] time;
    /**
     * One "weekday day month" string per date picker position. The month is zero-based and can be
     * one past the current month when the list crosses a month end.
     */
    private String[] datesValues;
    private TimeSetCallback callback;
    private DeliveryType deliveryType;
    /**
     * Offsets in seconds from now: the earliest selectable moment and how far ahead dates are
     * listed.
     */
    private long timePickerMin;
    private long timePickerMax;

    /**
     * Used when the system recreates the dialog: it then has no callback, and both offsets stay 0.
     */
    public DateTimeCustomPicker() {
    }

    /**
     * The offsets stay 0, so the earliest slot is now rounded up and only today is listed, since
     * days = 0 / 86400 + 1 = 1.
     */
    public DateTimeCustomPicker(TimeSetCallback callback) {
        this.callback = callback;
    }

    /**
     * The DeliveryType argument only supplies the two offsets; the deliveryType field is not set
     * here.
     */
    public DateTimeCustomPicker(TimeSetCallback callback, DeliveryType deliveryType) {
        this.callback = callback;
        this.timePickerMin = deliveryType.getTimePickerMin();
        this.timePickerMax = deliveryType.getTimePickerMax();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pickerForm = getActivity().getLayoutInflater().inflate(R.layout.dialog_picker, null);
        datePicker = (NumberPicker) pickerForm.findViewById(R.id.datePicker);
        timePicker = (NumberPicker) pickerForm.findViewById(R.id.timePicker);
        closestTime = (CheckBox) pickerForm.findViewById(R.id.closestTimeCheckBox);
        closestTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // "Closest time" forces the earliest allowed date and slot, then locks both
                // pickers until it is unchecked.
                if (isChecked) {
                    datePicker.setValue(0);

                    Calendar curTime = Calendar.getInstance();
                    // timePickerMin is in seconds, so it is scaled to milliseconds before being
                    // added to now.
                    curTime.setTimeInMillis(curTime.getTimeInMillis() + timePickerMin * 1000);

                    int hours = curTime.get(Calendar.HOUR_OF_DAY);
                    int minutes = curTime.get(Calendar.MINUTE);

                    // Worked example: 14:07 gives position 1, so "14:15"; 14:50 gives position 4,
                    // which the next step turns into "15:00".
                    int minutesPosition = indexOfMinutes(minutes);

                    // Position 4 means the minutes are past :45, so the slot rolls into the next
                    // hour at :00.
                    if (minutesPosition > 3) {
                        hours++;
                        minutesPosition = 0;
                    }

                    // An earliest moment after midnight lies on the next date.
                    if (curTime.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                            && (datePicker.getDisplayedValues().length - 1) != datePicker.getValue()) {
                        datePicker.setValue(datePicker.getValue() + 1);
                    }

                    // Rounding 23:46 to 23:59 yields hour 24, which becomes 00:00 on the next
                    // listed date.
                    if (hours == 24) {
                        hours = 0;
                        if ((datePicker.getDisplayedValues().length - 1) != datePicker.getValue()) {
                            datePicker.setValue(datePicker.getValue() + 1);
                        }
                    }

                    int index;
                    // The hour is zero-padded to match the labels, e.g. hour 9 with position 2
                    // looks up "09:30".
                    if (hours < 10) {
                        index = indexOfTime("0" + hours + ":" + DateTimeCustomPicker.this.minutes[minutesPosition]);
                    } else {
                        index = indexOfTime(hours +  ":" + DateTimeCustomPicker.this.minutes[minutesPosition]);
                    }
                    // The hour is always 0 to 23 and the position 0 to 3 here, so the lookup
                    // always finds a label.
                    timePicker.setValue(index);

                    // While checked, both pickers stay locked on the earliest slot; unchecking
                    // only unlocks them and keeps the values.
                    datePicker.setEnabled(false);
                    timePicker.setEnabled(false);
                } else {
                    datePicker.setEnabled(true);
                    timePicker.setEnabled(true);
                }
            }
        });

        // Тип доставки берётся по фиксированному id, а не из аргументов.
        deliveryType = DeliveryType.getById(2, CompanyData.getDeliveryTypes(getActivity()));

        // The date picker must be filled before its values are read below, and initTimePicker
        // builds the time array that indexOfTime searches.
        initDatePicker();
        initTimePicker();

        // The same earliest-slot calculation as in the checkbox handler, done once to set the
        // initial selection with the date picker at 0.
        Calendar curTime = Calendar.getInstance();
        curTime.setTimeInMillis(curTime.getTimeInMillis() + timePickerMin * 1000);

        int hours = curTime.get(Calendar.HOUR_OF_DAY);
        int minutes = curTime.get(Calendar.MINUTE);

        int minutesPosition = indexOfMinutes(minutes);

        if (minutesPosition > 3) {
            hours++;
            minutesPosition = 0;
        }

        // An earliest moment after midnight lies on the next date.
        if (curTime.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                && (datePicker.getDisplayedValues().length - 1) != datePicker.getValue()) {
            datePicker.setValue(datePicker.getValue() + 1);
        }

        if (hours == 24) {
            hours = 0;
            if ((datePicker.getDisplayedValues().length - 1) != datePicker.getValue()) {
                datePicker.setValue(datePicker.getValue() + 1);
            }
        }

        int index;
        if (hours < 10) {
            index = indexOfTime("0" + hours + ":" + DateTimeCustomPicker.this.minutes[minutesPosition]);
        } else {
            index = indexOfTime(hours +  ":" + DateTimeCustomPicker.this.minutes[minutesPosition]);
        }
        timePicker.setValue(index);

        Helper.setDividerColor(datePicker, getActivity());
        Helper.setDividerColor(timePicker, getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delivery_for_time))
                .setView(pickerForm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The callback is null after the no-argument constructor, so OK then only
                        // closes the dialog.
                        if (callback != null) {
                            // getTimeInMillisByStringDate also saves the timestamp to UserData, so
                            // the save happens only on OK with a callback present.
                            callback.timeSet(getTimeInMillisByStringDate(), closestTime.isChecked());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    private String[] initDatePicker() {
        Calendar calendar = Calendar.getInstance();

        // Whole days in timePickerMax plus today: 172800 seconds gives 2 + 1 = 3 entries, from
        // today to two days ahead.
        int days = (int) (timePickerMax / (60 * 60 * 24)) + 1;
        Helper.logError("days", "days: " + days);
        Helper.logError("timePickerMax", "timePickerMax: " + timePickerMax);
        String[] arrayMonth = getResources().getStringArray(R.array.month_list);
        String[] dates = new String[days];
        datesValues = new String[days];

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6, matching
        // getWeekDay where 0 is Sunday.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int num = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);


        Helper.logError("timePickerMax", "startMonth: " + month);

        for (int i = 0; i < days; i++) {
            // Wraps the weekday, e.g. Saturday (6) plus 2 gives 1, Monday.
            int d = (day + i) % 7;
            int dn = num + i;
            int mn = month;

           Helper.logError("timePickerMax", "currentDay: " + dn);
           Helper.logError("timePickerMax", "getActualMaximum: " + calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

           // Crosses one month end using the current month's length: on the 30th of a 31-day
           // month, i = 3 gives 33, which becomes day 2 of the next month.
           if (dn > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
               dn -= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
               mn++;
           }

            String dayName = getWeekDay(d);
            String day_number = Integer.toString(dn);
            // % 12 wraps a December rollover to the January label.
            String month_name = arrayMonth[mn % 12];

            String dateLabel = dayName + ", " + day_number + " " + month_name;

            // Read back by getTimeInMillisByStringDate, which uses the day and month fields.
            datesValues[i] = "" + d + " " + dn + " " + mn;

            dates[i] = dateLabel;
        }

        datePicker.setMinValue(0);
        datePicker.setMaxValue(days - 1);
        datePicker.setDisplayedValues(dates);
        // Blocks focus on the picker's inner text field, so values are chosen by scrolling rather
        // than typed.
        datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Returning to today moves the time forward to the earliest slot when an earlier
                // slot is selected, and the date on when that slot is after midnight. Later slots
                // are kept.
                if (newVal == 0) {
                    // Read before any change so an earlier selection can be compared with the
                    // earliest slot.
                    int currTimeValue = timePicker.getValue();

                    Calendar curTime = Calendar.getInstance();
                    curTime.setTimeInMillis(curTime.getTimeInMillis() + timePickerMin * 1000);

                    int hours = curTime.get(Calendar.HOUR_OF_DAY);
                    int minutes = curTime.get(Calendar.MINUTE);

                    int minutesPosition = indexOfMinutes(minutes);

                    if (minutesPosition > 3) {
                        hours++;
                        minutesPosition = 0;
                    }

                    // An earliest moment after midnight lies on the next date.
                    if (curTime.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                            && (datePicker.getDisplayedValues().length - 1) != datePicker.getValue()) {
                        datePicker.setValue(datePicker.getValue() + 1);
                    }

                    if (hours == 24) {
                        hours = 0;
                        if ((datePicker.getDisplayedValues().length - 1) != datePicker.getValue()) {
                            datePicker.setValue(datePicker.getValue() + 1);
                        }
                    }

                    int index;
                    if (hours < 10) {
                        index = indexOfTime("0" + hours + ":" + DateTimeCustomPicker.this.minutes[minutesPosition]);
                    } else {
                        index = indexOfTime(hours +  ":" + DateTimeCustomPicker.this.minutes[minutesPosition]);
                    }

                    // Only moves forward: with the earliest slot at index 58 (14:30), a selection
                    // at 40 (10:00) jumps to 58, while 70 is kept.
                    if (currTimeValue < index) {
                        timePicker.setValue(index);
                    }
                }
            }
        });

        return dates;
    }

    private String getWeekDay(int day) {
        String weekDayName = "";
        switch (day) {
            case 0: weekDayName = "вс"; break;
            case 1: weekDayName = "пн"; break;
            case 2: weekDayName = "вт"; break;
            case 3: weekDayName = "ср"; break;
            case 4: weekDayName = "чт"; break;
            case 5: weekDayName = "пт"; break;
            case 6: weekDayName = "сб"; break;
        }
        return weekDayName;
    }

    private void initTimePicker() {
        // 24 × 4 = 96 labels in hour-major order, so index = hour × 4 + quarter; "14:30" is 14 × 4
        // + 2 = 58.
        time = new String[hours.length * minutes.length];

        int count = 0;
        for (String h : hours) {
            for (String m : minutes) {
                time[count++] = h + ":" + m;
            }
        }

        timePicker.setMinValue(0);
        timePicker.setMaxValue(time.length - 1);
        timePicker.setDisplayedValues(time);
        timePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Only today's date restricts the slot; later dates accept any time.
                if (datePicker.getValue() == 0) {
                    int currTimeValue = timePicker.getValue();

                    Calendar curTime = Calendar.getInstance();
                    curTime.setTimeInMillis(curTime.getTimeInMillis() + timePickerMin * 1000);

                    int hours = curTime.get(Calendar.HOUR_OF_DAY);
                    int minutes = curTime.get(Calendar.MINUTE);

                    int minutesPosition = indexOfMinutes(minutes);

                    if (minutesPosition > 3) {
                        hours++;
                        minutesPosition = 0;
                    }

                    // An earliest moment after midnight lies on the next date.
                    if (curTime.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                            && (datePicker.getDisplayedValues().length - 1) != datePicker.getValue()) {
                        datePicker.setValue(datePicker.getValue() + 1);
                    }

                    if (hours == 24) {
                        hours = 0;
                        if ((datePicker.getDisplayedValues().length - 1) != datePicker.getValue()) {
                            datePicker.setValue(datePicker.getValue() + 1);
                        }
                    }

                    int index;
                    if (hours < 10) {
                        index = indexOfTime("0" + hours + ":" + DateTimeCustomPicker.this.minutes[minutesPosition]);
                    } else {
                        index = indexOfTime(hours +  ":" + DateTimeCustomPicker.this.minutes[minutesPosition]);
                    }

                    if (currTimeValue < index) {
                        timePicker.setValue(index);
                    }
                }
            }
        });
    }

    /**
     * Rounds the minutes up to a quarter: 0 gives 0, 1–15 give 1, 16–30 give 2, 31–45 give 3, and
     * 46–59 give 4, meaning the next hour. Seconds are ignored, so 14:00:30 maps to 14:00.
     */
    private int indexOfMinutes(int minu) {
        if (minu == 0) {
            return 0;
        } else if (minu <= 15) {
            return 1;
        } else if (minu <= 30) {
            return 2;
        } else if (minu <= 45) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Linear search over the 96 labels; returns -1 when no label matches the text exactly.
     */
    private int indexOfTime(String time_) {
        for (int i = 0; i < time.length; i++) {
            if (time_.equals(time[i])) {
                return i;
            }
        }

        return -1;
    }

    private long getTimeInMillisByStringDate() {
        // Формат значения даты: "день_недели число месяц"
        String[] dateArr = datesValues[datePicker.getValue()].split(" ");
        String[] timeArr = time[timePicker.getValue()].split(":");
        // Starts from now, so the year comes from now, and seconds and milliseconds keep their
        // current values because they are never set.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[1]));
        // A month of 12 on the default lenient Calendar resolves to January of the next year.
        time.set(Calendar.MONTH, Integer.parseInt(dateArr[2]));
        time.set(Calendar.MINUTE, Integer.parseInt(timeArr[1]));
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArr[0]));

        // Saved in seconds under the current delivery id, while the method returns milliseconds.
        UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()), time.getTimeInMillis() / 1000);
        Helper.logError("time", "timeInMillis: " + time.getTimeInMillis());
        return time.getTimeInMillis();
    }
}
