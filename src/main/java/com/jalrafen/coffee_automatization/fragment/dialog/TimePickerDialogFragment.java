/*
 * Lets the user pick a time of day for the delivery date passed in the arguments, then saves it
 * for the delivery type currently selected in UserData. The picker opens at now plus the type's
 * minimum lead time, and onTimeSet combines the chosen hour and minute with the argument date. The
 * result is stored in seconds, handed to the callback in milliseconds, and logged to analytics.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.DeliveryType;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimeSetCallback callback;
    private DeliveryType type;
    private int year, month, day;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The delivery type is resolved here because onCreateDialog needs its lead time.
        type = DeliveryType.getById(UserData.getDeliveryId(getActivity()), CompanyData.getDeliveryTypes(getActivity()));
        year = getArguments().getInt("year");
        month = getArguments().getInt("month");
        day = getArguments().getInt("day");
        // The cast throws if the first fragment in the support FragmentManager is not an
        // OrderFragment.
        callback = (OrderFragment) getActivity().getSupportFragmentManager().getFragments().get(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        // The lead time is taken as seconds, e.g. 1800 at 10:00 opens the picker at 10:30; an
        // offset past midnight shows an hour on the next day while the date still comes from the
        // arguments.
        c.setTimeInMillis(System.currentTimeMillis() + type.getTimePickerMin() * 1000L);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Uses 24-hour mode when the device setting is 24-hour.
        TimePickerDialog tpd = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
        if(isCurrentDay()){
        }
        return tpd;
    }

    /**
     * True only when the argument date equals today's date; both months are 0-based Calendar
     * values.
     */
    private boolean isCurrentDay(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return (this.year == year && this.month == month && this.day == day);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds keep their current values, since this set call leaves those
        // fields alone.
        c.set(year, month, day, hourOfDay, minute);

        UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()), c.getTimeInMillis() / 1000L);
        // The callback receives milliseconds, whereas UserData holds the same moment in seconds.
        callback.timeSet(c.getTimeInMillis(), false);

        AnalyticsTracker.sendEvent(getActivity(), R.string.orderScreen, "delivery_time_selected", String.valueOf(UserData.getTimestamp(getActivity(), UserData.getDeliveryId(getActivity()))));

    }
}
