package com.jalrafen.coffee_automatization.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Editor-action listener that, on the keyboard's action key (Done, Go, Send, Next, Search) or
 * Enter, checks the field's text against a regular expression and reports onMatch or notMatch.
 */
public abstract class ActionRegExp implements TextView.OnEditorActionListener {

    private final Pattern pattern;

    public ActionRegExp(String regExp) {
        this.pattern = Pattern.compile(regExp);
    }

    public abstract void onMatch(String text);

    public abstract void notMatch();

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean action = actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEARCH;
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (!action && !enter)
            return false;
        // Enter produces a down and an up event; only the down one is handled.
        if (!action && event.getAction() != KeyEvent.ACTION_DOWN)
            return true;

        String text = v.getText() == null ? "" : v.getText().toString();
        if (pattern.matcher(text).matches())
            onMatch(text);
        else
            notMatch();
        return true;
    }
}
