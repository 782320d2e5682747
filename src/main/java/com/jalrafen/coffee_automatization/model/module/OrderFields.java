package com.jalrafen.coffee_automatization.model.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the built-in order rows of modules 12 (number of people), 13 (cash change) and 16 (SMS
 * confirmation) in the same shape as the module-11 fields.
 */
public class OrderFields {

    /**
     * Payment type ids paid in cash: 0 cash, 5 cash to the courier.
     */
    private static final int[] CASH_PAYMENT_TYPES = {0, 5};

    /**
     * A counter field, keyed "num_people".
     */
    public static Field getPeopleNumberField(Context context) {
        Field field = new Field();
        field.setField("num_people");
        field.setTitle(context.getString(R.string.module_people_number));
        field.setType(2);
        return field;
    }

    /**
     * A number field, keyed "cash_change", shown only with a cash payment type the company offers
     * and one of the given delivery types.
     */
    public static Field getCashChangeField(Context context, List<DeliveryType> deliveryTypes, List<Payment> payments) {
        Field field = new Field();
        field.setField("cash_change");
        field.setTitle(context.getString(R.string.module_cash_change));
        field.setType(1);

        List<Integer> paymentIds = new ArrayList<>();
        for (int cashType : CASH_PAYMENT_TYPES) {
            if (payments == null || containsPayment(payments, cashType))
                paymentIds.add(cashType);
        }
        // With no cash type offered the cash ids still stand, since neither can be chosen then; an
        // empty list would mean "any payment".
        if (paymentIds.isEmpty()) {
            for (int cashType : CASH_PAYMENT_TYPES)
                paymentIds.add(cashType);
        }
        field.setPaymentTypes(paymentIds);

        if (deliveryTypes != null) {
            List<Integer> deliveryIds = new ArrayList<>();
            for (DeliveryType deliveryType : deliveryTypes)
                deliveryIds.add(deliveryType.getId());
            field.setDeliveryTypes(deliveryIds);
        }
        return field;
    }

    /**
     * A row with the SMS-confirmation Switch (R.id.confirmation_switch).
     */
    public static View getConfirmSmsView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.order_field_confirm_sms, null);
    }

    private static boolean containsPayment(List<Payment> payments, int typeId) {
        for (Payment payment : payments) {
            if (payment != null && payment.getTypeID() == typeId)
                return true;
        }
        return false;
    }
}
