/*
 * Collects a card number, second PIN, amount and mobile number for an ATM withdrawal permit, and
 * hands them to PaymentRequestBuilder once they pass validation. onCreate builds a FrameLayout
 * root for the help overlay, looks up the inputs and wires their listeners. Text watchers group
 * the card number in fours and the amount in thousands, a contact picker fills the mobile number
 * through onActivityResult, and a payee chooser fills the card number. The send button runs its
 * checks in a fixed order and shows the first failing message in a MessageDialog. onKeyDown closes
 * the help overlay on back.
 */
package com.valvirix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.model.Payee;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class WithdrawalPermitFromATMActivity extends BaseActivity {

    /**
     * These fields are static, so the last picked number and contact name are shared by every
     * instance of this activity; each pick overwrites both.
     */
    private static String phoneNumber = "";
    private static String ownerName = "";
    private ActionBar actionBar;
    private FrameLayout rootLayout;
    private LinearLayout helpView, contentView;
    private boolean helpShown = false;
    private EditText cardNumberInput, amountInput, pinInput, mobileNoInput;
    /**
     * Set once the card watcher has grouped 16 digits. While it is true the watcher stops
     * regrouping, and any shrink of the text clears it.
     */
    private boolean maxLengthReached = false;
    /**
     * Kept in a field so the payee row listeners, which are created before the dialog is built,
     * can dismiss it later.
     */
    private AlertDialog payeeDialog;
    /**
     * Last text seen by the card watcher.
     */
    private String previousCardText = "";
    /**
     * Compared with the new amount text to detect a shrink. amountMaxLengthReached is set when 15
     * digits have been grouped and blocks regrouping until the text shrinks.
     */
    private String previousAmountText = "";
    private boolean amountMaxLengthReached = false;

    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setOptionState(false);
        actionBar.setHeaderText(getString(R.string.withdrawal_permit_from_atm));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    private void setupHelpIcon() {
        final ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_wpa, rootLayout, false);
                // Appending at index -1 draws the overlay over the content. Each click inflates a
                // new overlay, and helpView refers only to the newest one.
                rootLayout.addView(helpView, -1);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rootLayout.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the contact button in onCreate passes to
        // startActivityForResult; results for any other code are ignored.
        switch (requestCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The picked contact's URI is queried first for its _ID and display name, and
                    // the phone table is then queried by that id to list its numbers.
                    Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        try {
                            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            Cursor cursorPhone = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                                    null,
                                    null);

                            // The array is sized from the row count and filled by walking the
                            // cursor, so j ends equal to the number of rows read.
                            int cContacts = cursorPhone.getCount();
                            final String[] contactNumbers = new String[cContacts];
                            int j = 0;
                            while (cursorPhone.moveToNext()) {
                                contactNumbers[j] = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                j++;
                            }
                            cursorPhone.close();
                            ownerName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            // With more than one number, a list dialog lets the user choose; with
                            // one, it is used directly. A contact with no numbers makes
                            // contactNumbers[0] throw, and the catch below empties the mobile
                            // field and hides the owner name.
                            if (j > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                View customTitle = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_title, null);
                                widget.TextView title = (widget.TextView) customTitle.findViewById(R.id.title);
                                title.setText(R.string.select_mobile_number_form_below);
                                builder.setCustomTitle(customTitle);

                                builder.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_dialog_list_item, contactNumbers), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        phoneNumber = contactNumbers[i];
                                        phoneNumber = PersianText.filterDigitsAndPlus(phoneNumber);
                                        // Turns the international prefix into the local one: after
                                        // filtering, "+989121234567" becomes "09121234567". The
                                        // "98" check runs on that result, which now starts with
                                        // "0" and no longer matches, while "989121234567" also
                                        // becomes "09121234567".
                                        if (phoneNumber.startsWith("+98")) phoneNumber = "0" + phoneNumber.substring(3);
                                        if (phoneNumber.startsWith("98")) phoneNumber = "0" + phoneNumber.substring(2);
                                        EditText mobileNo = (EditText) findViewById(R.id.mobileNoInputforWithdrawal);
                                        // The number is set before the name because the mobile
                                        // field's watcher clears the name on every change; in the
                                        // other order the new name would be wiped at once.
                                        mobileNo.setText(phoneNumber);
                                        findViewById(R.id.mobileOwnername).setVisibility(View.VISIBLE);
                                        TextView nameTask = (TextView) findViewById(R.id.mobileOwnername);
                                        nameTask.setText(ownerName);
                                    }
                                });
                                builder.create();
                                builder.show();
                            } else {
                                phoneNumber = contactNumbers[0];
                                phoneNumber = PersianText.filterDigitsAndPlus(phoneNumber);
                                // Same normalization as in the dialog branch: "+98" or "98" at the
                                // start is replaced by "0".
                                if (phoneNumber.startsWith("+98")) phoneNumber = "0" + phoneNumber.substring(3);
                                if (phoneNumber.startsWith("98")) phoneNumber = "0" + phoneNumber.substring(2);
                                EditText mobileNo = (EditText) findViewById(R.id.mobileNoInputforWithdrawal);
                                // Set before the name for the same reason: the mobile watcher
                                // empties the name text on each change.
                                mobileNo.setText(phoneNumber);
                                findViewById(R.id.mobileOwnername).setVisibility(View.VISIBLE);
                                TextView nameTask = (TextView) findViewById(R.id.mobileOwnername);
                                nameTask.setText(ownerName);
                            }
                        } catch (Exception e) {
                            // Any failure while reading the contact leaves the mobile field and
                            // owner name empty and hides the name.
                            EditText mobileNo = (EditText) findViewById(R.id.mobileNoInputforWithdrawal);
                            mobileNo.setText("");
                            TextView nameTask = (TextView) findViewById(R.id.mobileOwnername);
                            nameTask.setText("");
                            findViewById(R.id.mobileOwnername).setVisibility(View.INVISIBLE);
                        }
                    }
                    // The contact cursor is closed whether or not a first row was found.
                    cursor.close();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            rootLayout = new FrameLayout(this);
            contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_withdrawal_permit_atm, rootLayout, false);
            rootLayout.addView(contentView, -1);
            setContentView(rootLayout);

            setupActionBar();
            setupHelpIcon();

            // Views are looked up only after setContentView(rootLayout), since findViewById
            // searches the content set there.
            Button buttonSend = (Button) findViewById(R.id.buttonSendWithdrawal);
            cardNumberInput = (EditText) findViewById(R.id.cardNoforWithdrawalFrom);
            pinInput = (EditText) findViewById(R.id.card2ndPin);
            amountInput = (EditText) findViewById(R.id.transferAmount);
            mobileNoInput = (EditText) findViewById(R.id.mobileNoInputforWithdrawal);

            Button getContactInfo = (Button) findViewById(R.id.button);
            getContactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 1 ties this pick to the case handled in onActivityResult.
                    startActivityForResult(pickContact, 1);
                }
            });

            cardNumberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Empty text is skipped, which also keeps the last-character substring below
                    // from failing.
                    if (cardNumberInput.getText().length() != 0) {
                        String currentText = cardNumberInput.getText().toString();
                        boolean deleting = false;
                        // Shrinking counts as deleting below 16 characters, or when nothing was
                        // inserted (a backspace), so short edits are left alone. Otherwise the text
                        // is regrouped again. Any shrink also lifts the 16-digit stop.
                        if (currentText.length() < previousCardText.length()) {
                            deleting = currentText.length() >= 16 && i3 > 0 ? false : true;
                            maxLengthReached = false;
                        }
                        // Updated on every change, including those caused by the watcher's own
                        // setText, so the next comparison is against the text actually shown.
                        previousCardText = currentText;
                        String lastChar = currentText.substring(currentText.length() - 1);
                        // A trailing hyphen means the text was just grouped; the watcher's own
                        // setText re-enters here, and this check stops that call from regrouping
                        // again and looping.
                        if (!lastChar.equals("-") && !maxLengthReached && !deleting) {
                            final String source = currentText.replace("-", "");
                            int c = 0;
                            StringBuffer sb = new StringBuffer();
                            // Grouping happens only when the digit count is a multiple of four.
                            // Typing "1234" gives "1234-", and four more digits give "1234-5678-".
                            // At sixteen digits the text becomes "1234-5678-9012-3456-" and
                            // maxLengthReached stops further changes. Counts such as 5 or 7 leave
                            // the text as typed.
                            if (source.length() % 4 == 0) {
                                for (int i1 = 0; i1 < source.length(); i1++) {
                                    c++;
                                    sb.append(source.substring(i1, i1 + 1));
                                    // A hyphen follows every fourth character only if that
                                    // character is a digit, so a non-digit in that place gets no
                                    // separator.
                                    if (c % 4 == 0 && PersianText.isAllDigits(source.substring(i1, i1 + 1))) {
                                        sb.append("-");
                                    }
                                }
                                if (c == 16)
                                    maxLengthReached = true;
                                else
                                    maxLengthReached = false;

                                cardNumberInput.setText(sb.toString());
                                // setText moves the cursor, so it is put back at the end to let
                                // typing keep appending.
                                cardNumberInput.setSelection(cardNumberInput.getText().length());
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            ((Button) findViewById(R.id.selectPayee)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Card-type payees are read from the database each time the button is pressed.
                    // An empty list shows the no-payee dialog instead of the chooser.
                    final ArrayList<Payee> payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
                    if (payees.size() == 0) {
                        final Dialog alert = new Dialog(WithdrawalPermitFromATMActivity.this);
                        alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        alert.setContentView(R.layout.nopayee_dialog);
                        ((TextView) alert.findViewById(R.id.noPayeeTextView)).setText(R.string.no_mine_payee_card);
                        alert.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawalPermitFromATMActivity.this);
                        final LayoutInflater inflater = LayoutInflater.from(WithdrawalPermitFromATMActivity.this);
                        final ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                        builder.setView(scrollView);

                        // The first child is a heading row; its click listener does nothing, so
                        // tapping it neither fills the card nor closes the dialog.
                        final View payee_view = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
                        TextView textView = (TextView) payee_view.findViewById(R.id.text);
                        textView.setText(R.string.choose_payee);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        ((LinearLayout) scrollView.getChildAt(0)).addView(payee_view);

                        for (int i = 0; i < payees.size(); i++) {
                            View view = inflater.inflate(R.layout.component_chooser_dialog_child, null);
                            TextView text = (TextView) view.findViewById(R.id.text);
                            // payeeName holds the payee's number, from getNumber. Each row shows
                            // the number and then the name, and a tap copies only the number into
                            // the card field.
                            final String payeeName = payees.get(i).getNumber();
                            text.setText(payeeName + " " + payees.get(i).getName());
                            text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Puts the payee's card number into the card field, which
                                    // also runs the card formatting watcher.
                                    cardNumberInput.setText(payeeName);
                                    payeeDialog.dismiss();
                                }
                            });
                            ((LinearLayout) scrollView.getChildAt(0)).addView(view);
                        }
                        // Assigned before show, so by the time a row is tapped payeeDialog points
                        // at this dialog.
                        payeeDialog = builder.create();
                        payeeDialog.show();
                    }
                }
            });
            pinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    pinInput.setSelection(pinInput.getText().length());          //Keep the cursor at the end of the text
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (amountInput.getText().length() != 0) {
                        String currentText = amountInput.getText().toString();
                        // Any shrink lifts the 15-digit stop, so the text can be regrouped after a
                        // deletion.
                        if (currentText.length() < previousAmountText.length()) {
                            amountMaxLengthReached = false;
                        }
                        previousAmountText = currentText;
                        int i = 0;

                        // The test on the last four characters skips text whose last group is
                        // already complete. After "1,234" is set, the re-entered call sees ",234"
                        // and stops, while "1,2345" ends in "2345" and is regrouped to "12,345".
                        if (currentText.length() > 3 && !currentText.substring(currentText.length() - 4).startsWith(",")) {      //Group digits by thousands once there are more than 3 characters
                            if (!amountMaxLengthReached) {

                                String source = currentText.replace(",", "");
                                int length = source.length();

                                StringBuilder sb = new StringBuilder();
                                // Digits are taken from the right, and a comma goes before every
                                // third one unless it is the leftmost digit. "1234" becomes
                                // "1,234", and "123456" becomes "123,456" with no leading comma.
                                while (length > 0) {
                                    i++;
                                    sb.insert(0, source.substring(length - 1, length));

                                    if (source.length() != i && i % 3 == 0 && PersianText.isAllDigits(source.substring(length - 1, length))) {
                                        sb.insert(0, ",");
                                    }
                                    length--;
                                }
                                // i ends as the digit count. At 15 the stop is set, so later
                                // typing is not regrouped until the text shrinks.
                                if (i == 15) {
                                    amountMaxLengthReached = true;
                                } else {
                                    amountMaxLengthReached = false;
                                }

                                amountInput.setText(sb.toString());
                                // Puts the cursor back at the end after setText moved it.
                                amountInput.setSelection(amountInput.getText().length());
                            }
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mobileNoInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any edit to the mobile number empties the owner name, so a name picked from
                    // contacts is not left beside a number typed by hand.
                    TextView nameTask = (TextView) findViewById(R.id.mobileOwnername);
                    nameTask.setText("");
                }
            });

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Hyphens and commas added by the watchers are stripped, so the checks see
                    // only the characters that were typed.
                    String cardNumber = cardNumberInput.getText().toString();
                    cardNumber = cardNumber.trim();
                    cardNumber = cardNumber.replace("-", "");
                    String transferAmountStr = amountInput.getText().toString();
                    transferAmountStr = transferAmountStr.trim();
                    transferAmountStr = transferAmountStr.replace(",", "");

                    // The all-empty case gets its own message. Otherwise the checks below run in
                    // order, and only the first failure is shown.
                    if (cardNumber.length() == 0 && pinInput.getText().length() == 0 && transferAmountStr.length() == 0 && mobileNoInput.getText().length() == 0) {
                        MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.fill_all_fields));
                        dialog.prepare();
                        dialog.show();
                    } else {
                        // After stripping, the card must be exactly 16 digits. Only then are its
                        // first six digits passed to AppConfig.matchesCardPrefix.
                        if (!PersianText.isAllDigits(cardNumber) || cardNumber.length() != 16) {
                            MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.card_number_must_be_16_chars));
                            dialog.prepare();
                            dialog.show();
                        } else if (!AppConfig.matchesCardPrefix(cardNumber.substring(0, 6))) {
                            MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.card_does_not_belong_to_this_bank));
                            dialog.prepare();
                            dialog.show();
                        } else if(pinInput.getText().length() < 5){
                            MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.fill_pin2));
                            dialog.prepare();
                            dialog.show();
                        } else if(transferAmountStr.length() < 1){
                            MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.insert_amount));
                            dialog.prepare();
                            dialog.show();
                        } else if (transferAmountStr.length() > 0 && transferAmountStr.startsWith("0")){
                            MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.enteredAmountCantBeZero2));
                            dialog.prepare();
                            dialog.show();} else {
                            // The amount must be a multiple of 50000 and at most 2000000. For
                            // example, 150000 passes, 120000 fails the multiple check, and 2050000
                            // fails the maximum.
                            Long wrongTransferAmount = Long.valueOf(transferAmountStr.replaceAll(",", ""));
                            if  (wrongTransferAmount%50000!=0){
                                MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.wpa_invalid_amount));
                                dialog.prepare();
                                dialog.show();
                            } else if (wrongTransferAmount > 2000000) {
                                MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.wpa_maximum_amount));
                                dialog.prepare();
                                dialog.show();
                            } else if(mobileNoInput.getText().length() == 0)
                            {
                                MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.fill_mobile_no));
                                dialog.prepare();
                                dialog.show();
                            } else if (mobileNoInput.getText().length() == 11 && mobileNoInput.getText().toString().substring(0, 2).equals("09") && (PersianText.isAllDigits(mobileNoInput.getText().toString())))
                            {
                                    // Reached only for an 11-digit, all-digit number starting with
                                    // "09", such as "09121234567". The items array starts with the
                                    // "wpa" tag, followed by the card digits, the PIN, the amount
                                    // digits and the mobile number, and the builder is set silent
                                    // before the request is built.
                                    PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder(WithdrawalPermitFromATMActivity.this);
                                    String[] items = { "wpa", cardNumber, pinInput.getText().toString(), transferAmountStr, mobileNoInput.getText().toString() };
                                    requestBuilder.setSilent(true);
                                    requestBuilder.buildRequest(items, WithdrawalPermitFromATMActivity.this, true);

                            } else {
                                // Any other non-empty mobile text gets the format error, for
                                // example "+989121234567", or a 10-digit number.
                                MessageDialog dialog = new MessageDialog(WithdrawalPermitFromATMActivity.this, getString(R.string.error), getString(R.string.incorrect_mobile_no_format));
                                dialog.prepare();
                                dialog.show();
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help overlay is up, back only removes it and returns without calling the
        // superclass. Otherwise the key is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
