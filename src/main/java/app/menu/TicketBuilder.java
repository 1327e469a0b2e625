/*
 * Builds and reads one order log entry, made of a flat header JSON object plus a nested detail
 * object that is carried as a string under the header key "det". Item changes collect in five JSON
 * arrays (deletes, updates, inserts, payments, moves) and order-field changes collect in extra.
 * toDetailString folds these into detail, and parseBundle unpacks them again from an incoming
 * Bundle. The display methods then turn the result into DataRows and FieldDef rows, marking old
 * values with a cross icon and new values with a check icon. String properties are written through
 * putIfPresent, so empty values are not stored.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;

import biz.taldarel.caferestoran.R;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import app.entity.view.DateRanges;
import app.entity.view.DataRows;
import app.entity.view.FieldDef;
import app.entity.view.RecordForm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses and builds the structured order log payloads.
 * It maps item bundles to {@link JsonObject}s, translates log type identifiers
 * into user-facing text, and fills detail rows for display.
 */
public class TicketBuilder {

    /**
     * Top-level log keys such as typ, ids, ack, usr and tim. It is final, so parseBundle adds keys
     * to this object rather than replacing it.
     */
    public final JsonObject header = new JsonObject();
    /**
     * parseBundle replaces this with the object parsed from "det", and the item arrays below may
     * then be the same array instances held inside it.
     */
    public JsonObject detail = new JsonObject();
    public JsonObject extra = new JsonObject();
    /**
     * Each element is a JsonObject with the short keys m, n, q, p, a and d written by readItem;
     * update entries also carry "o"-prefixed old values.
     */
    public JsonArray deletes = new JsonArray();
    public JsonArray updates = new JsonArray();
    public JsonArray inserts = new JsonArray();
    public JsonArray payments = new JsonArray();
    public JsonArray moves = new JsonArray();

