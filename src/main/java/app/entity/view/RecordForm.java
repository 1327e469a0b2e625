/*
 * RecordForm holds the definition and current state of one data entity form. It keeps three
 * ordered FieldDef lists: fields for list and export columns, columns for the single-record
 * editor, and multiColumns for query filters. It also holds permission flags, request operation
 * names and a loaded row. Cached rows are read from ServerSync's data store under the form's name
 * by loadResult, can be regrouped by the ReportGroup steps in resolveResult, and then either fill
 * the columns through loadState or are rendered as HTML, XML, JSON or TSV by recursive row
 * walkers. Writes go the other way: save and submitUpdate build requests from column values, queue
 * them through ServerSync and then reload related list forms by name, while subclasses such as the
 * one in createUsersForm override the empty hooks and the can* checks.
 */
package app.entity.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dUserAccountsActivity;

import java.util.ArrayList;
import java.util.List;

public class RecordForm {
    public ReportConfig report;
    /**
     * Adapter that refreshViews asks to refresh; while it is null, no view is bound and
     * refreshViews does nothing.
     */
    public DataTableAdapter dataSource;
    /**
     * Receives onLoaded on every loadResult call and onSaved from sendRequest; null disables both
     * notifications.
     */
    public RecordListener listener;
    public TextView textView;
    /**
     * Derived by setParent as the parent plus "List"; refreshLinked looks up a form by this name
     * to reload it after a write.
     */
    public String listName;
    public List<ReportSource> tabs;
    /**
     * Parent entity name given to the ServerSync simple request factories and to saveRowInfo.
     */
    public String parent;
    public String displayName;
    /**
     * List and export definitions; collectVisibleFields reads only this list, and findField
     * searches it.
     */
    public List<FieldDef> fields;
    /**
     * Editor controls: loadState fills them from a row, the insert and update requests read their
     * values, and findColumn searches them.
     */
    public List<FieldDef> columns;
    /**
     * Filter controls: addFilterParams turns their values into query parameters, and
     * isFilterUnchanged compares them with their defaults.
     */
    public List<FieldDef> multiColumns;
    /**
     * The row last passed to loadState, kept by reference; reset sets it to null, after which
     * getStateValue answers with empty strings.
     */
    public Bundle state;
    /**
     * Grouping steps; once the list is non-empty, getTargetResult and loadRecord use resolveResult
     * instead of the raw cached table.
     */
    public List<ReportGroup> steps;
    public FieldValidator validator;
    public FormCallbacks callbacks;
    public ColorTheme theme;
    /**
     * Empty means no record is loaded: save then builds an insert instead of an update, and
     * fetchRecord needs an explicit id.
     */
    public String recordId = "";
    /**
     * Taken from the "drm" key of the loaded row, or empty when the row lacks that key.
     */
    public String drmValue = "";
    public String title = "";
    public String activityClass = "";
    public Boolean allowAdd;
    public Boolean allowEdit;
    public Boolean allowDelete;
    public Boolean allowCopy;
    public Boolean allowView;
    public Boolean allowSearch;
    public Boolean allowExport;
    public Boolean showTotals;
    public Boolean printable;
    public String tablePrefix;
    public String orderBy;
    public String groupBy;
    public int level;
    public Boolean readOnly;
    public int pageSize;
    public String searchText;
    public Boolean listable;
    public int refreshRate;
    /**
     * Operation queued by sendRequest; it is also the name hasQueued checks before queueing the
     * same query again.
     */
    public String queryName;
    /**
     * The constructor defaults "gi", "gu", "gs" and "gd" act as markers: while a value equals its
     * marker, the matching ServerSync simple factory is used; any other value is queued as a named
     * operation.
     */
    public String insertOp;
    public String updateOp;
    public String searchOp;
    public String deleteOp;
    public Boolean autoSave;
    public Boolean synced;
    public boolean autoRefresh;
    public boolean expanded;
    public int counter;
    public boolean compact;
    public boolean visible;
    public boolean flat;
    /**
     * Created by ensureExtras on first use, so putExtra and getExtraOrDefault never see it as
     * null.
     */
    public Bundle extras;
    public int maxRows;
    public boolean hideEmpty;
    public boolean sendOnSave;
    public DataLoader loader;
    public String footer;
    public boolean offline;
    /**
     * Key from which loadState reads the record id, and the field collectVisibleFields appends as
     * the id column.
     */
    public String idField;
    public String prefix;
    public String subtitle;
    /**
     * When true, addFilterParams leaves out filters whose value is null or empty.
     */
    public boolean skipEmptyFilters;
    /**
     * isCached reports true only when this is set and the data store holds the form's table.
     */
    public boolean cacheable = true;
    public boolean filtersInitialized = false;
    /**
     * Key of the cached table in the data store, the identifier given to queued queries, and the
     * base of the "-info" and "List" names.
     */
    public String name;

    /**
     * onLoaded fires from every loadResult call, and onSaved fires from sendRequest before the
     * query is queued, not from save.
     */
    public interface RecordListener {
        void onSaved(RecordForm form);

        void onLoaded(DataRows result);
    }

    /**
     * Uses the title as both name and parent, so "masUsers" gets listName "masUsersList".
     */
    public RecordForm(String formTitle) {
        this(formTitle, formTitle);
    }

    public RecordForm(String formTitle, String formParent) {
        allowAdd = true;
        allowEdit = true;
        allowDelete = true;
        allowCopy = false;
        allowView = true;
        allowSearch = false;
        allowExport = false;
        showTotals = false;
        printable = false;
        tablePrefix = null;
        orderBy = null;
        groupBy = null;
        level = 0;
        readOnly = false;
        pageSize = 1;
        searchText = "";
        listable = true;
        refreshRate = 2;
        queryName = "qDS";
        insertOp = "gi";
        updateOp = "gu";
        searchOp = "gs";
        deleteOp = "gd";
        autoSave = false;
        synced = false;
        autoRefresh = false;
        expanded = false;
        counter = 0;
        compact = false;
        visible = true;
        flat = false;
        extras = null;
        maxRows = 10000;
        hideEmpty = false;
        sendOnSave = false;
        loader = null;
        footer = "";
        offline = false;
        idField = "rid";
        prefix = "";
        subtitle = null;
        skipEmptyFilters = true;
        name = formTitle;
        // Because setParent also derives listName, the list name follows the parent from the
        // start; name is set directly, so displayName stays null until setName or a grouping step
        // fills it.
        setParent(formParent);
    }

