/*
 * Changes the app password after checking the old one and a set of strength rules on the new one.
 * submitListener calls checkOldPassword, which hashes the input with SHA-512 and looks for a
 * matching USER_PASS row in the logins table. It then runs the rules in order and stops at the
 * first failure. On success it stores the new hash and sets AppState's password, and when an
 * encryption key is stored it re-encodes that key, the GPRS key and the payee and bank account
 * records under a key derived from the new password. An exception in that sequence restores the
 * records it had read and shows an error instead of the success dialog.
 */
package com.valvirix.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crypto.Codec;
import com.com.isc.model.Payee;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.security.MessageDigest;
import java.util.ArrayList;

import widget.Button;
import widget.TextView;

public class AppChangePassword extends BaseActivity {

	private EditText oldPasswordInput;

	private EditText newPasswordInput;

	private EditText repeatPasswordInput;

	private LinearLayout helpView;
	
	private FrameLayout rootLayout;
	
	private AppDatabase dbHelper;
	
	private boolean helpShown = false;

	private ActionBar actionBar;

	/**
	 * Holds payees, bank accounts, login hashes and the stored keys. It is assigned in onCreate,
	 * which must run before submitListener.
	 */
	AppDatabase userStore;

	/**
	 * Shows the generic error text only when the hashing and re-encoding sequence throws.
	 * Validation failures use dialogs instead.
	 */
	TextView errorView;

	Context context = this;

	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stays 1 unless every check passes, and only 0 lets the password change go ahead.
			int errorCode = 1;
			errorView.setVisibility(View.GONE);

			String newPasswordTempValue = newPasswordInput.getText().toString();
			String newPassword2TempValue = repeatPasswordInput.getText().toString();
			String oldPasswordTempValue = oldPasswordInput.getText().toString();

			// The old password is checked first, so a wrong old password is reported even when the
			// new one is also invalid.
			if (checkOldPassword(oldPasswordTempValue, AppChangePassword.this) == false) {

				MessageDialog errorDialog = new MessageDialog(AppChangePassword.this,getString(R.string.error), getString(R.string.invalid__old_password));
				errorDialog.prepare();
				errorDialog.show();

			} else if (newPasswordTempValue.equals(newPassword2TempValue) == false) {

				MessageDialog errorDialog = new MessageDialog(AppChangePassword.this,getString(R.string.error), getString(R.string.new_passwords_mismatch));
				errorDialog.prepare();
				errorDialog.show();

			} else if (newPasswordTempValue.length() < 8) {

				MessageDialog errorDialog = new MessageDialog(AppChangePassword.this,getString(R.string.error), getString(R.string.password_length_min_is_8_characters));
				errorDialog.prepare();
				errorDialog.show();

			} else if (PersianText.isWeakPassword(newPasswordTempValue)) {

				MessageDialog errorDialog = new MessageDialog(AppChangePassword.this,getString(R.string.error), getString(R.string.password_should_be_combination_of_letters_and_numbers));
				errorDialog.prepare();
				errorDialog.show();

			} else if(PersianText.hasAscendingSequence(newPasswordTempValue)){
				
				MessageDialog errorDialog = new MessageDialog(AppChangePassword.this,getString(R.string.error), getString(R.string.password_is_incremental));
				errorDialog.prepare();
				errorDialog.show();
				
			} else if(PersianText.hasDescendingSequence(newPasswordTempValue)){
				
				MessageDialog errorDialog = new MessageDialog(AppChangePassword.this,getString(R.string.error), getString(R.string.password_is_decremental));
				errorDialog.prepare();
				errorDialog.show();
			
			} else if(PersianText.hasRepeatedChars(newPasswordTempValue)){
				
				MessageDialog errorDialog = new MessageDialog(AppChangePassword.this,getString(R.string.error), getString(R.string.password_is_fixed));
				errorDialog.prepare();
				errorDialog.show();
				
			} else {
				errorCode = 0;
			}

