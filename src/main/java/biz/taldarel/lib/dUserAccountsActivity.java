/*
 * Drives the detail screen for a user account record and guards deleting it or changing its "pos"
 * field. setBaseEntityByName prefills new records from intent extras and remembers the loaded
 * "pos" in initialPos. confirmDelete and save compare against that value and call
 * warnIfOnlyPosition, which shows a dialog and stops the action when no other row keeps "pos" at
 * "0". Saving a new record hands an EmailPrompt to saveEntity, and deleting the signed-in user's
 * own account ends the process in onEntityDeleted.
 */
package biz.taldarel.lib;

import androidx.appcompat.app.AlertDialog;

import app.entity.view.DataRows;
import app.entity.view.RecordForm;
import app.entity.view.StringResources;

import java.util.List;

public class dUserAccountsActivity extends dDetailActivity {
    public boolean exitOnClose = false;
    /**
     * The "pos" value the record had when it was loaded. It stays empty for new records, so the
     * position checks never fire for them.
     */
    public String initialPos = "";

    // Warns when the change would leave other accounts without any account at position "0".
    public final boolean warnIfOnlyPosition(String rid, String msg) {
        // These are rows other than rid whose "pos" is "0". Example: rows A(pos 0) and B(pos 1)
        // with rid A give an empty list here and one row in the next list, so the dialog shows and
        // true is returned.
        List<?> sadmins = DataRows.filterEqual(DataRows.filterNotEqual(getBaseEntity().loadResult().getRows(), "rid", rid), "pos", "0");
        List<?> admins = DataRows.filterNotEqual(getBaseEntity().loadResult().getRows(), "pos", "0");
        if (sadmins.size() == 0 && admins.size() > 0) {
            new AlertDialog.Builder(this).setTitle(StringResources.warningTitle).setMessage(msg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(StringResources.okButton, (d, w) -> d.dismiss()).show();
            return true;
        }
        return false;
    }

    @Override
    public void confirmDelete(String title, String msg, String option) {
        String rid = getBaseEntity().getRecordId();
        String warn;

        if (rid.equals(ServerSync.getUserId())) {
            warn = getString(StringResources.deleteOwnAccountMessage);
            exitOnClose = true;
        } else if ((rid.equals(ServerSync.getOrderId()) && getBaseEntity().getFieldValue("pos").equals("0"))) {
            AppUtils.showToast(this, getString(StringResources.cannotDeleteMessage));
            return;
        } else {
            warn = getString(StringResources.deleteAccountMessage);
        }
        if (initialPos.equals("0") && warnIfOnlyPosition(rid, getString(StringResources.lastAdminDeleteMessage)))
            return;

        // The incoming title and msg are dropped in favour of the fixed delete title and the
        // message chosen above.
        super.confirmDelete(getString(StringResources.deleteTitle), warn, option);
    }

    @Override
    public void save() {
        String alert = "";
        RecordForm e = getBaseEntity();
        String rid = e.getRecordId();
        boolean isNew = rid.equals("");
        // New records have no earlier position to compare against, so they never count as changed.
        boolean changedPos = !isNew && !e.getFieldValue("pos").equals(initialPos);
        if (changedPos && initialPos.equals("0") && !e.getFieldValue("pos").equals("0")) {
            if (warnIfOnlyPosition(e.getRecordId(), getString(StringResources.lastAdminChangeMessage))){
                return;
            }
        }
        if (changedPos) alert = getString(StringResources.positionChangedMessage);

        // Only new records get an EmailPrompt; existing records pass null.
        saveEntity(e, alert, !isNew ? null : new EmailPrompt(this, e));
    }

    @Override
    public void onEntityDeleted() {
        super.onEntityDeleted();
        if (exitOnClose) {
            finish();
            // This is reached only after deleting one's own account, so the whole process ends
            // instead of returning to screens for an account that is gone.
            System.exit(0);
        }
    }


    @Override
    public boolean setBaseEntityByName(String entityName) {
        addDisabled = true;
        RecordForm e = ServerSync.findRequest(entityName);
        if (e == null) return false;
        // The "pos" and "ack" extras prefill only new (empty id) records. They must be set before
        // super builds the screen from the entity.
        if (e.getRecordId().equals("")) {
            String pos = getIntent().getStringExtra("pos");
            if (pos != null && !pos.equals(""))
                e.findColumn("pos").setValueAndNotify(pos);
            String ack = getIntent().getStringExtra("ack");
            if (ack != null && !ack.equals(""))
                e.findColumn("ack").setValueAndNotify(ack);
        }
        boolean result = super.setBaseEntityByName(entityName);
        if (result && !getBaseEntity().getRecordId().equals(""))
            initialPos = getBaseEntity().getFieldValue("pos");
        return result;
    }



}
