/*
 * Runs a card-to-card transfer screen with fields for a source card, a destination card and an
 * amount. On submit the form is checked by validateForm and then sent through
 * PaymentRequestBuilder as the silent request {"ct3", source, destination, amount}. Three text
 * watchers rewrite their fields as the user types: card digits are grouped in fours with dashes,
 * and the amount in thousands with commas. Each watcher keeps its own last-text and
 * format-complete state, so that deletions are not undone. Two payee pickers fill the card fields
 * from AppDatabase payees and share one payeeDialog field. The content view is a FrameLayout
 * holding the form, so a help overlay can be stacked on top, and back first hides the custom
 * amount keyboard when it is showing.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.CustomKeyboard;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class CardToCardTransfer extends BaseActivity {
    private EditText amountEditText;
    /**
     * True while the help overlay is a child of container; the help icon sets it, and a tap on the
     * overlay or the back key clears it.
     */
    private boolean helpShown = false;
    /**
     * Handed only the amount field in onCreate; onBackPressed reads it, so it must be built before
     * any back press can arrive.
     */
    CustomKeyboard keyboard;
    private LinearLayout helpView;
    /**
     * Root content view: it holds rootLayout first and, while help is shown, the help overlay
     * above it.
     */
    private FrameLayout container;
    private RelativeLayout rootLayout;
    private AutoCompleteTextView srcCardEditText;
    private AutoCompleteTextView destCardEditText;
    /**
     * Holds whichever picker dialog was created last; both pickers write it and their rows dismiss
     * it, so only the most recent dialog is reachable here.
     */
    private AlertDialog payeeDialog;
    // used by the source card watcher
    private boolean formatComplete = false;
    /**
     * Source text as of the previous change; a shorter current text marks a deletion. The watcher
     * updates it before its own setText, and the nested call triggered by that setText updates it
     * again to the formatted text.
     */
    private String lastSrcText = "";
    // used by the amount watcher
    private boolean amountFormatComplete = false;
    /**
     * Previous amount text, compared by length to spot deletions, which clear
     * amountFormatComplete.
     */
    private String lastAmountText = "";

    @Override
    public void onBackPressed() {
        // A back press with the keyboard up only hides it; the default back handling runs only on
        // a later press once the keyboard is gone.
        if (keyboard.isKeyboardShowing()) {
            keyboard.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help overlay is up, back only removes it and super.onKeyDown is skipped, so
        // the key is not passed on; otherwise it goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (helpShown) {
                container.removeView(helpView);
                helpShown = false;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing a MessageDialog and
     * returning false. True means both cards are 16 digits after dash removal, the source matches
     * AppConfig's card prefix, the cards differ, and the amount is present and does not start with
     * 0.
     */
    private boolean validateForm() {
        // The combined message appears only when both amount and destination are empty. With one
        // of them filled, the later checks report the empty one instead; for example, an empty
        // destination alone fails the 16-digit test below.
        if (amountEditText.getText().length() == 0 && destCardEditText.getText().length() == 0){
            MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.fill_all_fields));
            dialog.prepare();
            dialog.show();
            return false;
        }
        else{
            // Dashes added by the watchers are removed, so "1234-5678-9012-3456-" becomes the 16
            // digits checked here.
            String destCard = destCardEditText.getText().toString().replace("-","");
            if (PersianText.isAllDigits(destCard) && destCard.length() == 16){
                int connection = NetworkUtils.getConnectionType(this);
                // Only under isHarborBank with a connection type of 1 is a destination whose first
                // six digits fail matchesCardPrefix refused. Confirming that dialog sends a
                // separate non-silent {"int"} request instead of the transfer.
                if (AppConfig.isHarborBank() && connection == 1 && !AppConfig.matchesCardPrefix(destCard.substring(0, 6))){
                    MessageDialog dialog = new MessageDialog(this, getString(R.string.changeConnectionType), getString(R.string.forThisServiceConnectionShouldSetToGprs));
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PaymentRequestBuilder builder = new PaymentRequestBuilder(CardToCardTransfer.this);
                            String [] req = new String[1];
                            req[0] = "int";
                            builder.setSilent(false);
                            builder.buildRequest(req, CardToCardTransfer.this, true);
                        }
                    });
                    dialog.show();
                    return false;
                }
            }
            else {
                MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.card_number_must_be_16_chars));
                dialog.prepare();
                dialog.show();
                return false;
            }
            // The source is read only after the destination has passed, so a bad destination is
            // reported first even when the source is wrong too.
            String srcCard = srcCardEditText.getText().toString().replace("-","");

            if (PersianText.isAllDigits(srcCard) && srcCard.length() == 16){
                // Unlike the destination, the source must always carry a prefix accepted by
                // AppConfig.matchesCardPrefix, judged on its first six digits.
                if (!AppConfig.matchesCardPrefix(srcCard.substring(0, 6))) {
                    MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.src_card_does_not_belong_to_this_bank));
                    dialog.prepare();
                    dialog.show();
                    return false;
                }


                // Compared after dash removal, so the same card typed with and without dashes
                // still counts as equal.
                if (srcCard.equals(destCard)) {
                    MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.card_equal));
                    dialog.prepare();
                    dialog.show();
                    return false;
                }
                // Commas from the amount watcher are dropped before the checks; the leading-0 test
                // rejects both "0" and values such as "0500".
                String amount = amountEditText.getText().toString().replace(",", "");
                if (amount.length() < 1) {
                    MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.insert_amount));
                    dialog.prepare();
                    dialog.show();
                    return false;
                }
                else if (amount.startsWith("0")){
                    MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.enteredAmountCantBeZero));
                    dialog.prepare();
                    dialog.show();
                    return false;
                }
                else{
                    return true;
                }
            }
            else{
                MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.card_number_must_be_16_chars));
                dialog.prepare();
                dialog.show();
                return false;
            }
        }
    }

    /**
     * Configures the layout's ActionBar with the screen title and one menu entry that opens
     * Inbox_Activity; rootLayout is passed in with the menu.
     */
    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setMenu(new String[]{getString(R.string.inbox)}, new int[]{R.drawable.message2}, rootLayout);
        actionBar.setIntents(new Intent[]{new Intent(this, Inbox_Activity.class)});
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setHeaderText(getString(R.string.cardToCard));
    }

    /**
     * Each tap inflates a fresh help layout and adds it last in container, so it draws over the
     * form. Inflating with container as parent but without attaching gives it FrameLayout params
     * without adding it twice.
     */
    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;

                helpView =  (LinearLayout)getLayoutInflater().inflate(R.layout.help_transfer_to_card,container,false);
                container.addView(helpView,-1);

                // Tapping anywhere on the overlay removes it and clears helpShown, the same as the
                // back key does in onKeyDown.
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v)
                    {
                        container.removeView(helpView);
                        helpShown =false;
                    }
                });

            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrapping the inflated form in a FrameLayout lets the help overlay be added later as a
        // sibling on top of it.
        container = new FrameLayout(this);
        LayoutInflater inflater = getLayoutInflater();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_transfer_card_to_card, container, false);
        container.addView(rootLayout, -1);

        setContentView(container);
        // Created after setContentView and before bindEditText, which is called on it further
        // down.
        keyboard = new CustomKeyboard(this , R.id.keyboardview , R.xml.customkeyboard);

        setupActionBar();
        setupHelpIcon();

        srcCardEditText = (AutoCompleteTextView) findViewById(R.id.srcCardEditText);

        ArrayList<Payee> payees = new ArrayList<Payee>();

        // Source suggestions depend on configuration. With own-card or linked-card source enabled
        // they come from getCardPayees with argument 1; otherwise they are the same card payees
        // the destination uses. Only the card numbers feed the autocomplete.
        if (AppConfig.isOwnCardSourceEnabled() || AppConfig.isLinkedCardSourceEnabled()) payees.addAll(AppDatabase.getInstance(getApplicationContext()).getCardPayees("payeeName", 1));
        else payees.addAll(AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0));
        String[] payeeNames = new String[payees.size()];
        int i = 0;
        for (Payee payee : payees){
            payeeNames[i++] = payee.getNumber();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, payeeNames);
        srcCardEditText.setAdapter(adapter);
        // A threshold of 1 shows suggestions after the first typed character.
        srcCardEditText.setThreshold(1);
        // groups the card number in blocks of four separated by dashes
        srcCardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The empty check keeps substring(length - 1) below from failing on an empty
                // field.
                if( srcCardEditText.getText().length() != 0 ) {
                    String text = srcCardEditText.getText().toString();

                    boolean clean = false;
                    // A shorter text means the user is deleting. Below 16 characters, or when
                    // nothing was inserted (a backspace), formatting stays off so a dash the user removed is not put back. Any deletion also
                    // clears formatComplete, so typing again reformats.
                    if (text.length() < lastSrcText.length()) {
                        clean = text.length() >= 16 && count > 0 ? false : true;
                        formatComplete = false;
                    }
                    lastSrcText = text;

                    // Text ending in a dash is left as is; this is what makes the nested call from
                    // the setText below do nothing after a group has just been closed.
                    if (!text.substring(text.length() - 1).equals("-")) {
                        if (formatComplete == true || clean == true) {
                        } else {
                            String cleanString = text.replace("-", "");

                            StringBuilder formated = new StringBuilder("");
                            int c = 0;

                            // Rewrites only when the digit count is a multiple of four, so
                            // "12345678" becomes "1234-5678-". A dash follows every fourth
                            // character that passes isAllDigits, so a full 16 digits also ends
                            // with a trailing dash.
                            if (cleanString.length() % 4 == 0) {
                                for (int a = 0; a < cleanString.length(); a++) {
                                    c++;
                                    formated.append(cleanString.substring(a, a + 1));
                                    if (c % 4 == 0) {
                                        if (PersianText.isAllDigits(cleanString.substring(a, a + 1)))
                                            formated.append("-");
                                    }
                                }

                                // At 16 digits formatComplete stops further rewriting until a
                                // deletion clears it.
                                if (c == 16) {
                                    formatComplete = true;
                                }else  {
                                    formatComplete = false;
                                }

                                // setText re-enters this watcher, and the new text ends in a dash,
                                // so the nested call leaves it alone; the cursor is then moved to
                                // the end.
                                srcCardEditText.setText(formated.toString());
                                srcCardEditText.setSelection(srcCardEditText.getText().length());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Builds a new chooser dialog on each tap from the payees list loaded in onCreate, so
        // payees added later do not appear until onCreate runs again.
        final Button selectPayee = (Button) findViewById(R.id.selectPayee);
        selectPayee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CardToCardTransfer.this);
                LayoutInflater inflater = LayoutInflater.from(CardToCardTransfer.this);
                ScrollView root = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                builder.setView(root);
                // An empty list shows only a no_card_payee row. The header rows in both branches
                // have empty click listeners, so tapping them does nothing.
                if(payees.size() == 0) {
                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
                    TextView txt = (TextView)child.findViewById(R.id.text);
                    txt.setText(R.string.no_card_payee);
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    ((LinearLayout) root.getChildAt(0)).addView(child);
                } else {
                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees,null);
                    TextView textView = (TextView)child.findViewById(R.id.text);
                    textView.setText(R.string.choose_payee);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    ((LinearLayout)root.getChildAt(0)).addView(child);
                    // Each row shows number and name, but only the number is put into the source
                    // field, where the watcher then formats it. The row also dismisses
                    // payeeDialog, which at that moment is this dialog.
                    for(int i = 0; i < payees.size(); i++) {
                        child = inflater.inflate(R.layout.component_chooser_dialog_child, null);
                        TextView txt = (TextView)child.findViewById(R.id.text);
                        final String payeeName = payees.get(i).getNumber();
                        txt.setText(payees.get(i).getNumber() + " " + payees.get(i).getName());
                        txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                srcCardEditText.setText(payeeName);
                                payeeDialog.dismiss();
                            }
                        });
                        ((LinearLayout) root.getChildAt(0)).addView(child);
                    }
                }
                // Stored in the shared field so that the row listeners created above can dismiss
                // it.
                payeeDialog = builder.create();
                payeeDialog.show();
            }
        });

        destCardEditText = (AutoCompleteTextView) findViewById(R.id.destCardEditText);

        // Destination suggestions always use the card payees with argument 0, whatever the
        // configuration that chooses the source list.
        final ArrayList<Payee> cardPayees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
        String[] cardPayeeNames = new String[cardPayees.size()];
        i = 0;
        for (Payee payee : cardPayees){
            cardPayeeNames[i++] = payee.getNumber();
        }

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cardPayeeNames);
        destCardEditText.setAdapter(adapter2);
        destCardEditText.setThreshold(1);
        // groups the card number in blocks of four separated by dashes
        destCardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            // The destination watcher keeps its state in its own fields, so the two card fields
            // never share format state; the steps otherwise match the source watcher.
            private boolean formatComplete2;
            private String lastDestText = "";
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if( destCardEditText.getText().length() != 0 ){
                    String text = destCardEditText.getText().toString();

                    boolean clean = false;
                    if (text.length() < lastDestText.length()) {
                        clean = text.length() >= 16 && count > 0 ? false : true;
                        formatComplete2 = false;
                    }
                    lastDestText = text;

                    if (!text.substring(text.length() - 1).equals("-")) {
                        if (formatComplete2 == true || clean == true) {

                        } else {
                            String cleanString = text.replace("-", "");

                            StringBuilder formated = new StringBuilder("");
                            int c = 0;

                            // Same grouping as the source field: "1234567890123456" becomes
                            // "1234-5678-9012-3456-" and sets formatComplete2.
                            if (cleanString.length() % 4 == 0) {
                                for (int a = 0; a < cleanString.length(); a++) {
                                    c++;
                                    formated.append(cleanString.substring(a, a + 1));
                                    if (c % 4 == 0) {
                                        if (PersianText.isAllDigits(cleanString.substring(a, a + 1)))
                                            formated.append("-");
                                    }
                                }

                                if (c == 16) {
                                    formatComplete2 = true;
                                }else  {
                                    formatComplete2 = false;
                                }

                                destCardEditText.setText(formated.toString());
                                destCardEditText.setSelection(destCardEditText.getText().length());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same chooser as the source picker, but built from cardPayees and writing into the
        // destination field.
        final Button selectPayee2 = (Button) findViewById(R.id.selectPayee2);
        selectPayee2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CardToCardTransfer.this);
                LayoutInflater inflater = LayoutInflater.from(CardToCardTransfer.this);
                ScrollView root = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                builder.setView(root);
                if(cardPayees.size() == 0) {
                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
                    TextView txt = (TextView)child.findViewById(R.id.text);
                    txt.setText(R.string.no_card_payee);
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    ((LinearLayout) root.getChildAt(0)).addView(child);
                } else {
                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees,null);
                    TextView textView = (TextView)child.findViewById(R.id.text);
                    textView.setText(R.string.choose_payee);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    ((LinearLayout)root.getChildAt(0)).addView(child);
                    for(int i = 0; i < cardPayees.size(); i++) {
                        child = inflater.inflate(R.layout.component_chooser_dialog_child, null);
                        TextView txt = (TextView)child.findViewById(R.id.text);
                        final String payeeName = cardPayees.get(i).getNumber();
                        txt.setText(cardPayees.get(i).getNumber() + " " + cardPayees.get(i).getName());
                        txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                destCardEditText.setText(payeeName);
                                payeeDialog.dismiss();
                            }
                        });
                        ((LinearLayout) root.getChildAt(0)).addView(child);
                    }
                }
                // Overwrites payeeDialog, which the source picker also uses; the dialog built last
                // is the one its rows dismiss.
                payeeDialog = builder.create();
                payeeDialog.show();
            }
        });

        // Only the amount field is handed to the custom keyboard.
        keyboard.bindEditText(R.id.editTextAmount);
        amountEditText = (EditText)findViewById(R.id.editTextAmount);
        // groups the amount in thousands separated by commas
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if( amountEditText.getText().length() != 0 ) {
                    String text = amountEditText.getText().toString();

                    // Unlike the card fields, a deletion here only clears amountFormatComplete and
                    // still lets the text be regrouped. For example, deleting the 4 from "1,234"
                    // gives "1,23", which is rewritten to "123".
                    if (text.length() < lastAmountText.length()) {
                        amountFormatComplete = false;
                    }
                    lastAmountText = text;



                    // Regrouping starts at four characters and is skipped when the fourth
                    // character from the end is a comma, meaning the last group is already
                    // complete. So "1,234" is left untouched, while "1,2345" is regrouped to
                    // "12,345".
                    if (text.length() > 3 && ! text.substring(text.length() - 4).startsWith(",")) {
                        if (amountFormatComplete == true) {

                        } else {
                            String cleanString = text.replace(",", "");

                            String formated = "";
                            int c = 0;

                            // Walks the digits from the right, prefixing each one. It puts a comma
                            // before every third digit counted from the right that is not the
                            // leftmost, when that digit passes isAllDigits. So "1234" becomes
                            // "1,234" and "12345" becomes "12,345", and c ends equal to the digit
                            // count.
                            for (int a = cleanString.length(); a > 0; a--) {
                                c++;
                                formated = cleanString.substring(a-1, a) + formated;
                                if (cleanString.length() != c) {
                                    if (c % 3 == 0) {
                                        if (PersianText.isAllDigits(cleanString.substring(a-1, a)))
                                            formated =  "," + formated;
                                    }
                                }
                            }

                            // With 17 characters, formatting stops until the user deletes. That
                            // reset depends on lastAmountText, which only this watcher writes.
                            if (c == 17) {
                                amountFormatComplete = true;
                            }else  {
                                amountFormatComplete = false;
                            }

                            // setText re-enters this watcher with text like "1,234", whose fourth
                            // character from the end is a comma, so the nested call changes
                            // nothing.
                            amountEditText.setText(formated.toString());
                            amountEditText.setSelection(amountEditText.getText().length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        final Button submitBtn = (Button) findViewById(R.id.btnSend);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only when validateForm passes. Each card string is taken from its field as
                // shown and passed through stripTrailingNote. If isAllArabicIndicDigits then
                // holds, it is converted by arabicDigitsToAscii. This step does not itself remove
                // the watcher dashes; the amount only loses its commas.
                if (validateForm()) {
                    PaymentRequestBuilder builder = new PaymentRequestBuilder(CardToCardTransfer.this);
                    String srcCard = PersianText.stripTrailingNote(srcCardEditText.getText().toString());
                    srcCard = PersianText.isAllArabicIndicDigits(srcCard) ? PersianText.arabicDigitsToAscii(srcCard) : srcCard;
                    String destCard = PersianText.stripTrailingNote(destCardEditText.getText().toString());
                    destCard = PersianText.isAllArabicIndicDigits(destCard) ? PersianText.arabicDigitsToAscii(destCard) : destCard;
                    String amount = amountEditText.getText().toString().replace(",", "");

                    // The request is a tag followed by source card, destination card and amount.
                    // setSilent(true) here differs from the non-silent {"int"} request sent from
                    // the connection dialog in validateForm.
                    String[] req = {"ct3", srcCard, destCard, amount};
                    builder.setSilent(true);
                    builder.buildRequest(req, CardToCardTransfer.this , true);
                }
            }
        });
    }
}
