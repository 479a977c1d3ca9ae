/*
 * Shows the page named by the launching intent's "url" extra in a full-screen WebView built in
 * code, with JavaScript enabled, and reports load errors as short toasts.
 */
package com.alrenor.com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
    private WebView webView;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.webView = new WebView(this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        final Activity activity = this;
        this.webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // The text is the WebView's own error description.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        // Logs the same extra that the next line loads, so the address that failed can be found in
        // the log.
        Log.d("tes", "sswsaf     "+getIntent().getStringExtra("url"));
        this.webView.loadUrl(getIntent().getStringExtra("url"));
        // The WebView is the whole content view; no layout resource is inflated.
        setContentView(this.webView);
    }
}
