/*
 * Opens the privacy page in a WebView under a toolbar whose Up arrow and Back button both close
 * the screen with a slide animation. The page address is built from the current base URL each time
 * the screen is created.
 */
package com.alnefen.animal_wastickers.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alnefen.animal_wastickers.R;

import api.ApiClient;

/**
 * Shows the privacy page, which sits at the backend's host root: /api/ in the base URL becomes
 * /privacy_policy.html.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.privacy_policy));
        setSupportActionBar(toolbar);
        // The action bar exists here because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.web_view_policy);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiClient.getBaseUrl().replace("/api/", "/privacy_policy.html"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after the finishing call, so the slide animations replace the default
        // transition.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed, so it closes the screen with the same animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
