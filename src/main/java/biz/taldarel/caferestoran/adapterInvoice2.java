package biz.taldarel.caferestoran;

import android.content.Context;

import app.entity.view.RecordForm;

/**
 * Detailed invoice card: the invoice header of adapterInvoice1 with the payment, discount and
 * line fields in the body.
 */
public class adapterInvoice2 extends adapterInvoice1 {

    public adapterInvoice2(Context context, RecordForm e) {
        super(context, e);
        bodyFields = new String[]{"pType", "discount", "tax", "customer", "phone1", "address", "extraInf",
                "product", "description", "quantity", "price", "lineAmount"};
    }
}
