/*
 * Drives the cheque screens under Robolectric, with SMS sending replaced by ShadowBankSmsManager,
 * after storeAccounts has put the customer's accounts in place before every test. Job tests fill a
 * form, press send and check the text that succeeded() returns. Rule tests press send with one
 * field at a time missing or wrong and expect each refusal in the order the form makes its checks.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.assertRefused;
import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.open;
import static com.valvirix.view.Screens.openFromMenu;
import static com.valvirix.view.Screens.storeAccounts;
import static com.valvirix.view.Screens.succeeded;
import static com.valvirix.view.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.com.isc.util.MessageCatalog;
import com.valvirix.ayandeh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.ShadowBankSmsManager;

/**
 * The cheque services: each job opened as the cheque menu opens it, sent by SMS and answered by
 * the stand-in bank (the customer's current account, code "02", is the only one these screens
 * offer); then the input rules the forms check before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class ChequeScreensTest extends BankSession {

	/** The customer's current account (its third, code "02") as the stand-in bank holds it. */
	private static final String CURRENT = "0101234567007";
	/**
	 * A four-digit password passes, while "123" is refused as passlenghtfa.
	 */
	private static final String PIN = "1234";

	/**
	 * Runs before every test, so ChequeDate's account spinner has stored accounts to filter.
	 */
	@Before
	public void setUp() {
		storeAccounts();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void chequeDateIsRegisteredForTheCurrentAccount() {
		ChequeDate screen = openFromMenu(Cheque_Service_Main.class, R.string.chequeDate, ChequeDate.class);
		// only current accounts are offered
		Spinner accounts = (Spinner) screen.findViewById(R.id.spinnerAccountCode);
		// Of the stored accounts only one is offered, and it is CURRENT.
		assertEquals(1, accounts.getCount());
		assertEquals(CURRENT, accounts.getSelectedItem().toString());
		type(screen, R.id.edtChequeNumber, "12345");
		type(screen, R.id.edtPrice, "2500000");
		assertEquals("2,500,000", ((EditText) screen.findViewById(R.id.edtPrice)).getText().toString());
		type(screen, R.id.edtDate1, "1405");
		type(screen, R.id.edtDate2, "7");
		type(screen, R.id.edtDate3, "5");
		click(screen, R.id.buttonSend);
		// The answer must equal the catalog message for chd exactly, not just contain it.
		assertEquals(MessageCatalog.getMessage("chd"), succeeded());
	}

	@Test
	public void chequeAmountIsAnnounced() {
		Cheque_Registration screen = openFromMenu(Cheque_Service_Main.class, R.string.chequeRegistration,
				Cheque_Registration.class);
		type(screen, R.id.edtChequeNumber, "12345");
		type(screen, R.id.edtPassword, PIN);
		type(screen, R.id.edtPrice, "2500000");
		click(screen, R.id.buttonSend);
		String text = succeeded();
		// The cheque number 12345 appears padded to ten digits, 0000012345, together with the
		// account number.
		assertTrue(text, text.contains("0000012345") && text.contains(CURRENT));
	}

	@Test
	public void chequeInquiryAndChequeInformationAreAnswered() {
		Cheque_Inquiry inquiry = open(Cheque_Inquiry.class);
		type(inquiry, R.id.edtChequeNumber, "12345");
		type(inquiry, R.id.edtPassword, PIN);
		click(inquiry, R.id.buttonSend);
		succeeded();

		Cheque_Bill_Info info = open(Cheque_Bill_Info.class);
		type(info, R.id.edtChequeNumber, "12345");
		type(info, R.id.edtPassword, PIN);
		click(info, R.id.buttonSend);
		succeeded();
	}

	@Test
	public void chequeServiceMovesToThisSim() {
		ChequeTransferToCurrentSim screen = open(ChequeTransferToCurrentSim.class);
		type(screen, R.id.edtAccountNumber, CURRENT);
		type(screen, R.id.edtPassword, PIN);
		click(screen, R.id.buttonSend);
		succeeded();
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void chequeDateChecksChequeAmountAndEachPartOfTheDate() {
		ChequeDate screen = open(ChequeDate.class);
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.edtPrice, "2500000");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enterChequeNumber);
		type(screen, R.id.edtChequeNumber, "12345");
		type(screen, R.id.edtPrice, "");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enterPrice);
		// 0123 is not zero but starts with 0, and it still gets enteredAmountCantBeZero.
		type(screen, R.id.edtPrice, "0123");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enteredAmountCantBeZero);
		type(screen, R.id.edtPrice, "2500000");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enterDate);
		// 1349 is refused as invalid_year, while 1399 is accepted and the checks move on to the
		// month.
		type(screen, R.id.edtDate1, "1349");
		type(screen, R.id.edtDate2, "7");
		type(screen, R.id.edtDate3, "5");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.invalid_year);
		type(screen, R.id.edtDate1, "1399");
		type(screen, R.id.edtDate2, "0");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.invalid_month);
		type(screen, R.id.edtDate2, "7");
		type(screen, R.id.edtDate3, "0");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.invalid_day);
	}

	@Test
	public void chequeDateKeepsTheCurrentYearAndClearsAYearAfter1490() {
		ChequeDate screen = open(ChequeDate.class);
		type(screen, R.id.edtDate1, "1405");
		// idle runs any work posted to the main looper, so a dialog the year field shows later
		// would already be visible to getLatestDialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		type(screen, R.id.edtDate1, "1491");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		// The positive button of the warning clears the year field, and no SMS has been sent by
		// then.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) screen.findViewById(R.id.edtDate1)).getText().toString());
		assertTrue(ShadowBankSmsManager.sent.isEmpty());
	}

	@Test
	public void chequeInquiryAndInformationNeedChequeNumberAndPassword() {
		// Both screens are opened first and go through one loop, so they must refuse in the same
		// order.
		Activity[] screens = { open(Cheque_Inquiry.class), open(Cheque_Bill_Info.class) };
		for (Activity screen : screens) {
			click(screen, R.id.buttonSend);
			assertRefused(screen, R.string.fill_all_fields);
			type(screen, R.id.edtPassword, PIN);
			click(screen, R.id.buttonSend);
			assertRefused(screen, R.string.enterChequeNumber);
			type(screen, R.id.edtChequeNumber, "12345");
			type(screen, R.id.edtPassword, "");
			click(screen, R.id.buttonSend);
			assertRefused(screen, R.string.insertpassfa);
			type(screen, R.id.edtPassword, "123");
			click(screen, R.id.buttonSend);
			assertRefused(screen, R.string.passlenghtfa);
		}
	}

	@Test
	public void chequeRegistrationNeedsAnAmountNotStartingWithZero() {
		Cheque_Registration screen = open(Cheque_Registration.class);
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.edtChequeNumber, "12345");
		type(screen, R.id.edtPassword, "123");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.passlenghtfa);
		type(screen, R.id.edtPassword, PIN);
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enterPrice);
		type(screen, R.id.edtPrice, "0");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enteredAmountCantBeZero);
	}

	@Test
	public void chequeTransferNeedsAValidCurrentAccountAndPassword() {
		ChequeTransferToCurrentSim screen = open(ChequeTransferToCurrentSim.class);
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.edtPassword, PIN);
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enterAccountNumberJari);
		// A 12-digit number is refused as enterAccountNumberJariCorrectly before any check of its
		// code.
		type(screen, R.id.edtAccountNumber, "010123456700");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enterAccountNumberJariCorrectly);
		// This 13-digit number is refused as enteredAccountNumberIsNotJari.
		type(screen, R.id.edtAccountNumber, "0201234567001");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.enteredAccountNumberIsNotJari);
		// This number differs from CURRENT only in its last digit (8 instead of 7) and is refused
		// as invalidAccountNumberJari.
		type(screen, R.id.edtAccountNumber, "0101234567008");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.invalidAccountNumberJari);
		type(screen, R.id.edtAccountNumber, CURRENT);
		type(screen, R.id.edtPassword, "");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.insertpassfa);
		type(screen, R.id.edtPassword, "123");
		click(screen, R.id.buttonSend);
		assertRefused(screen, R.string.passlenghtfa);
	}
}
