/*
 * Builds the fixed arrays of menu entries that the main screen and the BaseMenuList subclasses
 * display. It also maps a first-step screen or command to the Intent of its second step when that
 * step's data is already stored in AppDatabase. buildMenu2 must run before any menu getter, since
 * the getters only return the fields it fills. Each entry is either a screen (target class,
 * optional extras) or a request (a command sent as the only field). BaseMenuList.open asks
 * pendingStep about a screen entry before opening it fresh. Both pendingStep overloads copy a
 * stored record's fields into extras, with cardBillStep and ibanText as shared helpers.
 */
package com.com.isc.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.com.isc.core.communication.ResponseHandler;
import com.com.isc.model.AccBill;
import com.com.isc.model.CardBill;
import com.com.isc.model.CardSpecialPayment;
import com.com.isc.model.CardTransferInfo;
import com.com.isc.model.FacilityInstallment;
import com.com.isc.model.MenuItem2;
import com.com.isc.model.OthersTransferInfo;
import com.com.isc.model.PayaInfo;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequest;
import com.com.isc.model.TransactionDetails;
import com.com.isc.model.TransferMobile;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;
import com.valvirix.view.*;
import com.valvirix.view.appearance.FontManager;
import com.valvirix.view.appearance.ThemeManager;

import java.util.ArrayList;

/**
 * The service menus: the main screen's sections and the entries of each section screen, the SIM
 * credit amounts per operator, and the resume of a stored first step.
 */
public class MainMenu {

	/**
	 * Filled only by buildMenu2; each getter hands out the array itself, so changing an element
	 * changes it for this MainMenu instance.
	 */
	private MenuItem2[] mainMenu, moneyTransferMenu, billMenu, simCreditMenu, installmentMenu, invoiceMenu,
			receivingInformationMenu, activateServicesMenu, accountMenu, cardMenu, chequeMenu, otherMenu;

	/**
	 * Credit amounts (rials) per operator, rows 0 Irancell, 1 MCI, 2 Rightel, 3 Taliya; a null row
	 * hides the operator.
	 */
	public int[][] getLimitTiers() {
		// Every row is its own array: row 0 is amounts itself and rows 1 and 2 are clones, so
		// writing into one row leaves the others unchanged, though all start at 10000 to 200000.
		int[] amounts = {10000, 20000, 50000, 100000, 200000};
		return new int[][]{amounts, amounts.clone(), amounts.clone(), null};
	}

	/**
	 * Screen entry: the arguments are label, icon, target, command and extras, here with the
	 * shared menu_item icon and no command, so BaseMenuList.open starts the target.
	 */
	private static MenuItem2 screen(int label, Class<?> target) {
		return new MenuItem2(label, R.drawable.menu_item, target, null, null);
	}

	private static MenuItem2 screen(int label, Class<?> target, Bundle extras) {
		return new MenuItem2(label, R.drawable.menu_item, target, null, extras);
	}

	/**
	 * Request entry: with no target, a tap sends this command as the only request field instead of
	 * opening a screen.
	 */
	private static MenuItem2 request(int label, String command) {
		return new MenuItem2(label, R.drawable.menu_item, null, command, null);
	}

	/**
	 * Extras holding one boolean under "withAccount"; they let one BlockAllServicesActivity class
	 * back two entries that differ only in this flag.
	 */
	private static Bundle withAccount(boolean withAccount) {
		Bundle b = new Bundle();
		b.putBoolean("withAccount", withAccount);
		return b;
	}

