/*
 * Lists saved bill payees and adds new ones through a form that the add button first reveals and
 * then submits. A help overlay stacked on a FrameLayout root explains the screen. helpShown lets
 * both an overlay tap and the back key remove it. An accepted entry is saved as a GHABZ payee
 * through AppDatabase, after which the keyboard is hidden, the form is cleared and collapsed, and
 * the list adapter is notified.
 */
package com.valvirix.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.isc.adapter.GhabzPayeeAdapter;
import com.com.isc.model.Payee;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import widget.LetterDigitSpaceEditText;

public class PayeeGhabz extends BaseActivity2 {

	private ActionBar actionBar;

	private GhabzPayeeAdapter adapter;
	/**
	 * True while the help overlay is attached; onKeyDown reads it to route the back key.
	 */
	private boolean helpShown = false;
	private FrameLayout rootLayout;
	private LinearLayout helpView;
	private LinearLayout contentView;
	/**
	 * True means the next add tap only reveals the form, false means it validates and saves.
	 */
	private boolean addFormCollapsed = true;

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setOptionState(false);
		actionBar.setHeaderText(getString(R.string.remove_payee_ghabz));
		actionBar.setContext(PayeeGhabz.this);
		actionBar.setActivity(PayeeGhabz.this);
		actionBar.setBackState(true);
	}

	private void setupHelpIcon() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				PayeeGhabz.this.helpShown = true;
				// inflate the help overlay, add it to the root layout, provide
				// appropriate text, and show it
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_remove_payee, rootLayout, false);
				// Added after the content, so it draws on top, and attached before findViewById so
				// its desc view can be found.
				rootLayout.addView(helpView, LayoutParams.MATCH_PARENT);
				TextView desc = (TextView) findViewById(R.id.desc);
				desc.setText(R.string.ghabz_payee_desc);
				helpView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpView);
						PayeeGhabz.this.helpShown = false;
					}
				});
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with rootLayout only for layout parameters, then added explicitly so the
		// overlay can later sit above it.
		rootLayout = new FrameLayout(this);
		contentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_payee_ghabz, rootLayout, false);
		rootLayout.addView(contentView, LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);
		setupActionBar();
		setupHelpIcon();
		adapter = new GhabzPayeeAdapter(PayeeGhabz.this);
		setListAdapter(adapter);

		final LinearLayout l = (LinearLayout) (findViewById(R.id.linearhidden));
		Button add = (Button) findViewById(R.id.add);
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (addFormCollapsed) {
					l.setVisibility(View.VISIBLE);
					addFormCollapsed = false;
				} else {
					EditText ghabzNumberEditText = (EditText) findViewById(R.id.editText_GhabzNumber);
					LetterDigitSpaceEditText ghabzNameEditText = (LetterDigitSpaceEditText) findViewById(R.id.ghabzNameEditText);
					// An empty number or name shows the fill-all-fields message. Otherwise a
					// number under 6 characters, such as 12345, shows the bill ID length message.
					// These are the only checks made before saving.
					if (ghabzNumberEditText.getText().length() == 0
							|| ghabzNameEditText.getText().length() == 0) {
						MessageDialog dlg = new MessageDialog(PayeeGhabz.this,
								getString(R.string.error),
								getString(R.string.fill_all_fields));
						dlg.prepare();
						dlg.show();

					} else if (ghabzNumberEditText.getText().length() < 6) {
						MessageDialog dlg = new MessageDialog(PayeeGhabz.this,
								getString(R.string.error),
								getString(R.string.bill_id_must_be_between_6_and_18_digit));
						dlg.prepare();
						dlg.show();
					} else {

						// The payee stores the number as typed, the GHABZ type name and the label,
						// with 1 as the last argument.
						Payee payee = new Payee(ghabzNumberEditText.getText()
								.toString(), Payee.PayeeType.GHABZ.toString(),
								ghabzNameEditText.getText().toString(), 1);
						Context context = getApplicationContext();
						AppDatabase.getInstance(context).savePayee(payee);

						InputMethodManager imm = (InputMethodManager) PayeeGhabz.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								ghabzNumberEditText.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(
								ghabzNameEditText.getWindowToken(), 0);
						ghabzNumberEditText.setText("");
						ghabzNameEditText.setText("");
						l.setVisibility(View.GONE);
						addFormCollapsed = true;
						// After the form is cleared and collapsed, the adapter is notified so the
						// list redraws.
						adapter.notifyDataSetChanged();
					}
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
			// super is not called, so back while help is shown only removes the overlay and keeps
			// the screen open.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifying on resume redraws the list when the user returns from another screen.
		adapter.notifyDataSetChanged();
	}
}
