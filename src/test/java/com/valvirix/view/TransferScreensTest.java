/*
 * Drives each transfer screen through the Screens helpers, with SMS sending replaced by
 * ShadowBankSmsManager, and with app and rig taken from BankSession. Two-step jobs follow one
 * order. The first screen sends, answer lets the reply open ResponseResult, and the database then
 * holds the pending transfer. The second step is opened with the Intent from MainMenu.pendingStep
 * or from its menu row, pays, and clears that row. The rule tests change one field at a time and
 * expect each click to be refused with the message for the first rule still broken.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.answer;
import static com.valvirix.view.Screens.assertRefused;
import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.db;
import static com.valvirix.view.Screens.openGiven;
import static com.valvirix.view.Screens.openFromMenu;
import static com.valvirix.view.Screens.storeAccounts;
import static com.valvirix.view.Screens.succeeded;
import static com.valvirix.view.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.com.isc.data.AccountUtils;
import com.com.isc.menu.MainMenu;
import com.com.isc.model.Payee;
import com.com.isc.util.AccountNumbers;
import com.valvirix.ayandeh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.ShadowBankSmsManager;

/**
 * The money transfers: each job opened as the menu opens it (a stored first step resumed as
 * MainMenu.pendingStep resumes it), sent by SMS and answered by the stand-in bank; then the input
 * rules the forms check before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class TransferScreensTest extends BankSession {

	/** The customer's first account (code "00") and its PIN, as the stand-in bank holds them. */
	private static final String OWN = "0201234567001";
	private static final String PIN = "1234";
	/** The IBAN of that account. */
	private static final String OWN_IBAN = "230620000000201234567001";
	/** Another customer of the bank in the stand-in bank's directory. */
	private static final String ALI = "Ali Karimi";
	/**
	 * Account, card, mobile number and IBAN all belong to one payee, and each is expected to pass
	 * its own form's checks.
	 */
	private static final String ALI_ACCOUNT = "0309876543001";
	private static final String ALI_CARD = "6362149876543210";
	private static final String ALI_MOBILE = "09127654321";
	private static final String ALI_IBAN = "600620000000309876543001";
	/**
	 * A well-formed 16-digit card number that Transfer_to_Card refuses as not belonging to this
	 * bank.
	 */
	private static final String OTHER_BANK_CARD = "6037991122334455";

	@Before
	public void setUp() {
		// Every test starts with the customer's accounts stored, since the forms need one as a
		// source; transferToOthersChecks deletes them to show the refusal that follows.
		storeAccounts();
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Screens.open(screen);
	}

	/**
	 * Opens a screen with an explicit Intent, such as one from MainMenu.pendingStep or from
	 * answer; the fixed text goes to openGiven with every Intent opened this way.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return openGiven(screen, intent, "no stored first step");
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void transferToAccountWithThePasswordIsAnswered() {
		Transfer_to_Account screen = open(Transfer_to_Account.class);
		// This is a single-step job: destination, amount and PIN are typed on one form, and the
		// success text is expected to name the destination account.
		type(screen, R.id.autocompleteitem, ALI_ACCOUNT);
		type(screen, R.id.editText, "500000");
		type(screen, R.id.editText1, PIN);
		click(screen, R.id.btnSend);
		assertTrue(succeeded().contains(ALI_ACCOUNT));
	}

	@Test
	public void transferToOthersIsStoredThenTheConfirmationPaysWithThePin() {
		Transfer_to_Others first = open(Transfer_to_Others.class);
		type(first, R.id.accEditText, ALI_ACCOUNT);
		type(first, R.id.editTextAmount, "500000");
		// The amount field groups thousands as it is typed, so 500000 reads back as 500,000.
		assertEquals("500,000", ((EditText) first.findViewById(R.id.editTextAmount)).getText().toString());
		click(first, R.id.btnSend);
		// The first step ends at ResponseResult, and only after that is the pending transfer
		// expected in the database.
		answer(ResponseResult.class);
		assertTrue(db().hasTransferOther());

		// picking the menu entry again (or the result's OK) opens the confirmation, which sends tn2
		TransferToOthersConfirmation second = open(TransferToOthersConfirmation.class,
				MainMenu.pendingStep(app, Transfer_to_Others.class));
		// The second step asks only for the PIN; paying deletes the stored row, so
		// hasTransferOther turns false.
		type(second, R.id.account_password, PIN);
		click(second, R.id.btn_ok);
		assertFalse(db().hasTransferOther());
		assertTrue(succeeded().contains(ALI_ACCOUNT));
	}

	@Test
	public void pinlessTransferToOthersFromItsMenuRowOpensItsSecondStepWhichPaysWithoutPin() {
		// The pinless first step's reply opens TransferToOthersPinlessStep2 directly instead of
		// ResponseResult, and the Intent that answer returns is used to open it.
		pinlessFirstStep(TransferToOthersPinless.class, R.string.transfer_to_others_sign_verification, R.id.accEditText,
				ALI_ACCOUNT, R.id.editTextAmount);
		TransferToOthersPinlessStep2 second = open(TransferToOthersPinlessStep2.class,
				answer(TransferToOthersPinlessStep2.class));
		// The second step's message must show the payee's name, and the stored row must still
		// exist until send is clicked.
		assertTrue(((TextView) second.findViewById(R.id.message)).getText().toString().contains(ALI));
		assertTrue(db().hasTransferOther());
		click(second, R.id.btnSend);
		assertFalse(db().hasTransferOther());
		assertTrue(succeeded().contains(ALI_ACCOUNT));
		// Unlike the PIN steps, this test also checks the balance the rig reports for the source
		// account after payment.
		assertEquals(84500000, rig.balance(OWN));
	}

	@Test
	public void transferToCardIsStoredThenTheConfirmationPaysWithThePin() {
		Transfer_to_Card first = open(Transfer_to_Card.class);
		type(first, R.id.cardEditText, ALI_CARD);
		type(first, R.id.editTextAmount, "500000");
		click(first, R.id.btnSend);
		answer(ResponseResult.class);
		assertTrue(db().hasTransferCard());

		TransferToCardConfirmation second = open(TransferToCardConfirmation.class,
				MainMenu.pendingStep(app, Transfer_to_Card.class));
		type(second, R.id.account_password, PIN);
		click(second, R.id.btn_ok);
		assertFalse(db().hasTransferCard());
		// Here only success is required; its text is not inspected.
		succeeded();
	}

	@Test
	public void payaTransferIsStoredThenTheSecondStepPaysWithThePin() {
		Transfer_Paya first = open(Transfer_Paya.class);
		type(first, R.id.ibanEditText, ALI_IBAN);
		type(first, R.id.editText, "500000");
		click(first, R.id.btnSend);
		answer(ResponseResult.class);
		assertTrue(db().hasPayaTransfer());

		// Paya's second step takes the PIN in editText1 and sends with btnSend, rather than
		// account_password and btn_ok.
		Transfer_Paya_Step2 second = open(Transfer_Paya_Step2.class, MainMenu.pendingStep(app, Transfer_Paya.class));
		type(second, R.id.editText1, PIN);
		click(second, R.id.btnSend);
		assertFalse(db().hasPayaTransfer());
		// Paya success is matched on the grouped amount rather than on the destination.
		assertTrue(succeeded().contains("500,000"));
	}

	@Test
	public void pinlessPayaFromItsMenuRowIsStoredThenItsRowResumesTheSecondStepWhichPaysWithoutPin() {
		pinlessFirstStep(TransferPayaPinless.class, R.string.transfer_paya_sign_verification, R.id.ibanEditText, ALI_IBAN,
				R.id.editText);
		// Unlike the pinless transfer to others, the pinless Paya first step ends at
		// ResponseResult, so its second step is reached later from the same menu row.
		answer(ResponseResult.class);
		assertTrue(db().hasPayaTransfer());

		// With a Paya transfer stored, picking the same row again must open
		// TransferPayaPinlessStep2 rather than the first step.
		TransferPayaPinlessStep2 second = openFromMenu(MoneyTransferServicesActivity.class,
				R.string.transfer_paya_sign_verification, TransferPayaPinlessStep2.class);
		click(second, R.id.btnSend);
		assertFalse(db().hasPayaTransfer());
		assertTrue(succeeded().contains("500,000"));
		assertEquals(84500000, rig.balance(OWN));
	}

	@Test
	public void transferToMobileIsStoredThenTheConfirmationPaysWithThePin() {
		Transfer_To_Mobile first = open(Transfer_To_Mobile.class);
		type(first, R.id.mobileEditText, ALI_MOBILE);
		type(first, R.id.amountEditText, "500000");
		click(first, R.id.btnSend);
		answer(ResponseResult.class);
		assertTrue(db().hasTransferMobile());

		Transfer_To_Mobile_Confirmation second = open(Transfer_To_Mobile_Confirmation.class,
				MainMenu.pendingStep(app, Transfer_To_Mobile.class));
		type(second, R.id.account_password, PIN);
		click(second, R.id.btn_ok);
		assertFalse(db().hasTransferMobile());
		// The mobile transfer's success text names the destination mobile number.
		assertTrue(succeeded().contains(ALI_MOBILE));
	}

	@Test
	public void transferLimitsFromTheMenuListEachAccount() {
		TransferLimitActivity screen = openFromMenu(MoneyTransferServicesActivity.class,
				R.string.get_transfer_limit, TransferLimitActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.transfer_limit_list);
		// Three rows are expected, and the first row's header must contain OWN.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.transfer_limit_header_text)).getText().toString().contains(OWN));
	}

	/**
	 * Sends the first step of a pinless transfer of 500,000 from its menu row, which shows the
	 * sign-verification tip.
	 */
	private <T extends Activity> void pinlessFirstStep(Class<T> screen, int label, int destinationField,
			String destination, int amountField) {
		T first = openFromMenu(MoneyTransferServicesActivity.class, label, screen);
		assertEquals(View.VISIBLE, first.findViewById(R.id.signVerificationTipLayoutId).getVisibility());
		// No PIN is typed before send; only the destination and the amount are filled.
		type(first, destinationField, destination);
		type(first, amountField, "500000");
		click(first, R.id.btnSend);
	}

	@Test
	public void ibanOwnerNameIsAskedForTheTypedIban() {
		CalculateSheba screen = openFromMenu(MoneyTransferServicesActivity.class,
				R.string.iban_owner_name, CalculateSheba.class);
		// Replacing the first two digits with 99 keeps the length but fails the format check, so
		// the screen refuses it with iban_id_format_is_invalid.
		type(screen, R.id.shebaInput, "99" + ALI_IBAN.substring(2));
		click(screen, R.id.nameBtn);
		assertRefused(screen, R.string.iban_id_format_is_invalid);

		// well formed, but no customer of the bank has it
		type(screen, R.id.shebaInput, "980620000000201234567009");
		click(screen, R.id.nameBtn);
		// For an unknown IBAN, ResponseResult must carry response_status false. The default of
		// true makes a missing extra fail the assertion.
		assertFalse(answer(ResponseResult.class).getBooleanExtra("response_status", true));

		type(screen, R.id.shebaInput, ALI_IBAN);
		click(screen, R.id.nameBtn);
		// A found owner fills shebaNameText and hides nameBtn.
		assertEquals(ALI, ((TextView) screen.findViewById(R.id.shebaNameText)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.nameBtn).getVisibility());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void transferToAccountChecksPasswordDestinationAmountAndSource() {
		Transfer_to_Account screen = open(Transfer_to_Account.class);
		// Each later step fixes only the field the previous refusal named. The order is: empty
		// fields, a three-digit PIN, a twelve-digit destination, a 13-digit number that fails the
		// account check, a missing amount, and an amount starting with 0.
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.editText1, "123");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.passlenghtfa);
		type(screen, R.id.editText1, PIN);
		// Twelve digits, one short of the required 13.
		type(screen, R.id.autocompleteitem, "030987654300");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.dest_account_number_must_be_13_chars);
		// Thirteen digits that fail the account check, so the message moves from length to
		// validity.
		type(screen, R.id.autocompleteitem, "0405556667001");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.invalidAccountNumber);
		type(screen, R.id.autocompleteitem, ALI_ACCOUNT);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.insert_amount);
		// An amount with a leading zero is expected to draw enteredAmountCantBeZero.
		type(screen, R.id.editText, "0500");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.enteredAmountCantBeZero);
	}

	@Test
	public void transferToOthersChecksDestinationAmountAndSource() {
		Transfer_to_Others screen = open(Transfer_to_Others.class);
		// The order is the same as on the account form, but no PIN is typed at any point.
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.accEditText, "030987654300");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.dest_account_number_must_be_13_chars);
		type(screen, R.id.accEditText, "0405556667001");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.invalidAccountNumber);
		type(screen, R.id.accEditText, ALI_ACCOUNT);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.insert_amount);
		type(screen, R.id.editTextAmount, "0500");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.enteredAmountCantBeZero);

		// with no account stored there is no source to send from
		db().deleteBankAccounts();
		// Opened after the accounts were deleted, this screen has no source, so it refuses
		// otherwise valid input with fill_all_fields.
		Transfer_to_Others noSource = open(Transfer_to_Others.class);
		type(noSource, R.id.accEditText, ALI_ACCOUNT);
		type(noSource, R.id.editTextAmount, "500000");
		click(noSource, R.id.btnSend);
		assertRefused(noSource, R.string.fill_all_fields);
	}

	@Test
	public void accountTransfersRefuseTheSourceAccountAsDestination() {
		// a source whose number passes the check digit, so only the last rule can refuse it
		AccountUtils.saveAccounts(app, AccountNumbers.parseAccountEntries(ALI_ACCOUNT + "1", 0));
		Transfer_to_Others others = open(Transfer_to_Others.class);
		type(others, R.id.accEditText, ALI_ACCOUNT);
		type(others, R.id.editTextAmount, "500000");
		click(others, R.id.btnSend);
		assertRefused(others, R.string.desnumber_account);

		// Transfer_to_Account gives the same refusal even with a valid PIN typed.
		Transfer_to_Account account = open(Transfer_to_Account.class);
		type(account, R.id.autocompleteitem, ALI_ACCOUNT);
		type(account, R.id.editText, "500000");
		type(account, R.id.editText1, PIN);
		click(account, R.id.btnSend);
		assertRefused(account, R.string.desnumber_account);
	}

	@Test
	public void transferToCardChecksCardBankAndAmount() {
		Transfer_to_Card screen = open(Transfer_to_Card.class);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.fill_all_fields);
		// Fifteen digits, one short of 16.
		type(screen, R.id.cardEditText, "636214987654321");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.card_number_must_be_16_chars);
		type(screen, R.id.cardEditText, OTHER_BANK_CARD);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.card_does_not_belong_to_this_bank);
		type(screen, R.id.cardEditText, ALI_CARD);
		EditText card = (EditText) screen.findViewById(R.id.cardEditText);
		// Sixteen typed digits come back with a dash after each group of four, trailing dash
		// included.
		assertEquals("6362-1498-7654-3210-", card.getText().toString());
		// a backspace takes the last dash away and leaves it away
		card.getText().delete(card.length() - 1, card.length());
		assertEquals("6362-1498-7654-3210", card.getText().toString());
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.insert_amount);
		type(screen, R.id.editTextAmount, "0500");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.enteredAmountCantBeZero);
	}

	@Test
	public void payaChecksIbanAmountAndSource() {
		Transfer_Paya screen = open(Transfer_Paya.class);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.fill_all_fields);
		// The first 20 characters of ALI_IBAN, four short of 24.
		type(screen, R.id.ibanEditText, ALI_IBAN.substring(0, 20));
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.sheba_number_must_be_24_chars);
		// the same IBAN with wrong check digits
		type(screen, R.id.ibanEditText, "61" + ALI_IBAN.substring(2));
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.iban_id_format_is_invalid);
		type(screen, R.id.ibanEditText, ALI_IBAN);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.insert_amount);
		// the IBAN of the source account itself
		type(screen, R.id.ibanEditText, OWN_IBAN);
		// With an amount now typed, the only rule left is the one against paying the source
		// account's own IBAN.
		type(screen, R.id.editText, "500000");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.desnumber_account);
	}

	@Test
	public void transferToMobileChecksMobileAndAmount() {
		Transfer_To_Mobile screen = open(Transfer_To_Mobile.class);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.fill_all_fields);
		// Ten digits without the leading 0 fail the mobile format check, while the eleven digits
		// of ALI_MOBILE pass.
		type(screen, R.id.mobileEditText, "9127654321");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.incorrect_mobile_no_format);
		type(screen, R.id.mobileEditText, ALI_MOBILE);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.insert_amount);
		type(screen, R.id.amountEditText, "0500");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.enteredAmountCantBeZero);
	}

	@Test
	public void secondStepsNeedTheAccountPinAndCancelForgetsTheStoredTransfer() {
		// the stored first steps, as ResponseHandler writes them
		db().saveTransferOther(new String[] { OWN, "00", ALI_ACCOUNT, ALI, "500000", "00", "0", "" });
		db().saveTransferCard(new String[] { OWN, "00", ALI_CARD, ALI_ACCOUNT, ALI, "500000", "0", "" });
		db().savePayaTransfer(new String[] { "00", OWN, ALI_IBAN, "500000", ALI, "-", "0", "" });
		db().saveTransferMobile(new String[] { OWN, "00", ALI_MOBILE, ALI_ACCOUNT, "500000", ALI, "0", "" });

		// Each second step is opened with the Intent that MainMenu.pendingStep gives for its
		// first-step screen.
		TransferToOthersConfirmation others = open(TransferToOthersConfirmation.class,
				MainMenu.pendingStep(app, Transfer_to_Others.class));
		// A three-digit PIN is refused. Cancel must then both delete the stored row and finish the
		// screen.
		type(others, R.id.account_password, "123");
		click(others, R.id.btn_ok);
		assertRefused(others, R.string.passlenghtfa);
		click(others, R.id.btn_cancel);
		assertFalse(db().hasTransferOther());
		assertTrue(others.isFinishing());

		TransferToCardConfirmation card = open(TransferToCardConfirmation.class,
				MainMenu.pendingStep(app, Transfer_to_Card.class));
		type(card, R.id.account_password, "123");
		click(card, R.id.btn_ok);
		assertRefused(card, R.string.passlenghtfa);
		click(card, R.id.btn_cancel);
		assertFalse(db().hasTransferCard());
		assertTrue(card.isFinishing());

		Transfer_To_Mobile_Confirmation mobile = open(Transfer_To_Mobile_Confirmation.class,
				MainMenu.pendingStep(app, Transfer_To_Mobile.class));
		type(mobile, R.id.account_password, "123");
		click(mobile, R.id.btn_ok);
		assertRefused(mobile, R.string.passlenghtfa);
		click(mobile, R.id.btn_cancel);
		assertFalse(db().hasTransferMobile());
		assertTrue(mobile.isFinishing());

		// Paya's step takes the PIN in editText1 and sends with btnSend, but cancels with
		// btn_cancel like the others.
		Transfer_Paya_Step2 paya = open(Transfer_Paya_Step2.class, MainMenu.pendingStep(app, Transfer_Paya.class));
		type(paya, R.id.editText1, "123");
		click(paya, R.id.btnSend);
		assertRefused(paya, R.string.passlenghtfa);
		click(paya, R.id.btn_cancel);
		assertFalse(db().hasPayaTransfer());
		assertTrue(paya.isFinishing());
	}

	@Test
	public void pinlessSecondStepsResumedFromTheirRowsCancelAndForgetTheStoredTransfer() {
		pinlessFirstStep(TransferToOthersPinless.class, R.string.transfer_to_others_sign_verification, R.id.accEditText,
				ALI_ACCOUNT, R.id.editTextAmount);
		answer(TransferToOthersPinlessStep2.class);
		pinlessFirstStep(TransferPayaPinless.class, R.string.transfer_paya_sign_verification, R.id.ibanEditText, ALI_IBAN,
				R.id.editText);
		answer(ResponseResult.class);
		// Clearing the sent list here makes the final isEmpty check cover only the two cancels,
		// which shows that cancelling sends no SMS.
		ShadowBankSmsManager.sent.clear();

		// With both rows stored, each menu row resumes its own second step.
		TransferToOthersPinlessStep2 others = openFromMenu(MoneyTransferServicesActivity.class,
				R.string.transfer_to_others_sign_verification, TransferToOthersPinlessStep2.class);
		click(others, R.id.btn_cancel);
		assertFalse(db().hasTransferOther());
		assertTrue(others.isFinishing());

		TransferPayaPinlessStep2 paya = openFromMenu(MoneyTransferServicesActivity.class,
				R.string.transfer_paya_sign_verification, TransferPayaPinlessStep2.class);
		click(paya, R.id.btn_cancel);
		assertFalse(db().hasPayaTransfer());
		assertTrue(paya.isFinishing());
		assertTrue(ShadowBankSmsManager.sent.isEmpty());
	}

	@Test
	public void payeeChoosersFillTheDestinationWithTheSavedNumber() {
		// One saved payee of each type, all under ALI. Each screen's first chooser row must be the
		// payee whose type its field takes.
		db().savePayee(new Payee(ALI_ACCOUNT, Payee.PayeeType.ACCOUNT.name(), ALI, 0));
		db().savePayee(new Payee(ALI_CARD, Payee.PayeeType.CARD.name(), ALI, 0));
		db().savePayee(new Payee(ALI_IBAN, Payee.PayeeType.SHEBA.name(), ALI, 0));

		Transfer_to_Others others = open(Transfer_to_Others.class);
		pickFirstPayee(others, ALI_ACCOUNT + " " + ALI);
		assertEquals(ALI_ACCOUNT, ((EditText) others.findViewById(R.id.accEditText)).getText().toString());

		Transfer_to_Card card = open(Transfer_to_Card.class);
		pickFirstPayee(card, ALI_CARD + " " + ALI);
		// A chosen card or IBAN is formatted like typed input: dash-separated groups of four with
		// a trailing dash.
		assertEquals("6362-1498-7654-3210-", ((EditText) card.findViewById(R.id.cardEditText)).getText().toString());

		Transfer_Paya paya = open(Transfer_Paya.class);
		pickFirstPayee(paya, ALI_IBAN + " " + ALI);
		assertEquals("6006-2000-0000-3098-7654-3001-", ((EditText) paya.findViewById(R.id.ibanEditText)).getText().toString());
	}

	/** Opens the screen's payee chooser, checks its first payee row and picks it. */
	private static void pickFirstPayee(Activity screen, String rowText) {
		click(screen, R.id.selectPayee);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ScrollView list = (ScrollView) shadowOf(chooser).getView();
		// The dialog's view is a ScrollView whose first child is a LinearLayout. The child at
		// index 1 of that layout is read, and its R.id.text holds the number and name joined by a
		// space.
		TextView row = (TextView) ((ViewGroup) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).findViewById(R.id.text);
		assertEquals(rowText, row.getText().toString());
		row.performClick();
		// Picking a row must dismiss the chooser.
		assertFalse(chooser.isShowing());
	}
}
