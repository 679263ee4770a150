/*
 * Screen for adding one bill sender: the user types a name and a number and taps create. Once both
 * fields are non-empty, the number is stripped of its country or trunk prefix, saved through
 * AppDatabase, and the activity finishes. A help overlay can be laid over the form from the help
 * icon, and isHelpOn records whether it is shown so that back closes the overlay before leaving
 * the screen. onCreate must set the content view before getActionBarFromXML, setupHelp and
 * setupInputs run, because each of them looks views up with findViewById.
 */
package com.valvirix.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.com.isc.model.BillSender;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import widget.LetterDigitSpaceEditText;

public class BillSenderNumberDetailActivity extends BaseActivity {

	/**
	 * Views
	 */
	private ActionBar actionBar;
	private FrameLayout rootLayout;
	private LinearLayout help;
	private LetterDigitSpaceEditText billSenderName;
	private EditText billSenderNumber;
	/**
	 * Holds the state of the help Layout
	 */
	private boolean isHelpOn = false;
	/**
	 * Data Access Object
	 */
	private AppDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * Get reference to DB
		 */
		db = new AppDatabase(this);

		// The form is wrapped in a FrameLayout so the help overlay can later be added on top of it
		// as a sibling and removed again without touching the form.
		rootLayout = new FrameLayout(this);
		/**
		 * Set bill sender number detail layout
		 */
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.activity_bill_sender_number_detail, rootLayout, false);
		rootLayout.addView(rl, -1);
		setContentView(rootLayout);
		getActionBarFromXML();
		setupHelp();
		setupInputs();
	}

	private void getActionBarFromXML() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setBackState(true);
		actionBar.setActivity(this);
		actionBar.setOptionState(false);
		actionBar.setHeaderText(getString(R.string.bill_sender_numbers));
	}

	private void setupHelp() {

		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);

		helpIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isHelpOn = true;
				help = (LinearLayout) getLayoutInflater().inflate(R.layout.help_bill_sender_number_detail,
						rootLayout, false);
				// Index -1 appends the overlay as the last child, so it is drawn above the form.
				rootLayout.addView(help, -1);
				/**
				 * When content is touched,remove the layout
				 */
				help.findViewById(R.id.content).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rootLayout.removeView(help);
						isHelpOn = false;
					}

				});
			}
		});
	}

	private void setupInputs() {
		billSenderName = (LetterDigitSpaceEditText) findViewById(R.id.bill_sender_name);
		billSenderNumber = (EditText) findViewById(R.id.bill_sender_number);
		setupCreateButton();
	}

	private void setupCreateButton() {

		Button create = (Button) findViewById(R.id.create_bill_sender_number);

		create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateFields()) {
					BillSender bs = new BillSender();
					/**
					 * Set a name for the Number
					 */
					bs.setName(billSenderName.getText().toString());
					/**
					 * Bill sender number normalization
					 */
					String BSNumber = billSenderNumber.getText().toString();
					// Order matters: "0098" is tested before the bare "0" case, otherwise
					// "00989121234567" would lose only one zero and become "0989121234567".
					// Traces: "+989121234567" and "09121234567" both become "9121234567", and a
					// number with none of these prefixes is saved as typed.
					if (BSNumber.startsWith("+98")) {
						BSNumber = BSNumber.substring(3, BSNumber.length());
					} else if (BSNumber.startsWith("0098")) {
						BSNumber = BSNumber.substring(4, BSNumber.length());
					} else if (BSNumber.startsWith("0")) {
						BSNumber = BSNumber.substring(1, BSNumber.length());
					}
					bs.setNumber(BSNumber);
					db.saveBillSender(bs);
					finish();
				}
			}
		});
	}

	/**
	 * Checks only that both fields hold at least one character; on failure it shows an error
	 * dialog and returns false, so the create handler saves nothing and the form stays open.
	 */
	private boolean validateFields() {
		if (billSenderName.getText().length() == 0 || billSenderNumber.getText().length() == 0) {
			MessageDialog md = new MessageDialog(BillSenderNumberDetailActivity.this,
					getString(R.string.error), getString(R.string.fill_all_fields));
			md.prepare();
			md.show();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// While the overlay is shown, back only removes it; otherwise the normal back behaviour
		// closes the screen.
		if (isHelpOn) {
			rootLayout.removeView(help);
			isHelpOn = false;
		} else {
			super.onBackPressed();
		}
	}
}
