/*
 * Second payment step: shows the bill type's name, icon and amount from the launching intent, asks
 * for the second PIN, and sends the payment. onCreate reads cardNo, amount, billId, paymentId and
 * billType from the intent extras, so it needs an intent that carries an extras bundle. Paying
 * builds a "pg2" request from those stored values plus the PIN, then deletes the saved card bill;
 * cancelling deletes it as well and closes the screen. A help overlay can be laid over the
 * content, and back closes it first.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.valvirix.ayandeh.R;
import com.valvirix.view.appearance.NotificationHelper;

public class Card_Bill_Payment_Step2 extends BaseActivity {
	private EditText pinInput;
	private Button payButton;
	private TextView companyNameView;
	private TextView amountView;

	private RelativeLayout contentLayout;
	private FrameLayout rootLayout;
	private LinearLayout helpView;
	private boolean enabled = true;
	private boolean helpShown = false;

	private String cardNumber;
	private String amount;
	private String billType;
	private String paymentIdValue;
	private String billId;

	private boolean paymentInProgress = false;
	private String pinBuffer = "";

	private void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		int[] icons = {
				R.drawable.message2,
		};
		actionBar.setMenu(
				new String[]{getString(R.string.inbox)
				},
				icons,
				this.contentLayout
		);
		actionBar.setIntents(
				new Intent[]{
						new Intent(this, Inbox_Activity.class),
				}
		);
		actionBar.setHeaderText(getString(R.string.billPayment));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
	}

	private void setupHelpButton() {
		ImageView helpIcon = ((ImageView) findViewById(R.id.help_icon));
		helpIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_bill_payment_step2, rootLayout, false);
				rootLayout.addView(helpView, LayoutParams.FILL_PARENT);
				helpView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						rootLayout.removeView(helpView);
						helpShown = false;
					}
				});
			}
		});
	}

	private AppDatabase dbHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent step1 = getIntent();
		Bundle extras = step1.getExtras();
		cardNumber = extras.getString("cardNo");
		amount = extras.getString("amount");
		// The currency name is appended for display only; the amount is not part of the payment
		// data sent below.
		amount += "  " + getString(R.string.currency);
		billId = extras.getString("billId");
		paymentIdValue = extras.getString("paymentId");
		billType = extras.getString("billType");
		// Bill type name for show
		String billTypeName = MessageCatalog.getBillTypeName(billType);
		String message = step1.getStringExtra("message");

		// The FrameLayout root lets the help overlay stack above the content layout.
		this.rootLayout = new FrameLayout(this);
		this.contentLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.activity_card_bill_payment_step2, rootLayout,
						false);
		this.rootLayout.addView(contentLayout, LayoutParams.FILL_PARENT);
		setContentView(this.rootLayout);
		this.setupActionBar();
		this.setupHelpButton();

		dbHelper = new AppDatabase(getApplicationContext());

		pinInput = (EditText) findViewById(R.id.secondPass);
		companyNameView = (TextView) findViewById(R.id.companyName);
		amountView = (TextView) findViewById(R.id.amount);

		companyNameView.setText(billTypeName);
		amountView.setText(amount);

		payButton = (Button) findViewById(R.id.paybtn);
		payButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// PIN checks: empty gives fill_all_fields, and fewer than five characters gives
				// fill_pin2, so a four character PIN stops here.
				if (pinInput.getText().length() == 0) {
					MessageDialog msg = new MessageDialog(
							Card_Bill_Payment_Step2.this,
							getString(R.string.error),
							getString(R.string.fill_all_fields));
					msg.prepare();
					msg.show();
				} else if (pinInput.getText().length() < 5) {
					MessageDialog msg = new MessageDialog(
							Card_Bill_Payment_Step2.this,
							getString(R.string.error),
							getString(R.string.fill_pin2));
					msg.prepare();
					msg.show();
				} else {
					String pin = pinInput.getText().toString();
					PaymentRequestBuilder builder = new PaymentRequestBuilder(
							Card_Bill_Payment_Step2.this);
					// Data order is page tag, card number, bill id, payment id, PIN; the request
					// is built silently.
					String[] data = new String[]{"pg2", cardNumber, billId,
							paymentIdValue, pin};
					builder.setSilent(true);
					builder.buildRequest(data, Card_Bill_Payment_Step2.this,
							true);

					// The saved card bill is deleted right after the request is started, and this
					// database handle is closed.
					AppDatabase cardDb = new AppDatabase(
							getApplicationContext());
					cardDb.deleteCardBill();
					cardDb.close();
				}

			}
		});

        ((Button)findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the saved card bill the same way before closing the screen.
                AppDatabase cardDb = new AppDatabase(getApplicationContext());
                cardDb.deleteCardBill();
                cardDb.close();
                finish();
            }
        });
		ImageView image = (ImageView) findViewById(R.id.companyImage);
		// The icon resource is chosen from billType by NotificationHelper.
		image.setImageDrawable(getBaseContext().getResources().getDrawable(NotificationHelper.getBillIcon(billType)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open help overlay and is not passed on; otherwise the default key
		// handling runs.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && this.helpShown) {
			this.rootLayout.removeView(this.helpView);
			this.helpShown = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