	/**
	 * Every menu field is filled anew on each call. context is read only for the theme and font
	 * size names in the theme entry's extras, so those hold the values at build time, not at tap
	 * time.
	 */
	public void buildMenu2(Context context) {
		// Fourteen entries; only the inbox has its own icon selector, and the last one is the
		// request "vrs" rather than a screen.
		mainMenu = new MenuItem2[]{
				new MenuItem2(R.string.inbox, R.drawable.app_inbox_selector, Inbox_Activity.class, null, null),
				screen(R.string.money_transfer_services, MoneyTransferServicesActivity.class),
				screen(R.string.bill_services, BillServicesActivity.class),
				screen(R.string.sim_credit_services, SimCreditServicesActivity.class),
				screen(R.string.installment_payment_services, InstallmentPaymentServicesActivity.class),
				screen(R.string.invoice_services, InvoiceServicesActivity.class),
				screen(R.string.receiving_information_services, ReceivingInformationServicesActivity.class),
				screen(R.string.activate_inactivate_services, ActivateInactivateServicesActivity.class),
				screen(R.string.accountServices, Account_Service_Main.class),
				screen(R.string.cardServices, Card_Services.class),
				screen(R.string.chequeServices, Cheque_Service_Main.class),
				screen(R.string.notifications, Notification_Main.class),
				screen(R.string.otherServices, OtherServiceMain.class),
				request(R.string.versionInfo, "vrs")};

		// Thirteen entries. Most of these transfer screens are also listed in pendingStep, so a
		// tap may open their stored second step instead of the first.
		moneyTransferMenu = new MenuItem2[]{
				screen(R.string.transfer_to_account, Transfer_to_Account.class),
				screen(R.string.transfer_to_others, Transfer_to_Others.class),
				screen(R.string.transfer_to_others_sign_verification, TransferToOthersPinless.class),
				screen(R.string.transfer_paya, Transfer_Paya.class),
				screen(R.string.transfer_paya_sign_verification, TransferPayaPinless.class),
				screen(R.string.transfer_to_card, Transfer_to_Card.class),
				screen(R.string.cardToCard, CardToCardTransfer.class),
				screen(R.string.transfer_to_mobile_step1, Transfer_To_Mobile.class),
				screen(R.string.request_money_transfer, RequestMoneyTransferActivity.class),
				screen(R.string.scanQrCodeForRequestMoney, QRCodeScannerActivity.class),
				screen(R.string.maxMoneyTransfer, MaxMoneyTransfer.class),
				screen(R.string.iban_owner_name, CalculateSheba.class),
				request(R.string.get_transfer_limit, "gtl")};

		// BillPaymentFirstStepActivity is the one entry for which pendingStep checks two stored
		// records, the card bill first and then the account bill.
		billMenu = new MenuItem2[]{
				screen(R.string.billPayment, BillPaymentFirstStepActivity.class),
				screen(R.string.special_payment, CardSpecialPaymentActivity.class),
				screen(R.string.unpaid_bills, UnpaidBillListActivity.class),
				screen(R.string.bill_sender_numbers, BillSenderNumberListActivity.class),
				request(R.string.insurance_list_service, "gil"),
				screen(R.string.insurance_payment, InsuranceActivity.class),
				request(R.string.billPaidByDate, "pgs")};

		simCreditMenu = new MenuItem2[]{
				screen(R.string.buyCharge, SimCreditActivity.class),
				screen(R.string.topupCharge, TopUpChargeActivity.class),
				screen(R.string.buyCreditByDate, BuyCreditsByDate.class),
				request(R.string.lastSimCredits, "sci")};

		installmentMenu = new MenuItem2[]{
				screen(R.string.facility_installment, Facility_Installment.class),
				screen(R.string.facility_installment_inside_bank, FacilityInstallmentInsideBank.class),
				screen(R.string.receive_loan, ReceiveLoan.class)};

		// Account_Main also backs entries in the receiving information and account menus; the ctb
		// and ats entries send their command alone.
		invoiceMenu = new MenuItem2[]{
				screen(R.string.account_cash_flow, Account_Main.class),
				screen(R.string.card_Cash_Flow, Card_Cash_Flow.class),
				request(R.string.customer_total_balance, "ctb"),
				request(R.string.account_chart, "ats")};

		receivingInformationMenu = new MenuItem2[]{
				screen(R.string.account_balance, Account_Main.class),
				screen(R.string.cardBalance, Card_Balance.class),
				request(R.string.currencyPrice, "cur"),
				request(R.string.get_last_response, "buz"),
				request(R.string.branchInformationUpdate, "bss"),
				screen(R.string.find_branches, Find_Branches.class),
				request(R.string.accountCustomer, "aci")};

		// The first two entries share a target and differ only in the withAccount extra; the last
		// two are one-field requests.
		activateServicesMenu = new MenuItem2[]{
				screen(R.string.block_all_services, BlockAllServicesActivity.class, withAccount(false)),
				screen(R.string.block_all_services_by_account, BlockAllServicesActivity.class, withAccount(true)),
				screen(R.string.LostCardAnnouncebyAccount, BlockCardByAccount.class),
				screen(R.string.cardMissingReport, Card_Missing_Report.class),
				screen(R.string.withdrawal_permit_from_atm, WithdrawalPermitFromATMActivity.class),
				request(R.string.transferToMobilePermission, "tmp"),
				request(R.string.remove_server_data, "rmd")};

		accountMenu = new MenuItem2[]{
				screen(R.string.accountList, Account_Main.class),
				screen(R.string.changeAccountPin, Change_Password.class),
				screen(R.string.recover_password, Recover_Password_Activity.class),
				screen(R.string.transferAccountsToCurrentSim, TransferAccount.class),
				request(R.string.updateAccountInfo, "lif")};

		// Card_Balance, Card_Cash_Flow and CardToCardTransfer appear in other menus too; each copy
		// goes through the same pendingStep check when tapped.
		cardMenu = new MenuItem2[]{
				screen(R.string.cardBalance, Card_Balance.class),
				screen(R.string.card_Cash_Flow, Card_Cash_Flow.class),
				screen(R.string.cardMissingReport, Card_Missing_Report.class),
				screen(R.string.billPaymentViaCard, Card_Bill_Payment.class),
				screen(R.string.simCredit, CardSimCredit.class),
				screen(R.string.cardToCard, CardToCardTransfer.class)};

		chequeMenu = new MenuItem2[]{
				screen(R.string.chequeRegistration, Cheque_Registration.class),
				screen(R.string.chequeInquiry, Cheque_Inquiry.class),
				screen(R.string.chequeDate, ChequeDate.class),
				screen(R.string.transferChequeToCurrentSim, ChequeTransferToCurrentSim.class),
				screen(R.string.cheque_bill_info, Cheque_Bill_Info.class)};

		// ThemeChanger receives the current theme and font size names as the old values, captured
		// when this method runs.
		Bundle themeExtras = new Bundle();
		themeExtras.putString("OLD_THEME_CODE", ThemeManager.getTheme(context).getName());
		themeExtras.putString("OLD_FONT_SIZE_CODE", FontManager.getFontSize(context).getName());
		otherMenu = new MenuItem2[]{
				screen(R.string.theme, ThemeChanger.class, themeExtras),
				screen(R.string.changepassword2, AppChangePassword.class),
				screen(R.string.add_frequently_used_number, AddFrequentlyUsedNumberActivity.class),
				screen(R.string.remove_payee_cards, PayeeCards.class),
				screen(R.string.remove_payee_accounts, PayeeAccounts.class),
				screen(R.string.remove_payee_shaba, PayeeShaba.class),
				screen(R.string.remove_payee_ghabz, PayeeGhabz.class),
				screen(R.string.remove_payee_tashilat, PayeeTashilat.class),
				screen(R.string.sendMobileNumberViaAndroidBeam, SendMobileNumberViaAndroidBeam.class),
				screen(R.string.aboutApplication, AboutActivity.class)};
	}

