/*
 * Shared helpers for padding, national code checks and returning the app to a reset state.
 * openMainActivity and showTooManyLoginDialog both go through resetSession, which restores the
 * default theme and medium font and clears database tables. The two differ only in the allTables
 * flag they pass.
 */
package com.com.isc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.com.isc.menu.AppConfig;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;
import com.valvirix.view.Main_Activity;
import com.valvirix.view.appearance.FontManager;
import com.valvirix.view.appearance.FontSize;
import com.valvirix.view.appearance.ThemeManager;

public class AppUtils {

	/**
	 * Prepends padChar until the length reaches count, so "7" with '0' and 3 gives "007"; a longer
	 * string comes back unchanged.
	 */
	public static String padLeft(String number, char padChar, int count) {
		if (number.length() < count) {
			for (int i = number.length(); i < count; i++)
				number = padChar + number;
		}
		return number;
	}

	public static void openMainActivity(Context context) {
		resetSession(context, false);
		Intent intent = new Intent(context, Main_Activity.class);
		// CLEAR_TOP finishes any activities above an existing Main_Activity instance in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private static void resetSession(Context context, boolean allTables) {
		ThemeManager.setTheme(context, AppConfig.defaultTheme());
		FontManager.setFontSize(context, FontSize.Medium);

		AppDatabase database = new AppDatabase(context);
		database.clearAllTables(allTables);
	}

	/**
	 * Uses the same weighted mod-11 check on 13 digits as AccountNumbers.isValidAccountNumber,
	 * except that a remainder of 1 is always rejected.
	 */
	public static boolean isValidNationalCode(String nationalCode) {
		boolean nc = false;
		int checkDigit;
		checkDigit = Integer.valueOf(nationalCode.substring(0, 1)).intValue() * 47 + Integer.valueOf(nationalCode.substring(1, 2)).intValue()
				* 43 + Integer.valueOf(nationalCode.substring(2, 3)).intValue() * 41 + Integer.valueOf(nationalCode.substring(3, 4)).intValue()
				* 37 + Integer.valueOf(nationalCode.substring(4, 5)).intValue() * 31 + Integer.valueOf(nationalCode.substring(5, 6)).intValue()
				* 29 + Integer.valueOf(nationalCode.substring(6, 7)).intValue() * 23 + Integer.valueOf(nationalCode.substring(7, 8)).intValue()
				* 19 + Integer.valueOf(nationalCode.substring(8, 9)).intValue() * 17 + Integer.valueOf(nationalCode.substring(9, 10)).intValue()
				* 13 + Integer.valueOf(nationalCode.substring(10, 11)).intValue() * 7 + Integer.valueOf(nationalCode.substring(11, 12)).intValue()
				* 5;
		checkDigit = checkDigit % 11;

		switch (checkDigit) {
		case 0:
			checkDigit = 0;
			break;
		case 1:
			return nc;
		default:
			checkDigit = 11 - checkDigit;
		}

		// Check with provided check digit
		if (Integer.valueOf(nationalCode.substring(12, 13)).intValue() == checkDigit)
			nc = true;

		return nc;
	}

	public static void showTooManyLoginDialog(Context context) {
		// The context is cast to Activity, so callers must pass one. Tables are cleared with
		// allTables true before the dialog appears.
		resetSession(context, true);
		MessageDialog messageDialog = new MessageDialog(context,
				context.getString(R.string.error),
				context.getString(R.string.too_many_login_failed_reset_application));
		messageDialog.prepareWithExit((Activity) context);
		messageDialog.show();
	}
}
