/*
 * A translucent activity that shows the result of an operation as a dialog chosen by intent
 * extras. It can also send an SMS body to a phone number picked from contacts. onCreate takes the
 * title and subtitle from the message array and picks one of three dialogs: a SaveNumberDialog for
 * SMS results, optionally followed by an offer to save a frequently used number; a MessageDialog
 * with an update link; or a plain MessageDialog with a command or exit. The contact pick returns
 * under request code 1 to onActivityResult, which reads the contact's phone numbers, normalizes
 * the chosen one and passes it to submitNumber, which hands smsBody and the number to
 * PaymentRequest.sendRequest.
 */
package com.valvirix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequest;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import widget.TextView;

public class ResponseResult extends BaseActivity {

    /**
     * Holds this activity so anonymous listeners can pass it to dialogs and the database.
     */
    final Activity activity = this;
    boolean dismissed = false;
    String subtitle;
    /**
     * Set only when sendMessageResponseviaSMS is true; otherwise submitNumber passes null.
     */
    String smsBody;
    /**
     * Filled for the save-number offer in onCreate and read later, when the SMS dialog is
     * dismissed.
     */
    private String title;
    private String body;
    /**
     * Static, so the last picked number stays after this activity instance is gone.
     */
    private static String selectedNumber = "";

    /**
     * The parameter shadows the static field. Whitespace is stripped first, then every non-word
     * character, so (021) 555-0000 becomes 0215550000 and any plus sign is also removed.
     */
    public void submitNumber(String selectedNumber) {
        PaymentRequest payReq = new PaymentRequest(activity, this);
        selectedNumber = selectedNumber.replaceAll("\\s", "");
        selectedNumber = selectedNumber.replaceAll("\\W", "");
        payReq.sendRequest(smsBody, false, selectedNumber, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, a contact pick whose data URI is a contact row, is handled.
        switch (requestCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The returned contact row has to expose the _ID column; getColumnIndexOrThrow
                    // throws otherwise, and the catch below swallows it.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        try {

                            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            // Fetches every phone row for that contact id, and the array is sized
                            // to the row count.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                            final String numbers[] = new String[phones.getCount()];
                            int i = 0;
                            while (phones.moveToNext()) {
                                numbers[i++] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }

                            phones.close();

                            // More than one number opens a list dialog, and the submit happens
                            // only when the user taps an entry.
                            if (i > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View customTitleView = inflater.inflate(R.layout.custom_dialog_title, null);
                                TextView title = (TextView) customTitleView.findViewById(R.id.title);
                                title.setText(R.string.select_mobile_number_form_below);
                                builder.setCustomTitle(customTitleView);
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.custom_dialog_list_item, numbers);

                                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int n) {

                                        // Normalization maps a +98 or bare 98 prefix to a leading
                                        // 0, e.g. +98 followed by digits d becomes 0d. Once the
                                        // first rule applies, the result starts with 0, so the
                                        // second rule cannot fire as well.
                                        selectedNumber = numbers[n];
                                        selectedNumber = PersianText.filterDigitsAndPlus(selectedNumber);
                                        if (selectedNumber.startsWith("+98"))
                                            selectedNumber = "0" + selectedNumber.substring(3);
                                        if (selectedNumber.startsWith("98"))
                                            selectedNumber = "0" + selectedNumber.substring(2);

                                        submitNumber(selectedNumber);
                                    }
                                });