    public static RecordForm createUsersForm(Context context) {
        // The chain replaces all four operation markers with named operations. Because the search
        // operation is no longer "gs", fetchRecord on this form calls submitUpdate instead of
        // building a fetch request. "pid" is both a filter and an editor column, each as its own
        // FieldDef object, because every add call sets its own view mode on the object it
        // receives.
        return new RecordForm("masUsers") {
            // In this class onInsert is invoked by submitUpdate on the delete request it builds,
            // so these two parameters travel with that request, taken from the current record id
            // and the "pid" filter.
            @Override
            public void onInsert(ApiRequest request) {
                // The base version only calls applyRequestDefaults, which is empty unless a
                // subclass overrides it.
                super.onInsert(request);
                request.addParam("@uid", getRecordId(), "Int");
                // getMultiColumnValue needs the "pid" filter to exist; the builder chain below
                // adds it.
                request.addParam("@pid", getMultiColumnValue("pid"), "Int");
            }

            // save calls onUpdate after either an insert or an update has been queued, so the
            // check below limits the extra parameters to edits of an existing record.
            @Override
            public void onUpdate(ApiRequest request) {
                super.onUpdate(request);
                if (!getRecordId().equals("")) {
                    request.addParam("@uid", getRecordId(), "Int");
                    request.addParam("@pid", getMultiColumnValue("pid"), "Int");
                }
            }

            // The register request is sent whatever super.canSave returns, and that result alone
            // decides whether save continues; both values are read from the editor columns "usr"
            // and "ack".
            @Override
            public boolean canSave() {
                // a new account is registered before it is added to the project
                if (getRecordId().equals(""))
                    ServerSync.send(new ApiRequest("register", "", "")
                            .addParam("usr", getFieldValue("usr"), "VarChar")
                            .addParam("ack", getFieldValue("ack"), "VarChar")
                            .addParam("noMail", "1", "Int"));
                return super.canSave();
            }

            // Because this overrides the cache read, every consumer of loadResult, including
            // exports, loadRecord and resolveResult, sees an extra "pac" column holding the
            // position name.
            @Override
            public DataRows loadResult() {
                DataRows result = super.loadResult();
                // A missing table is passed on as null without adding the column.
                if (result == null)
                    return null;
                // the position name is resolved once from the position id
                if (!result.getColumns().contains("pac")) {
                    // The column name is registered before the rows are filled, and a table
                    // already carrying "pac" is returned untouched. Each row's "pos" id is looked
                    // up through the linked field of the "pos" list field, which the builder below
                    // adds with a lookup form.
                    result.addColumnName("pac");
                    for (Bundle row : (List<Bundle>) result.getRows())
                        row.putString("pac", ServerSync.lookupValue(findField("pos").getLinkedField(), row.getString("pos")));
                }
                return result;
            }
        }.setTitle(context.getString(StringResources.usersTitle))
                .setQueryName("getProUsers")
                .setInsertOp("addAccToProUsers")
                .setUpdateOp("updateProUserPos")
                .setSearchOp("delAccFromProUsers")
                .setDeleteOp("delAccFromProUsers")
                .setAllowEdit(Boolean.TRUE)
                .setActivityClass(dUserAccountsActivity.class.getName())
                .addDescriptionField(context.getString(StringResources.usersDescription))
                .addField(new FieldDef("rid").setNotNull(true).setDbType("Int"))
                .addField(new FieldDef("ack")
                        .setSearchable(true)
                        .setLabel(context.getString(StringResources.nameLabel))
                        .setDbType("VarChar"))
                .addField(new FieldDef("usr")
                        .setLabel(context.getString(StringResources.emailLabel))
                        .setDbType("VarChar"))
                .addField(new FieldDef("pac")
                        .setAlias("position")
                        .setLabel(context.getString(StringResources.positionLabel))
                        .setDbType("VarChar"))
                .addField(new FieldDef("pos")
                        .setNotNull(true)
                        .setLookupForm("masPos")
                        .setDbType("Int"))
                .addMultiSelectField(new FieldDef("pid")
                        .setNotNull(true)
                        .setRequired(true)
                        .setDbType("Int")
                        .setControlType("None"))
                .addSingleSelectField(new FieldDef("pid")
                        .setNotNull(true)
                        .setRequired(true)
                        .setOptional(true)
                        .setDbType("Int")
                        .setControlType("None"))
                .addSingleSelectField(new FieldDef("ack")
                        .setRequired(true)
                        .setLabel(context.getString(StringResources.nameLabel))
                        .setOptional(true)
                        .setDbType("VarChar")
                        .setControlType("dEditText"))
                .addSingleSelectField(new FieldDef("usr")
                        .setRequired(true)
                        .setLabel(context.getString(StringResources.emailLabel))
                        .setOptional(true)
                        .setDbType("VarChar")
                        .setControlType("dEmailView"))
                .addSingleSelectField(new FieldDef("pos")
                        .setRequired(true)
                        .setLabel(context.getString(StringResources.positionLabel))
                        .setLookupForm("masPos")
                        .setDbType("VarChar")
                        .setControlType("dSingleSelectView"))
                .addSingleSelectField(new FieldDef("mSub")
                        .setDisplayOnly(true)
                        .setDbType("VarChar")
                        .setControlType("None"))
                .addSingleSelectField(new FieldDef("mBody")
                        .setDisplayOnly(true)
                        .setDbType("VarChar")
                        .setControlType("None"))
                .addSingleSelectField(new FieldDef("varsaHataVerme")
                        .setDefaultValue("1")
                        .setNotNull(true)
                        .setOptional(true)
                        .setDbType("Int")
                        .setControlType("None"))
                .addSingleSelectField(new FieldDef("checkOtherProjects")
                        .setDefaultValue("1")
                        .setNotNull(true)
                        .setOptional(true)
                        .setDbType("Int")
                        .setControlType("None"))
                .addSingleSelectField(new FieldDef("checkOtherProjectsMessage")
                        .setDefaultValue(context.getString(StringResources.otherProjectsMessage))
                        .setNotNull(true)
                        .setOptional(true)
                        .setDbType("VarChar")
                        .setControlType("None"));
    }

    public static int scaleFontSize(Context context, int size) {
        // Zero is returned unchanged without reading the display metrics.
        if (size == 0)
            return 0;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double value = size;
        double xdpi = displayMetrics.xdpi;
        // The size shrinks as horizontal density grows: size 4 at an xdpi of 320 gives 4 × 442.451
        // / 320 ≈ 5.53, rounded to 6. Math.round on a double yields a long, hence the cast.
        return (int) Math.round(value * 442.451 / xdpi);
    }

    public RecordForm setDeleteOp(String deleteOp) {
        this.deleteOp = deleteOp;
        return this;
    }

    public Boolean getListable() {
        return this.listable;
    }

    public RecordForm setListable(Boolean listable) {
        this.listable = listable;
        return this;
    }

    public String getQueryName() {
        return queryName;
    }

    public RecordForm setQueryName(String queryName) {
        this.queryName = queryName;
        return this;
    }

    public RecordForm setAllowSearch(Boolean allowSearch) {
        this.allowSearch = allowSearch;
        return this;
    }

    public Boolean getAllowSearch() {
        return allowSearch;
    }

    public RecordForm setAllowView(Boolean allowView) {
        this.allowView = allowView;
        return this;
    }

    public Boolean getAllowView() {
        return allowView;
    }

    public RecordForm setAllowAdd(Boolean allowAdd) {
        this.allowAdd = allowAdd;
        return this;
    }

    public Boolean getAllowAdd() {
        return allowAdd;
    }

    public RecordForm setAllowEdit(Boolean allowEdit) {
        this.allowEdit = allowEdit;
        return this;
    }

    public Boolean getAllowEdit() {
        return allowEdit;
    }

    public RecordForm setAllowCopy(Boolean allowCopy) {
        this.allowCopy = allowCopy;
        return this;
    }

    public Boolean getAllowCopy() {
        return allowCopy;
    }

    public RecordForm setAllowDelete(Boolean allowDelete) {
        this.allowDelete = allowDelete;
        return this;
    }

    public Boolean getAllowDelete() {
        return allowDelete;
    }

    /**
     * Each list getter creates its list on first use, so callers may iterate or add without a null
     * check; the clear* methods go through these getters for the same reason.
     */
    public List<FieldDef> getColumns() {
        if (columns == null)
            columns = new ArrayList<>();
        return columns;
    }

    public List<FieldDef> getMultiColumns() {
        if (multiColumns == null)
            multiColumns = new ArrayList<>();
        return multiColumns;
    }

    public List<FieldDef> getFields() {
        if (fields == null)
            fields = new ArrayList<>();
        return fields;
    }

    public List<ReportGroup> getSteps() {
        if (steps == null)
            steps = new ArrayList<>();
        return steps;
    }

    public List<ReportSource> getTabs() {
        if (tabs == null)
            tabs = new ArrayList<>();
        return tabs;
    }

    public RecordForm clearTabs() {
        getTabs().clear();
        return this;
    }

    public RecordForm clearFields() {
        getFields().clear();
        return this;
    }

    public RecordForm clearColumns() {
        getColumns().clear();
        return this;
    }

    public RecordForm clearMultiColumns() {
        getMultiColumns().clear();
        return this;
    }

    /**
     * Appends without checking for an existing name; since findFieldIn returns the first match, a
     * later definition with a duplicate name is never reached by the find* methods.
     */
    public final void addItem(FieldDef field, List<FieldDef> list) {
        list.add(field);
    }

    public RecordForm addField(FieldDef field) {
        addItem(field, getFields());
        return this;
    }

    /**
     * Sets the view mode on the passed object itself and then appends it to columns; every editor
     * column is added this way, whatever control type it carries.
     */
    public RecordForm addSingleSelectField(FieldDef field) {
        field.setViewMode("dSingleSelectView");
        addItem(field, getColumns());
        return this;
    }

    /**
     * Adds in array order, which is also the order in which the columns are later sent as request
     * parameters.
     */
    public RecordForm addSingleSelectFields(FieldDef[] fieldDefs) {
        for (FieldDef field : fieldDefs)
            addSingleSelectField(field);
        return this;
    }

    /**
     * Marks the object as a multi-select view and appends it to the filter list.
     */
    public RecordForm addMultiSelectField(FieldDef field) {
        field.setViewMode("dMultiSelectView");
        addItem(field, getMultiColumns());
        return this;
    }

    public RecordForm addTab(ReportSource tab) {
        getTabs().add(tab);
        return this;
    }

    public RecordForm addStep(ReportGroup reportGroup) {
        getSteps().add(reportGroup);
        return this;
    }

    public RecordForm setSearchText(String text) {
        searchText = text;
        return this;
    }

    public String getSearchText() {
        return searchText;
    }

