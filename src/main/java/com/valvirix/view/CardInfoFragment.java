package com.valvirix.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

/**
 * Card details of a card-paid service: the card number, grouped "1234-5678-..." as it is typed
 * (callers strip the "-"), and the second PIN when showPin2 is set.
 */
@SuppressLint("ValidFragment")
public class CardInfoFragment extends android.a.a.a.d {
	private boolean showPin2;
	private EditText cardNumberEdit;
	private EditText pin2Edit;

	public CardInfoFragment() {
		this(false);
	}

	@SuppressLint("ValidFragment")
	public CardInfoFragment(boolean showPin2) {
		// kept in the arguments, which the platform hands to the copy it re-creates; read when
		// the view is made
		Bundle args = new Bundle();
		args.putBoolean("showPin2", showPin2);
		setArguments(args);
	}

	/** The last two flags have no effect (no caller reads one). */
	@SuppressLint("ValidFragment")
	public CardInfoFragment(boolean showPin2, boolean b2, boolean b3) {
		this(showPin2);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_info, container, false);
		cardNumberEdit = (EditText) view.findViewById(R.id.cardNumber);
		pin2Edit = (EditText) view.findViewById(R.id.pin2);
		showPin2 = getArguments().getBoolean("showPin2");
		view.findViewById(R.id.pin2Layout).setVisibility(showPin2 ? View.VISIBLE : View.GONE);
		cardNumberEdit.addTextChangedListener(new TextWatcher() {
			private boolean formatting;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (formatting)
					return;
				String grouped = PersianText.groupByFour(s.toString().replace("-", ""));
				if (grouped.endsWith("-"))
					grouped = grouped.substring(0, grouped.length() - 1);
				if (!grouped.equals(s.toString())) {
					formatting = true;
					s.replace(0, s.length(), grouped);
					formatting = false;
				}
			}
		});
		return view;
	}

	public String getCardNumber() {
		return cardNumberEdit == null ? "" : cardNumberEdit.getText().toString();
	}

	public String getPin2() {
		return pin2Edit == null || !showPin2 ? "" : pin2Edit.getText().toString();
	}
}
