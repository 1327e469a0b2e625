/*
 * Shows an editable form for one record of a named entity and runs its save, delete, restore,
 * audit-info, send and contact-pick actions from icon-only toolbar items. onCreate reads the
 * "entityName" intent extra, and setBaseEntityByName builds the field views from it.
 * onCreateOptionsMenu creates only the items that the record's state allows and keeps a reference
 * to each. onOptionsItemSelected matches those references under a static lock and sends each tap
 * to its handler. Subclasses can cancel a save or a delete by overriding beforeSave or
 * beforeConfirmDelete.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.entity.view.ColorPalette;
import app.entity.view.FieldDef;
import app.entity.view.FormBuilder;
import app.entity.view.RecordForm;
import app.entity.view.StringResources;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class dDetailActivity extends BaseActivity {


    /**
     * Static, so one lock is shared by every instance; tryLock in onOptionsItemSelected drops a
     * second tap rather than queuing it while an action runs.
     */
    public static ReentrantLock actionLock = new ReentrantLock();
    /**
     * Each field holds the item made in onCreateOptionsMenu, or stays null when its condition
     * failed; selection compares by reference, so a null field never matches a real item.
     */
    public android.view.MenuItem saveMenuItem, deleteMenuItem, actionMenuItem, validateMenuItem, revokeMenuItem, detailsMenuItem;
    public FormBuilder viewBuilder;
    /**
     * Only the audit-info item reads this flag; when it is true, that item is left out.
     */
    public boolean addDisabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
        // onCreateOptionsMenu checks for a null base entity, so the menu still builds if this
        // lookup fails.
        setBaseEntityByName(getIntent().getStringExtra("entityName"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.view.MenuItem menuItem;
        if (getBaseEntity() != null) {
            // An empty record id marks a new record; audit info is offered only for a stored
            // record that has audit fields.
            if (!addDisabled && !getBaseEntity().getRecordId().equals("") && getBaseEntity().hasAuditFields()) {
                menuItem = menu.add("");
                detailsMenuItem = menuItem;
                menuItem.setIcon(ColorPalette.info);
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (!getBaseEntity().getRecordId().equals("") && getBaseEntity().getAllowDelete()) {
                // The delete and restore items are always added together, and the flag picks which
                // are visible: "0" shows delete only, "1" shows both, "2" shows neither.
                String cUpdateFlag = getBaseEntity().getDrmValue();
                menuItem = menu.add("");
                deleteMenuItem = menuItem;
                menuItem.setIcon(ColorPalette.delete);
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setVisible(!cUpdateFlag.equals("2"));

                menuItem = menu.add("");
                revokeMenuItem = menuItem;
                menuItem.setIcon(ColorPalette.restore);
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setVisible(cUpdateFlag.equals("1"));
            }
            // validateAndSend looks up both the order-by and group-by columns, so the item appears
            // only when both are named.
            if (getBaseEntity().getShowTotals() && getBaseEntity().getOrderBy() != null
                    && getBaseEntity().getGroupBy() != null) {
                menuItem = menu.add("");
                validateMenuItem = menuItem;
                menuItem.setIcon(ColorPalette.send);
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // The contact picker is offered only while creating a new record.
            if (getBaseEntity().getAllowSearch() && getBaseEntity().getRecordId().equals("") && getBaseEntity().getAllowAdd()) {
                menuItem = menu.add("");
                actionMenuItem = menuItem;
                menuItem.setIcon(ColorPalette.contact);
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // Save needs add rights for a new record and edit rights for a stored one.
            if ((getBaseEntity().getRecordId().equals("") && getBaseEntity().getAllowAdd())
                    || (!getBaseEntity().getRecordId().equals("") && getBaseEntity().getAllowEdit())) {
                menuItem = menu.add("");
                saveMenuItem = menuItem;
                menuItem.setIcon(ColorPalette.save);
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        // Items are added with empty titles, so only their icons identify them.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Returning false leaves the tap unhandled while another action holds the lock.
        if (!actionLock.tryLock())
            return false;
        boolean retval = true;
        try {
            if (item == saveMenuItem) {
                AppUtils.dismissKeyboard(dDetailActivity.this);
                // Required fields are checked before email format, and only the first unset field
                // is reported, by its caption.
                FieldDef field = getBaseEntity().findFirstUnset();
                if (field != null) {
                    AppUtils.showToast(this, getString(StringResources.requiredField) + " : " + field.getCaption());
                } else {
                    String error = getBaseEntity().getEmailError(dDetailActivity.this);
                    if (!error.equals("")) {
                        AppUtils.showToast(dDetailActivity.this, error);
                    } else {
                        save();
                    }
                }
            } else if (item == deleteMenuItem) {
                AppUtils.dismissKeyboard(dDetailActivity.this);
                String cMessage;
                String cTitle;
                if (getBaseEntity().getDrmValue().equals("1")) {
                    cMessage = getString(StringResources.purgeMessage);
                    cTitle = getString(StringResources.purgeTitle);
                } else {
                    cMessage = getString(StringResources.deleteMessage);
                    cTitle = getString(StringResources.deleteTitle);
                }
                // "0" = active record, "1" = marked as deleted, "2" = finally deleted
                this.confirmDelete(cTitle, cMessage, getBaseEntity().getDrmValue().equals("0") ? "1" : "2");
            } else if (item == revokeMenuItem) {
                AppUtils.dismissKeyboard(dDetailActivity.this);
                String cMessage = getString(StringResources.restoreMessage);
                // Restore always sets the flag back to "0".
                this.confirmDelete(getString(StringResources.restoreTitle), cMessage, "0");
            } else if (item == actionMenuItem) {
                pickContact();
            } else if (item == detailsMenuItem) {
                showDetails();
            } else if (item == validateMenuItem) {
                validateAndSend();
            } else {
                retval = super.onOptionsItemSelected(item);
            }
        } catch (Exception ee) {
            // Any exception appears as a toast of its message, and retval stays true, so the tap
            // counts as handled.
            AppUtils.showToast(this, ee.getMessage());
        }
        try {
            // Reached after both normal and failed handling, so the lock is released before the
            // next tap.
            if (actionLock.isHeldByCurrentThread())
                actionLock.unlock();
        } catch (Exception ignored) {
        }
        return retval;
    }


    public final void validateAndSend() {
        RecordForm form = this.getBaseEntity();
        FieldDef fld1 = form.findColumn(form.getOrderBy());
        // Values are trimmed only for the blank check; sendEmail receives them untrimmed.
        String val1 = fld1.getCurrentValue().trim();
        if (val1.equals("")) {
            AppUtils.showToast(this, getString(StringResources.requiredField) + " : " + fld1.getCaption());
            return;
        }
        FieldDef fld2 = form.findColumn(form.getGroupBy());
        String val2 = fld2.getCurrentValue().trim();
        if (val2.equals("")) {
            AppUtils.showToast(this, getString(StringResources.requiredField) + " : " + fld2.getCaption());
            return;
        }
        sendEmail(fld1.getCurrentValue(), fld2.getCurrentValue());
    }

    public final void showDetails() {
        final RecordForm entity = getBaseEntity();
        // When trySync returns true, nothing is saved and no dialog appears.
        if (ServerSync.trySync(this))
            return;
        // Row info is saved before the sync starts; the callback reads the stored info back only
        // if the sync finished without error.
        entity.saveRowInfo();
        ServerSync sync = new ServerSync();
        sync.start(this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (ServerSync.getHasError())
                    return;
                Bundle data = entity.loadInfo();
                if (data == null)
                    return;
                StringBuilder infoBuilder = new StringBuilder();
                // Missing keys show as empty strings, so a partial bundle still gives a readable
                // dialog.
                infoBuilder.append(getString(StringResources.createdBy)).append(":\n").append(data.getString("iUsr", "")).append("\n")
                        .append(data.getString("iTime", "")).append("\n\n")
                        .append(getString(StringResources.updatedBy)).append(":\n").append(data.getString("uUsr", ""))
                        .append("\n").append(data.getString("uTime", "")).append("\n")
                        .append(data.getString("model", ""));
                String cTitle = "";
                // The title uses the "ack" field only when the entity has that column; otherwise
                // it stays blank.
                if (entity.findColumn("ack") != null)
                    cTitle = entity.getFieldValue("ack");
                new android.app.AlertDialog.Builder(dDetailActivity.this).setTitle(cTitle)
                        .setMessage(infoBuilder.toString()).setIcon(android.R.drawable.ic_dialog_info).show();
            }
        });


    }


    public void confirmDelete(String cTitle, String cMessage, final String cUpdateFlag) {

        // A subclass returning false cancels before any dialog appears; the flag is applied only
        // on Yes.
        if (!beforeConfirmDelete())
            return;

        new AlertDialog.Builder(this).setTitle(cTitle).setMessage(cMessage)
                .setPositiveButton(StringResources.confirmYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        applyUpdateDrm(dDetailActivity.this, cUpdateFlag);
                    }
                }).setNegativeButton(StringResources.confirmNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Static bridge that lets the dialog listener call updateDrm on the activity passed in.
     */
    public static void applyUpdateDrm(dDetailActivity activity, String cDrm) {
        activity.updateDrm(cDrm);
    }

    public final void updateDrm(String cDrm) {
        setUpdateDrm(getBaseEntity(), cDrm, this);
    }


    public void save() {
        // beforeSave lets a subclass cancel after the required and email checks have passed.
        if (!beforeSave())
            return;
        saveEntity(getBaseEntity());
    }


    @Override
    public boolean setBaseEntityByName(String entityName) {
        if (super.setBaseEntityByName(entityName)) {
            RecordForm entity = getBaseEntity();
            setTitle(entity.getTitle());
            // reloadValues fills the new views with the entity's current values before they are
            // shown.
            viewBuilder = this.buildFieldViews(entity.getColumns()).reloadValues();
            // For a stored record every field becomes read-only when editing is not allowed, and
            // hidden fields are always read-only; new records keep all fields editable.
            if (!entity.getRecordId().equals("")) {
                for (FieldDef field : (List<FieldDef>) entity.getColumns()) {
                    viewBuilder.findItem(field.getKey()).setReadOnly(!entity.getAllowEdit() || field.isHidden());
                }
            }
            setContentView(viewBuilder.getScrollView());
            return true;
        }
        return false;
    }


    /**
     * Default hooks allow the action; overriding them to return false stops it.
     */
    public boolean beforeConfirmDelete() {
        return true;
    }

    public boolean beforeSave() {
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // 90: result of the contact picker
        if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
            if (getBaseEntity() == null)
                return;
            ContactInfo info = readContact(returnedIntent.getData());
            if (info.found) {
                viewBuilder.findItem(getBaseEntity().getOrderBy()).setValue(info.name);
                viewBuilder.findItem(getBaseEntity().getContactNumber()).setValue(info.phone);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }
}
