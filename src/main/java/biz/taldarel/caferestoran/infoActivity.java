/*
 * Info page that uses the intent's "ack" as its title, shows the optional "notlar" text at the
 * top, and renders the bundled image.html asset in a WebView with the "link" extra inserted. The
 * asset base URL lets the page resolve other files from the app's assets.
 */
package biz.taldarel.caferestoran;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.AppUtils;

public class infoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        enableHomeButton();
        setTitle(getIntent().getStringExtra("ack"));

        // Both extras are expected from the caller. An empty notlar skips the text view, but the
        // WebView is always added.
        String notlar = getIntent().getStringExtra("notlar");
        String link = getIntent().getStringExtra("link");

        ViewGroup layout = AppUtils.createCoordinatorLayout(this);
        setContentView(layout);

        TableLayout table = AppUtils.createTableLayout(this, true);
        table.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(table);

        if(!notlar.equals("")) {
            TextView notlarTV = AppUtils.createTextView(this);
            notlarTV.setTextColor(Color.BLACK);
            notlarTV.setText(notlar);
            int paddingAmount = AppUtils.dpToPx(this, 5);
            notlarTV.setPadding(paddingAmount, paddingAmount, paddingAmount, paddingAmount);
            table.addView(notlarTV);
        }

        WebView webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        table.addView(webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // replace swaps every occurrence of "imgUrl" in the template text for link before the page
        // is loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL("file:///android_asset/", AppUtils.readAssetText(this, "image.html").toString().replace("imgUrl", link), "text/html", "utf-8", null);
    }
}
