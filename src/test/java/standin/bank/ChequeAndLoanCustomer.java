package standin.bank;

/**
 * Test glue for the cheque and facility screens: gives the stand-in bank's customer a current
 * account (cheques are drawn on current accounts, whose numbers start with "01") and a facility
 * whose number passes the app's mod-11 check. The current account comes third in the list the
 * bank sends, after the customer's two other accounts, so its account code is "02".
 */
public class ChequeAndLoanCustomer {

	/** The current account; its last digit is its mod-11 check digit. */
	public static final String CURRENT = "0101234567007";
	public static final String CURRENT_CODE = "02";
	/** The facility: amount, installments, installment amount, branch. */
	public static final String LOAN = "6100000012349";

	public static void open(StandInBank bank) {
		bank.accounts.add(new StandInBank.Acct(CURRENT, 5, "1234", 40000000));
		bank.loans.put(LOAN, new String[] { "150000000", "24", "7000000", "Central branch" });
	}

	/** The customer's accounts as the bank lists them: number and check digit of each. */
	public static String accountEntries(StandInBank bank) {
		StringBuilder sb = new StringBuilder();
		for (StandInBank.Acct a : bank.accounts) {
			sb.append(a.number).append(a.check);
		}
		return sb.toString();
	}
}
