/*
 * Builds the screen definitions for the cafe app. Most static methods here create a RecordForm or
 * ItemEntity bound to a named request, chain its list columns, edit steps and filter fields, and
 * add behaviour by overriding RecordForm callbacks or attaching listeners. Screens reach one
 * another by name, through lookups and ServerSync.findRequest, so list forms such as
 * cafCategoryList, cafFloorList and cafUserPosList feed the pickers of the edit forms, and saving
 * or fetching one screen reloads the lists that depend on it. The position screens hold one Int
 * flag per permission, and createMyUserPosScreen copies the current user's flags into static
 * fields of main.
 */
package app.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.adapterCustomers;
import biz.taldarel.caferestoran.adapterMenu;
import biz.taldarel.caferestoran.detailCustomerActivity;
import biz.taldarel.caferestoran.detailLogsActivity;
import biz.taldarel.caferestoran.detailProductsActivity;
import biz.taldarel.caferestoran.main;
import biz.taldarel.caferestoran.masItemsDetailActivity;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

import app.entity.view.ApiRequest;
import app.entity.view.DataRows;
import app.entity.view.DateRanges;
import app.entity.view.RecordListAdapter;
import app.entity.view.FieldDef;
import app.entity.view.ItemEntity;
import app.entity.view.TitledRow;
import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.entity.view.ReportGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract and holds only static methods, so callers use it through the class name and
 * never need an instance.
 */
public abstract class ScreenDefinitions {

    /**
     * Builds a users form for picking a position. onSaved reloads cafUserPosList so other pickers
     * see the saved change. applyAccountInfo then applies the role filter and fills the account
     * mail fields. createDeliveryUsersScreen builds on this form and installs its own listener.
     */
    public static RecordForm createUserPosPickerScreen(final Context context) {
        RecordForm entity = RecordForm.createUsersForm(context);
        entity.setPrefix(MenuConfig.getHelpTopicFourteen(context));
        entity.setListener(new RecordForm.RecordListener() {
            @Override
            public void onSaved(RecordForm form) {
                ServerSync.findRequest("cafUserPosList").reload();
            }

            // Left empty, so loaded rows are shown exactly as the server returns them, with no
            // filtering.
            @Override
            public void onLoaded(DataRows dataRows) {
            }
        });
        applyAccountInfo(context, entity);
        // Binds the pos column to the cafUserPosList request by name. That list puts a synthetic
        // position with rid "0" first, so that position can be picked too.
        entity.findColumn("pos").setLookup("cafUserPosList");
        return entity;
    }

    /**
     * Gives the shared users form the request name masUsersList, applies the role filter, then
     * empties its column list. The name is what createLogsScreen uses to fetch this request and to
     * read its rows from the data store when it puts user names on log rows.
     */
    public static RecordForm createUsersScreen(final Context context) {
        RecordForm entity = RecordForm.createUsersForm(context);
        entity.setName("masUsersList");
        applyPidFilter(context, entity);
        // Runs after applyPidFilter, so the filter's resolve and reset steps act while the columns
        // still exist.
        entity.getColumns().clear();
        return entity;
    }

    /**
     * Restricts a form to the current role by writing ServerSync.getRoleId() into the source of
     * both the pid column and the pid multi-column, then resolving multi-values and resetting the
     * form. With an empty role id it returns at once, leaving the form unfiltered and not reset.
     * Callers that need a reset in every case must do it themselves, as applyAccountInfo does.
     */
    public static void applyPidFilter(Context context, RecordForm entity) {
        String rId = ServerSync.getRoleId();
        if (rId.equals("")) return;
        entity.findColumn("pid").setSource(rId);
        entity.findMultiColumn("pid").setSource(rId);
        // Resolve and reset come after both sources are set, so each step works with the role id
        // already in place.
        entity.resolveMultiValues(context);
        entity.reset(context);
    }

    /**
     * Applies the role filter, then fills the mSub column with the account information string and
     * the mBody column with an HTML message. The message holds the localized mail strings, the
     * support text from getSupportInfo and a store listing link built from the app's package name.
     */
    public static void applyAccountInfo(Context context, RecordForm formEntity) {
        applyPidFilter(context, formEntity);
        formEntity.findColumn("mSub").setSource(context.getString(R.string.account_information));
        // The body is joined in a fixed order: mail1, mail11, the support text, two line breaks,
        // mail2 with the link, two line breaks, then mail3 and mail4. Because getSupportInfo is
        // called here, the support text is fetched again on every call.
        formEntity.findColumn("mBody").setSource(context.getString(R.string.mail1) +
                context.getString(R.string.mail11) + " " + getSupportInfo() + "<br><br>" +
                context.getString(R.string.mail2) +
                ": <a href='https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackage(context) + "&hl=it" + "'>" +
                "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=it</a><br><br>" +
                context.getString(R.string.mail3) + context.getString(R.string.mail4));
        // Runs on every call, even when applyPidFilter returned early on an empty role id, so the
        // new subject and body always reach the form.
        formEntity.reset(context);
    }

    /**
     * Returns the cafUserPos rows whose ordersToBeDelivered column is "1". When cafUserPos has no
     * loaded result, it returns a new empty list instead of null, so callers can test size()
     * without a null check. createDeliveryUsersScreen reads an empty list as "do not filter".
     */
    public static List getOrdersToBeDelivered() {
        DataRows dataRows = ServerSync.findRequest("cafUserPos").loadResult();
        if (dataRows == null) return new ArrayList();
        return dataRows.findRows("ordersToBeDelivered", "1");
    }

    /**
     * applyUserAck runs before getUserAck, so the value read is the one just applied.
     * applyAccountInfo embeds this value in the mail body.
     */
    public static String getSupportInfo() {
        ServerSync.applyUserAck();
        return ServerSync.getUserAck();
    }

    /**
     * Creates a cafMenuChanged request through ServerSync. The categories, menu and
     * ready-description forms call it from applyRequestDefaults, so each of their requests that
     * gets defaults also creates one of these.
     */
    public static void notifyMenuChanged() {
        ServerSync.createRequest("cafMenuChanged");
    }

    /**
     * Category edit form stored under the parent cafUrunTurleri. Its list is cafCategoryList, the
     * same request the menu form uses for its category picker and category filter.
     */
    public static RecordForm createCategoriesScreen(final Context context) {
        RecordForm formEntity = new RecordForm("cafCategories") {
            @Override
            public void applyRequestDefaults(ApiRequest request) {
                // super runs first, so the base defaults are set before the menu-change request is
                // created.
                super.applyRequestDefaults(request);
                ScreenDefinitions.notifyMenuChanged();
            }
        };
        // The chain runs initForm before the other setters, and removeMultiColumn("ack") comes
        // last. This is the same order the payment-type screen uses.
        formEntity.setParent("cafUrunTurleri").setTitle(context.getString(R.string.categories)).initForm(context, true).
                setSearchText(ReportActivity.class.getName()).setFlat(true).setListName("cafCategoryList").
                setQueryName("dr").removeMultiColumn("ack");
        return formEntity;
    }

