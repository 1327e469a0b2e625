/*
 * Sync completion for a delete or restore: reloads the entity without sound when the sync reported
 * no error.
 */
package biz.taldarel.lib;

public class ConfirmDeleteCallback implements ServerSync.SyncCallback
{
	public final ConfirmDeleteListener listener;

	public ConfirmDeleteCallback(ConfirmDeleteListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onComplete()
	{
		if(!ServerSync.getHasError())
			listener.activity.loadEntity(listener.entity, false);
	}

}
