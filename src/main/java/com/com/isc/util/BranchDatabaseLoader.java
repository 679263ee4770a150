/*
 * Loads the branch list from a tab-separated asset into the branches table inside one transaction.
 * Afterwards it clears network caches and resets the stored branch info version, whether or not
 * the load succeeded.
 */
package com.com.isc.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.com.isc.menu.AppConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BranchDatabaseLoader {

	public static void loadBranches(Context context) {
		AppDatabase appDatabase = new AppDatabase(context);
		SQLiteDatabase db = appDatabase.openWritableDatabase();
		BufferedReader reader = null;
		db.beginTransaction();
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(AppConfig.branchesFileName()),
					"UTF-8"));

			// do reading, usually loop until end of file reading
			String mLine;
			while ((mLine = reader.readLine()) != null) {
				// process line
				db.execSQL("INSERT INTO branches Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", mLine.split("\t"));
			}
			// The transaction is marked successful only after every line is inserted. Any
			// exception skips this, so endTransaction rolls back all inserts.
			db.setTransactionSuccessful();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
			NetworkUtils.clearCaches(context);
			db.endTransaction();
			db.close();
			new AppDatabase(context).resetBranchInfoVrs();
		}
	}
}
