/*
 * Lists the paired Bluetooth devices and returns the one tapped to the caller as an activity
 * result. Each row shows the device name and address on two lines. A tap returns that whole row
 * text under the "rid" extra with RESULT_OK. The action-bar item returns RESULT_OK with empty
 * "rid" and "ack" extras. If getPairedDevices yields null, the activity finishes at once without
 * setting a result.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.entity.view.BluetoothPrinter;
import app.entity.view.ColorPalette;
import app.entity.view.StringResources;

import java.util.Set;

public class dBTPrintersActivity extends BaseActivity
{
	/**
	 * Kept so onOptionsItemSelected can recognise the item by identity, since it has no id or
	 * title.
	 */
	public MenuItem confirmItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle(this.getString(StringResources.bluetoothPrinters));
		this.enableHomeButton();
		final ViewGroup coordinatorLayout=AppUtils.createCoordinatorLayout(this);
		this.setContentView(coordinatorLayout);

		final Set<BluetoothDevice> pairedDevices=BluetoothPrinter.getPairedDevices(this);
		// Null ends the screen, while an empty set still shows an empty list.
		if(pairedDevices==null)
		{
			this.finish();
			return;
		}

		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1);
		for(BluetoothDevice paired:pairedDevices)
		{
			adapter.add(paired.getName()+"\n"+paired.getAddress());
		}

		final ListView listView=AppUtils.createAutoRefreshListView(this);
		listView.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id)
				{
					// Relies on simple_expandable_list_item_1 rows being TextViews. For a device
					// named P, "rid" holds "P", a newline, then the address.
					String address=((TextView) view).getText().toString();
					Intent intent=new Intent();
					intent.putExtra("rid", address);
					dBTPrintersActivity.this.setResult(Activity.RESULT_OK, intent);
					dBTPrintersActivity.this.finish();
				}
			}
		);
		listView.setAdapter(adapter);
		coordinatorLayout.addView(listView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The empty title makes the item icon-only, and it always shows in the action bar.
		confirmItem=menu.add("");
		confirmItem.setIcon(ColorPalette.clearIcon);
		confirmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item==confirmItem)
		{
			Intent intent=new Intent();
			intent.putExtra("rid", "");
			intent.putExtra("ack", "");
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			// Returns true so the selection is consumed and not passed to the superclass.
			return Boolean.TRUE;
		}
		return super.onOptionsItemSelected(item);
	}
}
