/*
 * Builds IBAN-style "IR" account identifiers and validates the digits they are made from.
 * buildAccountNumber first checks a 13-digit account number with isValidAccountNumber. It then
 * turns the number into an 18-character bank-specific body through formatAccountNumber and
 * prefixes the bank code and an account type digit. Finally it adds two mod-97 check digits from
 * computeCheckDigits, which isValidSheba also uses to verify an all-digit value. getBankCode
 * supplies the code for the configured bank, while parseAccountEntries and matchesSuffix work on
 * raw 13-digit account numbers.
 */
package com.com.isc.util;

import com.com.isc.entity.Account;
import com.com.isc.menu.AppConfig;

import java.math.BigInteger;
import java.util.StringTokenizer;
import java.util.Vector;

public class AccountNumbers {

	/**
	 * Picks the code of the first AppConfig flag that is set, in the order shown. With no flag set
	 * it returns an empty string, which formatAccountNumber rejects with ERR_BAD_FORMAT.
	 */
	public static String getBankCode(){
		String bankCode = "";
		
		if (AppConfig.isCedarBank())
			bankCode = "017";
		else if (AppConfig.isAspen())
			bankCode = "011";
		else if (AppConfig.isHarbor())
			bankCode = "019";
		else if (AppConfig.isTHarbor())
			bankCode = "020";
		else if (AppConfig.isWillow())
			bankCode = "062";
		else if (AppConfig.isMaple())
			bankCode = "080";
		
		return bankCode;
	}

	/**
	 * The result is "IR", two check digits, then 22 digits: 3 for the bank code, 1 type digit and
	 * the 18-character formatted body. Because shobe is passed as null, the 015 branch, the
	 * dash-separated branches and the 021 branch (which needs 18 to 20 digits) always throw here
	 * for a 13-digit input.
	 */
	public static String buildAccountNumber(String hesab, String bankCode)
			throws Exception {
		if (hesab == null || hesab.length() != 13)
			throw new Exception(
					MessageCatalog.getMessage("ERR_INVALID_ACC_NUMBER"));

		// This runs before the leading-digit test, so a non-digit among the first 13 characters
		// surfaces as a NumberFormatException from isValidAccountNumber rather than as one of
		// these messages.
		if (!isValidAccountNumber(hesab, true))
			throw new Exception(
					MessageCatalog.getMessage("ERR_INVALID_ACC_TYPE"));

		int hesabType;
		// Only numbers starting with 0 or 6 are accepted, and they get type digits 0 and 2.
		if (hesab.startsWith("0"))
			hesabType = 0;
		else if (hesab.startsWith("6"))
			hesabType = 2;
		else
			throw new Exception(
					MessageCatalog.getMessage("ERR_INVALID_ACC_NUMBER"));

		String raw;
		// Example: hesab "0000000000104" with bank code "017" is padded to "000000000000000104",
		// so raw is "0170" followed by those 18 digits, 22 digits in all.
		raw = bankCode + hesabType + formatAccountNumber(hesab, null, bankCode);

		return "IR" + computeCheckDigits(raw) + raw;
	}

