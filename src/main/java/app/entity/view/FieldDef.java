/*
 * Describes one form or report field: its key, column path, captions, data type, view type,
 * display flags, the value it started with and the value it holds now. Fields are built by
 * chaining setters, since each returns the same instance, and most named aliases just forward to a
 * core setter. The owning ReportFilter is set through setParent. Values pass through
 * normalizeValue both as defaults and as live values. setValueAndNotify runs the optional
 * validator first, then stores the value, then calls the change listener. isValid combines a
 * numeric check with the required rule to judge the current value.
 */
package app.entity.view;

import android.os.Bundle;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;

public class FieldDef {
    /**
     * Lookup key of the field; FormBuilder.findItem and reloadValues index items by it, and
     * getParamName and getExportName fall back to it.
     */
    public String  key = "";
    /**
     * Column path; a suffix of "_rid" or a "_eid" segment marks a related-table field and drives
     * the default list name and view type.
     */
    public String  columnPath = "";
    /**
     * Only setLabel writes this; getDisplayName prefers it over the key, while the form row shows
     * caption instead.
     */
    public String  label = "";
    public String  caption = "";
    public String  hint = "";
    public boolean required = false;
    public boolean locked = false;
    public boolean hidden = false;
    public String  listName = "";
    public DataRows definition = null;
    public String  type = "VarChar";
    public String  dbColumn = "";
    public String  prefix = "";
    public String  summary = "";
    public boolean multiline = false;
    /**
     * Initial gravity constant; setRightAligned(false) writes this same value back.
     */
    public int     gravity = 8388611;
    public int     minWidth = 0;
    public String  viewType = "";
    public String  errorMessage = "";
    /**
     * Default value, already normalized; FormBuilder.applyDefaults pushes it into each item.
     */
    public String  savedValue = "";
    /**
     * Live value, normalized on every write through setValueAndNotify; isValid and hasValidNumber
     * read it.
     */
    public String  currentValue = "";
    public boolean uppercase = false;
    public boolean enabled = false;
    public boolean skippable = false;
    /**
     * Starts as "ack", the same key that getDisplayName maps to "name" and that FormBuilder looks
     * up for the contact name.
     */
    public String  linkedKey = "ack";
    public String  description = "";
    public int     decimalPlaces = 0;
    public int     weight = 0;
    /**
     * In FormBuilder a nullable field gets no label row of its own; its input joins the current
     * row.
     */
    public boolean nullable = false;
    /**
     * Owning item, set by FormBuilder.addItem when the item is added.
     */
    public ReportFilter parent = null;
    public boolean focusable = false;
    public boolean active = false;
    public boolean pinned = false;
    /**
     * No initializer, so it starts at 0 until setIndex or one of the icon aliases writes it.
     */
    public int     index;
    /**
     * -2 means unset; getDecimals replaces it with the app-wide default on first use.
     */
    public int     precision = -2;
    public boolean reference = false;
    public boolean unique = false;
    public boolean allowEmptyDate = false;
    public boolean sortable = false;
    /**
     * Optional; when set, it can reject a value in setValueAndNotify, and the rejected value is
     * then dropped without notice.
     */
    public FieldValidator    validator;
    /**
     * Optional; it is called after every accepted value, even if the value is the same as before.
     */
    public FieldChangeListener changeListener;
    public TextFormatter viewBinder;
    public String  paramName = "";
    public String  tableAlias = "";
    public String  alias = "";
    public String  linkedForm = "";
    public String  expression = "";
    public String  otherValue = "";
    public String  suffix = "";
    public boolean internal = false;
    public boolean updateExcluded = false;
    public boolean withTime = false;
    public boolean allowNegative = false;
    public boolean summable = false;
    public boolean smallText = false;
    public boolean zeroAsNull = false;
    public boolean priceField = false;
    public boolean indexed = false;
    public boolean secondary = false;
    public boolean virtual = false;
    public boolean calculated = false;

    /**
     * Returning false makes setValueAndNotify leave currentValue unchanged and skip the change
     * listener.
     */
    public interface FieldValidator {
        boolean validate(FieldDef field, String value);
    }

    public interface TextFormatter {
        void format(TextView view, Bundle row);
    }

    public interface FieldChangeListener {
        void onChanged(FieldDef field);
    }

