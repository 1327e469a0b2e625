package app.entity.view;

import android.app.Activity;

/**
 * Connects to address and hands the render-and-send work to ConnectCallback. The first activity
 * goes to UiTask; the second is used for the connection and for messages.
 */
public class ImagePrintTask extends UiTask {
    public final Activity activity;
    public final String address;
    public final boolean beep;
    public final boolean cut;
    public final int cutMode;
    public final String html;
    public final boolean openDrawer;
    public final BluetoothPrinter.PrintCallback progressCallback;
    public final int paperWidthMm;
    /**
     * Receives keepOpen from printHtml. It also decides whether a delayed disconnect is scheduled
     * after sending.
     */
    public final boolean requireSameDevice;

    public ImagePrintTask(Activity uiActivity, Activity activity, String address, int paperWidthMm, String html, boolean requireSameDevice, boolean openDrawer, boolean cut, int cutMode, boolean beep, BluetoothPrinter.PrintCallback progressCallback) {
        super(uiActivity);
        this.activity = activity;
        this.address = address;
        this.paperWidthMm = paperWidthMm;
        this.html = html;
        this.requireSameDevice = requireSameDevice;
        this.openDrawer = openDrawer;
        this.cut = cut;
        this.cutMode = cutMode;
        this.beep = beep;
        this.progressCallback = progressCallback;
    }

    @Override
    public void runInBackground() {
        BluetoothPrinter.connectWithCallback(this.activity, this.address, new ConnectCallback(this));
    }
}