    /**
     * Lookup list for categories, with a hidden Int rid and a required ack. The menu form's
     * category step and category model field find it by the name cafCategoryList.
     */
    public static RecordForm createCategoryListScreen(final Context context) {
        return new RecordForm("cafCategoryList").setQueryName("dr").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("ack").setRequired(true).setType("VarChar")).
                resolveMultiValues(context);
    }

    /**
     * Customer list, printable, ordered by name and grouped by phone1. The visible column is an
     * expression that joins ack, a newline, phone1, two spaces and address, with ack as its source
     * field. A second, hidden ack column takes its value from name. Example: ack "A", phone1 "555"
     * and address "Main St" show as "A" on one line and "555  Main St" on the next.
     */
    public static RecordForm createCustomerListScreen(final Context context) {
        RecordForm entity = new RecordForm("masCustomerList").setQueryName("dr").setPrintable(true).setOrderBy("name").setGroupBy("phone1").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("ack + '\n' + phone1 + '  ' + address ").setSourceField("ack").setDefaultValue("").setRequired(true).setType("VarChar")).
                addField(new FieldDef("phone1").setHidden(true).setType("VarChar")).
                addField(new FieldDef("ack").setSourceField("name").setDefaultValue("").setHidden(true).setType("VarChar")).
                resolveMultiValues(context);
        return entity;
    }

    /**
     * Customer screen built from ItemEntity(context, 1). It is printable, opens
     * detailCustomerActivity, uses the adapterCustomers class name as its search text, and lists
     * from masCustomerList.
     */
    public static RecordForm createCustomerScreen(final Context context) {
        ItemEntity formEntity = new ItemEntity(context, 1);
        // Search and export are allowed only below Android 11, which is API level 30
        // (Build.VERSION_CODES.R). On Android 11 and later both are turned off.
        formEntity.setAllowSearch(Build.VERSION.SDK_INT < Build.VERSION_CODES.R);
        formEntity.setAllowExport(Build.VERSION.SDK_INT < Build.VERSION_CODES.R);
        formEntity.setPrintable(true);
        formEntity.setActivityClass(detailCustomerActivity.class.getName());
        formEntity.setSearchText(adapterCustomers.class.getName());
        formEntity.setListName("masCustomerList").setQueryName("dr");
        return formEntity;
    }

    /**
     * Delivery-person list in the same shape as the customer list: printable, ordered by name,
     * grouped by phone1, with a required visible ack and a hidden ack filled from name.
     * createDeliveryPersonScreen names it as its list.
     */
    public static RecordForm createDeliveryPersonListScreen(final Context context) {
        return new RecordForm("masDeliveryPersonList").setQueryName("dr").setPrintable(true).setOrderBy("name").setGroupBy("phone1").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("ack").setRequired(true).setType("VarChar")).
                addField(new FieldDef("phone1").setHidden(true).setType("VarChar")).
                addField(new FieldDef("ack").setSourceField("name").setDefaultValue("").setHidden(true).setType("VarChar")).
                resolveMultiValues(context);
    }

    /**
     * Delivery-person screen built from ItemEntity(context, 10). It opens masItemsDetailActivity,
     * lists from masDeliveryPersonList, and follows the same below-Android-11 rule for search and
     * export as the customer screen.
     */
    public static RecordForm createDeliveryPersonScreen(final Context context) {
        RecordForm entity = new ItemEntity(context, 10).
                setActivityClass(masItemsDetailActivity.class.getName()).
                setTitle(context.getString(R.string.delivery_person)).
                setListName("masDeliveryPersonList");
        entity.setAllowSearch(Build.VERSION.SDK_INT < Build.VERSION_CODES.R);
        entity.setAllowExport(Build.VERSION.SDK_INT < Build.VERSION_CODES.R);
        entity.setPrintable(true);
        // The uid picker looks up masDeliveryUsers. Its choices are therefore the user rows left
        // after createDeliveryUsersScreen removes users whose position is not marked for delivery.
        entity.findColumn("uid").setLookup("masDeliveryUsers");
        entity.setQueryName("dr");
        return entity;
    }

    /**
     * Reuses the position-picker users form under the name masDeliveryUsers and sets a new
     * listener on it. applyPidFilter runs again here, after the rename, although the picker
     * already ran it through applyAccountInfo.
     */
    public static RecordForm createDeliveryUsersScreen(final Context context) {
        RecordForm entity = createUserPosPickerScreen(context);
        entity.setName("masDeliveryUsers");
        entity.setListener(new RecordForm.RecordListener() {
            @Override
            public void onSaved(RecordForm form) {
                // cafUserPos is reloaded as well as cafUserPosList, because onLoaded below filters
                // users against the ordersToBeDelivered flags read from cafUserPos.
                ServerSync.findRequest("cafUserPos").reload();
                ServerSync.findRequest("cafUserPosList").reload();
            }

            @Override
            public void onLoaded(DataRows dataRows) {
                // A null result or a result carrying an error is returned untouched.
                if (dataRows == null || dataRows.getError() != null)
                    return;
                // The list is empty when no position has ordersToBeDelivered set to "1" or
                // cafUserPos has no result yet. In that case every user stays listed, rather than
                // none.
                List list = getOrdersToBeDelivered();
                if (list.size() == 0) return;
                // keep only users whose position is allowed to deliver orders
                for (int i = dataRows.size() - 1; i > -1; i--) {
                    // findMatching looks for an allowed position whose rid equals this user's pos;
                    // a null result means the user's position is not in the list.
                    if (DataRows.findMatching(list, "rid", dataRows.getStringAt(i, "pos"), false) == null)
                        dataRows.getBundles().remove(i);
                }
                // Status "0" is set after the rows are changed, the same way the other loadResult
                // hooks here finish after editing rows.
                dataRows.setStatus("0");
            }
        });
        // Runs after setName, so the filter and reset act on the form under its new name.
        applyPidFilter(context, entity);
        return entity;
    }

    /**
     * Lookup list of floors by rid and ack. The tables form uses it for its floor picker step and
     * its floors filter field.
     */
    public static RecordForm createFloorListScreen(final Context context) {
        return new RecordForm("cafFloorList").setQueryName("dr").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("ack").setRequired(true).setType("VarChar")).
                resolveMultiValues(context);
    }

    /**
     * Floor edit form under the parent cafKatlar, saved automatically. resolveMultiValues runs
     * inside the chain, before the ack label is changed and its multi-column removed.
     */
    public static RecordForm createFloorsScreen(final Context context) {
        RecordForm entity = new RecordForm("cafFloors").setParent("cafKatlar").setTitle(context.getString(R.string.floors)).initForm(context, true).
                setSearchText(ReportActivity.class.getName()).setFlat(true).resolveMultiValues(context).setAutoSave(true).
                setQueryName("dr");
        // Relabels ack as the floor name in the edit form.
        entity.findField("ack").setLabel(context.getString(R.string.floor));
        entity.removeMultiColumn("ack");
        return entity;
    }

    /**
     * Read-only activity log screen. Adding is turned off, and rows are rewritten after each load.
     * The steps describe the fields of a new log entry, several of them filled from star-prefixed
     * sources. The model fields date1 and date2 map to tim1 and tim2 as start and end dates, and
     * the end date defaults to DateRanges.getToday().
     */
    public static RecordForm createLogsScreen(final Context context) {
        RecordForm entity = new RecordForm("masLogs") {
            @Override
            public boolean canSend() {
                // Finds masUsersList by name (see createUsersScreen) and reloads it when it has no
                // result yet. This lets the user rows that loadResult reads from the data store
                // become available.
                RecordForm entity = ServerSync.findRequest("masUsersList");
                if (entity.loadResult() == null) entity.reload();
                return super.canSend();
            }

            @Override
            public DataRows loadResult() {
                DataRows dataRows = super.loadResult();
                // Error or empty results skip the row rewriting and are passed through as is.
                if (dataRows == null || dataRows.getError() != null)
                    return dataRows;
                // User rows come from the data store, not from a new request. If they are missing,
                // the una column is simply not filled.
                DataRows dataRowsUser = ServerSync.getDataStore().getRows("masUsersList");
                for (Bundle bundle : (List<Bundle>) dataRows.getBundles()) {
                    // A comma in ids means the log line covers more than one record, so ack is
                    // replaced by the multiple_orders text. For "12,15" ack becomes that text; for
                    // "12" ack is kept.
                    if (bundle.getString("ids", "").contains(","))
                        bundle.putString("ack", context.getString(R.string.multiple_orders));
                    String typ = bundle.getString("typ", "");
                    // typName falls back to the raw typ code when TicketBuilder returns empty text
                    // for it. A non-empty typ is therefore never shown as blank.
                    String typName = TicketBuilder.getTypeText(context, typ);
                    if (!typName.equals("")) typ = typName;
                    bundle.putString("typName", typ);
                    if (dataRowsUser != null) {
                        // una gets the ack of the user row whose usr matches this log row. An
                        // empty usr, or a usr with no matching user, leaves una unset.
                        String usr = bundle.getString("usr", "");
                        if (!usr.equals("")) {
                            Bundle bundleUser = dataRowsUser.findBundle("usr", usr);
                            if (bundleUser != null) bundle.putString("una", bundleUser.getString("ack", ""));
                        }
                    }
                }
                // The status is set after the rows are rewritten, before the rows are handed back.
                dataRows.setStatus("0");
                return dataRows;
            }
        }.setParent("masLogs").setTitle(context.getString(R.string.activity_logs)).
                setFlat(true).setAllowAdd(false).setAutoSave(true).
                setSearchText(RecordListAdapter.class.getName()).setActivityClass(detailLogsActivity.class.getName()).setQueryName("dr").
                addField(new FieldDef("ack").setLookupAlias("name").setLabel(context.getString(R.string.name)).setType("VarChar")).
                addField(new FieldDef("typ").setHidden(true).setType("VarChar")).
                addField(new FieldDef("typName").setDisabled(true).setLabel(context.getString(R.string.type)).setType("VarChar")).
                addField(new FieldDef("usr").setLabel(context.getString(R.string.user)).setType("VarChar")).
                addField(new FieldDef("tim").setLabel(context.getString(R.string.time)).setType("VarChar")).
                addField(new FieldDef("ids").setLabel(context.getString(R.string.recordID)).setType("VarChar")).
                addField(new FieldDef("det").setHidden(true).setType("VarChar")).
                addStep(new FieldDef("uid").setControl("None").setSource("*uid").setType("Int")).
                addStep(new FieldDef("tim").setSource("*mTime").setControl("None").setType("DateTime")).
                addStep(new FieldDef("usr").setSource("*usr").setControl("None").setType("VarChar")).
                addStep(new FieldDef("ack").setMaxLength(100).setType("VarChar")).
                addStep(new FieldDef("typ").setControl("None").setType("VarChar")).
                addStep(new FieldDef("ids").setControl("None").setSource("*sVal_sipRid").setType("VarChar")).
                addStep(new FieldDef("det").setControl("None").setType("VarChar")).
                addModelField(new FieldDef("date1").setExpression("tim1").setControl("dDateView").setLabel(context.getString(R.string.start)).setType("DateTime")).
                addModelField(new FieldDef("date2").setExpression("tim2").setSource(DateRanges.getToday()).setControl("dDateView").setLabel(context.getString(R.string.end)).setType("DateTime")).
                addModelField(new FieldDef("ids").setControl("None").setType("VarChar")).
                resolveMultiValues(context);
        return entity;
    }
    
    /**
     * Menu item edit form under the parent cafUrunler, with cafMenuList as its list. The item type
     * miType drives the form: loadResult labels 3 as separator, 2 as service and any other value
     * as menu item. The change listener below shows, hides and resets inputs to match the type.
     * Applying request defaults also creates a cafMenuChanged request.
     */
    public static RecordForm createMenuScreen(final Context context) {
        RecordForm entity = new RecordForm("cafMenu") {
            @Override
            public void onRequest(ApiRequest apiRequest) {
                super.onRequest(apiRequest);
                // cafReadyDescList and cafPrintList feed the readyDesc and cafPrint_rid pickers
                // below. Each is reloaded only when it is not cached, so repeated requests do not
                // fetch them again.
                RecordForm entity = ServerSync.findRequest("cafReadyDescList");
                if (!entity.isCached())
                    entity.reload();
                entity = ServerSync.findRequest("cafPrintList");
                if (!entity.isCached())
                    entity.reload();
            }

            @Override
            public void onPrepare() {
                // Enables the kitchen-or-bar choice only for type "1" with noKitchen exactly "0",
                // so an empty noKitchen disables it. The listeners' visibility rule instead only
                // excludes noKitchen "1". Example: type 1 with noKitchen 0 enables it; type 2, or
                // noKitchen 1, disables it.
                findColumn("cafPrint_rid").setEnabled(getFieldValue("miType").equals("1") && getFieldValue("noKitchen").equals("0"));
            }

            @Override
            public boolean canSave() {
                // An empty type is set to "1" before the base save checks run, so an item saved
                // without a chosen type is stored as type 1.
                FieldDef fieldDef = findColumn("miType");
                if (fieldDef.getText().equals(""))
                    fieldDef.setValue("1");
                return super.canSave();
            }

            @Override
            public DataRows loadResult() {
                DataRows dataRows = super.loadResult();
                if (dataRows == null || dataRows.getError() != null) return dataRows;
                // Adds a display label per row: miType 3 gives the separator text, 2 gives the
                // service text, and every other parsed value, 1 included, gives the menu item
                // text.
                for (int i = 0; i < dataRows.size(); i++) {
                    Bundle bundle = dataRows.getBundleAt(i);
                    int miType = AppUtils.parseInteger(bundle.getString("miType", ""));
                    if (miType == 3)
                        bundle.putString("miTypeAck", context.getString(R.string.separator));
                    else if (miType == 2)
                        bundle.putString("miTypeAck", context.getString(R.string.service));
                    else
                        bundle.putString("miTypeAck", context.getString(R.string.menu_item));
                }
                return dataRows;
            }

            @Override
            public void applyRequestDefaults(ApiRequest request) {
                super.applyRequestDefaults(request);
                ScreenDefinitions.notifyMenuChanged();
            }
        };
        // In this chain, addStep entries are the edit inputs in the order given, addField entries
        // are the list columns, and addModelField entries are filter fields on table alias a.
        // Defaults come from setSource: miType "1", cafPrint_rid "2" and warningQuantity "10".
        // Helper adders such as addAliasedFields, addOrderField, addAckField and addDrmFieldValue
        // add further fields at their places in the chain.
        entity.setTitle(context.getString(R.string.menu)).setParent("cafUrunler").setListName("cafMenuList").setCustomTitle(context).setPrefix(MenuConfig.getHelpTopicSix(context)).
                setFlat(true).setAutoSave(true).
                setSearchText(adapterMenu.class.getName()).setActivityClass(detailProductsActivity.class.getName()).setQueryName("dr").
                addField(new FieldDef("cafUrunTurleri_rid").setHidden(true).setType("Int")).
                addField(new FieldDef("miType").setHidden(true).setType("Int")).
                addStep(new FieldDef("miType").setSource("1").setLabel(context.getString(R.string.type)).setType("Int").setLookup("local_miType").setControl("dRadioVertical")).
                addStep(new FieldDef("cafUrunTurleri_rid").setLabel(context.getString(R.string.category)).setType("Int").setControl("dSingleSelectView").setLookup("cafCategoryList").setTarget("cafCategories").setSearchable(true).setEnabled(true)).
                addField(new FieldDef("category").setLabel(context.getString(R.string.category)).setType("VarChar")).
                addAliasedFields(context, "a").
                addStep(new FieldDef("fiyat").setLabel(context.getString(R.string.price)).setDecimals(AppUtils.extraDecimals).setType("Decimal").setIndexed(true).setControl("dNumberDecimalView")).
                addStep(new FieldDef("taxRate").setDecimals(2).setLabel(context.getString(R.string.tax_rate)).setType("Decimal").setControl("dNumberDecimalView")).
                addStep(new FieldDef("costPrice").setLabel(context.getString(R.string.cost)).setDecimals(AppUtils.extraDecimals).setType("Decimal").setControl("dNumberDecimalView")).
                addOrderField(context).
                addStep(new FieldDef("readyDesc").setLabel(context.getString(R.string.ready_order_descriptions)).setType("VarChar").setLookup("cafReadyDescList").setTarget("cafReadyDesc").setControl("dMultiSelectView")).
                addStep(new FieldDef("incDec").setDecimals(AppUtils.minDecimals).setLabel(context.getString(R.string.increment_and_decrement_for_order)).setType("Decimal").setControl("dVerticalNumberDecimalView")).
                addStep(new FieldDef("addNew").setLabel(context.getString(R.string.always_add_new_line)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("editOnAdd").setLabel(context.getString(R.string.edit_when_add_to_order)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("showInSummary").setLabel(context.getString(R.string.show_in_summary_of_the_day)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("printAfterST").setLabel(context.getString(R.string.print_after_subtotal)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("inventory").setLabel(context.getString(R.string.inventory)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("quantity").setLabel(context.getString(R.string.available_quantity)).setType("Decimal").setDisabled(true).setDecimals(AppUtils.minDecimals).setControl("dVerticalTextView")).
                addStep(new FieldDef("warningQuantity").setLabel(context.getString(R.string.warning_quantity)).setSource("10").setDecimals(AppUtils.minDecimals).setType("Decimal").setControl("dVerticalNumberDecimalView")).
                addStep(new FieldDef("noKitchen").setLabel(context.getString(R.string.no_need_for_kitchen_and_bar)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cafPrint_rid").setLabel(context.getString(R.string.kitchen_or_bar)).setType("Int").setLookup("cafPrintList").setSource("2").setControl("dSingleSelectVerticalView")).
                addStep(new FieldDef("barcode").setLabel(AppUtils.cameraIcon + context.getString(R.string.barcode)).setType("VarChar").setMaxLength(100).setControl("dNumberView")).
                addStep(new FieldDef("notlar").setLabel(context.getString(R.string.notes)).setType("VarChar").setControl("dNoteView")).
                addField(new FieldDef("fiyat").setReadOnly(true).setDecimals(AppUtils.extraDecimals).setLookupAlias("price").setLabel(context.getString(R.string.price)).setGravity(Gravity.END).setType("Decimal")).
                addField(new FieldDef("taxRate").setReadOnly(true).setDecimals(2).setType("Decimal").setLabel(context.getString(R.string.tax_rate))).
                addField(new FieldDef("cost").setReadOnly(true).setDecimals(AppUtils.extraDecimals).setLabel(context.getString(R.string.cost)).setGravity(Gravity.END).setType("Decimal")).
                addField(new FieldDef("inventory").setHidden(true).setType("Int")).
                addField(new FieldDef("warningQuantity").setReadOnly(true).setHidden(true).setType("Decimal")).
                addField(new FieldDef("quantity").setReadOnly(true).setHidden(true).setType("Decimal")).
                addField(new FieldDef("link").setHidden(true)).
                addField(new FieldDef("notlar").setLabel(context.getString(R.string.notes))).
                addField(new FieldDef("readyDesc").setHidden(true)).
                addField(new FieldDef("noKitchen").setHidden(true).setType("Int")).
                addField(new FieldDef("cafPrint_rid").setSearchable(true).setHidden(true).setType("Int")).
                addField(new FieldDef("incDec").setReadOnly(true).setHidden(true).setType("Decimal")).
                addField(new FieldDef("addNew").setHidden(true).setType("Int")).
                addField(new FieldDef("editOnAdd").setHidden(true).setType("Int")).
                addField(new FieldDef("barcode").setType("VarChar")).
                addField(new FieldDef("showInSummary").setHidden(true).setType("Int")).
                addField(new FieldDef("printAfterST").setHidden(true).setType("Int")).
                addAckField(context).
                addModelField(new FieldDef("miType").setLabel(context.getString(R.string.type)).setTableAlias("a").setType("Int").setLookup("local_miType").setControl("dMultiSelectView")).
                addModelField(new FieldDef("cafUrunTurleri_rid").setLabel(context.getString(R.string.category)).setTableAlias("a").setType("Int").setLookup("cafCategoryList").setControl("dMultiSelectView")).
                addModelField(new FieldDef("cafPrint_rid").setLabel(context.getString(R.string.kitchen_or_bar)).setTableAlias("a").setType("Int").setLookup("cafPrintList").setControl("dMultiSelectView")).
                addDrmFieldValue(context, "a").
                addModelField(new FieldDef("inventory").setLabel(context.getString(R.string.inventory)).setTableAlias("a").setType("Int").setControl("dCheckBox")).
                resolveMultiValues(context);
        entity.findField("sira").setHidden(true);
        // Looks the columns up once and captures them in the listeners below. The listeners change
        // the on-screen inputs through each field's getFilter().
        final FieldDef miType = entity.findColumn("miType");
        final FieldDef ack = entity.findColumn("ack");
        final FieldDef fiyat = entity.findColumn("fiyat");
        final FieldDef taxRate = entity.findColumn("taxRate");
        final FieldDef noKitchen = entity.findColumn("noKitchen");
        final FieldDef incDec = entity.findColumn("incDec");
        final FieldDef editOnAdd = entity.findColumn("editOnAdd");
        final FieldDef addNew = entity.findColumn("addNew");
        final FieldDef showInSummary = entity.findColumn("showInSummary");
        final FieldDef printAfterST = entity.findColumn("printAfterST");
        final FieldDef costPrice = entity.findColumn("costPrice");
        final FieldDef barcode = entity.findColumn("barcode");
        final FieldDef notlar = entity.findColumn("notlar");
        final FieldDef readyDesc = entity.findColumn("readyDesc");
        final FieldDef print = entity.findColumn("cafPrint_rid");
        final FieldDef inventory = entity.findColumn("inventory");
        final FieldDef quantity = entity.findColumn("quantity");
        final FieldDef warningQuantity = entity.findColumn("warningQuantity");
        // shows and resets the inputs that fit the chosen item type
        final FieldDef.FieldChangeListener listener = new FieldDef.FieldChangeListener() {
            @Override
            public void onChanged(FieldDef thisField) {
                // Every later line dereferences a field's filter, so the listener does nothing
                // while fiyat has no filter attached. An empty type also leaves the inputs as they
                // are.
                if (fiyat.getFilter() == null)
                    return;
                if (miType.getText().equals(""))
                    return;
                // Example, type 2: fiyat, taxRate, showInSummary and printAfterST stay visible and
                // every type-1-only input is hidden. inventory is set to "0", noKitchen to "1",
                // incDec and editOnAdd to "0", and addNew to "1". costPrice, notlar and readyDesc
                // are cleared, and fiyat's hint becomes "%".
                int miTypeAsInt = AppUtils.parseInteger(miType.getText());
                fiyat.getFilter().setVisible(miTypeAsInt == 1 || miTypeAsInt == 2);
                taxRate.getFilter().setVisible(miTypeAsInt == 1 || miTypeAsInt == 2);
                showInSummary.getFilter().setVisible(miTypeAsInt == 1 || miTypeAsInt == 2);
                printAfterST.getFilter().setVisible(miTypeAsInt == 2);
                noKitchen.getFilter().setVisible(miTypeAsInt == 1);
                incDec.getFilter().setVisible(miTypeAsInt == 1);
                editOnAdd.getFilter().setVisible(miTypeAsInt == 1);
                addNew.getFilter().setVisible(miTypeAsInt == 1);
                costPrice.getFilter().setVisible(miTypeAsInt == 1);
                barcode.getFilter().setVisible(miTypeAsInt == 1);
                notlar.getFilter().setVisible(miTypeAsInt == 1);
                readyDesc.getFilter().setVisible(miTypeAsInt == 1);
                // The kitchen-or-bar picker shows only for type "1" when noKitchen is not "1".
                // This is the same rule the noKitchen listener applies on its own.
                print.getFilter().setVisible(miTypeAsInt == 1 && !noKitchen.getText().equals("1"));
                inventory.getFilter().setVisible(miTypeAsInt == 1);
                // quantity and warningQuantity show only for a type "1" item with inventory "1".
                // In that case quantity's row also gets a help link, and the cast requires
                // quantity's filter to be a TitledRow.
                boolean inventoryOn = miTypeAsInt == 1 && inventory.getText().equals("1");
                warningQuantity.getFilter().setVisible(inventoryOn);
                quantity.getFilter().setVisible(inventoryOn);
                if (inventoryOn)
                    ((TitledRow) quantity.getFilter()).setLink(MenuConfig.getHelpTopicEleven(context));
                // Services and separators get fixed values for the type-1 inputs they hide, so
                // values entered while the type was 1 do not stay behind in hidden inputs.
                if (miTypeAsInt == 2 || miTypeAsInt == 3) {
                    inventory.getFilter().setValue("0");
                    noKitchen.getFilter().setValue("1");
                    incDec.getFilter().setValue("0");
                    editOnAdd.getFilter().setValue("0");
                    addNew.getFilter().setValue("1");
                    costPrice.getFilter().setValue("");
                    notlar.getFilter().setValue("");
                    readyDesc.getFilter().setValue("");
                }
                // A separator keeps a name already typed; when the name is empty it gets a dashed
                // line as its name. Its tax rate and fiyat are cleared.
                if (miTypeAsInt == 3) {
                    if (ack.getFilter().getValue().equals("")) ack.getFilter().setValue("----------");
                    taxRate.getFilter().setValue("");
                    fiyat.getFilter().setValue("");
                }
                // Only services show a "%" hint on fiyat. Every other type sets an empty hint, so
                // switching away from type 2 removes it.
                fiyat.getFilter().setHint(miTypeAsInt == 2 ? "%" : "");
            }
        };
        // This listener fires only on miType changes. noKitchen and inventory have narrower
        // listeners below that update just their dependent inputs.
        miType.setChangeListener(listener);
        // Rejects an empty new type value.
        miType.setValidator(new FieldDef.FieldValidator() {
            @Override
            public boolean validate(FieldDef thisField, String newValue) {
                return !newValue.equals("");
            }
        });
        // Choosing any ready description forces addNew to "1". Clearing the choice leaves addNew
        // as it is.
        readyDesc.setChangeListener(new FieldDef.FieldChangeListener() {
            @Override
            public void onChanged(FieldDef thisField) {
                if (addNew.getFilter() == null)
                    return;
                if (!readyDesc.getText().equals(""))
                    addNew.getFilter().setValue("1");
            }
        });
        noKitchen.setChangeListener(new FieldDef.FieldChangeListener() {
            @Override
            public void onChanged(FieldDef thisField) {
                if (addNew.getFilter() == null)
                    return;
                // Repeats the type listener's rule for the kitchen-or-bar picker: visible only
                // when type is "1" and noKitchen is not "1".
                print.getFilter().setVisible(miType.getText().equals("1") && !noKitchen.getText().equals("1"));
            }
        });
        inventory.setChangeListener(new FieldDef.FieldChangeListener() {
            @Override
            public void onChanged(FieldDef thisField) {
                if (addNew.getFilter() == null)
                    return;
                // Same rule as the type listener: both quantity inputs show only for type "1" with
                // inventory "1". This listener does not set quantity's help link.
                quantity.getFilter().setVisible(miType.getText().equals("1") && inventory.getText().equals("1"));
                warningQuantity.getFilter().setVisible(miType.getText().equals("1") && inventory.getText().equals("1"));
            }
        });
        return entity;
    }

    /**
     * Lookup list for menu items, which the menu form names as its list. Most columns are hidden
     * and carry each item's settings with its row. inf shows an info icon, and iad is an image
     * column whose expression is an empty string literal. A ReportGroup built from category and
     * ack is added as steps.
     */
    public static RecordForm createMenuListScreen(Context context) {
        return new RecordForm("cafMenuList").setQueryName("dr").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("miType").setHidden(true).setType("Int")).
                addField(new FieldDef("category").setLabel(context.getString(R.string.category)).setHidden(true).setType("VarChar")).
                addField(new FieldDef("ack").setRequired(true).setType("VarChar")).
                addField(new FieldDef("inf").setIconRes(R.drawable.ic_info_black).setControl("ImageView")).
                addField(new FieldDef("fiyat").setReadOnly(true).setLookupAlias("price").setGravity(Gravity.END).setType("Decimal")).
                addField(new FieldDef("taxRate").setReadOnly(true).setDecimals(2).setType("Decimal").setHidden(true)).
                addField(new FieldDef("incDec").setReadOnly(true).setHidden(true).setType("Decimal")).
                addField(new FieldDef("addNew").setHidden(true).setType("Int")).
                addField(new FieldDef("editOnAdd").setHidden(true).setType("Int")).
                addField(new FieldDef("barcode").setHidden(true).setType("VarChar")).
                addField(new FieldDef("cafPrint_rid").setHidden(true).setType("Int").setSearchable(true)).
                addField(new FieldDef("noKitchen").setHidden(true).setType("Int")).
                addField(new FieldDef("iad").setExpression("''").setDefaultValue("").setControl("ImageView")).
                addField(new FieldDef("notlar").setType("VarChar").setHidden(true)).
                addField(new FieldDef("link").setType("VarChar").setHidden(true)).
                addField(new FieldDef("readyDesc").setHidden(true)).
                addField(new FieldDef("inventory").setHidden(true).setType("Int")).
                addField(new FieldDef("warningQuantity").setReadOnly(true).setHidden(true).setDecimals(AppUtils.minDecimals).setType("Decimal")).
                addField(new FieldDef("quantity").setReadOnly(true).setHidden(true).setDecimals(AppUtils.minDecimals).setType("Decimal")).
                addSteps(new ReportGroup(null, new String[]{"category"}, new String[]{"ack"}, new String[0])).
                resolveMultiValues(context);
    }

    /**
     * Compact product picker with adding, deleting, editing and viewing all turned off. Each row's
     * ack is an expression that joins a.ack and b.ack with a newline, so a row shows two lines.
     */
    public static RecordForm createSimpleMenuListScreen(Context context) {
        return new RecordForm("cafMenuListSimple").setQueryName("dr").
                setTitle(context.getString(R.string.product)).setCompact(true).setSearchText(ReportActivity.class.getName()).setFlat(true).setAutoSave(true).
                setAllowAdd(false).setAllowDelete(false).setAllowEdit(false).setAllowView(false).
                addField(new FieldDef("rid").setHidden(true).setLabel(context.getString(R.string.recordID)).setType("Int")).
                addField(new FieldDef("ack").setExpression("a.ack+'\n'+b.ack").setDefaultValue("").setRequired(true).setLabel(context.getString(R.string.name)).setType("VarChar")).
                resolveMultiValues(context);
    }

    /**
     * Lookup list of payment types; each row also carries the hidden showRecBal flag.
     */
    public static RecordForm createPaymentTypeListScreen(Context context) {
        return new RecordForm("cafPaymentTypeList").setQueryName("dr").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("ack").setRequired(true).setType("VarChar")).
                addField(new FieldDef("showRecBal").setType("Int").setHidden(true)).
                resolveMultiValues(context);
    }

    /**
     * Payment type edit form under the parent cafOdemeTurleri. showRecBal appears both as a hidden
     * list column and as a checkbox step, and ack is relabelled as the payment type name.
     */
    public static RecordForm createPaymentTypesScreen(Context context) {
        RecordForm entity = new RecordForm("cafPaymentTypes") {
            @Override
            public boolean canSave() {
                // When showRecBal is "1", a cafPaymentTypesUpdateShowRecBal request is created
                // with this record's id as the Int parameter @rid, before the base save checks
                // run. The method still returns whatever super.canSave returns.
                if (getFieldValue("showRecBal").equals("1"))
                    ServerSync.createDeSimple("cafPaymentTypesUpdateShowRecBal").
                            addParameter("@rid", getRecordId(), "Int");
                return super.canSave();
            }
        }.setParent("cafOdemeTurleri").setTitle(context.getString(R.string.payment_types)).initForm(context, true).
                setSearchText(ReportActivity.class.getName()).
                setFlat(true).setQueryName("dr").
                addField(new FieldDef("showRecBal").setType("Int").setHidden(true)).
                addStep(new FieldDef("showRecBal").setLabel(context.getString(R.string.calculate_balance)).setType("Int").setControl("dCheckBox"));
        entity.findField("ack").setLabel(context.getString(R.string.payment_type));
        entity.removeMultiColumn("ack");
        return entity;
    }

    /**
     * Ready order description edit form. The menu form's readyDesc step targets it as
     * cafReadyDesc. Price and cost appear as read-only list columns and as decimal input steps.
     * Like the categories and menu forms, applying request defaults also creates a cafMenuChanged
     * request.
     */
    public static RecordForm createReadyDescScreen(Context context) {
        RecordForm entity = new RecordForm("cafReadyDesc") {
            @Override
            public void applyRequestDefaults(ApiRequest request) {
                super.applyRequestDefaults(request);
                ScreenDefinitions.notifyMenuChanged();
            }
        };
        entity.setParent("cafReadyDesc").setTitle(context.getString(R.string.ready_order_descriptions)).setSearchText(RecordListAdapter.class.getName()).
                setFlat(true).setCustomTitle(context).addBaseFields(context).addDrmField(context).setQueryName("dr").
                addField(new FieldDef("price").setReadOnly(true).setLabel(context.getString(R.string.price)).setType("Decimal")).
                addField(new FieldDef("costPrice").setReadOnly(true).setLabel(context.getString(R.string.cost)).setType("Decimal")).
                addStep(new FieldDef("price").setDecimals(AppUtils.extraDecimals).setLabel(context.getString(R.string.price)).setType("Decimal").setControl("dNumberDecimalView")).
                addStep(new FieldDef("costPrice").setDecimals(AppUtils.extraDecimals).setLabel(context.getString(R.string.cost)).setType("Decimal").setControl("dNumberDecimalView")).
                addPriorityField(context)
                .setPrefix(MenuConfig.getHelpTopicEight(context));
        entity.findField("sira").setHidden(true);
        entity.findColumn("ack").setLabel(context.getString(R.string.description));
        entity.removeMultiColumn("ack");
        // resolveMultiValues runs here after the ack multi-column has been removed, whereas the
        // floors screen resolves before removing it.
        entity.resolveMultiValues(context);
        return entity;
    }

    /**
     * Lookup list for ready descriptions, with price and cost carried as read-only columns. The
     * menu form reloads it from onRequest when it is not cached.
     */
    public static RecordForm createReadyDescListScreen(Context context) {
        return new RecordForm("cafReadyDescList").setQueryName("dr").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("ack").setRequired(true).setType("VarChar")).
                addField(new FieldDef("price").setReadOnly(true).setType("Decimal")).
                addField(new FieldDef("costPrice").setReadOnly(true).setType("Decimal")).
                resolveMultiValues(context);
    }

    /**
     * Lookup list of tables: kat takes ack from the row aliased b, and ack is the table's own
     * name.
     */
    public static RecordForm createTableListScreen(Context context) {
        return new RecordForm("cafTableList").setQueryName("dr").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("kat").setExpression("ack").setTableAlias("b").setType("VarChar")).
                addField(new FieldDef("ack").setType("VarChar")).
                resolveMultiValues(context);
    }

    public static RecordForm createTablesScreen(Context context) {
        // Table edit form under the parent cafMasalar, set up with table alias a. A new table gets
        // a hidden, optional cafSiparisler_rid of "0". The floor is chosen from cafFloorList, and
        // the model field filters by several floors at once.
        RecordForm record = new RecordForm("cafTablesAnd").setParent("cafMasalar").setTitle(context.getString(R.string.tables)).
                initFormOptions(context, true, "a").setQueryName("dr").
                addField(new FieldDef("cafKatlar_rid").setHidden(true).setType("Int")).
                addField(new FieldDef("kat").setLookupAlias("floor").setLabel(context.getString(R.string.floor)).setType("VarChar")).
                addStep(new FieldDef("cafSiparisler_rid").setOptional(true).setType("Int").setSource("0").setControl("None")).
                addStep(new FieldDef("cafKatlar_rid").setLabel(context.getString(R.string.floor)).setEnabled(true).setLookup("cafFloorList").setType("Int").setControl("dSingleSelectView")).
                addModelField(new FieldDef("cafKatlar_rid").setControl("dMultiSelectView").setLabel(context.getString(R.string.floors)).setLookup("cafFloorList").setType("Int"))
                .resolveMultiValues(context);
        // Relabels ack as the table name and gives it the lookup alias table.
        record.findField("ack").setLabel(context.getString(R.string.table)).setLookupAlias("table");
        record.findField("sira").setHidden(true);
        return record;
    }

    /**
     * Position permissions form: the name ack comes first, then one hidden Int column and one edit
     * step for each permission. The form is not cacheable. The column names are the exact keys
     * createMyUserPosScreen reads. Adding a permission therefore needs a column, a step and a
     * matching line in that listener.
     */
    public static RecordForm createUserPosScreen(final Context context) {
        RecordForm entity = new RecordForm("cafUserPos") {
            @Override
            public void onUpdate(ApiRequest apiRequest) {
                super.onUpdate(apiRequest);
                // Reloads cafUserPosList after updates and fetches, so the position pickers list
                // current names.
                ServerSync.findRequest("cafUserPosList").reload();
            }

            @Override
            public void onFetch(ApiRequest apiRequest) {
                super.onFetch(apiRequest);
                ServerSync.findRequest("cafUserPosList").reload();
            }

            @Override
            public void onResume() {
                super.onResume();
                // On resume the printer checkboxes are relabelled from PrinterSettings: kitchen
                // uses printer "2" and bar uses "3". These replace the fixed labels set in the
                // step list.
                findColumn("kitchen").setLabel(PrinterSettings.getAckText(context, "2"));
                findColumn("bar").setLabel(PrinterSettings.getAckText(context, "3"));
                // kitchenN uses printer N+1. With i=3, kitchen3 takes getAckText(context, "4");
                // with i=5, kitchen5 takes "6".
                for (int i = 3; i <= 5; i++) {
                    findColumn("kitchen" + i).setLabel(PrinterSettings.getAckText(context, "" + (i + 1)));
                }
            }
        };
        // applyContext runs before setParent. Take-away variants are labelled with takeAwayTitle.
        // userPositions and userAccounts use control None, so they get no checkbox, while the
        // other permission steps are checkboxes.
        entity.setTitle(context.getString(R.string.user_positions)).applyContext(context).setParent("cafUserPos").setAutoSave(true).setQueryName("dr").setCacheable(false).
                addField(new FieldDef("ack").setType("VarChar")).
                addField(new FieldDef("orderEntry").setHidden(true).setType("Int")).
                addField(new FieldDef("changeDesc").setHidden(true).setType("Int")).
                addField(new FieldDef("onlyOrderEntry").setHidden(true).setType("Int")).
                addField(new FieldDef("orderView").setHidden(true).setType("Int")).
                addField(new FieldDef("allowDeleteOrderLineKitchen").setHidden(true).setType("Int")).
                addField(new FieldDef("orderCancelation").setHidden(true).setType("Int")).
                addField(new FieldDef("payment").setHidden(true).setType("Int")).
                addField(new FieldDef("orderChangePrice").setHidden(true).setType("Int")).
                addField(new FieldDef("allowDiscountForOrderTotal").setHidden(true).setType("Int")).
                addField(new FieldDef("allowDiscountForOrderLines").setHidden(true).setType("Int")).
                addField(new FieldDef("canChangeDate").setHidden(true).setType("Int")).
                addField(new FieldDef("changeTable").setHidden(true).setType("Int")).
                addField(new FieldDef("closedOrders").setHidden(true).setType("Int")).
                addField(new FieldDef("canCancelPayment").setHidden(true).setType("Int")).
                addField(new FieldDef("cusOrderEntry").setHidden(true).setType("Int")).
                addField(new FieldDef("cusChangeDesc").setHidden(true).setType("Int")).
                addField(new FieldDef("cusOnlyOrderEntry").setHidden(true).setType("Int")).
                addField(new FieldDef("cusOrderCancelation").setHidden(true).setType("Int")).
                addField(new FieldDef("cusPayment").setHidden(true).setType("Int")).
                addField(new FieldDef("cusOrderChangePrice").setHidden(true).setType("Int")).
                addField(new FieldDef("cusAllowDiscountForOrderTotal").setHidden(true).setType("Int")).
                addField(new FieldDef("cusAllowDiscountForOrderLines").setHidden(true).setType("Int")).
                addField(new FieldDef("cusCanChangeDate").setHidden(true).setType("Int")).
                addField(new FieldDef("cusOrderOnlySeeTheirOrders").setHidden(true).setType("Int")).
                addField(new FieldDef("kitchen").setHidden(true).setType("Int")).
                addField(new FieldDef("bar").setHidden(true).setType("Int")).
                addField(new FieldDef("kitchen3").setHidden(true).setType("Int")).
                addField(new FieldDef("kitchen4").setHidden(true).setType("Int")).
                addField(new FieldDef("kitchen5").setHidden(true).setType("Int")).
                addField(new FieldDef("menu").setHidden(true).setType("Int")).
                addField(new FieldDef("categories").setHidden(true).setType("Int")).
                addField(new FieldDef("readyOrderDesc").setHidden(true).setType("Int")).
                addField(new FieldDef("printSettings").setHidden(true).setType("Int")).
                addField(new FieldDef("orderList").setHidden(true).setType("Int")).
                addField(new FieldDef("dayEndReport").setHidden(true).setType("Int")).
                addField(new FieldDef("summaryOfTheDay").setHidden(true).setType("Int")).
                addField(new FieldDef("inventory").setHidden(true).setType("Int")).
                addField(new FieldDef("inventoryTransactions").setHidden(true).setType("Int")).
                addField(new FieldDef("remainingInventory").setHidden(true).setType("Int")).
                addField(new FieldDef("productsReport").setHidden(true).setType("Int")).
                addField(new FieldDef("canceledOrders").setHidden(true).setType("Int")).
                addField(new FieldDef("customers").setHidden(true).setType("Int")).
                addField(new FieldDef("invoiceList").setHidden(true).setType("Int")).
                addField(new FieldDef("detailedInvoiceList").setHidden(true).setType("Int")).
                addField(new FieldDef("invoiceList3").setHidden(true).setType("Int")).
                addField(new FieldDef("ordersToBeDelivered").setHidden(true).setType("Int")).
                addField(new FieldDef("bestProfits").setHidden(true).setType("Int")).
                addField(new FieldDef("bestSellerAmount").setHidden(true).setType("Int")).
                addField(new FieldDef("bestSellerPiece").setHidden(true).setType("Int")).
                addField(new FieldDef("dailySalesSimple").setHidden(true).setType("Int")).
                addField(new FieldDef("dailySalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("weeklySalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("monthlySalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("yearlySalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("hourlySalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("daysOfWeekSalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("dailySalesAndExpensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("weeklySalesAndExpensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("monthlySalesAndExpensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("yearlySalesAndExpensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("userSalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("floorSalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("customerSalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("bestCustomers").setHidden(true).setType("Int")).
                addField(new FieldDef("categorySalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("deviceSalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("deliveryPersons").setHidden(true).setType("Int")).
                addField(new FieldDef("userAndTypeOfPayment").setHidden(true).setType("Int")).
                addField(new FieldDef("deliveryPersonSalesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("dailyDiscountReport").setHidden(true).setType("Int")).
                addField(new FieldDef("monthlyDiscountReport").setHidden(true).setType("Int")).
                addField(new FieldDef("dailyTaxReport").setHidden(true).setType("Int")).
                addField(new FieldDef("monthlyTaxReport").setHidden(true).setType("Int")).
                addField(new FieldDef("yearlyTaxReport").setHidden(true).setType("Int")).
                addField(new FieldDef("paymentTypeReport").setHidden(true).setType("Int")).
                addField(new FieldDef("paymentTypes").setHidden(true).setType("Int")).
                addField(new FieldDef("tables").setHidden(true).setType("Int")).
                addField(new FieldDef("floors").setHidden(true).setType("Int")).
                addField(new FieldDef("expenses").setHidden(true).setType("Int")).
                addField(new FieldDef("typeOfExpenses").setHidden(true).setType("Int")).
                addField(new FieldDef("sellers").setHidden(true).setType("Int")).
                addField(new FieldDef("expensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("dailyExpensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("weeklyExpensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("monthlyExpensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("yearlyExpensesReport").setHidden(true).setType("Int")).
                addField(new FieldDef("monthlyExpensesTaxReport").setHidden(true).setType("Int")).
                addField(new FieldDef("yearlyExpensesTaxReport").setHidden(true).setType("Int")).
                addField(new FieldDef("userPositions").setHidden(true).setType("Int")).
                addField(new FieldDef("userAccounts").setHidden(true).setType("Int")).
                addStep(new FieldDef("ack").setLabel(context.getString(R.string.name)).setType("VarChar").setControl("dEditText")).
                addStep(new FieldDef("onlyOrderEntry").setLabel(context.getString(R.string.order_entry)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("orderEntry").setLabel(context.getString(R.string.order_entry_and_change_order_line)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("changeDesc").setLabel(context.getString(R.string.can_change_order_description)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("orderView").setLabel(context.getString(R.string.order_view)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("allowDeleteOrderLineKitchen").setLabel(context.getString(R.string.allow_to_delete_the_order_line_preparing_in_the_kitchen)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("orderCancelation").setLabel(context.getString(R.string.order_cancelation)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("payment").setLabel(context.getString(R.string.payment)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("orderChangePrice").setLabel(context.getString(R.string.can_change_the_price_in_the_order)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("allowDiscountForOrderTotal").setLabel(context.getString(R.string.allow_discount_for_order_total)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("allowDiscountForOrderLines").setLabel(context.getString(R.string.allow_discount_for_order_lines)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("canChangeDate").setLabel(context.getString(R.string.can_change_order_date)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("changeTable").setLabel(context.getString(R.string.can_change_the_table_of_the_order)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("closedOrders").setLabel(context.getString(R.string.closed_orders)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("canCancelPayment").setLabel(context.getString(R.string.can_cancel_payment_in_order_list)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusOnlyOrderEntry").setLabel(takeAwayTitle(context, R.string.order_entry)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusOrderEntry").setLabel(takeAwayTitle(context, R.string.order_entry_and_change_order_line)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusChangeDesc").setLabel(takeAwayTitle(context, R.string.can_change_order_description)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusOrderCancelation").setLabel(takeAwayTitle(context, R.string.order_cancelation)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusPayment").setLabel(takeAwayTitle(context, R.string.payment)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusOrderChangePrice").setLabel(takeAwayTitle(context, R.string.can_change_the_price_in_the_order)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusAllowDiscountForOrderTotal").setLabel(takeAwayTitle(context, R.string.allow_discount_for_order_total)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusAllowDiscountForOrderLines").setLabel(takeAwayTitle(context, R.string.allow_discount_for_order_lines)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusCanChangeDate").setLabel(takeAwayTitle(context, R.string.can_change_order_date)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("cusOrderOnlySeeTheirOrders").setLabel(takeAwayTitle(context, R.string.user_can_only_see_their_orders)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("kitchen").setLabel(context.getString(R.string.kitchen) + " 1").setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("bar").setLabel(context.getString(R.string.bar)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("kitchen3").setLabel(context.getString(R.string.kitchen) + " 3").setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("kitchen4").setLabel(context.getString(R.string.kitchen) + " 4").setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("kitchen5").setLabel(context.getString(R.string.kitchen) + " 5").setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("menu").setLabel(context.getString(R.string.menu)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("printSettings").setLabel(context.getString(R.string.print_settings)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("categories").setLabel(context.getString(R.string.categories)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("readyOrderDesc").setLabel(context.getString(R.string.ready_order_descriptions)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("orderList").setLabel(context.getString(R.string.order_list)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("dayEndReport").setLabel(context.getString(R.string.day_end_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("summaryOfTheDay").setLabel(context.getString(R.string.summary_of_day)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("inventory").setLabel(context.getString(R.string.inventory)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("inventoryTransactions").setLabel(context.getString(R.string.inventory_transactions)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("remainingInventory").setLabel(context.getString(R.string.remaining_inventory)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("productsReport").setLabel(context.getString(R.string.products_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("canceledOrders").setLabel(context.getString(R.string.canceled_orders)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("customers").setLabel(context.getString(R.string.customers)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("invoiceList").setLabel(context.getString(R.string.invoice_list) + " 1").setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("detailedInvoiceList").setLabel(context.getString(R.string.invoice_list) + " 2").setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("invoiceList3").setLabel(context.getString(R.string.invoice_list) + " 3").setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("ordersToBeDelivered").setLabel(context.getString(R.string.orders_to_be_delivered)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("bestProfits").setLabel(context.getString(R.string.best_profits)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("bestSellerAmount").setLabel(context.getString(R.string.best_sellers_amount)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("bestSellerPiece").setLabel(context.getString(R.string.best_sellers_quantity)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("dailySalesSimple").setLabel(context.getString(R.string.daily_Sales_Report) + " - " + context.getString(R.string.simple)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("dailySalesReport").setLabel(context.getString(R.string.daily_Sales_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("weeklySalesReport").setLabel(context.getString(R.string.weekly_Sales_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("monthlySalesReport").setLabel(context.getString(R.string.monthly_Sales_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("yearlySalesReport").setLabel(context.getString(R.string.yearly_Sales_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("hourlySalesReport").setLabel(context.getString(R.string.hourly_sales_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("daysOfWeekSalesReport").setLabel(context.getString(R.string.days_of_week_sales_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("dailySalesAndExpensesReport").setLabel(context.getString(R.string.daily_sales_and_expenses_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("weeklySalesAndExpensesReport").setLabel(context.getString(R.string.weekly_sales_and_expenses_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("monthlySalesAndExpensesReport").setLabel(context.getString(R.string.monthly_sales_and_expenses_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("yearlySalesAndExpensesReport").setLabel(context.getString(R.string.yearly_sales_and_expenses_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("userSalesReport").setLabel(context.getString(R.string.user_Sales_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("floorSalesReport").setLabel(context.getString(R.string.floor_Sales_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("customerSalesReport").setLabel(context.getString(R.string.customer_sales_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("bestCustomers").setLabel(context.getString(R.string.best_customers)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("categorySalesReport").setLabel(context.getString(R.string.category_sales_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("deviceSalesReport").setLabel(context.getString(R.string.device_sales_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("deliveryPersons").setLabel(context.getString(R.string.delivery_person)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("userAndTypeOfPayment").setLabel(context.getString(R.string.user_and_type_of_payment)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("deliveryPersonSalesReport").setLabel(context.getString(R.string.delivery_person_sales_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("dailyDiscountReport").setLabel(context.getString(R.string.daily_discount_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("monthlyDiscountReport").setLabel(context.getString(R.string.monthly_discount_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("dailyTaxReport").setLabel(context.getString(R.string.daily_tax_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("monthlyTaxReport").setLabel(context.getString(R.string.monthly_tax_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("yearlyTaxReport").setLabel(context.getString(R.string.yearly_tax_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("paymentTypeReport").setLabel(context.getString(R.string.payment_type_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("paymentTypes").setLabel(context.getString(R.string.payment_types)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("tables").setLabel(context.getString(R.string.tables)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("floors").setLabel(context.getString(R.string.floors)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("expenses").setLabel(context.getString(R.string.expenses)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("typeOfExpenses").setLabel(context.getString(R.string.types_of_expenses)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("sellers").setLabel(context.getString(R.string.suppliers)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("expensesReport").setLabel(context.getString(R.string.expenses_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("dailyExpensesReport").setLabel(context.getString(R.string.daily_Expenses_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("weeklyExpensesReport").setLabel(context.getString(R.string.weekly_Expenses_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("monthlyExpensesReport").setLabel(context.getString(R.string.monthly_Expenses_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("yearlyExpensesReport").setLabel(context.getString(R.string.yearly_Expenses_Report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("monthlyExpensesTaxReport").setLabel(context.getString(R.string.monthly_expenses_tax_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("yearlyExpensesTaxReport").setLabel(context.getString(R.string.yearly_expenses_tax_report)).setType("Int").setControl("dCheckBox")).
                addStep(new FieldDef("userPositions").setLabel(context.getString(R.string.user_positions)).setType("Int").setControl("None")).
                addStep(new FieldDef("userAccounts").setLabel(context.getString(R.string.user_accounts)).setType("Int").setControl("None")).
                addDrmField(context);
        return entity;
    }

    /**
     * Labels a take-away permission as the base string, two spaces, a dash, two spaces, then the
     * take_away_order string. For R.string.payment it gives the payment text, then "  -  ", then
     * the take-away text.
     */
    public static String takeAwayTitle(Context context, int resid) {
        return context.getString(resid) + "  -  " + context.getString(R.string.take_away_order);
    }

    /**
     * Loads the current user's own position row and publishes its permissions as static flags on
     * main. It reuses the full permissions form, so that form's update, fetch and resume overrides
     * still apply. It renames the form cafUserPosForTheUser, turns on multi-select, drops all
     * columns and multi-columns, and filters by a rid taken from the *rVal_userProject_pos source.
     */
    public static RecordForm createMyUserPosScreen(final Context context) {
        RecordForm record = createUserPosScreen(context).setName("cafUserPosForTheUser").setQueryName("dr").setMultiSelect(true).clearColumns().clearMultiColumns().
                addModelField(new FieldDef("rid").setSource("*rVal_userProject_pos").setType("Int")).
                resolveMultiValues(context);
        record.setListener(new RecordForm.RecordListener() {
            @Override
            public void onLoaded(DataRows dataRows) {
                // Only the first row is read. With a null result or no rows an empty Bundle is
                // used, so every flag becomes false unless the position is "0".
                Bundle bundle = dataRows != null && dataRows.size() > 0 ? dataRows.getBundleAt(0) : new Bundle();
                // position "0" gets every permission
                boolean isAdmin = ServerSync.getPosition().equals("0");
                // Each flag is true for position "0" or when its column is exactly "1"; a "0", an
                // empty value or a missing key gives false. Example: a non-admin row with
                // orderEntry "1" and payment "0" gets tableEdit true and tablePay false.
                main.tableEdit = isAdmin || bundle.getString("orderEntry", "").equals("1");
                main.tableEditNotes = isAdmin || bundle.getString("changeDesc", "").equals("1");
                main.tableModify = isAdmin || bundle.getString("onlyOrderEntry", "").equals("1");
                main.orderViewAllowed = isAdmin || bundle.getString("orderView", "").equals("1");
                main.kitchenMode = isAdmin || bundle.getString("allowDeleteOrderLineKitchen", "").equals("1");
                main.tableCancelOrder = isAdmin || bundle.getString("orderCancelation", "").equals("1");
                main.tablePay = isAdmin || bundle.getString("payment", "").equals("1");
                main.tableEditPrice = isAdmin || bundle.getString("orderChangePrice", "").equals("1");
                main.tableTotalDiscount = isAdmin || bundle.getString("allowDiscountForOrderTotal", "").equals("1");
                main.tableLineDiscount = isAdmin || bundle.getString("allowDiscountForOrderLines", "").equals("1");
                main.tableEditDate = isAdmin || bundle.getString("canChangeDate", "").equals("1");
                main.changeTableEnabled = isAdmin || bundle.getString("changeTable", "").equals("1");
                main.showClosedOrders = isAdmin || bundle.getString("closedOrders", "").equals("1");
                main.allowPaymentEdit = isAdmin || bundle.getString("canCancelPayment", "").equals("1");
                main.customerEdit = isAdmin || bundle.getString("cusOrderEntry", "").equals("1");
                main.customerEditNotes = isAdmin || bundle.getString("cusChangeDesc", "").equals("1");
                main.customerModify = isAdmin || bundle.getString("cusOnlyOrderEntry", "").equals("1");
                main.customerCancelOrder = isAdmin || bundle.getString("cusOrderCancelation", "").equals("1");
                main.customerPay = isAdmin || bundle.getString("cusPayment", "").equals("1");
                main.customerEditPrice = isAdmin || bundle.getString("cusOrderChangePrice", "").equals("1");
                main.customerTotalDiscount = isAdmin || bundle.getString("cusAllowDiscountForOrderTotal", "").equals("1");
                main.customerLineDiscount = isAdmin || bundle.getString("cusAllowDiscountForOrderLines", "").equals("1");
                // This is the only inverted flag: position "0" is never restricted to its own
                // orders, even when cusOrderOnlySeeTheirOrders is "1".
                main.restrictToOwnOrders = !isAdmin && bundle.getString("cusOrderOnlySeeTheirOrders", "").equals("1");
                main.customerEditDate = isAdmin || bundle.getString("cusCanChangeDate", "").equals("1");
                
                // kitchenAllowed has five printer slots: index 0 comes from kitchen, index 1 from
                // bar, and indexes 2 to 4 from kitchen3 to kitchen5 in the loop. For example, i=2
                // reads kitchen3 and i=4 reads kitchen5.
                main.kitchenAllowed[0] = isAdmin || bundle.getString("kitchen", "").equals("1");
                main.kitchenAllowed[1] = isAdmin || bundle.getString("bar", "").equals("1");
                for (int i = 2; i < 5; i++) {
                    main.kitchenAllowed[i] = isAdmin || bundle.getString("kitchen" + (i + 1), "").equals("1");
                }

                // Column keys and main field names differ in places: bestSellerPiece feeds
                // canBestSellersQuantity, and sellers feeds canSuppliers. Match a flag to its
                // column by the string key, not by the field name.
                main.menuCountCheckEnabled = isAdmin || bundle.getString("menu", "").equals("1");
                main.canCategories = isAdmin || bundle.getString("categories", "").equals("1");
                main.canReadyDescriptions = isAdmin || bundle.getString("readyOrderDesc", "").equals("1");
                main.canPrintSettings = isAdmin || bundle.getString("printSettings", "").equals("1");
                main.orderListEnabled = isAdmin || bundle.getString("orderList", "").equals("1");
                main.dayEndReportAllowed = isAdmin || bundle.getString("dayEndReport", "").equals("1");
                main.summaryOfTheDayAllowed = isAdmin || bundle.getString("summaryOfTheDay", "").equals("1");
                main.canCanceledOrders = isAdmin || bundle.getString("canceledOrders", "").equals("1");
                main.canCustomers = isAdmin || bundle.getString("customers", "").equals("1");
                main.invoiceListEnabled = isAdmin || bundle.getString("invoiceList", "").equals("1");
                main.invoiceListDetailedEnabled = isAdmin || bundle.getString("detailedInvoiceList", "").equals("1");
                main.canInvoiceList3 = isAdmin || bundle.getString("invoiceList3", "").equals("1");
                main.canOrdersToBeDelivered = isAdmin || bundle.getString("ordersToBeDelivered", "").equals("1");
                main.canInventory = isAdmin || bundle.getString("inventory", "").equals("1");
                main.canInventoryTransactions = isAdmin || bundle.getString("inventoryTransactions", "").equals("1");
                main.canInventoryRemaining = isAdmin || bundle.getString("remainingInventory", "").equals("1");
                main.canProductReport = isAdmin || bundle.getString("productsReport", "").equals("1");
                main.canBestSellersQuantity = isAdmin || bundle.getString("bestSellerPiece", "").equals("1");
                main.bestProfitsAllowed = isAdmin || bundle.getString("bestProfits", "").equals("1");
                main.bestSellersAmountEnabled = isAdmin || bundle.getString("bestSellerAmount", "").equals("1");
                main.canOrderDailySimple = isAdmin || bundle.getString("dailySalesSimple", "").equals("1");
                main.canOrderDaily = isAdmin || bundle.getString("dailySalesReport", "").equals("1");
                main.canOrderWeekly = isAdmin || bundle.getString("weeklySalesReport", "").equals("1");
                main.monthlySalesReportEnabled = isAdmin || bundle.getString("monthlySalesReport", "").equals("1");
                main.yearlySalesReportEnabled = isAdmin || bundle.getString("yearlySalesReport", "").equals("1");
                main.canHourlySalesReport = isAdmin || bundle.getString("hourlySalesReport", "").equals("1");
                main.canDaysOfWeekSalesReport = isAdmin || bundle.getString("daysOfWeekSalesReport", "").equals("1");
                main.canDailySalesAndExpenses = isAdmin || bundle.getString("dailySalesAndExpensesReport", "").equals("1");
                main.canWeeklySalesAndExpenses = isAdmin || bundle.getString("weeklySalesAndExpensesReport", "").equals("1");
                main.canMonthlySalesAndExpenses = isAdmin || bundle.getString("monthlySalesAndExpensesReport", "").equals("1");
                main.canYearlySalesAndExpenses = isAdmin || bundle.getString("yearlySalesAndExpensesReport", "").equals("1");
                main.canUsersSalesReport = isAdmin || bundle.getString("userSalesReport", "").equals("1");
                main.canFloorsAndTablesReport = isAdmin || bundle.getString("floorSalesReport", "").equals("1");
                main.canCustomerReport = isAdmin || bundle.getString("customerSalesReport", "").equals("1");
                main.canBestCustomers = isAdmin || bundle.getString("bestCustomers", "").equals("1");
                main.categorySalesReportEnabled = isAdmin || bundle.getString("categorySalesReport", "").equals("1");
                main.canDeviceReport = isAdmin || bundle.getString("deviceSalesReport", "").equals("1");
                main.canDeliveryPersons = isAdmin || bundle.getString("deliveryPersons", "").equals("1");
                main.canUserPaymentTypeReport = isAdmin || bundle.getString("userAndTypeOfPayment", "").equals("1");
                main.canDeliveryPaymentTypeReport = isAdmin || bundle.getString("deliveryPersonSalesReport", "").equals("1");
                main.canDailyDiscountReport = isAdmin || bundle.getString("dailyDiscountReport", "").equals("1");
                main.canMonthlyDiscountReport = isAdmin || bundle.getString("monthlyDiscountReport", "").equals("1");
                main.canDailyTaxReport = isAdmin || bundle.getString("dailyTaxReport", "").equals("1");
                main.canMonthlyTaxReport = isAdmin || bundle.getString("monthlyTaxReport", "").equals("1");
                main.canYearlyTaxReport = isAdmin || bundle.getString("yearlyTaxReport", "").equals("1");
                main.paymentTypeReportEnabled = isAdmin || bundle.getString("paymentTypeReport", "").equals("1");
                main.canPaymentTypes = isAdmin || bundle.getString("paymentTypes", "").equals("1");
                main.canTables = isAdmin || bundle.getString("tables", "").equals("1");
                main.canFloors = isAdmin || bundle.getString("floors", "").equals("1");
                main.canExpenses = isAdmin || bundle.getString("expenses", "").equals("1");
                main.canExpenseTypes = isAdmin || bundle.getString("typeOfExpenses", "").equals("1");
                main.canSuppliers = isAdmin || bundle.getString("sellers", "").equals("1");
                main.canExpensesReport = isAdmin || bundle.getString("expensesReport", "").equals("1");
                main.canExpensesDaily = isAdmin || bundle.getString("dailyExpensesReport", "").equals("1");
                main.canExpensesWeekly = isAdmin || bundle.getString("weeklyExpensesReport", "").equals("1");
                main.canExpensesMonthly = isAdmin || bundle.getString("monthlyExpensesReport", "").equals("1");
                main.canExpensesYearly = isAdmin || bundle.getString("yearlyExpensesReport", "").equals("1");
                main.monthlyExpensesTaxReportAllowed = isAdmin || bundle.getString("monthlyExpensesTaxReport", "").equals("1");
                main.yearlyExpensesTaxReportAllowed = isAdmin || bundle.getString("yearlyExpensesTaxReport", "").equals("1");
            }

            // Nothing runs after a save; the flags on main change only when rows are loaded.
            @Override
            public void onSaved(RecordForm form) {
            }
        });
        return record;
    }

    /**
     * Position list behind the users form's pos picker. loadResult inserts a synthetic row with
     * rid "0" and the position0 label at index 0, ahead of the server rows. That rid is the
     * position that createMyUserPosScreen treats as having every permission.
     */
    public static RecordForm createUserPosListScreen(final Context context) {
        return new RecordForm("cafUserPosList") {
            @Override
            public DataRows loadResult() {
                DataRows dataRows = super.loadResult();
                if (dataRows == null || dataRows.getError() != null)
                    return dataRows;
                // the default position is listed first
                Bundle bundle = new Bundle();
                bundle.putString("rid", "0");
                bundle.putString("ack", context.getString(R.string.position0));
                // Inserting at index 0 keeps the default position first in every picker that reads
                // this list.
                dataRows.getBundles().add(0, bundle);
                dataRows.setStatus("0");
                return dataRows;
            }
        }.setParent("cafUserPos").setQueryName("dr").
                addField(new FieldDef("rid").setHidden(true).setType("Int")).
                addField(new FieldDef("ack").setRequired(true).setType("VarChar")).
                resolveMultiValues(context);
    }
}
