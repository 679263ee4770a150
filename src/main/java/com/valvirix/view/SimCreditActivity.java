/*
 * Screen for buying mobile SIM credit: the user picks an operator, an amount and a payment source,
 * and the pay button turns these into a request for PaymentRequestBuilder. onCreate wraps the
 * inflated layout in a FrameLayout so a help overlay can be stacked on top. It then sets up the
 * action bar, the help icon, the service selector, the operator buttons and the pay button.
 * Operator clicks set selectedOperator and rebuild the amount spinner from simPrices.
 * ServiceSwitcher swaps in either the card fragment or the account fragment, and the pay handler
 * reads whichever one isCardSelected reports.
 */
package com.valvirix.view;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.com.isc.data.AccountUtils;
import com.com.isc.menu.AppConfig;
import com.com.isc.menu.MainMenu;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

public class SimCreditActivity extends BaseActivity {

	private ServiceSelectorFragment serviceSelectorFragment;
	private CardInfoFragment cardFragment;
	private AccountInfoFragment passwordFragment;
	private ArrayAdapter<String> amountAdapter;
	/**
	 * Index into simPrices and the operator layouts, as set by the click listeners: 0 Irancell, 1
	 * MCI, 2 Rightel, 3 Taliya. getOperatorCode maps it to the code sent in requests.
	 */
	private int selectedOperator;
	/**
	 * One row of prices per operator, indexed like selectedOperator; a null row means that
	 * operator's button is not made visible and it is never auto-selected.
	 */
	private int[][] simPrices;
	private FrameLayout rootLayout;
	private LinearLayout helpView;
	private RelativeLayout contentView;
	/**
	 * True while the help overlay is attached to rootLayout; onBackPressed uses it to remove the
	 * overlay instead of leaving the screen.
	 */
	private boolean helpShown = false;
	private LinearLayout mciLayout;
	private LinearLayout rightelLayout;
	private LinearLayout irancellLayout;
	private LinearLayout taliyaLayout;
	/**
	 * Border of the currently selected operator, kept so the previous one can be hidden and only
	 * one border shows at a time.
	 */
	private ImageView selectedBorder = null;
	private String[] amountLabels;
	private android.a.a.a.g fragmentManager = e();
	private ServiceSwitcher fragmentListener = new ServiceSwitcher();
	private Spinner amountSpinner = null;

	/**
	 * The spinner must be found before setupOperatorButtons runs, because that method clicks the
	 * first offered operator, which calls updateAmountList and sets the spinner's adapter.
	 */
	private void setupViews() {
		// service selector
		setupServiceSelector();
		// amount
		amountSpinner = (Spinner) findViewById(R.id.amount);
		// operator selection
		setupOperatorButtons();
		// pay button
		setupPayButton();
	}

	/**
	 * The selector is given fragmentListener, the ServiceSwitcher that installs the matching input
	 * fragment for the chosen payment source.
	 */
	private void setupServiceSelector() {
		serviceSelectorFragment = new ServiceSelectorFragment(fragmentListener);
		android.a.a.a.l transaction = fragmentManager.a();
		transaction.b(R.id.service_selector_fragment_container, serviceSelectorFragment);
		transaction.a();
	}

