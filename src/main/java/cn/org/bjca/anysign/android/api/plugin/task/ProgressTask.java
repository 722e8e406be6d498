/*
 * The dialog shows before doInBackground runs and closes when the result arrives; it cannot be
 * cancelled by the user. A subclass that overrides onPostExecute must call super, or the dialog
 * stays on screen.
 */
package cn.org.bjca.anysign.android.api.plugin.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 执行期间显示进度对话框的异步任务
 */
public abstract class ProgressTask extends AsyncTask<Object, Object, Object> {

	private final ProgressDialog dialog;

	public ProgressTask(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The check skips dismiss() when the dialog is no longer showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
