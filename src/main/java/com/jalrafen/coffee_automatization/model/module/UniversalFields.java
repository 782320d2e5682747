package com.jalrafen.coffee_automatization.model.module;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the form rows of company-defined fields (extra profile and order fields), one row per
 * field type. The caller's listeners receive every change; the rows only keep their own display
 * in step.
 */
public class UniversalFields {

    /**
     * A counter never goes below this value.
     */
    private static final int MIN_COUNTER_VALUE = 1;

    /**
     * Dates are shown and stored as yyyy-MM-dd.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Receives the new value of a counter row.
     */
    public interface OnValueChangeListener {
        void OnValueChanged(int value);
    }

    /**
     * A text row (type 0), or a number row (type 1), whose EditText is R.id.editText. The watcher
     * is attached after the initial value is set, so it reports user edits only.
     */
    public static View getViewWithEditText(ModuleField field, String value, LayoutInflater inflater,
                                           TextWatcher textWatcher) {
        View view = inflater.inflate(R.layout.universal_field_edit_text, null);
        TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout);
        inputLayout.setHint(field.getTitle());
        EditText editText = (EditText) view.findViewById(R.id.editText);
        if (field.getType() == 1)
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(value);
        editText.addTextChangedListener(textWatcher);
        return view;
    }

    /**
     * A counter row (type 2) starting at value. Each tap first changes the count and reports it
     * to valueChangeListener, then calls the tapped button's listener.
     */
    public static View getViewWithPlusMinus(ModuleField field, String value, LayoutInflater inflater,
                                            final View.OnClickListener minusListener,
                                            final View.OnClickListener plusListener,
                                            final OnValueChangeListener valueChangeListener) {
        View view = inflater.inflate(R.layout.universal_field_plus_minus, null);
        ((TextView) view.findViewById(R.id.title)).setText(field.getTitle());
        final TextView valueView = (TextView) view.findViewById(R.id.value);

        int start;
        try {
            start = Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            start = MIN_COUNTER_VALUE;
        }
        final int[] count = {Math.max(start, MIN_COUNTER_VALUE)};
        valueView.setText(String.valueOf(count[0]));

        view.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count[0] > MIN_COUNTER_VALUE) {
                    count[0]--;
                    valueView.setText(String.valueOf(count[0]));
                    if (valueChangeListener != null)
                        valueChangeListener.OnValueChanged(count[0]);
                }
                if (minusListener != null)
                    minusListener.onClick(v);
            }
        });
        view.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count[0]++;
                valueView.setText(String.valueOf(count[0]));
                if (valueChangeListener != null)
                    valueChangeListener.OnValueChanged(count[0]);
                if (plusListener != null)
                    plusListener.onClick(v);
            }
        });
        return view;
    }

    /**
     * A date row (type 3) showing shownDate; a tap opens a date picker starting at that date (or
     * today), and the picked date is shown as yyyy-MM-dd before the listener is called.
     */
    public static View getViewWithDatePicker(final Context context, ModuleField field, LayoutInflater inflater,
                                             String shownDate,
                                             final DatePickerDialog.OnDateSetListener dateSetListener) {
        View view = inflater.inflate(R.layout.universal_field_date, null);
        ((TextView) view.findViewById(R.id.title)).setText(field.getTitle());
        final TextView valueView = (TextView) view.findViewById(R.id.value);
        valueView.setText(shownDate);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                Calendar calendar = Calendar.getInstance();
                try {
                    Date date = format.parse(valueView.getText().toString());
                    if (date != null)
                        calendar.setTime(date);
                } catch (ParseException e) {
                    // Not a date yet ("not chosen"): the picker starts at today.
                }
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, month, day);
                        valueView.setText(format.format(picked.getTime()));
                        if (dateSetListener != null)
                            dateSetListener.onDateSet(datePicker, year, month, day);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return view;
    }

    /**
     * A choice row (type 4): a spinner over the field's variants with selected preselected (or
     * the default variant when selected is not among them). Positions passed to the listener are
     * indexes into the variants.
     */
    public static View getViewWithChoices(Context context, ModuleField field, LayoutInflater inflater,
                                          AdapterView.OnItemSelectedListener itemSelectedListener,
                                          String selected) {
        View view = inflater.inflate(R.layout.universal_field_choices, null);
        ((TextView) view.findViewById(R.id.title)).setText(field.getTitle());
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

        List<String> variants = field.getOptions() == null ? null : field.getOptions().getVariants();
        if (variants == null)
            variants = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, variants);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        int position = selected == null ? -1 : variants.indexOf(selected);
        if (position < 0)
            position = field.getOptions() == null ? 0 : field.getOptions().getDefaultVariant();
        if (position >= 0 && position < variants.size())
            spinner.setSelection(position, false);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        return view;
    }

    /**
     * A checkbox row (type 5), unchecked.
     */
    public static View getViewWithCheckbox(ModuleField field, LayoutInflater inflater,
                                           CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        return getViewWithCheckbox(field, inflater, checkedChangeListener, "0");
    }

    /**
     * A checkbox row (type 5), checked when selected is "1" (or "true"). The listener is attached
     * after the initial state is set, so it reports user changes only.
     */
    public static View getViewWithCheckbox(ModuleField field, LayoutInflater inflater,
                                           CompoundButton.OnCheckedChangeListener checkedChangeListener,
                                           String selected) {
        View view = inflater.inflate(R.layout.universal_field_checkbox, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setText(field.getTitle());
        checkBox.setChecked("1".equals(selected) || "true".equalsIgnoreCase(selected));
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        return view;
    }
}
