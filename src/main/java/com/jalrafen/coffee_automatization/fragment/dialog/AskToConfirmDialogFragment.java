/*
 * Shows a confirmation dialog with the stored user phone, prefixed with "+", and a positive button
 * that passes that phone to the registered SendSMSCallback so the host can request an SMS code.
 * onCreate caches the activity as context before onCreateDialog builds the AlertDialog with it.
 * onStart then recolors the positive button, which exists only once the dialog is shown.
 * setOnPhoneConfirm must be called before the button is pressed, because the click handler calls
 * the callback directly.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

public class AskToConfirmDialogFragment extends DialogFragment {
    public final static String TAG = AskToConfirmDialogFragment.class.getSimpleName();

    private VolleyRequestQueue queue;
    private Context context;

    private SendSMSCallback smsCallback;

    public static AskToConfirmDialogFragment newInstance() {
        return new AskToConfirmDialogFragment();
    }

    /**
     * Kept only in this instance field; the positive button's click handler is its only caller.
     */
    public void setOnPhoneConfirm(SendSMSCallback calback) {
        this.smsCallback = calback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        queue = VolleyRequestQueue.getInstance(context);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() returns null when the fragment is not shown as a dialog, so the recoloring
        // is skipped in that case.
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // This runs in onStart rather than onCreateDialog because AlertDialog creates its
            // buttons only when the dialog is shown.
            BaseAppCompatActivity.coloringButtonText(getContext(), d.getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Создаем диалоговое окно
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_ask_to_confirm, null);

        ((TextView) view.findViewById(R.id.phone)).setText("+" + UserData.getUserPhone(context));

        dialog.setPositiveButton(getString(R.string.get_code), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The phone is read again at click time instead of being taken from the label
                // text.
                smsCallback.onSMSSend(UserData.getUserPhone(context));
            }
        });

        dialog.setView(view)
                .setCancelable(true);

        // Создаем диалоговое окно
        return dialog.create();
    }

    /**
     * Implemented by the host to start sending the code to the given phone.
     */
    public interface SendSMSCallback {
        void onSMSSend(String phone);
    }
}
