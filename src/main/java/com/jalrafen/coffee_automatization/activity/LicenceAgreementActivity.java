package com.jalrafen.coffee_automatization.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;

/**
 * Shows the licence agreement and privacy policy page with an "I accept" checkbox. It returns
 * RESULT_OK when the box is checked on leaving and RESULT_CANCELED when it is not; the order
 * screen stores the consent from that result.
 */
public class LicenceAgreementActivity extends BaseAppCompatActivity {

    private CheckBox acceptCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_agreement);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.licence_agreement_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links open inside the page view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.LICENCE_AGREEMENT_URL);

        acceptCheckBox = (CheckBox) findViewById(R.id.acceptCheckBox);
        // A true confidence flag means consent is still needed, so the box starts unchecked.
        acceptCheckBox.setChecked(!UserData.getConfidencePolicyFlag(this));
        coloringTextCheckbox(this, acceptCheckBox);

        Button okButton = (Button) findViewById(R.id.okButton);
        coloringButtonText(this, okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(acceptCheckBox.isChecked() ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
