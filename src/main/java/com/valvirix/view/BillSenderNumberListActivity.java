/*
 * Screen listing saved bill senders in a ListView backed by BillSenderNumberAdapter. A plus icon
 * opens BillSenderNumberDetailActivity, and a long press opens a context menu whose delete item
 * removes the chosen sender from AppDatabase. The adapter is notified after a delete and again on
 * every onResume, so the list is refreshed when the detail screen saves a sender and finishes.
 * Help works like the detail screen: an overlay is added over the root FrameLayout, and isHelpOn
 * lets back close it first.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.com.isc.adapter.BillSenderNumberAdapter;
import com.com.isc.model.BillSender;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

public class BillSenderNumberListActivity extends BaseActivity {
	/**
	 * Views
	 */
	private ActionBar actionBar;
	private FrameLayout rootLayout;
	private LinearLayout help;
	private ListView billSenderNumbers;
	private BillSenderNumberAdapter numbersAdapter;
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

		// The root FrameLayout holds the list layout and, while help is shown, the overlay added
		// on top of it.
		rootLayout = new FrameLayout(this);
		/**
		 * Set bill sender number layout
		 */
		LayoutInflater inflater = getLayoutInflater();
		final RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.activity_bill_sender_number_list, rootLayout, false);
		rootLayout.addView(rl, -1);
		setContentView(rootLayout);
		getActionBarFromXML();
		setupHelp();
		setupAdd();
		setupNumberList();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info carries the adapter position of the long-pressed row, and
		// getItemAtPosition turns that position into the BillSender to act on; items other than
		// delete go to the default handling.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		final int index = info.position;
		BillSender sender = (BillSender) billSenderNumbers.getItemAtPosition(index);
		switch (item.getItemId()) {
		case R.id.menu_delete_bill_sender_number:
			deleteSenderNumber(sender);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bill_sender_number_menu, menu);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		BillSender sender = (BillSender) billSenderNumbers.getItemAtPosition(info.position);
		String name = sender.getName();
		String number = sender.getNumber();
		// The header shows the sender's name and number on two lines, for example "Water" and then
		// "9121234567", joined by the platform line separator.
		menu.setHeaderTitle(name + System.getProperty("line.separator") + number);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * The row is removed from the database first, and the adapter is notified afterwards so the
	 * list is redrawn without it.
	 */
	private void deleteSenderNumber(BillSender sender) {
		db.deleteBillSender(sender);
		numbersAdapter.notifyDataSetChanged();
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
				help = (LinearLayout) getLayoutInflater().inflate(R.layout.help_bill_sender_number_list,
						rootLayout, false);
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

	private void setupAdd() {

		ImageView addIcon = (ImageView) findViewById(R.id.plus_icon);
		/**
		 * Set visible
		 */
		addIcon.setVisibility(View.VISIBLE);

		addIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BillSenderNumberListActivity.this,
						BillSenderNumberDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setupNumberList() {

		billSenderNumbers = (ListView) findViewById(R.id.bill_sender_numbers);
		numbersAdapter = new BillSenderNumberAdapter(BillSenderNumberListActivity.this);
		billSenderNumbers.setAdapter(numbersAdapter);
		// Registering the list is what makes a long press on a row call onCreateContextMenu with
		// that row's position.
		registerForContextMenu(billSenderNumbers);

	}

	@Override
	public void onBackPressed() {
		if (isHelpOn) {
			rootLayout.removeView(help);
			isHelpOn = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate has created numbersAdapter, and again each time the screen returns,
		// for example after the detail screen saves a sender and finishes.
		numbersAdapter.notifyDataSetChanged();
	}
}
