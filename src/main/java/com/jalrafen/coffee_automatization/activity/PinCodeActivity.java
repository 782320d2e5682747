package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.PlatiusWhiteLabelFragment;
import com.jalrafen.coffee_automatization.view.PinEditText;

/**
 * Entry of the 4-digit SMS code for the Platius loyalty card. Confirming returns RESULT_OK with
 * the code in the extra PlatiusWhiteLabelFragment.PIN_CODE; Back or Up returns RESULT_CANCELED.
 */
public class PinCodeActivity extends BaseAppCompatActivity {

    private PinEditText pinEditText;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        setResult(Activity.RESULT_CANCELED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pinEditText = (PinEditText) findViewById(R.id.pin_edit_text);
        confirmButton = (Button) findViewById(R.id.pin_confirm_button);
        coloringText(this, (TextView) findViewById(R.id.pin_title));
        coloringButtonText(this, confirmButton);

        confirmButton.setEnabled(false);
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(isPinComplete());
            }
        });
        pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && isPinComplete()) {
                    returnPin();
                    return true;
                }
                return false;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPinComplete())
                    returnPin();
            }
        });
    }

    private boolean isPinComplete() {
        return pinEditText.getText().toString().matches(Constants.REG_EXP_SMS_PIN);
    }

    private void returnPin() {
        Intent data = new Intent();
        data.putExtra(PlatiusWhiteLabelFragment.PIN_CODE, pinEditText.getText().toString());
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
