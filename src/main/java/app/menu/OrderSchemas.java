/*
 * Builds the RecordForm schemas behind the cafe ordering screens: the order header, settings,
 * header editor, take-away and table order lists, order lines, split line, payment and
 * payment-record forms. Each factory chains FieldDef entries through addField,
 * addSingleSelectField and addMultiSelectField, and several factories tie themselves to the
 * current order through the shared "*sVal_sipRid" default. The two list forms override loadResult
 * so that loaded rows pass through prepareOrderList into resolveOrderUsers. Those same forms
 * override canSend to request supporting forms and set their filter values just before the base
 * send check runs. resolveOrderUsers marks each DataRows under a lock on DataRows.class so that it
 * processes a given row set only once. Two small helpers send an order action to the server and
 * queue a status-update procedure for an order.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.adapterCustomerOrder;
import biz.taldarel.caferestoran.main;
import biz.taldarel.caferestoran.orderDetailActivity;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import app.entity.view.DateRanges;
import app.entity.view.RecordForm;
import app.entity.view.ApiRequest;
import app.entity.view.FieldDef;
import app.entity.view.DataRows;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract and holds only static members, so callers use the factories and helpers
 * directly and never create an instance.
 */
public abstract class OrderSchemas {

  /**
   * Describes the order header record twice: once in the addField column list and once in the
   * single-select list. Nearly every column is given view type None, so the form carries the
   * order's data rather than laying it out. In the column list, only tutar and
   * delivery_masItems_rid keep a view type.
   */
  public static RecordForm buildOrders(final Context context) {
    // The rid multi-select field defaults to "*sVal_sipRid", the same token that the line,
    // payment, notification and list forms use for the order id. In the column list, masItems_rid,
    // cafMasalar_rid and delivery_masItems_rid use zero-as-null. discount, aName, receiving and
    // balance appear only in the single-select list.
    RecordForm f = new RecordForm("cafOrders")
        .setParent("cafSiparisler")
        .addRidAndAuditFields(context)
        .setQueryName("dr")
        .addDrmField(context)

        .addField(new FieldDef("tutar")
            .setDataType("Decimal"))
        .addField(new FieldDef("tarih")
            .setDataType("DateTime")
            .setViewType("None"))
        .addField(new FieldDef("yil")
            .setDataType("Int")
            .setViewType("None"))
        .addField(new FieldDef("ay")
            .setDataType("Int")
            .setViewType("None"))
        .addField(new FieldDef("hafta")
            .setDataType("Int")
            .setViewType("None"))

        .addField(new FieldDef("iUid")
            .setDataType("Int")
            .setViewType("None"))
        .addField(new FieldDef("iUsr")
            .setDataType("VarChar")
            .setViewType("None"))
        .addField(new FieldDef("iTime")
            .setDataType("VarChar")
            .setViewType("None"))

        .addField(new FieldDef("oNotes")
            .setDataType("VarChar")
            .setViewType("None"))
        .addField(new FieldDef("priceType")
            .setDataType("Int")
            .setViewType("None"))
        .addField(new FieldDef("masItems_rid")
            .setDataType("Int")
            .setViewType("None")
            .setZeroAsNull(true))
        .addField(new FieldDef("invoiceId")
            .setDataType("Int")
            .setViewType("None"))
        .addField(new FieldDef("cafMasalar_rid")
            .setDataType("Int")
            .setZeroAsNull(true)
            .setViewType("None"))
        .addField(new FieldDef("specialTaxRate")
            .setDataType("VarChar")
            .setHidden(true)
            .setViewType("None"))
        .addField(new FieldDef("personCount")
            .setDataType("Int")
            .setViewType("None"))
        .addField(new FieldDef("delivery_masItems_rid")
            .setDataType("Int")
            .setZeroAsNull(true)
            .setCaption(context.getString(R.string.invoice_id)))
            .addField(new FieldDef("timeReady")
            .setDataType("VarChar")
            .setViewType("None"))
        .addMultiSelectField(new FieldDef("rid")
            .setDefaultValue("*sVal_sipRid")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("cafMasalar_rid")
            .setReadOnly(true)
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("tutar")
            .setDataType("Decimal")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("discount")
            .setDataType("Decimal")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("tarih")
            .setDataType("DateTime")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("yil")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("ay")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("hafta")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("timeReady")
            .setWithTime(true)
            .setDefaultValue("")
            .setDataType("DateTime")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("aName")
            .setMaxLength(500)
            .setDataType("VarChar")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("oNotes")
            .setMaxLength(4000)
            .setDataType("VarChar")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("invoiceId")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("priceType")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("masItems_rid")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("specialTaxRate")
            .setMaxLength(3)
            .setDataType("VarChar")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("receiving")
            .setDataType("Decimal")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("balance")
            .setDataType("Decimal")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("personCount")
            .setDataType("Int")
            .setDefaultValue("1")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("delivery_masItems_rid")
            .setDataType("Int")
            .setViewType("None"))

        .addAppVersionField()
        .addModelField();
    // Runs after the whole chain has been built, because findMultiColumn can only find a column
    // that has already been added. It drops the drm entry from the multi-select columns and leaves
    // the rest of the chain's fields in place.
    f.getMultiColumns().remove(f.findMultiColumn("drm"));
    // Only this form and the order details form set the synced flag; the settings, list, payment
    // and edit forms leave it unset.
    f.setSynced(Boolean.TRUE);
    return f;
  }

