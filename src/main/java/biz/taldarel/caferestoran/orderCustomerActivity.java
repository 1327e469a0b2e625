/*
 * Order list screen whose flows run through child activities, told apart by request code: 2 is
 * order detail, 3 the customer picker, 4 the delivery person picker and 5 the table picker. A
 * picked customer opens the order detail for that customer. A picked delivery person or table is
 * applied to the order stored in the matching fields: the server updates are queued between
 * sendTbRequest and endTbRequest, a notification ticket is built, and ServerSync.execute runs the
 * batch. A static quick sale flag is cached from preferences and edited in a settings dialog.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.Toast;

import app.entity.view.ColorTheme;
import app.entity.view.RecordForm;
import app.entity.view.FieldDef;
import app.entity.view.FormBuilder;
import app.menu.FcmSender;
import app.menu.OrderSchemas;
import app.menu.TicketBuilder;

import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.dMainActivity;
import biz.taldarel.lib.dSelectListActivity;

public class orderCustomerActivity extends newListActivity {
	/**
	 * Cached quick sale setting; null means not yet read. onCreate resets it, so the next
	 * isQuickSale call reloads it from preferences.
	 */
	public static Boolean quickSale;
	public MenuItem closedOrdersMenuItem;
	public MenuItem settingsMenuItem;

	/**
	 * Single-select list over masCustomerList. The choice comes back to onActivityResult under
	 * requestCode.
	 */
	public static void launchCustomerList(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, dSelectListActivity.class);
		intent.putExtra("title", activity.getString(R.string.customers));
		intent.putExtra("dataName", "masCustomerList");
		intent.putExtra("values", "");
		intent.putExtra("multiSelect", false);
		intent.putExtra("msg", "");
		intent.putExtra("detailClassName", "");
		intent.putExtra("detailEntityName", "masCustomers");
		intent.putExtra("noDeleteIcon", "1");

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reads the "quickSale" preference once: "1" means on, anything else (default "0") means off.
	 * The main activity is used as context when it exists. The setQuickSale call that follows sees
	 * the value it was just given as unchanged, so it writes nothing.
	 */
	public static Boolean isQuickSale(BaseActivity activity) {
		if (quickSale == null) {
			Activity context = dMainActivity.getInstance()!=null? dMainActivity.getInstance() : activity;
			quickSale = AppUtils.getPrefString(context, "quickSale", "0").equals("1");
			setQuickSale(activity, quickSale);
		}
		return quickSale;
	}

	/**
	 * Persists "1" or "0" and updates the cache only when the new value differs from the cached
	 * one.
	 */
	public static void setQuickSale(BaseActivity activity, Boolean value) {
		if (quickSale != value) {
			Activity context = dMainActivity.getInstance()!=null? dMainActivity.getInstance() : activity;
			AppUtils.savePrefWithPrefix(context, "quickSale", value?"1":"0");
			quickSale = value;
		}
	}

	/**
	 * Order rid and row bundle kept from setOrderAndOpenTables until the code 5 result. The
	 * delivery fields below play the same role for code 4.
	 */
	public String tableOrderRid;
	public Bundle tableBundle;

	public String deliveryOrderRid;
	public String deliveryItemRid;
	public Bundle deliveryBundle;

	@Override
	public void prepareViews() {
		super.prepareViews();

		// Only when the login is not remembered. If main.restrictToOwnOrders is on, the
		// onlyMyOrders filter is preset to "1" as both its current and its saved value.
		if (!ServerSync.getRememberLogin()) {
			FieldDef onlyMyOrders = getBaseEntity().findMultiColumn("onlyMyOrders");
			onlyMyOrders.setHidden(main.restrictToOwnOrders);
			if (main.restrictToOwnOrders) {
				onlyMyOrders.setValueAndNotify("1").setDefaultValue("1");
			}
		}
	}

	public void openDeliveryPersonPicker() {
		Intent intent = new Intent(this, dSelectListActivity.class);
		intent.putExtra("title", getString(R.string.delivery_person));
		intent.putExtra("dataName", "masDeliveryPersonList");
		intent.putExtra("values", "");
		intent.putExtra("multiSelect", false);
		intent.putExtra("msg", "");
		intent.putExtra("detailClassName", "");
		intent.putExtra("detailEntityName", "masDeliveryPersons");

		startActivityForResult(intent, 4);
	}

	/**
	 * A rid that parses to 0 is ignored. The rid is stored even with a null bundle, but only a
	 * non-null bundle opens the table picker. buildTableRequest later reads iUid and customer from
	 * that bundle.
	 */
	public void setOrderAndOpenTables(String orderRid, Bundle bundle) {
		try {

			int iOrderRid = AppUtils.parseInteger(orderRid);
			if(iOrderRid == 0)
				return;

			tableOrderRid = orderRid;
			if (bundle == null)
				return;

			tableBundle = bundle;
			Intent intent = new Intent(this, orderTableActivity.class);
			intent.putExtra("cafMasalar_rid", "0");
			startActivityForResult(intent, 5);
		} catch (Exception e) {
			AppUtils.showToast(this, getString(2131755565) + " - " + e.getMessage());
		}
	}

	/**
	 * If trySync returns true, nothing is queued. Otherwise the delivery person update and the
	 * order update are queued as one batch. The FCM data and the list are then reloaded, and the
	 * ticket and its log rows are built, which needs deliveryBundle to be set, before the batch
	 * runs.
	 */
	public final void updateDeliveryPerson(String dpRid, String dpAck) {
		if (ServerSync.trySync(this))
			return;

		ServerSync.sendTbRequest();

		ServerSync.createDeSimple("cafOrderUpdateDeliveryPerson")
				.addParam("@rid", dpRid, "Int")
				.addParam("@uUid", "*uid", "Int")
				.addParam("@uUsr", "*usr", "VarChar")
				.addParam("@uTime", "*mTime", "DateTime")
				.addParam("@model", "*model", "VarChar")
				.addParam("@order_rid", deliveryOrderRid, "Int");

		OrderSchemas.sendOrderUpdate(getApplicationContext(), "order-delivery-person", deliveryOrderRid);

		ServerSync.endTbRequest();
		FcmSender.loadKeyIfMissing();
		OrderSchemas.buildOrderFcm(this)
				.setParam("rid", deliveryOrderRid)
				.reload();

		getBaseEntity().reload();
		TicketBuilder request = buildDeliveryRequest(deliveryOrderRid, dpAck);

		// The ticket is sent only if the batch reports no error, and only after the list has been
		// refilled.
		new ServerSync().execute(this, new ServerSync.SyncCallback() {
			@Override
			public void onComplete() {
				boolean hasError = ServerSync.getHasError();

				if (!hasError) {
					fillList(getBaseEntity());

					FcmSender.sendNotification(
							getApplicationContext(),
							request);
				}
			}
		});
	}//updateDeliveryPerson

	/**
	 * Both rids must parse to a non-zero number. For example, tableRid "12" with an empty
	 * tableOrderRid does nothing.
	 */
	public final void moveOrderToTable(String tableRid, String tableAck) {
		int iTableRid = AppUtils.parseInteger(tableRid);
		if(iTableRid==0)
			return;
		int iOrderRid = AppUtils.parseInteger(tableOrderRid);
		if(iOrderRid==0)
			return;
		if (ServerSync.trySync(this))
			return;

		// Queued ahead of the updates: a table-has-order check for this table and order, tied to
		// R.string.the_table_is_not_empty.
		ServerSync.createDtnIndexed("cafTableHasOrder", R.string.the_table_is_not_empty)
				.addParam("@table_rid", tableRid, "Int")
				.addParam("@order_rid", tableOrderRid, "Int");

		ServerSync.sendTbRequest();

		// Both sides are updated: the order gets the new table and the table gets the order.
		ServerSync.createDeSimple("cafOrderUpdateTable")
				.addParam("@table_rid", tableRid, "Int")
				.addParam("@uUid", "*uid", "Int")
				.addParam("@uUsr", "*usr", "VarChar")
				.addParam("@uTime", "*mTime", "DateTime")
				.addParam("@model", "*model", "VarChar")
				.addParam("@order_rid", tableOrderRid, "Int");

		ServerSync.createDeSimple("cafTableUpdateOrder")
				.addParam("@table_rid", tableRid, "Int")
				.addParam("@order_rid", tableOrderRid, "Int");

		OrderSchemas.sendOrderUpdate(getApplicationContext(), "order-table-changed", tableOrderRid);

		TicketBuilder request = buildTableRequest(tableOrderRid, tableAck);

		ServerSync.endTbRequest();
		FcmSender.loadKeyIfMissing();
		OrderSchemas.buildOrderFcm(this)
				.setParam("rid", tableOrderRid)
				.reload();

		getBaseEntity().reload();

		new ServerSync().execute(this, new ServerSync.SyncCallback() {
			@Override
			public void onComplete() {
				boolean hasError = ServerSync.getHasError();

				if (!hasError) {
					fillList(getBaseEntity());

					FcmSender.sendNotification(
							getApplicationContext(),
							request);
				}
			}
		});
	}//moveOrderToTable


	/**
	 * An empty orderRid opens no picker and leaves the stored delivery values as they were.
	 */
	public void startDeliveryPersonSelection(String orderRid, String itemRid, Bundle bundle) {
		if (orderRid.equals(""))
			return;

		deliveryOrderRid = orderRid;
		deliveryItemRid = itemRid;
		deliveryBundle = bundle;

		openDeliveryPersonPicker();
	}

	/**
	 * delivery_masItems_rid is put twice: once with the stored item rid and flag true, and once
	 * with the picked ack and flag false.
	 */
	public final TicketBuilder buildDeliveryRequest(String orderRid, String dpAck) {
		TicketBuilder request = newOrderRequest(orderRid, deliveryBundle, "order-delivery-person");

		request
				.putExtra("delivery_masItems_rid", deliveryItemRid, true)
				.putExtra("delivery_masItems_rid", dpAck, false);

		executeRequest(orderRid, request, deliveryBundle);

		return request;
	}

	public final TicketBuilder buildTableRequest(String orderRid, String tableAck) {
		TicketBuilder request = newOrderRequest(orderRid, tableBundle, "order-table-changed");

		request
				.putExtra("cafMasalar_rid", tableAck, false);

		executeRequest(orderRid, request, tableBundle);

		return request;
	}

	/**
	 * fromBundle must be non-null, because its iUid is read. oty is always "2" here;
	 * orderListActivity uses "1" for orders whose table_rid is above 0.
	 */
	public final TicketBuilder newOrderRequest(String orderRid, Bundle fromBundle, String messageType) {
		return new TicketBuilder()
				.addDeviceInfo(this)
				.putHeader("typ", messageType)
				.putHeader("ids", orderRid)
				.putDetail("ent", getBaseEntity().getName())
				.putDetail("iUid", fromBundle.getString("iUid", ""))
				.putDetail("oty", "2");
	}

	/**
	 * Cache clears are best effort, so any failure is ignored and the detail still opens.
	 * openDetail passes empty customer strings for an existing order. The result returns as code
	 * 2.
	 */
	public void openOrderDetail(RecordForm entity, String customerRid, String customer) {
		try {
			ServerSync.findRequest("cafOrders").clearCache();
		} catch (Exception e) {
		}
		try {
			ServerSync.findRequest("cafOrderDetails").clearCache();
		} catch (Exception e) {
		}
		try {
			Intent intent = new Intent(this, orderDetailActivity.class);
			intent.putExtra("entityName", entity.getName());
			intent.putExtra("orderType", 2);
			intent.putExtra("customerRid", customerRid);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * OK saves the checkbox through setQuickSale; Cancel closes the dialog and leaves the setting
	 * unchanged.
	 */
	public void showSettingsDialog() {
		ScrollView scrollView = new ScrollView(this);

		final ViewGroup mainView = AppUtils.createVerticalLayout(this);
		scrollView.addView(mainView);

		View titleView = AppUtils.createTitleView(this, getString(R.string.settings));
		mainView.addView(titleView);

		final TableLayout tableLayout = AppUtils.createDefaultTableLayout(this);
		mainView.addView(tableLayout);

		ViewGroup rowView = FormBuilder.buildRow(this, true);
		tableLayout.addView(rowView);

		final CheckBox quickSaleBox = ColorTheme.createCheckBox(this);
		quickSaleBox.setChecked(isQuickSale(this));
		quickSaleBox.setText(R.string.quick_sale);
		ColorTheme.setViewWeight(quickSaleBox);
		rowView.addView(quickSaleBox);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(scrollView);
		final AlertDialog dialog = builder.create();

		View buttonsView = AppUtils.createActionButtons(this, R.string.ok,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setQuickSale(orderCustomerActivity.this, quickSaleBox.isChecked());

						dialog.dismiss();
					}
				},
				R.string.cancel,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

		mainView.addView(buttonsView);

		dialog.show();
	}

	public final void putCustomerAck(TicketBuilder request, Bundle messageBundle) {
		// The ack is the customer name cut to 50 characters, or empty when the key is missing.
		request.putHeader("ack", AppUtils.truncate(messageBundle.getString("customer", ""), 50));
	}

	public final void executeRequest(final String orderRid, TicketBuilder request, Bundle messageBundle) {
		putCustomerAck(request, messageBundle);

		// The log entity is reset before the ticket rows are copied into it and its insert request
		// is filled.
		final RecordForm entity = request.loadLogs(this);
		entity.reset(this);

		request.fillRows(entity);
		entity.fillInsertRequest();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from order detail prints the ack only on OK, but the list is reloaded in every
		// case.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK)
				orderTableActivity.printAck(this, "");

			loadEntityFromList(getBaseEntity());
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				// Extras are preferred. A null intent, or a missing or empty extra, falls back to
				// the picker's static selectedRid and selectedAck.
				String tempRid = data != null ? data.getStringExtra("rid") : "";
				String tempAck = data != null ? data.getStringExtra("ack") : "";

				if(tempRid == null || tempRid.equals(""))
					tempRid = dSelectListActivity.selectedRid;

				if(tempAck == null || tempAck.equals(""))
					tempAck = dSelectListActivity.selectedAck;

				openOrderDetail(getBaseEntity(), tempRid, tempAck);
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				String tempRid = data != null ? data.getStringExtra("rid") : "";
				String tempAck = data != null ? data.getStringExtra("ack") : "";
				if(tempRid == null || tempRid.equals(""))
					tempRid = dSelectListActivity.selectedRid;
				if(tempAck == null || tempAck.equals(""))
					tempAck = dSelectListActivity.selectedAck;
				String dpRid = tempRid;
				String dpAck = tempAck;
				// An empty person rid becomes "0". Nothing is updated when no delivery order is
				// stored or when deliveryItemRid equals the picked ack.
				if (dpRid == null || dpRid.equals(""))
					dpRid = "0";
				if (deliveryOrderRid == null || deliveryOrderRid.equals(""))
					return;
				else if (deliveryItemRid.equals(dpAck))
					return;
				else
					updateDeliveryPerson(dpRid,dpAck);
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				// The intent is read without a null check. A tableRid that parses to 0 is ignored,
				// and the tableName is passed on as the ack.
				String tableRid = data.getStringExtra("tableRid");
				if(AppUtils.parseInteger(tableRid) == 0)
					return;
				String tableName = data.getStringExtra("tableName");
				moveOrderToTable(tableRid, tableName);
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before the base onCreate so that this screen reads the setting fresh.
		quickSale = null;

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added before the base items, so it comes first; it is visible only when
		// main.showClosedOrders is set. Settings is added after the base items.
		closedOrdersMenuItem = menu.add(R.string.closed_orders);
		closedOrdersMenuItem.setIcon(R.drawable.ic_list_white);
		closedOrdersMenuItem.setVisible(main.showClosedOrders);
		closedOrdersMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		boolean r = super.onCreateOptionsMenu(menu);

		settingsMenuItem = menu.add(R.string.settings);
		settingsMenuItem.setIcon(R.drawable.ic_settings_white);

		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == closedOrdersMenuItem) {
			orderTableActivity.openClosedOrders(this);

			return true;
		} else if (item == settingsMenuItem) {
			showSettingsDialog();

			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void openDetail(RecordForm entity) {
		// A non-null state opens the order directly. Otherwise the customer picker runs first, and
		// its code 3 result opens the detail.
		if (entity.getState() != null) {
			openOrderDetail(entity, "", "");
		} else {
			openCustomerPicker();
		}
	}

	public void openCustomerPicker() {
		launchCustomerList(this, 3);
	}

	@Override
	public void openRecordDetail(RecordForm anEntity, int position) {
		openDetail(anEntity);
	}

}
