package com.garrinia.levoyage.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.LogUtils;

/**
 * Static factory for the app's alerts. Every public method builds its dialog on the dialog_base
 * layout and shows it at once; toasts are used for the plain confirmations.
 */
public class DialogsManager {

	static final String TAG = DialogsManager.class.getSimpleName();

	/**
	 * Standard implementation for cancel button.
	 */
	public static final DialogInterface.OnClickListener sOnClickCancel = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int index_) {
			// Uses cancel() rather than dismiss(), so the dialog's OnCancelListener runs. Callers
			// rely on this: with this listener, tapping the button runs the same listener as the
			// back key.
			dialogInterface.cancel();
		}
	};

	/**
	 * Builds the full-screen base dialog and fills in only the title and message. It leaves the
	 * button views alone; the callers below make visible the buttons they use. The dialog is not
	 * shown here.
	 */
	public static Dialog makeDialog(final Context ctx, final String sTitle, final String sMessage) {
		Dialog dialog;

		dialog = new Dialog(ctx, R.style.MessageDialog);
		dialog.setContentView(R.layout.dialog_base);

		// Modify the size of the dialog.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Disable cancel by touching outside of the dialog.
		dialog.setCanceledOnTouchOutside(false);

		TextView title;
		TextView msg;

		title = (TextView)dialog.findViewById(R.id.dialog_title);
		msg = (TextView)dialog.findViewById(R.id.dialog_message);
		// A null title makes the title view INVISIBLE rather than GONE, so it keeps its space in
		// the layout. filterResetConfirmation and serverError can pass null.
		if (sTitle == null) {
			// Set the view invisible
			title.setVisibility(View.INVISIBLE);
		}
		else {
			title.setText(sTitle);
		}

		msg.setText(sMessage);

		return (dialog);
	}

	/**
	 * Default implementation for cancel.
	 */
	public static final DialogInterface.OnCancelListener sOnCancelDismiss = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			dialogInterface.dismiss();
		}
	};

	private static Dialog makeSimpleDialog(final Context ctx, final String sTitle, final String sMessage) {
		// The close button is wired to sOnClickCancel. Tapping it cancels the dialog, so the
		// OnCancelListener a caller sets afterwards runs on both the button and the back key.
		return (makeSimpleDialog(ctx, sTitle, sMessage, IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_close, ctx), sOnClickCancel));
	}

	/**
	 * One-button dialog. The button runs action, if any, and then always dismisses. dismiss() does
	 * not fire the OnCancelListener, so with a null action or any action that does not cancel,
	 * tapping the button bypasses the cancel listener.
	 */
	private static Dialog makeSimpleDialog(final Context ctx, final String sTitle, final String sMessage, final String btnText, final DialogInterface.OnClickListener action) {
		final Dialog dialog;

		dialog = makeDialog(ctx, sTitle, sMessage);

		TextView btn;

		btn = (TextView)dialog.findViewById(R.id.dialog_neutral_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setText(btnText);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (action != null) {
					// which is always 0, for every button in this class, so a listener cannot tell
					// buttons apart by this argument.
					action.onClick(dialog, 0);
				}
				// Runs after action. When action was sOnClickCancel the dialog is already closed
				// by cancel(), and this call has no further effect.
				dialog.dismiss();
			}
		});
		return (dialog);
	}

	/**
	 * Two-button dialog. Each button runs its own listener, if any, and then dismisses. Only a
	 * listener that calls cancel(), such as sOnClickCancel, reaches the OnCancelListener.
	 */
	private static Dialog makeChoiceDialog(
			final Context ctx, final String sTitle, final String sMessage,
			final String acceptTxt, final DialogInterface.OnClickListener acceptAction,
			final String cancelTxt, final DialogInterface.OnClickListener cancelAction) {
		final Dialog dialog;

		dialog = makeDialog(ctx, sTitle, sMessage);

		TextView btnAccept;
		TextView btnCancel;

		btnAccept = (TextView)dialog.findViewById(R.id.dialog_positive_btn);
		btnCancel = (TextView)dialog.findViewById(R.id.dialog_negative_btn);
		btnCancel.setVisibility(View.VISIBLE);
		btnAccept.setVisibility(View.VISIBLE);

		btnCancel.setText(cancelTxt);
		btnAccept.setText(acceptTxt);

		btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (acceptAction != null) {
					acceptAction.onClick(dialog, 0);
				}
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (cancelAction != null) {
					cancelAction.onClick(dialog, 0);
				}
				dialog.dismiss();
			}
		});

		return (dialog);
	}

	/**
	 * Display an alert to warn user that Internet is not available. He can only click Ok button to dismiss it.
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param globalOnCancel implementation to execute when the user tap on Ok button.
	 */
	public static void connectivityMissing(final Context ctx, final DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;
		ImageView iconView;


		LogUtils.logInfo(TAG, "connectivityMissing");
		alert = makeSimpleDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_global_errors_alert_no_connection_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_global_errors_alert_no_connection_text, ctx));

		// Set before show(). Called through the close button's cancel() as well as the back key,
		// so globalOnCancel is the single exit path of this alert.
		alert.setOnCancelListener(globalOnCancel);

		// Set the correct icon
		iconView = (ImageView)alert.findViewById(R.id.dialog_icon);
		iconView.setImageResource(R.drawable.alerte_android_warning);

		alert.show();
	}

	/**
	 * Display an alert to signal an unknown error to user. He can only click Ok button to dismiss it.
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param globalOnCancel implementation to execute when the user tap on Ok button.
	 */
	public static void unknownError(final Context ctx, final DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;
		ImageView iconView;

		LogUtils.logInfo(TAG, "unknownError");
		alert = makeSimpleDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_global_errors_alert_unknown_error_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_global_errors_alert_unknown_error_text, ctx));

		alert.setOnCancelListener(globalOnCancel);

		// Set the correct icon
		iconView = (ImageView)alert.findViewById(R.id.dialog_icon);
		iconView.setImageResource(R.drawable.alerte_android_warning);

		alert.show();
	}

	/**
	 * Display an alert which propose user to update the application
	 *
	 * @param ctx       where the dialog is displayed.
	 * @param submitBtn implementation to execute when the user tap on Ok button.
	 * @param latterBtn implementation to execute when the user tap on Cancel button.
	 */
	public static void versionUpdateProposed(final Context ctx, final DialogInterface.OnClickListener submitBtn, final DialogInterface.OnClickListener latterBtn) {
		Dialog alert;

		LogUtils.logInfo(TAG, "versionUpdateProposed");
		alert = makeChoiceDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_global_errors_alert_update_proposed_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_global_errors_alert_update_proposed_text, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_submit, ctx),
				submitBtn,
				IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_latter, ctx),
				latterBtn);

		// Set on cancel the same implement as for latter button
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Back key path. A tap on the later button calls latterBtn directly and then only
				// dismisses, which does not reach this listener, so each way out runs latterBtn
				// once. latterBtn is dereferenced here without a null check.
				latterBtn.onClick(dialog, 0);
			}
		});

		alert.show();
	}

	/**
	 * Display an alert which requires user to update the application
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param acceptListener implementation to execute when the user tap on Ok button.
	 * @param cancelListener implementation to execute when the dialog is canceled.
	 */
	public static void versionUpdateForced(final Context ctx, final DialogInterface.OnClickListener acceptListener, final DialogInterface.OnCancelListener cancelListener) {
		Dialog alert;

		LogUtils.logInfo(TAG, "versionUpdateForced");
		alert = makeSimpleDialog(ctx,
				IceFoxUtils.getString(R.string.mob_voyage_global_errors_alert_update_forced_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_global_errors_alert_update_forced_text, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_submit, ctx),
				acceptListener);

		// cancelListener runs only when the dialog is cancelled, for instance by the back key. The
		// submit button runs acceptListener and then dismisses, which does not fire it.
		alert.setOnCancelListener(cancelListener);

		alert.show();
	}

	/**
	 * Display an alert to warn user that the service is unavailable.
	 *
	 * @param ctx               where the dialog is displayed.
	 * @param compulsoryExit implementation to execute when the dialog is canceled.
	 */
	public static void serviceUnavailable(final Context ctx, final DialogInterface.OnCancelListener compulsoryExit) {
		Dialog alert;
		ImageView iconView;


		LogUtils.logInfo(TAG, "serviceUnavailable");
		alert = makeSimpleDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_alert_site_unvailable_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_alert_site_unvailable_text, ctx));

		alert.setOnCancelListener(compulsoryExit);

		// Set the correct icon
		iconView = (ImageView)alert.findViewById(R.id.dialog_icon);
		iconView.setImageResource(R.drawable.alerte_android_warning);

		alert.show();
	}

	/**
	 * Display an alert with the error returned by the server.
	 * @param ctx where the dialog is displayed.
	 * @param title the title of the dialog.
	 * @param message the message of the dialog.
	 * @param globalOnCancel implementation to execute when the dialog is canceled.
	 */
	public static void serverError(final Context ctx, String title, String message, DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;
		ImageView iconView;

		LogUtils.logInfo(TAG, "serverError");
		alert = makeSimpleDialog(
				ctx,
				title,
				message);

		alert.setOnCancelListener(globalOnCancel);

		// Set the correct icon
		iconView = (ImageView)alert.findViewById(R.id.dialog_icon);
		iconView.setImageResource(R.drawable.alerte_android_warning);

		alert.show();
	}

	/**
	 * Display an alert, in a toast, to confirm the sponsorship process.
	 *
	 * @param ctx where to display the alert message.
	 */
	public static void sponsorConfirm(final Context ctx) {
        Toast.makeText(ctx,
                IceFoxUtils.getString(R.string.mob_voyage_member_sponsor_text_sponsor_confirm, ctx),
                Toast.LENGTH_LONG)
	    .show();
	}

	/**
	 * Display an alert to signal an invalid authentication.
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param globalOnCancel implementation to execute when the user tap on cancel button.
	 */
	public static void authenticationIncorrectPassword(final Context ctx, final DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;
		ImageView iconView;


		LogUtils.logInfo(TAG, "authenticationIncorrectPassword");
		alert = makeSimpleDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_alert_invalid_authentication_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_alert_invalid_authentication_text, ctx));

		alert.setOnCancelListener(globalOnCancel);

		// Set the correct icon
		iconView = (ImageView)alert.findViewById(R.id.dialog_icon);
		iconView.setImageResource(R.drawable.alerte_android_warning);

		alert.show();
	}

	/**
	 * Display an alert to signal a locked account.
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param globalOnCancel implementation to execute when the user tap on cancel button.
	 */
	public static void authenticationUserLocked(final Context ctx, final DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;
		ImageView iconView;


		LogUtils.logInfo(TAG, "authenticationUserLocked");
		alert = makeSimpleDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_alert_locked_account_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_alert_locked_account_text, ctx));

		alert.setOnCancelListener(globalOnCancel);

		// Set the correct icon
		iconView = (ImageView)alert.findViewById(R.id.dialog_icon);
		iconView.setImageResource(R.drawable.alerte_android_warning);

		alert.show();
	}

	/**
	 * Display an alert to signal a blacklisted account, with clickable links in its message.
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param globalOnCancel implementation to execute when the user tap on cancel button.
	 */
	public static void authenticationUserBlackListed(final Context ctx, final DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;
		ImageView iconView;
		TextView msg;


		LogUtils.logInfo(TAG, "authenticationUserBlackListed");
    alert = makeSimpleDialog(
        ctx,
        IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_alert_blacklisted_account_title, ctx),
        IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_alert_blacklisted_account_text, ctx));

    alert.setOnCancelListener(globalOnCancel);

    // Set the correct icon
    iconView = (ImageView)alert.findViewById(R.id.dialog_icon);
    iconView.setImageResource(R.drawable.alerte_android_warning);

    // Show the link
		msg = (TextView)alert.findViewById(R.id.dialog_message);


		// Asks the message view to turn every link type it recognises into a link.
		msg.setAutoLinkMask(Linkify.ALL);
		// Without a movement method, links in the message would not respond to taps.
		msg.setMovementMethod(LinkMovementMethod.getInstance());

		alert.show();
	}

	/**
	 * Display an alert to confirm the password reminder request.
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param globalOnCancel implementation to execute when the user tap on cancel button.
	 */
	public static void accountPasswordRemindConfirm(final Context ctx, final DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;


		LogUtils.logInfo(TAG, "accountPasswordRemindConfirm");
		alert = makeSimpleDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_remindpassword_alert_confirm_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_remindpassword_alert_confirm_text, ctx));

		alert.setOnCancelListener(globalOnCancel);

		alert.show();
	}

	/**
	 * Display an alert to confirm the account activation.
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param globalOnCancel implementation to execute when the user tap on cancel button.
	 */
	public static void accountActivationConfirm(final Context ctx, final DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;


		LogUtils.logInfo(TAG, "accountActivationConfirm");
		alert = makeSimpleDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_inactiveaccount_alert_confirm_activation_title, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_inactiveaccount_alert_confirm_activation_text, ctx));

		alert.setOnCancelListener(globalOnCancel);

		alert.show();
	}

	/**
	 * Display an alert to confirm the account reactivation mail has been sent.
	 *
	 * @param ctx      where the dialog is displayed.
	 * @param globalOnCancel implementation to execute when the user tap on cancel button.
	 */
	public static void accountReActivationConfirm(final Context ctx, final DialogInterface.OnCancelListener globalOnCancel) {
		Dialog alert;


		LogUtils.logInfo(TAG, "accountReActivationConfirm");
		alert = makeSimpleDialog(
				ctx,
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_deactivatedaccount_button_send_done, ctx),
				IceFoxUtils.getString(R.string.mob_voyage_prelogin_deactivatedaccount_text_confirm_mail_sent, ctx));

		alert.setOnCancelListener(globalOnCancel);

		alert.show();
	}

	/**
	 * Display an alert to explain the selected filter combination match with no operation.
	 *
	 * @param ctx where to display the alert message.
	 */
	public static void filterNoOperationMatch(final Context ctx) {
		Dialog alert;


		// No OnCancelListener is set, so the close button and the back key both just close the
		// alert.
		alert =
				makeSimpleDialog(
						ctx,
						IceFoxUtils.getString(R.string.mob_voyage_filters_global_alert_no_operations_title, ctx),
						IceFoxUtils.getString(R.string.mob_voyage_filters_global_alert_no_operations_text, ctx));

		alert.show();
	}

	/**
	 * Display an confirm alert before reset current filters.
	 *
	 * @param ctx                    where to display the alert message.
	 * @param onConfirmListener action implementation for confirmation.
	 */
	public static void filterResetConfirmation(final Context ctx, final DialogInterface.OnClickListener onConfirmListener) {
		Dialog dialog;

		// No title, so the title view is hidden. Only the confirm button calls onConfirmListener;
		// the back key closes the dialog without confirming.
		dialog =
				makeSimpleDialog(
						ctx,
						null,
						IceFoxUtils.getString(R.string.mob_voyage_filters_global_text_reset_valid, ctx),
						IceFoxUtils.getString(R.string.mob_voyage_filters_global_button_confirm, ctx),
						onConfirmListener);

		dialog.show();
	}

  /**
   * Display an alert to ask user a confirmation before logging out.
   *
   * @param ctx where the dialog is displayed.
   * @param onConfirmListener implementation to execute when the user tap on confirm button.
   */
  public static void logout(final Context ctx, final DialogInterface.OnClickListener onConfirmListener) {
    Dialog alert;


    LogUtils.logInfo(TAG, "logout");
    alert =
        makeChoiceDialog(ctx, IceFoxUtils.getString(R.string.mob_voyage_member_global_title_logout, ctx),
            IceFoxUtils.getString(R.string.mob_voyage_member_global_text_logout, ctx),
        IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_confirm, ctx), onConfirmListener,
        IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_cancel, ctx), sOnClickCancel);

      alert.show();
  }

  /**
   * Display an alert to explain user bookmarking has been successful.
   *
   * @param ctx where the dialog is displayed.
   */
  public static void favoriteAddConfirmation(final Context ctx) {
    Toast.makeText(ctx,
        IceFoxUtils.getString(R.string.mob_voyage_menu_favorites_text_favorite_added, ctx),
        Toast.LENGTH_LONG)
        .show();
  }

  /**
   * Display an alert to explain user a bookmark has been successfully removed.
   *
   * @param ctx where the dialog is displayed.
   */
  public static void favoriteRemoveConfirmation(final Context ctx) {
    Toast.makeText(ctx,
        IceFoxUtils.getString(R.string.mob_voyage_menu_favorites_text_favorite_deleted, ctx),
        Toast.LENGTH_LONG)
        .show();
  }

  /**
   * Display an alert to explain user some bookmarks have been successfully removed.
   *
   * @param ctx where the dialog is displayed.
   */
  public static void favoriteRemoveSelectionConfirmation(final Context ctx) {
    Toast.makeText(ctx,
        IceFoxUtils.getString(R.string.mob_voyage_menu_favorites_alert_delete_text, ctx),
        Toast.LENGTH_LONG)
        .show();
  }

	/**
	 * Display an alert to ask user a confirmation before removing selected bookmarks.
	 *
	 * @param ctx where the dialog is displayed.
	 * @param onConfirmListener action implementation for confirmation.
	 */
	public static void favoriteRemoveSelectionQuestion(final Context ctx, final DialogInterface.OnClickListener onConfirmListener) {
		Dialog alert;

		alert =
				makeChoiceDialog(ctx, IceFoxUtils.getString(R.string.mob_voyage_menu_favorites_alert_delete_title, ctx),
						IceFoxUtils.getString(R.string.mob_voyage_menu_favorites_alert_delete_text, ctx),
						IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_confirm, ctx), onConfirmListener,
						IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_cancel, ctx), sOnClickCancel);

		alert.show();
	}

	/**
	 * Display an alert to ask user a confirmation before exit the app.
	 *
	 * @param ctx where the dialog is displayed.
	 * @param onConfirmListener action implementation for confirmation.
	 */
	public static void exitApp(final Context ctx, final DialogInterface.OnClickListener onConfirmListener) {
		Dialog alert;

		alert =
				makeChoiceDialog(ctx, IceFoxUtils.getString(R.string.mob_voyage_global_controls_title_alert_exit_app, ctx),
						IceFoxUtils.getString(R.string.mob_voyage_global_controls_text_alert_exit_app, ctx),
						IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_confirm, ctx), onConfirmListener,
						IceFoxUtils.getString(R.string.mob_voyage_global_controls_button_cancel, ctx), sOnClickCancel);

		alert.show();
	}
}
