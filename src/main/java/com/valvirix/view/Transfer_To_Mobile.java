/*
 * Collects a source account, a destination mobile number and an amount, then submits a "tm1"
 * transfer-to-mobile request. onCreate fills the account spinner from AppDatabase, wires the field
 * watchers and buttons, and wraps the content in a FrameLayout so a help overlay can be stacked on
 * top and removed again. The contacts button starts a picker with request code 1. onActivityResult
 * turns the chosen contact's numbers into a 0-prefixed number in the mobile field and shows the
 * contact's name. The send button runs validateInputs and, only when it passes and an account is
 * selected, hands the parameters to PaymentRequestBuilder.
 */
package com.valvirix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.data.AccountUtils;
import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.menu.AppConfig;
import com.com.isc.entity.Account;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.Iterator;

public class Transfer_To_Mobile extends BaseActivity {

    private TextView mobileEditText;
    private EditText amountEditText;
    private Button contactsButton;
    private FrameLayout rootLayout;
    private RelativeLayout contentLayout;
    private LinearLayout helpOverlay;
    /**
     * True while the help overlay is attached to rootLayout; onKeyDown reads it so the back key
     * closes the overlay instead of leaving the screen.
     */
    private boolean helpShown = false;

    /**
     * Set once regrouping produces 15 characters. While it is true the amount watcher stops
     * reformatting, and it is cleared as soon as the text gets shorter than previousAmount.
     */
    private boolean amountLimitReached = false;
    private boolean ownerVisible = false;


    /**
     * Last amount text seen by the watcher, used only to detect that the user deleted characters.
     */
    private String previousAmount = "";
    /**
     * Static, so the last picked number and contact name are shared by every instance of this
     * screen; both are rewritten on each successful contact pick.
     */
    private static String selectedMobile = "";
    private static String ownerName = "";

    /**
     * Shows one error dialog and returns false on the first failed rule, otherwise returns true.
     * The mobile number is checked before the amount, so with a bad number and an empty amount
     * only the number error appears.
     */
    private boolean validateInputs() {
        boolean validinput = false;

        // Only when both fields are empty is the combined message shown. Otherwise the number must
        // be 11 characters, start with "09" and pass PersianText.isAllDigits: "09123456789"
        // passes, while "9123456789" (10 characters) or an empty number with an amount filled in
        // gives the format error.
        if ((amountEditText.getText().length() == 0) && (mobileEditText.getText().length() == 0)){
            MessageDialog dialog = new MessageDialog(this,getString(R.string.error),getString(R.string.fill_all_fields));
            dialog.prepare();
            dialog.show();
        }
        else {
            // validate mobileNumber
            if (mobileEditText.length() == 11 && mobileEditText.getText().toString().substring(0, 2).equals("09") && PersianText.isAllDigits(mobileEditText.getText().toString())){
                // With a valid number, an empty amount fails first. Then commas are stripped and a
                // leading 0 is rejected, so "0" or "0,500" fail while "1,000" passes.
                if (amountEditText.getText().length() < 1) {
                    MessageDialog dialog = new MessageDialog(this,getString(R.string.error),getString(R.string.insert_amount));
                    dialog.prepare();
                    dialog.show();
                } else if (amountEditText.getText().toString().replace(",", "").toString().startsWith("0")) {
                    MessageDialog dialog = new MessageDialog(this,getString(R.string.error),getString(R.string.enteredAmountCantBeZero));
                    dialog.prepare();
                    dialog.show();
                }
                else {
                    validinput = true;
                }
            } else {
                MessageDialog dialog = new MessageDialog(this,getString(R.string.error),getString(R.string.incorrect_mobile_no_format));
                dialog.prepare();
                dialog.show();
            }
        }

        return validinput;
    }

    //initialize actionbar
    private void setupActionBar(){
        // The items, icons and intents arrays are given in the same order with one entry each,
        // pairing the inbox label and icon with the Inbox_Activity intent.
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        String[] items = {getString(R.string.inbox)};
        int[] icons = {R.drawable.message2};
        actionBar.setMenu(items, icons, contentLayout);
        Intent[] intents = {new Intent(this, Inbox_Activity.class)};
        actionBar.setIntents(intents);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setHeaderText(getString(R.string.transfer_to_mobile_step1));
    }

    /**
     * Each tap on the help icon inflates a fresh overlay and adds it last in rootLayout, so it is
     * drawn above contentLayout. A tap on the overlay itself detaches it and clears helpShown.
     */
    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpOverlay = (LinearLayout) getLayoutInflater().inflate(R.layout.help_fund_transfer_to_mobile_step1, rootLayout, false);
                rootLayout.addView(helpOverlay, LayoutParams.MATCH_PARENT);

                helpOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rootLayout.removeView(helpOverlay);
                        helpShown = false;
                    }
                });
            }
        });
    }

    /**
     * Handles only request code 1, the contact pick started by the contacts button; other codes
     * and non-OK results do nothing beyond the superclass call.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (1): {
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // Reads the picked contact row for its _ID and display name; this cursor is
                    // closed after the whole block, on the OK path only.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        try {
                            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            // Fetches every phone row whose CONTACT_ID equals that _ID. phoneItems
                            // is sized from the row count, so each NUMBER lands in its own slot
                            // and phoneIndex ends equal to the count.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                            int phoneIndex = 0;
                            final String[] phoneItems = new String[phones.getCount()];
                            while (phones.moveToNext()) {
                                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneItems[phoneIndex] = name;
                                phoneIndex++;
                            }
                            phones.close();
                            ownerName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            // Two or more numbers open a chooser dialog and exactly one is used
                            // directly. With zero numbers the else branch reads phoneItems[0] on
                            // an empty array, which throws and lands in the catch that clears both
                            // text views.
                            if (phoneIndex > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	//uses a custom view
                                View viewTitle = inflater.inflate(R.layout.custom_dialog_title, null);
                                TextView tvTitle = (TextView) viewTitle.findViewById(R.id.title);
                                tvTitle.setText(R.string.select_mobile_number_form_below);
                                builder.setCustomTitle(viewTitle);

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_dialog_list_item, phoneItems);
                                // The choice is applied later, when the user taps an item;
                                // phoneItems is final so the listener can index it by the tapped
                                // position.
                                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectedMobile = phoneItems[which];
                                        selectedMobile = PersianText.filterDigitsAndPlus(selectedMobile);
                                        // The prefixes are rewritten in this order. A filtered
                                        // value "+989123456789" becomes "09123456789" here, and
                                        // the next check then sees "09..." and leaves it alone. A
                                        // value "989123456789" is caught only by the second check.
                                        if (selectedMobile.startsWith("+98")){
                                        	selectedMobile = "0" + selectedMobile.substring(3);
                                        }
                                        
                                        if (selectedMobile.startsWith("98")){
                                        	selectedMobile = "0" + selectedMobile.substring(2);
                                        }
                                        ((TextView) findViewById(R.id.mobileEditText)).setText(selectedMobile);
                                        ((TextView) findViewById(R.id.mobileOwnerTextView)).setVisibility(View.VISIBLE);
                                        // The mobile field's text watcher hides the owner label
                                        // and clears ownerVisible on every change, so the label
                                        // must be shown after setText, as done here.
                                        ownerVisible = true;
                                        ((TextView) findViewById(R.id.mobileOwnerTextView)).setText(ownerName);
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            else{
                            	selectedMobile = phoneItems[0];
                            	selectedMobile = PersianText.filterDigitsAndPlus(selectedMobile);
                            	if (selectedMobile.startsWith("+98")){
                                	selectedMobile = "0" + selectedMobile.substring(3);
                                }
                                
                                if (selectedMobile.startsWith("98")){
                                	selectedMobile = "0" + selectedMobile.substring(2);
                                }
                            	((TextView) findViewById(R.id.mobileEditText)).setText(selectedMobile);
                                ((TextView) findViewById(R.id.mobileOwnerTextView)).setVisibility(View.VISIBLE);
                                ownerVisible = true;
                                ((TextView) findViewById(R.id.mobileOwnerTextView)).setText(ownerName);
                            }
                        } catch (Exception e) {
                            ((TextView) findViewById(R.id.mobileEditText)).setText("");
                            ((TextView) findViewById(R.id.mobileOwnerTextView)).setText("");
                        }

                    }
                    c.close();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout is wrapped in a FrameLayout created here, so help overlays can later
        // be added on top of it as siblings.
        rootLayout = new FrameLayout(this);
        contentLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_fund_transfer_to_mobile, rootLayout, false);
        rootLayout.addView(contentLayout, LayoutParams.MATCH_PARENT);
        setContentView(rootLayout);

        AppDatabase db = new AppDatabase(getApplicationContext());
        // Account numbers are copied in list order into a plain array for the spinner. With no
        // accounts the spinner is empty, and the send path stops at its null check on the selected
        // item.
        ArrayList<Account> bankAccounts = db.getBankAccounts();
        String[] accounts = new String[bankAccounts.size()];
        int accountIndex = 0;

        Iterator<Account> svi = bankAccounts.iterator();
        while (svi.hasNext()) {
            Account acc = svi.next();
            accounts[accountIndex] = acc.getAccountNumber();
            accountIndex++;
        }

        final Spinner accountSpinner = (Spinner) findViewById(R.id.spinnerAcountList);
        FontArrayAdapter accountAdapter = new FontArrayAdapter(this, R.layout.spinner_item, accounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        accountSpinner.setAdapter(accountAdapter);
        IntentFilter intentFilter = new IntentFilter("TransferToMobile");
        intentFilter.addAction("tm1");

        String fromText = ((TextView) findViewById(R.id.textViewDetail)).getText().toString();
        fromText = PersianText.replaceAllMatches(fromText, "-", AppConfig.appName(this));
        ((TextView) findViewById(R.id.textViewDetail)).setText(fromText);

        
        setupActionBar();
        setupHelpIcon();

        mobileEditText = (TextView) findViewById(R.id.mobileEditText);
        mobileEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }
            public void beforeTextChanged(CharSequence s, int start, int before, int count){
            }
            // Any edit, including setText from a contact pick, hides the owner name, so the label
            // is not left beside a number the user changed by hand.
            public void afterTextChanged(Editable s){
                ownerVisible = false;
                ((TextView) findViewById(R.id.mobileOwnerTextView)).setVisibility(View.INVISIBLE);
            }
        });

        amountEditText = (EditText) findViewById(R.id.amountEditText);
        amountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Regroups the amount with a comma every three digits from the right. Calling setText
            // here fires this watcher again. The reformatted text then has a comma four characters
            // from the end, which the check below uses to stop the recursion.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field is skipped and does not update previousAmount.
                if (amountEditText.getText().length() == 0)
                    return;

                String inputString = amountEditText.getText().toString();

                if (inputString.length() < previousAmount.length())
                    amountLimitReached = false;

                previousAmount = inputString;

                // Reformatting starts at four characters. It is skipped if the fourth-from-last
                // character is already a comma or the limit flag is set.
                if (inputString.length() > 3) {
                    if (!inputString.substring(inputString.length() - 4).startsWith(",")) {
                        if (!amountLimitReached) {
                            String str = inputString.replace(",", "");
                            int counter = 0;
                            int strLen = str.length();
                            StringBuilder stringBuilder = new StringBuilder();
                            // Walks the characters right to left, prepending each one. After every
                            // third character except the last, it prepends a comma when that
                            // character passes isAllDigits. Example: "1234" gives "4", "34", then
                            // ",234" after the third digit, then "1,234"; "12345" ends as
                            // "12,345".
                            while (strLen > 0) {
                                counter++;
                                stringBuilder.insert(0, str.substring(strLen - 1, strLen));
                                if (str.length() != counter && counter % 3 == 0)
                                    if (PersianText.isAllDigits(str.substring(strLen - 1, strLen)))
                                        stringBuilder.insert(0, ",");

                                strLen--;
                            }
                            // counter ends equal to the number of characters left after removing
                            // commas, so the flag is set exactly at 15 of them.
                            if (counter == 15)
                                amountLimitReached = true;
                            else
                                amountLimitReached = false;

                            amountEditText.setText(stringBuilder.toString());
                            // Moves the cursor to the end after the replacement, so typing
                            // continues after the last digit.
                            amountEditText.setSelection(amountEditText.getText().length());
                        }
                    }
                }
            }
        });

        ((TextView) findViewById(R.id.mobileOwnerTextView)).setVisibility(View.INVISIBLE);

        contactsButton = (Button) findViewById(R.id.button);
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact picker; request code 1 is the value onActivityResult switches
                // on.
                Intent getContact = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(getContact, 1);
            }
        });

        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The account code is looked up from the displayed account number, commas are
                // stripped from the amount, and the mobile text is sent as typed. For example,
                // "1,250,000" goes out as "1250000" in the fourth parameter after "tm1".
                if (validateInputs() && accountSpinner.getSelectedItem() != null) {
                    String account = AccountUtils.getAccountCode(Transfer_To_Mobile.this, accountSpinner.getSelectedItem().toString());
                    PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder(Transfer_To_Mobile.this);
                    String amount = amountEditText.getText().toString();
                    amount = amount.replace(",","");
                    String[] param = {"tm1", account, mobileEditText.getText().toString(), amount};
                    requestBuilder.setSilent(true);
                    requestBuilder.buildRequest(param, Transfer_To_Mobile.this, true);
                }
            }
        });
    }

    /**
     * Back with the help overlay open removes only the overlay and returns false without calling
     * the superclass, so the screen stays. Every other key, and back without the overlay, goes to
     * the superclass.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Handle back key pressing
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                if (helpShown) {
                    rootLayout.removeView(helpOverlay);
                    helpShown = false;
                    return false;
                }
                return super.onKeyDown(keycode, e);
        }
        return super.onKeyDown(keycode, e);
    }

    
    @Override
    public void onNewIntent(Intent intent){
    	// Stores the new intent so later getIntent calls see it; the screen is not rebuilt.
    	this.setIntent(intent);
    }
}
