/*
 * Drives a PrintDocumentAdapter through onStart, onLayout, onWrite and onFinish by nesting each
 * step in the previous step's callback. A finished layout opens the target file and starts the
 * write; every other layout outcome, and every write outcome, ends in finish, which closes the
 * file if it is open, calls onFinish and reports to the caller.
 */
package pdf;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;

/**
 * Runs a PrintDocumentAdapter without the print UI: lays it out with the given attributes and
 * writes all pages into dir/fileName. The callback gets the file's full path, or onFailure.
 * The result-callback constructors are public in the platform (android-all) but hidden from the
 * SDK stubs, so this compiles against android-all.
 */
public class PdfPrinter {
    /**
     * Fixed at construction and used for every layout.
     */
    private final PrintAttributes attributes;

    public PdfPrinter(PrintAttributes attributes) {
        this.attributes = attributes;
    }

    public void print(final PrintDocumentAdapter adapter, final File dir, final String fileName, final Callback callback) {
        adapter.onStart();
        // The old attributes and the extras are passed as null; the new CancellationSignal is
        // never cancelled by this class.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File file = new File(dir, fileName);
                final ParcelFileDescriptor fd;
                try {
                    // The result of mkdirs is ignored; if the folder still cannot be used, open
                    // throws and the caller gets onFailure.
                    dir.mkdirs();
                    // TRUNCATE means an existing file of that name is overwritten, not appended
                    // to.
                    fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (Exception e) {
                    finish(adapter, null, callback, null);
                    return;
                }
                // Writing starts only from onLayoutFinished, so it always follows a finished
                // layout.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finish(adapter, fd, callback, file.getAbsolutePath());
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        finish(adapter, fd, callback, null);
                    }

                    @Override
                    public void onWriteCancelled() {
                        finish(adapter, fd, callback, null);
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                finish(adapter, null, callback, null);
            }

            @Override
            public void onLayoutCancelled() {
                finish(adapter, null, callback, null);
            }
        }, null);
    }

    /**
     * A null path means failure; close errors are swallowed so that onFinish and the callback
     * still run.
     */
    private static void finish(PrintDocumentAdapter adapter, ParcelFileDescriptor fd, Callback callback, String path) {
        try {
            if (fd != null) {
                fd.close();
            }
        } catch (Exception ignored) {
        }
        adapter.onFinish();
        if (path != null) {
            callback.onFinish(path);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Receives onFinish with the absolute path on success, or onFailure.
     */
    public interface Callback {
        void onFinish(String fileName);

        void onFailure();
    }
}
