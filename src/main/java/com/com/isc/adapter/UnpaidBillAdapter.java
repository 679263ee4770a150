/*
 * Shows the unpaid bills held in AppDatabase, one row per bill. Each row has an icon that
 * NotificationHelper picks from the bill type, plus the bill id and amount as stored text. The
 * list is read in the constructor and read again whenever notifyDataSetChanged runs.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.isc.model.SmsMessage2;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;
import com.valvirix.view.appearance.NotificationHelper;

import java.util.ArrayList;

/**
 * The unpaid bills received by SMS: icon of the bill type, bill id and amount. notifyDataSetChanged
 * reloads them from the database.
 */
public class UnpaidBillAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<SmsMessage2> bills;

	public UnpaidBillAdapter(Activity activity) {
		this.activity = activity;
		bills = new AppDatabase(activity).getUnpaidBills();
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from unpaid_bill_list_item and fills it from the bill at
		// this position.
		View row = activity.getLayoutInflater().inflate(R.layout.unpaid_bill_list_item, parent, false);
		SmsMessage2 bill = bills.get(position);
		((ImageView) row.findViewById(R.id.billIcon)).setImageResource(NotificationHelper.getBillIcon(bill.getBillType()));
		((TextView) row.findViewById(R.id.billId)).setText(bill.getBillId());
		((TextView) row.findViewById(R.id.billAmount)).setText(bill.getAmount());
		return row;
	}

	@Override
	public void notifyDataSetChanged() {
		// The new list must be in place before super notifies, or rows would redraw from the old
		// one.
		bills = new AppDatabase(activity).getUnpaidBills();
		super.notifyDataSetChanged();
	}
}
