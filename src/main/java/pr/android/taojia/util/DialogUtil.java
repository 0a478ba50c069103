/*
 * Builds cancelable spinner dialogs with no fixed progress; every variant starts from
 * getProgressDialogNotShow and differs only in what it attaches before show.
 */
package pr.android.taojia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Spinner dialogs shown while a request runs. The user may cancel them with BACK.
 */
public class DialogUtil {
	public static ProgressDialog getProgressDialog(Context context, String msg) {
		ProgressDialog dialog = getProgressDialogNotShow(context, msg);
		dialog.show();
		return dialog;
	}

	/**
	 * The listener runs on every dismissal, by the user or by the code.
	 */
	public static ProgressDialog getProgressDialog(Context context, String msg,
			DialogInterface.OnDismissListener listener) {
		ProgressDialog dialog = getProgressDialogNotShow(context, msg);
		dialog.setOnDismissListener(listener);
		dialog.show();
		return dialog;
	}

	/**
	 * Cancelling the dialog interrupts the worker thread.
	 */
	public static ProgressDialog getProgressDialog(Context context, String msg, final Thread thread) {
		ProgressDialog dialog = getProgressDialogNotShow(context, msg);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// This only sets the thread's interrupt flag; the worker stops only if it checks
				// the flag or is blocked in an interruptible call, and the dialog closes either
				// way.
				thread.interrupt();
			}
		});
		dialog.show();
		return dialog;
	}

	public static ProgressDialog getProgressDialogNotShow(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		// Cancelable means BACK cancels the dialog, and cancelling also dismisses it, so a dismiss
		// listener from the overload above runs then as well.
		dialog.setCancelable(true);
		dialog.setMessage(msg);
		return dialog;
	}
}
