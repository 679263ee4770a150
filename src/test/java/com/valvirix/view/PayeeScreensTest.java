/*
 * Drives the payee screens against a new database in each test and reads back what db() stored.
 * Each add form needs two clicks on add: the first readies the form and the second submits it, so
 * every refusal follows the second click. The local assertRefused pairs the expected message with
 * a payee table that is still empty, so a refusal that saved anyway fails.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.assertMessage;
import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.db;
import static com.valvirix.view.Screens.freshDatabase;
import static com.valvirix.view.Screens.open;
import static com.valvirix.view.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.com.isc.model.Payee;
import com.com.isc.util.AccountNumbers;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saved payees, kept on the phone: the payee lists' add forms and the saved-number screen as the
 * result dialog opens it; then the entry rules each form checks before it saves anything.
 */
@RunWith(RobolectricTestRunner.class)
public class PayeeScreensTest {

	/**
	 * Sixteen digits; typed into the card field, it is shown grouped by dashes but stored bare.
	 */
	private static final String CARD = "6362149876543210";
	private static final String IBAN = "600620000000309876543001";

	private Application app;

	@Before
	public void setUp() {
		// Each test starts from an empty database, which the local assertRefused relies on.
		freshDatabase();
		app = RuntimeEnvironment.getApplication();
	}