                                builder.create();
                                builder.show();
                            } else {
                                // Handles one number directly. With no numbers, numbers[0] throws,
                                // the empty catch swallows it and nothing is submitted.
                                selectedNumber = numbers[0];
                                selectedNumber = PersianText.filterDigitsAndPlus(selectedNumber);
                                if (selectedNumber.startsWith("+98"))
                                    selectedNumber = "0" + selectedNumber.substring(3);
                                if (selectedNumber.startsWith("98"))
                                    selectedNumber = "0" + selectedNumber.substring(2);

                                submitNumber(selectedNumber);
                            }
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                    // Closed after both branches, including when the contact row was empty.
                    c.close();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity right away, since it exists only to host the dialog.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the translucent style affects the inflated
        // layout.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        this.setContentView(R.layout.activity_balance_result);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Every boolean extra defaults to false when absent.
        boolean responseStatus = intent.getBooleanExtra("response_status", false);
        boolean sendMessageResponseviaSMS = intent.getBooleanExtra("sendMessageResponseviaSMS", false);
        boolean has2Btn = intent.getBooleanExtra("has_2_btn", false);
        // The message array must hold at least two entries: index 0 is the dialog title and index
        // 1 the subtitle.
        String[] strings = intent.getStringArrayExtra("message");

        boolean show_tick = intent.getBooleanExtra("show-tick", false);

        boolean updateVersionLink = intent.getBooleanExtra("update.version.link", false);
        String link = intent.getStringExtra("update.to.version");
        String fieldToSaveFrequently = intent.getStringExtra("FIELD_TO_SAVE");
        String fieldToSaveFrequentlyType = intent.getStringExtra("FIELD_TO_SAVE_TYPE");

        String messageTitle = strings[0];

        if (sendMessageResponseviaSMS) {
            smsBody = intent.getStringExtra("SMSMessageBody");
        }

        subtitle = strings[1];
        String command = intent.getStringExtra("command");
        // Without an extras bundle no dialog is shown.
        if (bundle != null) {
            if (sendMessageResponseviaSMS) {
                SaveNumberDialog messageDialog = new SaveNumberDialog(this, messageTitle, subtitle, smsBody);
                Payee p = null;

                // The save offer is prepared only when a field is given and no payee with that
                // number exists. The type is compared case-insensitively with the CARD, ACCOUNT
                // and SHEBA enum names, and any other type leaves title and body as they were.
                if (fieldToSaveFrequently != null) {
                    p = new AppDatabase(activity.getApplicationContext()).getPayeeByNumber(fieldToSaveFrequently);
                    if (p == null) {
                        if (fieldToSaveFrequentlyType.equalsIgnoreCase(Payee.PayeeType.CARD.name())) {
                            title = MessageCatalog.getMessage("save.frequently.card.title");
                            body = MessageCatalog.format("save.frequently.card.body", new String[]{fieldToSaveFrequently});
                        } else if (fieldToSaveFrequentlyType.equalsIgnoreCase(Payee.PayeeType.ACCOUNT.name())) {
                            title = MessageCatalog.getMessage("save.frequently.account.title");
                            body = MessageCatalog.format("save.frequently.account.body", new String[]{fieldToSaveFrequently});
                        } else if (fieldToSaveFrequentlyType.equalsIgnoreCase(Payee.PayeeType.SHEBA.name())) {
                            title = MessageCatalog.getMessage("save.frequently.sheba.title");
                            // A Sheba value is stored without IR, so the prefix is added before
                            // grouping for display.
                            body = MessageCatalog.format("save.frequently.sheba.body", new String[]{PersianText.groupByFour("IR" + fieldToSaveFrequently)});
                        }

                        // The offer opens only after the SMS dialog is dismissed, so the two
                        // dialogs never overlap.
                        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                MessageDialog dialog1 = new MessageDialog(activity, title, body, true, true, false);
                                dialog1.setCommand(activity, "Save_Frequently_Used_Number");
                                dialog1.show();
                            }
                        });
                    }
                }

                // True only when the number is already a saved payee; with no field to save, p
                // stays null and this is false.
                messageDialog.setSaved(this, p != null);
                messageDialog.show();
            } else if (updateVersionLink) {
                MessageDialog messageDialog = new MessageDialog(this, messageTitle, subtitle, responseStatus, true, false);
                messageDialog.setVersionLink(this, link);
                messageDialog.show();
            } else {
                MessageDialog messageDialog = new MessageDialog(this, messageTitle, subtitle, responseStatus, has2Btn, show_tick);
                // A two-button dialog gets the command for its second action; otherwise the dialog
                // is prepared to exit this activity.
                if (has2Btn) {
                    messageDialog.setCommand(this, command);
                } else {
                    messageDialog.prepareWithExit(this);
                }
                messageDialog.show();
            }
        }
    }

}
