/*
 * Lets the user pick a delivery slot for a date passed in the arguments, from the slots of the
 * delivery type currently selected in UserData. onCreate reads the type, the date and the
 * callback, which is the first fragment in the activity's support FragmentManager. The picker
 * lists slot names; OK stores the date's timestamp and the chosen slot id for that delivery type,
 * tells the callback, and sends an analytics event with both values.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.NumberPicker;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Slot;

import java.util.Calendar;

public class SlotPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private TimeSetCallback callback;
    private NumberPicker picker;
    private DeliveryType type;
    private int year, month, day;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The delivery type is looked up by the id stored in UserData among the company's delivery
        // types.
        type = DeliveryType.getById(UserData.getDeliveryId(getActivity()), CompanyData.getDeliveryTypes(getActivity()));
        // Arguments must be set; missing keys read as 0. Month is handed to Calendar.set, so it is
        // 0-based.
        year = getArguments().getInt("year");
        month = getArguments().getInt("month");
        day = getArguments().getInt("day");
        // The cast throws if the fragment at index 0 is not an OrderFragment.
        callback = (OrderFragment) getActivity().getSupportFragmentManager().getFragments().get(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Names keep slot order, so picker value i maps back to getSlots().get(i) in onClick.
        String[] spinnerItems = new String[type.getSlots().size()];

        for (int i = 0; i < spinnerItems.length; i++) {
            spinnerItems[i] = type.getSlots().get(i).getName();
        }

        picker = new NumberPicker(getActivity());
        // Blocks focus on the picker's inner text field, so values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(spinnerItems.length - 1);
        picker.setDisplayedValues(spinnerItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(getString(R.string.OK), this)
                .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    // Cancel needs no action; the button closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setView(picker);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


        // set(year, month, day) keeps the current clock time, e.g. day 5 chosen at 14:30 stores
        // the 5th at 14:30, in seconds.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);

        UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()), c.getTimeInMillis()/1000L);
        UserData.setSlot(getActivity(), UserData.getDeliveryId(getActivity()), type.getSlots().get(picker.getValue()).getId());
        // -1 is passed instead of a time, since a slot rather than a clock time was chosen.
        callback.timeSet(-1, false);

        // The event label is "timestamp,slotId", read back from UserData after saving.
        AnalyticsTracker.sendEvent(getActivity(), R.string.orderScreen, "delivery_time_and_slot_selected",
                UserData.getTimestamp(getActivity(), UserData.getDeliveryId(getActivity())) + "," + UserData.getSlot(UserData.getDeliveryId(getActivity()), getActivity()));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
}