	/**
	 * Each getter returns the array from the last buildMenu2 call, or null if it was never called
	 * on this instance.
	 */
	public MenuItem2[] getMainMenu() {
		return mainMenu;
	}

	public MenuItem2[] getMoneyTransferMenu() {
		return moneyTransferMenu;
	}

	public MenuItem2[] getBillMenu() {
		return billMenu;
	}

	public MenuItem2[] getSimCreditMenu() {
		return simCreditMenu;
	}

	public MenuItem2[] getInstallmentMenu() {
		return installmentMenu;
	}

	public MenuItem2[] getInvoiceMenu() {
		return invoiceMenu;
	}

	public MenuItem2[] getReceivingInformationMenu() {
		return receivingInformationMenu;
	}

	public MenuItem2[] getActivateServicesMenu() {
		return activateServicesMenu;
	}

	public MenuItem2[] getAccountMenu() {
		return accountMenu;
	}

	public MenuItem2[] getCardMenu() {
		return cardMenu;
	}

	public MenuItem2[] getChequeMenu() {
		return chequeMenu;
	}

	public MenuItem2[] getOtherMenu() {
		return otherMenu;
	}

	/**
	 * The second step of a first step whose data is stored, for the menu entry of that first step;
	 * null when nothing is stored.
	 */
	public static Intent pendingStep(Context context, Class<?> target) {
		// This handle serves only the bill payment checks; the command overload opens its own.
		AppDatabase db = new AppDatabase(context);
		// Targets are compared by class identity, so a subclass of a listed screen falls through
		// to null.
		if (target == BillPaymentFirstStepActivity.class) {
			// A stored card bill wins over an account bill; cardBillStep(true) gives
			// BillPaymentSecondStepActivity with IS_CARD_SERVICE true.
			if (db.hasCardBill())
				return cardBillStep(context, true);
			// Reached only without a card bill, and pg4 repeats this check, so the result is
			// non-null; with neither record this branch ends and null is returned below.
			if (db.hasAccBill())
				return pendingStep(context, "pg4");
		} else if (target == Card_Bill_Payment.class) {
			// cardBillStep(false) opens Card_Bill_Payment_Step2, or returns null when no card bill
			// is stored.
			return cardBillStep(context, false);
		} else if (target == CardSpecialPaymentActivity.class) {
			// Each remaining screen forwards its first-step command, and the String overload
			// returns null when that command's record is absent. For example, Transfer_Paya maps
			// to "tn6", which opens Transfer_Paya_Step2 only if a Paya transfer is stored.
			return pendingStep(context, "sp1");
		} else if (target == Transfer_To_Mobile.class) {
			return pendingStep(context, "tm1");
		} else if (target == FacilityInstallmentInsideBank.class) {
			return pendingStep(context, "il1");
		} else if (target == Facility_Installment.class) {
			return pendingStep(context, "ln1");
		} else if (target == Transfer_Paya.class) {
			return pendingStep(context, "tn6");
		} else if (target == TransferPayaPinless.class) {
			return pendingStep(context, "ps1");
		} else if (target == Transfer_to_Card.class) {
			return pendingStep(context, "ct1");
		} else if (target == Transfer_to_Others.class) {
			return pendingStep(context, "tn1");
		} else if (target == TransferToOthersPinless.class) {
			return pendingStep(context, "pl1");
		} else if (target == CardToCardTransfer.class) {
			return pendingStep(context, "ct3");
		} else if (target == BlockCardByAccount.class) {
			return pendingStep(context, "bc1");
		}
		// Reached for any target not listed, and for the bill payment screen with no stored bill.
		return null;
	}

