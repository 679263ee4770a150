/*
 * Each test opens one screen on a fresh database, types bad values and taps its send button. It
 * then checks the refusal, shown as a dialog or a toast, and that the shadow SmsManager recorded
 * neither a data nor a text message. Values are corrected one field at a time, so each tap reaches
 * the next rule in the order the screen checks them.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.assertMessage;
import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.freshDatabase;
import static com.valvirix.view.Screens.open;
import static com.valvirix.view.Screens.storeAccounts;
import static com.valvirix.view.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The input rules of the account, password and one-way-service screens: each wrong or missing entry
 * shows its own message and no request leaves the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensRulesTest {

	@Before
	public void freshStore() {
		// Starting from an empty store keeps accounts saved in one test from being listed or
		// preselected in another.
		freshDatabase();
	}

	/** The last dialog shown carries this message, and nothing was sent. */
	private static void assertRefused(Activity screen, int message) {
		assertMessage(screen.getString(message));
		assertNothingSent();
	}

	/**
	 * For screens that refuse through a toast rather than a dialog.
	 */
	private static void assertToastRefused(String message) {
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertNothingSent();
	}

	/**
	 * Both the data channel and the text channel must be empty, since a request could leave by
	 * either.
	 */
	private static void assertNothingSent() {
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void accountRegistrationFormOpensOnFirstTapAndChecksEachField() {
		Account_Main screen = open(Account_Main.class);
		// The first tap only reveals the hidden form and relabels the button; the second tap below
		// submits it.
		click(screen, R.id.viewkhare);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearhidden).getVisibility());
		assertEquals(screen.getString(R.string.submit_and_continue),
				((TextView) screen.findViewById(R.id.textViewMsg)).getText().toString());
		assertNothingSent();

		click(screen, R.id.viewkhare);
		// Empty fields are refused before any length rule.
		assertRefused(screen, R.string.fill_all_fields);
		// A 12-digit account number with a valid four-digit password fails the 13-character rule.
		type(screen, R.id.editText1, "020123456700");
		type(screen, R.id.editText2, "1234");
		click(screen, R.id.viewkhare);
		assertRefused(screen, R.string.account_number_must_be_13_chars);
		type(screen, R.id.editText1, "0201234567001");
		type(screen, R.id.editText2, "123");
		click(screen, R.id.viewkhare);
		assertRefused(screen, R.string.passlenghtfa);
		// A 13-digit number is still refused as invalid once the password length is right.
		type(screen, R.id.editText1, "0401234567001");
		type(screen, R.id.editText2, "1234");
		click(screen, R.id.viewkhare);
		assertRefused(screen, R.string.invalidAccountNumber);
	}

	@Test
	public void transferToSimChecksAccountAndPassword() {
		TransferAccount screen = open(TransferAccount.class);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.autocompleteitem, "020123456700");
		type(screen, R.id.editTextPassword, "1234");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.account_number_must_be_13_chars);
		type(screen, R.id.autocompleteitem, "0201234567001");
		type(screen, R.id.editTextPassword, "12");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.passlenghtfa);
		// Changing the second digit from 2 to 9 gives a number that is likewise refused as
		// invalid.
		type(screen, R.id.autocompleteitem, "0901234567001");
		type(screen, R.id.editTextPassword, "1234");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.invalidAccountNumber);
	}

	@Test
	public void accountPinChangePreselectsTheAccountAndNeedsFourDigitsTwiceAlike() {
		storeAccounts();
		// storeAccounts runs first so the spinner has the account named in the selected extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Change_Password.class);
		intent.putExtra("selected", "0201234567002");
		Change_Password screen = open(Change_Password.class, intent);
		assertEquals("0201234567002",
				((Spinner) screen.findViewById(R.id.spinner)).getSelectedItem().toString());

		click(screen, R.id.button);
		assertRefused(screen, R.string.fill_all_fields);
		// Old PIN, new PIN and repeat: a three-digit new PIN is refused for length before the two
		// new entries are compared.
		type(screen, R.id.editText1, "1234");
		type(screen, R.id.editText2, "567");
		type(screen, R.id.editText3, "5678");
		click(screen, R.id.button);
		assertRefused(screen, R.string.passlenghtfa);
		// Now both new entries have four digits but differ, so only the mismatch remains.
		type(screen, R.id.editText2, "5678");
		type(screen, R.id.editText3, "5679");
		click(screen, R.id.button);
		assertRefused(screen, R.string.new_passwords_mismatch);
	}

	@Test
	public void recoveryNeedsOwnBankCardAndSecondPin() {
		Recover_Password_Activity screen = open(Recover_Password_Activity.class);
		// This build asks for no account number.
		assertEquals(View.GONE, screen.findViewById(R.id.autocompleteitem).getVisibility());

		click(screen, R.id.button);
		assertRefused(screen, R.string.fill_all_fields);
		// A 12-digit card fails the 16-character rule, which is checked before the five-digit
		// second PIN.
		type(screen, R.id.editTextCardNumber, "636214123456");
		type(screen, R.id.secondpass, "43210");
		click(screen, R.id.button);
		assertRefused(screen, R.string.card_number_must_be_16_chars);
		// A 16-digit card with other leading digits is refused as not belonging to the bank.
		type(screen, R.id.editTextCardNumber, "6037991122334455");
		click(screen, R.id.button);
		assertRefused(screen, R.string.card_does_not_belong_to_this_bank);
		type(screen, R.id.editTextCardNumber, "6362141234567890");
		// With the accepted card, a four-digit second PIN is refused with the fill_pin2 message.
		type(screen, R.id.secondpass, "4321");
		click(screen, R.id.button);
		assertRefused(screen, R.string.fill_pin2);
	}

	@Test
	public void blockingAllServicesChecksCardAndPinOrAccountPassword() {
		BlockAllServicesActivity byCard = open(BlockAllServicesActivity.class);
		// Without extras the card form shows and the account form is hidden.
		assertEquals(View.VISIBLE, byCard.findViewById(R.id.llCard).getVisibility());
		assertEquals(View.GONE, byCard.findViewById(R.id.llAccount).getVisibility());
		click(byCard, R.id.btSend);
		assertRefused(byCard, R.string.fill_all_fields);
		// 15 digits fail the 16-character rule.
		type(byCard, R.id.etCardNumber, "636214123456789");
		type(byCard, R.id.etPin, "43210");
		click(byCard, R.id.btSend);
		assertRefused(byCard, R.string.card_number_must_be_16_chars);
		type(byCard, R.id.etCardNumber, "6362141234567890");
		type(byCard, R.id.etPin, "4321");
		click(byCard, R.id.btSend);
		assertRefused(byCard, R.string.fill_pin2);

		storeAccounts();
		// With withAccount true the account form replaces the card form; accounts were stored just
		// before it opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockAllServicesActivity.class);
		intent.putExtra("withAccount", true);
		BlockAllServicesActivity byAccount = open(BlockAllServicesActivity.class, intent);
		assertEquals(View.GONE, byAccount.findViewById(R.id.llCard).getVisibility());
		assertEquals(View.VISIBLE, byAccount.findViewById(R.id.llAccount).getVisibility());
		// Only the account password is typed, and three digits fail the length rule.
		type(byAccount, R.id.etAccountPass, "123");
		click(byAccount, R.id.btSend);
		assertRefused(byAccount, R.string.passlenghtfa);
	}

	@Test
	public void oneWayServiceNeedsAnOptionAccountPasswordAndForLowBalanceAnAmount() {
		AddOneWayService screen = open(AddOneWayService.class);
		click(screen, R.id.btnSend);
		// Without a chosen option the screen refuses before checking any field.
		assertRefused(screen, R.string.choose_one_option);
		click(screen, R.id.option1);
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.fill_all_fields);
		type(screen, R.id.accountNumber, "020123456700");
		type(screen, R.id.password, "1234");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.account_number_must_be_13_chars);
		type(screen, R.id.accountNumber, "0201234567001");
		type(screen, R.id.password, "123");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.passlenghtfa);

		// Option 3 shows the amount field. With the other fields valid, an amount of 0 is refused,
		// and option 2 hides the field again.
		click(screen, R.id.option3);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.priceLayout).getVisibility());
		type(screen, R.id.password, "1234");
		type(screen, R.id.price, "0");
		click(screen, R.id.btnSend);
		assertRefused(screen, R.string.insert_amount);
		click(screen, R.id.option2);
		assertEquals(View.GONE, screen.findViewById(R.id.priceLayout).getVisibility());
	}

	@Test
	public void appPasswordChangeKeepsTheOldPasswordUntilEveryCheckPasses() throws Exception {
		AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
		// The saved login is the hash of Old4pass, so only that text passes the old-password
		// check.
		db.saveLogin(AppPasswordChangeTest.hash("Old4pass"));
		AppChangePassword screen = open(AppChangePassword.class);

		// Row i holds the old, new and repeated password, and messages[i] is the refusal it must
		// give. The rows run from a wrong old password through mismatch, length and letters only,
		// to the 123, 321 and 999 runs.
		String[][] cases = {
				{"Wrong4pass", "Kq7mZ2w9", "Kq7mZ2w9"},
				{"Old4pass", "Kq7mZ2w9", "Kq7mZ2w8"},
				{"Old4pass", "Kq7mZ2w", "Kq7mZ2w"},
				{"Old4pass", "Kqomzawp", "Kqomzawp"},
				{"Old4pass", "Kq7mZ123", "Kq7mZ123"},
				{"Old4pass", "Kq7mZ321", "Kq7mZ321"},
				{"Old4pass", "Kq7mZ999", "Kq7mZ999"},
		};
		int[] messages = {R.string.invalid__old_password, R.string.new_passwords_mismatch,
				R.string.password_length_min_is_8_characters,
				R.string.password_should_be_combination_of_letters_and_numbers,
				R.string.password_is_incremental, R.string.password_is_decremental, R.string.password_is_fixed};
		for (int i = 0; i < cases.length; i++) {
			type(screen, R.id.lastPass, cases[i][0]);
			type(screen, R.id.new_password2, cases[i][1]);
			type(screen, R.id.new_password_repeat2, cases[i][2]);
			click(screen, R.id.btn);
			assertRefused(screen, messages[i]);
		}
		// After every refusal Old4pass still checks out, so no attempt replaced it.
		assertTrue(screen.checkOldPassword("Old4pass", screen));
	}

	@Test
	public void dailyLimitNeedsPinAndANonZeroAmount() {
		storeAccounts();
		MaxMoneyTransfer screen = open(MaxMoneyTransfer.class);
		// This screen refuses with toasts: an empty PIN first, then a three-digit PIN, then a zero
		// amount with a valid PIN.
		click(screen, R.id.buttonSend);
		assertToastRefused(screen.getString(R.string.enterPinCode));
		type(screen, R.id.edtPassword, "123");
		click(screen, R.id.buttonSend);
		assertToastRefused(screen.getString(R.string.invalidPinCode));
		type(screen, R.id.edtPassword, "1234");
		type(screen, R.id.edtPrice, "0");
		click(screen, R.id.buttonSend);
		assertToastRefused(screen.getString(R.string.enterPrice));
	}

	@Test
	public void movingServicesToSimNeedsFullNumberAndPassword() {
		Notification_Move_to_Sim screen = open(Notification_Move_to_Sim.class);
		// Both bad inputs, a 12-digit account number and then a three-digit password, get the same
		// toast text.
		type(screen, R.id.spinnerAcountList, "020123456700");
		type(screen, R.id.editTextPassword, "1234");
		click(screen, R.id.btnSend);
		assertToastRefused("Please correct your input");
		type(screen, R.id.spinnerAcountList, "0201234567001");
		type(screen, R.id.editTextPassword, "123");
		click(screen, R.id.btnSend);
		assertToastRefused("Please correct your input");
	}
}
