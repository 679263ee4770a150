/*
 * Lists only the account number of each stored bank account, one TextView per row. The list is
 * read from AppDatabase when the adapter is built and again on every notifyDataSetChanged.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

/**
 * The numbers of the registered accounts, for display only. notifyDataSetChanged reloads them
 * from the database.
 */
public class AccountAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> numbers;

	public AccountAdapter(Activity activity) {
		this.activity = activity;
		numbers = loadNumbers();
	}

	private ArrayList<String> loadNumbers() {
		ArrayList<String> list = new ArrayList<>();
		// A new AppDatabase is opened for each load, and rows keep the order that getBankAccounts
		// returns.
		for (Account account : new AppDatabase(activity).getBankAccounts())
			list.add(account.getAccountNumber());
		return list;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so the root view of account_list_item must be a
		// TextView or the cast fails.
		TextView row = convertView != null ? (TextView) convertView
				: (TextView) activity.getLayoutInflater().inflate(R.layout.account_list_item, parent, false);
		row.setText(numbers.get(position));
		return row;
	}

	@Override
	public void notifyDataSetChanged() {
		// The list is reloaded before super, so the rows redrawn by the notification read the
		// fresh numbers.
		numbers = loadNumbers();
		super.notifyDataSetChanged();
	}
}
