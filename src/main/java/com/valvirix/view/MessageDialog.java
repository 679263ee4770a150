package com.valvirix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.menu.MainMenu;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

/**
 * The app's message box (layout custom_dialog): a title, a message and OK / Cancel buttons. Each
 * use picks one mode before show(); a new dialog is a notice whose OK dismisses it (prepare()).
 */
public class MessageDialog extends Dialog {
	protected Button okButton;
	protected Button cancelButton;
	protected ProgressBar progressBar;
	protected ImageView tickView;

	public MessageDialog(Context context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		okButton = (Button) findViewById(R.id.OKBtn);
		cancelButton = (Button) findViewById(R.id.CancelBtn);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		tickView = (ImageView) findViewById(R.id.tick);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.message)).setText(message);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		prepare();
	}

	/**
	 * ResponseResult's form: success picks the success or failure image, shown when showTick is
	 * set; twoButtons shows Cancel beside OK.
	 */
	public MessageDialog(Context context, String title, String message, boolean success, boolean twoButtons,
			boolean showTick) {
		this(context, title, message);
		if (showTick) {
			tickView.setImageResource(success ? R.drawable.tick_success : R.drawable.tick_failure);
			tickView.setVisibility(View.VISIBLE);
		}
		cancelButton.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
	}

	/** A notice with one OK that dismisses it. */
	public void prepare() {
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** OK and Cancel: OK runs the listener and then dismisses; Cancel dismisses. */
	public void setOnConfirmListener(final View.OnClickListener listener) {
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dismiss();
			}
		});
	}

	/** One OK; closing the dialog, by OK or by Back, finishes the activity. */
	public void prepareWithExit(final Activity activity) {
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.finish();
			}
		});
		finishOnCancel(activity);
	}

	/** One OK that starts next and then finishes the activity. */
	public void prepareWithExit(final Activity activity, final Intent next) {
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.startActivity(next);
				activity.finish();
			}
		});
	}

	/** A spinner and no buttons; a touch outside does not close it. */
	public void setProgressMode() {
		hideButtons();
		progressBar.setVisibility(View.VISIBLE);
		setCanceledOnTouchOutside(false);
	}

	/** The message alone, without buttons; the caller closes it. */
	public void hideButtons() {
		okButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * The two-button result of a step-1 or duplicate-warning response. OK continues: for
	 * "Save_Frequently_Used_Number" it opens AddFrequentlyUsedNumberActivity with the number from
	 * the activity's intent, otherwise the stored second step of the command, if any. Cancel drops
	 * the command's stored step-1 data. Either way the activity finishes.
	 */
	public void setCommand(final Activity activity, final String command) {
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent next;
				if ("Save_Frequently_Used_Number".equals(command)) {
					Intent result = activity.getIntent();
					next = new Intent(activity, AddFrequentlyUsedNumberActivity.class);
					next.putExtra("number", result.getStringExtra("FIELD_TO_SAVE"));
					next.putExtra("name", result.getStringExtra("FIELD_TO_SAVE_NAME"));
					next.putExtra("numberType", result.getStringExtra("FIELD_TO_SAVE_TYPE"));
					next.putExtra("isNew", "true");
					next.putExtra("isMine", 0);
				} else {
					next = command == null ? null : MainMenu.pendingStep(activity, command);
				}
				if (next != null)
					activity.startActivity(next);
				activity.finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				discardStep(activity, command);
				activity.finish();
			}
		});
		finishOnCancel(activity);
	}

	/** OK opens the download of the offered version and finishes; Cancel finishes. */
	public void setVersionLink(final Activity activity, final String version) {
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.apkUrl(version))));
				activity.finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.finish();
			}
		});
		finishOnCancel(activity);
	}

	private void finishOnCancel(final Activity activity) {
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
	}

	/** Deletes the step-1 data a command's answer stored, so it can no longer be resumed. */
	private static void discardStep(Context context, String command) {
		if (command == null)
			return;
		AppDatabase database = new AppDatabase(context);
		if (command.equals("pg1"))
			database.deleteCardBill();
		else if (command.equals("pg4"))
			database.deleteAccBill();
		else if (command.equals("sp1"))
			database.deleteCardSpecialPayment();
		else if (command.equals("tm1"))
			database.deleteTransferMobile();
		else if (command.equals("il1"))
			database.deleteInterLoan();
		else if (command.equals("ln1"))
			database.deleteFacilityInstallment();
		else if (command.equals("tn6") || command.equals("ps1"))
			database.deletePayaTransfer();
		else if (command.equals("ct1") || command.equals("cq1"))
			database.deleteTransferCard();
		else if (command.equals("tn1") || command.equalsIgnoreCase("pl1") || command.equals("tq1"))
			database.deleteTransferOther();
		else if (command.equals("ct3") || command.equals("cq3"))
			database.deleteTransferCardCard();
		else if (command.equals("bc1"))
			database.deleteLca();
	}
}
