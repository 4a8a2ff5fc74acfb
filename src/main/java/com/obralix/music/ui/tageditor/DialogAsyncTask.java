/*
 * AsyncTask that shows a dialog from createDialog while it runs, either at once or after
 * delayMillis, and dismisses it when the task completes or is cancelled. Context and dialog are
 * held weakly. dialogDismissed stops a delayed show that fires after the task has already ended.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class DialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private WeakReference<Context> contextRef;
	private WeakReference<Dialog> dialogRef;
	private final int delayMillis;
	/**
	 * Set only by dismissDialog; once it is true, showDialog does nothing.
	 */
	private boolean dialogDismissed;

	public DialogAsyncTask(Context context) {
		this(context, 0);
	}

	public DialogAsyncTask(Context context, int delayMillis) {
		this.delayMillis = delayMillis;
		this.contextRef = new WeakReference<>(context);
		this.dialogRef = new WeakReference<>(null);
	}

	private void showDialog() {
		Context context = getContext();
		if (!dialogDismissed && context != null) {
			Dialog dialog = createDialog(context);
			dialogRef = new WeakReference<>(dialog);
			try {
				// Any exception from show() is ignored, and the task keeps running without a
				// visible dialog.
				dialog.show();
			} catch (Exception ignored) {
			}
		}
	}

	private void dismissDialog() {
		dialogDismissed = true;
		try {
			Dialog dialog = getDialog();
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Context getContext() {
		return contextRef.get();
	}

	protected Dialog getDialog() {
		return dialogRef.get();
	}

	protected abstract Dialog createDialog(Context context);

	protected void updateDialog(Dialog dialog, Progress... progress) {
	}

	@Override
	protected void onCancelled(Result result) {
		super.onCancelled(result);
		dismissDialog();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		dismissDialog();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (delayMillis > 0) {
			// The delayed show runs on the main thread. If the task finishes first,
			// dialogDismissed blocks it.
			new Handler(Looper.getMainLooper()).postDelayed(this::showDialog, delayMillis);
		} else {
			showDialog();
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		Dialog dialog = getDialog();
		// Progress that arrives before the dialog exists, or after the weak reference was cleared,
		// is dropped.
		if (dialog != null) {
			updateDialog(dialog, values);
		}
	}
}
