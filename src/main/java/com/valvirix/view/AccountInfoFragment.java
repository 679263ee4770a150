package com.valvirix.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

/**
 * Account details of an account-paid service: a spinner of the stored account numbers (the
 * default account first) and the account PIN when showPin is set.
 */
@SuppressLint("ValidFragment")
public class AccountInfoFragment extends android.a.a.a.d {
	private boolean showPin;
	private Spinner accountSpinner;
	private EditText pinEdit;

	public AccountInfoFragment() {
		this(false);
	}

	@SuppressLint("ValidFragment")
	public AccountInfoFragment(boolean showPin) {
		// kept in the arguments, which the platform hands to the copy it re-creates; read when
		// the view is made
		Bundle args = new Bundle();
		args.putBoolean("showPin", showPin);
		setArguments(args);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_info, container, false);
		accountSpinner = (Spinner) view.findViewById(R.id.accountSpinner);
		pinEdit = (EditText) view.findViewById(R.id.accountPin);
		showPin = getArguments().getBoolean("showPin");
		view.findViewById(R.id.accountPinLayout).setVisibility(showPin ? View.VISIBLE : View.GONE);

		ArrayList<String> numbers = new ArrayList<>();
		for (Account account : new AppDatabase(c()).getBankAccounts())
			numbers.add(account.getAccountNumber());
		FontArrayAdapter adapter = new FontArrayAdapter(c(), R.layout.spinner_item, numbers);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);
		return view;
	}

	/** The selected account number, or null when there is none. */
	public String getSelectedAccount() {
		return accountSpinner == null ? null : (String) accountSpinner.getSelectedItem();
	}

	/** The PIN typed, "" when the field is hidden. */
	public String getPin() {
		return pinEdit == null || !showPin ? "" : pinEdit.getText().toString();
	}
}
