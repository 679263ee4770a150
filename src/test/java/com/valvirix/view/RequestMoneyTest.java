/*
 * Simulates two phones in one process: AccountUtils.saveAccounts swaps the registered accounts
 * between the requesting side and the paying side. Each screen's next activity is taken from the
 * application's started-intent queue by started() and opened by hand. A request travels either as
 * a QR bitmap decoded back to text or as an NDEF message taken from the beam screen's push
 * callback. It then passes through QRCodeScannerActivity or NFCReceiverActivity to
 * AcceptRequestMoneyTransferActivity, whose transfer button sends the SMS that
 * ShadowBankSmsManager answers. The local assertRefused also requires that nothing was started and
 * nothing was sent.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.assertMessage;
import static com.valvirix.view.Screens.click;
import static com.valvirix.view.Screens.idle;
import static com.valvirix.view.Screens.openGiven;
import static com.valvirix.view.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.core.AppState;
import com.com.isc.data.AccountUtils;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.MessageCatalog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvirix.ayandeh.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.util.DataSource;

import standin.bank.BankRig;
import standin.bank.ShadowBankSmsManager;

/**
 * Request money: a request made on one phone (shown as a QR code or beamed by NFC) is read on
 * another phone and paid there, the payment answered by the stand-in bank; then the rules the
 * request form and the readers check before anything is shown, started or sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class RequestMoneyTest extends BankSession {

	/** The requesting phone's account: Ali's, a customer the stand-in bank knows. */
	private static final String ALI_ACCOUNT = "0309876543001";
	private static final String ALI_IBAN = "600620000000309876543001";
	/** The paying phone's account (code "00") as the stand-in bank holds it. */
	private static final String OWN_ENTRIES = "02012345670017" + "02012345670023";

	@Before
	public void setUp() {
		// NFC is marked present both as a package feature and as hardware;
		// sendingByNfcWithoutNfcShowsItsMessage turns the hardware off again for its own case.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// the scanner beeps on a valid code
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// A 100 ms duration with no preparation delay lets the beep play in the shadow
				// media player.
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
	}

	/** The phone in hand: the accounts registered on it. */
	private void phoneWithAccounts(String entries) {
		// A null entries string is passed on as null, which the form test uses for a phone with no
		// accounts.
		AccountUtils.saveAccounts(app, entries == null ? null : AccountNumbers.parseAccountEntries(entries, 0));
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return openGiven(screen, intent, "no screen was opened");
	}

	/** Types the text key by key into an emptied field, as the user does. */
	private static void typeKeys(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.setText("");
		// Appending one character at a time drives any text watcher through each keystroke, as
		// typing does; a single setText would fire it once.
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	private Intent started() {
		// Idling first lets posted work start its activity; getNextStartedActivity also removes
		// the intent it returns, so a second call sees the next one, or null.
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The last dialog shown carries this message; nothing was started and nothing sent. */
	private void assertRefused(String message) {
		assertMessage(message);
		assertNull(started());
		assertTrue(ShadowBankSmsManager.sent.isEmpty());
	}

	private static String decodeQr(ImageView image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// a drawn code, not a photo: read module by module (the finder search misses some codes this small)
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** An NDEF_DISCOVERED intent as the system hands a beamed message to NFCReceiverActivity. */
	private Intent ndefIntent(NdefMessage message) {
		Intent intent = new Intent(app, NFCReceiverActivity.class);
		intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
		return intent;
	}

	private NdefMessage beamed(Intent request) {
		RequestMoneyViaAndroidBeam sender = open(RequestMoneyViaAndroidBeam.class, request);
		// Calling the registered push callback with a null event yields the message a peer phone
		// would receive.
		NfcAdapter.CreateNdefMessageCallback callback = shadowOf(NfcAdapter.getDefaultAdapter(sender))
				.getNdefPushMessageCallback();
		return callback.createNdefMessage(null);
	}

	private static Intent request(String type, String number, String amount) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestMoneyViaAndroidBeam.class);
		intent.putExtra("type", type);
		intent.putExtra("number", number);
		intent.putExtra("amount", amount);
		// Empty identityPayment and mobileNo make a request that carries neither.
		intent.putExtra("identityPayment", "");
		intent.putExtra("mobileNo", "");
		return intent;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void accountRequestShownAsQrIsScannedOnAnotherPhoneAndPaid() throws Exception {
		// phone 1: Ali asks for 250,000 Rials into his account
		phoneWithAccounts(ALI_ACCOUNT + "5");
		RequestMoneyTransferActivity form = open(RequestMoneyTransferActivity.class,
				new Intent(app, RequestMoneyTransferActivity.class));
		type(form, R.id.qrAmountInput, "250000");
		// The QR button starts RequestMoneyViaQRCode with the typed amount in its amount extra.
		click(form, R.id.sendViaQRCode);
		RequestMoneyViaQRCode shown = open(RequestMoneyViaQRCode.class, started());
		assertEquals("250000", shown.getIntent().getStringExtra("amount"));
		String payload = decodeQr((ImageView) shown.findViewById(R.id.imageViewForQRCode));

		// phone 2: its own accounts; the scanner reads the code and opens the payment
		phoneWithAccounts(OWN_ENTRIES);
		Intent scan = new Intent(app, QRCodeScannerActivity.class);
		scan.putExtra("BARCODE", payload);
		// The BARCODE extra carries the text the scanner read, so no camera is involved.
		open(QRCodeScannerActivity.class, scan);
		AcceptRequestMoneyTransferActivity pay = open(AcceptRequestMoneyTransferActivity.class, started());
		assertEquals(ALI_ACCOUNT, pay.getIntent().getStringExtra("number"));
		assertEquals(MessageCatalog.format("to.account.no", "6543"),
				((TextView) pay.findViewById(R.id.qrInputTypeMsgNumber)).getText().toString());
		assertEquals(app.getString(R.string.ayandehbank),
				((TextView) pay.findViewById(R.id.qrInputTypeBankName)).getText().toString());
		click(pay, R.id.transferBtn);

		// the bank read tq1 from account 00 to Ali for the amount asked, and asks to confirm
		Intent confirm = started();
		assertNotNull("the bank's answer opened nothing", confirm);
		assertEquals(TransferToOthersConfirmation.class.getName(), confirm.getComponent().getClassName());
		assertEquals(ALI_ACCOUNT, confirm.getStringExtra("destinationAccountNo"));
		assertEquals("00", confirm.getStringExtra("accountKey"));
		// The message is also the assert message, so a mismatch shows the whole answer.
		assertTrue(confirm.getStringExtra("message"), confirm.getStringExtra("message").contains("250,000"));
	}

	@Test
	public void ibanRequestBeamedByNfcIsReadOnAnotherPhoneAndPaid() {
		// phone 1 beams Ali's request for 300,000 Rials into his IBAN
		NdefMessage message = beamed(request("S", ALI_IBAN, "300000"));

		// phone 2 (with its accounts) receives it and pays from its first account
		phoneWithAccounts(OWN_ENTRIES);
		open(NFCReceiverActivity.class, ndefIntent(message));
		AcceptRequestMoneyTransferActivity pay = open(AcceptRequestMoneyTransferActivity.class, started());
		assertEquals("S", pay.getIntent().getStringExtra("type"));
		assertEquals(ALI_IBAN, pay.getIntent().getStringExtra("number"));
		click(pay, R.id.transferBtn);

		Intent result = started();
		assertNotNull("the bank's answer opened nothing", result);
		// An IBAN payment leads straight to ResponseResult, whereas the account payment first
		// opened a confirmation screen.
		assertEquals(ResponseResult.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("response_status", false));
		// Element 1 of the message array carries the amount text.
		assertTrue(result.getStringArrayExtra("message")[1].contains("300,000"));
	}

	@Test
	public void mobileNumberScreenBeamsTheNumberUnderItsOwnType() {
		SendMobileNumberViaAndroidBeam screen = open(SendMobileNumberViaAndroidBeam.class,
				new Intent(app, SendMobileNumberViaAndroidBeam.class));
		NdefMessage message = shadowOf(NfcAdapter.getDefaultAdapter(screen)).getNdefPushMessageCallback()
				.createNdefMessage(null);
		// A mobile number goes under the bare application/com.valvirix.view type; the requests in
		// the reader test use the longer acpnfctrm type instead.
		assertEquals("application/com.valvirix.view", message.getRecords()[0].toMimeType());
		// The payload is the raw bytes of BankRig.MOBILE, read back with the platform charset.
		assertEquals(BankRig.MOBILE, new String(message.getRecords()[0].getPayload()));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void requestFormRefusesIncompleteEntriesAndOpensNothing() {
		phoneWithAccounts(null);
		RequestMoneyTransferActivity form = open(RequestMoneyTransferActivity.class,
				new Intent(app, RequestMoneyTransferActivity.class));
		// no account on the phone: card is chosen and the number field shown
		assertEquals(1, ((Spinner) form.findViewById(R.id.qrInputType)).getSelectedItemPosition());

		click(form, R.id.sendViaQRCode);
		assertRefused(form.getString(R.string.fill_all_fields));

		// Twelve digits typed key by key, so the field's formatting runs as it would for a user.
		typeKeys(form, R.id.qrInput, "636214987654");
		click(form, R.id.sendViaQRCode);
		assertRefused(form.getString(R.string.card_number_must_be_16_chars));

		typeKeys(form, R.id.qrInput, "6362149876543210");
		// 0500 is refused with enteredAmountCantBeZero2; since 500 passes below, the leading zero
		// alone causes the refusal.
		type(form, R.id.qrAmountInput, "0500");
		click(form, R.id.sendViaQRCode);
		assertRefused(form.getString(R.string.enteredAmountCantBeZero2));

		type(form, R.id.qrAmountInput, "500");
		click(form, R.id.checkBox1);
		// Ten digits with no leading 0; once checkBox1 is ticked, the mobile field is checked and
		// this entry is refused as a bad format.
		type(form, R.id.mobileNoInput, "9121234567");
		click(form, R.id.sendViaQRCode);
		assertRefused(form.getString(R.string.incorrect_mobile_no_format));

		((Spinner) form.findViewById(R.id.qrInputType)).setSelection(2);
		// After selecting position 2, the IBAN kind, idling applies it; the 11-digit mobile then
		// passes, so the IBAN with a changed last digit reaches the format rule.
		shadowOf(Looper.getMainLooper()).idle();
		type(form, R.id.mobileNoInput, "09121234567");
		typeKeys(form, R.id.qrInput, "600620000000309876543002");
		click(form, R.id.sendViaQRCode);
		assertRefused(form.getString(R.string.iban_id_format_is_invalid));
	}

	@Test
	public void sendingByNfcWithoutNfcShowsItsMessage() {
		// The hardware is absent while the feature flag from setUp stays on.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		phoneWithAccounts(OWN_ENTRIES);
		RequestMoneyTransferActivity form = open(RequestMoneyTransferActivity.class,
				new Intent(app, RequestMoneyTransferActivity.class));
		click(form, R.id.sendViaNFC);
		assertRefused(form.getString(R.string.nfcIsNotAvailable));
	}

	@Test
	public void readersRefuseForeignAccountRequestsAndUnknownCodes() throws Exception {
		phoneWithAccounts(OWN_ENTRIES);
		// A signed account request naming another bank is refused by both readers with the
		// bank-name error.
		String foreign = new com.crypto.Signer().sign("A/" + ALI_ACCOUNT + "/1000/-/Otherbank/");
		String bankError = MessageCatalog.format("dest_acc_no_bank_error",
				com.com.isc.menu.AppConfig.bankName(app));

		Intent scan = new Intent(app, QRCodeScannerActivity.class);
		// The same scan intent is reused; each open reads whatever BARCODE extra it currently
		// holds.
		scan.putExtra("BARCODE", foreign);
		open(QRCodeScannerActivity.class, scan);
		assertRefused(bankError);

		// Text that is not a signed request gives invalid_qrcode.
		scan.putExtra("BARCODE", "https://example.org/not-a-request");
		open(QRCodeScannerActivity.class, scan);
		assertRefused(app.getString(R.string.invalid_qrcode));

		// The request record is built by hand under the acpnfctrm MIME type, which the reader
		// takes requests from.
		NdefMessage message = new NdefMessage(new android.nfc.NdefRecord[] { android.nfc.NdefRecord
				.createMime("application/com.valvirix.view.acpnfctrm", foreign.getBytes()) });
		NFCReceiverActivity reader = open(NFCReceiverActivity.class, ndefIntent(message));
		assertRefused(bankError);
		// the reader stays until its error is read
		assertFalse(reader.isFinishing());

		// the tag is read from its own slot: this bank's account request goes on to the payment
		String own = new com.crypto.Signer().sign("A/" + ALI_ACCOUNT + "/1000/-/Examplebank/");
		message = new NdefMessage(new android.nfc.NdefRecord[] { android.nfc.NdefRecord
				.createMime("application/com.valvirix.view.acpnfctrm", own.getBytes()) });
		open(NFCReceiverActivity.class, ndefIntent(message));
		Intent pay = started();
		assertNotNull(pay);
		assertEquals(AcceptRequestMoneyTransferActivity.class.getName(), pay.getComponent().getClassName());
		// The bank name from the signed text reaches the payment screen as the bankName extra.
		assertEquals("Examplebank", pay.getStringExtra("bankName"));
	}

	@Test
	public void requestReadWithoutALoginSessionGoesToLoginFirst() {
		// With a null password, the reader has no login session and goes to LoginActivity instead
		// of the payment.
		AppState.setPassword(null);
		NdefMessage message = beamed(request("C", "6362149876543210", ""));
		open(NFCReceiverActivity.class, ndefIntent(message));
		Intent login = started();
		assertNotNull(login);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The whole request is kept in pendingRequest: type, number, then an empty amount, which
		// shows as two slashes in a row.
		assertTrue(login.getStringExtra("pendingRequest").startsWith("C/6362149876543210//"));
		// Nothing is sent before the user logs in.
		assertTrue(ShadowBankSmsManager.sent.isEmpty());
	}

	@Test
	public void paymentWithoutAmountAsksForOneAndSendsTheCorrectedOne() {
		phoneWithAccounts(OWN_ENTRIES);
		Intent intent = new Intent(app, AcceptRequestMoneyTransferActivity.class);
		intent.putExtra("type", "A");
		intent.putExtra("number", ALI_ACCOUNT);
		intent.putExtra("amount", "");
		intent.putExtra("bankName", "Examplebank");
		AcceptRequestMoneyTransferActivity pay = open(AcceptRequestMoneyTransferActivity.class, intent);

		click(pay, R.id.transferBtn);
		// An empty amount gives insert_amount, while zero gets its own message,
		// enteredAmountCantBeZero.
		assertRefused(pay.getString(R.string.insert_amount));

		type(pay, R.id.inputAmount, "0");
		click(pay, R.id.transferBtn);
		assertRefused(pay.getString(R.string.enteredAmountCantBeZero));

		// the corrected amount is read again and asked for, not the refused one
		type(pay, R.id.inputAmount, "250000");
		// The SMS sent must carry the corrected 250,000, which is why the confirmation message is
		// checked for it.
		click(pay, R.id.transferBtn);
		Intent confirm = started();
		assertNotNull("the bank's answer opened nothing", confirm);
		assertTrue(confirm.getStringExtra("message"), confirm.getStringExtra("message").contains("250,000"));
	}
}
