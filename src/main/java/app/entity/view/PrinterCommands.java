/*
 * Static factory methods that each return a fixed sequence of printer command bytes, one command
 * per method.
 */
package app.entity.view;

/**
 * Each call builds a new array, so a caller may change the bytes it gets without affecting later
 * calls.
 */
public abstract class PrinterCommands {

    public static byte[] initPrinter() {
        return new byte[]{(byte) 27, (byte) 64};
    }

    public static byte[] newLine() {
        return new byte[]{(byte) 10, (byte) 13, (byte) 0};
    }

    public static byte[] cutPaper() {
        return new byte[]{(byte) 29, (byte) 86, (byte) 48};
    }

    public static byte[] feedAndCut() {
        return new byte[]{(byte) 29, (byte) 86, (byte) 66, (byte) 1};
    }

    public static byte[] openDrawer() {
        return new byte[]{(byte) 27, (byte) 112, (byte) 0, (byte) 64, (byte) 80};
    }

    public static byte[] beep() {
        return new byte[]{(byte) 27, (byte) 66, (byte) 4, (byte) 1};
    }
}
