/*
 * Stand-in for the bank's SMS/HTTPS server (not part of the app). It reads a request the way the
 * bank does (protocol: signed first message carrying the session key, then messages encrypted
 * with that key), answers every command from a small customer table and the request's own
 * values, and encrypts the reply. Plain Java, using only the app's message crypto, date
 * converter and text reversal.
 */
package standin.bank;

import com.crypto.KeyedEncryptor;
import com.crypto.Signer;
import com.com.isc.util.PersianText;
import com.valvirix.date.DateFormatter;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInBank {

	/** The answer to a request that cannot be read. */
	public static final String CORRUPT = "request.corrupt";

	static class Acct {
		final String number;
		final int check;
		String pin;
		long balance;

		Acct(String number, int check, String pin, long balance) {
			this.number = number;
			this.check = check;
			this.pin = pin;
			this.balance = balance;
		}
	}

	static class Card {
		final String number;
		final String pin2;
		final String cvv2;
		final String expiry;
		final Acct account;

		Card(String number, String pin2, String cvv2, String expiry, Acct account) {
			this.number = number;
			this.pin2 = pin2;
			this.cvv2 = cvv2;
			this.expiry = expiry;
			this.account = account;
		}
	}

	/** Another customer: owner name, account, card, mobile, and the IBAN made from the account. */
	static class Party {
		final String name;
		final String account;
		final String card;
		final String mobile;
		final String iban;

		Party(String name, String account, String card, String mobile) {
			this.name = name;
			this.account = account;
			this.card = card;
			this.mobile = mobile;
			this.iban = ibanOf(account);
		}
	}

	// the customer (the phone under test)
	final String mobile;
	final String ownerName = "Reza Moradi";
	final String cif = "4471230568";
	final String smsCenter = "989120000050";
	final List<Acct> accounts = new ArrayList<Acct>();
	final List<Card> cards = new ArrayList<Card>();
	final List<Party> directory = new ArrayList<Party>();
	/** One-way services per account: type digits 1 (trn), 2 (spl), 3 (max). */
	final Map<String, java.util.TreeSet<Character>> services = new HashMap<String, java.util.TreeSet<Character>>();
	final Map<String, String[]> loans = new HashMap<String, String[]>();
	final Map<String, String[]> pending = new HashMap<String, String[]>();
	long perTransferLimit = 50000000;
	long dailyLimit = 100000000;

	private String sessionKey;
	private String appVersion = "";
	private String lastReply;
	int defaultIndex = 0;
	final String latestVersion = "4.11";
	final String branchDataVersion = "14050915";
	final String branchCode = "1001";
	int chequeBooks = 3;
	final List<String[]> paidBills = new ArrayList<String[]>();
	private int trace = 1207;
	private final Map<String, String[]> chunks = new HashMap<String, String[]>();

	public StandInBank(String mobile) {
		this.mobile = mobile;
		accounts.add(new Acct("0201234567001", 7, "1234", 85000000));
		accounts.add(new Acct("0201234567002", 3, "1234", 2500000));
		accounts.add(new Acct("0101234567007", 5, "1234", 40000000));
		cards.add(new Card("6362141234567890", "43210", "1234", "0512", accounts.get(0)));
		directory.add(new Party("Ali Karimi", "0309876543001", "6362149876543210", "09127654321"));
		directory.add(new Party("Sara Ahmadi", "0405556667009", "6037991122334455", "09351112233"));
		services.put(accounts.get(0).number, new java.util.TreeSet<Character>(Arrays.asList('1')));
		loans.put("6100000012349", new String[] { "150000000", "24", "7000000", "Central branch" });
	}

	// ------------------------------------------------------------------ decode

	/**
	 * Takes one message as the app sent it (with or without the closing '#'). Returns the
	 * encrypted reply, the plain corrupt marker, or null while parts of a chunked message are
	 * still missing.
	 */
	public synchronized String receive(String wire) {
		if (wire.endsWith("#")) {
			wire = wire.substring(0, wire.length() - 1);
		}
		String[] chunk = wire.split("-");
		if (chunk.length == 4) {
			String[] parts = chunks.get(chunk[1]);
			if (parts == null) {
				parts = new String[Integer.parseInt(chunk[2])];
				chunks.put(chunk[1], parts);
			}
			parts[Integer.parseInt(chunk[3])] = chunk[0];
			StringBuilder whole = new StringBuilder();
			for (String p : parts) {
				if (p == null) {
					return null;
				}
				whole.append(p);
			}
			chunks.remove(chunk[1]);
			wire = whole.toString();
		}

		String text;
		try {
			if (wire.endsWith("00,")) {
				String signed = Signer.decode(wire.substring(0, wire.length() - 3));
				sessionKey = signed.substring(signed.length() - 32);
				text = signed.substring(0, signed.length() - 32);
			} else if (wire.endsWith(".") && sessionKey != null) {
				text = new KeyedEncryptor().decrypt(wire.substring(0, wire.length() - 1), keyBytes());
			} else {
				return CORRUPT;
			}
		} catch (Exception ex) {
			return CORRUPT;
		}
		if (text.lastIndexOf('|') >= 0) {
			appVersion = text.substring(text.lastIndexOf('|') + 1);
			text = text.substring(0, text.lastIndexOf('|'));
		}
		try {
			String reply = answer(text);
			if (!text.startsWith("buz")) {
				lastReply = reply;
			}
			return new KeyedEncryptor().encrypt(reply, keyBytes());
		} catch (Exception ex) {
			return CORRUPT;
		}
	}

	private byte[] keyBytes() {
		return sessionKey.getBytes(StandardCharsets.ISO_8859_1);
	}

	// ------------------------------------------------------------------ answer

	/** The plain reply to one request text (fields joined by spaces, version already cut). */
	String answer(String text) {
		String cmd = text.length() >= 3 ? text.substring(0, 3) : text;
		String[] f = text.length() > 4 ? text.substring(4).split(" ", -1) : new String[0];
		try {
			return handle(cmd, f, text);
		} catch (Refusal r) {
			return cmd + "1" + r.getMessage() + "|";
		} catch (RuntimeException ex) {
			return cmd + "1noservice|";
		}
	}

	private static class Refusal extends RuntimeException {
		Refusal(String key) {
			super(key);
		}
	}

	private String handle(String cmd, String[] f, String text) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (cmd.equals("int")) {
			return "int0a|" + pairs(cif) + "|" + signed(smsCenter);
		} else if (cmd.equals("lif")) {
			return "lif0l|" + accountList() + "|" + defaultIndex;
		} else if (cmd.equals("new")) {
			Acct a = ownAccount(f[0], f[1]);
			return "new0acc.a~" + a.number + "|" + accountList() + "|" + defaultIndex;
		} else if (cmd.equals("gap")) {
			Card c = ownCard(f[0], f[1]);
			c.account.pin = String.valueOf(1000 + nextTrace() % 9000);
			return "gap0gap0~" + c.account.pin + "|";
		} else if (cmd.equals("rep")) {
			ownAccount(f[0], f[1]);
			return "rep0l|" + accountList() + "|" + defaultIndex;
		} else if (cmd.equals("srv")) {
			Acct a = ownAccount(f[1], f[2]);
			if (!services.containsKey(a.number)) {
				services.put(a.number, new java.util.TreeSet<Character>());
			}
			services.get(a.number).add(serviceType(f[0]));
			String expiry = String.valueOf(Integer.parseInt(today.substring(0, 4)) + 1) + today.substring(4);
			return "srv0srv.as~st." + f[0] + "~" + a.number + "~" + expiry + "|" + serviceList();
		} else if (cmd.equals("dis")) {
			Acct a = account(f[1]);
			if (services.containsKey(a.number)) {
				services.get(a.number).remove(serviceType(f[0]));
			}
			return "dis0dis~" + a.number + "|" + serviceList();
		} else if (cmd.equals("sif") || cmd.equals("srp")) {
			return cmd + "0s|" + serviceList();
		} else if (cmd.equals("dfs")) {
			if (f[1].length() == 16) {
				ownCard(f[1], f[0]);
			} else {
				ownAccount(f[1], f[0]);
			}
			services.clear();
			return "dfs0dfs.a|";
		} else if (cmd.equals("ct1") || cmd.equals("cq1")) {
			Acct src = account(f[0]);
			Party to = partyByCard(f[1]);
			long amount = amount(f[2]);
			pending.put(cmd, new String[] { f[0], to.account, to.card, f[2], cmd.equals("cq1") ? f[4] : "" });
			String head = f[0].charAt(0) + code(f[0].charAt(1) + to.account + to.card + amount);
			if (cmd.equals("ct1")) {
				return ok(cmd, head, to.name, "0", "0");
			}
			return ok(cmd, head, to.name, "0", f[3], f[4], "0");
		} else if (cmd.equals("ct2") || cmd.equals("cq2")) {
			String[] p = takePending(cmd.equals("ct2") ? "ct1" : "cq1");
			Acct src = ownAccount(f[1], f[0]);
			long amount = debit(src, f[4]);
			String body = code(src.number + f[3] + today + ref(4) + amount);
			if (cmd.equals("ct2")) {
				return ok(cmd, body, signed(src.balance));
			}
			return ok(cmd, body, p[4], signed(src.balance));
		} else if (cmd.equals("tn1") || cmd.equals("tq1") || cmd.equals("pl1")) {
			account(f[0]);
			Party to = partyByAccount(f[1]);
			long amount = amount(f[2]);
			pending.put(cmd, new String[] { f[0], to.account, f[2], cmd.equals("tq1") ? f[4] : "" });
			String head = f[0].charAt(0) + code(f[0].charAt(1) + to.account + amount);
			if (cmd.equals("pl1")) {
				return ok(cmd, head, to.name);
			}
			if (cmd.equals("tn1")) {
				return ok(cmd, head, to.name, "0", "0");
			}
			return ok(cmd, head, to.name, "0", f[3], f[4], "0");
		} else if (cmd.equals("tn2") || cmd.equals("tq2")) {
			String[] p = takePending(cmd.equals("tn2") ? "tn1" : "tq1");
			Acct src = ownAccount(f[1], f[0]);
			long amount = debit(src, f[3]);
			String body = code(src.number + partyByAccount(f[2]).account + today + ref(4) + amount);
			if (cmd.equals("tn2")) {
				return ok(cmd, body, signed(src.balance));
			}
			return ok(cmd, body, p[3], signed(src.balance));
		} else if (cmd.equals("pl2")) {
			takePending("pl1");
			Acct src = account(f[0]);
			long amount = debit(src, f[2]);
			return ok(cmd, code(src.number + partyByAccount(f[1]).account + today + ref(4) + amount), signed(src.balance));
		} else if (cmd.equals("tn0")) {
			Acct src = ownAccount(f[1], f[0]);
			Party to = partyByAccount(f[2]);
			long amount = debit(src, f[3]);
			return ok(cmd, code(src.number + to.account + today + ref(4) + amount), signed(src.balance));
		} else if (cmd.equals("tn5") || cmd.equals("tq5") || cmd.equals("ps2")) {
			String[] g = withIban(text, 1);
			Acct src = account(g[0]);
			Party to = partyByIban(g[1]);
			if (cmd.equals("tn5") && g.length > 4) {
				checkPin(src, g[4]);
			}
			if (cmd.equals("ps2")) {
				takePending("ps1");
			}
			long amount = debit(src, g[2]);
			String body = code(to.iban + ref(6) + amount);
			if (cmd.equals("tq5")) {
				return ok(cmd, body, "-", g[3]);
			}
			return ok(cmd, body);
		} else if (cmd.equals("tn6") || cmd.equals("tq6") || cmd.equals("ps1")) {
			String[] g = withIban(text, 1);
			Acct src = account(g[0]);
			Party to = partyByIban(g[1]);
			long amount = amount(g[2]);
			pending.put(cmd, new String[] { g[0], to.iban, g[2] });
			String paymentId = cmd.equals("tq6") ? g[3] : "-";
			String[] start = { g[0], code(src.number), pairs(to.iban), code(String.valueOf(amount)), hex(to.name), paymentId };
			if (cmd.equals("ps1")) {
				return ok(cmd, start);
			}
			if (cmd.equals("tn6")) {
				return ok(cmd, concat(start, "0", "0"));
			}
			return ok(cmd, concat(start, "0", g[4], "0"));
		} else if (cmd.equals("acn")) {
			String iban = withIban(text, 0)[0].replace("IR", "");
			for (Acct a : accounts) {
				if (ibanOf(a.number).equals(iban)) {
					return ok(cmd, ownerName);
				}
			}
			return ok(cmd, partyByIban(iban).name);
		} else if (cmd.equals("ct3") || cmd.equals("cq3")) {
			Card src = card(f[0]);
			Party to = partyByCard(f[1]);
			long amount = amount(f[2]);
			String token = String.valueOf(100000 + nextTrace());
			pending.put("token" + token, new String[] { src.number, to.card, f[2], cmd.equals("cq3") ? f[4] : "" });
			if (cmd.equals("ct3")) {
				return ok(cmd, code(String.valueOf(amount)), to.name, code(token), code(to.card), "0");
			}
			return ok(cmd, code(String.valueOf(amount)), to.name, code(token), code(to.card), f[3], f[4], "0");
		} else if (cmd.equals("ct4") || cmd.equals("cq4")) {
			String[] p = takePending("token" + f[0]);
			Card src = card(p[0]);
			// CVV2 and expiry are asked (and checked) only for a card of another bank
			boolean otherBank = !p[1].startsWith(src.number.substring(0, 6));
			if (!src.pin2.equals(f[3]) || otherBank && (!src.cvv2.equals(f[4]) || !src.expiry.equals(f[5]))) {
				throw new Refusal("acc.invalid.pin");
			}
			long amount = debit(src.account, p[2]);
			String[] out = { src.number.substring(12), p[1].substring(12), today, code(String.valueOf(amount)), code(ref(6)) };
			if (cmd.equals("ct4")) {
				return ok(cmd, out);
			}
			return ok(cmd, concat(out, p[3]));
		} else if (cmd.equals("tm1")) {
			Acct src = account(f[0]);
			Party to = partyByMobile(f[1]);
			long amount = amount(f[2]);
			pending.put(cmd, new String[] { f[0], to.account, f[2], f[1] });
			return ok(cmd, f[0], code(f[1]), code(String.valueOf(amount)), to.name, code(to.account), "0", "0");
		} else if (cmd.equals("tm2")) {
			takePending("tm1");
			Acct src = ownAccount(f[1], f[0]);
			Party to = partyByMobile(f[4]);
			if (!to.account.equals(f[2])) {
				throw new Refusal("acc.dest.notexists");
			}
			long amount = debit(src, f[3]);
			return ok(cmd, code(src.number + to.account + today + ref(4) + f[4] + amount), signed(src.balance));
		} else if (cmd.equals("mtn")) {
			ownAccount(f[1], f[0]);
			dailyLimit = amount(f[2]);
			return "mtn0mtn.a|" + dailyLimit + "|" + Math.min(perTransferLimit, dailyLimit);
		} else if (cmd.equals("loi") || cmd.equals("il1")) {
			Acct a = ownAccount(f[1], f[2]);
			String[] loan = loan(f[0]);
			String k = keyOf(a);
			return ok(cmd, k + f[0] + pad(loan[0], 15) + today + pad(loan[1], 4) + loan[2], loan[3], today);
		} else if (cmd.equals("il2")) {
			Acct a = ownAccount(f[0], f[2]);
			loan(f[1]);
			long amount = debit(a, f[3]);
			return ok(cmd, code(f[1] + ref(6) + amount), "-", "0");
		} else if (cmd.equals("ln1")) {
			String[] g = withIban(text, 1);
			Acct a = account(g[0]);
			Party to = partyByIban(g[1]);
			long amount = amount(g[2]);
			pending.put(cmd, new String[] { g[0], to.iban, g[2], g[3] });
			return ok(cmd, g[0], code(a.number), pairs(to.iban), code(String.valueOf(amount)), hex(to.name), today);
		} else if (cmd.equals("lon")) {
			String[] g = withIban(text, 1);
			Acct a = account(g[0]);
			Party to = partyByIban(g[1]);
			if (g.length > 4) {
				checkPin(a, g[4]);
			}
			long amount = debit(a, g[2]);
			return ok(cmd, code(to.iban + ref(6) + amount));
		} else if (cmd.equals("pg1") || cmd.equals("pg4")) {
			String type = billType(f[1]);
			long amount = billAmount(f[2]);
			pending.put(cmd, new String[] { f[0], f[1], f[2] });
			// the bill as the app stores it for the second step: amount, then payer, bill id, payment id
			if (cmd.equals("pg1")) {
				card(f[0]);
			} else {
				account(f[0]);
			}
			return cmd + "0a~b" + type + "~" + amount + "|" + code(f[0]) + "|" + code(f[1]) + "|" + code(f[2]);
		} else if (cmd.equals("pg2") || cmd.equals("pg5")) {
			long amount = billAmount(f[2]);
			Acct payer;
			if (cmd.equals("pg2")) {
				payer = ownCard(f[0], f[3]).account;
			} else {
				payer = ownAccount(f[0], f[3]);
			}
			debit(payer, String.valueOf(amount));
			paidBills.add(new String[] { billType(f[1]), today, f[1], f[2] });
			String[] out = { billType(f[1]), code(String.valueOf(amount)), code(today + ref(6)), code(f[1]), code(f[2]) };
			if (cmd.equals("pg2")) {
				return ok(cmd, concat(out, receiptCard(f[0])));
			}
			return ok(cmd, out);
		} else if (cmd.equals("sp1")) {
			Card c = card(f[0]);
			long amount = billAmount(f[2]);
			String txn = ref(6);
			pending.put(cmd, new String[] { f[0], f[1], f[2], txn });
			Party payee = directory.get(0);
			String[] names = payee.name.split(" ");
			// as the app stores it for the second step: card, service id, payment id, amount, names;
			// the three texts go in display (reversed) order, which the app turns back
			return ok(cmd, code(c.number), code(f[1]), code(f[2]), String.valueOf(amount), base64(PersianText.reverse(names[0])),
					base64(PersianText.reverse(names[1])), base64(PersianText.reverse(txn)));
		} else if (cmd.equals("sp2")) {
			takePending("sp1");
			Card c = ownCard(f[0], f[3]);
			long amount = debit(c.account, String.valueOf(billAmount(f[2])));
			return ok(cmd, code(String.valueOf(amount)), code(today + ref(4)), code(ref(6)), code(String.valueOf(amount)), code("0"),
					receiptCard(c.number), f[2]);
		} else if (cmd.equals("scc")) {
			Card c = ownCard(f[0], f[3]);
			String e = simCredit(f[1], debit(c.account, f[2]));
			return ok(cmd, e, receiptCard(c.number));
		} else if (cmd.equals("sca")) {
			Acct a = ownAccount(f[0], f[3]);
			return ok(cmd, simCredit(f[1], debit(a, f[2])));
		} else if (cmd.equals("scd")) {
			List<String> bought = purchases.get(f[0]);
			if (bought == null || bought.isEmpty()) {
				return "scd0sci0sim.no.info~-~-|";
			}
			return ok(cmd, bought.toArray(new String[0]));
		} else if (cmd.equals("tcc")) {
			Card c = ownCard(f[0], f[2]);
			debit(c.account, f[1]);
			return "tcc0tcc.a.card|" + f[3] + "|" + f[1];
		} else if (cmd.equals("wpa")) {
			Card c = ownCard(f[0], f[1]);
			long amount = debit(c.account, f[2]);
			String expiry = String.valueOf(Integer.parseInt(today.substring(0, 4)) + 1) + today.substring(4);
			return ok(cmd, code(c.number), code(ref(6) + ref(6)), code(expiry), code(String.valueOf(amount)), today);
		} else if (cmd.equals("ipo")) {
			Acct a = ownAccount(f[1], f[0]);
			long amount = debit(a, f[2]);
			return ok(cmd, code(a.number + today + ref(4) + amount), ownerName, f[4]);
		} else if (cmd.equals("blc")) {
			Card c = ownCard(f[0], f[1]);
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			return ok(cmd, code(c.number.substring(12) + now + c.number.substring(0, 6)), signed(c.account.balance));
		} else if (cmd.equals("cts")) {
			Card c = ownCard(f[0], f[1]);
			List<String> lines = new ArrayList<String>();
			lines.add(code(String.valueOf(c.account.balance)));
			for (String[] t : history) {
				if (t[0].equals(c.account.number)) {
					lines.add("pos" + code(t[1] + t[2]) + "-");
				}
			}
			lines.add(code(c.number.substring(12)));
			lines.add("+");
			return ok(cmd, lines.toArray(new String[0]));
		} else if (cmd.equals("bc1")) {
			Acct a = ownAccount(f[0], f[1]);
			List<String> found = new ArrayList<String>();
			for (Card c : cards) {
				if (c.account == a) {
					found.add(code(c.number));
				}
			}
			pending.put(cmd, new String[] { a.number });
			return "bc10bc1.a|" + join(found.toArray(new String[0]));
		} else if (cmd.equals("bc2") || cmd.equals("lca")) {
			ownCard(f[0], f[1]);
			return cmd.equals("bc2") ? "bc20a|" : "lca0lca|";
		} else if (cmd.equals("chd")) {
			account(f[0]);
			cheque(f[1]);
			amount(f[2]);
			return "chd0a|";
		} else if (cmd.equals("cbi")) {
			ownAccount(f[2], f[1]);
			cheque(f[0]);
			// the cheque book of 25 leaves that holds the cheque, issued at the customer's branch
			String now = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
			long first = Long.parseLong(f[0]) - (Long.parseLong(f[0]) - 1) % 25;
			return "cbi0cbi.a|" + now + "|" + pad(String.valueOf(first), 10) + "|" + pad(String.valueOf(first + 24), 10) + "|"
					+ branchCode + "|25|" + (chequeBooks - 1) + "|" + chequeBooks;
		} else if (cmd.equals("chk") || cmd.equals("caa")) {
			Acct a = ownAccount(f[2], f[1]);
			cheque(f[0]);
			if (cmd.equals("chk")) {
				return "chk0a|";
			}
			return "caa0caa.a|" + f[0] + "|" + a.number + "|" + amount(f[3]);
		} else if (cmd.equals("cht")) {
			ownAccount(f[0], f[1]);
			return "cht0a|";
		} else if (cmd.equals("pin")) {
			Acct a = ownAccount(f[3], f[0]);
			if (!f[1].equals(f[2])) {
				throw new Refusal("acc.invalid.pin");
			}
			a.pin = f[1];
			return "pin0pin.a|";
		} else if (cmd.equals("bal")) {
			Acct a = account(f[0]);
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			return ok(cmd, code(a.number + now), signed(a.balance));
		} else if (cmd.equals("trn")) {
			Acct a = account(f[0]);
			List<String> lines = new ArrayList<String>();
			lines.add(code(String.valueOf(a.balance)));
			for (String[] t : history) {
				if (t[0].equals(a.number)) {
					lines.add("wdr" + code(t[1] + t[2]) + "-");
				}
			}
			lines.add(code(a.number.substring(6, 10) + a.number.substring(10, 12)));
			lines.add("+");
			return ok(cmd, lines.toArray(new String[0]));
		} else if (cmd.equals("ctb")) {
			long total = 0;
			for (Acct a : accounts) {
				total += a.balance;
			}
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			return ok(cmd, code(now), signed(total), code(accounts.get(defaultIndex).number));
		} else if (cmd.equals("ats")) {
			// the default account's balance before its first month, then per month, oldest first: year,
			// month, net change, deposits, withdrawals, count (the history holds withdrawals only)
			Acct a = accounts.get(defaultIndex);
			// the app sets the default locale, so the digits are made ASCII here
			String now = new SimpleDateFormat("yyyyMM", java.util.Locale.US).format(new Date());
			Map<String, long[]> months = new java.util.TreeMap<String, long[]>();
			months.put(now, new long[2]);
			long opening = a.balance;
			for (String[] t : history) {
				if (t[0].equals(a.number)) {
					String mm = String.format(java.util.Locale.US, "%02d", Integer.parseInt(t[1].substring(0, 2)));
					String month = (Integer.parseInt(now.substring(0, 4)) - (mm.compareTo(now.substring(4)) > 0 ? 1 : 0)) + mm;
					if (!months.containsKey(month)) {
						months.put(month, new long[2]);
					}
					months.get(month)[0] += Long.parseLong(t[2]);
					months.get(month)[1]++;
					opening += Long.parseLong(t[2]);
				}
			}
			List<String> rows = new ArrayList<String>();
			rows.add((opening < 0 ? "-" : "+") + Math.abs(opening));
			for (Map.Entry<String, long[]> m : months.entrySet()) {
				long out = m.getValue()[0];
				rows.addAll(Arrays.asList(m.getKey().substring(0, 4), m.getKey().substring(4), (out > 0 ? "-" : "+") + out, "0",
						String.valueOf(out), String.valueOf(m.getValue()[1])));
			}
			return ok(cmd, rows.toArray(new String[0]));
		} else if (cmd.equals("cur")) {
			String stamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
			return ok(cmd, "usd", pairs("420500" + stamp + "421800" + stamp + "419200" + stamp));
		} else if (cmd.equals("vrs")) {
			return latestVersion.equals(appVersion) ? "vrs0ver.cur~" + latestVersion + "|" : "vrs0version~" + latestVersion + "|";
		} else if (cmd.equals("def")) {
			Acct a = account(f[0]);
			defaultIndex = accounts.indexOf(a);
			return "def0default.acc~" + a.number + "|" + accountList() + "|" + defaultIndex;
		} else if (cmd.equals("rmv")) {
			Acct a = account(f[0]);
			accounts.remove(a);
			if (accounts.isEmpty()) {
				return "rmv0acc.delete~" + a.number + "|";
			}
			defaultIndex = 0;
			return "rmv0acc.remove~" + a.number + "~" + accounts.get(0).number + "|" + accountList() + "|0";
		} else if (cmd.equals("aci")) {
			return ok(cmd, cif);
		} else if (cmd.equals("pgs")) {
			List<String> rows = new ArrayList<String>();
			for (String[] bill : paidBills) {
				rows.add(bill[0] + bill[1] + code(bill[2]) + "#" + code(bill[3]));
			}
			return "pgs0pgs.a|" + join(rows.toArray(new String[0]));
		} else if (cmd.equals("sci")) {
			List<String> all = new ArrayList<String>();
			for (List<String> day : purchases.values()) {
				all.addAll(day);
			}
			if (all.isEmpty()) {
				return "sci0sim.no.info|";
			}
			return ok(cmd, all.subList(Math.max(0, all.size() - 3), all.size()).toArray(new String[0]));
		} else if (cmd.equals("gil")) {
			return "gil0gil.a|12,Iran Insurance|27,Asia Insurance";
		} else if (cmd.equals("gtl")) {
			List<String> rows = new ArrayList<String>();
			for (Acct a : accounts) {
				String left = String.valueOf(dailyLimit - Math.min(dailyLimit, spentToday(a)));
				rows.addAll(Arrays.asList(code(a.number), code(String.valueOf(dailyLimit)), code(String.valueOf(perTransferLimit)),
						code(String.valueOf(perTransferLimit)), code(left), code(left), code(left)));
			}
			return ok(cmd, rows.toArray(new String[0]));
		} else if (cmd.equals("bss")) {
			String[] branches = {
					"1001#" + hex("Central") + "#" + hex("1") + "#0#" + hex("Ferdowsi Sq.") + "#0218801#35.7006#51.4150#0218800#"
							+ hex("Tehran") + "#" + hex("Tehran") + "#1131#1#4#-",
					"1002#" + hex("Vanak") + "#" + hex("2") + "#0#" + hex("Vanak Sq.") + "#0218802#35.7572#51.4100#0218803#"
							+ hex("Tehran") + "#" + hex("Tehran") + "#1994#0#2#-" };
			return ok(cmd, concat(new String[] { branchDataVersion, String.valueOf(branches.length) }, branches));
		} else if (cmd.equals("rmd")) {
			services.clear();
			pending.clear();
			return "rmd0rmd.a|" + code(cif);
		} else if (cmd.equals("tmp")) {
			return "tmp0a|";
		} else if (cmd.equals("buz")) {
			return lastReply != null ? lastReply : "buz1buz.nomessage|";
		}
		return cmd + "1noservice|";
	}

	private long spentToday(Acct a) {
		String today = new SimpleDateFormat("MMdd").format(new Date());
		long spent = 0;
		for (String[] t : history) {
			if (t[0].equals(a.number) && t[1].equals(today)) {
				spent += Long.parseLong(t[2]);
			}
		}
		return spent;
	}

	private final Map<String, List<String>> purchases = new HashMap<String, List<String>>();
	private final List<String[]> history = new ArrayList<String[]>();

	// ------------------------------------------------------------------ customer table

	private String keyOf(Acct a) {
		int i = accounts.indexOf(a);
		return (i < 10 ? "0" : "") + i;
	}

	/** A source account: the two-character code K (index in the list last sent) or the number. */
	Acct account(String keyOrNumber) {
		if (keyOrNumber.length() == 2) {
			int i = Integer.parseInt(keyOrNumber);
			if (i >= 0 && i < accounts.size()) {
				return accounts.get(i);
			}
		}
		for (Acct a : accounts) {
			if (a.number.equals(keyOrNumber) || (a.number + a.check).equals(keyOrNumber)) {
				return a;
			}
		}
		throw new Refusal("acc.notexists");
	}

	private Acct ownAccount(String keyOrNumber, String pin) {
		Acct a = account(keyOrNumber);
		checkPin(a, pin);
		return a;
	}

	private void checkPin(Acct a, String pin) {
		if (!a.pin.equals(pin)) {
			throw new Refusal("acc.invalid.pin");
		}
	}

	private Card card(String number) {
		for (Card c : cards) {
			if (c.number.equals(number)) {
				return c;
			}
		}
		throw new Refusal("card.invalid");
	}

	private Card ownCard(String number, String pin2) {
		Card c = card(number);
		if (!c.pin2.equals(pin2)) {
			throw new Refusal("acc.invalid.pin");
		}
		return c;
	}

	private Party partyByCard(String card) {
		for (Party p : directory) {
			if (p.card.equals(card)) {
				return p;
			}
		}
		throw new Refusal("acc.dest.notexists");
	}

	private Party partyByAccount(String account) {
		for (Party p : directory) {
			if (p.account.equals(account) || p.account.equals(account.length() == 14 ? account.substring(0, 13) : account)) {
				return p;
			}
		}
		throw new Refusal("acc.dest.notexists");
	}

	private Party partyByIban(String iban) {
		String digits = iban.startsWith("IR") ? iban.substring(2) : iban;
		for (Party p : directory) {
			if (p.iban.equals(digits)) {
				return p;
			}
		}
		throw new Refusal("acc.dest.notexists");
	}

	private Party partyByMobile(String mobile) {
		for (Party p : directory) {
			if (p.mobile.equals(mobile)) {
				return p;
			}
		}
		throw new Refusal("acc.dest.notexists");
	}

	private String[] loan(String id) {
		String[] loan = loans.get(id);
		if (loan == null) {
			throw new Refusal("acc.notexists");
		}
		return loan;
	}

	private static void cheque(String number) {
		if (!number.matches("[0-9]{10}")) {
			throw new Refusal("acc.invalid");
		}
	}

	private String[] takePending(String step) {
		String[] p = pending.remove(step);
		if (p == null) {
			throw new Refusal("trn.no.step.one");
		}
		return p;
	}

	private static long amount(String value) {
		long amount = Long.parseLong(value);
		if (amount <= 0) {
			throw new Refusal("acc.invalid");
		}
		return amount;
	}

	private long debit(Acct a, String value) {
		long amount = amount(value);
		if (amount > a.balance) {
			throw new Refusal("acc.insufficient.funds");
		}
		if (amount > perTransferLimit) {
			throw new Refusal("ft.limit.reached~24~" + amount + "~00");
		}
		a.balance -= amount;
		history.add(new String[] { a.number, new SimpleDateFormat("MMdd").format(new Date()), String.valueOf(amount) });
		return amount;
	}

	private String accountList() {
		StringBuilder sb = new StringBuilder();
		for (Acct a : accounts) {
			sb.append(a.number).append(a.check);
		}
		return pairs(sb.toString());
	}

	private String serviceList() {
		StringBuilder sb = new StringBuilder();
		for (Acct a : accounts) {
			if (services.containsKey(a.number)) {
				for (char type : services.get(a.number)) {
					sb.append(a.number).append(type);
				}
			}
		}
		return pairs(sb.toString());
	}

	/** The type digit of a one-way service named trn, spl or max (or given as its digit). */
	private static char serviceType(String option) {
		int i = Arrays.asList("trn", "spl", "max").indexOf(option);
		return i >= 0 ? (char) ('1' + i) : option.charAt(0);
	}

	/** Bill type from the bill id's second-to-last digit. */
	static String billType(String billId) {
		String[] types = { "UD", "WA", "EL", "GA", "TC", "MC", "MN", "TX", "UD", "UD" };
		return types[billId.charAt(billId.length() - 2) - '0'];
	}

	/** The payment id without its last 5 digits, times 1000. */
	static long billAmount(String paymentId) {
		return Long.parseLong(paymentId.substring(0, paymentId.length() - 5)) * 1000;
	}

	/** One SIM charge: operator, category, P(MMDD), P(trace), C(serial), C(pin). */
	private String simCredit(String operator, long amount) {
		long[] categories = { 100000, 200000, 400000, 20000, 50000, 10000, 500000 };
		int cat = 0;
		for (int i = 0; i < categories.length; i++) {
			if (categories[i] == amount) {
				cat = i;
			}
		}
		String e = operator.substring(0, 1) + cat + pairs(new SimpleDateFormat("MMdd").format(new Date())) + pairs(ref(6))
				+ code("7" + ref(6) + ref(4)) + code(ref(6) + ref(6));
		// filed under today in the app's calendar (yyyyMMdd), as "credit by date" asks for it
		String day = DateFormatter.formatDate(System.currentTimeMillis()).replace("/", "");
		List<String> bought = purchases.get(day);
		if (bought == null) {
			bought = new ArrayList<String>();
			purchases.put(day, bought);
		}
		bought.add(e);
		return e;
	}

	private int nextTrace() {
		return ++trace;
	}

	/** A trace or reference number of the given width, counting up, never all zero. */
	private String ref(int width) {
		String s = String.valueOf(nextTrace());
		return pad(s.length() > width ? s.substring(s.length() - width) : s, width);
	}

	// ------------------------------------------------------------------ field encodings

	/** Reply with header CMD0a and the given fields. */
	private static String ok(String cmd, String... fields) {
		return cmd + "0a|" + join(fields);
	}

	private static String join(String[] fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			sb.append(fields[i]);
		}
		return sb.toString();
	}

	private static String[] concat(String[] a, String... b) {
		String[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** Each two digits become one character with that code (0-99). */
	static String pairs(String digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < digits.length(); i += 2) {
			sb.append((char) Integer.parseInt(digits.substring(i, i + 2)));
		}
		return sb.toString();
	}

	/** The inverse of pairs. */
	static String unpairs(String coded) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < coded.length(); i++) {
			int c = coded.charAt(i);
			sb.append(c < 10 ? "0" : "").append(c);
		}
		return sb.toString();
	}

	/** Code-prefixed digits: "u" + pairs for an even count, "p" + pairs("0" + d) for an odd one. */
	static String code(String digits) {
		return digits.length() % 2 == 0 ? "u" + pairs(digits) : "p" + pairs("0" + digits);
	}

	private static String signed(long amount) {
		return amount < 0 ? "-" + code(String.valueOf(-amount)) : "+" + code(String.valueOf(amount));
	}

	private static String signed(String text) {
		try {
			return new Signer().sign(text);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static String hex(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** The card as receipts carry it: the bank's six digits and the last four. */
	private static String receiptCard(String number) {
		return code(number.substring(0, 6) + number.substring(12));
	}

	private static String base64(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String pad(String s, int width) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	/**
	 * Splits the fields of a request whose field at ibanIndex may be an IBAN sent as 12 coded
	 * characters (which can hold a space): those are taken by length and turned back into digits.
	 */
	static String[] withIban(String text, int ibanIndex) {
		String body = text.substring(4);
		int at = 0;
		for (int i = 0; i < ibanIndex; i++) {
			at = body.indexOf(' ', at) + 1;
		}
		int end = body.indexOf(' ', at);
		String token = end < 0 ? body.substring(at) : body.substring(at, end);
		String iban;
		int next;
		if (token.matches("(IR)?[0-9]{24}")) {
			iban = token;
			next = end;
		} else {
			iban = unpairs(body.substring(at, at + 12));
			next = at + 12 < body.length() ? at + 12 : -1;
		}
		List<String> out = new ArrayList<String>(Arrays.asList(body.substring(0, Math.max(at - 1, 0)).split(" ", -1)));
		if (at == 0) {
			out.clear();
		}
		out.add(iban);
		if (next >= 0) {
			out.addAll(Arrays.asList(body.substring(next + 1).split(" ", -1)));
		}
		return out.toArray(new String[0]);
	}

	/** 24 IBAN digits (check digits first) for an account of this bank, check digits mod 97. */
	static String ibanOf(String account) {
		String bban = "0620000" + "00" + account;
		// "IR" is 18 27 in the check-digit arithmetic
		String rearranged = bban + "1827" + "00";
		int mod = new java.math.BigInteger(rearranged).mod(java.math.BigInteger.valueOf(97)).intValue();
		return pad(String.valueOf(98 - mod), 2) + bban;
	}

	/** The mod-11 check digit (weights 2..7 from the right) that bill and payment ids carry. */
	static int checkDigit(String digits) {
		int sum = 0;
		int weight = 2;
		for (int i = digits.length() - 1; i >= 0; i--) {
			sum += (digits.charAt(i) - '0') * weight;
			weight = weight == 7 ? 2 : weight + 1;
		}
		int r = sum % 11;
		return r < 2 ? 0 : 11 - r;
	}
}
