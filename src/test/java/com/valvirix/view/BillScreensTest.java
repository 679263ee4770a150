/*
 * Runs the bill, SIM credit, top-up and insurance screens against an SMS bank under Robolectric.
 * BankSession's @Before has already set up a fresh store, the bank rig and a keyed session, and
 * ShadowBankSmsManager records each outgoing SMS in its sent list. A job test fills a screen
 * through Screens.type and Screens.click, then uses answer() to get the intent of the screen the
 * reply leads to. For two-step bills, MainMenu.pendingStep rebuilds the second step from the
 * stored pending bill, and succeeded() returns the result text. A rules test checks the message
 * each wrong input is refused with, in the order the screen checks it.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.answer;
import static com.valvirix.view.Screens.assertRefused;
import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.idle;
import static com.valvirix.view.Screens.openFromMenu;
import static com.valvirix.view.Screens.storeAccounts;
import static com.valvirix.view.Screens.succeeded;
import static com.valvirix.view.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.menu.MainMenu;
import com.com.isc.model.BillSender;
import com.com.isc.model.Insurance;
import com.com.isc.model.Payee;
import com.com.isc.model.SmsMessage2;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NumberFormatter;
import com.google.zxing.client.android.CaptureActivity;
import com.valvirix.date.DateFormatter;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.BankRig;
import standin.bank.ShadowBankSmsManager;

/**
 * Bills, SIM charge and insurance: each job opened as the menus open it, sent by SMS and answered
 * by the stand-in bank; then the input rules the screens check before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class BillScreensTest extends BankSession {

	/** The customer's card as the stand-in bank holds it, and its second PIN. */
	private static final String CARD = "6362141234567890";
	/**
	 * Five characters; the rule tests use the four-character "4321" to get the fill_pin2 refusal.
	 */
	private static final String PIN2 = "43210";
	/** The PIN of the customer's first account. */
	private static final String ACCOUNT_PIN = "1234";
	/** An electricity bill (second digit from the end) whose payment id asks 150,000 Rials. */
	private static final String BILL_ID = "1234567890123";
	/**
	 * Eight digits, inside the 6 to 18 digit range the first steps enforce; a five-digit "12345"
	 * is refused for either id.
	 */
	private static final String PAYMENT_ID = "15012345";

	/**
	 * Opens the screen with a plain intent that has no extras.
	 */
	private <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app, screen));
	}

	/** Opens the screen and lets its fragments (source selector, card or account form) settle. */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Without the idle, the fragments would not be attached yet, and findViewById would not
		// find the card or account fields.
		T activity = Screens.open(screen, intent);
		idle();
		return activity;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** OK on the confirmation dialog the screen shows. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test unless the latest dialog is a showing MessageDialog; after OK the looper
		// is idled so the send runs.
		assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
		dialog.findViewById(R.id.OKBtn).performClick();
		idle();
	}

	/** The "delete" entry of a row's long-press menu. */
	private static MenuItem longPressEntry(int id, final int position) {
		// onContextItemSelected reads the row from the item's menu info, so the item returns an
		// AdapterContextMenuInfo. Its target view is null, and the position doubles as the row id.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/**
	 * Saves an SmsMessage2 of type "bEL" for 150000 and returns it, so a test can also hand it to
	 * the detail screen as the UNPAID_BILL_DATA extra.
	 */
	private SmsMessage2 unpaidBill(String billId, String paymentId) {
		SmsMessage2 bill = new SmsMessage2();
		bill.setBillId(billId);
		bill.setPaymentId(paymentId);
		bill.setBillType("bEL");
		bill.setAmount("150000");
		AppDatabase.getInstance(app).saveUnpaidBill(bill);
		return bill;
	}

	/**
	 * With no insurance stored, InsuranceActivity refuses payment with
	 * empty_insurance_list_error_message before checking any field.
	 */
	private void storeInsurance() {
		Insurance insurance = new Insurance();
		insurance.setInsuranceCode("12");
		insurance.setInsuranceName("Car insurance");
		AppDatabase.getInstance(app).saveInsurances(Arrays.asList(insurance));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void billByCardFromTheBillMenuAsksTheAmountThenPaysWithTheSecondPin() {
		BillPaymentFirstStepActivity first = open(BillPaymentFirstStepActivity.class);
		type(first, R.id.cardNumber, CARD);
		type(first, R.id.billEditText, BILL_ID);
		type(first, R.id.editTextBillPayment, PAYMENT_ID);
		click(first, R.id.next);
		// Handles the bank's reply to the first step; the bill the reply describes is kept as the
		// pending step.
		answer(ResponseResult.class);

		// picking the menu entry again resumes with the bill the bank described
		Intent resume = MainMenu.pendingStep(app, BillPaymentFirstStepActivity.class);
		// The pending card bill resumes in BillPaymentSecondStepActivity, with the card and bill
		// id carried as extras.
		assertEquals(BillPaymentSecondStepActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals(CARD, resume.getStringExtra("cardNo"));
		assertEquals(BILL_ID, resume.getStringExtra("billId"));
		BillPaymentSecondStepActivity second = open(BillPaymentSecondStepActivity.class, resume);
		// The amount label is the amount extra, two spaces, then the currency string.
		assertEquals(resume.getStringExtra("amount") + "  " + second.getString(R.string.currency), text(second, R.id.amount));
		type(second, R.id.secondPass, PIN2);
		click(second, R.id.paybtn);
		// The pending card bill is cleared once the payment is sent, so the menu no longer resumes
		// it.
		assertFalse(AppDatabase.getInstance(app).hasCardBill());
		String receipt = succeeded();
		// The receipt masks the card as twelve asterisks plus CARD.substring(12), the last four
		// digits "7890".
		assertTrue(receipt, receipt.endsWith("Card No: ************" + CARD.substring(12) + "\r\nIssuer Bank: Bank Ayandeh"));
	}

	@Test
	public void billByAccountFromTheBillMenuPaysWithTheAccountPassword() {
		// Stores the accounts the account source picks from; without them the account form has
		// nothing to use.
		storeAccounts();
		BillPaymentFirstStepActivity first = open(BillPaymentFirstStepActivity.class);
		// Switches the source from card to account, so no card number is typed.
		click(first, R.id.account_service);
		type(first, R.id.billEditText, BILL_ID);
		type(first, R.id.editTextBillPayment, PAYMENT_ID);
		click(first, R.id.next);
		answer(ResponseResult.class);

		Intent resume = MainMenu.pendingStep(app, BillPaymentFirstStepActivity.class);
		// The getter defaults to true, so the check passes only if the extra is present and false.
		assertFalse(resume.getBooleanExtra("IS_CARD_SERVICE", true));
		assertEquals(BILL_ID, resume.getStringExtra("billId"));
		BillPaymentSecondStepActivity second = open(BillPaymentSecondStepActivity.class, resume);
		// For an account bill the secret field is labelled as the account password instead of the
		// second PIN.
		assertEquals(second.getString(R.string.accountPassword), text(second, R.id.secondPassLabel));
		type(second, R.id.secondPass, ACCOUNT_PIN);
		click(second, R.id.paybtn);
		assertFalse(AppDatabase.getInstance(app).hasAccBill());
		succeeded();
	}

	@Test
	public void billByCardFromTheCardMenuResumesInItsOwnSecondStep() {
		Card_Bill_Payment first = open(Card_Bill_Payment.class);
		type(first, R.id.cardEditText, CARD);
		// The card field groups digits by four and adds a dash after each group, the last one
		// included.
		assertEquals("6362-1412-3456-7890-", text(first, R.id.cardEditText));
		type(first, R.id.billEditText, BILL_ID);
		type(first, R.id.editTextBillPayment, PAYMENT_ID);
		click(first, R.id.next);
		answer(ResponseResult.class);

		// A bill started from Card_Bill_Payment resumes in Card_Bill_Payment_Step2, not in the
		// bill menu's second step.
		Intent resume = MainMenu.pendingStep(app, Card_Bill_Payment.class);
		assertEquals(Card_Bill_Payment_Step2.class.getName(), resume.getComponent().getClassName());
		assertEquals(CARD, resume.getStringExtra("cardNo"));
		Card_Bill_Payment_Step2 second = open(Card_Bill_Payment_Step2.class, resume);
		type(second, R.id.secondPass, PIN2);
		click(second, R.id.paybtn);
		assertFalse(AppDatabase.getInstance(app).hasCardBill());
		succeeded();
	}

	@Test
	public void billIdIsPickedFromPayeesOrScanned() {
		// A payee of type GHABZ is what the bill-id chooser lists.
		AppDatabase.getInstance(app).savePayee(new Payee(BILL_ID, Payee.PayeeType.GHABZ.name(), "Home electricity", 0));
		BillPaymentFirstStepActivity screen = open(BillPaymentFirstStepActivity.class);
		click(screen, R.id.selectPayee2);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ScrollView list = (ScrollView) shadowOf(chooser).getView();
		// Reads the second child of the chooser's inner layout and takes its text view.
		TextView row = (TextView) ((ViewGroup) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).findViewById(R.id.text);
		assertEquals(BILL_ID + " Home electricity", row.getText().toString());
		// Clicking the row copies its number into the bill-id field.
		row.performClick();
		assertEquals(BILL_ID, text(screen, R.id.billEditText));

		click(screen, R.id.barcodeBtn);
		// The barcode button starts CaptureActivity for a result, and the test answers that
		// request below.
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// a 36-character CODE_128 code: bill id then payment id, 18 digits each
		Intent result = new Intent();
		// The parts are 5 zeros and the 13-digit BILL_ID (18), then 10 zeros and the 8-digit
		// PAYMENT_ID (18). The screen keeps the bill id with its zeros but strips them from the
		// payment id.
		result.putExtra("BARCODE", "00000" + BILL_ID + "0000000000" + PAYMENT_ID);
		result.putExtra("BARCODE_FORMAT", "CODE_128");
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("00000" + BILL_ID, text(screen, R.id.billEditText));
		assertEquals(PAYMENT_ID, text(screen, R.id.editTextBillPayment));
	}

	@Test
	public void unpaidBillFromAnSmsIsPaidByCardAndLeavesTheList() {
		unpaidBill(BILL_ID, PAYMENT_ID);
		UnpaidBillListActivity list = open(UnpaidBillListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.unpaid_bill_list);
		// Clicking the first row leads to the detail screen; answer() returns its intent, carrying
		// the bill.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		UnpaidBillPaymentDetailActivity screen = open(UnpaidBillPaymentDetailActivity.class,
				answer(UnpaidBillPaymentDetailActivity.class));
		assertEquals("150000  " + screen.getString(R.string.currency), text(screen, R.id.amount));
		type(screen, R.id.cardNumber, CARD);
		type(screen, R.id.pin2, PIN2);
		click(screen, R.id.paybtn);
		// Sending the payment removes the bill from the stored unpaid list.
		assertTrue(AppDatabase.getInstance(app).getUnpaidBills().isEmpty());
		succeeded();
	}

	@Test
	public void billSenderIsAddedWithoutItsCountryPrefixAndDeletedByLongPress() {
		// The controller is kept so the list can be paused and resumed later, which reloads its
		// rows.
		ActivityController<BillSenderNumberListActivity> controller = Robolectric
				.buildActivity(BillSenderNumberListActivity.class).setup();
		BillSenderNumberListActivity list = controller.get();
		click(list, R.id.plus_icon);
		BillSenderNumberDetailActivity detail = open(BillSenderNumberDetailActivity.class,
				answer(BillSenderNumberDetailActivity.class));
		type(detail, R.id.bill_sender_name, "Water company");
		// Stored as "9121112233": the "+98" prefix is dropped.
		type(detail, R.id.bill_sender_number, "+989121112233");
		click(detail, R.id.create_bill_sender_number);
		assertTrue(detail.isFinishing());
		// the store starts with its default sender (990009); the new one follows it
		ArrayList<BillSender> senders = AppDatabase.getInstance(app).getBillSenders();
		assertEquals(2, senders.size());
		assertEquals("9121112233", senders.get(1).getNumber());

		// back on the list the sender shows, and a long press deletes it
		controller.pause().resume();
		ListView rows = (ListView) list.findViewById(R.id.bill_sender_numbers);
		assertEquals(2, rows.getAdapter().getCount());
		// Position 1 is the sender added above, so after the delete only the default sender
		// remains at index 0.
		list.onContextItemSelected(longPressEntry(R.id.menu_delete_bill_sender_number, 1));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("990009", AppDatabase.getInstance(app).getBillSenders().get(0).getNumber());
	}

	/** Buys SIM credit by card (the first operator and amount); returns the receipt. */
	private String buySimCreditByCard() {
		// No operator or amount is picked, so the screen's defaults are bought.
		SimCreditActivity screen = open(SimCreditActivity.class);
		type(screen, R.id.cardNumber, CARD);
		type(screen, R.id.pin2, PIN2);
		click(screen, R.id.paybtn);
		return succeeded();
	}

	@Test
	public void simCreditByCardIsBoughtForTheFirstOperatorAndAmount() {
		// the receipt names the amount the reply's category digit stands for
		String receipt = buySimCreditByCard();
		// The receipt writes the amount in localized digits, so the expected text is built with
		// the same formatter.
		assertTrue(receipt, receipt.contains(" " + NumberFormatter.localizeDigits("10000") + " rials"));
		// Unlike the bill receipt, here a space comes before the line break after the masked card.
		assertTrue(receipt, receipt.endsWith("Card No: ************" + CARD.substring(12) + " \r\nIssuer Bank: Bank Ayandeh"));
	}

	@Test
	public void lastSimCreditsListTheBoughtCreditWithItsAmount() {
		buySimCreditByCard();

		SimCreditServicesActivity menu = open(SimCreditServicesActivity.class);
		ListView rows = (ListView) menu.findViewById(R.id.main_service_list);
		// the second row's second cell asks for the last SIM credits
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.cell1).performClick();
		// The list comes back as the succeeded text; the charge bought above must appear in it.
		String list = succeeded();
		assertTrue(list, list.contains(" Charge " + NumberFormatter.localizeDigits("10000") + " Rials"));
	}

	@Test
	public void simCreditByAccountIsBoughtWithTheAccountPassword() {
		storeAccounts();
		SimCreditActivity screen = open(SimCreditActivity.class);
		// Picks MCI, then the account source, whose four-character account PIN replaces the card
		// and second PIN.
		click(screen, R.id.imgMCI);
		click(screen, R.id.account_service);
		type(screen, R.id.accountPin, ACCOUNT_PIN);
		click(screen, R.id.paybtn);
		succeeded();
	}

	@Test
	public void topUpIsChargedAfterTheConfirmation() {
		TopUpChargeActivity screen = open(TopUpChargeActivity.class);
		// with push enabled the operator tiles show, and Irancell (a free amount) is chosen
		assertEquals(View.VISIBLE, screen.findViewById(R.id.chooseOperatorLayout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.borderIrancell).getVisibility());
		type(screen, R.id.mobileEdittext, BankRig.MOBILE);
		type(screen, R.id.amountEdittext, "20000");
		// The amount field formats as it is typed: "20000" shows as "20,000".
		assertEquals("20,000", text(screen, R.id.amountEdittext));
		type(screen, R.id.cardEditText, CARD);
		type(screen, R.id.secondPass, PIN2);
		click(screen, R.id.paybtn);
		// Pay only asks for confirmation; the sent list stays empty until OK is pressed.
		assertTrue(ShadowBankSmsManager.sent.isEmpty());
		confirm();
		succeeded();
	}

	@Test
	public void simCreditsOfTodayListTheCreditBoughtToday() {
		buySimCreditByCard();

		// today as the app's calendar writes it, e.g. "1405/09/25"
		String[] today = DateFormatter.formatDate(System.currentTimeMillis()).split("/");
		// Opens the screen through the services menu entry labelled buyCreditByDate instead of
		// directly.
		BuyCreditsByDate screen = openFromMenu(SimCreditServicesActivity.class, R.string.buyCreditByDate,
				BuyCreditsByDate.class);
		// The three date fields take year, month and day in the order split("/") returns them.
		type(screen, R.id.edtDate1, today[0]);
		type(screen, R.id.edtDate2, today[1]);
		type(screen, R.id.edtDate3, today[2]);
		click(screen, R.id.buttonSend);
		String list = succeeded();
		assertTrue(list, list.contains(" Charge " + NumberFormatter.localizeDigits("10000") + " Rials"));
	}

	@Test
	public void insuranceIsPaidFromTheChosenAccount() {
		storeAccounts();
		storeInsurance();
		InsuranceActivity screen = open(InsuranceActivity.class);
		type(screen, R.id.insurance_amount, "150000");
		// Like the top-up amount, the insurance amount gets a thousands separator as it is typed.
		assertEquals("150,000", text(screen, R.id.insurance_amount));
		type(screen, R.id.insurance_id, "123456");
		type(screen, R.id.account_pin, ACCOUNT_PIN);
		click(screen, R.id.insurance_pay_btn);
		succeeded();
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void billFirstStepsCheckTheIdsAndTheCard() {
		// Checks run in a fixed order: empty fields, bill-id length ("12345" has 5 digits),
		// payment-id length, a missing card, then a 15-digit card.
		Card_Bill_Payment byCard = open(Card_Bill_Payment.class);
		click(byCard, R.id.next);
		assertRefused(byCard, R.string.fill_all_fields);
		type(byCard, R.id.billEditText, "12345");
		type(byCard, R.id.editTextBillPayment, PAYMENT_ID);
		click(byCard, R.id.next);
		assertRefused(byCard, R.string.bill_id_must_be_between_6_and_18_digit);
		type(byCard, R.id.billEditText, BILL_ID);
		type(byCard, R.id.editTextBillPayment, "12345");
		click(byCard, R.id.next);
		assertRefused(byCard, R.string.payment_id_must_be_between_6_and_18_digit);
		type(byCard, R.id.editTextBillPayment, PAYMENT_ID);
		click(byCard, R.id.next);
		assertRefused(byCard, R.string.fill_all_fields);
		type(byCard, R.id.cardEditText, "636214123456789");
		click(byCard, R.id.next);
		assertRefused(byCard, R.string.card_number_must_be_16_chars);

		// The bill-menu first step keeps the same order; only its card field id differs.
		BillPaymentFirstStepActivity fromMenu = open(BillPaymentFirstStepActivity.class);
		click(fromMenu, R.id.next);
		assertRefused(fromMenu, R.string.fill_all_fields);
		type(fromMenu, R.id.billEditText, "12345");
		type(fromMenu, R.id.editTextBillPayment, PAYMENT_ID);
		click(fromMenu, R.id.next);
		assertRefused(fromMenu, R.string.bill_id_must_be_between_6_and_18_digit);
		type(fromMenu, R.id.billEditText, BILL_ID);
		type(fromMenu, R.id.editTextBillPayment, "12345");
		click(fromMenu, R.id.next);
		assertRefused(fromMenu, R.string.payment_id_must_be_between_6_and_18_digit);
		type(fromMenu, R.id.editTextBillPayment, PAYMENT_ID);
		click(fromMenu, R.id.next);
		assertRefused(fromMenu, R.string.fill_all_fields);
		type(fromMenu, R.id.cardNumber, "636214123456789");
		click(fromMenu, R.id.next);
		assertRefused(fromMenu, R.string.card_number_must_be_16_chars);
	}

	@Test
	public void billSecondStepsCheckTheSecretAndCancelForgetsTheBill() {
		AppDatabase db = AppDatabase.getInstance(app);
		// Writes a pending card bill directly. pendingStep builds the second step's intent from
		// it, so no first step is run.
		db.saveCardBill(new String[] { "150000", "bEL", BILL_ID, PAYMENT_ID, CARD });
		Card_Bill_Payment_Step2 byCard = open(Card_Bill_Payment_Step2.class, MainMenu.pendingStep(app, Card_Bill_Payment.class));
		click(byCard, R.id.paybtn);
		assertRefused(byCard, R.string.fill_all_fields);
		// Four characters, one short of PIN2, refused with fill_pin2.
		type(byCard, R.id.secondPass, "4321");
		click(byCard, R.id.paybtn);
		assertRefused(byCard, R.string.fill_pin2);
		// Cancel forgets the pending bill and closes the screen, so the menu will not resume it.
		click(byCard, R.id.btn_cancel);
		assertFalse(db.hasCardBill());
		assertTrue(byCard.isFinishing());

		// The same row layout as the card bill, but with "00" in the last place where the card
		// number was.
		db.saveAccBill(new String[] { "150000", "bEL", BILL_ID, PAYMENT_ID, "00" });
		BillPaymentSecondStepActivity byAccount = open(BillPaymentSecondStepActivity.class,
				MainMenu.pendingStep(app, BillPaymentFirstStepActivity.class));
		click(byAccount, R.id.paybtn);
		assertRefused(byAccount, R.string.fill_all_fields);
		// the account password takes at most four characters
		type(byAccount, R.id.secondPass, "12345");
		assertEquals("1234", text(byAccount, R.id.secondPass));
		click(byAccount, R.id.btn_cancel);
		assertFalse(db.hasAccBill());
		assertTrue(byAccount.isFinishing());
	}

	@Test
	public void unpaidBillChecksCardAndPinAndKeepsTheBillUntilSent() {
		storeAccounts();
		SmsMessage2 bill = unpaidBill(BILL_ID, PAYMENT_ID);
		Intent intent = new Intent(app, UnpaidBillPaymentDetailActivity.class);
		intent.putExtra("UNPAID_BILL_DATA", bill);
		UnpaidBillPaymentDetailActivity screen = open(UnpaidBillPaymentDetailActivity.class, intent);
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_all_fields);
		// Fifteen digits, one short of the 16 required.
		type(screen, R.id.cardNumber, "636214123456789");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.card_number_must_be_16_chars);
		type(screen, R.id.cardNumber, CARD);
		type(screen, R.id.pin2, "4321");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_pin2);
		// The account source uses its own empty PIN field, so the check falls back to
		// fill_all_fields.
		click(screen, R.id.account_service);
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_all_fields);
		// Every attempt was refused before sending, so the bill is still stored.
		assertEquals(1, AppDatabase.getInstance(app).getUnpaidBills().size());
	}

	@Test
	public void unpaidBillListDeletesTheLongPressedBill() {
		unpaidBill(BILL_ID, PAYMENT_ID);
		// A second bill, so the long press at position 1 can remove it while the first stays.
		unpaidBill("9876543210123", "20012345");
		UnpaidBillListActivity list = open(UnpaidBillListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.unpaid_bill_list);
		assertEquals(2, rows.getAdapter().getCount());
		list.onContextItemSelected(longPressEntry(R.id.menu_delete_unpaid_bill, 1));
		assertEquals(1, rows.getAdapter().getCount());
		// The remaining bill is the first one saved, identified by its payment id.
		assertEquals(PAYMENT_ID, AppDatabase.getInstance(app).getUnpaidBills().get(0).getPaymentId());
	}

	@Test
	public void billSenderNeedsNameAndNumber() {
		BillSenderNumberDetailActivity screen = open(BillSenderNumberDetailActivity.class);
		// A number with no name is refused, and the screen stays open.
		type(screen, R.id.bill_sender_number, "09121112233");
		click(screen, R.id.create_bill_sender_number);
		assertRefused(screen, R.string.fill_all_fields);
		assertFalse(screen.isFinishing());
		// only the store's default sender
		assertEquals(1, AppDatabase.getInstance(app).getBillSenders().size());
	}

	@Test
	public void simCreditShowsTheOperatorsAmountsAndChecksCardPinAndPassword() {
		storeAccounts();
		SimCreditActivity screen = open(SimCreditActivity.class);
		// Rightel is offered and Taliya is hidden; the amount spinner starts at 10,000 followed by
		// the currency.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgRightel).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.imgTaliya).getVisibility());
		assertEquals("10,000 " + screen.getString(R.string.currency),
				((Spinner) screen.findViewById(R.id.amount)).getSelectedItem().toString());
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_all_fields);
		// Fourteen digits.
		type(screen, R.id.cardNumber, "63621412345678");
		type(screen, R.id.pin2, PIN2);
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.card_number_must_be_16_chars);
		type(screen, R.id.cardNumber, CARD);
		type(screen, R.id.pin2, "4321");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_pin2);
		click(screen, R.id.account_service);
		// Three characters, under the length the account password needs.
		type(screen, R.id.accountPin, "123");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.passlenghtfa);
	}

	@Test
	public void topUpChecksMobileCardPinAndAmount() {
		TopUpChargeActivity screen = open(TopUpChargeActivity.class);
		// Ten digits with no leading zero are refused as a mobile format; BankRig.MOBILE passes.
		type(screen, R.id.mobileEdittext, "9121234567");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.incorrect_mobile_no_format);
		type(screen, R.id.mobileEdittext, BankRig.MOBILE);
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.cardEditText, "636214123456789");
		type(screen, R.id.secondPass, PIN2);
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.card_number_must_be_16_chars);
		type(screen, R.id.cardEditText, CARD);
		type(screen, R.id.secondPass, "4321");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_pin2);
		type(screen, R.id.secondPass, PIN2);
		click(screen, R.id.paybtn);
		// An empty amount gives insert_amount; a typed 5000 falls outside the allowed charge
		// range.
		assertRefused(screen, R.string.insert_amount);
		type(screen, R.id.amountEdittext, "5000");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.charge_amount_range);
		// MCI takes an amount from the fixed list instead
		click(screen, R.id.imgMCI);
		// With MCI chosen the fixed-amount spinner is shown and the free amount field is hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.amount).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.amountEdittext).getVisibility());
	}

	@Test
	public void creditsByDateCheckYearMonthAndDay() {
		BuyCreditsByDate screen = open(BuyCreditsByDate.class);
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enterDate);
		// A year of 1340 is refused as invalid_year.
		type(screen, R.id.edtDate1, "1340");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.invalid_year);
		// the current year is kept as it is typed
		type(screen, R.id.edtDate1, "1405");
		// Typing a valid year raises no alert by itself; the next refusal comes only on send.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(screen, R.id.buttonSend);
		// With the year accepted, the empty month is checked next, and after month 5 the empty
		// day.
		assertRefused(screen, R.string.invalid_month);
		type(screen, R.id.edtDate2, "5");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.invalid_day);
	}

	@Test
	public void insuranceChecksListFieldsAmountAndPin() {
		storeAccounts();
		InsuranceActivity empty = open(InsuranceActivity.class);
		// With no insurance stored, the empty-list message comes before any field check.
		click(empty, R.id.insurance_pay_btn);
		assertRefused(empty, R.string.empty_insurance_list_error_message);

		storeInsurance();
		InsuranceActivity screen = open(InsuranceActivity.class);
		click(screen, R.id.insurance_pay_btn);
		assertRefused(screen, R.string.fill_all_fields);
		// An amount of 0 counts as no amount, even with every other field filled.
		type(screen, R.id.insurance_amount, "0");
		type(screen, R.id.insurance_id, "123456");
		type(screen, R.id.account_pin, ACCOUNT_PIN);
		click(screen, R.id.insurance_pay_btn);
		assertRefused(screen, R.string.insert_amount);
		type(screen, R.id.insurance_amount, "150000");
		// A three-character PIN gets the password-length message.
		type(screen, R.id.account_pin, "123");
		click(screen, R.id.insurance_pay_btn);
		assertRefused(screen, R.string.passlenghtfa);
	}
}