    /**
     * The one string becomes the key, the column path and the caption; label stays empty, so
     * getDisplayName falls back on the key mapping.
     */
    public FieldDef(String str) {
        setName(str);
        setColumnPath(str);
        setCaption(str);
    }

    public FieldDef setName(String str) {
        this.key = str;
        return this;
    }

    public FieldDef setColumnPath(String str) {
        this.columnPath = str;
        // Derives the list name only while none is set, so a later setListName call overrides it.
        // For example, the path "order_customer_rid" yields "customerList".
        if (getListName().equals("")) {
            if (isRidField() || isEidField()) {
                setListName(getRelatedTable() + "List");
            }
        }
        return this;
    }

    /**
     * Sets both label and caption, while setCaption leaves label empty.
     */
    public FieldDef setLabel(String str) {
        this.label = str;
        this.caption = str;
        return this;
    }

    public FieldDef setCaption(String str) {
        this.caption = str;
        return this;
    }

    public FieldDef setListName(String str) {
        this.listName = str;
        return this;
    }

    public FieldDef setType(String str) {
        this.type = str;
        return this;
    }

    public FieldDef setDecimals(int i) {
        this.precision = i;
        return this;
    }

    public FieldDef setDbColumn(String str) {
        this.dbColumn = str;
        return this;
    }

    public FieldDef setAllowEmptyDate(boolean z) {
        this.allowEmptyDate = z;
        return this;
    }

    public FieldDef setUnique(boolean z) {
        this.unique = z;
        return this;
    }

    public FieldDef setSearchable(boolean z) {
        this.sortable = z;
        return this;
    }

    public FieldDef setSummary(String str) {
        this.summary = str;
        return this;
    }

    public FieldDef setMultiline(boolean z) {
        this.multiline = z;
        return this;
    }

    public FieldDef setGravity(int i) {
        this.gravity = i;
        return this;
    }

    public FieldDef setMinWidth(int i) {
        this.minWidth = i;
        return this;
    }

    public FieldDef setViewType(String str) {
        this.viewType = str;
        return this;
    }

    public FieldDef setPinned(boolean z) {
        this.pinned = z;
        return this;
    }

    public FieldDef setHidden(boolean z) {
        this.hidden = z;
        return this;
    }

    public FieldDef setLocked(boolean z) {
        this.locked = z;
        return this;
    }

    public FieldDef setReadOnlyMessage(String str) {
        this.errorMessage = str;
        return this;
    }

    /**
     * Normalization depends on type and allowEmptyDate at the moment of this call, so set those
     * before the default; a later type change does not renormalize savedValue.
     */
    public FieldDef setDefaultValue(String str) {
        this.savedValue = normalizeValue(str);
        return this;
    }

    public FieldDef setRequired(boolean z) {
        this.required = z;
        return this;
    }

    public FieldDef setOptional(boolean z) {
        this.skippable = z;
        return this;
    }

    public FieldDef setDescription(String str) {
        this.description = str;
        return this;
    }

    public FieldDef setMaxLength(int i) {
        this.decimalPlaces = i;
        return this;
    }

    public FieldDef setParent(ReportFilter reportFilter) {
        this.parent = reportFilter;
        return this;
    }

    public FieldDef setFocusable(boolean z) {
        this.focusable = z;
        return this;
    }

    public FieldDef setActive(boolean z) {
        this.active = z;
        return this;
    }

    public FieldDef setIndex(int i) {
        this.index = i;
        return this;
    }

    public FieldDef setReference(boolean z) {
        this.reference = z;
        return this;
    }

    public FieldDef setHint(String str) {
        this.hint = str;
        return this;
    }

