package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner that reports a selection even when the chosen item is already the selected one. A plain
 * Spinner stays silent then, so choosing a placeholder item again (e.g. "choose time") could not
 * reopen its picker.
 */
public class SuperSpinner extends AppCompatSpinner {

    /**
     * True while a setSelection call is running, as one overload may call the other; only the
     * outer call reports.
     */
    private boolean selecting;

    /**
     * Set when the listener was called during the running setSelection, so a selection the base
     * class already reported is not reported twice.
     */
    private boolean reported;

    public SuperSpinner(Context context) {
        super(context);
    }

    public SuperSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reported = true;
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    public void setSelection(int position) {
        boolean outer = begin();
        boolean same = position == getSelectedItemPosition();
        try {
            super.setSelection(position);
        } finally {
            end(outer, same, position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean outer = begin();
        boolean same = position == getSelectedItemPosition();
        try {
            super.setSelection(position, animate);
        } finally {
            end(outer, same, position);
        }
    }

    private boolean begin() {
        if (selecting) return false;
        selecting = true;
        reported = false;
        return true;
    }

    /**
     * A changed selection is reported by Spinner itself on the next layout; an unchanged one that
     * nobody reported is reported here, at once.
     */
    private void end(boolean outer, boolean same, int position) {
        if (!outer) return;
        selecting = false;
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (same && !reported && listener != null && position >= 0 && getAdapter() != null
                && position < getAdapter().getCount()) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
