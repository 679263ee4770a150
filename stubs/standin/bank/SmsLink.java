/*
 * Stand-in for the bank's SMS gateway (not part of the app): takes the messages the app sends to
 * the bank's number, hands them to StandInBank, and delivers each reply to the phone as the
 * platform does, as a data-SMS broadcast (GSM SMS-DELIVER PDUs, UCS2) to the app's port. It also
 * sends the text SMS a bill sender sends.
 */
package standin.bank;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SmsLink {

	/** Characters of one UCS2 PDU with the 7-octet port header. */
	static final int ONE_PDU = 66;
	/** Characters of reply text in each part of a longer reply. */
	static final int PART = 50;

	final Context context;
	private final StandInBank bank;
	private final int port;
	private final String bankNumber;
	private int replyId = 4100;
	private final java.util.ArrayDeque<Intent> queue = new java.util.ArrayDeque<Intent>();
	private boolean busy;

	public SmsLink(Context context, StandInBank bank, int port, String bankNumber) {
		this.context = context;
		this.bank = bank;
		this.port = port;
		this.bankNumber = bankNumber;
	}

	/** A message the app sent (a data SMS as one character per byte); only the bank's number answers. */
	public void onMessage(String destination, String text) {
		if (!bankNumber.equals(destination)) {
			return;
		}
		String reply = bank.receive(text);
		if (reply != null) {
			deliver(reply);
		}
	}

	/** Sends the reply, in parts "piece-id-count-index" when it does not fit one PDU. */
	public void deliver(String reply) {
		if (reply.length() <= ONE_PDU) {
			send(reply);
			return;
		}
		int count = (reply.length() + PART - 1) / PART;
		int width = String.valueOf(count - 1).length();
		String id = String.valueOf(++replyId);
		for (int i = 0; i < count; i++) {
			String piece = reply.substring(i * PART, Math.min(reply.length(), (i + 1) * PART));
			String index = String.valueOf(i);
			while (index.length() < width) {
				index = "0" + index;
			}
			send(piece + "-" + id + "-" + count + "-" + index);
		}
	}

	/** A bill sender's text SMS with the three receipt markers, each value ending in a newline. */
	public void sendBillReceipt(String sender, String billId, String paymentId, long amount) {
		String body = "قابل پرداخت:" + amount + "\nش ق:" + billId + "\nش پ:" + paymentId + "\n";
		List<byte[]> pdus = new ArrayList<byte[]>();
		for (int i = 0; i < body.length(); i += 70) {
			pdus.add(deliverPdu(sender, body.substring(i, Math.min(body.length(), i + 70)), -1));
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus.toArray(new Object[0]));
		intent.putExtra("format", "3gpp");
		post(intent);
	}

	/** One data SMS to the app's port, broadcast once the main looper runs. */
	public void send(String text) {
		Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port));
		intent.putExtra("pdus", new Object[] { deliverPdu(bankNumber, text, port) });
		intent.putExtra("format", "3gpp");
		post(intent);
	}

	/** Messages arrive one after another: each broadcast is sent once the one before was handled. */
	private void post(Intent intent) {
		queue.add(intent);
		if (!busy) {
			busy = true;
			next();
		}
	}

	private void next() {
		final Intent intent = queue.poll();
		if (intent == null) {
			busy = false;
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				context.sendOrderedBroadcast(intent, null);
				main.post(new Runnable() {
					public void run() {
						next();
					}
				});
			}
		});
	}

	/**
	 * One GSM SMS-DELIVER PDU, no SMSC, UCS2 text. With a port (>= 0) the user data starts with
	 * the 16-bit application port header.
	 */
	static byte[] deliverPdu(String originator, String text, int port) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(0x00);
		out.write(port >= 0 ? 0x44 : 0x04);
		boolean international = originator.startsWith("+");
		String digits = international ? originator.substring(1) : originator;
		out.write(digits.length());
		out.write(international ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			int lo = digits.charAt(i) - '0';
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0f;
			out.write((hi << 4) | lo);
		}
		out.write(0x00);
		out.write(0x08);
		byte[] timestamp = { 0x62, 0x21, 0x61, 0x70, 0x00, 0x00, 0x00 };
		out.write(timestamp, 0, timestamp.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] header = port >= 0 ? new byte[] { 0x06, 0x05, 0x04, (byte) (port >> 8), (byte) port, 0x00, 0x00 } : new byte[0];
		out.write(header.length + body.length);
		out.write(header, 0, header.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}
}
