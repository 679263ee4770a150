/*
 * Builds a screen for sending money from one of the user's own accounts to a 16-digit card number.
 * onCreate fills the source spinner from the stored bank accounts and attaches a dash-grouping
 * watcher to the card field and a comma-grouping watcher to the amount field. It also wires a
 * payee chooser that lists saved card payees and copies a picked number into the card field.
 * Pressing send needs validateForm to pass and a source to be selected. The card number is then
 * normalised and passed, with the source account code and the plain amount, to
 * PaymentRequestBuilder, while a help overlay in rootLayout closes on tap or back.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.data.AccountUtils;
import com.com.isc.entity.Account;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Transfer_to_Card extends BaseActivity {

    /**
     * True while helpView is attached to rootLayout; onKeyDown uses it to let back close the
     * overlay.
     */
    private boolean helpShown = false;
    private LinearLayout helpView;
    private EditText cardNumberEditText;
    private EditText amountEditText;
    /**
     * Set by the card watcher when the dash-free number reaches exactly 16 characters; further
     * growth is not regrouped until a deletion clears it.
     */
    private boolean isInputFormatted = false;
    /**
     * The card text the card watcher saw last, used to detect deletions.
     */
    private String oldCardNumber = "";
    private RelativeLayout contentView;
    private FrameLayout rootLayout;
    /**
     * Holds the payee chooser currently shown so a payee row can dismiss it; each opening of the
     * chooser replaces it.
     */
    private AlertDialog chooseSrcDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content sits in a plain FrameLayout so the help overlay can be appended above it;
        // index -1 adds at the end.
        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_transfer_to_card, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        // Only account numbers go into the spinner; with no stored accounts there is no selection,
        // and the send handler then does nothing.
        ArrayList<Account> accountArray = (new AppDatabase(getApplicationContext())).getBankAccounts();
        String[] items = new String[accountArray.size()];
        int i = 0;
        for (Account item : accountArray) {
            items[i] = item.getAccountNumber();
            i++;
        }
        final Spinner spinner = (Spinner) findViewById(R.id.spinner2);
        FontArrayAdapter dataAdapter = new FontArrayAdapter(this, R.layout.spinner_item, items);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        IntentFilter filter = new IntentFilter("TransferToCard");
        filter.addAction("bal");

        setupActionBar();
        setupHelpIcon();

        cardNumberEditText = (EditText) findViewById(R.id.cardEditText);

        // Inserts a dash after every fourth digit, e.g. typing "1234" shows "1234-" and 16 digits
        // show "1234-5678-9012-3456-". The amount watcher keeps its own state, so editing the
        // amount does not change the state this watcher starts from.
        cardNumberEditText.addTextChangedListener(new TextWatcher() {
            private String temp;
            // Recomputed on every change; true makes this pass leave the text as typed.
            boolean decrease = false;

            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (cardNumberEditText.getText().length() != 0) {

                    temp = cardNumberEditText.getText().toString();

                    // check if text decreased or increased
                    if (temp.length() < oldCardNumber.length()) {
                        // A deletion that leaves fewer than 16 characters, or a backspace, which
                        // inserts nothing, skips regrouping, so a
                        // dash can be removed without being added straight back. For example,
                        // "1234-" shortened to "1234" stays as typed.
                        if (temp.length() < 16 || count == 0)
                            decrease = true;
                        else
                            decrease = false;
                        isInputFormatted = false;
                    } else
                        decrease = false;

                    oldCardNumber = temp;

                    // For digit input, setText below re-enters this watcher with text ending in a
                    // dash, so this test keeps the second pass from regrouping again.
                    if (!(temp.substring(temp.length() - 1)
                            .equals("-"))) {
                        if (!isInputFormatted && !decrease) {
                            temp = temp.replace("-", "");
                            StringBuffer groupedCard = new StringBuffer();

                            int j = 0;

                            // Grouping runs only when the dash-free length is a multiple of four:
                            // 12345 is left as typed, while 1234-5678 becomes 1234-5678-.
                            if (temp.length() % 4 != 0) {
                                return;
                            }

                            // Copies each character in turn and, after every fourth one, appends a
                            // dash if that character passes PersianText.isAllDigits.
                            for (int i = 0; i < temp.length(); i++) {
                                j++;
                                groupedCard.append(temp.substring(i, i + 1));

                                if (j % 4 == 0) {
                                    if (PersianText.isAllDigits(temp.substring(i,
                                            i + 1)))
                                        groupedCard.append("-");
                                }

                            }
                            // j equals the dash-free length, so only exactly 16 characters set the
                            // flag that stops regrouping for further input.
                            if (j == 16)
                                isInputFormatted = true;
                            else
                                isInputFormatted = false;

                            cardNumberEditText.setText(groupedCard.toString());
                            // The cursor is moved after the last character so typing continues at
                            // the end of the regrouped text.
                            cardNumberEditText.setSelection(cardNumberEditText.getText().length());

                        }
                    }

                }
            }
        });

        Button selectPayee = (Button) findViewById(R.id.selectPayee);
        // Every tap builds a new chooser dialog from component_chooser_dialog. Rows are added to
        // its first child, so that child must be a LinearLayout.
        selectPayee.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {


                                               AlertDialog.Builder builder =
                                                       new AlertDialog.Builder(Transfer_to_Card.this);
                                               LayoutInflater factory = LayoutInflater.from(Transfer_to_Card.this);
                                               final ScrollView chooseCardDialog = (ScrollView) factory.inflate(
                                                               R.layout.component_chooser_dialog, null);
                                               builder.setView(chooseCardDialog);
                                               // Only CARD payees are requested from the shared
                                               // AppDatabase instance.
                                               final ArrayList<Payee> payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);

                                               // With no card payees the dialog shows a single
                                               // no_card_payee row whose click does nothing.
                                               // Otherwise an equally inert choose_payee header row
                                               // comes before one row per payee.
                                               if (payees.size() == 0) {
                                                   final View dateLayout = factory.inflate(
                                                           R.layout.component_chooser_dialog_child_payees, null);
                                                   TextView text = (TextView) dateLayout.findViewById(R.id.text);
                                                   text.setText(R.string.no_card_payee);
                                                   text.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                       }
                                                   });
                                                   ((LinearLayout) chooseCardDialog.getChildAt(0))
                                                           .addView(dateLayout);
                                               } else {
                                                   final View dateLayout = factory.inflate(
                                                           R.layout.component_chooser_dialog_child_payees, null);
                                                   TextView text = (TextView) dateLayout.findViewById(R.id.text);
                                                   text.setText(R.string.choose_payee);
                                                   text.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                       }
                                                   });
                                                   ((LinearLayout) chooseCardDialog.getChildAt(0))
                                                           .addView(dateLayout);

                                                   for (int i = 0; i < payees.size(); i++) {
                                                       final View dateLayout2 = factory.inflate(
                                                               R.layout.component_chooser_dialog_child, null);
                                                       TextView text2 = (TextView) dateLayout2.findViewById(R.id.text);
                                                       // The row displays the number and then the name, but
                                                       // only the number is captured for the click; the
                                                       // variable called name holds that number.
                                                       final String name = payees.get(i).getNumber();

                                                       text2.setText(payees.get(i).getNumber() + " " + payees.get(i).getName());

                                                       text2.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               // setText passes the chosen number through the card
                                                               // watcher just like typed text, and then the chooser
                                                               // closes.
                                                               cardNumberEditText.setText(name);
                                                               chooseSrcDialog.dismiss();
                                                           }
                                                       });
                                                       ((LinearLayout) chooseCardDialog.getChildAt(0))
                                                               .addView(dateLayout2);
                                                   }
                                               }


                                               // The row listeners read this field only when
                                               // clicked, and by then it holds the dialog created
                                               // here.
                                               chooseSrcDialog = builder.create();
                                               chooseSrcDialog.show();
                                           }
                                       }

        );


        amountEditText = (EditText) findViewById(R.id.editTextAmount);


        // Groups the amount with commas every three digits from the right. Working from the end of
        // the comma-free text, a comma goes before every third character except the first, so
        // 1234567 goes 567, ,567, 4,567 and on to 1,234,567.
        amountEditText.addTextChangedListener(new TextWatcher() {
            private String temp;
            private String oldAmount = "";
            private boolean amountFormatted = false;

            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (amountEditText.getText().length() != 0) {

                    temp = amountEditText.getText().toString();

                    // Here oldAmount holds the amount text last seen; a shorter
                    // text re-enables regrouping.
                    if (temp.length() < oldAmount.length()) {
                        // Shortening the text lets grouping resume even after the nine-character
                        // cap was hit.
                        amountFormatted = false;
                    }

                    oldAmount = temp;

                    if (temp.length() > 3) {
                        // Skipped when the fourth character from the end is a comma, as in 1,234
                        // right after a regroup; this ends the re-entry that setText below causes.
                        if (!(temp.substring(temp.length() - 4).startsWith(","))) {
                            if (!amountFormatted) {
                                temp = temp.replace(",", "");
                                int i;
                                int j = 0;
                                String groupedAmount = "";
                                for (i = temp.length(); i > 0; i--) {
                                    j++;
                                    groupedAmount = temp.substring(i - 1, i) + groupedAmount;

                                    // The digit test applies to the character just prepended, so a
                                    // non-digit at a group boundary gets no comma before it.
                                    if (temp.length() != j)
                                        if (j % 3 == 0)
                                            if (PersianText.isAllDigits(temp.substring(i - 1, i)))
                                                groupedAmount = "," + groupedAmount;
                                }

                                // At exactly nine comma-free characters, e.g. 123,456,789,
                                // regrouping stops until the text shrinks, so a tenth digit is
                                // appended ungrouped.
                                if (j == 9)
                                    amountFormatted = true;
                                else
                                    amountFormatted = false;

                                amountEditText.setText(groupedAmount.toString());
                                // The cursor is put back at the end of the regrouped amount.
                                amountEditText.setSelection(amountEditText.getText().length());

                            }
                        }
                    }
                }
            }
        });


        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm does not check the spinner, so the selection is tested here before
                // getAccountCode dereferences it. A null selection makes the tap do nothing and
                // show no message.
                if (validateForm() && spinner.getSelectedItem() != null) {
                    String sourceAccount = AccountUtils.getAccountCode(Transfer_to_Card.this, spinner.getSelectedItem().toString());
                    PaymentRequestBuilder builder = new PaymentRequestBuilder(Transfer_to_Card.this);
                    // Dashes from the display grouping are removed. The number then goes through
                    // PersianText.stripTrailingNote and, when isAllArabicIndicDigits reports it,
                    // PersianText.arabicDigitsToAscii.
                    String cardNumber = PersianText.stripTrailingNote(cardNumberEditText.getText().toString().replace("-", ""));
                    if (PersianText.isAllArabicIndicDigits(cardNumber))
                        cardNumber = PersianText.arabicDigitsToAscii(cardNumber);

                    // Order as passed to buildRequest: the ct1 tag, source account code,
                    // normalised card number, and the amount without commas, e.g. 2,500,000 sent
                    // as 2500000.
                    String[] params = new String[]{
                            "ct1",
                            sourceAccount,
                            cardNumber,
                            amountEditText.getText().toString().replace(",", "")
                    };

                    builder.setSilent(true);
                    builder.buildRequest(params, Transfer_to_Card.this, true);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help overlay is up, back only closes it and super is skipped, so the screen
        // stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the first failing check shows a dialog and returns false. The empty test needs both
     * fields blank. A blank card with an amount therefore lands on the 16-digit check, and a blank
     * amount with a valid card lands on insert_amount.
     */
    private boolean validateForm() {
        boolean isValid = true;

        if (this.amountEditText.getText().length() == 0 && this.cardNumberEditText.getText().length() == 0) {
            MessageDialog errorDialog = new MessageDialog(
                    Transfer_to_Card.this,
                    getString(R.string.error),
                    getString(R.string.fill_all_fields)
            );
            errorDialog.prepare();
            errorDialog.show();
            isValid = false;
        } else {
            // Dashes added by the card watcher are removed, so 1234-5678-9012-3456- counts as 16
            // digits.
            String cardNumber = this.cardNumberEditText.getText().toString().replace("-", "");

            if (!PersianText.isAllDigits(cardNumber) || cardNumber.length() != 16) {
                MessageDialog cardLengthDialog = new MessageDialog(
                        Transfer_to_Card.this,
                        getString(R.string.error),
                        getString(R.string.card_number_must_be_16_chars)
                );
                cardLengthDialog.prepare();
                cardLengthDialog.show();
                isValid = false;
            } else if (!AppConfig.matchesCardPrefix(cardNumber.substring(0, 6))) {
                MessageDialog cardMismatchDialog = new MessageDialog(
                        Transfer_to_Card.this,
                        getString(R.string.error),
                        getString(R.string.card_does_not_belong_to_this_bank)
                );
                cardMismatchDialog.prepare();
                cardMismatchDialog.show();
                isValid = false;
            } else if (this.amountEditText.getText().length() < 1) {
                MessageDialog errorDialog = new MessageDialog(
                        Transfer_to_Card.this,
                        getString(R.string.error),
                        getString(R.string.insert_amount)
                );
                errorDialog.prepare();
                errorDialog.show();
                isValid = false;
            } else if (this.amountEditText.getText().toString().replace(",", "").startsWith("0")) {
                MessageDialog zeroDialog = new MessageDialog(
                        Transfer_to_Card.this,
                        getString(R.string.error),
                        getString(R.string.enteredAmountCantBeZero)
                );
                zeroDialog.prepare();
                zeroDialog.show();
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Adds a single inbox menu entry. menuIntents is sized from menuLabels and filled by index, so
     * labels, icons and intents must stay aligned if entries are added.
     */
    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] menuIcons = new int[]{R.drawable.message2};
        String[] menuLabels = new String[]{getString(R.string.inbox)};
        actionBar.setMenu(menuLabels, menuIcons, contentView);

        Intent[] menuIntents = new Intent[menuLabels.length];
        menuIntents[0] = new Intent(this, Inbox_Activity.class);
        actionBar.setIntents(menuIntents);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setHeaderText(getString(R.string.transfer_to_card));
    }

    /**
     * Each tap inflates a new help layout and appends it over the content in rootLayout. Tapping
     * it, or pressing back, removes it and clears helpShown.
     */
    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_transfer_to_card, rootLayout, false);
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
}
