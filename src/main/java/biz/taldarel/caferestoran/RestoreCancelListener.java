/*
 * Closes the restore question when the user answers "no", leaving the order in its current state.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;

public class RestoreCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public final RestoreClickListener parent;

    public RestoreCancelListener(RestoreClickListener parent) {
        this.parent = parent;
    }
}
