package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.ChoosePaymentAdapter;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the company's payment types for the order: cash, each bound card and "add a card", PayPal
 * or "link PayPal", and cash to the courier for delivery. A choice is stored in PaymentTypesData
 * and the order is revalidated; "add a card" starts the card binding of the listener's payment
 * manager, "link PayPal" the PayPal future-payment consent.
 */
public class PaymentChooseDialogFragment extends DialogFragment {

    /**
     * Request code of the PayPal consent screen started by this dialog.
     */
    private static final int REQUEST_PAYPAL = 2;
    /**
     * OrderFragment's PayPal request code (REQUEST_CODE_FUTURE_PAYMENT). OrderFragment.onActivityResult
     * binds the authorization only under this code, so the consent result is handed on with it.
     */
    private static final int ORDER_PAYPAL_REQUEST_CODE = 0x2002;

    /**
     * Implemented by the order screen.
     */
    public interface RequestValidateListener {
        /**
         * A payment was chosen: revalidate the order and redraw the payment row.
         */
        void requestValidateDialog(View view);

        /**
         * The card-binding manager, whose listener reports the binding result.
         */
        PaymentManager getPaymentManager();

        /**
         * A binding could not be started.
         */
        void bindError(String error);
    }

    private RequestValidateListener callback;
    private Context mContext;

    public static PaymentChooseDialogFragment newInstance() {
        return new PaymentChooseDialogFragment();
    }

    public void setCallback(RequestValidateListener callback) {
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
        final List<PaymentOrderItem> items = getPaymentItems();
        ListView listView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.dialog_payment_choose, null);
        listView.setAdapter(new ChoosePaymentAdapter(mContext, items, PaymentTypesData.getPayment(mContext)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaymentOrderItem item = items.get(position);
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_popup_selected",
                        String.valueOf(item.getType()));
                // Row types and payment type ids differ: row 0 card is payment 1, row 1 cash is
                // payment 0; PayPal (4) and cash to courier (5) are the same in both.
                switch (item.getType()) {
                    case 0:
                        PaymentTypesData.setPayment(mContext, 1);
                        PaymentTypesData.setLastCard(mContext, item.getCard().getPan());
                        paymentChosen(view);
                        break;
                    case 1:
                        PaymentTypesData.setPayment(mContext, 0);
                        paymentChosen(view);
                        break;
                    case 4:
                    case 5:
                        PaymentTypesData.setPayment(mContext, item.getType());
                        paymentChosen(view);
                        break;
                    case 2:
                        bindCard();
                        dismiss();
                        break;
                    case 3:
                        // The dialog stays until the consent screen returns, since its result
                        // comes back to this fragment.
                        linkPayPal();
                        break;
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.payment_unselected)
                .setView(listView)
                .create();
    }

    /**
     * Rows in the order of the company's payment types. Cash to the courier is offered only for
     * delivery (type 2); the order screen drops it for the other types.
     */
    private List<PaymentOrderItem> getPaymentItems() {
        List<PaymentOrderItem> items = new ArrayList<>();
        for (Payment payment : PaymentTypesData.getPaymentTypes(mContext)) {
            switch (payment.getTypeID()) {
                case 0:
                    items.add(new PaymentOrderItem(1));
                    break;
                case 1:
                    for (Card card : PaymentManager.getCards(mContext)) {
                        items.add(new PaymentOrderItem(0, card));
                    }
                    items.add(new PaymentOrderItem(2));
                    break;
                case 4:
                    items.add(new PaymentOrderItem(PaymentTypesData.getHavePayPal(mContext) ? 4 : 3));
                    break;
                case 5:
                    if (UserData.getDeliveryId(mContext) == 2) {
                        items.add(new PaymentOrderItem(5));
                    }
                    break;
            }
        }
        return items;
    }

    private void paymentChosen(View view) {
        RequestValidateListener listener = getListener();
        if (listener != null) {
            Fragment target = getTargetFragment();
            listener.requestValidateDialog(target != null && target.getView() != null ? target.getView() : view);
        }
        dismiss();
    }

    private void bindCard() {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_pressed", "");
        RequestValidateListener listener = getListener();
        if (listener == null) {
            return;
        }
        PaymentManager manager = listener.getPaymentManager();
        if (manager == null) {
            listener.bindError(getString(R.string.card_bind_error));
        } else {
            manager.bindCard(UserData.getClientID(mContext));
        }
    }

    private void linkPayPal() {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_paypal_submit", "");
        PayPalConfiguration config = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                .clientId(getString(R.string.paypal_key))
                .merchantName(getString(R.string.appName))
                .merchantPrivacyPolicyUri(Uri.parse(Constants.PAYPAL_PRIVACY_POLICY))
                .merchantUserAgreementUri(Uri.parse(Constants.PAYPAL_USER_AGREEMENT));
        Intent intent = new Intent(mContext, PayPalFuturePaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        try {
            startActivityForResult(intent, REQUEST_PAYPAL);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            RequestValidateListener listener = getListener();
            if (listener != null) {
                listener.bindError(getString(R.string.paypalUnknown));
            }
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAYPAL) {
            // OrderFragment binds the authorization code on the server and selects PayPal.
            Fragment target = getTargetFragment();
            if (target != null) {
                target.onActivityResult(ORDER_PAYPAL_REQUEST_CODE, resultCode, data);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * The listener set by the caller, or after re-creation the target fragment.
     */
    private RequestValidateListener getListener() {
        if (callback == null && getTargetFragment() instanceof RequestValidateListener) {
            callback = (RequestValidateListener) getTargetFragment();
        }
        return callback;
    }
}
