package com.com.isc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.com.isc.util.AccountNumbers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

	@Test
	public void accountCodeIsThePositionInTheListTheBankSentAndResolvesBack() {
		Context context = RuntimeEnvironment.getApplication();
		// Second entry is the default, so it is listed first; its code still follows the bank's order.
		AccountUtils.saveAccounts(context, AccountNumbers.parseAccountEntries("01000000000011" + "02000000000022", 1));
		assertEquals("00", AccountUtils.getAccountCode(context, "0100000000001"));
		assertEquals("01", AccountUtils.getAccountCode(context, "0200000000002"));
		assertEquals("0200000000002", AccountUtils.findAccount(context, "01").getAccountNumber());
		assertNull(AccountUtils.getAccountCode(context, "0300000000003"));
		assertNull(AccountUtils.findAccount(context, "02"));

		// A new list replaces the old one; an empty list leaves none.
		AccountUtils.saveAccounts(context, AccountNumbers.parseAccountEntries("02000000000022", 0));
		assertEquals("00", AccountUtils.getAccountCode(context, "0200000000002"));
		assertNull(AccountUtils.getAccountCode(context, "0100000000001"));
		AccountUtils.saveAccounts(context, AccountNumbers.parseAccountEntries("", 0));
		assertNull(AccountUtils.findAccount(context, "00"));
	}
}
