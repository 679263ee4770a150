/*
 * Drives an on-screen KeyboardView in place of the system input method for chosen EditText fields.
 * The constructor attaches the keyboard layout and key listener and keeps the soft input hidden.
 * bindEditText wires each field so that focus or a click shows the view and losing focus hides it.
 * The listener edits whichever EditText has focus, covering cursor moves, field navigation and
 * amount shortcuts.
 */
package com.com.isc.util;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomKeyboard {
	private KeyboardView keyboardView;
	private Activity activity;
	
	public CustomKeyboard(Activity host, int viewid, int layoutid) {
		activity = host;
		keyboardView = (KeyboardView) activity.findViewById(viewid);
		keyboardView.setKeyboard(new Keyboard(activity, layoutid));
		keyboardView.setPreviewEnabled(false);
		// keyListener is a field initializer, so it is already set when the constructor body runs,
		// even though it is declared further down.
		keyboardView.setOnKeyboardActionListener(keyListener);
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void bindEditText(int EditTextId) {
		EditText editText = (EditText) activity.findViewById(EditTextId);

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showKeyboard(v);
				else
					hideKeyboard();
			}
		});

		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyboard(v);
			}
		});

		// Lets the EditText handle the touch for focus and cursor while its input type is
		// TYPE_NULL, then restores the type and puts the cursor at the end. Returning true stops
		// further handling of the event.
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edittext = (EditText) v;
				int inType = edittext.getInputType();
				edittext.setInputType(InputType.TYPE_NULL);
				edittext.onTouchEvent(event);
				edittext.setInputType(inType);
				edittext.setSelection(edittext.length());
				return true; 
			}
		});

		editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	public void showKeyboard(View v) {
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
		// A null view shows the custom keyboard without asking the input method manager to hide
		// the system one.
		if (v != null)
			((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public boolean isKeyboardShowing() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}
	
	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	/**
	 * Strips grouping commas; text that is not a number, or is beyond long range, counts as 0.
	 */
	private static long parseAmount(Editable editable) {
		try {
			return Long.parseLong(editable.toString().replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private OnKeyboardActionListener keyListener = new OnKeyboardActionListener() {
		@Override
		public void onPress(int arg0) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			View focusCurrent = activity.getWindow().getCurrentFocus();
			// Compares the exact class, so subclasses of EditText receive no key input.
			if (focusCurrent == null || focusCurrent.getClass() != EditText.class)
				return;

			EditText editText = (EditText) focusCurrent;
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();

			if (primaryCode == Keyboard.KEYCODE_CANCEL)
				hideKeyboard();
			else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Deletes only the character before the selection start, ignoring any selected
				// range.
				if (editable != null && start > 0)
					editable.delete(start - 1, start);
			} else if (primaryCode == 55006) { // clear
				if (editable != null)
					editable.clear();
			} else if (primaryCode == 55002) { // cursor left
				if (start > 0)
					editText.setSelection(start - 1);
			} else if (primaryCode == 55003) { // cursor right
				if (start < editText.length())
					editText.setSelection(start + 1);
			} else if (primaryCode == 55001) { // cursor to start
				editText.setSelection(0);
			} else if (primaryCode == 55004) { // cursor to end
				editText.setSelection(editText.length());
			} else if (primaryCode == 55000) { // previous field
				View nextView = editText.focusSearch(View.FOCUS_UP);
				if (nextView != null) {
					nextView.requestFocus();
				}
			} else if (primaryCode == 55005) { // next field
				View nextView = editText.focusSearch(View.FOCUS_DOWN);
				if (nextView != null) {
					nextView.requestFocus();
				}
			} else if (primaryCode == 55007) {
				if (editable != null 
						&& editText.length() > 0
						&& parseAmount(editable) > 0) {
					editText.setText(String.valueOf(Long.parseLong(editable.toString().replace(",", "")) + 500000L));
				}
				else
					editText.setText("500000");
				editText.setSelection(editText.length());
			} else if (primaryCode == 55008) {
				if (editable != null 
					&& editText.length() > 0
					&& parseAmount(editable) > 0) {
					editText.setText(String.valueOf(Long.parseLong(editable.toString().replace(",", "")) + 1000000L));
				}
				else
					editText.setText("1000000");
				editText.setSelection(editText.length());
			} else if (primaryCode == 55009) {
				if (editable != null 
					&& editText.length() > 0
					&& parseAmount(editable) > 0) {
					editText.setText(String.valueOf(Long.parseLong(editable.toString().replace(",", "")) + 10000000L));
				}
				else
					editText.setText("10000000");
				editText.setSelection(editText.length());
			} else if (primaryCode == 55010) { // append "000"
				// Appends only when the field already holds a positive amount, so an empty or zero
				// field is left as it is.
				if (editable != null 
						&& editText.length() > 0
						&& parseAmount(editable) > 0)
					editText.setText(editable.toString() + "000");
				editText.setSelection(editText.length());
			} else if (primaryCode == '0') {
				if (editable != null 
						&& editText.length() > 0
						&& parseAmount(editable) > 0)
					editText.setText(editable.toString() + "0");
				editText.setSelection(editText.length());
			} else {
				// Any other code is inserted as its character at the selection start.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onText(CharSequence text) {
		}

		public void swipeDown() {}
		public void swipeLeft() {}
		public void swipeRight() {}
		public void swipeUp() {}
	};
}
