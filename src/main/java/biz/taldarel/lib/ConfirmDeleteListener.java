/*
 * Positive-button handler of the delete/restore confirmation from BaseActivity.confirmDelete. It
 * marks the collected rids, starts a sync, and lets ConfirmDeleteCallback reload the list on
 * success.
 */
package biz.taldarel.lib;

import android.content.DialogInterface;

import app.entity.view.RecordForm;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
	public final BaseActivity activity;
	public final boolean enable;
	public final StringBuilder rids;
	public final RecordForm entity;
	public ConfirmDeleteListener(BaseActivity activity,boolean enable, StringBuilder rids,RecordForm entity)
	{
		this.activity = activity;
		this.enable = enable;
		this.rids = rids;
		this.entity = entity;
	}


	@Override
	public void onClick(DialogInterface p1, int p2)
	{
		if(ServerSync.trySync(activity))return;

		// Marks the rids with "1" for delete and "2" for restore. It returns earlier when
		// ServerSync.trySync reports true.
		activity.getBaseEntity().markRecords((enable?"1":"2"),rids.toString());
		entity.markPending();
		new ServerSync().sync(activity, new ConfirmDeleteCallback(this));
	}
}
