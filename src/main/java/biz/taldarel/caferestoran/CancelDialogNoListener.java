/*
 * Closes the cancel/delete confirmation when the user answers "no", leaving the order unchanged.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;

public class CancelDialogNoListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public final CancelDeleteClickListener parent;

    public CancelDialogNoListener(CancelDeleteClickListener parent) {
        this.parent = parent;
    }
}
