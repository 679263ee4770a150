/*
 * Shows a form for a card number and a PIN, with an optional choice between first and second PIN,
 * formats the card number with dashes while typing, and lets the user fill it from saved card
 * payees. On send it validates the input and hands it to PaymentRequestBuilder as a silent request
 * tagged "lca". AppConfig.hasPinTypeChoice() decides whether the PIN choice is shown; the send
 * validation and the help overlay read it again, so all three follow the same setting. The card
 * watcher, the payee dialog and the send button share cardNumberField, and the watcher keeps its
 * state in cardComplete and previousCardText. A help overlay is stacked on a FrameLayout root
 * above the form and is removed by tapping it.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Card_Missing_Report extends BaseActivity {

    /**
     * Outer frame that holds the form and, while help is shown, the overlay placed above it.
     */
    private FrameLayout rootLayout;
    private LinearLayout helpView;
    private RelativeLayout contentView;
    private Button sendButton;
    private EditText cardNumberField;
    private AlertDialog payeeDialog;
    private TextView pinTypeLabel;
    /**
     * True only while the help overlay is attached to rootLayout.
     */
    private boolean helpShown = false;
    /**
     * Set when the watcher has produced a dashed 16-digit number; while it is true, insertions are
     * not regrouped, and any shortening of the text clears it.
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
        // then appended to the frame as its bottom child.
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_card_block, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        // Looked up here, but its click listener is attached only at the end of onCreate, after
        // the PIN field is found.
        sendButton = (Button) findViewById(R.id.buttonSend);

        setupActionBar();
        setupHelpOverlay();

        pinTypeLabel = (TextView) findViewById(R.id.textViewCardPinType);
        // Without a PIN type choice the label and the radio group are hidden, and send applies
        // only the rule of at least five PIN characters.
        if (!AppConfig.hasPinTypeChoice()) {
            pinTypeLabel.setVisibility(View.GONE);
            RadioGroup pinSelector = (RadioGroup) findViewById(R.id.radios);
            pinSelector.setVisibility(View.GONE);
        } else {
            RadioGroup pinSelector = (RadioGroup) findViewById(R.id.radios);
            // Switching radio buttons only changes the textView2 label between first and second
            // PIN text; whatever is already typed in the PIN field is kept.
            pinSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                    // Only the first_pin and second_pin ids change the label; any other checked id
                    // leaves it as it was.
                    if ((checkedId == R.id.first_pin) && checkedRadioButton.isChecked()) {
                        TextView textView = (TextView) findViewById(R.id.textView2);
                        textView.setText(R.string.firstPass);
                    } else if ((checkedId == R.id.second_pin) && checkedRadioButton.isChecked()) {
                        TextView textView = (TextView) findViewById(R.id.textView2);
                        textView.setText(R.string.secondPass);
                    }
                }
            });
        }
        cardNumberField = (EditText) findViewById(R.id.cardEditText);
        // Regrouping calls setText on the same field, which re-enters this method; the re-entered
        // text ends in a dash and is left unchanged, which ends the recursion.
        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, which also keeps the substring(length - 1) call below
                // from failing.
                if (cardNumberField.getText().length() != 0) {
                    boolean deleting = false;
                    String cardText = cardNumberField.getText().toString();
                    // A shorter text means a deletion. Below 16 characters, or when nothing was
                    // inserted (a backspace), deleting skips reformatting so an erased dash is not
                    // re-added at once. Any deletion also clears cardComplete.
                    if (cardText.length() < previousCardText.length()) {
                        if (cardText.length() < 16 || count == 0)
                            deleting = true;
                        else
                            deleting = false;
                        cardComplete = false;
                    } else
                        deleting = false;
                    previousCardText = cardText;
                    // Text ending in a dash is skipped, which covers both the re-entered call and
                    // a dash the user typed.
                    if (!cardText.substring(cardText.length() - 1).equals("-") && !cardComplete && !deleting) {
                        // Dashes are stripped before regrouping. For example, typing the 16th
                        // digit into "1234-5678-9012-345" gives 16 digits, which become
                        // "1234-5678-9012-3456-" with cardComplete set.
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
                                // a digit.
                                if (arrange % 4 == 0)
                                    if (PersianText.isAllDigits(cardText.substring(a, a + 1)))
                                        number.append("-");
                                a++;
                            }
                            // Only a full run of 16 characters marks completion; after that,
                            // insertions are not regrouped until the text gets shorter.
                            if (arrange == 16)
                                cardComplete = true;
                            else
                                cardComplete = false;
                            cardNumberField.setText(number.toString());
                            // Moves the cursor after the last character so typing continues at the
                            // end.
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
                // A new dialog and new rows are built on every click, so the list shows the payees
                // saved at that moment.
                AlertDialog.Builder builder = new AlertDialog.Builder(Card_Missing_Report.this);
                LayoutInflater inflater = LayoutInflater.from(Card_Missing_Report.this);
                final ScrollView dialog = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                builder.setView(dialog);
                final ArrayList<Payee> payees = AppDatabase.getInstance(
                        getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);

                // With no card payees a single message row is shown; otherwise a prompt row heads
                // one row per payee.
                if (payees.size() == 0) {
                    View v1 = inflater.inflate(R.layout.component_chooser_dialog_child_payees,
                            null);
                    TextView txtView = (TextView) v1.findViewById(R.id.text);
                    txtView.setText(R.string.no_card_payee);
                    // The header row's listener does nothing, so tapping it leaves the dialog
                    // open.
                    txtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            return;
                        }
                    });
                    ((LinearLayout) dialog.getChildAt(0)).addView(v1);
                } else {
                    View v1 = inflater.inflate(R.layout.component_chooser_dialog_child_payees,
                            null);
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
                                // setText re-enters the card watcher, which groups the chosen
                                // number under the same rules as typed input.
                                cardNumberField.setText(payeeNumber);
                                // payeeDialog is read when the row is tapped, after
                                // builder.create() below has assigned it.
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

        final EditText passwordField = (EditText) findViewById(R.id.editText_Password);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] data = null;
                // The fill-all-fields error appears only when both fields are empty; an empty card
                // number with a PIN falls through to the 16-digit check and gets that error
                // instead.
                if (cardNumberField.getText().length() == 0
                        && passwordField.getText().length() == 0) {
                    MessageDialog message = new MessageDialog(
                            Card_Missing_Report.this,
                            getString(R.string.error),
                            getString(R.string.fill_all_fields));
                    message.prepare();
                    message.show();
                } else {
                    // Removes the watcher's dashes, so "1234-5678-9012-3456-" is validated as 16
                    // digits.
                    String cardNumber = (cardNumberField.getText().toString()).replace("-",
                            "");
                    if (PersianText.isAllDigits(cardNumber) && cardNumber.length() == 16) {
                        // PIN length rules: with no type choice, at least five characters; with a
                        // choice, exactly four when the first PIN is selected and at least five
                        // otherwise. For example, a four-character PIN passes only when the first
                        // PIN is selected.
                        if (!AppConfig.hasPinTypeChoice()) {
                            if (passwordField.getText().length() < 5) {
                                MessageDialog message = new MessageDialog(
                                        Card_Missing_Report.this,
                                        getString(R.string.error),
                                        getString(R.string.fill_pin2));
                                message.prepare();
                                message.show();
                                // Each PIN error returns from onClick, so the prefix check and the
                                // request below run only after the PIN passes.
                                return;
                            }
                        } else {
                            RadioGroup radioGroup = (RadioGroup) Card_Missing_Report.this
                                    .findViewById(R.id.radios);
                            // Only the first_pin button is inspected; any other state, including
                            // no selection, takes the five-character rule.
                            RadioButton radioButton = (RadioButton) radioGroup
                                    .findViewById(R.id.first_pin);
                            if (radioButton.isChecked()) {
                                if (passwordField.getText().length() != 4) {
                                    MessageDialog message = new MessageDialog(
                                            Card_Missing_Report.this,
                                            getString(R.string.error),
                                            getString(R.string.fill_pin1));
                                    message.prepare();
                                    message.show();
                                    return;
                                }
                            } else {
                                if (passwordField.getText().length() < 5) {
                                    MessageDialog message = new MessageDialog(
                                            Card_Missing_Report.this,
                                            getString(R.string.error),
                                            getString(R.string.fill_pin2));
                                    message.prepare();
                                    message.show();
                                    return;
                                }
                            }

                        }
                        // The first six digits must satisfy AppConfig.matchesCardPrefix before any
                        // request is built.
                        if (!AppConfig.matchesCardPrefix(cardNumber.substring(0, 6))) {
                            MessageDialog message = new MessageDialog(
                                    Card_Missing_Report.this,
                                    getString(R.string.error),
                                    getString(R.string.card_does_not_belong_to_this_bank));
                            message.prepare();
                            message.show();
                        } else {
                            PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder(
                                    Card_Missing_Report.this);
                            // The request data is the fixed tag "lca", the dash-free card number
                            // and the PIN text, in that order.
                            data = new String[]{"lca", cardNumber,
                                    passwordField.getText().toString()};
                            // Silent mode is set on the builder before buildRequest, which also
                            // receives this activity.
                            requestBuilder.setSilent(true);
                            requestBuilder.buildRequest(data, Card_Missing_Report.this, true);
                        }
                    } else {
                        MessageDialog message = new MessageDialog(
                                Card_Missing_Report.this,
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
     * Gives the action bar one inbox entry that opens Inbox_Activity, plus a back control and this
     * screen's title.
     */
    private void setupActionBar() {
        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setMenu(new String[]{getString(R.string.inbox)}, new int[]{R.drawable.message2}, contentView);
        actionBar.setIntents(new Intent[]{new Intent(Card_Missing_Report.this, Inbox_Activity.class)});
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setHeaderText(getString(R.string.cardMissingReport));
    }

    private void setupHelpOverlay() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        // Each tap inflates a new overlay and appends it above the form; tapping the overlay
        // removes it and clears helpShown.
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Card_Missing_Report.this.helpShown = true;
                Card_Missing_Report.this.helpView = (LinearLayout) Card_Missing_Report.this.getLayoutInflater().inflate(R.layout.help_card_balance, Card_Missing_Report.this.rootLayout, false);
                Card_Missing_Report.this.rootLayout.addView(Card_Missing_Report.this.helpView, -1);
                // With a PIN choice, the overlay's first-PIN description is filled in; the
                // activity-wide findViewById can reach it because the overlay was just added to
                // rootLayout, which is the content view.
                if (AppConfig.hasPinTypeChoice()) {
                    TextView descView = (TextView) Card_Missing_Report.this.findViewById(R.id.firstPinDesc);
                    descView.setText(R.string.pin_1_description);
                }
                Card_Missing_Report.this.helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Card_Missing_Report.this.rootLayout.removeView(Card_Missing_Report.this.helpView);
                        Card_Missing_Report.this.helpShown = false;
                    }
                });
            }
        });
    }

}
