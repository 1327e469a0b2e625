/*
 * Runs on the UI thread to draw the laid-out web view onto a white bitmap, close the dialog, and
 * pass the result, scaled to the client's width, to the callback.
 */
package app.entity.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class SnapshotTask implements Runnable {

	public final PageSettleTask settleTask;

	@Override
	public void run() {
		try {
			float scale = settleTask.client.activity.getApplicationContext()
			.getResources().getDisplayMetrics().density;
			int width = settleTask.client.webView.getWidth();
			// Content height is in CSS pixels, so it is multiplied by density: 1000 at density 2.0
			// gives 2000 pixels.
			int height = (int) (settleTask.client.webView.getContentHeight() * scale);

			if (width == 0 || height == 0) {
				settleTask.client.dialog.dismiss();
				if (settleTask.client.callback != null)
					settleTask.client.callback.onError("none");
				return;
			}
			final Bitmap bitmap = Bitmap.createBitmap(width, height,
			Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			// Filling with white first makes transparent page areas come out white.
			canvas.drawColor(Color.WHITE);
			settleTask.client.webView.draw(canvas);
			settleTask.client.dialog.dismiss();
			if (settleTask.client.callback != null)
				settleTask.client.callback
				.onRendered(HtmlRenderer.scaleToWidth(bitmap, settleTask.client.width));
		} catch (Exception e) {
			if (settleTask.client.callback != null)
				settleTask.client.callback.onError(e.getMessage());
		}
	}

	public SnapshotTask(PageSettleTask pageSettleTask) {
		settleTask = pageSettleTask;
	}

}
