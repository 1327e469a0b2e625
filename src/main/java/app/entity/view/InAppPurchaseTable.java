/*
 * Defines the record form "masInApp" for in-app purchase rows. Its list query is "inalist", insert
 * and update both use "inasave", and the delete op is empty. Fields added with
 * addSingleSelectField all have view type None. Fields added with addField carry the columns
 * shown, several with captions from StringResources. buildAckRecord reads the current
 * purchaseToken value into an "inaackn" request and hands it to ServerSync's queue.
 */
package app.entity.view;

import android.content.Context;

import biz.taldarel.lib.ServerSync;

public class InAppPurchaseTable extends RecordForm {
    /**
     * The request is already enqueued when returned, so the caller gets it for reference only.
     * Enqueuing it again would add it a second time.
     */
    public ApiRequest buildAckRecord(){
        ApiRequest req = new ApiRequest("inaackn", "", "");
        // The value comes from the form's current purchaseToken field, so a record must be loaded
        // or filled before this call.
        req.addParam("@purchaseToken",getFieldValue("purchaseToken"), "VarChar");
        ServerSync.enqueue(req);
        return req;
    }
    public InAppPurchaseTable(Context context) {
        super("masInApp");
        setAutoSave(true);
        setPrefix("");
        // The search text is set to the fully qualified class name of RecordListAdapter.
        setSearchText(RecordListAdapter.class.getName());
        setQueryName("inalist");
        setInsertOp("inasave");
        setUpdateOp("inasave");
        setDeleteOp("");
        addSingleSelectField(new FieldDef("purchaseToken").setType("VarChar").setViewType("None"));
        addSingleSelectField(new FieldDef("ack").setType("VarChar").setViewType("None"));
        addSingleSelectField(new FieldDef("purchaseState").setType("Int").setViewType("None"));
        addSingleSelectField(new FieldDef("orderId").setType("VarChar").setViewType("None"));
        addSingleSelectField(new FieldDef("sku").setType("VarChar").setViewType("None"));
        addSingleSelectField(new FieldDef("purchaseTime").setType("Int").setViewType("None"));
        addSingleSelectField(new FieldDef("isAcknowledged").setType("Int").setViewType("None"));
        addSingleSelectField(new FieldDef("packageName").setType("VarChar").setViewType("None"));
        addSingleSelectField(new FieldDef("priceAmountMicros").setType("Int").setViewType("None"));
        addSingleSelectField(new FieldDef("currencyCode").setType("VarChar").setViewType("None"));
        addSingleSelectField(new FieldDef("price").setType("VarChar").setViewType("None"));
        // pType is the only field here given a default value, "1".
        addSingleSelectField(new FieldDef("pType").setType("Int").setDefaultValue("1").setViewType("None"));
        addField(new FieldDef("purchaseToken").setType("VarChar"));
        addField(new FieldDef("ack").setType("VarChar"));
        addField(new FieldDef("quantity").setCaption(context.getString(StringResources.QUANTITY)).setType("Int"));
        addField(new FieldDef("consumed").setCaption(context.getString(StringResources.CONSUMED)).setType("Int"));
        addField(new FieldDef("remaining").setCaption(context.getString(StringResources.REMAINING)).setType("Int"));
        addField(new FieldDef("sTime").setCaption(context.getString(StringResources.START_TIME)).setType("DateTime"));
        addField(new FieldDef("eTime").setCaption(context.getString(StringResources.END_TIME)).setType("DateTime"));
        addField(new FieldDef("remainingTime").setCaption(context.getString(StringResources.END_TIME)).setType("DateTime"));
        addField(new FieldDef("canUse").setType("Int"));
        addField(new FieldDef("purchaseState").setType("Int"));
        addField(new FieldDef("verify").setType("Int"));
        addField(new FieldDef("orderId").setType("VarChar"));
        addField(new FieldDef("isAcknowledged").setType("Int"));
        addField(new FieldDef("iUsr").setCaption(context.getString(StringResources.INSERTED)).setType("VarChar"));
        addField(new FieldDef("iTime").setCaption(context.getString(StringResources.INSERTED)).setType("DateTime"));
        // refTime is the only field added through addMultiSelectField.
        addMultiSelectField(new FieldDef("refTime").setType("VarChar").setViewType("None"));

    }
}
