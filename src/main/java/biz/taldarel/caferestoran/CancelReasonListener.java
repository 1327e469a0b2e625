/*
 * Receives the reason typed in the cancel-reason dialog and passes it to resetOrder, with
 * parent.action + 1 as the new state.
 */
package biz.taldarel.caferestoran;

public class CancelReasonListener implements orderDetailActivity.ReasonCallback {
    public final CancelDeleteClickListener parent;

    public CancelReasonListener(CancelDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onReason(String reason) {
        parent.adapter.resetOrder(parent.orderRid, parent.action + 1, parent.tableRid, parent.bundle, reason);
    }
}
