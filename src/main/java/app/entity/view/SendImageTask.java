/*
 * Writes the command list prepared by ImageSendCallback to the shared connection with one writeAll
 * call from the task's background step.
 */
package app.entity.view;

import android.app.Activity;

import java.util.ArrayList;

public class SendImageTask extends UiTask {
    public final ArrayList commands;
    public final ImageSendCallback imageSendCallback;

    public SendImageTask(ImageSendCallback imageSendCallback, Activity activity, ArrayList commands) {
        super(activity);
        this.imageSendCallback = imageSendCallback;
        this.commands = commands;
    }

    @Override
    public void runInBackground() {
        BluetoothPrinter.getConnection().writeAll(this.commands);
    }
}
