/*
 * Lists stored inbox messages filtered by a category spinner and lets the user reopen or delete
 * each one. The spinner's selection listener calls refreshList. refreshList fills the shared items
 * list from the repository by command codes and gives HistoryAdapter an array of their times. Rows
 * read items by position, so items must always match the array the current adapter was built from.
 * Tapping a charge receipt saves reference, and sendReply sends it to the number that
 * onActivityResult reads from a returned contact URI.
 */
package com.valvirix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.model.Branch2;
import com.com.isc.model.PaymentRequest;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.BranchRepository;
import com.com.isc.util.NetworkUtils;
import com.com.isc.core.communication.ResponseHandler;
import com.valvirix.ayandeh.R;

import java.util.List;

public class Inbox_Activity extends BaseActivity2 {
	final Context context = this;
	BranchRepository accountHelper;
	ActionBar actionBar;
	/**
	 * Holds the SMS text of the last charge receipt opened from a row; it stays null until such a
	 * row has been tapped.
	 */
	private String reference;
	/**
	 * Rows currently listed, in the same order as the adapter's time array; refreshList replaces
	 * it, and getView and the row listeners read it by position.
	 */
	protected List<Branch2> items;

	private Spinner s = null;
	private Spinner spinner = null;
	private String[] array_spinner;

	private FrameLayout rootLayout;
	private LinearLayout helpLayer;
	/**
	 * True while the help overlay sits on top of rootLayout; onKeyDown checks it so the back key
	 * closes the overlay first.
	 */
	private boolean helpShown = false;

	/**
	 * Localized spinner labels set in onCreate; refreshList picks its query by comparing the
	 * selected spinner text against them, so they must be set before the first selection event.
	 */
	private String allLabel;
	private String billLabel;
	private String chargeLabel;
	private String transferLabel;
	private String cashFlowLabel;
	private String balanceLabel;
	Activity activity = this;

	/**
	 * Labels are tried in the order all, balance, cash flow, transfer, charge, bill, and only bill
	 * ignores case. Several codes are merged by appending each search result to the first, so the
	 * charge view lists "sca" rows, then "scc", then "sci". If the text matches no label, items
	 * and the adapter are left as they were.
	 */
	private void refreshList() {
		if (spinner.getSelectedItem().toString().equals(allLabel)) {
			items = accountHelper.getAll();
			String[] names = new String[items.size()];
			int i = 0;
			for (Branch2 item : items) {
				names[i] = item.getTime();
				i++;
			}
			setListAdapter(new HistoryAdapter(this, R.layout.history_list_item, names));
		} else if (spinner.getSelectedItem().toString().equals(balanceLabel)) {
			items = accountHelper.search("bal");
			String[] names = new String[items.size()];
			int i = 0;
			for (Branch2 item : items) {
				names[i] = item.getTime();
				i++;
			}
			setListAdapter(new HistoryAdapter(this, R.layout.history_list_item, names));
		} else if (spinner.getSelectedItem().toString().equals(cashFlowLabel)) {
			items = accountHelper.search("trn");
			String[] names = new String[items.size()];
			int i = 0;
			for (Branch2 item : items) {
				names[i] = item.getTime();
				i++;
			}
			setListAdapter(new HistoryAdapter(this, R.layout.history_list_item, names));
		} else if (spinner.getSelectedItem().toString().equals(transferLabel)) {
			items = accountHelper.search("tn5");
			// Appended in this fixed order, so transfer rows come grouped by code rather than
			// interleaved across codes.
			items.addAll(accountHelper.search("tn0"));
			items.addAll(accountHelper.search("tn1"));
			items.addAll(accountHelper.search("tn2"));
			items.addAll(accountHelper.search("tn3"));
			items.addAll(accountHelper.search("tn4"));
			items.addAll(accountHelper.search("ct2"));
			items.addAll(accountHelper.search("ct1"));
			items.addAll(accountHelper.search("ct3"));
			items.addAll(accountHelper.search("ct4"));
			items.addAll(accountHelper.search("tm1"));
			items.addAll(accountHelper.search("tm2"));
			String[] names = new String[items.size()];
			int i = 0;
			for (Branch2 item : items) {
				names[i] = item.getTime();
				i++;
			}

			setListAdapter(new HistoryAdapter(this, R.layout.history_list_item, names));
		} else if (spinner.getSelectedItem().toString().equals(chargeLabel)) {
			items = accountHelper.search("sca");
			items.addAll(accountHelper.search("scc"));
			items.addAll(accountHelper.search("sci"));
			String[] names = new String[items.size()];
			int i = 0;
			for (Branch2 item : items) {
				names[i] = item.getTime();
				i++;
			}
			setListAdapter(new HistoryAdapter(this, R.layout.history_list_item, names));
		} else if (spinner.getSelectedItem().toString().equalsIgnoreCase(billLabel)) {
			items = accountHelper.search("pgs");
			items.addAll(accountHelper.search("pg5"));
			items.addAll(accountHelper.search("pg2"));
			items.addAll(accountHelper.search("pg4"));
			items.addAll(accountHelper.search("pg1"));

			String[] names = new String[items.size()];
			int i = 0;
			for (Branch2 item : items) {
				names[i] = item.getTime();
				i++;
			}
			setListAdapter(new HistoryAdapter(this, R.layout.history_list_item, names));
		}
	}

