/*
 * Order list screen whose delete action cancels every distinct order in the loaded list. The rids
 * are joined into a comma list and confirmed, either by a plain dialog or by a cancel reason
 * dialog. cancelOrders then queues the server changes as one batch, builds an order-cancel ticket
 * and runs the batch. Only a run without errors sends the ticket and reloads the list.
 */
package biz.taldarel.caferestoran;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.entity.view.DataRows;
import app.entity.view.RecordForm;
import app.menu.FcmSender;
import app.menu.OrderSchemas;
import app.menu.TicketBuilder;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class orderListActivity extends newListActivity {
	public MenuItem deleteMenuItem;

	public final void cancelOrders(boolean tableOrders, StringBuilder sbOrderRids, final RecordForm entity, final DataRows columns, final String cancelReason) {
		if (ServerSync.trySync(this))
			return;

		ServerSync.sendTbRequest();

		// drm is "1" for table orders and "2" otherwise, and the whole comma list is passed as the
		// rid.
		ServerSync.createRequest("cafOrderChangeDrm")
				.addParam("@drm", tableOrders ? "1" : "2", "Int")
				.addParam("@rid", sbOrderRids.toString(), "Int");

		ServerSync.createDeSimple("cafTableResetOrder")
				.addParam("@order_rid", sbOrderRids.toString(), "Int");

		// Reasons are saved per order, and only for table orders with a non-empty reason.
		if (tableOrders && !cancelReason.equals("")) {
			String rids[] = sbOrderRids.toString().split(",");
			for(String rid : rids)
				orderDetailActivity.saveCancelReason(rid, cancelReason);
		}

		OrderSchemas.sendOrderUpdate(this, "order-cancel", sbOrderRids.toString());

		final TicketBuilder request = buildCancelRequest(sbOrderRids.toString(), entity.getName(), columns.rowAt(0));

		ServerSync.endTbRequest();
		FcmSender.loadKeyIfMissing();
		// FCM data is reloaded only for a single order, that is, when the list contains no comma.
		if (!sbOrderRids.toString().contains(",")) {
			OrderSchemas.buildOrderFcm(this)
					.setParam("rid", sbOrderRids.toString())
					.reload();
		}

		entity.reload();

		new ServerSync().execute(this, new ServerSync.SyncCallback() {
			@Override
			public void onComplete() {
				boolean hasError = ServerSync.getHasError();

				if (!hasError) {
					FcmSender.sendNotification(getApplicationContext(), request);

					reloadList(orderListActivity.this, entity);
				}
			}
		});
	}//cancelOrders

	/**
	 * Several ids give the ack "multiple" and no per-order details. A single id reads itemBundle:
	 * oty is "1" when table_rid parses above 0 and "2" otherwise (a missing table_rid counts as
	 * "0"). In that case the table name becomes the ack.
	 */
	public final TicketBuilder buildCancelRequest(String orderIds, String entityName, Bundle itemBundle) {
		TicketBuilder request = new TicketBuilder()
				.addDeviceInfo(orderListActivity.this)
				.putHeader("typ", "order-cancel")
				.putHeader("ids", orderIds)
				.putDetail("ent", entityName);

		if (orderIds.contains(","))
			request.putHeader("ack", "multiple");
		else {
			int tableRid = AppUtils.parseInteger(itemBundle.getString("table_rid", "0"));

			request
					.putDetail("iUid", itemBundle.getString("iUid", ""))
					.putDetail("oty", tableRid > 0 ? "1" : "2");

			putTableName(request, itemBundle, tableRid);
		}

		final RecordForm entity = request.loadLogs(this);
		entity.reset(this);

		request.fillRows(entity);
		entity.fillInsertRequest();

		return request;
	}

	/**
	 * Clears the order, detail and table caches, ignoring failures, and empties the table filter.
	 * orderType 2 is passed only when the state is empty or "0".
	 */
	public void openOrderDetailForEdit(int orderRid, String state) {
		try {
			ServerSync.findRequest("cafOrders").clearCache();
		} catch (Exception e) {
		}
		try {
			ServerSync.findRequest("cafOrderDetails").clearCache();
		} catch (Exception e) {
		}
		try {
			ServerSync.findRequest("cafOrderTables").clearCache().setFilter("");
		} catch (Exception e) {
		}

		try {
			Intent intent = new Intent(this, orderDetailActivity.class);
			intent.putExtra("entityName", getBaseEntity().getName());
			intent.putExtra("cafSiparisler_rid", orderRid);
			if (state.equals("") || state.equals("0"))
				intent.putExtra("orderType", 2);
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public final void putTableName(TicketBuilder request, Bundle itemBundle, int tableRid) {
		// Example: floor "Garden" with tableName "T5" gives "Garden - T5". With no table or no
		// floor, the ack is the name alone. The floor is cut to 20 characters and the name to 50.
		StringBuilder tableName = new StringBuilder();

		if (tableRid > 0) {
			String floor = AppUtils.truncate(itemBundle.getString("floor", ""), 20);
			if (!floor.equals(""))
				tableName.append(floor).append(" - ");
		}

		tableName.append(AppUtils.truncate(itemBundle.getString("tableName", ""), 50));

		request.putHeader("ack", tableName.toString());
	}

	@Override
	public void afterFill(RecordForm entity) {
		super.afterFill(entity);

		// Any other entity, or a null one, hides the header text.
		setVisible(entity != null && entity.getName().equals("cafOrderList") && entity.getExtra("ID").equals("1"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (resultCode == RESULT_OK)
				orderTableActivity.printAck(this, "");

			refreshEntity(getBaseEntity());
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called after the base onCreate, because setVisible does nothing until the base entity
		// and its validator exist.
		setVisible(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a remembered login on cafOrderList, deleteMenuItem is never assigned and never
		// matches a selected item.
		if (ServerSync.getRememberLogin() && getBaseEntity().getName().equals("cafOrderList")) {
			deleteMenuItem = menu.add(R.string.delete);
			deleteMenuItem.setIcon(R.drawable.ic_delete_white);
			deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (ServerSync.getRememberLogin() && item == deleteMenuItem) {
			final RecordForm entity = getBaseEntity();
			final DataRows rows = entity.loadResult();
			if (rows == null || rows.getRows() == null || rows.size() == 0)
				return true;

			// Duplicate rids are skipped; for example, rows with rids 7, 7 and 9 give "7,9". An
			// empty list shows no dialog.
			List<String> orderRids = new ArrayList<String>();
			final StringBuilder builder = new StringBuilder();
			for (Bundle bundle : rows.getRows()) {
				String r = bundle.getString("rid");
				if (orderRids.contains(r))
					continue;
				orderRids.add(r);
				if (builder.length() > 0)
					builder.append(",");
				builder.append(r);
			}

			if (builder.length() == 0)
				return true;

			DataRows settings = ServerSync.getDataStore().getTable("cafSettings");

			// The reason prompt needs a non-empty cafSettings table whose first row has
			// orderCancelReason set to "1".
			final boolean shouldConfirmCancelReason = settings!=null && settings.size()>0? settings.cellValue(0, "orderCancelReason").equals("1"): false;

			final boolean tableOrders = entity.getName().equals("cafOrderList");

			if (tableOrders && shouldConfirmCancelReason) {
				orderDetailActivity.showCancelReasonDialog(this, new orderDetailActivity.ReasonCallback() {
					@Override
					public void onReason(String cancelReason) {
						confirmCancelOrders(orderListActivity.this, tableOrders, builder, entity, rows, cancelReason);
					}
				});
			} else {
				new AlertDialog.Builder(this)
						.setTitle(tableOrders ? R.string.willBeCancel : R.string.be_deleted)
						.setMessage(tableOrders ? R.string.orders_in_the_list_will_be_canceled : R.string.orders_in_the_list_will_be_deleted)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								confirmCancelOrders(orderListActivity.this, tableOrders, builder, entity, rows, "");
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
			return true;
		} else
            return super.onOptionsItemSelected(item);
    }

	@Override
	public void setVisible(boolean isVisible) {
		if (getBaseEntity()!=null && getBaseEntity().getValidator()!=null)
        	getBaseEntity().getValidator().setTextViewTopVisible(isVisible);
    }

	public static void confirmCancelOrders(orderListActivity activity, boolean tableOrders, StringBuilder sbOrderRids, RecordForm entity, DataRows columns, String cancelReason) {
		activity.cancelOrders(tableOrders, sbOrderRids, entity, columns, cancelReason);
	}

	public static void reloadList(orderListActivity activity, RecordForm entity) {
		activity.loadEntityFromList(entity);
	}
}
