/*
 * Shows a confirmation screen where the user picks one card from a comma-separated list passed in
 * the launching intent, enters its PIN and sends a request tagged bc2. All widgets and listeners
 * are wired in onCreate, and only when the intent carries extras. Both Cancel and OK open a fresh
 * AppDatabase, call deleteLca and close it; only Cancel also finishes the activity. A help overlay
 * uses the same stacked FrameLayout pattern, and onKeyDown checks for it before passing the Back
 * key on.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class BlockCardConfirmation extends BaseActivity
{
	/**
	 * Filled from the cardsToBlock extra; its selected text is the card value sent with the
	 * request.
	 */
	private Spinner cardSpinner = null;
	private EditText pinField;

	private String title;

	private FrameLayout rootLayout;

	private LinearLayout helpView;

	private boolean helpShown = false;

	/**
	 * Holds the card chosen at the moment OK passed validation.
	 */
	protected String selectedCard;

	/**
	 * Returns false and shows an error dialog when the PIN is shorter than 4 characters. For
	 * example, "12" gives false, while "1234" gives true with no dialog.
	 */
	private boolean validatePin()
	{
		boolean done = true;
		if (pinField.getText().length() < 4)
		{
			done = false;
			MessageDialog h = new MessageDialog(this, getString(R.string.error), getString(R.string.cardFirstPinLengthErr));
			h.prepare();
			h.show();
		}

		return done;
	}

	private void setupActionBar()
	{
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);

		actionBar.setHeaderText(title);
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
		actionBar.setOptionState(false);

		actionBar.setHeaderText(getString(R.string.LostCardAnnouncebyAccount));
	}

	private void setupHelpButton()
	{
		ImageView helpButton = (ImageView) findViewById(R.id.help_icon);

		// Each tap inflates a new overlay on top of the content, and tapping that overlay removes
		// it and clears helpShown.
		helpButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_block_card_by_account_confirmation, rootLayout,
						false);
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
		RelativeLayout content = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_block_card_by_account_confirmation,
				rootLayout, false);
		rootLayout.addView(content, -1);
		setContentView(rootLayout);

		Intent intent = getIntent();
		// Without extras, the spinner stays empty and neither button gets a listener; only the
		// action bar and help button are set up.
		if (intent.getExtras() != null)
		{

			title = intent.getStringExtra("title");
			String cards = intent.getStringExtra("cardsToBlock");

			cardSpinner = (Spinner) findViewById(R.id.spinnerCardList);
			ArrayList<String> cardList = new ArrayList<String>();
			// StringTokenizer returns no empty tokens, so "1111,,2222" yields two spinner entries,
			// not three.
			StringTokenizer spinnerText = new StringTokenizer(cards, ",");
			while (spinnerText.hasMoreTokens())
			{
				cardList.add(spinnerText.nextToken());
			}

			FontArrayAdapter serviceDataAdapter = new FontArrayAdapter(BlockCardConfirmation.this, R.layout.spinner_item, cardList);
			serviceDataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			cardSpinner.setAdapter(serviceDataAdapter);

			pinField = (EditText) findViewById(R.id.cardPin1text);
			TextView message = (TextView) findViewById(R.id.message);
			Button cancelButton = (Button) findViewById(R.id.btn_cancel);

			cancelButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Cancel clears the records behind deleteLca and closes its own AppDatabase
					// instance before leaving the screen.
					AppDatabase dataManager = new AppDatabase(getApplicationContext());
					dataManager.deleteLca();
					dataManager.close();
					finish();
				}
			});

			Button okButton = (Button) findViewById(R.id.btn_ok);

			okButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// When validation fails, validatePin has already shown its dialog and nothing
					// is sent.
					if (validatePin())
					{
						selectedCard = cardSpinner.getSelectedItem().toString();

						PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(BlockCardConfirmation.this);
						// Command order is tag, selected card, PIN. Once the request is built,
						// deleteLca runs and the activity stays open.
						String command[] =
						{ "bc2", selectedCard, pinField.getText().toString() };
						paymentRequestBuilder.setSilent(true);
						paymentRequestBuilder.buildRequest(command, BlockCardConfirmation.this, true);
						AppDatabase dataManager = new AppDatabase(getApplicationContext());
						dataManager.deleteLca();
						dataManager.close();

					}

				}
			});

		}

		setupActionBar();
		setupHelpButton();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnVal = false;

		// When Back is pressed while the overlay is shown, only the overlay is removed and super
		// is skipped, so the activity is not closed; any other key goes to super.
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
