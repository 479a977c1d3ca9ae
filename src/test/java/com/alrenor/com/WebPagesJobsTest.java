/*
 * Checks that AboutActivity, TermsActivity and UpdateActivity each load their page into a WebView
 * and toast the description of a load error. webView takes the first child of the content view, so
 * each layout must have its WebView there. AboutActivity and UpdateActivity take the address from
 * the url extra, while TermsActivity loads a fixed address without one.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alrenor.com.activity.AboutActivity;
import com.alrenor.com.activity.TermsActivity;
import com.alrenor.com.dialog.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebPagesJobsTest extends AppTest {
    private static WebView webView(Activity a) {
        // Throws ClassCastException if the first child of the content view is not a WebView.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void pagesLoadInTheirWebView() {
        String page = backend.wwwUrl() + "/install.html";
        Intent about = new Intent(context(), AboutActivity.class).putExtra("url", "https://app.example/Home/About");
        assertEquals("https://app.example/Home/About",
                shadowOf(webView(Robolectric.buildActivity(AboutActivity.class, about).setup().get())).getLastLoadedUrl());
        assertEquals("https://app.example/Home/Terms",
                shadowOf(webView(Robolectric.buildActivity(TermsActivity.class).setup().get())).getLastLoadedUrl());
        Intent update = new Intent(context(), UpdateActivity.class).putExtra("url", page);
        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertEquals(page, shadowOf(webView(u)).getLastLoadedUrl());
        // Not forced: back leaves the page.
        u.onBackPressed();
        assertEquals(true, u.isFinishing());
    }

    @Test
    public void loadErrorToasts() {
        Intent about = new Intent(context(), AboutActivity.class).putExtra("url", "https://app.example/Home/About");
        for (Activity a : new Activity[]{Robolectric.buildActivity(AboutActivity.class, about).setup().get(),
                Robolectric.buildActivity(TermsActivity.class).setup().get(),
                Robolectric.buildActivity(UpdateActivity.class, about).setup().get()}) {
            WebView w = webView(a);
            // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error goes through the client each
            // activity set. The description names the activity, so the latest toast matches only
            // if that screen showed it.
            shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net::ERR_NAME_NOT_RESOLVED " + a.getLocalClassName(),
                    shadowOf(w).getLastLoadedUrl());
            assertEquals("net::ERR_NAME_NOT_RESOLVED " + a.getLocalClassName(), ShadowToast.getTextOfLatestToast());
        }
    }
}