    public RecordForm setTitle(String titleText) {
        this.title = titleText;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RecordForm setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public RecordForm setGroupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public String getRecordId() {
        return recordId;
    }

    public RecordForm setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public String getDrmValue() {
        return drmValue;
    }

    public RecordForm setDrmValue(String drmValue) {
        this.drmValue = drmValue;
        return this;
    }

    /**
     * Delegates with an empty initial value for the name and status filters.
     */
    public RecordForm initForm(Context context, boolean needsDrmField) {
        return initForm(context, needsDrmField, "");
    }

    /**
     * Builds the standard layout in a fixed order: id and audit columns, then "ack" in all three
     * lists, then "drm" in all three lists, then the order column and field when needsDrmField is
     * true. initialValue seeds both the name filter and the status filter. Filter values are then
     * overwritten from their defaults by resolveMultiValues.
     */
    public RecordForm initForm(Context context, boolean needsDrmField, String initialValue) {
        addRidAndAuditFields(context).addFieldValue(context, initialValue).addDrmFieldValue(context, initialValue);
        if (needsDrmField)
            addOrderFields(context);
        resolveMultiValues(context);
        return this;
    }

    public RecordForm resolveMultiValues(Context context) {
        resolveValues(context, getMultiColumns());
        return this;
    }

    /**
     * Id first, then the six audit columns, so they come before any columns added later.
     */
    public RecordForm addRidAndAuditFields(Context context) {
        return addRidField(context).addAuditFields();
    }

    /**
     * The id is added twice: as a hidden editor column with control type None, and as a not-null
     * list field that collectVisibleFields can append as the id column.
     */
    public RecordForm addRidField(Context context) {
        return addSingleSelectField(new FieldDef("rid")
                .setLabel(context.getString(StringResources.recordIdLabel))
                .setDbType("Int")
                .setControlType("None"))
                .addField(new FieldDef("rid")
                        .setLabel(context.getString(StringResources.recordIdLabel))
                        .setDbType("Int")
                        .setNotNull(true));
    }

    /**
     * The insert stamps (i*) are optional, while the update stamps (u*) are not. Their defaults
     * are placeholders beginning with "*": resolveValues replaces them through
     * ServerSync.replacePlaceholders, except for the "*mTime" ones, which stay literal.
     * fillUpdateRequest resets the u* values to these defaults before every update.
     */
    public RecordForm addAuditFields() {
        return addSingleSelectFields(new FieldDef[] {
                new FieldDef("iUid")
                        .setDbType("Int")
                        .setControlType("None")
                        .setDefaultValue("*uid")
                        .setOptional(true),
                new FieldDef("iUsr")
                        .setDbType("VarChar")
                        .setControlType("None")
                        .setDefaultValue("*usr")
                        .setOptional(true),
                new FieldDef("iTime")
                        .setDbType("DateTime")
                        .setControlType("None")
                        .setDefaultValue("*mTime")
                        .setOptional(true),
                new FieldDef("uUid")
                        .setDbType("Int")
                        .setControlType("None")
                        .setDefaultValue("*uid"),
                new FieldDef("uUsr")
                        .setDbType("VarChar")
                        .setControlType("None")
                        .setDefaultValue("*usr"),
                new FieldDef("uTime")
                        .setDbType("DateTime")
                        .setControlType("None")
                        .setDefaultValue("*mTime") });
    }

    /**
     * Checks only the time and user-name columns of both stamps; the uid columns do not affect the
     * result.
     */
    public boolean hasAuditFields() {
        return findColumn("iTime") != null && findColumn("iUsr") != null && findColumn("uTime") != null
                && findColumn("uUsr") != null;
    }

    /**
     * fillUpdateRequest recognises the "*appVer" default and resets this column to it before each
     * update, as it does for the "*model" column.
     */
    public RecordForm addAppVersionField() {
        return addSingleSelectField(new FieldDef("appVer")
                .setDbType("VarChar")
                .setControlType("None")
                .setDefaultValue("*appVer"));
    }

    public RecordForm addModelField() {
        return addSingleSelectField(new FieldDef("model")
                .setDbType("VarChar")
                .setControlType("None")
                .setDefaultValue("*model"));
    }

    /**
     * A display-only vertical view labelled with the given text; it is still a column, so
     * loadState clears it when a row lacks a "descriptionField" key.
     */
    public RecordForm addDescriptionField(String description) {
        return addSingleSelectField(new FieldDef("descriptionField")
                .setLabel(description)
                .setDbType("VarChar")
                .setDisplayOnly(true)
                .setControlType("dVerticalView"));
    }

    public RecordForm addAckField(Context context) {
        return addFieldValue(context, "");
    }

    /**
     * Adds "ack" three times as separate objects: a required editable column capped at 500
     * characters, a filter carrying initialValue, and a searchable list field exported under the
     * alias "name".
     */
    public RecordForm addFieldValue(Context context, String initialValue) {
        return addSingleSelectField(new FieldDef("ack")
                .setLabel(context.getString(StringResources.nameLabel))
                .setRequired(true)
                .setDbType("VarChar")
                .setMaxLength(500)
                .setControlType("dEditText"))
                .addMultiSelectField(new FieldDef("ack")
                        .setLabel(context.getString(StringResources.nameLabel))
                        .setInitialValue(initialValue)
                        .setDbType("VarChar")
                        .setControlType("dEditText"))
                .addField(new FieldDef("ack")
                        .setAlias("name")
                        .setLabel(context.getString(StringResources.nameLabel))
                        .setSearchable(true));
    }

    public RecordForm addDrmField(Context context) {
        return addDrmFieldValue(context, "");
    }

    /**
     * The parameter named ack is used as the initial value of the status filter.
     */
    public RecordForm addDrmFieldValue(Context context, String ack) {
        // The two-row masDrm lookup table is created in the data store only when it is missing, so
        // calling this for several forms builds it once; the status filter's radio control looks
        // up its options there.
        if (!ServerSync.getDataStore().hasTable("masDrm"))
            ServerSync.getDataStore().createEntity("masDrm")
                    .setColumns(new String[] { "rid", "ack" })
                    .addRow(new String[] { "0", context.getString(StringResources.drmOptionZero) })
                    .addRow(new String[] { "1", context.getString(StringResources.drmOptionOne) });
        // Status becomes a hidden column defaulting to "0", a not-null list field exported as
        // "status", and a radio filter also defaulting to "0".
        return addSingleSelectField(new FieldDef("drm")
                .setLabel(context.getString(StringResources.statusLabel))
                .setDbType("Int")
                .setControlType("None")
                .setDefaultValue("0")
                .setOptional(true))
                .addField(new FieldDef("drm")
                        .setAlias("status")
                        .setLabel(context.getString(StringResources.statusLabel))
                        .setDbType("Int")
                        .setNotNull(true))
                .addMultiSelectField(new FieldDef("drm")
                        .setInitialValue(ack)
                        .setLabel(context.getString(StringResources.statusLabel))
                        .setDbType("Int")
                        .setControlType("dRadio")
                        .setLookupForm("masDrm")
                        .setDefaultValue("0"));
    }

    public RecordForm addOrderColumn(Context context) {
        // 8388613 is Gravity.END
        return addField(new FieldDef("sira")
                .setAlias("priority")
                .setLabel(context.getString(StringResources.orderLabel))
                .setGravity(8388613)
                .setDbType("Int"));
    }

    /**
     * Editable number column limited to 7 characters; it pairs with the right-aligned "sira" list
     * field from addOrderColumn.
     */
    public RecordForm addOrderField(Context context) {
        return addSingleSelectField(new FieldDef("sira")
                .setLabel(context.getString(StringResources.orderLabel))
                .setMaxLength(7)
                .setDbType("Int")
                .setControlType("dNumberView"));
    }

    /**
     * Column first, then list field; both are named "sira".
     */
    public RecordForm addOrderFields(Context context) {
        return addOrderField(context).addOrderColumn(context);
    }

    /**
     * After reset the record id is empty, so the next save inserts a new record. Columns go back
     * to their resolved defaults, the drm value and the loaded row are dropped, and onDataChanged
     * lets subclasses react.
     */
    public RecordForm reset(Context context) {
        resolveValues(context, getColumns());
        setRecordId("");
        setDrmValue("");
        state = null;
        onDataChanged();
        return this;
    }

    /**
     * Each control's value becomes its default with placeholders replaced through ServerSync. When
     * the default contains "*mTime", it is copied literally instead, so the time placeholder stays
     * in the value. Defaults must be non-null for the contains call.
     */
    public RecordForm resolveValues(Context context, List<FieldDef> controls) {
        for (FieldDef control : controls)
            if (!control.getDefaultValue().contains("*mTime"))
                control.setValue(ServerSync.replacePlaceholders(control.getDefaultValue(), context));
            else
                control.setValue(control.getDefaultValue());
        return this;
    }

    /**
     * Linear search by exact, case-sensitive name; the first match wins, and null means no control
     * has that name.
     */
    public FieldDef findFieldIn(String name, List<FieldDef> list) {
        for (FieldDef control : list)
            if (control.getName().equals(name))
                return control;
        return null;
    }

    public FieldDef findColumn(String name) {
        return findFieldIn(name, getColumns());
    }

    public FieldDef findMultiColumn(String name) {
        return findFieldIn(name, getMultiColumns());
    }

    public FieldDef findField(String name) {
        return findFieldIn(name, getFields());
    }

    public RecordForm removeColumn(String name) {
        return removeColumnFrom(name, getColumns());
    }

    public RecordForm removeMultiColumn(String name) {
        return removeColumnFrom(name, getMultiColumns());
    }

    public RecordForm removeField(String name) {
        return removeColumnFrom(name, getFields());
    }

    /**
     * Only the first match is removed. The break is required, because continuing the for-each
     * after removing from the list would make the iterator throw ConcurrentModificationException.
     */
    public RecordForm removeColumnFrom(String name, List<FieldDef> list) {
        for (FieldDef control : list)
            if (control.getName().equals(name)) {
                list.remove(control);
                break;
            }
        return this;
    }

    /**
     * The column must exist, since the result of findColumn is dereferenced without a null check;
     * getText is the variant that falls back to the loaded row.
     */
    public String getFieldValue(String fieldName) {
        return findColumn(fieldName).getValue();
    }

    /**
     * The filter must exist, for the same reason as in getFieldValue.
     */
    public String getMultiColumnValue(String fieldName) {
        return findMultiColumn(fieldName).getValue();
    }

    /**
     * Returns an empty string both when no row is loaded and when the row lacks the key.
     */
    public String getStateValue(String fieldName) {
        if (state == null)
            return "";
        return state.getString(fieldName, "");
    }

    /**
     * Unknown names are ignored, so this setter and the three below never fail on a missing
     * control.
     */
    public RecordForm setColumnValue(String controlName, String value) {
        FieldDef control = findColumn(controlName);
        if (control != null)
            control.setValue(value);
        return this;
    }

    public RecordForm setMultiColumnValue(String controlName, String value) {
        FieldDef control = findMultiColumn(controlName);
        if (control != null)
            control.setValue(value);
        return this;
    }

    public RecordForm setColumnDefault(String controlName, String default_value) {
        FieldDef control = findColumn(controlName);
        if (control != null)
            control.setDefaultValue(default_value);
        return this;
    }

    public RecordForm setMultiColumnDefault(String controlName, String default_value) {
        FieldDef control = findMultiColumn(controlName);
        if (control != null)
            control.setDefaultValue(default_value);
        return this;
    }

    /**
     * onPrepare runs first so a subclass can adjust values before validation; the first invalid
     * column in list order is returned, or null when every column passes.
     */
    public FieldDef findInvalidColumn() {
        onPrepare();
        return findInvalidIn(getColumns());
    }

    public FieldDef findInvalidIn(List<FieldDef> list) {
        for (FieldDef field : list)
            if (!field.isValid())
                return field;
        return null;
    }

    /**
     * Returns FALSE at the first value that differs from its default and TRUE otherwise, including
     * for an empty list; every value must be non-null for the equals call.
     */
    public Boolean isUnchanged(List<FieldDef> list) {
        for (FieldDef field : list)
            if (!field.getValue().equals(field.getDefaultValue()))
                return Boolean.FALSE;
        return Boolean.TRUE;
    }

    /**
     * Looks at filters only; editor columns play no part.
     */
    public Boolean isFilterUnchanged() {
        return isUnchanged(getMultiColumns());
    }

    /**
     * The bundle is stored by reference, so writeStateValues later writes into this same object.
     * The record id comes from the idField key and drm from "drm", each falling back to an empty
     * string. Every column is then set from the row or cleared to empty, so no value from a
     * previous record survives, and onDataChanged runs once all values are in place.
     */
    public RecordForm loadState(Bundle keyedValues) {
        state = keyedValues;
        if (state.containsKey(getIdField()))
            setRecordId(state.getString(getIdField()));
        else
            setRecordId("");
        if (state.containsKey("drm"))
            setDrmValue(state.getString("drm"));
        else
            setDrmValue("");
        for (FieldDef control : getColumns())
            if (state.containsKey(control.getName()))
                control.setValue(state.getString(control.getName()));
            else
                control.setValue("");
        onDataChanged();
        return this;
    }

    /**
     * Uses the grouped result when steps exist, otherwise the cached table. Any exception, such as
     * the NullPointerException from a null result, is swallowed, and the form keeps its previous
     * state.
     */
    public RecordForm loadRecord(Integer position) {
        try {
            if (getSteps().size() == 0)
                return loadState(loadResult().getRow(position));
            return loadState(resolveResult().getRow(position));
        } catch (Exception e) {
            return this;
        }
    }

    /**
     * Only keys the bundle already holds are overwritten; columns absent from it are not added. A
     * null bundle is a no-op.
     */
    public RecordForm writeValuesTo(Bundle bundle) {
        if (bundle != null)
            for (FieldDef control : getColumns())
                if (bundle.containsKey(control.getName()))
                    bundle.putString(control.getName(), control.getValue());
        return this;
    }

    /**
     * Pushes the current column values back into the row last given to loadState; before any load,
     * state is null and nothing is written.
     */
    public RecordForm writeStateValues() {
        writeValuesTo(state);
        return this;
    }

    /**
     * The four can* checks always allow in this class; subclasses override them to veto save,
     * fetchRecord, submitUpdate and sendRequest respectively.
     */
    public boolean canSave() {
        return true;
    }

    public boolean canFetch() { return true; }

    public boolean canSubmit() { return true; }

    public boolean canSend() {
        return true;
    }

    public RecordForm setActivityClass(String className) {
        activityClass = className;
        return this;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike the constructor, this also sets displayName, so getDisplayName shows the new name
     * until a grouping step replaces it.
     */
    public RecordForm setName(String identifier) {
        this.name = identifier;
        setDisplayName(identifier);
        return this;
    }

    public RecordForm setTextView(TextView textView) {
        this.textView = textView;
        return this;
    }

    public TextView getTextView() {
        return textView;
    }

    public String getParent() {
        return parent;
    }

    /**
     * listName follows the parent: "orders" gives "ordersList". A later setListName overrides it.
     */
    public RecordForm setParent(String value) {
        parent = value;
        setListName(value + "List");
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public RecordForm setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public RecordForm setExpanded(boolean value) {
        expanded = value;
        return this;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public boolean getVisible() { return visible; }

    public boolean getAutoRefreshValue() {
        return autoRefresh;
    }

    public RecordForm setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        return this;
    }

    public RecordForm setOffline(boolean offline) {
        this.offline = offline;
        return this;
    }

    public boolean getOffline() {
        return offline;
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    public RecordForm setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
        return this;
    }

    /**
     * Falls back to name when displayName is null, empty or only whitespace.
     */
    public String getDisplayName() {
        if (displayName == null || displayName.trim().equals(""))
            return getName();
        return displayName;
    }

    public RecordForm setDisplayName(String value) {
        displayName = value;
        return this;
    }

    /**
     * Detail columns append the id field at the end; summary columns leave it out.
     */
    public final List<FieldDef> getDetailColumns(Context context) {
        return collectVisibleFields(context, Boolean.TRUE);
    }

    public List<FieldDef> getSummaryColumns(Context context) {
        return collectVisibleFields(context, Boolean.FALSE);
    }

    /**
     * Keeps list fields that are not hidden and whose control type is neither "None" nor
     * "ImageView", in list order. With includeRid, the field named by idField is appended if it
     * exists and was not already kept. An empty label on that field is replaced in place by the
     * localised id label, and the new label stays on the field.
     */
    public final List<FieldDef> collectVisibleFields(Context context, Boolean includeRid) {
        List<FieldDef> printFields = new ArrayList<>();
        for (FieldDef field : getFields())
            if (!field.isHidden() && !field.getControlType().equals("None") && !field.getControlType().equals("ImageView"))
                printFields.add(field);
        if (includeRid) {
            FieldDef ridField = findField(getIdField());
            if (ridField != null && !printFields.contains(ridField)) {
                if (ridField.getLabel().equals(""))
                    ridField.setLabel(context.getString(StringResources.recordIdLabel));
                printFields.add(ridField);
            }
        }
        return printFields;
    }

    public RecordForm setPrefix(String value) {
        prefix = value;
        return this;
    }

    public String getPrefix() {
        return prefix;
    }

    public RecordForm setFooter(String footerText) {
        footer = footerText;
        return this;
    }

    public String getFooter() {
        return footer;
    }

    public RecordForm setSubtitle(String subtitleText) {
        subtitle = subtitleText;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public RecordForm setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public RecordForm setHideEmpty(boolean hideEmpty) {
        this.hideEmpty = hideEmpty;
        return this;
    }

    public boolean getHideEmpty() {
        return hideEmpty;
    }

    public boolean getFlat() {
        return flat;
    }

    public RecordForm setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public RecordForm setMaxRows(int numRows) {
        maxRows = numRows;
        return this;
    }

    public RecordForm setReport(ReportConfig report) {
        this.report = report;
        return this;
    }

    public ReportConfig getReport() {
        return report;
    }

    public RecordForm setValidator(FieldValidator validator) {
        this.validator = validator;
        return this;
    }

    public FieldValidator getValidator() {
        return validator;
    }

    public RecordForm setAutoSave(Boolean autoSave) {
        this.autoSave = autoSave;
        return this;
    }

    public Boolean getAutoSave() {
        return autoSave;
    }

    public RecordForm setTheme(ColorTheme theme) {
        this.theme = theme;
        return this;
    }

    public ColorTheme getTheme() {
        return theme;
    }

    public RecordForm setDataSource(DataTableAdapter dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public DataTableAdapter getDataSource() {
        return dataSource;
    }

    public DataLoader getLoader() {
        return loader;
    }

    public RecordForm setInsertOp(String op) {
        insertOp = op;
        return this;
    }

    public String getInsertOp() {
        return insertOp;
    }

    public RecordForm setUpdateOp(String op) {
        updateOp = op;
        return this;
    }

    public String getUpdateOp() {
        return updateOp;
    }

    public RecordForm setSearchOp(String op) {
        searchOp = op;
        return this;
    }

    public String getSearchOp() {
        return searchOp;
    }

    public String getDeleteOp() {
        return deleteOp;
    }

    public Boolean getSynced() {
        return synced;
    }

    public RecordForm setSynced(Boolean synced) {
        this.synced = synced;
        return this;
    }

    public RecordForm setCompact(boolean isCompact) {
        compact = isCompact;
        return this;
    }

    public boolean getCompact() {
        return compact;
    }

    /**
     * Only the full-page exports run onBeforeExport; toCompactHtml does not.
     */
    public String toHtml(Context context) {
        onBeforeExport();
        return buildHtml(context, Boolean.FALSE, Boolean.FALSE);
    }

    public String toCompactHtml(Context context, Boolean isTitle) {
        return buildHtml(context, Boolean.TRUE, isTitle);
    }

    /**
     * isTsv selects the compact layout and isDevice the density-scaled font. When there is no
     * table or it has no top-level rows, the empty string is returned instead of a page.
     */
    public String buildHtml(Context context, Boolean isTsv, Boolean isDevice) {
        DataRows data = getTargetResult();
        if (data == null || data.getRows().size() == 0)
            return "";
        // Compact output uses summary columns. In the other branch isTsv is false, so
        // collectVisibleFields receives true and includes the id column, matching
        // getDetailColumns.
        List<FieldDef> printFields = isTsv ? getSummaryColumns(context) : collectVisibleFields(context, !isTsv);
        StringBuilder html = new StringBuilder();
        html.append("<html><head>");
        html.append("<title>");
        html.append(getTitle());
        html.append("</title>");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        // Compact on a device gives scaleFontSize(context, 4), compact otherwise 10 px, and a full
        // page 14 px.
        int fontSize = isTsv && isDevice ? scaleFontSize(context, 4) : isTsv ? 10 : 14;
        html.append("<style>");
        if (isTsv)
            html.append("html{height:100%;margin:0;padding:0;}");
        html.append("table{font-size:");
        html.append(fontSize);
        html.append("px;font-family:Tahoma;border-collapse:collapse;border: black 1px solid}.htr{color:#FFFFFF;background-color:#6e6e6e;}td{padding:3px;white-space:nowrap}a{text-decoration: none;font-size:12px;font-family:Tahoma, Geneva, sans-serif;}b{font-size:10px;font-family:Tahoma, Geneva, sans-serif;}</style>");
        html.append("</head><body>");
        // Compact pages show the title in bold, full pages as a heading.
        if (isTsv) {
            html.append("<b>");
            html.append(getTitle());
            html.append("</b>");
        } else {
            html.append("<h3>");
            html.append(getTitle());
            html.append("</h3>");
        }
        html.append("<table cellspacing=\"0\" border=\"1\"><tbody><tr class=\"htr\">");
        for (int i = 0; i < printFields.size(); i++) {
            FieldDef control = printFields.get(i);
            html.append("<td>");
            // Header cells use the label, or the field name when the label is empty, HTML-encoded.
            html.append(TextUtils.htmlEncode(control.getLabel().equals("") ? control.getName() : control.getLabel()));
            html.append("</td>");
        }
        String decimalMark = AppUtils.getDecimalSeparator();
        // Rows start at level 0 with the table depth as the level count, which appendHtmlRows uses
        // to pick row colours.
        appendHtmlRows(data, data.getRows(), html, printFields, decimalMark, data.depth(), 0);
        html.append("</tbody></table>");
        // Full pages end with a link, compact ones with two line breaks.
        if (!isTsv)
            html.append("<br/><a href=\"https://vendor.example/\" target=\"about:blank\">Vendor</a>");
        else
            html.append("<br/><br/>");
        return html.append("</body></html>").toString();
    }

    /**
     * Produces a data element holding the title and a nested rows tree over the detail columns, or
     * the empty string when there is nothing to export.
     */
    public String toXml(Context context) {
        onBeforeExport();
        DataRows data = getTargetResult();
        if (data == null || data.getRows().size() == 0)
            return "";
        List<FieldDef> printFields = getDetailColumns(context);
        StringBuilder xml = new StringBuilder();
        xml.append("<data>");
        xml.append("<title>").append(getTitle()).append("</title>");
        appendXmlRows(data, data.getRows(), xml, printFields);
        xml.append("</data>");
        return xml.toString();
    }

    /**
     * Produces an object with a title and a rows array; nested rows appear as a rows array inside
     * their parent row object.
     */
    public String toJson(Context context) {
        onBeforeExport();
        DataRows data = getTargetResult();
        if (data == null || data.getRows().size() == 0)
            return "";
        List<FieldDef> printFields = getDetailColumns(context);
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"title\":\"").append(getTitle()).append("\",");
        appendJsonRows(data, data.getRows(), json, printFields);
        json.append("}");
        return json.toString();
    }

    /**
     * The header is one tab-separated line of labels, falling back to names. Each data row then
     * begins with a newline, so the text has neither a trailing tab nor a trailing newline.
     */
    public String toTsv(Context context) {
        onBeforeExport();
        DataRows data = getTargetResult();
        if (data == null || data.getRows().size() == 0)
            return "";
        List<FieldDef> printFields = getDetailColumns(context);
        StringBuilder tsv = new StringBuilder();
        for (int i = 0; i < printFields.size(); i++) {
            FieldDef control = printFields.get(i);
            tsv.append(control.getLabel().equals("") ? control.getName() : control.getLabel());
            if (i < printFields.size() - 1)
                tsv.append("\t");
        }
        String decimalMark = AppUtils.getDecimalSeparator();
        appendTsvRows(data, data.getRows(), tsv, printFields, decimalMark);
        return tsv.toString();
    }

    /**
     * Branches are tried in order, and only the first match applies. A Decimal value with a comma
     * separator gets its point replaced, so "3.50" becomes "3,50", and it skips the lookup. A
     * linked field otherwise becomes its looked-up display values joined by ", ". A DateTime loses
     * a midnight time part and the fixed date text in the code. Anything else has newlines turned
     * into spaces, so only this last branch removes them. A missing key yields an empty cell.
     */
    public final String formatCell(String decimalMark, Bundle row, FieldDef field) {
        String value = row.getString(field.getName(), "");
        // JSON and XML pass an empty separator, so their Decimal values keep the point and are
        // handled by the later branches.
        if (field.getDataType().equals("Decimal") && decimalMark.equals(",")) {
            value = value.replace(".", ",");
        } else if (!field.getLinkedField().equals("")) {
            try {
                value = ServerSync.lookupValues(field.getLinkedField(), value, ", ");
            } catch (Exception e) {
                // the raw value is shown when the lookup fails
            }
        } else if (field.getDataType().equals("DateTime")) {
            value = value.replace(" 00:00:00", "").replace("1900-01-01", "");
        } else {
            value = value.replace("\n", " ");
        }
        return value;
    }

    /**
     * Depth first: each row is followed at once by its child rows, found through rowFor. The
     * recursion walks those children with the table returned by getParent. rowFor must return a
     * non-null holder for every row.
     */
    public final void appendTsvRows(DataRows data, List<Bundle> rows, StringBuilder tsv, List<FieldDef> printFields,
                                    String decimalMark) {
        for (Bundle row : rows) {
            tsv.append("\n");
            for (int i = 0; i < printFields.size(); i++) {
                tsv.append(formatCell(decimalMark, row, printFields.get(i)));
                if (i < printFields.size() - 1)
                    tsv.append("\t");
            }
            ChildRows children = data.rowFor(row);
            if (children.getItems().size() > 0)
                appendTsvRows(children.getParent(), children.getItems(), tsv, printFields, decimalMark);
        }
    }

    public final void appendHtmlRows(DataRows data, List<Bundle> rows, StringBuilder html, List<FieldDef> printFields,
                                     String decimalMark, int levelCount, int level) {
        // nested levels get a background color, the deepest level none
        int colorIndex = levelCount - level - 1;
        for (Bundle row : rows) {
            // With a depth of 3, level 0 uses colour index 2, level 1 index 1, level 2 index 0,
            // and level 3 gets a plain row, so the colour array needs at least as many entries as
            // the depth.
            if (colorIndex > -1) {
                html.append("<tr style=\"background-color:");
                html.append(ColorTheme.getTableRowLevelColors()[colorIndex]);
                html.append("\">");
            } else {
                html.append("<tr>");
            }
            for (int i = 0; i < printFields.size(); i++) {
                FieldDef field = printFields.get(i);
                String cell = formatCell(decimalMark, row, field);
                // 8388613 is Gravity.END
                if (field.getGravity() == 8388613)
                    html.append("<td align=\"right\">");
                else
                    html.append("<td>");
                // Encoding after formatting makes characters such as < and & in values and
                // looked-up names appear as text.
                html.append(TextUtils.htmlEncode(cell));
                html.append("</td>");
            }
            html.append("</tr>");
            // Children are emitted as further rows of the same table, one level deeper.
            ChildRows children = data.rowFor(row);
            if (children.getItems().size() > 0)
                appendHtmlRows(children.getParent(), children.getItems(), html, printFields, decimalMark, levelCount,
                        level + 1);
        }
    }

    /**
     * Every value is written as a JSON string, keyed by the field's export name.
     */
    public final void appendJsonRows(DataRows data, List<Bundle> rows, StringBuilder json, List<FieldDef> printFields) {
        json.append("\"rows\":[");
        for (int i = 0; i < rows.size(); i++) {
            Bundle row = rows.get(i);
            json.append("{");
            for (int j = 0; j < printFields.size(); j++) {
                FieldDef field = printFields.get(j);
                // Backslashes are doubled before quotes are escaped; in the other order, the
                // backslash added for each quote would be doubled again.
                String value = formatCell("", row, field).replace("\\", "\\\\").replace("\"", "\\\"");
                json.append("\"");
                json.append(field.getExportName());
                json.append("\":");
                json.append("\"");
                json.append(value);
                json.append("\"");
                if (j < printFields.size() - 1)
                    json.append(",");
            }
            ChildRows children = data.rowFor(row);
            // Children go into the same object after a comma, under their own "rows" key.
            if (children.getItems().size() > 0) {
                json.append(",");
                appendJsonRows(children.getParent(), children.getItems(), json, printFields);
            }
            json.append("}");
            // Commas separate rows but none follows the last, so an empty list yields "rows":[].
            if (i < rows.size() - 1)
                json.append(",");
        }
        json.append("]");
    }

    public final void appendXmlRows(DataRows data, List<Bundle> rows, StringBuilder xml, List<FieldDef> printFields) {
        xml.append("<rows>");
        for (int i = 0; i < rows.size(); i++) {
            Bundle row = rows.get(i);
            xml.append("<row>");
            for (int j = 0; j < printFields.size(); j++) {
                FieldDef field = printFields.get(j);
                // The ampersand is escaped first so that the entities produced by the later
                // replacements are not escaped again.
                String value = formatCell("", row, field).replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
                xml.append("<");
                xml.append(field.getExportName());
                xml.append(">");
                xml.append(value);
                xml.append("</");
                xml.append(field.getExportName());
                xml.append(">");
            }
            // Child rows nest as a rows element inside their parent row element, after its fields.
            ChildRows children = data.rowFor(row);
            if (children.getItems().size() > 0)
                appendXmlRows(children.getParent(), children.getItems(), xml, printFields);
            xml.append("</row>");
        }
        xml.append("</rows>");
    }

    /**
     * Shared entry point for the exports: the grouped result when steps exist, otherwise the
     * cached table.
     */
    public final DataRows getTargetResult() {
        if (getSteps().size() == 0)
            return loadResult();
        return resolveResult();
    }

    /**
     * Each call re-reads the table by name and notifies the listener, even when the table is
     * missing and the result is null. An override such as the one in createUsersForm therefore
     * affects exports, loadRecord and resolveResult alike.
     */
    public DataRows loadResult() {
        DataRows result = ServerSync.getDataStore().find(getName());
        if (listener != null)
            listener.onLoaded(result);
        return result;
    }

    /**
     * Returns null without steps or without cached data. Each step groups the result of the step
     * before it, and the display name is replaced by each step's query key, so the last step's key
     * is what remains.
     */
    public DataRows resolveResult() {
        if (getSteps().size() == 0)
            return null;
        DataRows result = loadResult();
        if (result == null)
            return null;
        for (ReportGroup step : getSteps())
            if (result != null) {
                result = result.queryGroup(step);
                setDisplayName(result.getQueryKey());
            }
        return result;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public RecordForm setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * Returns the localised invalid-email message for the first column with control type
     * dEmailView whose non-empty value is not a valid address, otherwise an empty string; empty
     * addresses pass.
     */
    public String getEmailError(Context context) {
        return findEmailErrorIn(context, getColumns());
    }

    public String findEmailErrorIn(Context context, List<FieldDef> fields) {
        for (FieldDef field : fields) {
            if (!field.getControlType().equals("dEmailView"))
                continue;
            if (field.getValue().equals(""))
                continue;
            if (!AppUtils.isValidEmail(field.getValue()))
                return context.getString(StringResources.invalidEmail);
        }
        return "";
    }

    public boolean getSendOnSave() {
        return sendOnSave;
    }

    public RecordForm setSendOnSave(boolean canSendOnSave) {
        sendOnSave = canSendOnSave;
        return this;
    }

    /**
     * Uses the simple insert factory for the parent while insertOp is the "gi" marker; otherwise
     * it queues the named operation. The request is not returned, so save picks it up as the last
     * entry of ServerSync.getRequests().
     */
    public RecordForm fillInsertRequest() {
        ApiRequest request;
        if (getInsertOp().equals("gi"))
            request = ServerSync.createGiSimple(getParent());
        else
            request = ServerSync.createAndQueue(getInsertOp(), "", "");
        for (FieldDef control : getColumns()) {
            // Internal columns and the id column are not sent.
            if (control.isInternal() || control.getParamName().equals("rid"))
                continue;
            // Truncation also writes the shortened value back into the column, so the form holds
            // what was sent.
            if (control.getDecimals() > 0) {
                String truncatedValue = truncateDecimals(control.getValue(), control.getDecimals());
                control.setValue(truncatedValue);
            }
            // A parameter name is "@" plus the parameter name, or the column name when that is
            // empty: a column "ack" without a parameter name becomes "@ack".
            request.addParam("@" + (control.getParamName().equals("") ? control.getName() : control.getParamName()), control.getValue(), control.getDataType());
        }
        return this;
    }

    public RecordForm fillUpdateRequest() {
        ApiRequest request;
        if (getUpdateOp().equals("gu"))
            request = ServerSync.createGuSimple(getParent());
        else
            request = ServerSync.createAndQueue(getUpdateOp(), "", "");
        for (FieldDef control : getColumns()) {
            if (control.isInternal() || control.isUpdateExcluded() || control.getParamName().equals("rid"))
                continue;
            // update stamps and device values are taken fresh from their defaults
            if (control.getParamName().equals("uUid") || control.getParamName().equals("uUsr")
                    || control.getParamName().equals("uTime") || control.getDefaultValue().equals("*appVer")
                    || control.getDefaultValue().equals("*model"))
                control.setValue(control.getDefaultValue());
            // Shortened values are written back into the column before being sent.
            if (control.getDecimals() > 0)
                control.setValue(truncateDecimals(control.getValue(), control.getDecimals()));
            request.addParam("@" + (control.getParamName().equals("") ? control.getName() : control.getParamName()), control.getValue(), control.getDataType());
        }
        request.addParam("@rid", recordId, "Int");
        return this;
    }

    /** Cuts the digits after the point to at most decimals: "12.345" with 2 gives "12.34". */
    public static String truncateDecimals(String value, int decimals) {
        int dot = value.indexOf('.');
        // With no point, or with no more than decimals digits after it, the input is returned
        // unchanged: "5.1" with 2 keeps its single digit. Otherwise the substring ends decimals
        // characters after the point.
        return dot < 0 || value.length() - dot - 1 <= decimals ? value : value.substring(0, dot + decimals + 1);
    }

    /**
     * Builds the delete request for the current record id, with the "gd" factory or the named
     * delete operation, and lets onInsert add parameters to it. It then reloads the linked list
     * form or, failing that, the form's own list.
     */
    public RecordForm submitUpdate() {
        if (!canSubmit())
            return this;
        ApiRequest deleteRequest;
        if (getDeleteOp().equals("gd"))
            deleteRequest = ServerSync.createGdSimple(getParent());
        else
            deleteRequest = ServerSync.createAndQueue(getDeleteOp(), "", "");
        deleteRequest.addParam("@rid", recordId, "Int");
        onInsert(deleteRequest);
        // refreshLinked uses listName, derived from the parent, while refreshListForm uses the
        // name plus "List"; the two differ when parent and name differ.
        if (!refreshLinked(this))
            refreshListForm();
        return this;
    }

    /**
     * An empty record id selects an insert, anything else an update. The lock is the one
     * sendRequest takes for its queue check. Holding it from the fill call to the lookup of the
     * last queued request stops other code under the same lock from queueing in between, so
     * onUpdate receives the request just built.
     */
    public RecordForm save(Context context) {
        if (!canSave())
            return this;
        synchronized (ApiRequest.class) {
            if (getRecordId().equals(""))
                fillInsertRequest();
            else
                fillUpdateRequest();
            onUpdate((ApiRequest) ServerSync.getRequests().get(ServerSync.getRequests().size() - 1));
            // Synced forms skip the list refresh.
            if (!getSynced() && !refreshLinked(this))
                refreshListForm();
            return this;
        }
    }

    /**
     * Empty hooks for subclasses: onDataChanged runs after loadState and reset, onPrepare before
     * validation, and onBeforeExport before the full exports.
     */
    public void onDataChanged() {
    }

    public void onPrepare() {
    }

    public void onDisplayed() {
    }

    public void onBeforeExport() {
    }

    public void onResume() {
    }

    /**
     * onInsert, onUpdate and onFetch all route to applyRequestDefaults, so one override there
     * affects all three kinds of request.
     */
    public void onInsert(ApiRequest sender) {
        applyRequestDefaults(sender);
    }

    public void onUpdate(ApiRequest sender) {
        applyRequestDefaults(sender);
    }

    public void onRequest(ApiRequest request) {
    }

    public void onFetch(ApiRequest sender) {
        applyRequestDefaults(sender);
    }

    public void applyRequestDefaults(ApiRequest request) {
    }

    public void onListenerAttached(BaseActivity listener) {
    }

    public RecordForm setReadOnly(Boolean readonly) {
        readOnly = readonly;
        return this;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public RecordForm setIdField(String idfieldName) {
        idField = idfieldName;
        return this;
    }

    public String getIdField() {
        return idField;
    }

    public RecordForm setPrintable(Boolean canPrint) {
        printable = canPrint;
        return this;
    }

    public Boolean getPrintable() {
        return printable;
    }

    public RecordForm setListener(RecordListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean getSkipEmptyFilters() {
        return skipEmptyFilters;
    }

    public RecordForm setSkipEmptyFilters(boolean skipEmptyFilters) {
        this.skipEmptyFilters = skipEmptyFilters;
        return this;
    }

    public Boolean getShowTotals() {
        return showTotals;
    }

    public Boolean getAllowExport() {
        return allowExport;
    }

    public RecordForm setAllowExport(Boolean allowexport) {
        allowExport = allowexport;
        return this;
    }

    public Bundle getState() {
        return state;
    }

    /**
     * Extras are created on first use; an existing key is overwritten.
     */
    public RecordForm putExtra(String key, String value) {
        ensureExtras();
        extras.putString(key, value);
        return this;
    }

    public String getExtra(String key) {
        return getExtraOrDefault(key, "");
    }

    public final void ensureExtras() {
        if (extras == null)
            extras = new Bundle();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public String getExtraOrDefault(String key, String defaultValue) {
        ensureExtras();
        return extras.getString(key, defaultValue);
    }

    /**
     * Queues an info request named after the form plus "-info", carrying the current record id;
     * loadInfo reads the table of that name.
     */
    public RecordForm saveRowInfo() {
        ApiRequest infoRequest = ServerSync.createGn(getParent(), getName() + "-info");
        infoRequest.addParam("@rid", getRecordId(), "Int");
        return this;
    }

    /**
     * Returns null when the info table is missing or empty, otherwise its first row. The table is
     * added back to the store before its row count is checked.
     */
    public Bundle loadInfo() {
        DataRows table = ServerSync.getDataStore().find(getName() + "-info");
        if (table == null)
            return null;
        ServerSync.getDataStore().addEntity(table);
        if (table.getRowCount() == 0)
            return null;
        return table.getRow(0);
    }

    /**
     * Removes the cached table, so hasData and isCached report false until new data arrives.
     */
    public RecordForm clearData() {
        ServerSync.getDataStore().removeById(getName());
        return this;
    }

    /**
     * Any exception from the store counts as no data.
     */
    public boolean hasData() {
        try {
            return ServerSync.getDataStore().hasTable(getName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing when a query with this operation and identifier is already queued, or when
     * canSend vetoes it. Otherwise the listener's onSaved is called, linked lookup forms are
     * reloaded so their queries are queued before this one, and then the filtered query is queued.
     * Only the duplicate check runs under the lock.
     */
    public RecordForm sendRequest(String identifier) {
        synchronized (ApiRequest.class) {
            if (ServerSync.hasQueued(getQueryName(), "", identifier))
                return this;
        }
        if (!canSend())
            return this;
        if (listener != null)
            listener.onSaved(this);
        collectLinkedForms();
        createRequest(getQueryName());
        return this;
    }

    /**
     * Uses the form name as the identifier for the duplicate check.
     */
    public RecordForm reload() {
        return sendRequest(getName());
    }

    /**
     * Queues the operation with the "SN" extra, empty when unset, and the form name. It then adds
     * the filter parameters and lets onRequest add more.
     */
    public final ApiRequest createRequest(String queryName) {
        ApiRequest request = ServerSync.createAndQueue(queryName, getExtra("SN"), getName());
        addFilterParams(request);
        onRequest(request);
        return request;
    }

    public final void addFilterParams(ApiRequest request) {
        for (FieldDef control : getMultiColumns()) {
            String value = control.getValue();
            if (getSkipEmptyFilters() && (value == null || value.isEmpty()))
                continue;
            StringBuilder paramName = new StringBuilder();
            if (!control.isInternal()) {
                paramName.append("@");
                String tableAlias = control.getTableAlias();
                if (tableAlias != null && !tableAlias.isEmpty()) {
                    paramName.append(tableAlias);
                    paramName.append(".");
                }
            }
            String columnName = control.getParamName();
            if (columnName != null && !columnName.isEmpty())
                paramName.append(columnName);
            else
                paramName.append(control.getName());
            request.addParam(paramName.toString(), value, control.getDataType());
        }
    }

    /**
     * Fetches the form's current record, since an empty id argument falls back to it.
     */
    public ApiRequest fetchData(String identifier) {
        return fetchRecord(identifier, "");
    }

    public ApiRequest fetchRecord(String identifier, String recordId) {
        if (!getSearchOp().equals("gs")) {
            submitUpdate();
            return null;
        }
        if ((recordId == null || recordId.equals("")) && getRecordId().equals(""))
            return null;
        if (!canFetch())
            return null;
        ApiRequest fetchRequest = ServerSync.createGsSimple(getParent());
        if (findColumn("uUid") != null) {
            fetchRequest.addParam("@uUid", "*uid", "Int");
            fetchRequest.addParam("@uUsr", "*usr", "VarChar");
            fetchRequest.addParam("@uTime", "*mTime", "DateTime");
        }
        fetchRequest.addParam("@drm", identifier, "Int");
        fetchRequest.addParam("@rid", (recordId != null && !recordId.equals("")) ? recordId : getRecordId(), "Int");
        onFetch(fetchRequest);
        if (recordId != null && !recordId.equals("") && !refreshLinked(this))
            refreshListForm();
        return fetchRequest;
    }

    /**
     * Looks up a form named by the given form's listName through ServerSync.findRequest and
     * reloads it. It returns false when there is no list name or no such form, letting callers
     * fall back to refreshListForm.
     */
    public boolean refreshLinked(RecordForm form) {
        String listName = form.getListName();
        if (listName == null || listName.equals(""))
            return false;
        RecordForm targetForm = ServerSync.findRequest(listName);
        if (targetForm == null)
            return false;
        targetForm.reload();
        return true;
    }

    /**
     * Filters are checked first, and only when they hold a value; editor columns follow regardless
     * of value. The shared list keeps a linked field from being reloaded twice in one pass.
     */
    public RecordForm collectLinkedForms() {
        List<String> recentlyLinked = new ArrayList<>();
        collectLinked(getMultiColumns(), recentlyLinked, true);
        collectLinked(getColumns(), recentlyLinked, false);
        return this;
    }

    /**
     * The conditions short-circuit in order, and tryAddLinkedField is not a pure test: when a form
     * exists under the linked field's name, it reloads that form and records the field, and its
     * true result skips the rest. Otherwise the linked form is looked up; its list form is
     * reloaded when refreshLinked finds one, else the linked form itself is reloaded.
     */
    public final void collectLinked(List<FieldDef> list, List<String> recentlyLinked, boolean requireValue) {
        for (FieldDef control : list) {
            if (control.getLinkedField().equals("")
                    || control.getControlType().equals("None")
                    || recentlyLinked.contains(control.getLinkedField())
                    || ServerSync.getDataStore().hasTable(control.getLinkedField())
                    || requireValue && control.getValue().equals("")
                    || DataRows.isLocal(control.getLinkedField())
                    || tryAddLinkedField(control, recentlyLinked)
                    || !control.isLinkable())
                continue;
            RecordForm linkedForm = ServerSync.findRequest(control.getLinkedForm());
            if (linkedForm == null)
                continue;
            if (refreshLinked(linkedForm))
                recentlyLinked.add(control.getLinkedField());
            else
                tryAddLinkedForm(control.getLinkedForm(), control.getLinkedField(), recentlyLinked);
        }
    }

    public final boolean tryAddLinkedField(FieldDef control, List<String> recentlyLinked) {
        return tryAddLinked(control.getLinkedField(), control.getLinkedField(), recentlyLinked);
    }

    public final boolean tryAddLinkedForm(String formName, String linkedField, List<String> recentlyLinked) {
        return tryAddLinked(formName, linkedField, recentlyLinked);
    }

    /**
     * False when ServerSync.findRequest finds no form of that name; otherwise the form is reloaded
     * and the field recorded.
     */
    public final boolean tryAddLinked(String formName, String linkedField, List<String> recentlyLinked) {
        RecordForm linkedForm = ServerSync.findRequest(formName);
        if (linkedForm == null)
            return false;
        markLinked(linkedForm, linkedField, recentlyLinked);
        return true;
    }

    public final void markLinked(RecordForm linkedForm, String linkedField, List<String> recentlyLinked) {
        linkedForm.reload();
        recentlyLinked.add(linkedField);
    }

    public String getListName() {
        return listName;
    }

    public RecordForm setListName(String listName) {
        this.listName = listName;
        return this;
    }

    /**
     * Reloads the list form only when its table is already cached, so a list that was never loaded
     * is not fetched here.
     */
    public RecordForm refreshListForm() {
        String listFormName = getName() + "List";
        RecordForm listForm = ServerSync.findRequest(listFormName);
        if (listForm == null)
            return this;
        if (ServerSync.getDataStore().hasTable(listFormName))
            listForm.reload();
        return this;
    }

    /**
     * The extra "ContactNumberField" names the phone column, with "phone1" as the default.
     */
    public String getContactNumber() {
        return getExtraOrDefault("ContactNumberField", "phone1");
    }

    public boolean isCached() {
        return cacheable && hasData();
    }

    public RecordForm setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public boolean isFiltersInitialized() {
        return filtersInitialized;
    }

    /** Filters start from their defaults once per form. */
    public RecordForm initFilterDefaults(Context context) {
        // Calling this again resets the filters to their defaults once more; the flag only records
        // that it has run.
        resolveMultiValues(context);
        filtersInitialized = true;
        return this;
    }

    public FormCallbacks getCallbacks() {
        return callbacks;
    }

    public RecordForm setCallbacks(FormCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    /** Lets a bound adapter pick up a newly stored result. */
    public RecordForm refreshViews() {
        if (dataSource != null)
            dataSource.refresh();
        return this;
    }

    // the callers' names for members above
    public String get(String fieldName) { return getFieldValue(fieldName); }

    /**
     * Unlike get, this tolerates a missing column by reading the loaded row instead, and returns
     * an empty string when neither has the key.
     */
    public String getText(String fieldName) { return findColumn(fieldName) != null ? getFieldValue(fieldName) : getStateValue(fieldName); }

    public RecordForm set(String controlName, String value) { return setColumnValue(controlName, value); }

    public RecordForm setFieldValue(String controlName, String value) { return setColumnValue(controlName, value); }

    public FieldDef field(String name) { return findColumn(name); }

    public FieldDef getField(String name) { return findColumn(name); }

    /**
     * column searches the list fields, while field and getField search the editor columns.
     */
    public FieldDef column(String name) { return findField(name); }

    public FieldDef findFilter(String name) { return findMultiColumn(name); }

    /**
     * Reads a filter value, not an editor column.
     */
    public String getValue(String fieldName) { return getMultiColumnValue(fieldName); }

    public RecordForm setParam(String controlName, String value) { return setMultiColumnValue(controlName, value); }

    public String getRid() { return getRecordId(); }

    public RecordForm setRid(String recordId) { return setRecordId(recordId); }

    /**
     * Sets the record id.
     */
    public RecordForm setFilter(String recordId) { return setRecordId(recordId); }

    public Bundle getCurrent() { return getState(); }

    public RecordForm setCurrent(Bundle row) { return loadState(row); }

    public RecordForm setFromRow(Bundle row) { return loadState(row); }

    public DataRows getDataRows() { return loadResult(); }

    public DataRows getData() { return loadResult(); }

    public DataRows getDataTable() { return loadResult(); }

    public DataRows getResult() { return loadResult(); }

    public DataRows getFilteredData() { return resolveResult(); }

    public DataRows getViewRows() { return getTargetResult(); }

    public boolean isLoaded() { return hasData(); }

    public RecordForm load() { return reload(); }

    public RecordForm requestData() { return reload(); }

    public RecordForm markPending() { return reload(); }


    public RecordForm selectRow(int position) { return loadRecord(position); }

    public RecordForm clear(Context context) { return resolveMultiValues(context); }

    public RecordForm newRecord(Context context) { return reset(context); }

    public RecordForm createRecord(Context context) { return reset(context); }

    public RecordForm bindContext(Context context) { return reset(context); }

    /**
     * Both insert and close queue an insert request.
     */
    public RecordForm insert() { return fillInsertRequest(); }

    public RecordForm close() { return fillInsertRequest(); }

    public RecordForm update() { return fillUpdateRequest(); }

    /**
     * Writes the column values into the loaded row.
     */
    public RecordForm commit() { return writeStateValues(); }

    public RecordForm prepareSave(Context context) { return save(context); }

    public RecordForm prepareDelete() { return submitUpdate(); }

    public ApiRequest markRecords(String identifier, String recordId) { return fetchRecord(identifier, recordId); }

    public RecordForm removeFromCache() { return clearData(); }
    // drops the cached rows and queues the list query again, so the next sync brings them fresh
    public RecordForm clearCache() { clearData(); return reload(); }

    public RecordForm invalidate() { return clearData(); }

    /**
     * Changes cacheable.
     */
    public RecordForm setMultiSelect(boolean cacheable) { return setCacheable(cacheable); }

    public String getEntityName() { return getName(); }

    public List<FieldDef> getFilterFields() { return getMultiColumns(); }

    /**
     * Returns the offline flag.
     */
    public boolean isFiltersRead() { return getOffline(); }

    public RecordForm resetFilters(Context context) { return resolveMultiValues(context); }

    public String getSetting(String key) { return getExtra(key); }

    public RecordForm setOption(String key, String value) { return putExtra(key, value); }

    public String getDetailClassName() { return getActivityClass(); }

    /**
     * Returns orderBy.
     */
    public String getNameField() { return getOrderBy(); }

    public String getPhoneField() { return getContactNumber(); }

    public FieldDef findFirstUnset() { return findInvalidColumn(); }

    public FieldValidator getListView() { return getValidator(); }

    /**
     * Only runs the onListenerAttached hook.
     */
    public void print(BaseActivity activity) { onListenerAttached(activity); }

    public RecordForm setAutoRenew(Boolean autoRenew) { return setAutoRefresh(autoRenew); }

    /**
     * Both this and isSoundEnabled return autoRefresh.
     */
    public boolean isWatched() { return getAutoRefreshValue(); }

    public boolean isSoundEnabled() { return getAutoRefreshValue(); }

    public RecordForm addFields(FieldDef[] fieldDefs) { return addSingleSelectFields(fieldDefs); }

    /**
     * Adds an editor column, unlike addStep(ReportGroup), which adds a grouping step.
     */
    public RecordForm addStep(FieldDef field) { return addSingleSelectField(field); }

    /**
     * Adds a filter, unlike addModelField(), which adds the model column.
     */
    public RecordForm addModelField(FieldDef field) { return addMultiSelectField(field); }

    public RecordForm addSteps(ReportGroup reportGroup) { return addStep(reportGroup); }

    public RecordForm setCustomTitle(Context context) { return addRidAndAuditFields(context); }

    public RecordForm applyContext(Context context) { return addRidAndAuditFields(context); }

    public RecordForm addBaseFields(Context context) { return addAckField(context); }

    public RecordForm addPriorityField(Context context) { return addOrderFields(context); }

    /**
     * tableAlias is not used.
     */
    public RecordForm addAliasedFields(Context context, String tableAlias) { return addOrderFields(context); }

    public RecordForm initFormOptions(Context context, boolean needsDrmField, String initialValue) { return initForm(context, needsDrmField, initialValue); }

    public RecordForm removeSingleSelectColumn(String name) { return removeColumn(name); }
}
