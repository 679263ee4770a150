/*
 * Each test makes one valid request from a screen and waits for the result activity that the reply
 * starts. It checks the reply's text against MessageCatalog and the rows the reply left in
 * AppDatabase. The app context and rig come from BankSession, and SmsManager is shadowed by
 * ShadowBankSmsManager for every test.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.open;
import static com.valvirix.view.Screens.openFromMenu;
import static com.valvirix.view.Screens.pickMenuEntry;
import static com.valvirix.view.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.com.isc.adapter.MenuAdapter;
import com.com.isc.data.AccountUtils;
import com.com.isc.entity.Account;
import com.com.isc.entity.Account2;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.valvirix.ayandeh.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.bank.BankRig;
import standin.bank.ShadowBankSmsManager;

/**
 * The account, password and one-way-service screens, each sending its request by SMS to the
 * stand-in bank and handling the bank's answer (the customer's accounts are 0201234567001,
 * 0201234567002 and the current account 0101234567007, PIN 1234; card 6362141234567890).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class AccountScreensTest extends BankSession {

	private static final String FIRST = "0201234567001";
	private static final String SECOND = "0201234567002";

	/** The bank's answer as the result screen shows it: {title, text}; asserts it is a success. */
	private static String answer() throws Exception {
		// Waits up to 5000 ms; a missing or false response_status fails with the shown body as the
		// message.
		Intent shown = BankRig.awaitStartedActivity(5000);
		assertNotNull(shown);
		assertEquals(ResponseResult.class.getName(), shown.getComponent().getClassName());
		String text = shown.getStringArrayExtra("message")[1];
		assertTrue(text, shown.getBooleanExtra("response_status", false));
		return text;
	}

	private void storeBankAccounts() {
		// Stores the accounts directly from one string, each number followed by one more digit, so
		// the tests that need them skip registration.
		AccountUtils.saveAccounts(app, AccountNumbers.parseAccountEntries(FIRST + "7" + SECOND + "3", 0));
	}

	private ArrayList<String> storedAccounts() {
		// Reads the database afresh on each call, so it shows what the reply has just written.
		ArrayList<String> numbers = new ArrayList<String>();
		for (Account account : new AppDatabase(app).getBankAccounts()) {
			numbers.add(account.getAccountNumber());
		}
		return numbers;
	}

	@Test
	public void registeringAnAccountStoresTheAccountsTheBankLists() throws Exception {
		Account_Main screen = open(Account_Main.class);
		// The first tap opens the form; the tap after typing sends it.
		click(screen, R.id.viewkhare);
		type(screen, R.id.editText1, FIRST);
		type(screen, R.id.editText2, "1234");
		click(screen, R.id.viewkhare);

		assertEquals(MessageCatalog.format("acc.a", FIRST), answer());
		// The reply lists three accounts, FIRST and SECOND among them, and SECOND is stored with
		// account code 01.
		assertEquals(3, storedAccounts().size());
		assertTrue(storedAccounts().contains(FIRST) && storedAccounts().contains(SECOND));
		assertEquals("01", AccountUtils.getAccountCode(app, SECOND));
	}

	@Test
	public void accountStatementHeaderShowsTheAccountsDigits() throws Exception {
		storeBankAccounts();
		Account_Main screen = openFromMenu(InvoiceServicesActivity.class, R.string.account_cash_flow,
				Account_Main.class);
		ListView rows = (ListView) screen.findViewById(R.id.accountList);
		// Builds the row at index 1, SECOND's, and taps its cash-flow button.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnCashFlow).performClick();

		// the header shows digits 7-10 of the account number
		String text = answer();
		// Six masked, four shown and three masked digits cover all 13, so 0201234567002 gives
		// ******4567***.
		assertTrue(text, text.startsWith("Account No: ******" + SECOND.substring(6, 10) + "***"));
	}

	@Test
	public void accountChartShowsTheMonthOfATransfer() throws Exception {
		storeBankAccounts();
		Transfer_to_Account transfer = open(Transfer_to_Account.class);
		type(transfer, R.id.autocompleteitem, "0309876543001");
		// A 2,000,000 transfer with PIN 1234 gives the current month one expense of that size, and
		// its reply must be a success before the chart is requested.
		type(transfer, R.id.editText, "2000000");
		type(transfer, R.id.editText1, "1234");
		click(transfer, R.id.btnSend);
		answer();

		pickMenuEntry(open(InvoiceServicesActivity.class), R.string.account_chart);
		Intent chart = BankRig.awaitStartedActivity(5000);
		assertEquals(ShowChartActivity.class.getName(), chart.getComponent().getClassName());
		// the chart opens alone, with no result screen over it
		assertNull(shadowOf(app).getNextStartedActivity());
		// The chart screen is built from the intent the menu started.
		ListView months = (ListView) open(ShowChartActivity.class, chart).findViewById(R.id.chartList);
		assertEquals(1, months.getCount());
		// There is one row for the current month, so the expected text uses today's yyyy/MM.
		assertEquals(new SimpleDateFormat("yyyy/MM", Locale.US).format(new Date()) + " balance 83,000,000, income 0, expense 2,000,000",
				months.getAdapter().getItem(0));

		// an overdrawn account starts the chart below zero
		rig.setBalance(FIRST, -85000000);
		// After the rig's balance for FIRST is set to -85,000,000, the row shows that figure with
		// its sign and the same 2,000,000 expense.
		pickMenuEntry(open(InvoiceServicesActivity.class), R.string.account_chart);
		months = (ListView) open(ShowChartActivity.class, BankRig.awaitStartedActivity(5000)).findViewById(R.id.chartList);
		assertEquals(new SimpleDateFormat("yyyy/MM", Locale.US).format(new Date()) + " balance -85,000,000, income 0, expense 2,000,000",
				months.getAdapter().getItem(0));
	}

	@Test
	public void movingAccountsToThisSimStoresThem() throws Exception {
		TransferAccount screen = open(TransferAccount.class);
		type(screen, R.id.autocompleteitem, SECOND);
		type(screen, R.id.editTextPassword, "1234");
		click(screen, R.id.btnSend);

		// Typing SECOND alone still stores all three accounts the reply lists.
		assertEquals(MessageCatalog.getMessage("l"), answer());
		assertEquals(3, storedAccounts().size());
	}

	@Test
	public void accountPinIsChangedForTheChosenAccount() throws Exception {
		storeBankAccounts();
		Intent intent = new Intent(app, Change_Password.class);
		// The selected extra makes SECOND the account whose PIN is changed.
		intent.putExtra("selected", SECOND);
		Change_Password screen = open(Change_Password.class, intent);
		type(screen, R.id.editText1, "1234");
		type(screen, R.id.editText2, "5678");
		type(screen, R.id.editText3, "5678");
		click(screen, R.id.button);

		assertEquals(MessageCatalog.getMessage("pin.a"), answer());
	}

	@Test
	public void recoveringThePasswordShowsTheNewOne() throws Exception {
		Recover_Password_Activity screen = open(Recover_Password_Activity.class);
		type(screen, R.id.editTextCardNumber, "6362141234567890");
		type(screen, R.id.secondpass, "43210");
		click(screen, R.id.button);

		// Only the shape of the new password is checked: four digits after the fixed text.
		assertTrue(answer().matches("(?s)You new Password is [0-9]{4}"));
	}

	@Test
	public void blockingAllServicesOfAnAccount() throws Exception {
		storeBankAccounts();
		Intent intent = new Intent(app, BlockAllServicesActivity.class);
		intent.putExtra("withAccount", true);
		BlockAllServicesActivity screen = open(BlockAllServicesActivity.class, intent);
		type(screen, R.id.etAccountPass, "1234");
		click(screen, R.id.btSend);

		assertEquals(MessageCatalog.getMessage("dfs.a"), answer());
	}

	@Test
	public void dailyTransferLimitIsSet() throws Exception {
		storeBankAccounts();
		MaxMoneyTransfer screen = open(MaxMoneyTransfer.class);
		type(screen, R.id.edtPassword, "1234");
		type(screen, R.id.edtPrice, "20000000");
		click(screen, R.id.buttonSend);

		// The set amount fills both slots of the mtn.a text.
		assertEquals(MessageCatalog.format("mtn.a", "20000000", "20000000"), answer());
	}

	@Test
	public void registeringAOneWayServiceStoresTheServicesTheBankLists() throws Exception {
		AddOneWayService screen = open(AddOneWayService.class);
		// Choosing option 2 alone must store a row for SECOND with spl set and trn and max
		// cleared.
		click(screen, R.id.option2);
		type(screen, R.id.accountNumber, SECOND);
		type(screen, R.id.password, "1234");
		click(screen, R.id.btnSend);

		answer();
		boolean found = false;
		for (Account2 services : new AppDatabase(app).getOneWayServices()) {
			if (SECOND.equals(services.getAccountNumber())) {
				// found holds the flags of the last row for SECOND, or false if none matches.
				found = services.isSpl() && !services.isTrn() && !services.isMax();
			}
		}
		assertTrue(found);
	}

	@Test
	public void movingOneWayServicesToThisSimStoresThem() throws Exception {
		Notification_Move_to_Sim screen = open(Notification_Move_to_Sim.class);
		type(screen, R.id.spinnerAcountList, FIRST);
		type(screen, R.id.editTextPassword, "1234");
		click(screen, R.id.btnSend);

		assertEquals(MessageCatalog.getMessage("s"), answer());
		ArrayList<Account2> services = new AppDatabase(app).getOneWayServices();
		// The reply lists one service row: FIRST with trn set.
		assertEquals(1, services.size());
		assertEquals(FIRST, services.get(0).getAccountNumber());
		assertTrue(services.get(0).isTrn());
	}

	@Test
	public void listedOneWayServiceIsRemovedAndAddOpensTheRegistration() throws Exception {
		// Seeds one stored service, trn on FIRST, before the list screen opens.
		Account2 stored = new Account2();
		stored.setAccountNumber(FIRST);
		stored.setTrn(true);
		ArrayList<Account2> list = new ArrayList<Account2>();
		list.add(stored);
		new AppDatabase(app).saveOneWayServices(list);

		Notification_Main screen = open(Notification_Main.class);
		// The add button starts AddOneWayService.
		click(screen, R.id.addBtn);
		assertEquals(AddOneWayService.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ListView rows = (ListView) screen.findViewById(R.id.list);
		View row = rows.getAdapter().getView(0, null, rows);
		// A row with only trn set shows last3Trans and hides specialTrans.
		assertEquals(View.VISIBLE, row.findViewById(R.id.last3Trans).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.specialTrans).getVisibility());

		row.findViewById(R.id.delete).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// For this row the chooser hides option2. Picking option1 and then OK sends the removal,
		// and idling the main looper lets the queued work run.
		assertEquals(View.GONE, chooser.findViewById(R.id.option2).getVisibility());
		chooser.findViewById(R.id.option1).performClick();
		chooser.findViewById(R.id.OKBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(MessageCatalog.format("dis", FIRST), answer());
		// The reply text names FIRST, and the stored services are emptied.
		assertTrue(new AppDatabase(app).getOneWayServices().isEmpty());
	}

	/** The action-bar menu as shown: the menu button tapped, and the screen laid out again (idle). */
	private static ListView actionBarMenu(android.app.Activity screen) {
		click(screen, R.id.imageView1);
		// The menu is added as a ListView with a MenuAdapter beside the action bar, so the action
		// bar's siblings are searched.
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.actionBar).getParent();
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof ListView && ((ListView) child).getAdapter() instanceof MenuAdapter)
				return (ListView) child;
		}
		// Reaching this line means the tap added no menu list.
		throw new AssertionError("no menu shown");
	}

	@Test
	public void notificationsMenuUpdatesServicesInformationAndInboxEntryOpensTheInbox() throws Exception {
		storeBankAccounts();
		Notification_Main screen = open(Notification_Main.class);
		ListView menu = actionBarMenu(screen);
		// The menu has two entries; the second requests the services information and stores
		// FIRST's row.
		assertEquals(2, menu.getChildCount());
		menu.getChildAt(1).performClick();
		assertEquals(MessageCatalog.getMessage("s"), answer());
		assertEquals(FIRST, new AppDatabase(app).getOneWayServices().get(0).getAccountNumber());

		// The first entry opens the move-to-SIM screen.
		menu.getChildAt(0).performClick();
		assertEquals(Notification_Move_to_Sim.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// On Card_Services the first menu entry opens the inbox.
		actionBarMenu(open(Card_Services.class)).getChildAt(0).performClick();
		assertEquals(Inbox_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