    // Names the callers use for the members above.
    public FieldDef setDataType(String s) { return setType(s); }
    public FieldDef setSqlType(String s) { return setType(s); }
    public FieldDef setDbType(String s) { return setType(s); }
    public String getDataType() { return getType(); }
    public FieldDef setControl(String s) { return setViewType(s); }
    public FieldDef setControlType(String s) { return setViewType(s); }
    public FieldDef setStyle(String s) { return setViewType(s); }
    public String getControlType() { return getViewType(); }
    public FieldDef setSource(String s) { return setDefaultValue(s); }
    public String getDefaultValue() { return getSavedValue(); }
    public FieldDef setValue(String s) { return setValueAndNotify(s); }
    public String getValue() { return getCurrentValue(); }
    public String getText() { return getCurrentValue(); }
    public String getName() { return getKey(); }
    public String getFieldName() { return getKey(); }
    public FieldDef setTitle(String s) { return setCaption(s); }
    public String getTitle() { return getCaption(); }
    public String getLabel() { return label; }
    public FieldDef setReadOnly(boolean z) { return setLocked(z); }
    public FieldDef setDisabled(boolean z) { return setLocked(z); }
    /**
     * Inverted: enabled true clears locked, and FormBuilder makes the item read-only exactly when
     * locked.
     */
    public FieldDef setEnabled(boolean z) { return setLocked(!z); }
    /**
     * Inverted: not-null true stores nullable false.
     */
    public FieldDef setNotNull(boolean z) { nullable = !z; return this; }
    public FieldDef setAlign(int i) { return setGravity(i); }
    public FieldDef setWidth(int i) { return setMinWidth(i); }
    public FieldDef setFormat(int i) { return setDecimals(i); }
    // Input length cap for the decimal views; -1 leaves the input uncapped.
    public int getDigitCount() { return decimalPlaces > 0 ? decimalPlaces : -1; }
    public FieldDef setMultiLine(boolean z) { return setMultiline(z); }
    public FieldDef setLongText(boolean z) { return setMultiline(z); }
    public FieldDef setAllowEmpty(boolean z) { return setAllowEmptyDate(z); }
    /**
     * Inverted: displayed true clears hidden.
     */
    public FieldDef setDisplayed(boolean z) { return setHidden(!z); }
    public FieldDef setRightAligned(boolean z) { return setGravity(z ? 8388613 : 8388611); }
    public FieldDef setOnTapAction(String url) { return setHint(url); }
    public FieldDef setLookup(String s) { return setListName(s); }
    public FieldDef setListSource(String s) { return setListName(s); }
    public FieldDef setTableName(String s) { return setListName(s); }
    public FieldDef setLookupForm(String s) { return setListName(s); }
    public FieldDef setLookupTable(String s) { return setListName(s); }
    public String getLinkedField() { return getListName(); }
    public String getSourceName() { return getListName(); }
    public String getLookupData() { return getListName(); }
    public ReportFilter getView() { return parent; }
    public ReportFilter getFilter() { return parent; }
    public ReportFilter getControl() { return parent; }
    public void setOnChangeListener(FieldChangeListener l) { setChangeListener(l); }
    public void setOnValueChangedListener(FieldChangeListener l) { setChangeListener(l); }

