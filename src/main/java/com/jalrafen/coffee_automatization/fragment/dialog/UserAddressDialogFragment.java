package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.Street;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved delivery addresses with the current one checked. Picking one reports it through
 * SetUserAddress; "add an address" opens DeliveryAddressActivity, which stores the new address as
 * the delivery address itself.
 */
public class UserAddressDialogFragment extends DialogFragment {

    /**
     * Implemented by the order screen.
     */
    public interface SetUserAddress {
        void setUserAddress(Street street);
    }

    private SetUserAddress callback;
    private Context mContext;

    public static UserAddressDialogFragment newInstance() {
        return new UserAddressDialogFragment();
    }

    public void setCallback(SetUserAddress callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Street> saved = UserData.getUserAddresses(mContext);
        final List<Street> streets = saved != null ? saved : new ArrayList<Street>();
        // Street.toString is the readable address; Street.equals compares addresses only.
        ArrayAdapter<Street> adapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_single_choice, streets);
        int checked = streets.indexOf(UserData.getDeliveryStreet(mContext));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.user_address)
                .setSingleChoiceItems(adapter, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Street street = streets.get(which);
                        SetUserAddress listener = getListener();
                        if (listener != null) {
                            listener.setUserAddress(street);
                        }
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "address_selected", street.toString());
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.user_address_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "address_add_click", "");
                        addAddress();
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }

    /**
     * Started from the order screen, as it does itself when nothing is saved yet; the screen shows
     * the new address when it resumes.
     */
    private void addAddress() {
        Intent intent = new Intent(mContext, DeliveryAddressActivity.class);
        Fragment target = getTargetFragment();
        if (target != null) {
            target.startActivityForResult(intent, OrderFragment.ACTIVITY_DELIVERY_ADDRESS);
        } else {
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
    }

    /**
     * The listener set by the caller, or after re-creation the target fragment.
     */
    private SetUserAddress getListener() {
        if (callback == null && getTargetFragment() instanceof SetUserAddress) {
            callback = (SetUserAddress) getTargetFragment();
        }
        return callback;
    }
}
