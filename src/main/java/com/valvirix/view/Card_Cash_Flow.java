/*
 * Shows a form for a card number and a PIN, formats the card number with dashes as it is typed,
 * lets the user fill it from saved card payees, and on send validates both fields before handing
 * them to PaymentRequestBuilder as a silent request. onCreate wraps the inflated form in a
 * FrameLayout root so that a help overlay can later be stacked above it in the same frame. The
 * card watcher, the payee dialog and the send button all work on cardNumberField. The watcher
 * keeps its state between calls in cardComplete and previousCardText. The help overlay is tracked
 * by helpView and helpShown, which the back-key handler reads so that back closes the overlay
 * before anything else.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.menu.AppConfig;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Card_Cash_Flow extends BaseActivity {

    /**
     * Outer frame that holds the form and, while help is shown, the overlay placed above it; the
     * overlay is added to it and removed from it here.
     */
    private FrameLayout rootLayout;
    private LinearLayout helpView;
    private RelativeLayout contentView;
    private EditText cardNumberField;
    private AlertDialog payeeDialog;
    /**
     * True only while the help overlay is attached to rootLayout; onKeyDown reads it to decide
     * whether back closes the overlay.
     */
    private boolean helpShown = false;
    /**
     * Set when the watcher has produced a dashed 16-digit number; while it is true, further
     * insertions are not regrouped, and any shortening of the text clears it.
     */
    private boolean cardComplete = false;
    /**
     * Field text seen by the previous watcher call, compared by length to tell deletions from
     * insertions.
     */
    private String previousCardText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        // Inflated against rootLayout with attach false so the layout params come from the frame,
        // then added explicitly; index -1 appends it, making it the bottom child.
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_card, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        // Both setups look up views with findViewById, so they must run after setContentView.
        setupActionBar();
        setupHelpOverlay();

        final EditText passwordField = (EditText) findViewById(R.id.editText_Password);
        cardNumberField = (EditText) findViewById(R.id.cardEditText);
        // Regrouping calls setText on the same field, which re-enters this method; the re-entered
        // call sees text ending in a dash and leaves it unchanged, which ends the recursion.
        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, which also keeps the substring(length - 1) call below
                // from failing.
                if (cardNumberField.getText().length() != 0) {
                    boolean deleting = false;
                    String cardText = cardNumberField.getText().toString();
                    // A shorter text than last time means a deletion. Below 16 characters, or when
                    // nothing was inserted (a backspace), the pass
                    // is skipped through deleting, so an erased dash is not added straight back. For
                    // example, "1234-" backspaced to "1234" would otherwise become "1234-" again.
                    if (cardText.length() < previousCardText.length()) {
                        if (cardText.length() < 16 || count == 0)
                            deleting = true;
                        else
                            deleting = false;
                        cardComplete = false;
                    } else
                        deleting = false;
                    previousCardText = cardText;
                    // Text ending in a dash is left alone; this covers the re-entered call after
                    // setText as well as a dash the user typed.
                    if (!cardText.substring(cardText.length() - 1).equals("-") && !cardComplete && !deleting) {
                        // Dashes are stripped and the groups are rebuilt from scratch. For
                        // example, typing the 8th digit into "1234-567" gives "12345678", which
                        // becomes "1234-5678-".
                        cardText = cardText.replace("-", "");
                        int arrange = 0;
                        int a = 0;
                        StringBuffer number = new StringBuffer();
                        // Reformat only when the digit count is a multiple of four, adding a dash after each group
                        if (cardText.length() % 4 == 0) {
                            while (a < cardText.length()) {
                                arrange++;
                                number.append(cardText.substring(a, a + 1));
                                // A dash follows every fourth character only if that character is
                                // a digit, so a non-digit in that position gets no dash.
                                if (arrange % 4 == 0)
                                    if (PersianText.isAllDigits(cardText.substring(a, a + 1)))
                                        number.append("-");
                                a++;
                            }
                            // Sixteen characters become text like "1234-5678-9012-3456-" and mark
                            // the card complete. Counts such as 5 or 9 after stripping never reach
                            // this point, because of the % 4 check.
                            if (arrange == 16)
                                cardComplete = true;
                            else
                                cardComplete = false;
                            cardNumberField.setText(number.toString());
                            // Moves the cursor after the last character so typing continues at the
                            // end of the regrouped text.
                            cardNumberField.setSelection(cardNumberField.getText().length());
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

        final Button selectPayee = (Button) findViewById(R.id.selectPayee);
        selectPayee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog and new row views are built on every click, so the list shows the
                // payees saved at that moment.
                AlertDialog.Builder builder = new AlertDialog.Builder(Card_Cash_Flow.this);
                LayoutInflater inflater = LayoutInflater.from(Card_Cash_Flow.this);
                final ScrollView dialog = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                builder.setView(dialog);
                final ArrayList<Payee> payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);

                // With no card payees the dialog shows a single message row; otherwise a prompt
                // row heads one row per payee.
                if (payees.size() == 0) {
                    View v1 = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
                    TextView txtView = (TextView) v1.findViewById(R.id.text);
                    txtView.setText(R.string.no_card_payee);
                    // The header row's listener does nothing, so tapping it leaves the dialog open
                    // and the field unchanged.
                    txtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            return;
                        }
                    });
                    ((LinearLayout) dialog.getChildAt(0)).addView(v1);
                } else {
                    View v1 = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
                    TextView txtView = (TextView) v1.findViewById(R.id.text);
                    txtView.setText(R.string.choose_payee);
                    txtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            return;
                        }
                    });
                    ((LinearLayout) dialog.getChildAt(0)).addView(v1);
                    for (int n = 0; n < payees.size(); n++) {
                        View v2 = inflater.inflate(R.layout.component_chooser_dialog_child, null);
                        TextView txtView1 = (TextView) v2.findViewById(R.id.text);
                        // Copied into a final local so that each row's listener keeps its own
                        // payee's number.
                        final String payeeNumber = payees.get(n).getNumber();
                        txtView1.setText(payees.get(n).getNumber() + " " + payees.get(n).getName());
                        txtView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // setText re-enters the card watcher, which applies the same
                                // grouping rules to the chosen number as to typed input.
                                cardNumberField.setText(payeeNumber);
                                // payeeDialog is read when the row is tapped, after the
                                // builder.create() call below has assigned it.
                                payeeDialog.dismiss();
                            }
                        });
                        ((LinearLayout) dialog.getChildAt(0)).addView(v2);
                    }
                }
                payeeDialog = builder.create();
                payeeDialog.show();
            }
        });

        final Button Send = (Button) findViewById(R.id.buttonSend);
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] data = null;
                // The fill-all-fields error appears only when both fields are empty; an empty card
                // number with a PIN falls through to the 16-digit check and gets that error
                // instead.
                if (cardNumberField.getText().length() == 0
                        && passwordField.getText().length() == 0) {
                    MessageDialog message = new MessageDialog(
                            Card_Cash_Flow.this,
                            getString(R.string.error),
                            getString(R.string.fill_all_fields));
                    message.prepare();
                    message.show();
                } else {
                    String cardNumber = cardNumberField.getText().toString();
                    // Removes the dashes added by the watcher before validation, so
                    // "1234-5678-9012-3456-" is checked as 16 digits.
                    cardNumber = cardNumber.replace("-", "");
                    if (PersianText.isAllDigits(cardNumber) && cardNumber.length() == 16) {
                        // A PIN shorter than five characters is rejected before the card prefix is
                        // checked.
                        if (passwordField.getText().length() < 5) {
                            MessageDialog message = new MessageDialog(
                                    Card_Cash_Flow.this,
                                    getString(R.string.error),
                                    getString(R.string.fill_pin2));
                            message.prepare();
                            message.show();
                        } else if (AppConfig.matchesCardPrefix(cardNumber.substring(0, 6))) {
                            String password = passwordField.getText().toString();
                            PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder(
                                    Card_Cash_Flow.this);
                            // The request data is the fixed tag "cts", the dash-free card number
                            // and the PIN, in that order.
                            data = new String[]{"cts", cardNumber, password};
                            // Silent mode is set on the builder before buildRequest, which also
                            // receives this activity.
                            requestBuilder.setSilent(true);
                            requestBuilder.buildRequest(data, Card_Cash_Flow.this, true);
                        } else {
                            MessageDialog message = new MessageDialog(
                                    Card_Cash_Flow.this,
                                    getString(R.string.error),
                                    getString(R.string.card_does_not_belong_to_this_bank));
                            message.prepare();
                            message.show();
                        }
                    } else {
                        MessageDialog message = new MessageDialog(
                                Card_Cash_Flow.this,
                                getString(R.string.error),
                                getString(R.string.card_number_must_be_16_chars));
                        message.prepare();
                        message.show();
                    }
                }
            }
        });
    }

    /**
     * Gives the action bar one inbox menu entry that opens Inbox_Activity, plus a back control and
     * this screen's title.
     */
    private void setupActionBar() {
        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setMenu(new String[]{getString(R.string.inbox)}, new int[]{R.drawable.message2}, contentView);
        actionBar.setIntents(new Intent[]{new Intent(Card_Cash_Flow.this, Inbox_Activity.class)});
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setHeaderText(getString(R.string.card_Cash_Flow));
    }

    /**
     * Each tap on the help icon inflates a new overlay and appends it above the form; tapping the
     * overlay removes it and clears helpShown.
     */
    private void setupHelpOverlay() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Card_Cash_Flow.this.helpShown = true;
                Card_Cash_Flow.this.helpView = (LinearLayout) Card_Cash_Flow.this.getLayoutInflater().inflate(R.layout.help_card_balance, Card_Cash_Flow.this.rootLayout, false);
                Card_Cash_Flow.this.rootLayout.addView(Card_Cash_Flow.this.helpView, -1);
                Card_Cash_Flow.this.helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Card_Cash_Flow.this.rootLayout.removeView(Card_Cash_Flow.this.helpView);
                        Card_Cash_Flow.this.helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the overlay is shown removes the overlay and returns without calling super,
        // so this key press does not reach the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