	/**
	 * The second step of the given first-step command, filled from its stored data; null when
	 * nothing is stored for it.
	 */
	public static Intent pendingStep(Context context, String command) {
		// One database handle serves the has/get pair of whichever branch matches.
		AppDatabase db = new AppDatabase(context);
		// Stays null for an unknown command or a missing record, since every branch but pg1 pairs
		// the command test with a has check. command must not be null, as equals is called on it.
		Intent intent = null;
		if (command.equals("pg1")) {
			// No has check here because cardBillStep does it; the second step chosen depends on
			// whether PaymentRequest reports BillPaymentFirstStepActivity as the current activity.
			intent = cardBillStep(context, PaymentRequest.getCurrentActivity() instanceof BillPaymentFirstStepActivity);
		} else if (command.equals("pg4") && db.hasAccBill()) {
			// Same second step as the card path, but with IS_CARD_SERVICE false and the account
			// number under accNo instead of cardNo.
			AccBill bill = db.getAccBill();
			intent = new Intent(context, BillPaymentSecondStepActivity.class);
			intent.putExtra("IS_CARD_SERVICE", false);
			intent.putExtra("accNo", bill.getAccNo());
			intent.putExtra("amount", bill.getAmount());
			intent.putExtra("billId", bill.getBillId());
			intent.putExtra("paymentId", bill.getPaymentId());
			intent.putExtra("billType", bill.getBillType());
		} else if (command.equals("sp1") && db.hasCardSpecialPayment()) {
			CardSpecialPayment payment = db.getCardSpecialPayment();
			intent = new Intent(context, CardSpecialPaymentStep2Activity.class);
			intent.putExtra("cardNo", payment.getCardNo());
			intent.putExtra("amount", payment.getAmount());
			intent.putExtra("serviceId", payment.getServiceId());
			intent.putExtra("paymentId", payment.getPaymentId());
			intent.putExtra("organizationName", payment.getOrganizationName());
			intent.putExtra("serviceName", payment.getServiceName());
			intent.putExtra("description", payment.getDescription());
		} else if (command.equals("tm1") && db.hasTransferMobile()) {
			TransferMobile transfer = db.getTransferMobile();
			// A comma in the destination list picks the plural message key: "A,B" uses
			// "tm1.a.manyAcc", while "A" uses "tm1.a".
			boolean manyAccounts = transfer.getDesAccNos().contains(",");
			intent = new Intent(context, Transfer_To_Mobile_Confirmation.class);
			// serviceCode and title both name the second-step command tm2; the title is whatever
			// ResponseHandler.setCommand returns for it.
			intent.putExtra("serviceCode", "tm2");
			intent.putExtra("destinationAccountNo", transfer.getDesAccNos());
			intent.putExtra("destinationMobileNo", transfer.getDesMobileNo());
			intent.putExtra("amount", transfer.getAmount());
			intent.putExtra("accountKey", transfer.getSrcAccKey());
			// A null token is sent as an empty string, so this screen never gets a null
			// tokenOrPin.
			intent.putExtra("tokenOrPin", transfer.getToken() == null ? "" : transfer.getToken());
			intent.putExtra("tokenList", transfer.getTokenList());
			intent.putExtra("title", new ResponseHandler(context, false).setCommand("tm2"));
			// The amount is grouped by thousands only inside the message; the amount extra keeps
			// the stored text.
			intent.putExtra("message", MessageCatalog.format(manyAccounts ? "tm1.a.manyAcc" : "tm1.a",
					PersianText.groupThousands(transfer.getAmount()), transfer.getSrcAccNo()));
			intent.putExtra("messageSecondPart", MessageCatalog.format("tm1.a.destination",
					transfer.getDesMobileNo(), transfer.getOwner()));
		} else if (command.equals("il1") && db.hasInterLoan()) {
			// The confirmation gets the record as one String[] of eight fields in this fixed
			// order, so the screen must read them by the same positions.
			TransactionDetails r = db.getInterLoan();
			intent = new Intent(context, Facility_InstallmentInsideBankConfirmation.class);
			intent.putExtra("message", new String[]{r.getPhone(), r.getCardNumber(), r.getAmount(), r.getDate(),
					r.getTime(), r.getBankName(), r.getTrackingCode(), r.getReferenceCode()});
		} else if (command.equals("ln1") && db.hasFacilityInstallment()) {
			FacilityInstallment f = db.getFacilityInstallment();
			// Formatted once and used both as the iban extra and inside the message, so both show
			// the same text.
			String iban = ibanText(f.getPackedIban());
			intent = new Intent(context, Facility_Installment_Step2.class);
			intent.putExtra("accountKey", f.getAccCode());
			intent.putExtra("amount", f.getAmount());
			intent.putExtra("paymentId", f.getPaymentId());
			intent.putExtra("iban", iban);
			intent.putExtra("customerName", f.getCustomerName());
			intent.putExtra("tokenOrPin", f.getToken() == null ? "" : f.getToken());
			intent.putExtra("tokenList", f.getTokenList());
			intent.putExtra("message", MessageCatalog.format("ln1.message",
					PersianText.groupThousands(f.getAmount()), f.getAccountNo(), f.getCustomerName(), iban));
		} else if ((command.equals("tn6") || command.equals("ps1")) && db.hasPayaTransfer()) {
			// tn6 and ps1 share one stored Paya record. pinless switches the screen, the service
			// code (ps2 or tn5), the title and the message key together.
			PayaInfo p = db.getPayaTransfer();
			String iban = ibanText(p.getPackedIban());
			// A null or empty name becomes "-", and that same value goes into both the extra and
			// the message.
			String customerName = p.getCustomerName() == null || p.getCustomerName().equals("") ? "-" : p.getCustomerName();
			boolean pinless = command.equals("ps1");
			intent = new Intent(context, pinless ? TransferPayaPinlessStep2.class : Transfer_Paya_Step2.class);
			intent.putExtra("serviceCode", pinless ? "ps2" : "tn5");
			intent.putExtra("accountKey", p.getAccCode());
			intent.putExtra("accountNo", p.getAccountNo());
			intent.putExtra("amount", p.getAmount());
			// The stored payment id is sent under two keys, paymentId and identityPayment.
			intent.putExtra("paymentId", p.getPaymentId());
			intent.putExtra("identityPayment", p.getPaymentId());
			intent.putExtra("iban", iban);
			intent.putExtra("customerName", customerName);
			intent.putExtra("tokenOrPin", p.getToken() == null ? "" : p.getToken());
			intent.putExtra("tokenList", p.getTokenList());
			intent.putExtra("title", new ResponseHandler(context, false).setCommand(pinless ? "ps2" : "tn5"));
			intent.putExtra("message", MessageCatalog.format(pinless ? "ps1.message" : "tn6.message",
					PersianText.groupThousands(p.getAmount()), p.getAccountNo(), customerName, iban));
		} else if ((command.equals("ct1") || command.equals("cq1")) && db.hasTransferCard()) {
			// ct1 and cq1 share the stored card transfer and the same ct2 confirmation screen.
			CardTransferInfo t = db.getTransferCard();
			intent = new Intent(context, TransferToCardConfirmation.class);
			intent.putExtra("serviceCode", "ct2");
			intent.putExtra("destinationAccountNo", t.getDesAccNo());
			intent.putExtra("destinationCardNo", t.getDesCardNo());
			intent.putExtra("amount", t.getAmount());
			intent.putExtra("accountKey", t.getSrcAccKey());
			intent.putExtra("title", new ResponseHandler(context, false).setCommand("ct2"));
			intent.putExtra("message", MessageCatalog.format("ct1.a", PersianText.groupThousands(t.getAmount()),
					t.getSrcAccNo(), t.getDesCardNo(), t.getDesAccOwner()));
			intent.putExtra("showToken", t.getTokenShow());
			intent.putExtra("tokenList", t.getTokenList());
			// The payee is built from the destination card and owner with type CARD and -1 as its
			// last argument.
			intent.putExtra("payee", new Payee(t.getDesCardNo(), Payee.PayeeType.CARD.toString(), t.getDesAccOwner(), -1));
			intent.putExtra("identityPayment", "-");
		} else if ((command.equals("tn1") || command.equals("tq1") || command.equals("pl1")) && db.hasTransferOther()) {
			// tn1, tq1 and pl1 share one stored record; pl1 opens the pinless second step, and the
			// others open the confirmation screen.
			OthersTransferInfo t = db.getTransferOther();
			// The amount text with its currency and unit is built once by ResponseHandler and used
			// in whichever message is chosen.
			String amountText = new ResponseHandler(context, false).formatAmountWithUnit(t.getAmountCur(), t.getAmount(),
					AppConfig.isHarborBank(), "", true);
			// The pinless step gets no showToken, tokenList, identityPayment or payee extras; both
			// paths send service code tn2.
			if (command.equals("pl1")) {
				intent = new Intent(context, TransferToOthersPinlessStep2.class);
				intent.putExtra("serviceCode", "tn2");
				intent.putExtra("title", new ResponseHandler(context, false).setCommand("tn2"));
				intent.putExtra("message", MessageCatalog.format("pl1.a", amountText, t.getSrcAccNo(), t.getDesAccNo(),
						t.getDesAccOwner()));
			} else {
				intent = new Intent(context, TransferToOthersConfirmation.class);
				intent.putExtra("serviceCode", "tn2");
				intent.putExtra("title", new ResponseHandler(context, false).setCommand("tn2"));
				intent.putExtra("message", MessageCatalog.format("tn1.a", amountText, t.getSrcAccNo(), t.getDesAccNo(),
						t.getDesAccOwner()));
				intent.putExtra("showToken", t.getTokenShow());
				intent.putExtra("tokenList", t.getTokenList());
				intent.putExtra("identityPayment", "-");
				intent.putExtra("payee", new Payee(t.getDesAccNo(), Payee.PayeeType.ACCOUNT.toString(), t.getDesAccOwner(), -1));
			}
			// These extras are common to both screens, so they are added after the branch.
			intent.putExtra("destinationAccountNo", t.getDesAccNo());
			intent.putExtra("amount", t.getAmount());
			intent.putExtra("accountKey", t.getSrcAccKey());
		} else if ((command.equals("ct3") || command.equals("cq3")) && db.hasTransferCardCard()) {
			// ct3 and cq3 share the stored card-to-card record and open CardToCardTransferStep2
			// with service code ct4.
			com.com.isc.model.TransferCardCard t = db.getTransferCardCard();
			intent = new Intent(context, CardToCardTransferStep2.class);
			intent.putExtra("serviceCode", "ct4");
			intent.putExtra("destCardNo", t.getDestPan());
			intent.putExtra("srcTokenNo", t.getSrcPanToken());
			intent.putExtra("amount", t.getAmount());
			intent.putExtra("title", new ResponseHandler(context, false).setCommand("ct4"));
			// destPan must have at least six characters. The message uses its last four and
			// whatever MessageCatalog.getMessageOrEmpty returns for its first six; for a 16-digit
			// number that is digits 13 to 16 and 1 to 6.
			String destPan = t.getDestPan();
			intent.putExtra("message", MessageCatalog.format("ct3.message", PersianText.groupThousands(t.getAmount()),
					t.getCardOwner(), destPan.substring(destPan.length() - 4),
					MessageCatalog.getMessageOrEmpty(destPan.substring(0, 6))));
		} else if (command.equals("bc1") && db.hasLca()) {
			ArrayList<String> cards = db.getLcaCardNumbers();
			// Joins the stored card numbers with commas and no trailing comma: ["A","B","C"] gives
			// "A,B,C".
			StringBuilder list = new StringBuilder();
			for (String card : cards) {
				if (list.length() > 0)
					list.append(',');
				list.append(card);
			}
			intent = new Intent(context, BlockCardConfirmation.class);
			// The title comes from the lost-card menu entry's string resource, not from
			// ResponseHandler.
			intent.putExtra("title", context.getString(R.string.LostCardAnnouncebyAccount));
			intent.putExtra("cardsToBlock", list.toString());
		}
		return intent;
	}