	/**
	 * Produces an 18-character body for each supported bank code; any other code, including an
	 * empty one, throws ERR_BAD_FORMAT. A shobe that is missing, empty or parses to zero means the
	 * account number alone is left-padded to 18. Otherwise the branch code and account number are
	 * padded to fixed widths that add up to 18 (8+10, 5+13 or 6+12 depending on the bank). A shobe
	 * too long for an int makes Integer.parseInt throw NumberFormatException.
	 */
	public static String formatAccountNumber(String hesab, String shobe,
			String bankCode) throws Exception {
		String formatted = null;

		if ("017".equals(bankCode)
				|| "019".equals(bankCode)
				|| "014".equals(bankCode)
				|| "066".equals(bankCode)
				|| "062".equals(bankCode)
				|| "080".equals(bankCode)) {

			if (hesab == null || "".equals(hesab)
					|| !PersianText.isAllDigits(hesab)
					|| (shobe != null && !"".equals(shobe) && !PersianText
							.isAllDigits(shobe)))
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));
			if (shobe == null || "".equals(shobe)
					|| Integer.parseInt(shobe) == 0) { // hazfe kodeShobe
				if (hesab.length() > 18)
					throw new Exception(
							MessageCatalog.getMessage("ERR_BAD_FORMAT"));
				formatted = PersianText.padLeft(hesab, '0', 18);
			} else {
				if (hesab.length() > 10 || shobe.length() > 8)
					throw new Exception(
							MessageCatalog.getMessage("ERR_BAD_FORMAT"));
				formatted = PersianText.padLeft(shobe, '0', 8)
						+ PersianText.padLeft(hesab, '0', 10);
			}
		} else if ("018".equals(bankCode)
				|| "016".equals(bankCode)
				|| "053".equals(bankCode)
				|| "020".equals(bankCode)
				|| "011".equals(bankCode)) {
			if (hesab == null || "".equals(hesab) || hesab.length() > 18
					|| !PersianText.isAllDigits(hesab))
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));
			formatted = PersianText.padLeft(hesab, '0', 18);
		} else if ("056".equals(bankCode)
				|| "055".equals(bankCode)
				|| "058".equals(bankCode)
				|| "059".equals(bankCode)
				|| "051".equals(bankCode)) {
			// Dash-separated input must have exactly four groups, which are padded to 4, 3, 8 and
			// 3 digits. StringTokenizer skips empty tokens, so repeated dashes do not create empty
			// groups.
			StringTokenizer st = new StringTokenizer(hesab, "-");
			if (st.countTokens() != 4)
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

			String bc = st.nextToken();
			String bco = st.nextToken();
			String an = st.nextToken();
			String cd = st.nextToken();
			if (bc.length() > 4 || bco.length() > 3 || an.length() > 8
					|| cd.length() > 3 || !PersianText.isAllDigits(bc)
					|| !PersianText.isAllDigits(bco)
					|| !PersianText.isAllDigits(an)
					|| !PersianText.isAllDigits(cd))
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

			formatted = PersianText.padLeft(bc, '0', 4)
					+ PersianText.padLeft(bco, '0', 3)
					+ PersianText.padLeft(an, '0', 8)
					+ PersianText.padLeft(cd, '0', 3);
		} else if ("012".equals(bankCode)) {
			// When no branch code is given, every "/" is removed from the account number before
			// the digit check, so "12/345" becomes "12345".
			if (shobe == null || "".equals(shobe)
					|| Integer.parseInt(shobe) == 0) {
				int indx;
				do {
					indx = hesab.indexOf("/");
					if (indx != -1)
						hesab = hesab.substring(0, indx) + hesab.substring(indx + 1);
				} while (indx != -1);
			}

			if (hesab == null || "".equals(hesab)
					|| !PersianText.isAllDigits(hesab)
					|| (shobe != null && !"".equals(shobe) && !PersianText
							.isAllDigits(shobe)))
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

			if (shobe == null || "".equals(shobe)
					|| Integer.parseInt(shobe) == 0) { // hazfe kodeShobe
				if (hesab.length() > 18)
					throw new Exception(
							MessageCatalog.getMessage("ERR_BAD_FORMAT"));
				formatted = PersianText.padLeft(hesab, '0', 18);
			} else {
				if (hesab.length() > 13 || shobe.length() > 5)
					throw new Exception(
							MessageCatalog.getMessage("ERR_BAD_FORMAT"));
				formatted = PersianText.padLeft(shobe, '0', 5)
						+ PersianText.padLeft(hesab, '0', 13);
			}
		} else if ("015".equals(bankCode)) {
			if (hesab == null || "".equals(hesab)
					|| !PersianText.isAllDigits(hesab) || hesab.length() > 10
					|| shobe == null || "".equals(shobe)
					|| !PersianText.isAllDigits(shobe) || shobe.length() > 8)
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

			formatted = PersianText.padLeft(shobe, '0', 8)
					+ PersianText.padLeft(hesab, '0', 10);
		} else if ("057".equals(bankCode)) {
			StringTokenizer st = new StringTokenizer(hesab, "-");
			if (st.countTokens() != 4)
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

			String bc = st.nextToken();
			String bco = st.nextToken();
			String an = st.nextToken();
			String cd = st.nextToken();
			if (bc.length() > 4 || an.length() > 8 || cd.length() > 3
					|| !PersianText.isAllDigits(bc)
					|| !PersianText.isAllDigits(bco)
					|| !PersianText.isAllDigits(an)
					|| !PersianText.isAllDigits(cd))
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

			// Unlike the 056 group, an over-long second group is cut to its first three digits
			// instead of being rejected.
			if (bco.length() > 3)
				bco = bco.substring(0, 3);

			formatted = PersianText.padLeft(bc, '0', 4)
					+ PersianText.padLeft(bco, '0', 3)
					+ PersianText.padLeft(an, '0', 8)
					+ PersianText.padLeft(cd, '0', 3);
		} else if ("013".equals(bankCode)) {
			if (hesab == null || "".equals(hesab)
					|| !PersianText.isAllDigits(hesab)
					|| (shobe != null && !"".equals(shobe) && !PersianText
							.isAllDigits(shobe)))
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));
			if (shobe == null || "".equals(shobe)
					|| Integer.parseInt(shobe) == 0) { // hazfe kodeShobe
				if (hesab.length() > 18)
					throw new Exception(
							MessageCatalog.getMessage("ERR_BAD_FORMAT"));
				formatted = PersianText.padLeft(hesab, '0', 18);
			} else {
				if (hesab.length() > 12 || shobe.length() > 6)
					throw new Exception(
							MessageCatalog.getMessage("ERR_BAD_FORMAT"));
				formatted = PersianText.padLeft(shobe, '0', 6)
						+ PersianText.padLeft(hesab, '0', 12);
			}
		} else if ("021".equals(bankCode)) {
			if (hesab == null || "".equals(hesab)
					|| !PersianText.isAllDigits(hesab))
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

			// The result keeps the first 7 characters, the character 11 from the end and the last
			// 10. For 18 digits this leaves the input unchanged (indices 0-6, 7 and 8-17). For 20
			// digits it keeps indices 0-6, 9 and 10-19, dropping indices 7 and 8.
			if (hesab.length() > 20 || hesab.length() < 18)
				throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

			int size = hesab.length();
			formatted = hesab.substring(0, 7) + hesab.charAt(size - 11)
					+ hesab.substring(size - 10);
		} else
			throw new Exception(MessageCatalog.getMessage("ERR_BAD_FORMAT"));

		return formatted;
	}

	/**
	 * Expects digits only, with no "IR" prefix. The first two digits are the check digits and the
	 * rest is the body they were computed from, so a value from buildAccountNumber must have its
	 * "IR" removed first.
	 */
	public static boolean isValidSheba(String sheba) {
		if (!PersianText.isAllDigits(sheba))
			return false;

		String digits = sheba.substring(2);
		digits = computeCheckDigits(digits);
		return digits.equals(sheba.substring(0, 2));
	}

	/**
	 * Appends the fixed digits 182700 to the body and takes the remainder mod 97 with BigInteger,
	 * because the number runs to 28 digits, past long range. It returns 98 minus that remainder as
	 * two digits; the remainder is 0 to 96, so the result runs from "02" to "98".
	 */
	private static String computeCheckDigits(String raw) {
		raw += "182700";
		BigInteger bi = new BigInteger(raw);
		BigInteger[] bis = bi.divideAndRemainder(new BigInteger("97"));
		int mod97 = bis[1].intValue();
		String digits = String.valueOf(98 - mod97);
		digits = PersianText.padLeft(digits, '0', 2);
		return digits;
	}

	/**
	 * Weights the first 12 digits by descending factors, takes the sum mod 11 and compares the
	 * expected digit with the 13th character. The input needs at least 13 characters with digits
	 * in those places, otherwise substring or Integer.valueOf throws. Example: for "0000000000104"
	 * the sum is 1×7 = 7, the remainder is 7 and the expected digit is 11−7 = 4, which matches.
	 */
	public static boolean isValidAccountNumber(String accountNumber,
			boolean checkHID) {
		int checkDigit;
		boolean result = false;

		checkDigit = Integer.valueOf(accountNumber.substring(0, 1)).intValue()
				* 47
				+ Integer.valueOf(accountNumber.substring(1, 2)).intValue()
				* 43
				+ Integer.valueOf(accountNumber.substring(2, 3)).intValue()
				* 41
				+ Integer.valueOf(accountNumber.substring(3, 4)).intValue()
				* 37
				+ Integer.valueOf(accountNumber.substring(4, 5)).intValue()
				* 31
				+ Integer.valueOf(accountNumber.substring(5, 6)).intValue()
				* 29
				+ Integer.valueOf(accountNumber.substring(6, 7)).intValue()
				* 23
				+ Integer.valueOf(accountNumber.substring(7, 8)).intValue()
				* 19
				+ Integer.valueOf(accountNumber.substring(8, 9)).intValue()
				* 17
				+ Integer.valueOf(accountNumber.substring(9, 10)).intValue()
				* 13
				+ Integer.valueOf(accountNumber.substring(10, 11)).intValue()
				* 7
				+ Integer.valueOf(accountNumber.substring(11, 12)).intValue()
				* 5;
		checkDigit = checkDigit % 11;

		switch (checkDigit) {
		case 0:
			checkDigit = 0;
			break;
		// A remainder of 1 would call for check digit 10, which cannot fit in one digit. Such a
		// number is rejected unless checkHID is set, characters 3 to 10 form a number below 6000
		// and the 13th character is '9'.
		case 1:
			if (checkHID) {
				if ((Integer.parseInt(accountNumber.substring(2, 10).toString()) < 6000)
						&& (accountNumber.charAt(12) == '9')) {
					result = true;
				}
			}
			return result;
		default:
			checkDigit = 11 - checkDigit;
		}

		// Check with provided check digit
		if (Integer.valueOf(accountNumber.substring(12, 13)).intValue() == checkDigit)
			result = true;

		return result;
	}

	/**
	 * Splits the string into consecutive 14-character entries. Leftover characters short of a full
	 * entry are ignored, so 30 characters yield two accounts. Only the entry at zero-based index
	 * defAcc is marked default "1", and a defAcc outside the range marks none. Null, empty or
	 * too-short input returns null rather than an empty array. The 14th character of each entry
	 * must be a digit, or Integer.parseInt throws.
	 */
	public static Account[] parseAccountEntries(String accountEntries, int defAcc) {
		if (accountEntries == null || accountEntries.equals("")) {
			return null;
		}
		int count = 0;
		
		Vector<Account> vacc = new Vector<Account>();

		// Each entry is 14 characters: 13-digit account number plus check digit
		while (accountEntries.length() >= 14) {
			String accountEntry = accountEntries.substring(0, 14);
			accountEntries = accountEntries.substring(14);

			Account acc = new Account();
			acc.setAccountNumber(accountEntry.substring(0, 13));
			acc.setCheckDigit(Integer.parseInt(accountEntry.substring(13)));
			if(count==defAcc)
				acc.setDefault("1");
			else
				acc.setDefault("0");
			vacc.add(acc);
			count++;
		}
		
		if(vacc.size()>0){
			Account[] acc = new Account[vacc.size()];
			for (int i = 0; i < vacc.size(); i++) {
				acc[i] = (Account) vacc.get(i);
			}
			return acc;
		}
		
		return null;
	}

	/**
	 * Compares everything from index 11 on, which for a 13-character account number is its last
	 * two characters. A number shorter than 11 characters makes substring throw.
	 */
	public static boolean matchesSuffix(String accountNumber, String dayekhe) {
		return accountNumber.substring(11).equals(dayekhe);
	}

}