			if (errorCode == 0) {
				ArrayList<Payee> payees = null;
				ArrayList<com.com.isc.entity.Account> acns = null;
				try {
					// The login is stored as the SHA-512 digest turned into a string by
					// PersianText.decodeBytes. checkOldPassword hashes its input the same way, so
					// a later check of this password finds this row.
					MessageDigest mDigest = MessageDigest.getInstance("SHA-512");
					mDigest.update(newPasswordTempValue.getBytes());
					byte[] sha512digest = mDigest.digest();
					String userEnteredPassword = PersianText.decodeBytes(sha512digest);
					saveHashedPassword(userEnteredPassword);
					com.com.isc.core.AppState.setPassword(newPasswordTempValue);
					String PIN = AppDatabase.getInstance(context).getEncryptionKey();
					// With no stored encryption key there is nothing to re-encode, so only the
					// login hash and AppState are updated.
					if (PIN != null) {
						payees = userStore.getAllPayees();
						acns = userStore.getBankAccounts();
						// The records are read into memory and deleted before the key changes.
						// saveRecords writes them back after Codec.setKey, and the catch block
						// below restores them from the same lists if a later step throws.
						userStore.deletePayees();
						userStore.deleteBankAccounts();

						String pinTmp = PIN, gprsKeyTmp = userStore
								.getGprsKey(), gprsKey = null, keyHashPass = null;
						try {
							// Both stored values are decoded before Codec.setKey replaces the key
							// and are encoded again after it. A decode failure is only printed and
							// leaves its variable null, so that value is not saved again.
							keyHashPass = Codec.decode(pinTmp);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						try {
							// A missing or blank GPRS key is skipped, which leaves gprsKey null.
							if (gprsKeyTmp != null && !gprsKeyTmp.trim().equals(""))
								gprsKey = Codec.decode(gprsKeyTmp);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// derive the new encryption key from the new password
						MessageDigest digest = MessageDigest.getInstance("SHA-256");
						digest.update(com.com.isc.core.AppState.getPassword().getBytes());
						Codec.setKey(digest.digest());
						if (keyHashPass != null) {
							try {
								AppDatabase.getInstance(context).saveEncryptionKey(Codec.encode(keyHashPass));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (gprsKey != null) {
							try {
								userStore.saveGprsKey(Codec.encode(gprsKey));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// store the removed records again under the new key
						saveRecords(payees, acns);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// Restoring needs both lists. If the failure came before they were read,
					// nothing was deleted and nothing is restored.
					if (payees != null && acns != null) {
						try {
							userStore.deletePayees();
							userStore.deleteBankAccounts();
							saveRecords(payees, acns);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					errorView.setText(getString(R.string.error));
					errorView.setVisibility(View.VISIBLE);
					return;
				}

				// This success dialog is prepared with an Intent for Main_Activity through
				// prepareWithExit, unlike the error dialogs, which use prepare.
				MessageDialog errorDialog = new MessageDialog(AppChangePassword.this,
						getString(R.string.changepassword2),
						getString(R.string.password_is_changed));
				errorDialog.prepareWithExit(AppChangePassword.this, new Intent(AppChangePassword.this, Main_Activity.class));
				errorDialog.show();
			}
		}
	};

	/**
	 * Saves every payee and then every bank account through userStore, one record at a time.
	 */
	private void saveRecords(ArrayList<Payee> payees, ArrayList<com.com.isc.entity.Account> acns) {
		for (Payee payee : payees) {
			userStore.savePayee(payee);
		}
		for (com.com.isc.entity.Account acn : acns) {
			userStore.saveBankAccount(acn);
		}
	}

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.view);
		actionBar.setHeaderText(getString(R.string.changepassword2));
		actionBar.setContext(AppChangePassword.this);
		actionBar.setActivity(AppChangePassword.this);
		actionBar.setBackState(true);
		actionBar.setOptionState(false);
	}
	
	private void setupHelpButton() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_change_password, rootLayout, false);
				// index -1 appends the overlay on top of the content
				rootLayout.addView(helpView, -1);
				helpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpView);
						helpShown = false;
					}
				});
			}
		});
	}

	/**
	 * Returns true only when the hashed input matches a USER_PASS row in logins, and returns false
	 * if hashing throws. The hash is built the same way as the one submitListener stores, SHA-512
	 * followed by PersianText.decodeBytes.
	 */
	public boolean checkOldPassword(String u, Context context) {
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-512");
			mDigest.update(u.getBytes());
			byte[] sha512digest = mDigest.digest();
			u = PersianText.decodeBytes(sha512digest);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}

		dbHelper = new AppDatabase(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = new String[] { "USER_PASS" };
		// The hash is bound as a selection argument rather than written into the SQL text.
		String selection = "USER_PASS" + "=?";
		String[] selectionArgs = { u };
		String orderBy = null;

		Cursor mCursor = null;
		try {
			mCursor = db.query("logins", columns, selection, selectionArgs, null, null, orderBy);
			startManagingCursor(mCursor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor.getCount() <= 0) {
			db.close();
			return false;
		} else {
			db.close();
			return true;
		}
	}

	/**
	 * Receives a password that is already hashed, because the caller does the hashing.
	 */
	public void saveHashedPassword(String hashedPssword) {
		userStore.saveLogin(hashedPssword);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new FrameLayout(this);
		RelativeLayout contentLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_app_change_password, rootLayout, false);
		rootLayout.addView(contentLayout, -1);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpButton();
		userStore = new AppDatabase(AppChangePassword.this);
		newPasswordInput = (EditText) findViewById(R.id.new_password2);

		repeatPasswordInput = (EditText) findViewById(R.id.new_password_repeat2);

		oldPasswordInput = (EditText) findViewById(R.id.lastPass);

		errorView = (TextView) findViewById(R.id.error_textview2);

		// The password policy hint starts hidden.
		final TextView pwdp = (TextView) findViewById(R.id.password_policy);
		pwdp.setVisibility(View.GONE);

		newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Toggles on every focus change without reading hasFocus. The hint therefore shows
				// when focus enters and hides when it leaves, as long as those events alternate.
				if (pwdp.getVisibility() == View.VISIBLE)
					pwdp.setVisibility(View.GONE);
				else
					pwdp.setVisibility(View.VISIBLE);
			}
		});

		Button btnUploadAction = (Button) findViewById(R.id.btn);
		btnUploadAction.setText(getString(R.string.create_new_password));
		btnUploadAction.setOnClickListener(submitListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}

}