  /**
   * Builds the flat single-record settings form, loaded through the "dr" query with a rid field.
   */
  public static RecordForm buildCafSettings(final Context context) {
    // Checkbox settings are Int fields that hold "1" or "0", and each has its starting state given
    // by its default value. defSpecialTaxRate, defSpecialTaxRateCus and separatorORD are added
    // only as single-select fields, not as plain columns. The two special tax rate fields share a
    // max length of 3 and the same tap action from MenuConfig. They differ only in their caption:
    // one is for table orders and one is for take-away orders. checkOrderTime and orderTime are
    // kept with view type None, so they are stored but not shown.
    return new RecordForm("cafSettings")
        .setTitle(context.getString(R.string.settings))
        .setQueryName("dr")
        .addRidField(context)
        .setFlat(true)
        .addField(new FieldDef("checkOrderTime").setDataType("Int"))
        .addField(new FieldDef("orderTime").setDataType("VarChar"))
        .addField(new FieldDef("allowLineDiscount").setDataType("Int"))
        .addField(new FieldDef("allowTotalDiscount").setDataType("Int"))
        .addField(new FieldDef("showWaiterName").setDataType("Int"))
        .addField(new FieldDef("showOrderTime").setDataType("Int"))
        .addField(new FieldDef("showCustomer").setDataType("Int"))
        .addField(new FieldDef("showPrintShare").setDataType("Int"))
        .addField(new FieldDef("allowPartialPayment").setDataType("Int"))
        .addField(new FieldDef("allowEditOnlyFirstWaiter").setDataType("Int"))
        .addField(new FieldDef("checkOrderDate").setDataType("Int"))
        .addField(new FieldDef("orderCancelReason").setDataType("Int"))
        .addField(new FieldDef("itzoadu").setDataType("Int"))
        .addField(new FieldDef("showStatus").setDataType("Int"))
        .addField(new FieldDef("lastInvoiceId").setDataType("Int"))
        .addField(new FieldDef("priceType").setDataType("Int"))
        .addField(new FieldDef("decimalLength").setDataType("Int"))
        .addSingleSelectField(new FieldDef("allowTotalDiscount")
            .setDefaultValue(("1"))
            .setCaption(context.getString(R.string.allow_discount_for_order_total))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("allowLineDiscount")
            .setDefaultValue(("0"))
            .setCaption(context.getString(R.string.allow_discount_for_order_lines))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("allowPartialPayment")
            .setDefaultValue(("1"))
            .setCaption(context.getString(R.string.allow_partial_payment))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("showOrderTime")
            .setDefaultValue(("1"))
            .setCaption(context.getString(R.string.show_order_time_on_table))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("showStatus")
            .setDefaultValue("1")
            .setCaption(context.getString(R.string.show_status_on_table))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("showWaiterName")
            .setDefaultValue(("0"))
            .setCaption(context.getString(R.string.show_waiter_name_on_table))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("showCustomer")
            .setDefaultValue(("0"))
            .setCaption(context.getString(R.string.show_customer_on_table))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("showPrintShare")
            .setDefaultValue(("0"))
            .setCaption(context.getString(R.string.show_print_share))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("allowEditOnlyFirstWaiter")
            .setDefaultValue(("0"))
            .setCaption(context.getString(R.string.the_order_can_only_be_edited_by_the_first_waiter))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("checkOrderDate")
            .setDefaultValue(("1"))
            .setCaption(context.getString(R.string.check_order_date_for_new_orders))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("orderCancelReason")
            .setDefaultValue(("0"))
            .setCaption(context.getString(R.string.the_reason_for_canceling_the_order_must_be_entered))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("itzoadu")
            .setDefaultValue("0")
            .setCaption(context.getString(R.string.if_the_total_is_zero_only_the_admin_user_can_close_the_order))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("decimalLength")
            .setDefaultValue("2")
            .setCaption(context.getString(R.string.decimal_length))
            .setDataType("Int")
            .setListName("local_decimal_length")
            .setViewType("dRadio"))
        .addSingleSelectField(new FieldDef("lastInvoiceId")
            .setDefaultValue("0")
            .setReadOnly(true)
            .setCaption(context.getString(R.string.last_invoice_id))
            .setDataType("Int")
            .setViewType("dVerticalTextView"))
        .addSingleSelectField(new FieldDef("priceType")
            .setDefaultValue("1")
            .setCaption(context.getString(R.string.type_of_price))
            .setDataType("Int")
            .setListName("local_typeOfPrice")
            .setViewType("dRadioVertical"))
        .addSingleSelectField(new FieldDef("defSpecialTaxRate")
            .setMaxLength(3)
            .setOnTapAction(MenuConfig.specialTaxRateAction(context))
            .setCaption(context.getString(R.string.special_tax_rate) + " (" + context.getString(R.string.order_siparis) + ") " + context.getString(R.string.tap_here))
            .setDataType("VarChar")
            .setViewType("dVerticalNumberDecimalView"))
        .addSingleSelectField(new FieldDef("defSpecialTaxRateCus")
            .setMaxLength(3)
            .setOnTapAction(MenuConfig.specialTaxRateAction(context))
            .setCaption(context.getString(R.string.special_tax_rate) + " (" + context.getString(R.string.take_away_order) + ") " + context.getString(R.string.tap_here))
            .setDataType("VarChar")
            .setViewType("dVerticalNumberDecimalView"))
        .addSingleSelectField(new FieldDef("separatorORD")
            .setDefaultValue("1")
            .setCaption(context.getString(R.string.separator_for_ready_order_descriptions))
            .setDataType("Int")
            .setListName("local_separatorORD")
            .setViewType("dRadioVertical"))

        .addSingleSelectField(new FieldDef("checkOrderTime")
            .setDefaultValue(("0"))
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("orderTime")
            .setDataType("VarChar")
            .setViewType("None"));
  }