	private void setupOperatorButtons() {
		simPrices = new MainMenu().getLimitTiers();
		rightelLayout = (LinearLayout) findViewById(R.id.imgRightel);
		irancellLayout = (LinearLayout) findViewById(R.id.imgIrancel);
		mciLayout = (LinearLayout) findViewById(R.id.imgMCI);
		taliyaLayout = (LinearLayout) findViewById(R.id.imgTaliya);
		// Only operators with a price row are made visible; for example, if simPrices[1] is null
		// the MCI button keeps the visibility from its layout.
		if (simPrices[0] != null) {
			irancellLayout.setVisibility(View.VISIBLE);
		}
		if (simPrices[1] != null) {
			mciLayout.setVisibility(View.VISIBLE);
		}
		if (simPrices[2] != null) {
			rightelLayout.setVisibility(View.VISIBLE);
		}
		if (simPrices[3] != null) {
			taliyaLayout.setVisibility(View.VISIBLE);
		}
		rightelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOperator = 2;
				// first I need to hide previous border view if exists
				if (selectedBorder != null) {
					selectedBorder.setVisibility(View.INVISIBLE);
				}
				selectedBorder = (ImageView) findViewById(R.id.borderRightel);
				selectedBorder.setVisibility(View.VISIBLE);
				updateAmountList();
			}
		});
		taliyaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOperator = 3;
				// first I need to hide previous border view if exists
				if (selectedBorder != null) {
					selectedBorder.setVisibility(View.INVISIBLE);
				}
				selectedBorder = (ImageView) findViewById(R.id.borderTaliya);
				selectedBorder.setVisibility(View.VISIBLE);
				updateAmountList();
			}
		});
		mciLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOperator = 1;
				// first I need to hide previous border view if exists
				if (selectedBorder != null) {
					selectedBorder.setVisibility(View.INVISIBLE);
				}
				selectedBorder = (ImageView) findViewById(R.id.borderMCI);
				selectedBorder.setVisibility(View.VISIBLE);
				updateAmountList();
			}
		});
		irancellLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOperator = 0;
				// first I need to hide previous border view if exists
				if (selectedBorder != null) {
					selectedBorder.setVisibility(View.INVISIBLE);
				}
				selectedBorder = (ImageView) findViewById(R.id.borderIrancell);
				selectedBorder.setVisibility(View.VISIBLE);
				updateAmountList();
			}
		});
		// if one of providers was active, set it activate by default
		if (simPrices[0] != null) {
			// Picks the first offered operator in the order Irancell, MCI, Rightel, Taliya so the
			// amount spinner is filled on start; if all four rows are null, nothing is selected
			// and the spinner gets no adapter.
			irancellLayout.performClick();
		} else if (simPrices[1] != null) {
			mciLayout.performClick();
		} else if (simPrices[2] != null) {
			rightelLayout.performClick();
		} else if (simPrices[3] != null) {
			taliyaLayout.performClick();
		}
	}

	/**
	 * Builds one label per price in the selected row: the price passed through
	 * PersianText.groupThousands, then a space, then the currency string. getAmount reverses this
	 * by deleting commas, that currency string and spaces, so the two formats must stay in step.
	 */
	private void updateAmountList() {
		switch (selectedOperator) {
		case 0:
			amountLabels = new String[simPrices[0].length];
			for (int i = 0; i < amountLabels.length; i++) {
				amountLabels[i] = PersianText.groupThousands(String.valueOf(simPrices[0][i])) + " " + getString(R.string.currency);
			}
			break;
		case 1:
			amountLabels = new String[simPrices[1].length];
			for (int i = 0; i < amountLabels.length; i++) {
				amountLabels[i] = PersianText.groupThousands(String.valueOf(simPrices[1][i])) + " " + getString(R.string.currency);
			}
			break;
		case 2:
			amountLabels = new String[simPrices[2].length];
			for (int i = 0; i < amountLabels.length; i++) {
				amountLabels[i] = PersianText.groupThousands(String.valueOf(simPrices[2][i])) + " " + getString(R.string.currency);
			}
			break;
		case 3:
			amountLabels = new String[simPrices[3].length];
			for (int i = 0; i < amountLabels.length; i++) {
				amountLabels[i] = PersianText.groupThousands(String.valueOf(simPrices[3][i])) + " " + getString(R.string.currency);
			}
			break;
		}
		amountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, amountLabels);
		amountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		amountSpinner.setAdapter(amountAdapter);
	}

	/**
	 * Validates the active payment fragment's input and, when it passes, sends a request whose
	 * array is a command code followed by the source, operator code, amount and PIN. Each failed
	 * check shows a MessageDialog and sends nothing.
	 */
	private void setupPayButton() {
		Button btnPay = (Button) findViewById(R.id.paybtn);
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobileOperator = getOperatorCode();
				String amount = getAmount();
				if (serviceSelectorFragment.isCardSelected()) {
					if ((cardFragment.getCardNumber().length() == 0) && (cardFragment.getPin2().length() == 0)) {

						final MessageDialog md = new MessageDialog(SimCreditActivity.this, getString(R.string.error),
								getString(R.string.fill_all_fields));
						md.prepare();
						md.show();
					} else {
						// Dashes are removed first, so a 19-character entry with three dashes
						// still passes as 16 digits.
						String cardNo = cardFragment.getCardNumber().replace("-", "");
						if ((!PersianText.isAllDigits(cardNo)) || (cardNo.length() != 16)) {
							final MessageDialog md = new MessageDialog(SimCreditActivity.this, getString(R.string.error),
									getString(R.string.card_number_must_be_16_chars));
							md.prepare();
							md.show();
						} else if (cardFragment.getPin2().length() < 5) {
							final MessageDialog md = new MessageDialog(SimCreditActivity.this, getString(R.string.error),
									getString(R.string.fill_pin2));
							md.prepare();
							md.show();
						} else {
							// If this is the Harbor bank build, the connection type equals
							// TYPE_WIFI, and the first six digits fail matchesCardPrefix, the
							// payment is not sent; the user is asked to change the connection type
							// instead.
							int connectionType = NetworkUtils.getConnectionType(getBaseContext());
							// in SMS mode (TYPE_WIFI is 1, the SMS value) another bank's card needs internet
							if (AppConfig.isHarborBank()
									&& connectionType == ConnectivityManager.TYPE_WIFI
									&& (!AppConfig.matchesCardPrefix(cardNo.substring(0, 6)))) {
								final MessageDialog md = new MessageDialog(SimCreditActivity.this,
										getString(R.string.changeConnectionType),
										getString(R.string.forThisServiceConnectionShouldSetToGprs));
								// Confirming sends a separate non-silent request with the single
								// parameter "int"; the payment itself is not sent from here.
								md.setOnConfirmListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										PaymentRequestBuilder prb = new PaymentRequestBuilder(
												SimCreditActivity.this);
										String[] parameters2 = new String[] { "int" };
										prb.setSilent(false);
										prb.buildRequest(parameters2, SimCreditActivity.this, true);
									}
								});
								md.show();
							} else {
								String pin = cardFragment.getPin2();
								PaymentRequestBuilder prb = new PaymentRequestBuilder(SimCreditActivity.this);
								// Card request: command "scc", the 16-digit number without dashes,
								// the operator code, the spinner amount and PIN2, sent silently.
								String[] parameters = new String[] { "scc", cardNo, mobileOperator, amount, pin };
								prb.setSilent(true);
								prb.buildRequest(parameters, SimCreditActivity.this, true);
							}
						}
					}
				} else {
					// The account path needs a PIN of at least 4 characters, against at least 5
					// for the card PIN2.
					if (passwordFragment.getPin().length() < 4) {
						final MessageDialog md = new MessageDialog(SimCreditActivity.this, getString(R.string.error),
								getString(R.string.passlenghtfa));
						md.prepare();
						md.show();
					} else {
						String accountNo = passwordFragment.getSelectedAccount();
						String pin = passwordFragment.getPin();
						PaymentRequestBuilder prb = new PaymentRequestBuilder(SimCreditActivity.this);
						// Same order as the card path, but the account number is passed through
						// getAccountCode first.
						String[] parameters = new String[] { "sca",
								AccountUtils.getAccountCode(SimCreditActivity.this, accountNo),
								mobileOperator, amount, pin };

						prb.setSilent(true);
						prb.buildRequest(parameters, SimCreditActivity.this, true);
					}
				}
			}
		});
	}

	/**
	 * contentView must already be inflated, since the inbox menu is attached to it; onCreate
	 * therefore inflates it before calling this.
	 */
	private void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		String[] menus = new String[] { getString(R.string.inbox) };
		int[] menuIcons = new int[] { R.drawable.message2 };
		actionBar.setMenu(menus, menuIcons, contentView);
		Intent[] intents = new Intent[] { new Intent(this, Inbox_Activity.class) };
		actionBar.setIntents(intents);
		actionBar.setHeaderText(getString(R.string.simCredit));
		actionBar.setContext(this);
		actionBar.setBackState(true);
		actionBar.setActivity(this);
	}

	/**
	 * Each tap inflates a new overlay and appends it above the content in rootLayout (index -1
	 * adds it at the end). Tapping the overlay or pressing back removes it and clears helpShown.
	 */
	private void setupHelpButton() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_sim_credit, rootLayout, false);
				rootLayout.addView(helpView, -1);
				helpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpView);
						helpShown = false;
					}
				});
			}
		});
	}

	/**
	 * Needs a selected spinner entry, which exists only after an operator click has run
	 * updateAmountList.
	 */
	public String getAmount() {
		String amountString = (String) amountSpinner.getSelectedItem();
		amountString = amountString.replace(",", "").replace(getString(R.string.currency), "").replace(" ", "");
		return amountString;
	}

	/**
	 * Worked mapping: 0 gives "2", 1 gives "0", 2 gives "3", 3 gives "1"; any other value returns
	 * null.
	 */
	public String getOperatorCode() {
		String operatorSel = null;
		switch (selectedOperator) {
		case 0:
			operatorSel = "2";
			break;
		case 1:
			operatorSel = "0";
			break;
		case 2:
			operatorSel = "3";
			break;
		case 3:
			operatorSel = "1";
			break;
		}
		return operatorSel;
	}

	@Override
	public void onBackPressed() {
		if (helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The FrameLayout is the real content view, so the help overlay can later be added over
		// the inflated layout as a sibling.
		rootLayout = new FrameLayout(this);
		contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_sim_credit, rootLayout, false);
		rootLayout.addView(contentView, -1);
		setContentView(rootLayout);

		// setup action bar at top
		setupActionBar();

		// setup help icon
		setupHelpButton();

		setupViews();
	}

	/**
	 * Both callbacks install their fragment into the same container, so only one input form is
	 * shown. cardFragment or passwordFragment is set only once its own callback has run, and the
	 * pay handler relies on that.
	 */
	private class ServiceSwitcher implements FragmentSwitchListener {

		@Override
		public void onCardServiceSelected() {
			cardFragment = new CardInfoFragment(true);
			android.a.a.a.l transaction = fragmentManager.a();
			transaction.b(R.id.service_info_fragment_container, cardFragment);
			transaction.a();
		}

		@Override
		public void onAccountServiceSelected() {
			passwordFragment = new AccountInfoFragment(true);
			android.a.a.a.l transaction = fragmentManager.a();
			transaction.b(R.id.service_info_fragment_container, passwordFragment);
			transaction.a();
		}
	}

}
