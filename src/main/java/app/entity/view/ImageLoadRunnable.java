/*
 * Renders the task's HTML at a dot width of paperWidthMm times 8, so 80 mm gives 640, and hands
 * the bitmap to ImageSendCallback.
 */
package app.entity.view;

public class ImageLoadRunnable implements Runnable {
    public final ConnectCallback connectCallback;

    public ImageLoadRunnable(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public void run() {
        ImagePrintTask outer = this.connectCallback.task;
        int width = outer.paperWidthMm * 8;
        HtmlRenderer.renderSafely(outer.activity, outer.html, width, new ImageSendCallback(this, width));
    }
}