    // Request parameter "@" + tableAlias + "." + paramName (see RecordForm.addFilterParams).
    public FieldDef setParamName(String s) { paramName = s; return this; }
    public FieldDef setSourceParam(String s) { return setParamName(s); }
    public FieldDef setSqlColumn(String s) { return setParamName(s); }
    public FieldDef setExpression(String s) { return setParamName(s); }
    /**
     * An empty paramName falls back to the key, so a field with key "x" and no param name sends
     * "x".
     */
    public String getParamName() { return paramName.equals("") ? getKey() : paramName; }
    public FieldDef setTableAlias(String s) { tableAlias = s; return this; }
    public FieldDef setGroupKey(String s) { return setTableAlias(s); }
    public FieldDef setInitialValue(String s) { return setTableAlias(s); }
    public String getTableAlias() { return tableAlias; }
    // Internal fields are not saved and are sent as bare filter parameters.
    public FieldDef setInternal(boolean z) { internal = z; return this; }
    public FieldDef setExcludeFromQuery(boolean z) { return setInternal(z); }
    public FieldDef setDisplayOnly(boolean z) { return setInternal(z); }
    public FieldDef setLocalOnly(boolean z) { return setInternal(z); }
    public boolean isInternal() { return internal; }
    public FieldDef setFixed(boolean z) { updateExcluded = z; return this; }
    public boolean isUpdateExcluded() { return updateExcluded; }
    public FieldDef setAlias(String s) { alias = s; return this; }
    public FieldDef setLookupAlias(String s) { return setAlias(s); }
    /**
     * Alias if set, otherwise the key.
     */
    public String getExportName() { return alias.equals("") ? key : alias; }
    public FieldDef setTarget(String s) { linkedForm = s; return this; }
    public FieldDef setEditFormName(String s) { return setTarget(s); }
    public String getLinkedForm() { return linkedForm; }
    /**
     * True as soon as any non-empty target form name is set.
     */
    public boolean isLinkable() { return !linkedForm.equals(""); }
    public FieldDef setLookupKey(String s) { linkedKey = s; return this; }
    public FieldDef setNullable(boolean z) { nullable = z; return this; }
    public FieldDef setWithTime(boolean z) { withTime = z; return this; }
    public boolean hasTime() { return withTime; }
    // Negative numbers may be typed (the number views take it as their signed flag).
    public FieldDef setAllowNegative(boolean z) { allowNegative = z; return this; }
    public boolean isEditable() { return allowNegative; }
    public boolean isAutoDecimals() { return precision == -2; }
    public int getMaxLength() { return decimalPlaces; }
    public FieldDef setOtherValue(String s) { otherValue = s; return this; }
    public String getOtherValue() { return otherValue; }
    // The select expression of a list column; the server builds the query, so it is not sent.
    public FieldDef setSourceColumn(String s) { expression = s; return this; }
    public FieldDef setSourceField(String s) { return setSourceColumn(s); }
    public FieldDef setBoundColumn(String s) { return setParamName(s); }
    public FieldDef setSummable(boolean z) { summable = z; return this; }
    public FieldDef setSmallText(boolean z) { smallText = z; return this; }
    public FieldDef setZeroAsNull(boolean z) { zeroAsNull = z; return this; }
    public FieldDef setPriceField(boolean z) { priceField = z; return this; }
    public FieldDef setIndexed(boolean z) { indexed = z; return this; }
    public FieldDef setSecondary(boolean z) { secondary = z; return this; }
    public FieldDef setVirtual(boolean z) { virtual = z; return this; }
    public FieldDef setCalculated(boolean z) { calculated = z; return this; }
    public FieldDef setSuffix(String s) { suffix = s; return this; }
    public FieldDef setIcon(int res) { return setIndex(res); }
    public FieldDef setIconRes(int res) { return setIcon(res); }
    public FieldDef setImageResource(int res) { return setIcon(res); }

    public void setTextFormatter(TextFormatter textFormatter) {
        this.viewBinder = textFormatter;
    }

    public void setChangeListener(FieldChangeListener fieldChangeListener) {
        this.changeListener = fieldChangeListener;
    }

    public void setValidator(FieldValidator fieldValidator) {
        this.validator = fieldValidator;
    }

    /**
     * Picks a view type only if none is set, checking in this order: a "_rid" path takes the
     * caller's str, a "_eid" path takes "dRadio", then DateTime, then Int or Decimal, and anything
     * else becomes "dEditText". Because rid is checked first, a path that matches both rules takes
     * str.
     */
    public void setViewMode(String str) {
        if (getViewType().equals("")) {
            if (isRidField()) {
                setViewType(str);
            } else if (isEidField()) {
                setViewType("dRadio");
            } else if (getType().equals("DateTime")) {
                setViewType("dDateView");
            } else if (getType().equals("Int") || getType().equals("Decimal")) {
                setViewType("dNumberView");
            } else {
                setViewType("dEditText");
            }
        }
    }

