package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.util.List;

/**
 * Saves a product's current modifier choices in ModifiersChoiceDataBase off the UI thread, so the
 * next time the product is shown the same choices are preselected. The modifiers are copied when
 * the thread is created, so later taps on the UI thread cannot change them while they are written.
 */
public class ChoiceThread extends Thread {

    private final String productId;
    private final List<GroupModifier> groupModifiers;
    private final List<SingleModifier> singleModifiers;
    private final Context context;

    public ChoiceThread(Product product, Context context) {
        this.productId = product != null ? product.getId() : null;
        this.groupModifiers = product != null ? copy(product.getGroupModifiers(), GroupModifier.CREATOR) : null;
        this.singleModifiers = product != null ? copy(product.getSingleModifiers(), SingleModifier.CREATOR) : null;
        this.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * Deep copy through a Parcel; null stays null.
     */
    private static <T extends Parcelable> List<T> copy(List<T> list, Parcelable.Creator<T> creator) {
        if (list == null)
            return null;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeTypedList(list);
            parcel.setDataPosition(0);
            return parcel.createTypedArrayList(creator);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void run() {
        if (productId == null || context == null)
            return;
        ModifiersChoiceDataBase.addChoiceDataBase(productId, groupModifiers, singleModifiers, context);
    }
}
