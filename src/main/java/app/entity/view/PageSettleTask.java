/*
 * Each posted run is one check. The first run that finds the web view with nonzero width and
 * height sets the shared flag and queues SnapshotTask on the UI thread; later runs do nothing.
 */
package app.entity.view;

public class PageSettleTask implements Runnable {

	public final HtmlPageClient client;
	public final boolean[] settled;

	@Override
	public void run() {
		if (!settled[0] && client.webView.getWidth() > 0 && client.webView.getHeight() > 0) {
			settled[0] = true;
			client.activity.runOnUiThread(new SnapshotTask(this));
		}
	}

	public PageSettleTask(HtmlPageClient htmlPageClient, boolean[] attempted) {
		this.client = htmlPageClient;
		this.settled = attempted;
	}

}
