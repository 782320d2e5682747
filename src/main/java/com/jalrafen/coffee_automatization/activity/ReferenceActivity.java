/*
 * Shows the company details from CompanyData and turns the phone and site rows into dial and
 * browse intents, while the about and payment-rules rows swap the details block for the embedded
 * WebView. infoView and webView act as two panes, and only one is visible at a time. showPage
 * switches to the page pane. onBackPressed steps back through the WebView history and then returns
 * to the details, so Back closes an open page before it leaves the activity. The action-bar up
 * arrow goes through the same back logic.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * "About" screen from Settings: the company's app name, description, phone and site, with links
 * to the about and payment-rules pages, which open in a WebView on this screen.
 */
public class ReferenceActivity extends BaseAppCompatActivity {

    /**
     * The details panel; showPage hides it and onBackPressed shows it again when the page has no
     * history left.
     */
    private View infoView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);

        // The action bar can be absent depending on the theme, so it is configured only when
        // present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.reference);
        }

        infoView = findViewById(R.id.reference_info);
        webView = (WebView) findViewById(R.id.reference_webview);
        // Pages open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        setText(R.id.reference_app_name, CompanyData.getAppName(this));
        setText(R.id.reference_description, CompanyData.getDescription(this));

        // Final because the click listener below captures it.
        final String phone = CompanyData.getPhone(this);
        // setText hands back the row so a listener can be attached; when the phone is empty the
        // row is GONE and cannot be tapped.
        TextView phoneView = setText(R.id.reference_phone, phone);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                openExternal(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)),
                        getString(R.string.cantCall));
            }
        });

        final String site = CompanyData.getSite(this);
        TextView siteView = setText(R.id.reference_site, site);
        siteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = site.startsWith("http") ? site : "http://" + site;
                openExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        getString(R.string.noBrowserClient));
            }
        });

        TextView aboutView = (TextView) findViewById(R.id.reference_about);
        coloringTextToBase(this, aboutView);
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(Constants.ABOUT_URL);
            }
        });
        TextView rulesView = (TextView) findViewById(R.id.reference_payment_rules);
        coloringTextToBase(this, rulesView);
        rulesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(Constants.PAYMENT_RULES_URL);
            }
        });
    }

    /**
     * Fills a text row, hiding it when the company gave no value.
     */
    private TextView setText(int viewId, String text) {
        // The cast assumes every id passed here is a TextView in activity_reference.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(text);
        // isEmpty covers both null and "", so a missing value leaves no blank gap in the layout.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        coloringText(this, textView);
        return textView;
    }

    /**
     * resolveActivity returns null when no installed app handles the intent; starting it anyway
     * would throw ActivityNotFoundException.
     */
    private void openExternal(Intent intent, String failMessage) {
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(intent);
        else
            Helper.toast(this, failMessage);
    }

    /**
     * The WebView keeps its history across calls. After opening the about page, going back to the
     * details and then opening the rules page, Back first returns to the about page.
     */
    private void showPage(String url) {
        infoView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Back leaves an open page first (going back inside it while it has history), then the screen.
     */
    @Override
    public void onBackPressed() {
        // Visibility decides which pane is active and so what Back does.
        if (webView.getVisibility() == View.VISIBLE) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                webView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The exit animation pair is set after finishing so that it applies to this activity's
        // close.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed, so an open page is closed first instead of
        // leaving the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