	/**
	 * The second step of a stored card bill: BillPaymentSecondStepActivity when the bill came from
	 * BillPaymentFirstStepActivity, else Card_Bill_Payment_Step2; null when none is stored.
	 */
	private static Intent cardBillStep(Context context, boolean fromBillPaymentFirstStep) {
		// The card bill is checked here, so the pg1 branch and the class overload need no separate
		// check.
		AppDatabase db = new AppDatabase(context);
		if (!db.hasCardBill())
			return null;
		CardBill bill = db.getCardBill();
		Intent intent;
		// Both screens receive the same five bill extras below; only BillPaymentSecondStepActivity
		// also gets IS_CARD_SERVICE true.
		if (fromBillPaymentFirstStep) {
			intent = new Intent(context, BillPaymentSecondStepActivity.class);
			intent.putExtra("IS_CARD_SERVICE", true);
		} else {
			intent = new Intent(context, Card_Bill_Payment_Step2.class);
		}
		intent.putExtra("cardNo", bill.getCardNo());
		intent.putExtra("amount", bill.getAmount());
		intent.putExtra("billId", bill.getBillId());
		intent.putExtra("paymentId", bill.getPaymentId());
		intent.putExtra("billType", bill.getBillType());
		return intent;
	}

	/** The stored packed IBAN as shown: grouped by four, without the "IR" and a trailing dash. */
	private static String ibanText(String packedIban) {
		// IR is placed in front before grouping and its two characters are cut off afterwards, so
		// the groups of four are counted from the full IBAN's start.
		String iban = PersianText.groupByFour("IR" + packedIban).substring(2);
		// Removes one trailing dash if the grouped text ends with one.
		if (iban.endsWith("-"))
			iban = iban.substring(0, iban.length() - 1);
		return iban;
	}
}