  /**
   * Edit form for an order's header, with no query name set.
   */
  public static RecordForm orderEditForm(final Context context) {
    // The customer and delivery person pickers each name two things: the list to choose from and
    // the form used to edit that list's entries. timeReady is a date with time. personCount
    // defaults to "1" and is capped at five characters. specialTaxRate uses the same MenuConfig
    // tap action as the settings form.
    return new RecordForm("cafOrderHeader")
        .addSingleSelectField(new FieldDef("rid")
            .setCaption(context.getString(R.string.order_id))
            .setDataType("Int")
            .setViewType("dTextView"))
        .addSingleSelectField(new FieldDef("tarih")
            .setCaption(context.getString(R.string.date))
            .setDataType("DateTime")
            .setViewType("dDateView"))
        .addSingleSelectField(new FieldDef("aName")
            .setMaxLength(100)
            .setCaption(context.getString(R.string.table))
            .setDataType("VarChar")
            .setViewType("dEditText"))
        .addSingleSelectField(new FieldDef("masItems_rid")
            .setCaption(context.getString(R.string.customer))
            .setDataType("Int")
            .setViewType("dSingleSelectVerticalView")
            .setListName("masCustomerList")
            .setEditFormName("masCustomers"))
        .addSingleSelectField(new FieldDef("delivery_masItems_rid")
            .setCaption(context.getString(R.string.delivery_person))
            .setDataType("Int")
            .setViewType("dSingleSelectVerticalView")
            .setListName("masDeliveryPersonList")
            .setEditFormName("masDeliveryPersons"))
        .addSingleSelectField(new FieldDef("oNotes")
            .setMaxLength(500)
            .setCaption(context.getString(R.string.notes))
            .setDataType("VarChar")
            .setViewType("dVerticalEditText"))
        .addSingleSelectField(new FieldDef("timeReady")
            .setCaption(context.getString(R.string.time_to_be_ready))
            .setWithTime(true)
            .setDataType("DateTime")
            .setViewType("dVerticalDateView"))
        .addSingleSelectField(new FieldDef("personCount")
            .setCaption(context.getString(R.string.person_count))
            .setDataType("Int")
            .setDefaultValue("1")
            .setMaxLength(5)
            .setViewType("dVerticalNumberView"))
        .addSingleSelectField(new FieldDef("specialTaxRate")
            .setMaxLength(3)
            .setOnTapAction(MenuConfig.specialTaxRateAction(context))
            .setCaption(context.getString(R.string.special_tax_rate) + " - " + context.getString(R.string.tap_here))
            .setDataType("VarChar")
            .setViewType("dVerticalNumberDecimalView"));
  }

