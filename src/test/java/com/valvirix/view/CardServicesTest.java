/*
 * Drives the card-service screens under Robolectric, with SMS sending replaced by
 * ShadowBankSmsManager. Job tests fill a screen's fields, press its send button and check the text
 * that succeeded() returns. Rule tests press send with input missing or wrong and expect the named
 * refusal message. Two-step jobs keep their first step in AppDatabase, and MainMenu.pendingStep
 * rebuilds the intent that resumes it. Several second-step tests check that paying or cancelling
 * clears that stored state. The inherited app field supplies the resources and the database
 * instance.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.answer;
import static com.valvirix.view.Screens.assertRefused;
import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.open;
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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.menu.MainMenu;
import com.com.isc.model.Payee;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NumberFormatter;
import com.valvirix.ayandeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.ShadowBankSmsManager;

/**
 * The card services: each job opened as the menu opens it, sent by SMS and answered by the
 * stand-in bank; then the input rules the screens check before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class CardServicesTest extends BankSession {

	/** The customer's card as the stand-in bank holds it, and its second PIN, CVV2 and expiry. */
	private static final String CARD = "6362141234567890";
	private static final String PIN2 = "43210";
	private static final String CVV2 = "1234";
	private static final String EXPIRY_YY = "05";
	private static final String EXPIRY_MM = "12";
	/** A card of another bank in the stand-in bank's directory. */
	private static final String OTHER_BANK_CARD = "6037991122334455";
	/** A card of this bank in the stand-in bank's directory. */
	private static final String SAME_BANK_CARD = "6362149876543210";

	/**
	 * Resolves a view id by its resource name through getIdentifier instead of an R.id constant. A
	 * name with no matching id yields 0 instead of failing here, so a misspelling only shows up at
	 * the later type or click.
	 */
	private int billLayoutId(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void cardBalanceIsAnsweredForTheCardAndSecondPin() {
		// Each job test follows one pattern: open the screen, type values that the rule tests
		// below accept, press send, then call succeeded.
		Card_Balance screen = open(Card_Balance.class);
		type(screen, R.id.cardEditText, CARD);
		type(screen, R.id.editText_Password, PIN2);
		click(screen, R.id.buttonSend);
		// the reply names the card by its last four digits
		assertTrue(succeeded().contains("7890"));
	}

	@Test
	public void cardStatementIsAnswered() {
		Card_Cash_Flow screen = open(Card_Cash_Flow.class);
		type(screen, R.id.cardEditText, CARD);
		type(screen, R.id.editText_Password, PIN2);
		click(screen, R.id.buttonSend);
		// succeeded is called only for its own checks here, and its returned text is discarded.
		succeeded();
	}

	@Test
	public void lostCardReportIsAccepted() {
		Card_Missing_Report screen = open(Card_Missing_Report.class);
		type(screen, R.id.cardEditText, CARD);
		type(screen, R.id.editText_Password, PIN2);
		click(screen, R.id.buttonSend);
		succeeded();
	}

	@Test
	public void lostCardByAccountListsTheAccountsCardsThenBlocksTheChosenOne() {
		// The accounts must be stored before opening, because the screen's account spinner is
		// filled from them; its default selection is read straight after opening.
		storeAccounts();
		BlockCardByAccount first = open(BlockCardByAccount.class);
		assertEquals("0201234567001", ((Spinner) first.findViewById(R.id.spinnerAccountList)).getSelectedItem().toString());
		// Both the password and the first PIN are four digits; the rule test below is refused at
		// three digits for each.
		type(first, R.id.editTextPassword, "1234");
		type(first, R.id.cardPin1text, "1234");
		click(first, R.id.btnSend);
		succeeded();
		// After the answer, the account's card numbers are kept in AppDatabase, and the
		// confirmation step lists them in that stored order.
		assertEquals(CARD, AppDatabase.getInstance(app).getLcaCardNumbers().get(0));

		// picking the menu entry again opens the confirmation with the stored cards
		Intent resume = MainMenu.pendingStep(app, BlockCardByAccount.class);
		BlockCardConfirmation second = open(BlockCardConfirmation.class, resume);
		assertEquals(CARD, ((Spinner) second.findViewById(R.id.spinnerCardList)).getSelectedItem().toString());
		type(second, R.id.cardPin1text, PIN2);
		// Confirming with the second PIN clears the stored list, so hasLca is false before the
		// final answer is checked.
		click(second, R.id.btn_ok);
		assertFalse(AppDatabase.getInstance(app).hasLca());
		succeeded();
	}

	@Test
	public void cardToCardTransferOpensTheSecondStepAndPaysWithTheCardDetails() {
		CardToCardTransfer first = open(CardToCardTransfer.class);
		type(first, R.id.srcCardEditText, CARD);
		type(first, R.id.destCardEditText, OTHER_BANK_CARD);
		type(first, R.id.editTextAmount, "500000");
		// The amount field regroups its digits with commas while they are typed, so the field
		// reads 500,000 rather than the raw 500000.
		assertEquals("500,000", ((EditText) first.findViewById(R.id.editTextAmount)).getText().toString());
		click(first, R.id.btnSend);

		// answer returns the intent for the second step, and its message extra holds the bank's
		// text, which the resumed menu step must carry unchanged.
		Intent fromBank = answer(CardToCardTransferStep2.class);
		// the menu row resumes the stored first step with the bank's text
		assertEquals(fromBank.getStringExtra("message"),
				MainMenu.pendingStep(app, CardToCardTransfer.class).getStringExtra("message"));
		CardToCardTransferStep2 second = open(CardToCardTransferStep2.class, fromBank);
		// Because the destination is another bank's card, linearLayout3 is shown, and the test
		// then fills the CVV2 and expiry fields it holds; with SAME_BANK_CARD the next test
		// expects it GONE.
		assertEquals(View.VISIBLE, second.findViewById(R.id.linearLayout3).getVisibility());
		type(second, R.id.pin2, PIN2);
		type(second, R.id.cvv2, CVV2);
		type(second, R.id.edtDate1, EXPIRY_YY);
		type(second, R.id.edtDate2, EXPIRY_MM);
		click(second, R.id.buttonSend);
		succeeded();
	}

	@Test
	public void cardToCardTransferToACardOfThisBankPaysWithTheSecondPinAlone() {
		// Reaching the screen through the Card_Services menu entry labelled cardToCard covers the
		// menu wiring as well as the form.
		CardToCardTransfer first = openFromMenu(Card_Services.class, R.string.cardToCard, CardToCardTransfer.class);
		type(first, R.id.srcCardEditText, CARD);
		type(first, R.id.destCardEditText, SAME_BANK_CARD);
		type(first, R.id.editTextAmount, "500000");
		click(first, R.id.btnSend);

		CardToCardTransferStep2 second = open(CardToCardTransferStep2.class, answer(CardToCardTransferStep2.class));
		assertEquals(View.GONE, second.findViewById(R.id.linearLayout3).getVisibility());
		type(second, R.id.pin2, PIN2);
		click(second, R.id.buttonSend);
		// The paid amount comes back in the answer grouped as 500,000, not as the typed 500000.
		assertTrue(succeeded().contains("500,000"));
	}

	@Test
	public void simCreditByCardIsBoughtForTheChosenOperatorAndAmount() {
		CardSimCredit screen = open(CardSimCredit.class);
		// Clicking the MCI image chooses the operator; no amount is picked, so the amount
		// spinner's current selection is what gets sent.
		click(screen, R.id.imgMCI);
		type(screen, R.id.cardEditText, CARD);
		type(screen, R.id.secondPass, PIN2);
		click(screen, R.id.paybtn);
		succeeded();
	}

	@Test
	public void withdrawalPermitIsIssuedForTheCardAmountAndMobile() {
		WithdrawalPermitFromATMActivity screen = open(WithdrawalPermitFromATMActivity.class);
		type(screen, R.id.cardNoforWithdrawalFrom, CARD);
		type(screen, R.id.card2ndPin, PIN2);
		// 1500000 lies between the refused 120000 and the over-maximum 2050000 in the rule test
		// below, and the answer echoes it grouped as 1,500,000.
		type(screen, R.id.transferAmount, "1500000");
		// The eleven-digit mobile number with a leading 0 passes; the same number without the 0 is
		// refused as incorrect_mobile_no_format.
		type(screen, R.id.mobileNoInputforWithdrawal, "09121234567");
		click(screen, R.id.buttonSendWithdrawal);
		assertTrue(succeeded().contains("1,500,000"));
	}

	@Test
	public void specialPaymentSecondStepPaysTheStoredPaymentAndForgetsIt() {
		CardSpecialPaymentActivity first = openFromMenu(BillServicesActivity.class, R.string.special_payment,
				CardSpecialPaymentActivity.class);
		type(first, R.id.cardEditText, CARD);
		// the service id and the payment id (fields of Card_Bill_Payment's layout)
		type(first, billLayoutId("billEditText"), "123456");
		type(first, billLayoutId("editTextBillPayment"), "1000000");
		click(first, billLayoutId("next"));
		// the payee's names, sent in display order, read in reading order
		String step1 = answer(ResponseResult.class).getStringArrayExtra("message")[1];
		assertTrue(step1, step1.startsWith("The special payment of Ali, Karimi, "));
		// The first step is stored so that the menu can resume the payment later.
		assertTrue(AppDatabase.getInstance(app).hasCardSpecialPayment());

		// the menu entry (or the result's OK) resumes with the stored payment
		CardSpecialPaymentStep2Activity second = open(CardSpecialPaymentStep2Activity.class,
				MainMenu.pendingStep(app, CardSpecialPaymentActivity.class));
		// The two names from the first step's answer fill the organization and service fields, in
		// the same order.
		assertEquals("Ali", ((TextView) second.findViewById(R.id.organizationNameView)).getText().toString());
		assertEquals("Karimi", ((TextView) second.findViewById(R.id.serviceNameView)).getText().toString());
		type(second, R.id.secondPass, PIN2);
		click(second, R.id.paybtn);
		// Paying forgets the stored payment before the receipt text is checked.
		assertFalse(AppDatabase.getInstance(app).hasCardSpecialPayment());
		String receipt = succeeded();
		// The expected amount goes through NumberFormatter.localizeDigits, so it uses the same
		// digits the receipt prints.
		assertTrue(receipt, receipt.startsWith("The special payment with the amount of " + NumberFormatter.localizeDigits("10000") + " RLS is paid."));
		// Formatting with Locale.US keeps the expected date in ASCII digits as yyyy/MM/dd.
		assertTrue(receipt, receipt.contains("Date: " + new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date())));
		// Only the last four digits of the 16-digit card are shown (substring(12) of CARD is
		// 7890), after twelve asterisks, and the line ends in CRLF before the issuer.
		assertTrue(receipt, receipt.contains("Card No: ************" + CARD.substring(12) + "\r\nIssuer Bank: Bank Ayandeh"));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void cardFormsCheckCardNumberBankAndSecondPin() {
		// The three screens share one order of checks, and a check is reached only once the
		// earlier ones pass: empty fields, then a 15-digit card, then a four-digit second PIN,
		// then a 16-digit card of another bank.
		Class<?>[] screens = { Card_Balance.class, Card_Cash_Flow.class, Card_Missing_Report.class };
		for (Class<?> type : screens) {
			// open takes a Class<Activity>, so the wildcard class from the array needs an
			// unchecked cast.
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<Activity>) type);
			click(screen, R.id.buttonSend);
			assertRefused(screen, R.string.fill_all_fields);
			// 636214123456789 has 15 digits, one short of the 16 required.
			type(screen, R.id.cardEditText, "636214123456789");
			type(screen, R.id.editText_Password, PIN2);
			click(screen, R.id.buttonSend);
			assertRefused(screen, R.string.card_number_must_be_16_chars);
			type(screen, R.id.cardEditText, CARD);
			// A four-digit second PIN is refused, while the five-digit PIN2 passes.
			type(screen, R.id.editText_Password, "4321");
			click(screen, R.id.buttonSend);
			assertRefused(screen, R.string.fill_pin2);
			type(screen, R.id.cardEditText, OTHER_BANK_CARD);
			type(screen, R.id.editText_Password, PIN2);
			click(screen, R.id.buttonSend);
			assertRefused(screen, R.string.card_does_not_belong_to_this_bank);
		}
	}

	@Test
	public void cardFieldIsGroupedByFourAndThePayeeChooserFillsTheNumber() {
		// The saved payee is what the chooser dialog lists, as the card number followed by its
		// label.
		AppDatabase.getInstance(app).savePayee(new Payee(CARD, Payee.PayeeType.CARD.name(), "Own card", 0));
		WithdrawalPermitFromATMActivity screen = open(WithdrawalPermitFromATMActivity.class);
		click(screen, R.id.selectPayee);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ScrollView list = (ScrollView) shadowOf(chooser).getView();
		// The dialog's view is a ScrollView around a LinearLayout, and the row read here is that
		// layout's child at index 1.
		TextView row = (TextView) ((ViewGroup) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).findViewById(R.id.text);
		assertEquals(CARD + " Own card", row.getText().toString());
		row.performClick();
		// Picking the row fills the card field grouped by four, with a dash after the last group
		// as well.
		assertEquals("6362-1412-3456-7890-",
				((EditText) screen.findViewById(R.id.cardNoforWithdrawalFrom)).getText().toString());
	}

	@Test
	public void lostCardByAccountNeedsPasswordAndFirstPinAndCancelForgetsTheCards() {
		storeAccounts();
		BlockCardByAccount first = open(BlockCardByAccount.class);
		type(first, R.id.editTextPassword, "123");
		type(first, R.id.cardPin1text, "1234");
		click(first, R.id.btnSend);
		assertRefused(first, R.string.passlenghtfa);
		type(first, R.id.editTextPassword, "1234");
		type(first, R.id.cardPin1text, "123");
		click(first, R.id.btnSend);
		assertRefused(first, R.string.cardFirstPinLengthErr);

		// Two cards are stored directly, so the confirmation spinner must offer both.
		AppDatabase.getInstance(app).saveLca(new String[] { CARD, OTHER_BANK_CARD });
		BlockCardConfirmation second = open(BlockCardConfirmation.class,
				MainMenu.pendingStep(app, BlockCardByAccount.class));
		assertEquals(2, ((Spinner) second.findViewById(R.id.spinnerCardList)).getCount());
		type(second, R.id.cardPin1text, "123");
		click(second, R.id.btn_ok);
		assertRefused(second, R.string.cardFirstPinLengthErr);
		// Cancel deletes the stored cards and finishes the screen.
		click(second, R.id.btn_cancel);
		assertFalse(AppDatabase.getInstance(app).hasLca());
		assertTrue(second.isFinishing());
	}

	@Test
	public void cardToCardChecksBothCardsAndTheAmount() {
		CardToCardTransfer screen = open(CardToCardTransfer.class);
		// The order of refusals is: nothing typed, a 15-digit destination, a source of another
		// bank, the same card twice, no amount, then an amount of 0.
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.srcCardEditText, CARD);
		type(screen, R.id.destCardEditText, "603799112233445");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.card_number_must_be_16_chars);
		type(screen, R.id.destCardEditText, CARD);
		// With the cards swapped, OTHER_BANK_CARD becomes the source and is refused, while the
		// same card as a destination is accepted from the next check onward.
		type(screen, R.id.srcCardEditText, OTHER_BANK_CARD);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.src_card_does_not_belong_to_this_bank);
		type(screen, R.id.srcCardEditText, CARD);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.card_equal);
		type(screen, R.id.destCardEditText, OTHER_BANK_CARD);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.insert_amount);
		type(screen, R.id.editTextAmount, "0");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.enteredAmountCantBeZero);
	}

	@Test
	public void cardToCardSecondStepChecksPinAndOtherBankCardDetailsAndCancelForgetsTheTransfer() {
		// The stored transfer and the intent extras carry the same destination, amount and token,
		// so cancel has a stored transfer to delete.
		AppDatabase.getInstance(app).saveTransferCardCard(new String[] { "101208", OTHER_BANK_CARD, "500000", CARD });
		Intent intent = new Intent(app, CardToCardTransferStep2.class);
		intent.putExtra("destCardNo", OTHER_BANK_CARD);
		intent.putExtra("srcTokenNo", "101208");
		intent.putExtra("amount", "500000");
		intent.putExtra("message", "Transfer 500,000");
		CardToCardTransferStep2 screen = open(CardToCardTransferStep2.class, intent);
		assertEquals("Transfer 500,000", ((TextView) screen.findViewById(R.id.message)).getText().toString());

		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.pin2, "4321");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.fill_pin2);
		type(screen, R.id.pin2, PIN2);
		type(screen, R.id.cvv2, "123");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.fill_cvv2);
		type(screen, R.id.cvv2, CVV2);
		// A lone 0 with the month left empty is refused as date_must_be_4_digit, while 05 and 12
		// pass in the paying test above.
		type(screen, R.id.edtDate1, "0");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.date_must_be_4_digit);

		click(screen, R.id.btn_cancel);
		assertFalse(AppDatabase.getInstance(app).hasTransferCardCard());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void simCreditShowsTheOperatorsWithAmountsAndChecksCardAndPin() {
		CardSimCredit screen = open(CardSimCredit.class);
		// Irancell is shown and Taliya hidden; the selected operator is marked by its border, and
		// Irancell's is the one shown at first.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgIrancel).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.imgTaliya).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.borderIrancell).getVisibility());
		Spinner amounts = (Spinner) screen.findViewById(R.id.amount);
		// The spinner holds five amounts, each grouped with commas and followed by the currency
		// string.
		assertEquals(5, amounts.getCount());
		assertEquals("10,000 " + screen.getString(R.string.currency), amounts.getItemAtPosition(0).toString());
		click(screen, R.id.imgRightel);
		// Choosing Rightel makes Irancell's border INVISIBLE, keeping its space, rather than GONE.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.borderIrancell).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.borderRightel).getVisibility());

		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_all_fields);
		// 63621412345678 has 14 digits, so the length rule refuses it.
		type(screen, R.id.cardEditText, "63621412345678");
		type(screen, R.id.secondPass, PIN2);
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.card_number_must_be_16_chars);
		type(screen, R.id.cardEditText, CARD);
		type(screen, R.id.secondPass, "4321");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_pin2);
	}

	@Test
	public void withdrawalPermitChecksEachFieldInTurn() {
		WithdrawalPermitFromATMActivity screen = open(WithdrawalPermitFromATMActivity.class);
		// The order of refusals is: empty fields, a card of another bank, a four-digit PIN, no
		// amount, 0, an amount the screen finds invalid, an amount above the maximum, no mobile,
		// then a badly formed mobile.
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.cardNoforWithdrawalFrom, OTHER_BANK_CARD);
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.card_does_not_belong_to_this_bank);
		type(screen, R.id.cardNoforWithdrawalFrom, CARD);
		type(screen, R.id.card2ndPin, "4321");
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.fill_pin2);
		type(screen, R.id.card2ndPin, PIN2);
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.insert_amount);
		type(screen, R.id.transferAmount, "0");
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.enteredAmountCantBeZero2);
		// 120000 is refused as wpa_invalid_amount, while 2000000 passes the amount checks and
		// stops only at the missing mobile.
		type(screen, R.id.transferAmount, "120000");
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.wpa_invalid_amount);
		type(screen, R.id.transferAmount, "2050000");
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.wpa_maximum_amount);
		type(screen, R.id.transferAmount, "2000000");
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.fill_mobile_no);
		type(screen, R.id.mobileNoInputforWithdrawal, "9121234567");
		click(screen, R.id.buttonSendWithdrawal);
		assertRefused(screen, R.string.incorrect_mobile_no_format);
	}

	@Test
	public void specialPaymentSecondStepShowsThePaymentChecksThePinAndCancelForgetsIt() {
		// Storing the seven values directly lets pendingStep build the resume intent without
		// running the first step.
		AppDatabase.getInstance(app).saveCardSpecialPayment(
				new String[] { CARD, "250000", "123456", "1000000", "Water company", "Connection fee", "Invoice 12" });
		Intent resume = MainMenu.pendingStep(app, CardSpecialPaymentActivity.class);
		CardSpecialPaymentStep2Activity screen = open(CardSpecialPaymentStep2Activity.class, resume);
		assertEquals(resume.getStringExtra("organizationName"),
				((TextView) screen.findViewById(R.id.organizationNameView)).getText().toString());
		// The amount is shown followed by two spaces and the currency string.
		assertEquals(resume.getStringExtra("amount") + "  " + screen.getString(R.string.currency),
				((TextView) screen.findViewById(R.id.amount)).getText().toString());

		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.secondPass, "4321");
		click(screen, R.id.paybtn);
		assertRefused(screen, R.string.fill_pin2);
		click(screen, R.id.btn_cancel);
		assertFalse(AppDatabase.getInstance(app).hasCardSpecialPayment());
		assertTrue(screen.isFinishing());
		// After cancel, pendingStep returns null, so the menu no longer has a payment to resume.
		assertNull(MainMenu.pendingStep(app, CardSpecialPaymentActivity.class));
	}
}