    /**
     * An unknown type, or a resource lookup that throws, yields "", which appendTypeText treats as
     * not displayable.
     */
    public static String getTypeText(Context context, String typ) {
        int resId = getTypeResId(typ);
        if (resId == 0)
            return "";
        try {
            return context.getString(resId);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * typ must be non-null. A return of 0 marks an unrecognised type.
     */
    public static int getTypeResId(String typ) {
        if (typ.equals("order-new"))
            return R.string.new_order;
        if (typ.equals("order-cancel"))
            return R.string.order_canceled;
        if (typ.equals("order-change"))
            return R.string.order_changed;
        if (typ.equals("order-payment"))
            return R.string.order_paid;
        if (typ.equals("order-partial-payment"))
            return R.string.order_partial_paid;
        if (typ.equals("order-payment-canceled"))
            return R.string.payment_canceled;
        if (typ.equals("order-delete"))
            return R.string.order_deleted;
        if (typ.equals("order-delivery-person"))
            return R.string.delivery_person_changed;
        if (typ.equals("order-undo"))
            return R.string.canceled_order_was_reverted;
        if (typ.equals("order-table-changed"))
            return R.string.table_changed;
        if (typ.equals("order-order-delivered"))
            return R.string.order_delivered;
        if (typ.equals("order-order-delivered-cancel"))
            return R.string.order_delivery_canceled;
        if (typ.equals("order-state"))
            return R.string.order_status_changed;
        return 0;
    }

    /**
     * The order and length must match getFieldKeys, because addRows indexes both arrays with the
     * same i.
     */
    public static int[] getFieldLabelIds() {
        return new int[]{
                R.string.date,
                R.string.type_of_price,
                R.string.customer,
                R.string.special_tax_rate,
                R.string.person_count,
                R.string.delivery_person,
                R.string.notes,
                R.string.time_to_be_ready
        };
    }

    /**
     * Each update adds two rows: the old values with a cross icon, then the new values with a
     * check icon. For example, 2 updates give 4 rows. Returns null when there are no updates.
     */
    public DataRows buildUpdates() {
        if (updates.size() == 0)
            return null;
        DataRows ds = newBundleList();
        for (int i = 0; i < updates.size(); i++) {
            // The cast assumes every element is an object, as addUpdate produces.
            JsonObject map = (JsonObject) updates.get(i);
            fillBundle(ds.newRow(), map, true, AppUtils.crossMarkIcon);
            fillBundle(ds.newRow(), map, false, AppUtils.checkMarkIcon);
        }
        return ds;
    }

    /**
     * Also true when only addDeviceInfo has run, since that writes header and detail keys.
     */
    public boolean hasAnyChanges() {
        return hasHeader() || hasDetails() || hasDetailChanges();
    }

    public boolean hasDetailChanges() {
        return inserts.size() > 0 || updates.size() > 0 || deletes.size() > 0 || payments.size() > 0 || moves.size() > 0;
    }

    /**
     * These keys match the ones fillBundle writes into each row.
     */
    public final DataRows newBundleList() {
        DataRows ds = new DataRows();
        ds.setKeys(new String[]{"m", "q", "p", "a", "d"});
        return ds;
    }

    /**
     * Yields an empty object when the item has no "urun" value.
     */
    public final JsonObject parseItem(Bundle item) {
        JsonObject map = new JsonObject();
        readItem(item, map, false);
        return map;
    }

    public final void removeDetail(String key) {
        if (detail.has(key)) {
            detail.remove(key);
        }
    }

    /**
     * When "ids" is absent it falls back to "rid". Each bundle value is read as a string, and
     * empty ones are skipped by putIfPresent.
     */
    public TicketBuilder parseBundle(Bundle payload) {
        if (!payload.containsKey("ids")) {
            payload.putString("ids", payload.getString("rid", ""));
        }
        for (String key : payload.keySet()) {
            putIfPresent(header, key, payload.getString(key, ""));
        }
        if (header.has("det")) {
            // A malformed "det" string makes the parser throw. Keys missing from the parsed object
            // leave the current arrays and extra as they were.
            detail = new JsonParser().parse(getValue(header, "det")).getAsJsonObject();
            if (detail.has("del"))
                deletes = detail.getAsJsonArray("del");
            if (detail.has("ins"))
                inserts = detail.getAsJsonArray("ins");
            if (detail.has("upt"))
                updates = detail.getAsJsonArray("upt");
            if (detail.has("pay"))
                payments = detail.getAsJsonArray("pay");
            if (detail.has("mov"))
                moves = detail.getAsJsonArray("mov");
            if (detail.has("mch"))
                extra = detail.getAsJsonObject("mch");
        }
        return this;
    }

    /**
     * value must be non-null. An empty value leaves any existing key untouched. Returns this so
     * calls can be chained.
     */
    public final TicketBuilder putIfPresent(JsonObject map, String key, String value) {
        if (!value.equals("")) {
            map.addProperty(key, value);
        }
        return this;
    }

    /**
     * With oldValue the "o"-prefixed keys are read. The text becomes icon, space and menu, then "
     * - " and the notes, or a line break before the notes when they span several lines.
     */
    public final void fillBundle(Bundle bundle, JsonObject map, boolean oldValue, String prefixIcon) {
        String suffix = "";
        if (oldValue)
            suffix = "o";
        String menu = getValue(map, suffix + "m");
        String notes = getValue(map, suffix + "n");
        StringBuilder menuText = new StringBuilder();
        menuText.append(prefixIcon);
        menuText.append(" ");
        menuText.append(menu);
        if (!notes.equals("")) {
            menuText.append(notes.contains("\n") ? "\n" : " - ");
            menuText.append(notes);
        }
        bundle.putString("m", menuText.toString());
        bundle.putString("q", getValue(map, suffix + "q"));
        bundle.putString("p", getValue(map, suffix + "p"));
        bundle.putString("a", getValue(map, suffix + "a"));
        bundle.putString("d", getValue(map, suffix + "d"));
    }

    /**
     * Removing first ensures a list that has become empty also disappears from detail.
     */
    public final void setDetailList(String key, JsonArray val) {
        removeDetail(key);
        if (val.size() > 0)
            detail.add(key, val);
    }

    public final void setDetailMap(String key, JsonObject val) {
        removeDetail(key);
        if (val.keySet().size() > 0)
            detail.add(key, val);
    }

    /**
     * A column that already has a value is skipped when the header has nothing for it, so preset
     * values survive. The "det" column gets the serialized detail, which also rewrites detail
     * itself.
     */
    public void fillRows(RecordForm view) {
        for (FieldDef row : (List<FieldDef>) view.getColumns()) {
            String value = getHeader(row.getName());
            if (!row.getValue().equals("") && value.trim().equals(""))
                continue;
            if (row.getName().equals("det")) {
                row.setValue(toDetailString());
            } else {
                row.setValue(getHeader(row.getName()));
            }
        }
    }

    /**
     * Nothing is written when "urun" is empty. The price has trailing zeros trimmed by AppUtils
     * before storing.
     */
    public final void readItem(Bundle item, JsonObject map, boolean oldValue) {
        String menuItemRid = item.getString("urun", "");
        if (menuItemRid.equals(""))
            return;
        String notes = item.getString("notlar", "");
        String qty = item.getString("miktar", "");
        String price = AppUtils.trimTrailingZeros(item.getString("fiyat", ""));
        String total = item.getString("tutar", "");
        String discount = item.getString("discount", "");

        String prefix = "";
        if (oldValue)
            prefix = "o";

        putIfPresent(map, prefix + "m", menuItemRid);
        putIfPresent(map, prefix + "n", notes);
        putIfPresent(map, prefix + "q", qty);
        putIfPresent(map, prefix + "p", price);
        putIfPresent(map, prefix + "a", total);
        putIfPresent(map, prefix + "d", discount);
    }

    /**
     * User and project identity go into the header, while device model, app version and the
     * current stamp go into detail. The project text is truncated to 50 characters.
     */
    public TicketBuilder addDeviceInfo(Context context) {
        putHeader("uid", ServerSync.getUserId());
        putHeader("usr", ServerSync.getUserEmail());
        putHeader("una", ServerSync.getUserAck());
        putHeader("pid", ServerSync.getRoleId());
        putHeader("snd", ServerSync.getToken(context));
        putHeader("pna", AppUtils.truncate(ServerSync.getProjectAck(), 50));
        putHeader("app", AppUtils.getAppPackage(context));
        putDetail("mdl", AppUtils.getDeviceModel());
        putDetail("ver", AppUtils.getAppVersion(context));
        putDetail("tim", DateRanges.currentStamp());
        return this;
    }

    /**
     * A row is added only when the field has an old or a new value in extra. For example,
     * personCount old "2" and new "4" gives a cross-mark line "2" above a check-mark line "4",
     * labelled with the matching resource from getFieldLabelIds.
     */
    public final void addRows(Context context, List rows) {
        String[] fields = getFieldKeys();
        int[] labels = getFieldLabelIds();
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            FieldDef row = new FieldDef(field).setValue(getExtra(field, false))
                    .setOtherValue(getExtra(field, true));
            if (!row.getValue().equals("") || !row.getOtherValue().equals("")) {
                StringBuilder val = new StringBuilder();
                if (!row.getOtherValue().equals("")) {
                    val.append(AppUtils.crossMarkIcon);
                    val.append(" ");
                    val.append(row.getOtherValue());
                }
                if (!row.getValue().equals("")) {
                    if (val.length() > 0)
                        val.append("\n");
                    val.append(AppUtils.checkMarkIcon);
                    val.append(" ");
                    val.append(row.getValue());
                }
                row.setValue(val.toString()).setOtherValue("").setStyle("dVerticalTextView")
                        .setLabel(context.getString(labels[i]));
                rows.add(row);
            }
        }
    }

    /**
     * Appends the payment type from detail on its own line, if present.
     */
    public final void appendPaymentType(StringBuilder buffer) {
        String pty = getDetail("pty");
        if (!pty.equals("")) {
            buffer.append("\n");
            buffer.append(pty);
        }
    }

    /**
     * Returns false for unknown types so that buildAckText drops the entry. Payment, state,
     * delivery-person and table-change types each add one more line when their value exists.
     */
    public final boolean appendTypeText(Context context, StringBuilder buffer) {
        String typ = getHeader("typ");
        String typeText = getTypeText(context, typ);
        if (typeText.equals(""))
            return false;
        buffer.append(typeText);
        if (typ.equals("order-payment") || typ.equals("order-partial-payment"))
            appendPaymentType(buffer);
        else if (typ.equals("order-state")) {
            String status = getHeader("stt");
            if (!status.equals("")) {
                buffer.append("\n");
                buffer.append(KitchenReports.replaceStatusIcons(status));
            }
        } else if (typ.equals("order-delivery-person")) {
            String person = getExtra("delivery_masItems_rid", false);
            if (!person.equals("")) {
                buffer.append("\n");
                buffer.append(person);
            }
        } else if (typ.equals("order-table-changed")) {
            String table = getDetail("nack");
            if (!table.equals("")) {
                buffer.append("\n");
                buffer.append(table);
            }
        }
        return true;
    }

    /**
     * New values are stored under plain keys and old values under "o" keys in the same object. If
     * the new item lacks "urun", only the old keys are filled.
     */
    public TicketBuilder addUpdate(Bundle newItem, Bundle oldItem) {
        JsonObject map = parseItem(newItem);
        readItem(oldItem, map, true);
        updates.add(map);
        return this;
    }

    /**
     * The "una" value is preferred over "usr". The model is read from detail first, then from the
     * header. Nothing is appended when no user is known.
     */
    public final void appendUser(StringBuilder buffer) {
        String usr = getHeader("una");
        if (usr.equals(""))
            usr = getHeader("usr");
        if (!usr.equals("")) {
            buffer.append("\n");
            buffer.append(usr);
            String model = getDetail("mdl");
            if (model.equals(""))
                model = getHeader("mdl");
            if (!model.equals("")) {
                buffer.append(" (");
                buffer.append(model);
                buffer.append(")");
            }
        }
    }

    /**
     * A missing key yields "", so callers compare against "" instead of checking for null.
     */
    public final String getValue(JsonObject map, String key) {
        JsonElement val = map.get(key);
        if (val == null)
            return "";
        String str = val.getAsString();
        return str != null ? str : "";
    }

    /**
     * A comma in ids means several orders, so ack is overwritten in the header with the
     * multiple-orders text before it is read.
     */
    public final String resolveAck(Context context) {
        if (getHeader("ids").contains(","))
            putHeader("ack", context.getString(R.string.multiple_orders));
        return getHeader("ack");
    }

    /**
     * Returns null for an empty list. Every row uses the given icon and the new-value keys.
     */
    public DataRows toBundles(JsonArray list, String prefix) {
        if (list.size() == 0)
            return null;
        DataRows ds = newBundleList();
        for (int i = 0; i < list.size(); i++) {
            JsonObject map = (JsonObject) list.get(i);
            fillBundle(ds.newRow(), map, false, prefix);
        }
        return ds;
    }

    /**
     * Syncs the working arrays and extra into detail, dropping empty ones, and then serializes it.
     * The output must be produced here so that later changes to the arrays are included.
     */
    public String toDetailString() {
        setDetailList("del", deletes);
        setDetailList("upt", updates);
        setDetailList("ins", inserts);
        setDetailList("pay", payments);
        setDetailList("mov", moves);
        setDetailMap("mch", extra);
        return detail.toString();
    }

    public RecordForm loadLogs(BaseActivity parent) {
        RecordForm view = ServerSync.findRequest("masLogs");
        return view;
    }

    /**
     * Resolves the "ent" key from detail to a menu title through MenuConfig, or returns "" when it
     * is absent.
     */
    public final String getEntityText(Context context) {
        String entity = getDetail("ent");
        if (!entity.equals("")) {
            return MenuConfig.getMenuItemTitle(context, entity);
        }
        return "";
    }

    /**
     * The rows are built in this order: the acknowledgement row labelled with the header time, the
     * entity/version row if "ver" exists, the order-id row if ids exist, then the changed-field
     * rows from addRows.
     */
    public List buildRows(Context context) {
        List rows = new ArrayList();
        rows.add(new FieldDef("ack").setStyle("dVerticalTextView")
                .setValue(buildAckText(context)).setLabel(getHeader("tim")));
        String versionName = getDetail("ver");
        if (!versionName.equals("")) {
            StringBuilder version = new StringBuilder();
            String entity = getEntityText(context);
            if (!entity.equals("")) {
                version.append(entity);
                version.append("\n");
            }
            version.append(versionName);
            rows.add(new FieldDef("ver").setValue(version.toString())
                    .setStyle("dVerticalTextView").setLabel(context.getString(R.string.application_version)));
        }
        String ids = getHeader("ids");
        if (!ids.equals("")) {
            rows.add(new FieldDef("ids").setValue(ids)
                    .setStyle("dVerticalTextView").setLabel(context.getString(R.string.order_id)));
        }
        addRows(context, rows);
        return rows;
    }

    /**
     * The result reads: ack, then a line break, then the type text with any extra line, then the
     * user and model. It is "" when there is no ack or the type is unknown.
     */
    public String buildAckText(Context context) {
        String ack = resolveAck(context);
        if (ack.equals(""))
            return "";
        StringBuilder ret = new StringBuilder();
        ret.append(ack);
        ret.append("\n");
        if (!appendTypeText(context, ret))
            return "";
        appendUser(ret);
        return ret.toString();
    }

    /**
     * These keys are looked up in extra, and their old values are stored under "o" plus the key.
     */
    public static String[] getFieldKeys() {
        return new String[]{
                "tarih",
                "priceType",
                "masItems_rid",
                "specialTaxRate",
                "personCount",
                "delivery_masItems_rid",
                "oNotes",
                "timeReady"
        };
    }

    /**
     * Payments, inserts and moves are shown with the check icon, and deletes with the cross icon.
     */
    public DataRows payBundles() {
        return toBundles(payments, AppUtils.checkMarkIcon);
    }

    public boolean hasDetails() {
        return detail.keySet().size() > 0;
    }

    public boolean hasHeader() {
        return header.keySet().size() > 0;
    }

    public TicketBuilder putDetail(String key, String value) {
        return putIfPresent(detail, key, value);
    }

    public TicketBuilder putHeader(String key, String value) {
        return putIfPresent(header, key, value);
    }

    /**
     * Old values are stored under "o" plus the key, matching getExtra and addRows.
     */
    public TicketBuilder putExtra(String key, String value, boolean oldValue) {
        if (oldValue)
            key = "o" + key;
        return putIfPresent(extra, key, value);
    }

    public TicketBuilder addDelete(Bundle item) {
        return addItem(item, deletes);
    }

    public TicketBuilder addInsert(Bundle item) {
        return addItem(item, inserts);
    }

    /**
     * An item without "urun" still adds an empty object to the list.
     */
    public final TicketBuilder addItem(Bundle item, JsonArray list) {
        list.add(parseItem(item));
        return this;
    }

    public TicketBuilder addMove(Bundle item) {
        return addItem(item, moves);
    }

    public TicketBuilder addPayment(Bundle item) {
        return addItem(item, payments);
    }

    public DataRows deleteBundles() {
        return toBundles(deletes, AppUtils.crossMarkIcon);
    }

    public String getDetail(String key) {
        return getValue(detail, key);
    }

    public String getHeader(String key) {
        return getValue(header, key);
    }

    public JsonObject getHeaderMap() {
        return header;
    }

    public DataRows insertBundles() {
        return toBundles(inserts, AppUtils.checkMarkIcon);
    }

    /**
     * With oldValue the "o"-prefixed key is read, mirroring putExtra.
     */
    public String getExtra(String key, boolean oldValue) {
        if (oldValue)
            key = "o" + key;
        return getValue(extra, key);
    }

    public DataRows moveBundles() {
        return toBundles(moves, AppUtils.checkMarkIcon);
    }

    /**
     * When detail has "oty" it takes precedence over the header value.
     */
    public String getOrderType() {
        if (detail.has("oty"))
            return getDetail("oty");
        return getHeader("oty");
    }
}
