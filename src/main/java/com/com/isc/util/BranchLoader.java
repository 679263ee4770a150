/*
 * Reads the raw branches resource and parses it as one JSON array. Lines are joined without
 * separators, and the reader uses the platform default charset.
 */
package com.com.isc.util;

import android.content.Context;

import com.valvirix.ayandeh.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class BranchLoader {
	JSONArray branches = null;

	/**
	 * On any read or parse error this returns the field's previous value: null on the first call,
	 * or the array from an earlier successful call.
	 */
	public JSONArray loadBranches(Context context) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.branches)));
		StringBuffer strBuffer = new StringBuffer();

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			String json = strBuffer.toString();
			branches = new JSONArray(json);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return branches;
	}
}
