/*
 * Shows the acknowledgement notice once a consumed token's record has been synced.
 * PurchaseTokenListener passes it to refreshDataThen, so it runs only after a sync without error.
 * The message adds the restaurant name when one is stored, and the buttons depend on the "pdb"
 * scalar matching the role id.
 */
package biz.taldarel.caferestoran;

import android.app.AlertDialog;

import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

class PurchaseAckCallback implements BaseActivity.SoundCallback {
    final PurchaseTokenListener listener;

    public PurchaseAckCallback(PurchaseTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void call() {
        // No notice without an activity or while the account screen is open.
        if (listener.manager.getActivity() == null || listener.manager.getActivity() instanceof restaurantAccountActivity) {
            return;
        }
        String pdb = ServerSync.getScalarString("pdb");
        String restName = ServerSync.getScalarString("restaurant");
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(listener.manager.getActivity().getString(R.string.your_purchase_has_been_acknowledged));
        if (!restName.equals("")) {
            messageBuilder.append("\n\n");
            messageBuilder.append(listener.manager.getActivity().getString(R.string.restaurant_name));
            messageBuilder.append(":\n");
            messageBuilder.append(restName);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(listener.manager.getActivity())
                .setTitle(R.string.warning)
                .setMessage(messageBuilder.toString())
                .setIcon(android.R.drawable.ic_dialog_alert);

        // Example: with a remembered login, pdb "A7" and role id "7" give View details and Close.
        // An empty or one-character pdb, or a forgotten login, gives only OK.
        boolean showDetails = ServerSync.getRememberLogin() && !pdb.equals("") && pdb.length() > 1 && pdb.substring(1).equals(ServerSync.getRoleId());
        if (showDetails) {
            dialogBuilder.setPositiveButton(R.string.view_details, new ViewDetailsClickListener(this))
                    .setNegativeButton(R.string.close, new DismissClickListener(this));
        } else {
            dialogBuilder.setPositiveButton(R.string.ok, new OkClickListener(this));
        }
        dialogBuilder.show();
    }
}
