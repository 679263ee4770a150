/*
 * Exercises AppDatabase's tables on a fresh instance per test: multipart SMS parts joined once
 * complete, mobile owner names, one-way service accounts, the single pending transfer, and payees
 * looked up by number and listed by type. The @Before step builds each store through the
 * constructor, not getInstance.
 */
package com.com.isc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.com.isc.entity.Account2;
import com.com.isc.model.OthersTransferInfo;
import com.com.isc.model.Payee;
import com.com.isc.model.Payee.PayeeType;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

	private AppDatabase db;

	@Before
	public void open() {
		db = new AppDatabase(RuntimeEnvironment.getApplication());
	}

	@Test
	public void multipartReplyIsJoinedInPartOrderOnceAllPartsArrived() {
		// {text, message id, part count, part number}, as ResponseHandler stores each part.
		db.saveMultipartSms(new String[] {"C", "m7", "3", "3"});
		// Only part 3 of 3 is stored, so the message is not yet complete.
		assertFalse(db.isMultipartComplete("m7"));
		db.saveMultipartSms(new String[] {"A", "m7", "3", "1"});
		// A second part 1 for m7 is ignored, as the joined text below uses A and not A-again.
		db.saveMultipartSms(new String[] {"A-again", "m7", "3", "1"});
		// Parts of m8 do not count towards m7.
		db.saveMultipartSms(new String[] {"X", "m8", "2", "1"});
		assertFalse(db.isMultipartComplete("m7"));
		db.saveMultipartSms(new String[] {"B", "m7", "3", "2"});
		assertTrue(db.isMultipartComplete("m7"));
		// Parts are joined by part number, not in their arrival order of 3, 1, 2.
		assertEquals("ABC", db.getMultipartMessage("m7"));

		db.deleteMultipartSms("m7");
		// Deleting m7 leaves the parts of m8 in place.
		assertFalse(db.hasMultipartSms("m7", "1"));
		assertTrue(db.hasMultipartSms("m8", "1"));
	}

	@Test
	public void mobileOwnersAreKeptPerNumber() {
		db.saveMobileOwner(new String[] {"09127654321", "Ali Karimi"});
		db.saveMobileOwner(new String[] {"09351112233", "Sara Ahmadi"});
		db.saveMobileOwner(new String[] {"09351112233", "Sara A."});
		assertEquals("Ali Karimi", db.getMobileOwner("09127654321"));
		// The second save for 09351112233 replaces the earlier name.
		assertEquals("Sara A.", db.getMobileOwner("09351112233"));
	}

	@Test
	public void accountWithoutAKnownServiceTypeIsStillSaved() {
		Account2 known = new Account2();
		known.setAccountNumber("0100000000001");
		known.setSpl(true);
		Account2 unknown = new Account2();
		unknown.setAccountNumber("0200000000002");
		db.saveOneWayServices(new ArrayList<Account2>(Arrays.asList(unknown, known)));
		// The account without spl set is saved as well, giving 2.
		assertEquals(2, db.getOneWayServices().size());
	}

	@Test
	public void pendingTransferIsStoredReadBackAndCleared() {
		assertFalse(db.hasTransferOther());
		db.saveTransferOther(new String[] {"0100000000001", "00", "0200000000002", "Owner", "5000", "IRR", "1", "t1,t2"});
		// Only one pending transfer is kept, so this second save replaces the first.
		db.saveTransferOther(new String[] {"0100000000001", "01", "0300000000003", "Other", "7000", "IRR", "0", ""});

		OthersTransferInfo info = db.getTransferOther();
		assertEquals("01", info.getSrcAccKey());
		assertEquals("0300000000003", info.getDesAccNo());
		assertEquals("Other", info.getOwnerName());
		assertEquals("7000", info.getAmount());
		// An empty token field reads back as a one-element list holding "".
		assertEquals(Arrays.asList(""), info.getTokenList());

		db.deleteTransferOther();
		assertFalse(db.hasTransferOther());
		// Once deleted, the transfer reads back as null.
		assertNull(db.getTransferOther());
	}

	@Test
	public void payeeIsSavedFoundByNumberAndListedByType() {
		db.savePayee(new Payee("6037991234567890", PayeeType.CARD.toString(), "Zed", 1));
		db.savePayee(new Payee("6037990000000001", PayeeType.CARD.toString(), "Amy", 1, 1));
		db.savePayee(new Payee("0100000000001", PayeeType.ACCOUNT.toString(), "Bob", 1));

		Payee found = db.getPayeeByNumber("6037991234567890");
		assertEquals("Zed", found.getName());
		assertEquals("CARD", found.getType());
		assertNull(db.getPayeeByNumber("6037995555555555"));

		ArrayList<Payee> cards = db.getPayeesByType(PayeeType.CARD, "payeeName", 0);
		assertEquals(2, cards.size());
		// Listing by payeeName puts Amy before Zed, and the ACCOUNT payee Bob is left out.
		assertEquals("Amy", cards.get(0).getName());
		// Amy, saved through the five-argument constructor, reads back with isMine 1.
		assertEquals(1, cards.get(0).getIsMine());
		assertEquals("6037991234567890", cards.get(1).getNumber());

		db.deletePayee("6037991234567890");
		assertNull(db.getPayeeByNumber("6037991234567890"));
		// After Zed is deleted, only Amy remains among the card payees.
		assertEquals(1, db.getPayeesByType(PayeeType.CARD, "payeeName", 0).size());
	}
}
