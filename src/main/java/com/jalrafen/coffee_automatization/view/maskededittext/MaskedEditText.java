package com.jalrafen.coffee_automatization.view.maskededittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * EditText that formats digits by a mask in which '*' stands for one digit and every other
 * character is shown as typed, e.g. mask "* (***) ***-**-**" turns "79001234567" into
 * "7 (900) 123-45-67". Without a mask it is a plain phone field. getText() returns the formatted
 * text.
 */
public class MaskedEditText extends AppCompatEditText {

    public static final char DIGIT = '*';

    private String mask;
    private boolean formatting;

    public MaskedEditText(Context context) {
        super(context);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || TextUtils.isEmpty(mask)) return;
                String formatted = format(s.toString());
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    /**
     * Sets the mask and reformats the current text with it. An empty mask turns formatting off.
     */
    public void setMask(String mask) {
        this.mask = mask;
        if (!TextUtils.isEmpty(mask) && getText() != null) {
            setText(getText().toString());
        }
    }

    public String getMask() {
        return mask;
    }

    /**
     * Lays the digits of the text into the mask. Digits the mask writes itself before its first
     * '*' (e.g. a country code "7 (***)…") are not taken twice. Fixed characters after the last
     * typed digit are left out, so deleting works naturally; extra digits are dropped. Text with
     * no digits becomes "" (or "+").
     */
    private String format(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) digits.append(text.charAt(i));
        }
        String maskPrefixDigits = leadingMaskDigits();
        boolean hadPrefix = maskPrefixDigits.length() > 0 && digits.indexOf(maskPrefixDigits) == 0;
        if (hadPrefix) {
            digits.delete(0, maskPrefixDigits.length());
        }
        StringBuilder result = new StringBuilder();
        // A leading '+' typed or set by the caller (a country code like "+7") is kept when the
        // mask has none of its own.
        if (text.startsWith("+") && !mask.startsWith("+")) result.append('+');
        if (digits.length() == 0) {
            // Only the mask's own code was given (e.g. "7"): it stays, so it can be typed after.
            if (hadPrefix) {
                int end = mask.lastIndexOf(maskPrefixDigits.charAt(maskPrefixDigits.length() - 1),
                        mask.indexOf(DIGIT) < 0 ? mask.length() : mask.indexOf(DIGIT));
                result.append(mask, 0, end + 1);
            }
            return result.toString();
        }

        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char c = mask.charAt(i);
            result.append(c == DIGIT ? digits.charAt(next++) : c);
        }
        return result.toString();
    }

    private String leadingMaskDigits() {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < mask.length() && mask.charAt(i) != DIGIT; i++) {
            if (Character.isDigit(mask.charAt(i))) prefix.append(mask.charAt(i));
        }
        return prefix.toString();
    }
}
