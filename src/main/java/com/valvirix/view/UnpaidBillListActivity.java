/*
 * Shows the stored unpaid bills in a list backed by UnpaidBillAdapter. Tapping a row opens
 * UnpaidBillPaymentDetailActivity with that bill as the UNPAID_BILL_DATA extra. A long press opens
 * a context menu titled with the bill's payment id and bill id, whose delete entry removes the
 * bill through AppDatabase. onResume notifies the adapter whenever the user comes back, and the
 * help overlay and the back key share helpShown.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.com.isc.adapter.UnpaidBillAdapter;
import com.com.isc.model.SmsMessage2;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

public class UnpaidBillListActivity extends BaseActivity {
    private FrameLayout rootLayout;
	private LinearLayout helpView;
	private boolean helpShown = false;

	private UnpaidBillAdapter billAdapter;
	private ListView billListView;
	private ActionBar actionBar;
	private AppDatabase billService;

	/**
	 * Removes the bill from the database, then notifies the adapter so the list can redraw.
	 */
	private void deleteBill(SmsMessage2 bill) {
        billService.deleteUnpaidBill(bill);

        billAdapter.notifyDataSetChanged();
    }

	private void setupActionBar() {
		actionBar = (ActionBar)findViewById(R.id.actionBar);

		actionBar.setBackState(true);
		actionBar.setActivity(this);
		actionBar.setOptionState(false);
		actionBar.setHeaderText(getString(R.string.unpaid_bills));
	}

	private void setupHelpButton() {
		ImageView helpImage = (ImageView)findViewById(R.id.help_icon);
		helpImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				helpShown = true;
				helpView = (LinearLayout)getLayoutInflater().inflate(R.layout.help_unpaid_bill_list, rootLayout, false);
				rootLayout.addView(helpView, ViewGroup.LayoutParams.MATCH_PARENT);
				helpView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {

					public void onClick(View view)
					{
						rootLayout.removeView(helpView);
						helpShown = false;
					}
				});
			}
		});
	}

	/**
	 * registerForContextMenu makes a long press on a row call onCreateContextMenu and then
	 * onContextItemSelected.
	 */
	private void setupBillList() {
		billListView = (ListView)findViewById(R.id.unpaid_bill_list);

		billAdapter = new UnpaidBillAdapter(this);
        billListView.setAdapter(billAdapter);
        registerForContextMenu(billListView);

        billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent startDetailActivity = new Intent(UnpaidBillListActivity.this, UnpaidBillPaymentDetailActivity.class);
                // The row's bill is passed whole, under the key the detail screen reads in
                // loadBillData.
                startDetailActivity.putExtra("UNPAID_BILL_DATA", (SmsMessage2) billAdapter.getItem(position));
                startActivity(startDetailActivity);
            }
        });
	}

	@Override
	public void onBackPressed() {
		// Back first closes the help overlay if it is shown; only a second back leaves the screen.
		if (helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
		} else
			super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position identifies the long-pressed row; menu ids other than delete are left to
		// the superclass.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		SmsMessage2 selectedBill = (SmsMessage2) billListView.getItemAtPosition(info.position);
		boolean menuHandled = false;

		switch (item.getItemId()) {
			case R.id.menu_delete_unpaid_bill:
                menuHandled = true;
                deleteBill(selectedBill);
				break;

			default:
				menuHandled = super.onContextItemSelected(item);
		}

		return menuHandled;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Created before setupBillList so deleteBill has a database when the menu is used.
		billService = new AppDatabase(this);

		rootLayout = new FrameLayout(this);
		RelativeLayout contentView = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_unpaid_bill_list, rootLayout, false);
		rootLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpButton();
		setupBillList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.unpaid_bill_menu, menu);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		SmsMessage2 selectedBill = (SmsMessage2) billListView.getItemAtPosition(info.position);

		String destinationNumber = selectedBill.getPaymentId();
		String title = selectedBill.getBillId();
		// The header shows the payment id on one line and the bill id below it.
		menu.setHeaderTitle(destinationNumber + System.getProperty("line.separator") + title);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Runs on each return to the foreground, such as after the detail screen has deleted a
        // paid bill.
        billAdapter.notifyDataSetChanged();
	}
	
}
