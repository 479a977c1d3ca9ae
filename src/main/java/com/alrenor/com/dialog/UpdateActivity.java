/*
 * Shows a full-screen WebView that loads the page from the "url" extra and toasts any load error.
 * It ignores the back key when the "ForceUpdate" extra is true.
 */
package com.alrenor.com.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Activity activity = this;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Uses the captured activity as the Context, because inside the anonymous client
                // this refers to the WebViewClient.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        boolean forceUpdate = getIntent().getBooleanExtra("ForceUpdate",false);
        // With ForceUpdate set, back does nothing and the user cannot leave this page; the extra
        // defaults to false when absent.
        if (!forceUpdate)
         super.onBackPressed();
    }

}
