/*
 * Once the delete request finishes, shows the server's "res" value as a toast, and shows nothing
 * when ServerSync reports an error.
 */
package biz.taldarel.lib;

public class DeleteResponseListener implements ServerSync.SyncCallback {
	public final DeleteAccountListener deleteListener;

	public DeleteResponseListener(DeleteAccountListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public void onComplete() {
		if (ServerSync.getHasError()) {
			return;
		}
		String res = ServerSync.getScalarString("res");
		AppUtils.showToast(deleteListener.registrationView.getContext(), res);
	}
}
