package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.DeliveryType;

import java.util.Calendar;

/**
 * Picks the day of the delivery or pickup time for the current delivery type, from the day of
 * now + time_picker_min up to the day of now + time_picker_max, then goes on to the time of day
 * (TimePickerDialogFragment) or, for a type with slots outside the dual mode 3, to a slot
 * (SlotPickerDialogFragment). Both take the date as the "year", "month" (zero-based) and "day"
 * arguments and report to the OrderFragment.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DeliveryType type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = DeliveryType.getById(UserData.getDeliveryId(getActivity()), CompanyData.getDeliveryTypes(getActivity()));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long now = System.currentTimeMillis();
        // Offsets are seconds from now; without a type the range starts today and is open.
        long earliest = now + (type != null ? type.getTimePickerMin() * 1000L : 0L);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(earliest);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(earliest);
        if (type != null && type.getTimePickerMax() > type.getTimePickerMin()) {
            dialog.getDatePicker().setMaxDate(now + type.getTimePickerMax() * 1000L);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", dayOfMonth);

        // Mode 3 offers its slots in the spinner, so its custom time is a time of day. Other types
        // with slots pick a slot for the day; types without slots pick a time.
        DialogFragment next;
        if (type != null && type.getMode() != 3 && !type.getSlots().isEmpty()) {
            next = new SlotPickerDialogFragment();
        } else {
            next = new TimePickerDialogFragment();
        }
        next.setArguments(args);
        next.show(getActivity().getSupportFragmentManager(), "timePicker");

        AnalyticsTracker.sendEvent(getActivity(), R.string.orderScreen, "delivery_date_selected",
                year + "-" + (month + 1) + "-" + dayOfMonth);
    }
}
