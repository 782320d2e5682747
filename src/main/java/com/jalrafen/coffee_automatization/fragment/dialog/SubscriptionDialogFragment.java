package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;

/**
 * Shown to a subscriber who adds a product of the subscription category (id "1") when the
 * subscription has no days or no cups left. It explains that and offers to buy a new one in
 * SubscriptionBuyActivity.
 */
public class SubscriptionDialogFragment extends DialogFragment {

    public static SubscriptionDialogFragment newInstance() {
        return new SubscriptionDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once the dialog is shown, inside super.onStart().
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            BaseAppCompatActivity.coloringButtonText(getContext(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            BaseAppCompatActivity.coloringButtonText(getContext(), dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.subscription_ended_title)
                .setMessage(R.string.subscription_ended_text)
                .setPositiveButton(R.string.subscription_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "subscription_buy_pressed", "");
                        startActivity(new Intent(getActivity(), SubscriptionBuyActivity.class));
                        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }
}
