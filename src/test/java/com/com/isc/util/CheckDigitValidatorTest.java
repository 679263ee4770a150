package com.com.isc.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckDigitValidatorTest {

	@Test
	public void mod11CheckDigitDecidesValidity() {
		// 12345 weighted from the right 5*2+4*3+3*4+2*5+1*6 = 50, 50 % 11 = 6, check digit 11 - 6 = 5
		assertTrue(CheckDigitValidator.isValid("123455"));
		assertFalse(CheckDigitValidator.isValid("123454"));
		// one leading zero is dropped before the check
		assertTrue(CheckDigitValidator.isValid("0123455"));
	}

	@Test
	public void shortNullAndNonDigitCodesAreInvalid() {
		assertFalse(CheckDigitValidator.isValid("12345"));
		assertFalse(CheckDigitValidator.isValid(null));
		assertFalse(CheckDigitValidator.isValid("12a455"));
	}

	@Test
	public void prefixedCodeMustPassWithoutItsLastCharacterAndInFull() {
		// 123455 passes, and 9 + 1234556 passes in full
		assertTrue(CheckDigitValidator.isValidWithPrefix("1234556", "9"));
		// the full code fails with another prefix
		assertFalse(CheckDigitValidator.isValidWithPrefix("1234556", "98"));
		// the code without its last character fails
		assertFalse(CheckDigitValidator.isValidWithPrefix("1234546", "9"));
	}
}
