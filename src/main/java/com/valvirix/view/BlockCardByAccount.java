/*
 * Lets the user pick one of the stored bank accounts and submit a card-blocking request together
 * with a password and a card PIN. onCreate puts the inflated screen inside a FrameLayout root, so
 * a help overlay can later be stacked on top of it. The action bar and help button are set up only
 * after setContentView, because both look up their views by id. The helpShown flag is shared by
 * the help handlers and onBackPressed, so Back first closes an open overlay. The send handler
 * checks field lengths, maps the chosen account label to its code, and passes a four-part command
 * to PaymentRequestBuilder.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.com.isc.data.AccountUtils;
import com.com.isc.entity.Account;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class BlockCardByAccount extends BaseActivity
{
	/**
	 * Both fields are read only when Send is tapped, and each must hold at least 4 characters
	 * before a request is built.
	 */
	private EditText passwordField;
	private EditText cardPinField;

	/**
	 * Used only in onCreate, to load the accounts that fill the spinner.
	 */
	private AppDatabase dataManager = null;
	private Spinner accountSpinner = null;

	/**
	 * Parent of the content view and of any help overlay; a view added later draws above the views
	 * added before it.
	 */
	private FrameLayout rootLayout;

	private RelativeLayout contentView;

	private LinearLayout helpView;

	/**
	 * True while a help overlay is attached to rootLayout; onBackPressed reads it to decide
	 * whether Back closes the overlay or the screen.
	 */
	private boolean helpShown = false;

	private ActionBar actionBar;

	/**
	 * The items, icons and intents arrays are parallel, so index 0 of each together makes the
	 * single Inbox menu entry.
	 */
	private void setupActionBar()
	{
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		int icons[] =
		{ R.drawable.message2 };
		String items[] =
		{ getString(R.string.inbox) };

		actionBar.setMenu(items, icons, contentView);
		Intent[] intents =
		{ new Intent(BlockCardByAccount.this, Inbox_Activity.class) };
		actionBar.setIntents(intents);

		actionBar.setHeaderText(getString(R.string.LostCardAnnouncebyAccount));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);

	}

	private void setupHelpButton()
	{
		ImageView helpButton = (ImageView) findViewById(R.id.help_icon);

		// Each tap inflates a new overlay and appends it at index -1, the end of the child list,
		// so it draws on top; tapping the overlay removes it again.
		helpButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_block_card_by_account, rootLayout, false);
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
	public void onBackPressed()
	{
		// While the overlay is shown, Back only removes it and the activity stays open.
		if (helpShown)
		{
			rootLayout.removeView(helpView);
			helpShown = false;
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		rootLayout = new FrameLayout(this);
		contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_block_card_by_account, rootLayout, false);
		rootLayout.addView(contentView, -1);
		setContentView(rootLayout);
		setupActionBar();
		setupHelpButton();

		dataManager = new AppDatabase(getApplicationContext());
		ArrayList<Account> accounts = dataManager.getBankAccounts();

		// The items array has one label per account, in the order the database returns them, so
		// spinner positions match the accounts list. With no accounts the spinner is empty, and
		// the null check in the send handler stops the request.
		String[] items = new String[accounts.size()];
		int counter = 0;

		for (Account accountBean : accounts)
		{
			items[counter] = accountBean.getAccountNumber();
			counter++;
		}

		accountSpinner = (Spinner) findViewById(R.id.spinnerAccountList);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);

		passwordField = (EditText) findViewById(R.id.editTextPassword);
		cardPinField = (EditText) findViewById(R.id.cardPin1text);

		Button sendButton = (Button) findViewById(R.id.btnSend);

		sendButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The checks run in order, and the first failure shows its dialog and ends the
				// click. For example, a 3-character password gives the password error even if the
				// PIN is also short.
				if (passwordField.getText().length() < 4)
				{
					MessageDialog h = new MessageDialog(BlockCardByAccount.this, getString(R.string.error), getString(R.string.passlenghtfa));
					h.prepare();
					h.show();
				}
				else if (cardPinField.getText().length() < 4)
				{
					MessageDialog h = new MessageDialog(BlockCardByAccount.this, getString(R.string.error), getString(R.string.cardFirstPinLengthErr));
					h.prepare();
					h.show();
				}
				else
				{
					String password = passwordField.getText().toString();
					String pin1 = cardPinField.getText().toString();
					// The spinner shows account numbers, so the chosen label is mapped to the
					// account's code here.
					if (accountSpinner.getSelectedItem() == null)
					{
						return;
					}
					String accountNumber = AccountUtils.getAccountCode(BlockCardByAccount.this, accountSpinner.getSelectedItem().toString());

					PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(BlockCardByAccount.this);
					// Command order is tag, account code, password, PIN; silent mode is set on the
					// builder before buildRequest is called.
					String command[] =
					{ "bc1", accountNumber, password, pin1 };
					paymentRequestBuilder.setSilent(true);
					paymentRequestBuilder.buildRequest(command, BlockCardByAccount.this, true);
				}
			}
		});

	}
}
