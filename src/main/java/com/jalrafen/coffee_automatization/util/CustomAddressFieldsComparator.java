/*
 * Equal orders compare as 0, so a stable sort keeps such fields in their input order.
 */
package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;

import java.util.Comparator;

/**
 * Orders module-18 custom address fields by ascending getOrder(); null entries go last.
 */
public class CustomAddressFieldsComparator implements Comparator<CustomAddressField> {

    @Override
    public int compare(CustomAddressField first, CustomAddressField second) {
        // The same reference, including two nulls, is equal before the null checks run.
        if (first == second)
            return 0;
        if (first == null)
            return 1;
        if (second == null)
            return -1;
        int a = first.getOrder();
        int b = second.getOrder();
        // An explicit comparison avoids the overflow that a minus b could give for extreme orders.
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
