/*
 * Builds one row per account in the list the caller passes in; this adapter never reloads that
 * list. Each row shows the number, a mark for the default account, and buttons. Most buttons send
 * a two-field request (command, account number) through PaymentRequestBuilder, and one opens the
 * PIN change screen. The activity inflates rows and starts screens, while context only supplies
 * the dialog strings.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.com.isc.entity.Account;
import com.com.isc.model.PaymentRequestBuilder;
import com.valvirix.ayandeh.R;
import com.valvirix.view.Change_Password;
import com.valvirix.view.MessageDialog;

import java.util.ArrayList;

/**
 * The registered accounts, each with its default mark and five actions: balance ("bal"), cash
 * flow ("trn"), set as default ("def"), remove ("rmv", after a confirmation) and change PIN.
 */
public class AccountListAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	private ArrayList<Account> accounts;

	public AccountListAdapter(Context context, Activity activity, ArrayList<Account> accounts) {
		this.context = context;
		this.activity = activity;
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so listeners never carry over from another account's row.
		View row = activity.getLayoutInflater().inflate(R.layout.component_account_list_item, parent, false);
		final Account account = accounts.get(position);
		// The number is captured as a final local, so every listener below sends the account of
		// this position.
		final String number = account.getAccountNumber();

		((TextView) row.findViewById(R.id.accountNumber)).setText(number);
		// The mark is shown only for "1"; null or any other value hides it, and the constant-first
		// equals cannot throw on null.
		row.findViewById(R.id.defaultMark).setVisibility("1".equals(account.getDefault()) ? View.VISIBLE : View.GONE);

		row.findViewById(R.id.btnBalance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(new String[]{"bal", number});
			}
		});
		row.findViewById(R.id.btnCashFlow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(new String[]{"trn", number});
			}
		});
		row.findViewById(R.id.btnDefault).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(new String[]{"def", number});
			}
		});
		row.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog dialog = new MessageDialog(activity, context.getString(R.string.accountremoved),
						context.getString(R.string.confirmToDeleteAccount));
				// Only the confirm listener sends rmv, so opening the dialog by itself sends no
				// request.
				dialog.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						send(new String[]{"rmv", number});
					}
				});
				dialog.show();
			}
		});
		row.findViewById(R.id.btnChangePin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, Change_Password.class);
				// The chosen account number goes to Change_Password under "selected".
				intent.putExtra("selected", number);
				activity.startActivity(intent);
			}
		});
		return row;
	}

	private void send(String[] fields) {
		// A new builder is made per tap, and every action here passes true as the third argument.
		new PaymentRequestBuilder(activity).buildRequest(fields, activity, true);
	}
}
