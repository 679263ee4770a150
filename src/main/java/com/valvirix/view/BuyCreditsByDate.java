/*
 * Collects a date in three separate fields for year, month and day, validates it, and sends a
 * request tagged scd whose second part is the date joined into one digit string. TextWatchers
 * check each field as it is typed: an out-of-range value opens a non-cancelable alert whose OK
 * clears that field, and a complete valid value moves focus forward. Key listeners move focus back
 * one field when Delete is pressed in an empty field. responseReceiver handles a reply broadcast
 * only while awaitingResponse is true, then shows either a popup or a toast. Back is handled in
 * onKeyDown so that it closes an open help overlay before the screen.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PopupDialog;
import com.valvirix.ayandeh.R;

import java.util.regex.Pattern;

import widget.EditText;
import widget.TextView;

public class BuyCreditsByDate extends BaseActivity
{

	static final Pattern DATE_PATTERN = Pattern.compile("[0-9]{4}[/][0-9]{2}[/][0-9]{2}");

	private ActionBar actionBar;
	private ProgressDialog progressDialog;

	/**
	 * Starts true; the receiver sets it to false on its first delivery, so only the first
	 * broadcast is handled and any later one is ignored.
	 */
	private boolean awaitingResponse = true;
	EditText yearField;

	EditText monthField;

	EditText dayField;

	private FrameLayout rootLayout;

	private RelativeLayout contentView;

	private LinearLayout helpView;

	/**
	 * Kept as a field so the anonymous TextWatcher classes can pass the activity, not themselves,
	 * to AlertDialog.Builder.
	 */
	final Context activity = this;

	private boolean helpShown = false;

	/**
	 * Reads the "message" extra and keeps the text before the first '~'. If the character at index
	 * 3 is '0', a success popup is shown. Otherwise, the text after the first '1' is looked up in
	 * MessageCatalog and shown as a toast. For "ab2145", index 3 is '1', the first '1' is at index
	 * 3, and "45" is looked up. A message shorter than 4 characters throws at charAt, and the
	 * catch block only prints the stack trace.
	 */
	private BroadcastReceiver responseReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (awaitingResponse)
			{
				awaitingResponse = false;
				progressDialog.dismiss();
				String rawMessage = intent.getStringExtra("message");

				String message = rawMessage.replaceAll("^\"|\"$", "");
				// Without a '~' the whole raw message is kept; with "ab0x~rest", the text checked
				// is "ab0x".
				String[] lines = rawMessage.split("~");
				if (lines != null)
				{
					message = lines[0];
				}
				try
				{
					if (message.charAt(3) == '0')
					{
						PopupDialog popDialog = new PopupDialog(BuyCreditsByDate.this);

						popDialog.showMessages(getApplicationContext().getString(R.string.buyCreditByDate), new String[]
						{ getApplicationContext().getString(R.string.scd_a) });
						popDialog.show();
					}
					else
					{
						message = MessageCatalog.getMessage(message.substring(message.indexOf("1") + 1, message.length()));
						Toast.makeText(getApplicationContext(), message, 2000).show();
					}

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
		}
	};

	/**
	 * Checks run in order: all three fields empty, then year, month and day; the first failure
	 * shows its dialog and returns false. The year needs 4 characters and a value from 1350 to
	 * 1490, the month 1 to 12 and the day 1 to 31. An empty year alone fails on the length test
	 * before Integer.valueOf runs, so it gets the year error. For example, 1400/13/05 gives the
	 * month error.
	 */
	private boolean validateDate()
	{
		boolean ok = false;

		if (yearField.getText().length() == 0 && monthField.getText().length() == 0 && dayField.getText().length() == 0)
		{
			MessageDialog h = new MessageDialog(this, getString(R.string.error), getString(R.string.enterDate));
			h.prepare();
			h.show();

		}
		else if (yearField.getText().length() < 4 || Integer.valueOf(yearField.getText().toString()).intValue() < 1350
				|| Integer.valueOf(yearField.getText().toString()).intValue() > 1490)
		{
			MessageDialog h = new MessageDialog(this, getString(R.string.error), getString(R.string.invalid_year));
			h.prepare();
			h.show();
		}
		else if (monthField.getText().length() < 1 || Integer.valueOf(monthField.getText().toString()).intValue() < 1
				|| Integer.valueOf(monthField.getText().toString()).intValue() > 12)
		{
			MessageDialog h = new MessageDialog(this, getString(R.string.error), getString(R.string.invalid_month));
			h.prepare();
			h.show();
		}
		else if (dayField.getText().length() < 1 || Integer.valueOf(dayField.getText().toString()).intValue() < 1
				|| Integer.valueOf(dayField.getText().toString()).intValue() > 31)
		{
			MessageDialog h = new MessageDialog(this, getString(R.string.error), getString(R.string.invalid_day));
			h.prepare();
			h.show();
		}
		else
		{
			ok = true;
		}
		return ok;
	}

	private void setupActionBar()
	{
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		int icons[] =
		{ R.drawable.message2 };
		String items[] =
		{ getString(R.string.inbox) };

		actionBar.setMenu(items, icons, contentView);
		Intent[] intents =
		{ new Intent(BuyCreditsByDate.this, Inbox_Activity.class) };
		actionBar.setIntents(intents);

		actionBar.setHeaderText(getString(R.string.buyCreditByDate));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);

	}

	private void setupHelpButton()
	{
		ImageView helpButton = (ImageView) findViewById(R.id.help_icon);

		helpButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_buy_charge_by_date, rootLayout, false);
				rootLayout.addView(helpView, -1);
				helpView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						rootLayout.removeView(helpView);
						helpShown = false;
					}
				});
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		rootLayout = new FrameLayout(this);
		contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_buy_credits_by_date, rootLayout, false);
		rootLayout.addView(contentView, -1);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpButton();

		Button goButton = (Button) findViewById(R.id.buttonSend);

		yearField = (EditText) findViewById(R.id.edtDate1);
		monthField = (EditText) findViewById(R.id.edtDate2);
		dayField = (EditText) findViewById(R.id.edtDate3);

		yearField.setHint(getString(R.string.year));
		monthField.setHint(getString(R.string.month));
		dayField.setHint(getString(R.string.day));

		yearField.addTextChangedListener(new TextWatcher()
		{
			// Every edit of the year text reaches this check, and text that is not an integer is
			// ignored by the empty catch.
			public void afterTextChanged(Editable s)
			{
				try
				{
					int year = Integer.parseInt(s.toString());
					// Rejects values above 1490 and zero as they are typed, e.g. "1491" or "0000",
					// while partial input like "14" passes. Clearing the field from the dialog
					// leaves empty text, which fails to parse and is ignored, so the dialog does
					// not reopen.
					if (year > 1490 || year == 0)
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View customView = inflater.inflate(R.layout.custom_dialog, null);
						alertDialog.setView(customView);
						TextView _title = (TextView) customView.findViewById(R.id.title);
						TextView _message = (TextView) customView.findViewById(R.id.message);
						widget.Button _OKBtn = (widget.Button) customView.findViewById(R.id.OKBtn);
						_title.setText(getString(R.string.general_data_error));
						_message.setText(getString(R.string.invalid_year));
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								yearField.setText("");
								dialog.dismiss();
							}
						});
						AlertDialog alert = alertDialog.create();
						alert.show();

					}
				}
				catch (NumberFormatException e)
				{
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			// Moves focus to the month field once the year text is 4 characters long, nonzero and
			// at most 1392. For example, "1390" moves focus, while "139" and "1400" leave it in
			// place.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				try
				{
					int year = Integer.parseInt(s.toString());
					if (year <= 1392 && yearField.getText().toString().length() == 4)
					{
						if (year != 0)
						{
							monthField.requestFocus();
						}
					}
				}
				catch (NumberFormatException e)
				{
				}

			}
		});

		// Returning false lets the Delete key still reach the month field, so an empty month hands
		// focus back to the year.
		monthField.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{

				if (keyCode == KeyEvent.KEYCODE_DEL && monthField.getText().toString().length() == 0)
				{
					yearField.requestFocus();
				}

				return false;
			}

		});

		monthField.addTextChangedListener(new TextWatcher()
		{
			// Alerts when the month is above 12 or the text is exactly "00". A single "0" passes,
			// so the user can go on to type "05". OK clears the field, and the resulting empty
			// text fails to parse, so the alert does not reopen.
			public void afterTextChanged(Editable s)
			{
				try
				{
					int month = Integer.parseInt(s.toString());
					String textMonth = monthField.getText().toString();
					if (month > 12 || textMonth.equals("00"))
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View customView = inflater.inflate(R.layout.custom_dialog, null);
						alertDialog.setView(customView);
						TextView _title = (TextView) customView.findViewById(R.id.title);
						TextView _message = (TextView) customView.findViewById(R.id.message);
						widget.Button _OKBtn = (widget.Button) customView.findViewById(R.id.OKBtn);
						_title.setText(getString(R.string.general_data_error));
						_message.setText(getString(R.string.invalid_month));
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								monthField.setText("");
								dialog.dismiss();
							}
						});
						AlertDialog alert = alertDialog.create();
						alert.show();
					}

				}
				catch (NumberFormatException e)
				{
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			// Moves on to the day field only once the month has two characters, is at most 12 and
			// is not "00". For example, "07" moves focus, while "7" waits for a second digit.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				String textMonth = monthField.getText().toString();
				try
				{
					int month = Integer.parseInt(s.toString());
					if (month <= 12 && textMonth.length() == 2 && !textMonth.equals("00"))
					{
						dayField.requestFocus();
					}

				}
				catch (NumberFormatException e)
				{
				}

			}
		});

		// Delete in an empty day field sends focus back to the month; returning false leaves the
		// key event unconsumed.
		dayField.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{

				if (keyCode == KeyEvent.KEYCODE_DEL && dayField.getText().toString().length() == 0)
				{
					monthField.requestFocus();
				}

				return false;
			}

		});

		dayField.addTextChangedListener(new TextWatcher()
		{
			// Same rule as the month watcher, with a limit of 31: "32" or "00" opens the alert,
			// and OK clears the field. The day field has no auto-advance because its onTextChanged
			// is empty.
			public void afterTextChanged(Editable s)
			{
				try
				{
					int day = Integer.parseInt(s.toString());
					String textDay = dayField.getText().toString();
					if (day > 31 || textDay.equals("00"))
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View customView = inflater.inflate(R.layout.custom_dialog, null);

						alertDialog.setView(customView);

						TextView _title = (TextView) customView.findViewById(R.id.title);
						TextView _message = (TextView) customView.findViewById(R.id.message);
						widget.Button _OKBtn = (widget.Button) customView.findViewById(R.id.OKBtn);

						_title.setText(getString(R.string.general_data_error));
						_message.setText(getString(R.string.invalid_day));

						alertDialog.setCancelable(false);

						alertDialog.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{

								dayField.setText("");
								dialog.dismiss();

							}

						});

						AlertDialog alert = alertDialog.create();
						alert.show();

					}
				}
				catch (NumberFormatException e)
				{
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}
		});

		new AppDatabase(getApplicationContext()).getBankAccounts();

		// Nothing is sent unless validateDate passes, and that method shows its own error dialog
		// on failure.
		goButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (validateDate())
				{

					String entryCode = yearField.getText().toString();
					String month = monthField.getText().toString();
					String day = dayField.getText().toString();

					// The year is kept as typed, and month and day are left-padded to two digits.
					// Year 1402, month 5 and day 9 give "14020509"; two-digit entries are left
					// unchanged.
					entryCode = entryCode + (month.length() == 1 ? "0" + month : month) + (day.length() == 1 ? "0" + day : day);

					PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(BuyCreditsByDate.this);
					// Command order is tag, date string; silent mode is set on the builder before
					// buildRequest is called.
					String command[] =
					{ "scd", entryCode };
					paymentRequestBuilder.setSilent(true);
					paymentRequestBuilder.buildRequest(command, BuyCreditsByDate.this, true);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnVal = false;

		// When Back is pressed while the help overlay is shown, only the overlay is removed and
		// super is skipped, so the screen stays open; every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && helpShown)
		{
			rootLayout.removeView(helpView);
			helpShown = false;

		}
		else
		{
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}
}
