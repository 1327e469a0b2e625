/*
 * Turns the rendered bitmap into one printer command list and sends it over the shared connection.
 * onRendered scales the bitmap to widthDots, converts it to monochrome bytes, adds drawer, init,
 * newline, cut and beep commands around it, starts SendImageTask and then schedules the delayed
 * disconnect; onError shows the render message and disconnects.
 */
package app.entity.view;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ImageSendCallback implements HtmlRenderer.RenderCallback {
    public final ImageLoadRunnable imageLoadRunnable;
    public final int widthDots;

    public ImageSendCallback(ImageLoadRunnable imageLoadRunnable, int widthDots) {
        this.imageLoadRunnable = imageLoadRunnable;
        this.widthDots = widthDots;
    }

    @Override
    public void onError(String errorMessage) {
        BluetoothPrinter.showMessage(this.imageLoadRunnable.connectCallback.task.activity, errorMessage);
        BluetoothPrinter.disconnect();
    }

    @Override
    public void onRendered(Bitmap bitmap) {
        try {
            if (BluetoothPrinter.getConnection() == null) {
                return;
            }
            // Same class lock that TextConnectCallback holds while sending, so the image and text
            // paths do not run this setup at the same time.
            synchronized (BluetoothConnection.class) {
                BluetoothPrinter.setRequireSameDevice(this.imageLoadRunnable.connectCallback.task.requireSameDevice);
                int newHeight = bitmap.getHeight();
                int newWidth = bitmap.getWidth();
                // Height is scaled by the same ratio as the width: a bitmap 928 wide and 2000 high
                // with widthDots 464 gives height 1000.
                int newHeight2 = (int) ((long) newHeight * this.widthDots / newWidth);
                Bitmap scaled = HtmlRenderer.scaleToSize(bitmap, this.widthDots, newHeight2);
                byte[] command = HtmlRenderer.toEscPosBytes(HtmlRenderer.toMonochrome(scaled, 128));
                ArrayList<byte[]> commands = new ArrayList<>();
                // Command order: optional drawer first, then the image, init, a newline, an
                // optional cut (cutMode 2 feeds and cuts, any other value only cuts) and an
                // optional beep.
                if (this.imageLoadRunnable.connectCallback.task.openDrawer) {
                    commands.add(PrinterCommands.openDrawer());
                }
                commands.add(command);
                commands.add(PrinterCommands.initPrinter());
                commands.add(PrinterCommands.newLine());
                if (this.imageLoadRunnable.connectCallback.task.cut) {
                    if (this.imageLoadRunnable.connectCallback.task.cutMode == 2) {
                        commands.add(PrinterCommands.feedAndCut());
                    } else {
                        commands.add(PrinterCommands.cutPaper());
                    }
                }
                if (this.imageLoadRunnable.connectCallback.task.beep) {
                    commands.add(PrinterCommands.beep());
                }
                // The send runs as its own task, so onStart and the disconnect scheduling below
                // can happen while bytes are still going out.
                new SendImageTask(this, this.imageLoadRunnable.connectCallback.task.activity, commands).execute();
                if (this.imageLoadRunnable.connectCallback.task.progressCallback != null) {
                    this.imageLoadRunnable.connectCallback.task.progressCallback.onStart();
                }
                // Half the image byte count is used as the disconnect delay in milliseconds: 6000
                // bytes give 3000 ms.
                int dataSize = command.length / 2;
                // False means no disconnect was scheduled or a later one already exists; either
                // case is reported as onSuccess.
                if (!BluetoothPrinter.rescheduleDisconnect(this.imageLoadRunnable.connectCallback.task.requireSameDevice, dataSize, this.imageLoadRunnable.connectCallback.task.progressCallback) && this.imageLoadRunnable.connectCallback.task.progressCallback != null) {
                    this.imageLoadRunnable.connectCallback.task.progressCallback.onSuccess();
                }
            }
        } catch (OutOfMemoryError e) {
            BluetoothPrinter.showMessage(this.imageLoadRunnable.connectCallback.task.activity, e.getMessage());
        }
    }
}