	/** The last dialog shown carries this message, and nothing was saved. */
	private void assertRefused(Activity screen, int message) {
		assertMessage(screen.getString(message));
		// An empty table shows the refused entry was not saved; this check only holds because
		// setUp cleared the database.
		assertTrue(db().getAllPayees().isEmpty());
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void cardPayeeIsSavedAsBareDigitsAndListed() {
		PayeeCards screen = open(PayeeCards.class);
		click(screen, R.id.add);
		type(screen, R.id.editText_CardNumber, CARD);
		// The field groups the digits in fours as they are typed.
		assertEquals("6362-1498-7654-3210", ((EditText) screen.findViewById(R.id.editText_CardNumber)).getText()
				.toString());
		type(screen, R.id.cardNameEditText, "Ali");
		click(screen, R.id.add);

		ArrayList<Payee> cards = db().getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
		assertEquals(1, cards.size());
		// Stored without the dashes the field shows.
		assertEquals(CARD, cards.get(0).getNumber());
		assertEquals("Ali", cards.get(0).getName());
		// The list picks up the new payee without the screen being reopened.
		assertEquals(1, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void numberOfferedByAResultIsSavedAsAPayee() {
		// the two-button result of a Sheba transfer offers to save the destination
		Intent result = new Intent(app, Activity.class);
		result.putExtra("FIELD_TO_SAVE", IBAN);
		result.putExtra("FIELD_TO_SAVE_NAME", "Ali Karimi");
		result.putExtra("FIELD_TO_SAVE_TYPE", Payee.PayeeType.SHEBA.name());
		Activity host = open(Activity.class, result);
		MessageDialog offer = new MessageDialog(host, "", "");
		// The command reads the FIELD_TO_SAVE extras from the host's intent.
		offer.setCommand(host, "Save_Frequently_Used_Number");
		offer.show();
		offer.findViewById(R.id.OKBtn).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(AddFrequentlyUsedNumberActivity.class.getName(), next.getComponent().getClassName());

		AddFrequentlyUsedNumberActivity screen = open(AddFrequentlyUsedNumberActivity.class, next);
		// The SHEBA type selects position 2 of the kind spinner and the offered name fills the
		// name field, so a single click saves the payee.
		assertEquals(2, ((Spinner) screen.findViewById(R.id.myspinner2)).getSelectedItemPosition());
		assertEquals("Ali Karimi", ((EditText) screen.findViewById(R.id.editText_FrqName)).getText().toString());
		click(screen, R.id.addNewFrequentlyUsedNumber);

		ArrayList<Payee> ibans = db().getPayeesByType(Payee.PayeeType.SHEBA, "payeeName", 0);
		assertEquals(1, ibans.size());
		assertEquals(IBAN, ibans.get(0).getNumber());
		assertTrue(screen.isFinishing());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void payeeFormsRefuseEmptyShortAndInvalidNumbers() {
		// badAccount has the 13-digit length, yet AccountNumbers rejects it with either flag, so
		// the forms reach their validity rule rather than the length rule.
		String badAccount = "1111111111112";
		assertFalse(AccountNumbers.isValidAccountNumber(badAccount, true));
		assertFalse(AccountNumbers.isValidAccountNumber(badAccount, false));

		PayeeAccounts accounts = open(PayeeAccounts.class);
		click(accounts, R.id.add);
		// With nothing typed, the second click submits an empty form.
		click(accounts, R.id.add);
		assertRefused(accounts, R.string.fill_all_fields);
		type(accounts, R.id.accNameEditText, "Ali");
		// Twelve digits, one short of 13.
		type(accounts, R.id.editText_AccNumber, "030987654300");
		click(accounts, R.id.add);
		assertRefused(accounts, R.string.account_number_must_be_13_chars);
		type(accounts, R.id.editText_AccNumber, badAccount);
		click(accounts, R.id.add);
		assertRefused(accounts, R.string.invalidAccountNumber);

		PayeeCards cards = open(PayeeCards.class);
		click(cards, R.id.add);
		type(cards, R.id.cardNameEditText, "Ali");
		// Fifteen digits, one short of 16.
		type(cards, R.id.editText_CardNumber, "636214987654321");
		click(cards, R.id.add);
		assertRefused(cards, R.string.card_number_must_be_16_chars);

		PayeeGhabz bills = open(PayeeGhabz.class);
		click(bills, R.id.add);
		type(bills, R.id.ghabzNameEditText, "Water");
		// Five digits, below the 6 to 18 range.
		type(bills, R.id.editText_GhabzNumber, "12345");
		click(bills, R.id.add);
		assertRefused(bills, R.string.bill_id_must_be_between_6_and_18_digit);

		PayeeShaba ibans = open(PayeeShaba.class);
		click(ibans, R.id.add);
		type(ibans, R.id.shabaNameEditText, "Ali");
		// Twenty characters, four short of 24.
		type(ibans, R.id.editText_shabaNumber, "60062000000030987654");
		click(ibans, R.id.add);
		assertRefused(ibans, R.string.sheba_number_must_be_24_chars);
		// Differs from IBAN only in its last digit, so the length passes and the format check
		// refuses it.
		type(ibans, R.id.editText_shabaNumber, "600620000000309876543002");
		click(ibans, R.id.add);
		assertRefused(ibans, R.string.iban_id_format_is_invalid);

		PayeeTashilat facilities = open(PayeeTashilat.class);
		click(facilities, R.id.add);
		type(facilities, R.id.accNameEditText, "Loan");
		// Eleven digits, short of 13.
		type(facilities, R.id.editText_AccNumber, "61000000123");
		click(facilities, R.id.add);
		assertRefused(facilities, R.string.facility_number_must_be_13_chars);
		// The same 13-digit bad number fails as a facility number with invalidLoanNo.
		type(facilities, R.id.editText_AccNumber, badAccount);
		click(facilities, R.id.add);
		assertRefused(facilities, R.string.invalidLoanNo);
	}

	@Test
	public void savedNumberFormChecksTheChosenKindsLength() {
		// opened from the menu: an empty form
		AddFrequentlyUsedNumberActivity screen = open(AddFrequentlyUsedNumberActivity.class);
		Spinner kind = (Spinner) screen.findViewById(R.id.myspinner2);
		click(screen, R.id.addNewFrequentlyUsedNumber);
		assertRefused(screen, R.string.fill_all_fields);

		type(screen, R.id.editText_FrqName, "Ali");
		type(screen, R.id.editText_FrqNumber, "030987654300");
		click(screen, R.id.addNewFrequentlyUsedNumber);
		assertRefused(screen, R.string.account_number_must_be_13_chars);

		// Position 1 is the card kind; idling lets the new selection take effect before the number
		// is typed.
		kind.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		type(screen, R.id.editText_FrqNumber, "636214987654321");
		click(screen, R.id.addNewFrequentlyUsedNumber);
		assertRefused(screen, R.string.card_number_must_be_16_chars);

		// Position 4 applies the bill-id range of 6 to 18 digits.
		kind.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		type(screen, R.id.editText_FrqNumber, "12345");
		click(screen, R.id.addNewFrequentlyUsedNumber);
		assertRefused(screen, R.string.bill_id_must_be_between_6_and_18_digit);
		// Refusals leave the screen open for correction.
		assertFalse(screen.isFinishing());
	}
}