    /**
     * Numeric validity is checked before the required rule, so a non-numeric Int or Decimal value
     * fails even when the field is optional. Optional fields otherwise always pass.
     */
    public boolean isValid() {
        boolean z = false;
        if (!hasValidNumber()) {
            return false;
        }
        if (!isRequired()) {
            return true;
        }
        if (this.type.equals("DateTime")) {
            if (!this.currentValue.equals("")) {
                // Dots count as slashes, so a dotted or slashed day, month and year value splits
                // into exactly 3 parts and passes. "1.2" gives 2 parts and fails.
                if (this.currentValue.replace(".", "/").split("/").length == 3) {
                    z = true;
                }
            }
            return z;
        } else if (this.type.equals("Int") || this.type.equals("Decimal")) {
            // A required number must parse to something other than zero, so "0" or "0.00" fails.
            if (AppUtils.parseNumber(this.currentValue) != 0.0d) {
                z = true;
            }
            return z;
        } else if (!this.currentValue.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public String getColumnPath() {
        return this.columnPath;
    }

    public ReportFilter getParent() {
        return this.parent;
    }

    public String getListName() {
        return this.listName;
    }

    public String getKey() {
        return this.key;
    }

    public String getHint() {
        return this.hint;
    }

    public boolean isRequired() {
        return this.required;
    }

    public String getCaption() {
        return this.caption;
    }

    /**
     * Label wins if set. Otherwise five fixed keys map to English words, and any other key is
     * returned as is.
     */
    public String getDisplayName() {
        if (!this.label.equals("")) {
            return this.label;
        }
        if (this.key.equals("miktar")) {
            return "quantity";
        }
        if (this.key.equals("tutar")) {
            return "amount";
        }
        if (this.key.equals("fiyat")) {
            return "price";
        }
        if (this.key.equals("tarih")) {
            return "date";
        }
        if (this.key.equals("ack")) {
            return "name";
        }
        return this.key;
    }

    public String getDescription() {
        return this.description;
    }

    public String getType() {
        return this.type;
    }

    public String getViewType() {
        return this.viewType;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getSavedValue() {
        return this.savedValue;
    }

    public String getCurrentValue() {
        return this.currentValue;
    }

    public boolean isSortable() {
        return this.sortable;
    }

    public boolean isUnique() {
        return this.unique;
    }

    public boolean isAllowEmptyDate() {
        return this.allowEmptyDate;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public boolean isMultiline() {
        return this.multiline;
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getMinWidth() {
        return this.minWidth;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public boolean isFocusable() {
        return this.focusable;
    }

    public String getDbColumn() {
        return this.dbColumn;
    }

    public boolean isReference() {
        return this.reference;
    }

    public int getWeight() {
        return this.weight;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * True only for paths ending in "_rid".
     */
    public boolean isRidField() {
        return getColumnPath().endsWith("_rid");
    }

    /**
     * True for "_eid" anywhere in the path, not only at the end.
     */
    public boolean isEidField() {
        return getColumnPath().contains("_eid");
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Returns the second-to-last "_" segment: "a_customer_rid" gives "customer". This needs at
     * least one underscore, or the index becomes -1 and throws. The callers reach it only through
     * isRidField or isEidField.
     */
    public String getRelatedTable() {
        String[] split = getColumnPath().split("_");
        return split[split.length - 2];
    }

    /**
     * Only Int and Decimal are checked with AppUtils.isNumeric; every other type counts as a valid
     * number.
     */
    public boolean hasValidNumber() {
        if (this.type.equals("Int") || this.type.equals("Decimal")) {
            return AppUtils.isNumeric(this.currentValue);
        }
        return true;
    }

    /**
     * -1 for every type except Decimal.
     */
    public int getDecimals() {
        if (!getType().equals("Decimal")) {
            return -1;
        }
        // The unset marker -2 is replaced once by the app-wide default and stored. Later reads
        // keep that value even if the default changes, and isAutoDecimals turns false after the
        // first call.
        if (this.precision == -2) {
            this.precision = AppUtils.defaultDecimals;
        }
        return this.precision;
    }

    public FieldDef setValueAndNotify(String str) {
        if (this.validator != null && !this.validator.validate(this, str)) {
            return this;
        }
        // Normalized before it is stored, so a Decimal value typed as "3,5" is kept as "3.5".
        this.currentValue = normalizeValue(str);
        if (this.changeListener != null) {
            this.changeListener.onChanged(this);
        }
        return this;
    }

    /**
     * Maps null to "" first, so every branch below works on a non-null string.
     */
    public final String normalizeValue(String str) {
        String str2 = "";
        if (str == null) {
            str = str2;
        }
        if (getType().equals("Decimal")) {
            // Only the decimal comma is rewritten; a Decimal value without a comma is returned
            // unchanged.
            if (str.contains(",")) {
                return str.replace(",", ".");
            }
        } else if (getType().equals("DateTime") && !getKey().equals("iTime")) {
            if (!isAllowEmptyDate()) {
                return AppUtils.formatDisplayNumber(str);
            }
            // With empty dates allowed, a value starting with this fixed prefix becomes empty; any
            // other value falls through unchanged.
            if (str.startsWith("01.01.1900")) {
                return str2;
            }
        }
        return str;
    }
}
