/*
 * Runs the loan screens end to end over ShadowBankSmsManager, and then walks through each form's
 * refusals in order. Each two-step job starts with a first step (storeIbanInstallment or
 * storeInsideBankInstallment) and checks that db() now holds a pending record. It then opens the
 * second screen with the intent MainMenu.pendingStep builds for that first screen, and paying or
 * cancelling there must clear the record. The state these tests share is db() and
 * ShadowBankSmsManager.sent. setUp calls storeAccounts before each test, ahead of any screen that
 * lists source accounts.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.assertRefused;
import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.db;
import static com.valvirix.view.Screens.openFromMenu;
import static com.valvirix.view.Screens.openGiven;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.menu.MainMenu;
import com.com.isc.model.Payee;
import com.valvirix.ayandeh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.ShadowBankSmsManager;

/**
 * The loan and installment services: each job opened as the installment menu opens it (a stored
 * first step resumed as MainMenu.pendingStep resumes it), sent by SMS and answered by the stand-in
 * bank; then the input rules the forms check before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class FacilityScreensTest extends BankSession {

	/** The customer's first account (code "00") and its PIN, as the stand-in bank holds them. */
	private static final String OWN = "0201234567001";
	/**
	 * Four digits; the rules tests below show a three-digit entry refused with passlenghtfa, and
	 * this one passing.
	 */
	private static final String PIN = "1234";
	/** The IBAN of that account. */
	private static final String OWN_IBAN = "230620000000201234567001";
	/** Another customer of the bank, in the stand-in bank's directory. */
	private static final String ALI = "Ali Karimi";
	/**
	 * Also used in altered forms: its first 23 characters fail the 24-character rule, and
	 * replacing its first two characters with "61" fails the format rule.
	 */
	private static final String ALI_IBAN = "600620000000309876543001";
	/** The customer's facility and current account as the stand-in bank holds them. */
	private static final String LOAN = "6100000012349";
	/**
	 * Same length as LOAN but starting with 0, so the facility screens refuse it with
	 * facility_number_must_be_start_with_6 rather than with a length message.
	 */
	private static final String CURRENT = "0101234567007";

	@Before
	public void setUp() {
		storeAccounts();
	}

	/**
	 * Opens the screen with no starting intent; the second steps use the two-argument form
	 * instead, because they need the intent from MainMenu.pendingStep.
	 */
	private <T extends Activity> T open(Class<T> screen) {
		return Screens.open(screen);
	}

	/**
	 * Opens the screen from a supplied intent, such as one from MainMenu.pendingStep, through
	 * Screens.openGiven with this class's own failure text.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return openGiven(screen, intent, "no stored first step");
	}

	/** Selects the source account with this number. */
	private static void choose(Activity screen, String number) {
		Spinner accounts = (Spinner) screen.findViewById(R.id.spinner2);
		// Matches on each item's toString, so the adapter must list plain account numbers; the
		// first match is selected and the search stops.
		for (int i = 0; i < accounts.getCount(); i++) {
			if (accounts.getItemAtPosition(i).toString().equals(number)) {
				accounts.setSelection(i);
				return;
			}
		}
		// Failing here keeps an unlisted account from leaving the spinner's default selection in
		// place, where the job would silently run from another account.
		throw new AssertionError(number + " is not offered");
	}

	/** Facility_Installment sends the first step (no PIN in this build) and the bank's answer is stored. */
	private void storeIbanInstallment() {
		Facility_Installment first = open(Facility_Installment.class);
		choose(first, OWN);
		type(first, R.id.ibanEditText, ALI_IBAN);
		type(first, R.id.price, "500000");
		// The submit sends the first step; succeeded() takes the bank's answer, and the record
		// then stored is what the second step later resumes.
		click(first, R.id.button);
		succeeded();
		assertTrue(db().hasFacilityInstallment());
	}

	/** FacilityInstallmentInsideBank looks the facility up and the bank's answer is stored. */
	private void storeInsideBankInstallment() {
		FacilityInstallmentInsideBank first = open(FacilityInstallmentInsideBank.class);
		choose(first, OWN);
		// The facility number goes into the field with the ibanEditText id, which this screen uses
		// for the facility number.
		type(first, R.id.ibanEditText, LOAN);
		type(first, R.id.editPassword, PIN);
		click(first, R.id.button);
		// The answer must mention LOAN; the confirmation test later expects the same number in its
		// message1 text.
		assertTrue(succeeded().contains(LOAN));
		assertTrue(db().hasInterLoan());
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void loanInformationIsAnswered() {
		// Opened through the installment menu's receive_loan entry rather than directly, so the
		// menu's routing is checked along with the screen.
		ReceiveLoan screen = openFromMenu(InstallmentPaymentServicesActivity.class, R.string.receive_loan,
				ReceiveLoan.class);
		choose(screen, OWN);
		type(screen, R.id.tashilatEditText, LOAN);
		type(screen, R.id.editPassword, PIN);
		click(screen, R.id.button);
		String text = succeeded();
		// Passing text as the assert message shows the whole answer on failure; the loan figure
		// must appear with thousands separators.
		assertTrue(text, text.contains(LOAN) && text.contains("150,000,000"));
	}

	@Test
	public void ibanInstallmentIsStoredThenTheSecondStepPaysWithThePin() {
		storeIbanInstallment();

		// picking the menu entry again (or the result's OK) opens the second step, which sends lon
		Facility_Installment_Step2 second = open(Facility_Installment_Step2.class,
				MainMenu.pendingStep(app, Facility_Installment.class));
		type(second, R.id.PIN, PIN);
		click(second, R.id.btnSend);
		// Paying consumes the stored step, so the record is already gone when the result is read.
		assertFalse(db().hasFacilityInstallment());
		// 500,000 is the amount typed in the first step, carried through the stored record into
		// the second step's payment.
		assertTrue(succeeded().contains("500,000"));
	}

	@Test
	public void insideBankInstallmentIsStoredThenTheConfirmationPaysWithThePassword() {
		storeInsideBankInstallment();

		Facility_InstallmentInsideBankConfirmation second = open(Facility_InstallmentInsideBankConfirmation.class,
				MainMenu.pendingStep(app, FacilityInstallmentInsideBank.class));
		// The confirmation shows the facility looked up in the first step before anything is
		// typed.
		assertTrue(((TextView) second.findViewById(R.id.message1)).getText().toString().contains(LOAN));
		type(second, R.id.account_amount, "500000");
		type(second, R.id.account_password, PIN);
		click(second, R.id.btn_ok);
		// As with the IBAN job, paying removes the stored record.
		assertFalse(db().hasInterLoan());
		String text = succeeded();
		assertTrue(text, text.contains(LOAN) && text.contains("500,000"));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void ibanInstallmentChecksIbanAndAmount() {
		Facility_Installment screen = open(Facility_Installment.class);
		choose(screen, OWN);
		click(screen, R.id.button);
		// With both fields empty, the all-fields rule answers first, before any length or format
		// check.
		assertRefused(screen, R.string.fill_all_fields);
		// 23 characters, one short, so the length rule is the one reached.
		type(screen, R.id.ibanEditText, ALI_IBAN.substring(0, 23));
		type(screen, R.id.price, "500000");
		click(screen, R.id.button);
		assertRefused(screen, R.string.sheba_number_must_be_24_chars);
		// Right length with the first two characters changed, so the length rule passes and only
		// the format rule refuses it.
		type(screen, R.id.ibanEditText, "61" + ALI_IBAN.substring(2));
		click(screen, R.id.button);
		assertRefused(screen, R.string.iban_id_format_is_invalid);
		// the IBAN of the source account itself
		type(screen, R.id.ibanEditText, OWN_IBAN);
		click(screen, R.id.button);
		// An installment to the source account's own IBAN is refused with desnumber_account.
		assertRefused(screen, R.string.desnumber_account);
		type(screen, R.id.ibanEditText, ALI_IBAN);
		type(screen, R.id.price, "");
		click(screen, R.id.button);
		assertRefused(screen, R.string.insert_amount);
		// An empty amount and a zero amount both give insert_amount; this form has no separate
		// message for zero.
		type(screen, R.id.price, "0");
		click(screen, R.id.button);
		assertRefused(screen, R.string.insert_amount);
	}

	@Test
	public void facilityNumberScreensCheckNumberAndPassword() {
		// Each step fixes only the fault just refused, so the next rule is reached: empty fields,
		// length, PIN length, number validity, and last the leading 6.
		FacilityInstallmentInsideBank inside = open(FacilityInstallmentInsideBank.class);
		click(inside, R.id.button);
		assertRefused(inside, R.string.fill_all_fields);
		type(inside, R.id.ibanEditText, LOAN.substring(0, 12));
		type(inside, R.id.editPassword, PIN);
		click(inside, R.id.button);
		assertRefused(inside, R.string.facility_number_must_be_13_chars);
		type(inside, R.id.ibanEditText, LOAN);
		type(inside, R.id.editPassword, "123");
		click(inside, R.id.button);
		assertRefused(inside, R.string.passlenghtfa);
		// Differs from LOAN only in its last digit, so it has the right length and leading 6 yet
		// fails invalidLoanNo.
		type(inside, R.id.ibanEditText, "6100000012345");
		type(inside, R.id.editPassword, PIN);
		click(inside, R.id.button);
		assertRefused(inside, R.string.invalidLoanNo);
		type(inside, R.id.ibanEditText, CURRENT);
		click(inside, R.id.button);
		assertRefused(inside, R.string.facility_number_must_be_start_with_6);

		// ReceiveLoan keeps the same rules but in a different order, as traced below.
		ReceiveLoan info = open(ReceiveLoan.class);
		click(info, R.id.button);
		assertRefused(info, R.string.fill_all_fields);
		type(info, R.id.tashilatEditText, LOAN.substring(0, 12));
		type(info, R.id.editPassword, PIN);
		click(info, R.id.button);
		assertRefused(info, R.string.facility_number_must_be_13_chars);
		// On this screen the leading-6 check comes before the PIN length, whereas the inside-bank
		// screen checks the leading 6 last.
		type(info, R.id.tashilatEditText, CURRENT);
		click(info, R.id.button);
		assertRefused(info, R.string.facility_number_must_be_start_with_6);
		type(info, R.id.tashilatEditText, LOAN);
		type(info, R.id.editPassword, "123");
		click(info, R.id.button);
		assertRefused(info, R.string.passlenghtfa);
		type(info, R.id.tashilatEditText, "6100000012345");
		type(info, R.id.editPassword, PIN);
		click(info, R.id.button);
		assertRefused(info, R.string.invalidLoanNo);
	}

	@Test
	public void ibanInstallmentSecondStepNeedsThePinAndCancelDropsTheStoredStep() {
		storeIbanInstallment();
		// Clearing the sent list keeps the first step's SMS out of this test's view.
		ShadowBankSmsManager.sent.clear();

		Facility_Installment_Step2 second = open(Facility_Installment_Step2.class,
				MainMenu.pendingStep(app, Facility_Installment.class));
		// No PIN and a three-digit PIN both give passlenghtfa, and the stored record survives both
		// refusals.
		click(second, R.id.btnSend);
		assertRefused(second, R.string.passlenghtfa);
		type(second, R.id.PIN, "123");
		click(second, R.id.btnSend);
		assertRefused(second, R.string.passlenghtfa);
		assertTrue(db().hasFacilityInstallment());
		// Cancel drops the stored step and finishes the screen, so the job must start again from
		// the first step.
		click(second, R.id.btn_cancel);
		assertFalse(db().hasFacilityInstallment());
		assertTrue(second.isFinishing());
	}

	@Test
	public void insideBankConfirmationChecksAmountAgainstDebtAndPassword() {
		storeInsideBankInstallment();
		ShadowBankSmsManager.sent.clear();

		Facility_InstallmentInsideBankConfirmation second = open(Facility_InstallmentInsideBankConfirmation.class,
				MainMenu.pendingStep(app, FacilityInstallmentInsideBank.class));
		click(second, R.id.btn_ok);
		assertRefused(second, R.string.fill_all_fields);
		type(second, R.id.account_amount, "0");
		type(second, R.id.account_password, PIN);
		click(second, R.id.btn_ok);
		assertRefused(second, R.string.enteredAmountCantBeZero);
		// the stand-in bank's facility owes 7,000,000
		type(second, R.id.account_amount, "7000001");
		// One Rial over the 7,000,000 debt is refused; the PIN typed earlier is valid, so the
		// amount rule is the one that answers.
		click(second, R.id.btn_ok);
		assertRefused(second, R.string.enteredAmountShouldBeSmallerOrEqualTotalDebt);
		type(second, R.id.account_amount, "500000");
		// A valid amount then reaches the password rule with a three-digit password.
		type(second, R.id.account_password, "123");
		click(second, R.id.btn_ok);
		assertRefused(second, R.string.passlenghtfa);
		assertTrue(db().hasInterLoan());
		click(second, R.id.btn_cancel);
		assertFalse(db().hasInterLoan());
		assertTrue(second.isFinishing());
	}

	@Test
	public void payeeChoosersFillTheFieldWithTheSavedNumber() {
		// One IBAN payee and one facility payee under the same name, so each chooser's first row
		// must be the payee of its own kind.
		db().savePayee(new Payee(ALI_IBAN, Payee.PayeeType.SHEBA.name(), ALI, 0));
		db().savePayee(new Payee(LOAN, Payee.PayeeType.TASHILAT.name(), ALI, 0));

		Facility_Installment iban = open(Facility_Installment.class);
		// The IBAN chooser's row reads name, then number; dashes are stripped before comparing,
		// since the field may show the IBAN grouped.
		pickFirstPayee(iban, ALI + " " + ALI_IBAN);
		assertEquals(ALI_IBAN, ((EditText) iban.findViewById(R.id.ibanEditText)).getText().toString().replace("-", ""));

		FacilityInstallmentInsideBank inside = open(FacilityInstallmentInsideBank.class);
		pickFirstPayee(inside, ALI + " " + LOAN);
		assertEquals(LOAN, ((EditText) inside.findViewById(R.id.ibanEditText)).getText().toString());

		ReceiveLoan info = open(ReceiveLoan.class);
		// ReceiveLoan's chooser lists the number before the name, the reverse of the other two.
		pickFirstPayee(info, LOAN + " " + ALI);
		assertEquals(LOAN, ((EditText) info.findViewById(R.id.tashilatEditText)).getText().toString());
	}

	/** Opens the screen's payee chooser, checks its first payee row and picks it. */
	private static void pickFirstPayee(Activity screen, String rowText) {
		click(screen, R.id.selectPayee);
		// The chooser is taken as the latest AlertDialog. Its view must be a ScrollView whose
		// first child is a LinearLayout, and that layout's child at index 1 is read as the first
		// payee row, so this lookup depends on that nesting.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ScrollView list = (ScrollView) shadowOf(chooser).getView();
		TextView row = (TextView) ((ViewGroup) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).findViewById(R.id.text);
		assertEquals(rowText, row.getText().toString());
		// Clicking the row fills the screen's field, and it must also dismiss the chooser.
		row.performClick();
		assertFalse(chooser.isShowing());
	}
}
