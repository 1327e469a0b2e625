/*
 * Carries one plain-text print request; runInBackground connects to address with a
 * TextConnectCallback, which does the sending.
 */
package app.entity.view;

import android.app.Activity;

public class TextPrintTask extends UiTask {
    public final Activity activity;
    public final String address;
    public final boolean beep;
    public final boolean cut;
    public final int cutMode;
    public final BluetoothPrinter.PrintCallback progressCallback;
    /**
     * Receives initializePrinter from printText; when true the printer is initialized before the
     * text.
     */
    public final boolean resetFirst;
    public final String text;
    /**
     * Receives keepOpen from printText; it sets the same-device rule and decides whether a delayed
     * disconnect is scheduled.
     */
    public final boolean requireSameDevice;

    /**
     * The first activity goes to UiTask; the second is used for connecting and for messages.
     */
    public TextPrintTask(Activity uiActivity, Activity activity, String address, boolean requireSameDevice, boolean resetFirst, String text, boolean cut, int cutMode, boolean beep, BluetoothPrinter.PrintCallback progressCallback) {
        super(uiActivity);
        this.activity = activity;
        this.address = address;
        this.requireSameDevice = requireSameDevice;
        this.resetFirst = resetFirst;
        this.text = text;
        this.cut = cut;
        this.cutMode = cutMode;
        this.beep = beep;
        this.progressCallback = progressCallback;
    }

    @Override
    public void runInBackground() {
        BluetoothPrinter.connectWithCallback(this.activity, this.address, new TextConnectCallback(this));
    }
}
