/*
 * Lists the stored bill senders, each row showing a name and a number. They are loaded from
 * AppDatabase in the constructor and again on each notifyDataSetChanged.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.com.isc.model.BillSender;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

/**
 * The numbers bills are accepted from, with their names. notifyDataSetChanged reloads them from
 * the database.
 */
public class BillSenderNumberAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<BillSender> senders;

	public BillSenderNumberAdapter(Activity activity) {
		this.activity = activity;
		senders = new AppDatabase(activity).getBillSenders();
	}

	@Override
	public int getCount() {
		return senders.size();
	}

	@Override
	public Object getItem(int position) {
		return senders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, and both texts come from the same BillSender at this
		// position.
		View row = activity.getLayoutInflater().inflate(R.layout.bill_sender_number_list_item, parent, false);
		((TextView) row.findViewById(R.id.bill_sender_name)).setText(senders.get(position).getName());
		((TextView) row.findViewById(R.id.bill_sender_number)).setText(senders.get(position).getNumber());
		return row;
	}

	@Override
	public void notifyDataSetChanged() {
		// The list is replaced before super so redrawn rows read the new data; a sender deleted
		// from the database disappears on the next notify.
		senders = new AppDatabase(activity).getBillSenders();
		super.notifyDataSetChanged();
	}
}
