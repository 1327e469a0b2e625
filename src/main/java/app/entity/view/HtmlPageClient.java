/*
 * After a page loads, schedules checks that snapshot it, and holds what those tasks read: the web
 * view, activity, dialog, callback and target width.
 */
package app.entity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HtmlPageClient extends WebViewClient {

	public final WebView webView;
	public final Activity activity;
	public final HtmlRenderer.RenderCallback callback;
	public final AlertDialog dialog;
	public final int width;

	@Override
	public void onPageFinished(WebView view, String url) {
		// Posts twenty checks at 250 ms steps, from 250 to 5000 ms. They share one flag, so only
		// the first check that sees the view laid out takes the snapshot.
		final boolean[] attempted = {false};
		int waitStep = 250;
		int waitTime = 0;
		for (int i = 0; i < 20 && !attempted[0]; i++) {
			waitTime += waitStep;
			new Handler(Looper.getMainLooper()).postDelayed(new PageSettleTask(this, attempted), waitTime);
		}
	}

	public HtmlPageClient(WebView webView, Activity activity, HtmlRenderer.RenderCallback callback, AlertDialog dialog, int width) {
		this.webView = webView;
		this.activity = activity;
		this.callback = callback;
		this.dialog = dialog;
		this.width = width;
	}

}
