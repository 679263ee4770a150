package com.com.isc.util;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageCatalogTest {

	@BeforeClass
	public static void load() {
		MessageCatalog.initialize();
	}

	@Test
	public void formatPutsEachArgumentInItsNumberedPlaceAsPlainText() {
		assertEquals("PIN is minimum 4 characters", MessageCatalog.format("min.length", "PIN", "4"));
		// ResponseHandler passes its fields as one array
		assertEquals("PIN is minimum 4 characters", MessageCatalog.format("min.length", new String[]{"PIN", "4"}));
		// apostrophes in a template stay (MessageFormat would drop them)
		String locked = MessageCatalog.format("dp.locked.cus", "12345");
		assertEquals(MessageCatalog.getMessage("dp.locked.cus").replace("{0}", "12345"), locked);
		assertEquals(true, locked.contains("bank's"));
		// a null argument becomes empty text
		assertEquals(" is Required.", MessageCatalog.format("mandatory.field", (String) null));
	}

	@Test
	public void bracketSlotShowsTheCatalogTextItsArgumentNames() {
		assertEquals("Irancell sim card charge with amount of 10000 rials has been purchased.\r\nCharge serial no.: 5"
				+ "\r\nPin: 7\r\nTrace no.: 9", MessageCatalog.format("scc.a", "st.2", "10000", "5", "7", "9"));
		// an argument that names no text is shown as it is
		assertEquals("This service for operator 4 is inactive", MessageCatalog.format("operator.inactive", "4"));
	}

	@Test
	public void formatOfAnUnknownIdGivesTheNoServiceText() {
		assertEquals(MessageCatalog.getMessage("noservice"), MessageCatalog.format("no.such.message", "x"));
		assertEquals("The service is not available. We apologize for inconvenience",
				MessageCatalog.format("no.such.message"));
	}
}
