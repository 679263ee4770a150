/*
 * Shows a subclass's MenuItem2 array as a list with two entries to a row and turns a tap into one
 * of three actions. The constructor calls loadMenuItems, so a subclass must not rely on its own
 * fields there, because Java has not set them yet. A row at position p binds entries 2p and 2p+1.
 * A tap sends the entry's command, or starts the Intent from MainMenu.pendingStep, or starts the
 * entry's target with its extras.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.isc.menu.MainMenu;
import com.com.isc.model.MenuItem2;
import com.com.isc.model.PaymentRequestBuilder;
import com.valvirix.ayandeh.R;

/**
 * A service menu shown two entries to a row. A tap sends the entry's request, or resumes a stored
 * first step of the entry's screen, or opens the screen.
 */
public abstract class BaseMenuList extends BaseAdapter {

	protected MenuItem2[] menuItems;
	/** The icon of the row being built, for updateIcon. */
	protected ImageView iconView;
	private Context context;

	public BaseMenuList(Context context) {
		this.context = context;
		menuItems = loadMenuItems(context);
	}

	protected abstract MenuItem2[] loadMenuItems(Context context);

	/** Called for every row built, after iconView is set to its first icon. */
	protected void updateIcon(int position) {
	}

	@Override
	public int getCount() {
		// Rows round up: 7 entries give (7+1)/2 = 4 rows, and 6 entries give 3.
		return (menuItems.length + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the row's left entry.
		return menuItems[position * 2];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.menu_row, parent, false);
		bindCell(row.findViewById(R.id.cell), (ImageView) row.findViewById(R.id.imageView),
				(TextView) row.findViewById(R.id.textView), position * 2);
		bindCell(row.findViewById(R.id.cell1), (ImageView) row.findViewById(R.id.imageView1),
				(TextView) row.findViewById(R.id.textView1), position * 2 + 1);
		// Set after both cells are bound, and always to the left icon, so updateIcon sees only
		// that one.
		iconView = (ImageView) row.findViewById(R.id.imageView);
		updateIcon(position);
		return row;
	}

	private void bindCell(View cell, ImageView icon, TextView label, int index) {
		if (index >= menuItems.length) {
			// INVISIBLE rather than GONE, so the missing right cell of an odd count still keeps
			// its space in the row.
			cell.setVisibility(View.INVISIBLE);
			return;
		}
		final MenuItem2 item = menuItems[index];
		icon.setImageResource(item.getIconResId());
		label.setText(item.getLabelResId());
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(item);
			}
		});
	}

	private void open(MenuItem2 item) {
		// The cast runs on every tap, so the context passed to the constructor must be an
		// Activity.
		Activity activity = (Activity) context;
		if (item.getCommand() != null) {
			new PaymentRequestBuilder(activity).buildRequest(new String[]{item.getCommand()}, activity, true);
			return;
		}
		// A stored first step takes over; the entry's extras are added only when the screen is
		// opened fresh.
		Intent intent = MainMenu.pendingStep(context, item.getTarget());
		if (intent == null) {
			intent = new Intent(context, item.getTarget());
			if (item.getExtras() != null)
				intent.putExtras(item.getExtras());
		}
		context.startActivity(intent);
	}
}
