/*
 * Hosts a full-screen WebView that loads a URL passed in the intent, or a default portal page in
 * the device language when none is given. configureWebView is static, so other screens can apply
 * the same setup. With it, JavaScript alert and confirm calls appear as native dialogs, and
 * JavaScript, DOM storage and file access are switched on.
 */
package biz.taldarel.lib;

import android.os.Bundle;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.entity.view.ComponentIds;
import app.entity.view.TextIds;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class dWebActivity extends AppCompatActivity {
    public WebView webView = null;
    public final Bundle initialBundle = null;

    public static void configureWebView(WebView wv) {
        wv.setWebViewClient(new WebViewClient());

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so the page's pending alert is always answered
                // through result.confirm(). Returning true tells the WebView the alert was handled
                // here.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
                // OK confirms and Cancel cancels. With dismissal disabled, one of the two always
                // resolves the script's waiting confirm call.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    public String getStartUrl() {
        String url = getIntent().getStringExtra("url");
        if (url == null || url.equals(""))
            url = "https://portal.example/area/?mm=1&nw=1&l=" + Locale.getDefault().getLanguage();
        return url;
    }


    // region android

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure to request or hide the action bar is ignored so the page still loads.
        try {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            getSupportActionBar().hide();
        } catch (Exception e) {}

        setContentView(TextIds.textLabel);
        webView = findViewById(ComponentIds.viewContainer);
        configureWebView(webView);

        // The URL is loaded only on first creation, not when the activity is re-created from saved
        // state.
        if (savedInstanceState == null) {
            webView.loadUrl(getStartUrl());
        }
    }

    // end region
}