  /**
   * Take-away order list, queried as "cafodr" and keyed by cafSiparisler_rid. It saves
   * automatically and sends on save. Rows are rendered through the adapter whose class name is
   * stored as the search text.
   */
  public static RecordForm buildCustomerOrders(final Context context) {
    // An anonymous subclass, so that the list can post-process loaded rows and adjust its hidden
    // filters before each request.
    return new RecordForm("cafOrderCustomer") {
      @Override
      public DataRows loadResult() {
        // The base result may be null. prepareOrderList hands null straight back, so callers still
        // see null when nothing is loaded.
        DataRows ret = super.loadResult();
        return OrderSchemas.prepareOrderList(ret);
      }

      @Override
      public boolean canSend() {
        // Requests the user's POS rights, settings, print and Bluetooth printer forms
        // unconditionally, every time the list is about to be sent.
        ServerSync.getForm("cafUserPosForTheUser").requestData();
        ServerSync.getForm("cafSettings").requestData();
        ServerSync.getForm("cafPrint").requestData();
        ServerSync.getForm("cafBtPrinters").requestData();
        RecordForm masUsersList = ServerSync.getForm("masUsersList");
        // The users list is requested only when it has no loaded result. resolveOrderUsers reads a
        // list of this same name from the cache to turn user codes into display names.
        if (masUsersList.loadResult() == null) {
          masUsersList.requestData();
        }
        // Worked cases for the filter choice. If the box is checked, flagMainCond is true for both
        // admins and non-admins. For an admin with the box unchecked, it is false. For a non-admin
        // with the box unchecked, main.restrictToOwnOrders decides.
        boolean flagOnlyMine = findMultiColumn("onlyMyOrders").getValue().equals("1");
        // Non-admin users fall back to the app-wide setting when the box is unchecked
        boolean flagMainCond = !flagOnlyMine && !ServerSync.isAdmin() ?
            main.restrictToOwnOrders : flagOnlyMine;
        // A true condition filters on "*uid"; a false one leaves iUid empty, so the query gets no
        // user value.
        findMultiColumn("iUid").setValue(flagMainCond ? "*uid" : "");
        if(ServerSync.isAdmin()) {
          // Admins choose between closed and open orders: a checked showClosedOrders box clears
          // the invoiceId filter, and an unchecked one sets it to "0".
          boolean flagClosed = findMultiColumn("showClosedOrders").getValue().equals("1");
          findMultiColumn("invoiceId").setValue(flagClosed ? "" : "0");
        } else {
          // Non-admins always get invoiceId "0", whatever the hidden showClosedOrders box holds.
          findMultiColumn("invoiceId").setValue("0");
        }
        // Filters are set first so that the base check and send see the updated values.
        return super.canSend();
      }
    }.setTitle(context.getString(R.string.take_away_order))
        .setQueryName("cafodr")
        .setIdField("cafSiparisler_rid")
        .setAutoSave(Boolean.TRUE)
        .setSendOnSave(true)
        .setPrefix(MenuConfig.orderPrefix(context))
        .setSearchText(adapterCustomerOrder.class.getName())
        .addField(new FieldDef("cafSiparisler_rid")
            .setDataType("Int")
            .setCaption(context.getString(R.string.order_id)))
        .addField(new FieldDef("oDate")
            .setDataType("DateTime")
            .setCaption(context.getString(R.string.date)))
        .addField(new FieldDef("amount")
            .setCaption(context.getString(R.string.amount))
            .setDataType("Decimal"))
        .addField(new FieldDef("customer")
            .setCaption(context.getString(R.string.customer))
            .setDataType("VarChar"))
        .addField(new FieldDef("phone1")
            .setCaption(context.getString(R.string.phone1))
            .setDataType("VarChar"))
        .addField(new FieldDef("address")
            .setCaption(context.getString(R.string.address))
            .setDataType("VarChar"))
        .addField(new FieldDef("oNotes")
            .setCaption(context.getString(R.string.notes))
            .setDataType("VarChar"))

        .addField(new FieldDef("iUsr")
            .setCaption(context.getString(R.string.creator))
            .setDataType("VarChar"))
        .addField(new FieldDef("createTime")
            .setCaption(context.getString(R.string.time))
            .setDataType("VarChar"))

        .addField(new FieldDef("uUsr")
            .setCaption(context.getString(R.string.last_updated))
            .setDataType("VarChar"))
        .addField(new FieldDef("lastTime")
            .setCaption(context.getString(R.string.last_updated))
            .setDataType("VarChar"))

        .addField(new FieldDef("model")
            .setCaption(context.getString(R.string.device))
            .setDataType("VarChar"))
        .addField(new FieldDef("pType")
            .setHidden(true)
            .setDataType("VarChar"))

        .addField(new FieldDef("invoiceId")
            .setDataType("Int")
            .setCaption(context.getString(R.string.invoice_id)))
        .addField(new FieldDef("stateText")
            .setCaption(context.getString(R.string.status))
            .setDataType("VarChar"))
        .addField(new FieldDef("status")
            .setDataType("Int")
            .setHidden(true))
        .addField(new FieldDef("delivery")
            .setCaption(context.getString(R.string.delivery_person))
            .setDataType("VarChar"))
        .addField(new FieldDef("delivered")
            .setHidden(true)
            .setDataType("Int"))
        .addField(new FieldDef("dTime")
                .setCaption(context.getString(R.string.delivered_time))
                .setDataType("VarChar"))
        .addField(new FieldDef("timeReady")
            .setCaption(context.getString(R.string.time_to_be_ready))
            .setDataType("VarChar"))

        .addSingleSelectField(new FieldDef("cafSiparisler_rid")
            .setDefaultValue("*sVal_sipRid")
            .setDataType("Int")
            .setViewType("None")
            .setListName(""))

        .addMultiSelectField(new FieldDef("date1")
            .setTableAlias("a")
            .setParamName("tarih1")
            .setCaption(context.getString(R.string.start))
            .setDefaultValue(DateRanges.defaultStartDate())
            .setDataType("DateTime")
            .setViewType("dDateView"))
        .addMultiSelectField(new FieldDef("date2")
            .setTableAlias("a")
            .setParamName("tarih2")
            .setCaption(context.getString(R.string.end))
            .setDataType("DateTime")
            .setViewType("dDateView"))
        .addMultiSelectField(new FieldDef("customer")
            .setTableAlias("a")
            .setParamName("masItems_rid")
            .setCaption(context.getString(R.string.customer))
            .setDataType("Int")
            .setViewType("dMultiSelectView").setListName("masCustomerList"))
        .addMultiSelectField(new FieldDef("deliveryPerson")
            .setTableAlias("a")
            .setParamName("delivery_masItems_rid")
            .setCaption(context.getString(R.string.delivery_person))
            .setDataType("Int")
            .setViewType("dMultiSelectView").setListName("masDeliveryPersonList"))
        .addMultiSelectField(new FieldDef("iUid")
            .setTableAlias("a")
            .setDataType("Int")
            .setViewType("None"))
        .addMultiSelectField(new FieldDef("invoiceId")
            .setTableAlias("a")
            .setDataType("Int")
            .setViewType("None"))
        .addMultiSelectField(new FieldDef("onlyMyOrders")
            .setLocalOnly(true)
            .setDefaultValue(ServerSync.isAdmin() ? "" : "1")
            .setCaption(context.getString(R.string.only_my_orders))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addMultiSelectField(new FieldDef("showClosedOrders")
            .setLocalOnly(true)
            .setHidden(!ServerSync.isAdmin())
            .setCaption(context.getString(R.string.show_closed_orders))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .resolveMultiValues(context);
  }

  /**
   * Order line form, with its list columns, the line editor's single-select fields, and a custom
   * formatter for the product text.
   */
  public static RecordForm buildOrderDetails(final Context context) {
    // List columns include the local-only image columns edt and dec, plus inc. The multi-select
    // filters bind the lines to the current order through "*sVal_sipRid" and pass decLen, taken
    // from AppUtils.defaultDecimals, along with two numeric icon defaults. In the editor, durum is
    // read-only and starts at "0", and iTime is read-only and starts at "*mTime".
    RecordForm f = new RecordForm("cafOrderDetails")
        .setQueryName("dr")
        .addRidField(context)
        .setParent("cafSiparisDetaylari")

        .addField(new FieldDef("rid").setHidden(true).setDataType("Int"))
        .addField(new FieldDef("cafUrunler_rid").setHidden(true).setDataType("Int"))
        .addField(new FieldDef("miType").setHidden(true).setDataType("Int"))
        .addField(new FieldDef("durum").setHidden(true).setDataType("Int"))
        .addField(new FieldDef("urun").setMultiLine(true).setDataType("VarChar"))
        .addField(new FieldDef("edt")
            .setLocalOnly(true)
            .setImageResource(R.drawable.ic_mode_edit_black)
            .setViewType("ImageView"))

        .addField(new FieldDef("notlar").setHidden(true).setDataType("VarChar"))
        .addField(new FieldDef("sira").setHidden(true).setDataType("Int"))
        .addField(new FieldDef("zaman").setHidden(true).setDataType("VarChar"))

        .addField(new FieldDef("dec")
            .setLocalOnly(true)
            .setImageResource(R.drawable.ic_remove_circle_outline_black)
            .setViewType("ImageView"))
        .addField(new FieldDef("miktar")
            .setSmallText(true)
            .setGravity(Gravity.END)
            .setDataType("Decimal").setViewType("dTextView"))

        .addField(new FieldDef("discount")
            .setSmallText(true)
            .setGravity(Gravity.END)
            .setViewType("dTextView"))
        .addField(new FieldDef("discountPercent")
            .setSmallText(true)
            .setGravity(Gravity.END)
            .setDataType("Decimal")
            .setViewType("None"))

        .addField(new FieldDef("fiyat")
            .setSmallText(true)
            .setHidden(true)
            .setDataType("Decimal")
            .setViewType("dTextView"))
        .addField(new FieldDef("tutar")
            .setGravity(Gravity.END)
            .setDataType("Decimal")
            .setViewType("dTextView"))
        .addField(new FieldDef("taxRate")
            .setSmallText(true)
            .setDecimals(2)
            .setGravity(Gravity.END)
            .setDataType("Decimal")
            .setHidden(true))
        .addField(new FieldDef("printedForKitchen")
            .setDataType("Int")
            .setHidden(true))
        .addField(new FieldDef("cafPrint_rid")
            .setDataType("Int")
            .setHidden(true))
        .addField((new FieldDef("noKitchen")
            .setDataType("Int")
            .setHidden(true)))
        .addField(new FieldDef("inc")
            .setDataType("Int")
            .setImageResource(R.drawable.ic_add_circle_outline_black)
            .setViewType("ImageView"))

        .addMultiSelectField(new FieldDef("cafSiparisler_rid").setListName("")
            .setDefaultValue("*sVal_sipRid")
            .setDataType("Int")
            .setViewType("None"))
        .addMultiSelectField(new FieldDef("decLen")
            .setDefaultValue("" + AppUtils.defaultDecimals)
            .setDataType("Int")
            .setViewType("None"))
        .addMultiSelectField(new FieldDef("icAdd")
            .setDefaultValue("2131230885")
            .setDataType("Int")
            .setViewType("None"))
        .addMultiSelectField(new FieldDef("icBlank")
            .setDefaultValue("2131230895")
            .setDataType("Int")
            .setViewType("None"))

        .addSingleSelectField(new FieldDef("urun")
            .setLocalOnly(true)
            .setCaption(context.getString(R.string.product))
            .setViewType("None").setDataType("VarChar"))

        .addSingleSelectField(new FieldDef("splitLine")
            .setLocalOnly(true)
            .setViewType("dButtonView"))
        .addSingleSelectField(new FieldDef("cafSiparisler_rid")
            .setDefaultValue("*sVal_sipRid")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("cafUrunler_rid")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("miType")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("miktar")
            .setCaption(context.getString(R.string.quantity))
            .setDecimals(AppUtils.minDecimals)
            .setDataType("Decimal")
            .setViewType("dNumberDecimalView"))
        .addSingleSelectField(new FieldDef("fiyat")
            .setDecimals(AppUtils.extraDecimals)
            .setCaption(context.getString(R.string.price))
            .setDataType("Decimal")
            .setPriceField(true)
            .setViewType("dNumberDecimalView"))
        .addSingleSelectField(new FieldDef("discountPercent")
            .setCaption(context.getString(R.string.discount) + " %")
            .setSuffix("%")
            .setDataType("Decimal")
            .setViewType("dNumberDecimalView"))
        .addSingleSelectField(new FieldDef("discount")
            .setCaption(context.getString(R.string.discount))
            .setDataType("Decimal")
            .setViewType("dNumberDecimalView"))
        .addSingleSelectField(new FieldDef("tutar")
            .setCaption(context.getString(R.string.amount))
            .setGravity(Gravity.END)
            .setDataType("Decimal")
            .setViewType("dTextView"))
        .addSingleSelectField(new FieldDef("taxRate")
            .setDecimals(2)
            .setCaption(context.getString(R.string.tax_rate))
            .setDataType("Decimal")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("tax")
            .setDataType("Decimal")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("taxTutar")
            .setDataType("Decimal")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("cost")
            .setDecimals(AppUtils.extraDecimals)
            .setCaption(context.getString(R.string.cost))
            .setDataType("Decimal")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("durum")
            .setCaption(context.getString(R.string.status))
            .setDefaultValue("0")
            .setReadOnly(true)
            .setViewType("dSingleSelectView")
            .setListName("local_cafStatuses")
            .setDataType("Int"))
        .addSingleSelectField(new FieldDef("printedForKitchen")
            .setCaption(context.getString(R.string.printed_for_kitchen))
            .setDataType("Int")
            .setViewType("dCheckBox"))
        .addSingleSelectField(new FieldDef("notlar")
            .setCaption(context.getString(R.string.descriptions))
            .setDataType("VarChar")
            .setViewType("dNoteView"))
        .addSingleSelectField(new FieldDef("iTime")
            .setDefaultValue("*mTime")
            .setReadOnly(true)
            .setDataType("DateTime")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("rowSel")
            .setDefaultValue("0")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("sira")
            .setDefaultValue("0")
            .setDataType("Int")
            .setViewType("None"))
        .addSingleSelectField(new FieldDef("cafPrint_rid")
            .setLocalOnly(true)
            .setDataType("Int")
            .setViewType("None"));
    // Product line text: optional time, name, notes, status icon and kitchen-printed mark
    f.findField("urun").setTextFormatter(new FieldDef.TextFormatter() {
      // Example: zaman "12:30" with show time on, urun "Tea", notlar "no sugar", miType "1", durum
      // "0", and printedForKitchen "1" on a printer whose flag is false. The result is "12:30 Tea
      // - no sugar", then a space and the status icon, then the printer icon.
      @Override
      public void format(TextView tv, Bundle data) {
        StringBuilder s = new StringBuilder();
        // The TextView's context is cast to BaseActivity, so the view must sit inside a
        // BaseActivity; otherwise the cast throws ClassCastException.
        if(orderDetailActivity.getShowTime((BaseActivity)tv.getContext())) {
          String v = data.getString("zaman", "");
          // An empty time adds neither text nor a space, so the product name starts the line.
          if(!v.equals("")) {
            s.append(v).append(" ");
          }
        }

        s.append(data.getString("urun", ""));
        String notlar = data.getString("notlar", "");
        if(!notlar.equals("")) {
          // Single-line notes follow after " - ". Notes that already contain a line break start on
          // a new line, so multi-line notes are not run into the product name.
          s.append(!notlar.contains("\n") ? " - " : "\n").append(notlar);
        }
        // A row with no miType counts as "1", so it still shows a status icon. Only this branch
        // sets the text color.
        if(data.getString("miType", "1").equals("1")) {
          String sta = data.getString("durum", "");
          s.append(" ").append(KitchenReports.statusIcon(sta));
          tv.setTextColor(KitchenReports.statusColor(tv.getContext(), sta));
        }
        // A row with no cafPrint_rid is checked as printer "2". The kitchen-printed icon is added
        // only when the printer flag is false and the row has printedForKitchen "1".
        if(!PrinterSettings.getPrinterFlag(data.getString("cafPrint_rid", "2"))) {
          if(data.getString("printedForKitchen", "").equals("1")) {
            s.append(AppUtils.printerIcon);
          }
        }
        // The text is set once, after all the parts are joined.
        tv.setText(s.toString());
      }
    });
    f.setSynced(Boolean.TRUE);
    return f;
  }

  /**
   * Post-processes order list rows in place and returns the same DataRows. It replaces user codes
   * with names and cleans up the status, ready-time, delivery-time and payment-type fields.
   */
  public static DataRows resolveOrderUsers(DataRows ds) {
    // Null input returns null, so a list that has not loaded passes through untouched.
    if(ds == null) {
      return null;
    }
    // Mark the rows so user names are resolved only once
    synchronized (DataRows.class) {
      // Checking and setting the mark inside one lock on DataRows.class means that only one caller
      // processes a given row set, even when two threads arrive at the same time.
      if(ds.getProcessedMark() != null) {
        return ds;
      }
      // The mark is set before the users list is read. If the list is missing, this call returns
      // unchanged rows, and later calls also return early because the mark is already set.
      ds.setProcessedMark("0");
    }
    // Reads the cached user list that the list forms request in canSend; without it, the names
    // stay as codes.
    DataRows users = ServerSync.getCache().getList("masUsersList");
    if(users == null) {
      return ds;
    }
    // Iterates over a copy of the row list, but the Bundles in it are the same objects, so every
    // put below changes the rows inside ds.
    List<Bundle> ans = new ArrayList<>(ds.getRows());
    for (Bundle an : ans) {
      String iUsr = an.getString("iUsr", "");
      if(!iUsr.equals("")) {
        // Looks up the row whose usr equals the code and takes its ack text. For example, "w1"
        // becomes the ack of the user row with usr "w1". A code with no match is left as it is.
        Bundle user = users.findRow("usr", iUsr);
        if(user != null) {
          an.putString("iUsr", user.getString("ack", ""));
        }
      }
      String uUsr = an.getString("uUsr", "");
      if(!uUsr.equals("")) {
        Bundle user = users.findRow("usr", uUsr);
        if(user != null) {
          an.putString("uUsr", user.getString("ack", ""));
        }
      }
      // Status icons in stateText are replaced after the text is trimmed; a missing stateText
      // becomes an empty string.
      an.putString("stateText", KitchenReports.replaceStatusIcons(an.getString("stateText", "").trim()));
      // Times starting with "01.01.1900" are cleared, so the list shows an empty ready time or
      // delivery time instead.
      if(an.getString("timeReady", "").startsWith("01.01.1900")) {
        an.putString("timeReady", "");
      }
      if(an.getString("dTime", "").startsWith("01.01.1900")) {
        an.putString("dTime", "");
      }
      // paymentType is added only when the row has a pType key. Newlines become " - " and "~"
      // becomes ": ", so "Cash~10\nCard~5" becomes "Cash: 10 - Card: 5".
      if(an.containsKey("pType")) {
        an.putString("paymentType", an.getString("pType", "").trim()
            .replace("\n", " - ")
            .replace("~", ": "));
      }
    }
    return ds;
  }

  /**
   * Two-field form for splitting a line: the current quantity and the new quantity, both shown
   * with AppUtils.minDecimals decimals.
   */
  public static RecordForm splitLineForm(final Context context) {
    return new RecordForm("cafSplitLine")
        .addSingleSelectField(new FieldDef("miktar")
            .setCaption(context.getString(R.string.quantity))
            .setDataType("Decimal")
            .setDecimals(AppUtils.minDecimals)
            .setViewType("dNumberDecimalView"))
        .addSingleSelectField(new FieldDef("newPiece")
            .setCaption(context.getString(R.string.new_quantity))
            .setDataType("Decimal")
            .setDecimals(AppUtils.minDecimals)
            .setViewType("dNumberDecimalView"));

  }

  /**
   * Sends a "setCafOrder" request carrying the sender id, the action type, the order rid, the app
   * name and the app version. The rid goes as VarChar here, while refreshOrder passes it as Int.
   */
  public static void sendOrderUpdate(final Context context, String action, String rid) {
    ServerSync.send(new ApiRequest("setCafOrder")
        .addParam("snd", ServerSync.getSenderId(context), "VarChar")
        .addParam("typ", action, "VarChar")
        .addParam("rid", rid, "VarChar")
        .addParam("app", AppUtils.getAppName(context), "VarChar")
        .addParam("ver", AppUtils.getVersionName(context), "VarChar"));
  }

  public static void refreshOrder(String rid) {
    ServerSync.queueProcedure("cafOrderUpdateStatus")
        .addParam("@rid", rid, "Int");
  }

  /**
   * This is the single entry point for post-processing order lists. Both list forms call it after
   * loading.
   */
  // the order list form that is reloaded after an order is saved
  public static RecordForm orderListEntity(Context context) {
    // Returns whatever request ServerSync has registered under "cafOrderList".
    return ServerSync.findRequest("cafOrderList");
  }

  /**
   * loadResult in both list forms calls this, and it passes the rows straight to
   * resolveOrderUsers, so null and already-processed rows come back as they are.
   */
  public static DataRows prepareOrderList(DataRows ds) {
    return OrderSchemas.resolveOrderUsers(ds);
  }

  /**
   * Payment dialog form: discount by percent or amount, read-only amount, tax and hidden total, a
   * required payment type, receiving and balance, and a print-or-share choice.
   */
  public static RecordForm paymentForm(final Context context) {
    RecordForm f = new RecordForm("cafOrderPay")
        .addSingleSelectField(new FieldDef("discountPercent")
            .setCaption(context.getString(R.string.discount) + " %")
            .setDataType("Decimal")
            .setViewType("dNumberDecimalView")
            .setSuffix("%"))
        .addSingleSelectField(new FieldDef("discount")
            .setCaption(context.getString(R.string.discount))
            .setDataType("Decimal")
            .setViewType("dNumberDecimalView"))

        .addSingleSelectField(new FieldDef("tutar")
            .setCaption(context.getString(R.string.amount))
            .setDataType("Decimal")
            .setViewType("dTextViewForm"))
        .addSingleSelectField(new FieldDef("tax")
            .setCaption(context.getString(R.string.tax))
            .setDataType("Decimal")
            .setViewType("dTextViewForm"))
        .addSingleSelectField(new FieldDef("total")
            .setHidden(true)
            .setCaption(context.getString(R.string.total))
            .setDataType("Decimal")
            .setViewType("dTextViewForm"))
        .addSingleSelectField(new FieldDef("cafOdemeTurleri_rid")
            .setCaption(context.getString(R.string.payment_type))
            .setDataType("Int")
            .setRequired(true)
            .setListName("cafPaymentTypeList")
            .setViewType("dSingleSelectView"))
        .addSingleSelectField(new FieldDef("receiving")
            .setCaption(context.getString(R.string.receiving))
            .setHidden(true)
            .setDataType("Decimal")
            .setViewType("dNumberDecimalView"))
        .addSingleSelectField(new FieldDef("balance")
            .setCaption(context.getString(R.string.balancePU))
            .setHidden(true)
            .setDataType("Decimal")
            .setViewType("dTextViewForm"))
        .addSingleSelectField(new FieldDef("print")
            .setDefaultValue("0")
            .setCaption(context.getString(R.string.print_or_share))
            .setDataType("Int")
            .setListName("local_print_share")
            .setViewType("dSingleSelectVerticalView"));
    // These lookups run after the chain is built, so the fields exist. The listener captures them
    // as final references.
    final FieldDef fReceiving = f.findColumn("receiving");
    final FieldDef fBalance = f.findColumn("balance");
    final FieldDef fPaymentType = f.findColumn("cafOdemeTurleri_rid");
    // Receiving and balance are shown only for payment types that ask for them
    fPaymentType.setOnChangeListener(new FieldDef.FieldChangeListener() {
      @Override
      public void onChanged(FieldDef newValue) {
        // Receiving and balance stay visible unless a cached payment type row says otherwise. So
        // if the list is not cached or the type is not found, both fields are shown.
        boolean flag = true;
        DataRows ptd = ServerSync.getCache().getList("cafPaymentTypeList");
        if(ptd != null) {
          Bundle d = ptd.findRow("rid", fPaymentType.getValue());
          if(d != null) {
            // A row without showRecBal counts as "1". Only an explicit value other than "1", such
            // as "0", hides the two fields.
            flag = d.getString("showRecBal", "1").equals("1");
          }
        }
        // Both controls always get the same visibility, so receiving and balance appear and
        // disappear together.
        fReceiving.getControl().setVisible(flag);
        fBalance.getControl().setVisible(flag);
      }
    });
    return f;
  }

  /**
   * Payment record form, where the order id is set as a value from "*sVal_sipRid" instead of as a
   * default.
   */
  public static RecordForm buildOrderPayments() {
    return new RecordForm("cafOrderPayments")
        .addSingleSelectField(new FieldDef("cafSiparisler_rid")
            .setValue("*sVal_sipRid")
            .setDataType("Int"))
        .addSingleSelectField(new FieldDef("cafOdemeTurleri_rid")
            .setDataType("Int"))
        .addSingleSelectField(new FieldDef("amount")
            .setDataType("Decimal"));
  }

  /**
   * The rid here is the payment type id, not the order. The order comes from the "*sVal_sipRid"
   * value in buildOrderPayments. For example, newPayment("3", "25.50") records 25.50
   * against payment type 3 for the current order.
   */
  public static RecordForm newPayment(String rid, String amount) {
    // Each call builds a fresh form, so the values of one payment do not carry over to the next.
    return buildOrderPayments()
        .setColumnValue("cafOdemeTurleri_rid", rid)
        .setColumnValue("amount", amount);
  }

  /**
   * Loads through the "dr" query with the rid filter defaulting to the current order's
   * "*sVal_sipRid".
   */
  public static RecordForm buildOrderFcm(final Context context) {
    return new RecordForm("cafOrderFcm")
        .setQueryName("dr")
        .addMultiSelectField(new FieldDef("rid")
            .setDefaultValue("*sVal_sipRid")
            .setDataType("Int")
            .setViewType("None"))
        .resolveMultiValues(context);
  }

  /**
   * Table order list, queried as "caftdr" under parent cafMasalar, with filters for floors,
   * products, open tables only, and a local sort choice.
   */
  public static RecordForm buildOrderTables(final Context context) {
    return new RecordForm("cafOrderTables") {
      @Override
      public DataRows loadResult() {
        // Same post-processing as the take-away list, so table rows also get user names and
        // cleaned time fields.
        DataRows ret = super.loadResult();
        return OrderSchemas.prepareOrderList(ret);
      }

      @Override
      public boolean canSend() {
        // The same four supporting forms are requested on every send, just as the take-away list
        // requests them.
        ServerSync.getForm("cafUserPosForTheUser").requestData();
        ServerSync.getForm("cafSettings").requestData();
        ServerSync.getForm("cafPrint").requestData();
        ServerSync.getForm("cafBtPrinters").requestData();
        RecordForm masUsersList = ServerSync.getForm("masUsersList");
        // Here the users list is requested when hasData is false, rather than when loadResult is
        // null as in the take-away list.
        if (!masUsersList.hasData()) {
          masUsersList.requestData();
        }
        // Unlike the take-away list, this form sets no filter values before the base check.
        return super.canSend();
      }
    }.setTitle(context.getString(R.string.order_siparis))
     .setParent("cafMasalar")
     .setSendOnSave(true)
     .setQueryName("caftdr")
     .addSingleSelectField(new FieldDef("cafSiparisler_rid")
        .setDefaultValue("*sVal_sipRid")
        .setDataType("Int")
        .setViewType("None")
        .setListName(""))
        .addMultiSelectField(new FieldDef("cafKatlar_rid")
            .setCaption(context.getString(R.string.floors))
            .setDataType("Int")
            .setListName("cafFloorList")
            .setViewType("dMultiSelectView"))
        .addMultiSelectField(new FieldDef("products")
                .setCaption(context.getString(R.string.product))
                .setDataType("Int")
                .setListName("cafMenuListSimple")
                .setViewType("dMultiSelectView"))
        .addMultiSelectField(new FieldDef("oo")
                .setCaption(context.getString(R.string.show_only_open_tables))
                .setDataType("Int")
                .setViewType("dCheckBox"))
        .addMultiSelectField(new FieldDef("sort")
                    .setLocalOnly(true)
                    .setCaption(context.getString(R.string.sort_by))
                    .setListName("local_table_order_sira")
                    .setDefaultValue("c.sira, c.ack, a.sira, a.ack")
                    .setDataType("VarChar")
                    .setViewType("dRadioVertical"))
            .resolveMultiValues(context);
  }
}
