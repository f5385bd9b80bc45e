/*
 * Shows a confirmation dialog when the action starts and runs the inherited operation only if the
 * user confirms. onActionStart builds either a custom-view dialog or a standard AlertDialog and
 * posts it for display, while doOperationInBackground blocks on LOCK until dialogClosed is set.
 * onClick records a positive answer in shouldDoOperation and then marks the dialog closed. The
 * dismiss listener also marks it closed, so dismissing without confirming releases the wait
 * without running the operation. Texts come from literals or resource ids, and onDataReady fills
 * the literals from cursors.
 */
package com.priviza.android.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priviza.android.R;
import com.priviza.android.analytics.AnalyticsLogger;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.StringUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows an Android dialog and will execute the URI on confirmation. FLAGS:
 * <ul>
 * <li>confirm - A non-Canceling input. Will allow the URI operation to execute</li>
 * <li>cancel - A canceling input. Will dismiss the dialog and not execute the URI</li>
 * </ul>
 */
public class DialogAction extends AsyncAction implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	public static final String CONFIRM = "confirm";
	public static final String CANCEL = "cancel";
	public static final String MESSAGE = "message";
	public static final String TITLE = "title";
	public static final String THEME = "dialog_theme";
	/**
	 * Monitor for the handshake between the UI thread that closes the dialog and the background
	 * thread waiting in doOperationInBackground.
	 */
	private final Object LOCK = new Object();
	/**
	 * Guarded by LOCK. Set when the dialog is clicked or dismissed, cleared when the action starts.
	 */
	private boolean dialogClosed;

	/**
	 * Resource ids for the texts. 0 means unset, and the matching String literal takes priority
	 * when it is not empty.
	 */
	private int title;
	private int message;
	private int confirm;
	private int cancel;
	private String titleString;
	private String messageString;
	private String confirmString;
	private String cancelString;

	protected int customView;
	/**
	 * Set only by a positive click and consumed with getAndSet(false), so one confirmation allows
	 * exactly one run of the operation.
	 */
	private AtomicBoolean shouldDoOperation = new AtomicBoolean();

	public void setTitle(int title) {this.title = title;}

	public void setConfirm(int confirm) {this.confirm = confirm;}

	public void setCancel(int cancel) {this.cancel = cancel;}

	public void setMessage(int message) {this.message = message;}

	public int getMessage() {
		return message;
	}

	public void setCustomView(int customView) {this.customView = customView;}

	@Override
	protected final void onActionStart(Event event, View targetView) {
		synchronized (LOCK) {
			// Reset before the dialog exists, so a close from an earlier run cannot release the
			// next wait.
			dialogClosed = false;
		}
		onDialogActionStart(targetView);

		Bundle fields = getCreateParameters();
		Context context = targetView.getContext();

		AlertDialog.Builder builder;
		// A theme from the create parameters wins over getDefaultThemeId. When both give 0, the
		// builder uses the context's default theme.
		int themeResId = fields.getInt(THEME, getDefaultThemeId());
		if (themeResId != 0) {
			builder = new AlertDialog.Builder(context, themeResId);
		}
		else {
			builder = new AlertDialog.Builder(context);
		}
		if (customView == 0) {
			// Stored in the field, so a layout found in the parameters is reused on later starts.
			customView = fields.getInt("view");
		}

		AlertDialog alertDialog;
		if (customView != 0) {
			View inflatedView = LayoutInflater.from(context).inflate(customView, null);
			onBind(inflatedView);
			alertDialog = builder.setView(inflatedView).setOnDismissListener(new NotifyingDismissListener()).create();

			// Set the title
			setLiteralOrValue(titleString, resolved(title, fields, TITLE), R.id.dialog_title, inflatedView);
			//set the message
			setLiteralOrValue(messageString, resolved(message, fields, MESSAGE), R.id.dialog_message, inflatedView);
			// Each custom button reports through onClick first and then dismisses. The dismiss
			// listener notifies a second time, which changes nothing because dialogClosed is
			// already true.
			View cancelView = setLiteralOrValue(cancelString, resolved(cancel, fields, CANCEL), R.id.dialog_cancel, inflatedView);

			if (cancelView != null) {
				cancelView.setOnClickListener((view) -> {
					onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
					alertDialog.dismiss();
				});
			}

			View confirmButton = setLiteralOrValue(confirmString, resolved(confirm, fields, CONFIRM), R.id.dialog_confirm, inflatedView);

			if (confirmButton != null) {
				confirmButton.setOnClickListener((view) -> {
					onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
					alertDialog.dismiss();
				});
			}
			View neutralView = inflatedView.findViewById(R.id.dialog_neutral);
			// The neutral button is wired only when it is a TextView whose text passes
			// StringUtil.isUsable. It closes the dialog without confirming.
			if (neutralView instanceof TextView && StringUtil.isUsable(((TextView) neutralView).getText())) {
				neutralView.setOnClickListener((view) -> {
					onClick(alertDialog, DialogInterface.BUTTON_NEUTRAL);
					alertDialog.dismiss();
				});
			}
		}
		else {
			// In the standard dialog, empty literals fall back to the resource text, and ids of 0
			// give null text.
			builder.setTitle(getValue(context, titleString, resolved(title, fields, TITLE)))
				.setMessage(getValue(context, messageString, resolved(message, fields, MESSAGE)))
				.setPositiveButton(getValue(context, confirmString, resolved(confirm, fields, CONFIRM)), DialogAction.this)
				.setNegativeButton(getValue(context, cancelString, resolved(cancel, fields, CANCEL)), DialogAction.this)
				.setOnDismissListener(new NotifyingDismissListener());
			alertDialog = builder.create();
		}
		// Display is posted to the view's queue. When called on the main thread, onPreShow runs
		// before the dialog appears.
		targetView.post(alertDialog::show);
		onPreShow(alertDialog);
	}

	/**
	 * A nonzero id set on this object beats the create parameter, and a missing parameter reads as
	 * 0.
	 */
	protected final int resolved(int value, Bundle fields, String name) {
		if (value != 0) {
			return value;
		}
		else {
			return fields.getInt(name);
		}
	}

	protected int getDefaultThemeId() {
		return 0;
	}

	protected View setValue(int value, int viewId, View inflatedView) {
		View view = inflatedView.findViewById(viewId);
		if (value != 0 && view instanceof TextView) {
			((TextView) view).setText(value);
		}
		return view;
	}

	/**
	 * A non-empty literal wins over the resource id, as in getValue.
	 */
	private View setLiteralOrValue(String literal, int value, int viewId, View inflatedView) {
		View view = setValue(value, viewId, inflatedView);
		if (!TextUtils.isEmpty(literal) && view instanceof TextView) {
			((TextView) view).setText(literal);
		}
		return view;
	}

	protected void onPreShow(AlertDialog alertDialog) {
		// Override in subclasses.
	}

	protected void onDialogActionStart(View targetView) {
		//no implementation, override to intercept the click event
	}

	private String getValue(Context context, String value, int resId) {
		if (TextUtils.isEmpty(value)) {
			if (resId != 0) {
				value = context.getString(resId);
			}
			else {
				value = null;
			}
		}
		return value;
	}

	@Override
	public void onCreate(Bundle fields) {
		super.onCreate(fields);
		if (fields != null) {
			Object value = fields.get(TITLE);
			if (value instanceof String) {
				titleString = (String) value;
			}
			else if (value instanceof Integer) {
				title = (Integer) value;
			}
			value = fields.get(MESSAGE);
			if (value instanceof String) {
				messageString = (String) value;
			}
			else if (value instanceof Integer) {
				message = (Integer) value;
			}
			value = fields.get(CONFIRM);
			if (value instanceof String) {
				confirmString = (String) value;
			}
			else if (value instanceof Integer) {
				confirm = (Integer) value;
			}

			value = fields.get(CANCEL);
			if (value instanceof String) {
				cancelString = (String) value;
			}
			else if (value instanceof Integer) {
				cancel = (Integer) value;
			}
		}
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface BUNDLE_KEY {
	}

	@Override
	public void onDataReady(Cursor... cursors) {
		super.onDataReady(cursors);
		messageString = VariableUtil.replaceInString(this.messageString, cursors);
		this.titleString = VariableUtil.replaceInString(this.titleString, cursors);
		this.confirmString = VariableUtil.replaceInString(this.confirmString, cursors);
		this.cancelString = VariableUtil.replaceInString(this.cancelString, cursors);
	}

	public void onBind(View inflatedView) {
		//override to react to binding to the dialog view
	}

	@Override
	protected RequestResult<DataAccessor> doOperationInBackground(final Event event) {
		synchronized (LOCK) {
			try {
				// The loop guards against spurious wakeups. An interrupt ends the wait early, and
				// execution continues with whatever the flag holds.
				while (!dialogClosed) {
					LOCK.wait();
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		RequestResult<DataAccessor> requestResult = null;
		// Cancel, neutral or a plain dismissal leave the flag false, so no operation runs and
		// onInterceptResult receives null.
		if (shouldDoOperation.getAndSet(false)) {
			try {
				// call remote operation.
				requestResult = super.doOperationInBackground(event);
			}
			catch (RuntimeException e) {
				// A failure is reported on the UI thread when an activity can be reached,
				// otherwise through the background hook. In both cases the result stays null.
				Activity activity = event.getActivity();
				if (activity != null) {
					activity.runOnUiThread(() -> {
						onForegroundFailure(event, null, e);
					});
				}
				else {
					onBackgroundFailure(e);
				}
			}
		}
		return onInterceptResult(event, requestResult);
	}

	// Sub-classes should override this method to handle result.
	protected RequestResult<DataAccessor> onInterceptResult(Event event, RequestResult<DataAccessor> result) {
		return result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The confirmation is logged with the event data plus the title and message. Resource
			// ids are resolved through the dialog's context when no literal is set.
			if (dialog instanceof Dialog) {
				Dialog shownDialog = (Dialog) dialog;
				onConfirm(shownDialog);
				DataAccessor accessor = new JSONDataAccessor();
				accessor.putAll(getData());

				String dialogTitle = this.titleString;
				String dialogMessage = this.messageString;
				if (dialogTitle == null && title != 0) {
					dialogTitle = shownDialog.getContext().getString(title);
				}
				if (dialogMessage == null && message != 0) {
					dialogMessage = shownDialog.getContext().getString(message);
				}
				accessor.put("dialog_title", dialogTitle);
				accessor.put("dialog_message", dialogMessage);

				AnalyticsLogger.getInstance().logEvent("dialog.confirmed", accessor);
			}
			// The flag is set before dialogClosed is raised below, so the background thread
			// already sees the confirmation when it wakes.
			shouldDoOperation.set(true);
		}
		else if (which == DialogInterface.BUTTON_NEGATIVE) {
			onCancel(dialog);
		}
		synchronized (LOCK) {
			dialogClosed = true;
			LOCK.notifyAll();
		}
	}

	protected void onConfirm(Dialog dialog) {
		// Override to act before the confirmation is logged.
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	protected class NotifyingDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			synchronized (LOCK) {
				dialogClosed = true;
				LOCK.notifyAll();
			}
		}
	}
}