	public class HistoryAdapter extends ArrayAdapter<String> {
		private View row;

		public HistoryAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Reuses convertView when given and caches its two TextViews in a ViewHolder tag, so
		 * findViewById runs only on newly inflated rows. The code text is whatever
		 * ResponseHandler.setCommand returns for the item's code, and the name text is the item's
		 * time.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			row = convertView;
			final ResponseHandler responseHandler = new ResponseHandler(context, false);

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.history_list_item, parent, false);
				ViewHolder wrapper = new ViewHolder();
				wrapper.codeView = (TextView) row.findViewById(R.id.branch_list_item_code);
				wrapper.nameView = (TextView) row.findViewById(R.id.branch_list_item_name);

				row.setTag(wrapper);
			}
			ViewHolder wrapper = (ViewHolder) row.getTag();
			wrapper.codeView.setText(responseHandler.setCommand(items.get(position).getCode()));
			wrapper.nameView.setText(items.get(position).getTime());

			// A long press asks for confirmation and deletes the message by its id. It then calls
			// refreshList, because otherwise items would keep the deleted row and later positions
			// would point at stale entries.
			row.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					MessageDialog messageDialog = new MessageDialog(context, getString(R.string.remove_message),
							getString(R.string.do_you_want_remove_message));
					messageDialog.setOnConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = items.get(position).getId();
							new AppDatabase(context).deleteInboxMessage(id);
							messageDialog.dismiss();
							refreshList();
						}
					});
					messageDialog.show();
					return true;
				}
			});

			// Replays the stored response through a new ResponseHandler and picks one of three
			// outcomes. Status "0" with command "gtl" shows nothing. Status "0" with "scc" or
			// "sca" while the charge receipt dialog is enabled shows a ResponseDialog and saves
			// the SMS text into reference. Any other result shows a MessageDialog with the
			// handler's title and message.
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ResponseHandler responseHandler = new ResponseHandler(context, false, true);
					responseHandler.processResponse(items.get(position).getResponse(), true, null);
					if ("0".equals(responseHandler.getStatus()) && "gtl".equals(responseHandler.getCommand())) {
						// no dialog for a successful gtl response
					} else if ("0".equals(responseHandler.getStatus())
							&& ("scc".equals(responseHandler.getCommand()) || "sca".equals(responseHandler.getCommand()))
							&& AppConfig.isChargeReceiptDialogEnabled()) {
						reference = responseHandler.getSmsMessage();
						ResponseDialog responseDialog = new ResponseDialog(activity, responseHandler.getTitle(),
								responseHandler.getMessage(), responseHandler.getSmsMessage());
						responseDialog.attachActivity(activity);
						responseDialog.show();
					} else {
						MessageDialog messageDialog = new MessageDialog(context, responseHandler.getTitle(),
								responseHandler.getMessage());
						messageDialog.prepare();
						messageDialog.show();
					}
				}
			});

			return row;
		}
	}

	static class ViewHolder {
		TextView nameView;
		TextView codeView;
	}

	/**
	 * Left empty because each row carries its own click listener set in getView.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	private void initActionBar() {
		actionBar = (ActionBar) findViewById(R.id.view);
		actionBar.setHeaderText(this.getApplicationContext().getString(R.string.inbox));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
		actionBar.setOptionState(false);
	}

	/**
	 * Each tap on the help icon inflates a help overlay over the content inside rootLayout;
	 * tapping the overlay removes it and clears helpShown.
	 */
	private void initHelpButton() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				helpShown = true;
				helpLayer = (LinearLayout) getLayoutInflater().inflate(R.layout.help_inbox, rootLayout, false);
				rootLayout.addView(helpLayer, FrameLayout.LayoutParams.MATCH_PARENT);

				helpLayer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpLayer);
						helpShown = false;
					}
				});
			}
		});

	}

	/**
	 * Strips whitespace, then every non-word character, before sending reference to the number;
	 * for example "+1 (555) 010-2000" becomes "15550102000".
	 */
	public void sendReply(int order, final String telNumber) {
		PaymentRequest request = new PaymentRequest(context, this);
		String MobileNumber = telNumber.replaceAll("\\s", "");
		String Mobilfse = MobileNumber.replaceAll("\\W", "");
		request.sendRequest(reference, false, Mobilfse, true);
	}

	/**
	 * Reads the number and its type from the first row of the returned URI and passes them to
	 * sendReply, closing the cursor in finally even if the query or read throws. A result with no
	 * Intent finishes the activity, while a missing URI or an empty cursor does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Cursor c = null;

				try {
					c = this.getContentResolver().query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE }, null, null,
							null);

					if (c != null && c.moveToFirst()) {
						String number = c.getString(0);
						int type = c.getInt(1);
						sendReply(type, number);
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = this;

		super.onCreate(savedInstanceState);
		NetworkUtils.setHasNewMessage(context, false);
		// The content is wrapped in a bare FrameLayout so the help overlay can be added on top of
		// it later.
		rootLayout = new FrameLayout(this);
		FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.inbox_activty, rootLayout, false);
		rootLayout.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);
		initActionBar();
		initHelpButton();
		spinner = (Spinner) findViewById(R.id.my_spinner);

		allLabel = getString(R.string. all);
		balanceLabel = getString(R.string. account_balance);
		cashFlowLabel = getString(R.string. account_cash_flow);
		transferLabel = getString(R.string. moneyTransfer);
		chargeLabel = getString(R.string. buyCharge);
		billLabel = getString(R.string. billPayment);

	// With charge omitted or unavailable there are five entries without charge. Otherwise the
	// basic edition gets four, dropping both charge and bill, and any other case gets all six. The
	// first check wins, so a basic edition with charge omitted still lists bill.
	if(AppConfig .isChargeOmitted ()||AppConfig.isChargeUnavailable())
		array_spinner = new String[] { allLabel, balanceLabel,cashFlowLabel, transferLabel, billLabel};
		else if (AppConfig.isBasicEdition())
			array_spinner = new String[] { allLabel, balanceLabel,cashFlowLabel, transferLabel};
		else
			array_spinner = new String[] { allLabel, balanceLabel,cashFlowLabel, transferLabel, chargeLabel,billLabel};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, array_spinner);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Must be assigned before the listener is set, because refreshList reads it on the
		// spinner's initial selection event.
		accountHelper = AppDatabase.getInstance(this);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				refreshList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the help overlay shown, the back key only removes it, super is skipped and false is
		// returned; other keys, and back without the overlay, go to the superclass.
		boolean boo = false; 
		if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
			rootLayout.removeView(helpLayer);
			helpShown = false;
		} else{
			boo = super.onKeyDown(keyCode, event);
		}
		return boo;
	}
}
