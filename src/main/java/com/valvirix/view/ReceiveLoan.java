/*
 * Requests a loan payment from one of the user's stored bank accounts. The accounts fill a
 * spinner, and a chooser dialog lists saved TASHILAT payees so that a tap copies a payee's number
 * into the loan field. On send, the loan number is normalized and checked: it must have 13 ASCII
 * digits, start with 6 and pass isValidAccountNumber, and the password must have 4 characters. The
 * checked values and the selected account's code then go to PaymentRequestBuilder. A help overlay
 * on rootLayout is closed by a tap or by the back key.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class ReceiveLoan extends BaseActivity {

  private ActionBar actionBar;
  /**
   * True while the help overlay is attached; onKeyDown uses it to close the overlay on back.
   */
  private boolean helpShown = false;
  private boolean hasChqRight = false;
  private String accNo = "";
  /**
   * Kept as a field because each payee row's listener, built before the dialog is created,
   * dismisses it when clicked.
   */
  private AlertDialog chooserDialog;
  private FrameLayout rootLayout;
  private RelativeLayout contentView;
  private LinearLayout helpView;

  private void initActionBar() {
    actionBar = (ActionBar) findViewById(R.id.actionBar);
    // The icons, menus and intents arrays are matched by index, so each menu entry needs an entry
    // at the same position in all three.
    int[] icons = { R.drawable.message2 };
    String[] menus = { getString(R.string.inbox) };
    actionBar.setMenu(menus, icons, contentView);
    Intent[] intents = { new Intent(this, Inbox_Activity.class) };
    actionBar.setIntents(intents);

    actionBar.setContext(this);
    actionBar.setActivity(this);

    actionBar.setBackState(true);
    actionBar.setHeaderText(getString(R.string.receive_loan));
  }

  private void initHelpIcon() {
    ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
    helpIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        helpShown = true;
        helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_loan_info, rootLayout, false);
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

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    rootLayout = new FrameLayout(this);
    contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_receive_loan, rootLayout, false);
    rootLayout.addView(contentView, -1);
    setContentView(rootLayout);

    initActionBar();
    initHelpIcon();

    new AppDatabase(this.getApplicationContext());
    final AppDatabase database = new AppDatabase(this.getApplicationContext());

    ArrayList<Account> accounts = database.getBankAccounts();

    // The spinner shows account numbers in the order getBankAccounts returns them, and the
    // selected text is later turned into an account code.
    String[] accountNames = new String[accounts.size()];
    int count = 0;
    for (Account account : accounts) {
      String name = account.getAccountNumber();

      accountNames[count] = name;
      count++;
    }

    final Spinner accountSpinner = (Spinner) findViewById(R.id.spinner2);

    FontArrayAdapter adapter = new FontArrayAdapter(ReceiveLoan.this,
        R.layout.spinner_item, accountNames);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    accountSpinner.setAdapter(adapter);

    final EditText tashilatEditText = (EditText) findViewById(R.id.tashilatEditText);

    Button selectPayee = (Button) findViewById(R.id.selectPayee);
    selectPayee.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(ReceiveLoan.this);
        LayoutInflater inflater = LayoutInflater.from(ReceiveLoan.this);
        ScrollView dialogLayout = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
        chooserDialogBuilder.setView(dialogLayout);
        // The payee list is read each time the button is tapped, so payees added elsewhere appear
        // the next time the dialog opens.
        ArrayList<Payee> payees = AppDatabase.getInstance(
            ReceiveLoan.this.getApplicationContext()).getPayeesByType(Payee.PayeeType.TASHILAT, "payeeName", 0);
        // With no payees, the dialog holds only a message row whose click does nothing.
        if (payees.size() == 0) {
          View child = inflater.inflate(
              R.layout.component_chooser_dialog_child_payees, null);
          TextView childView = (TextView) child.findViewById(R.id.text);
          childView.setText(R.string.no_tashilat_payee);
          childView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
          });
          ((LinearLayout) dialogLayout.getChildAt(0)).addView(child);
        } else {
          View child = inflater.inflate(
              R.layout.component_chooser_dialog_child_payees, null);
          TextView childView = (TextView) child.findViewById(R.id.text);
          childView.setText(R.string.choose_payee);
          // The header row gets a no-op listener, so tapping it neither fills the field nor closes
          // the dialog.
          childView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
          });
          ((LinearLayout) dialogLayout.getChildAt(0)).addView(child);
          for (int i = 0; i < payees.size(); i++) {
            View child1 = inflater.inflate(
                R.layout.component_chooser_dialog_child, null);
            TextView childView1 = (TextView) child1.findViewById(R.id.text);
            
            // Copied into a final local so each row's listener keeps its own payee's number.
            final String payeeNumber = payees.get(i).getNumber();
            
            childView1.setText(payees.get(i).getNumber() + " "
                + payees.get(i).getName());
            childView1.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                tashilatEditText.setText(payeeNumber);
                // Reads the field at click time, when it already holds the dialog created below.
                chooserDialog.dismiss();
              }
            });

            ((LinearLayout) dialogLayout.getChildAt(0)).addView(child1);
          }
        }

        chooserDialog = chooserDialogBuilder.create();
        chooserDialog.show();

      }

    });

    final EditText passwordEditText = (EditText) findViewById(R.id.editPassword);
    Button sendMoney = (Button) findViewById(R.id.button);
    sendMoney.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Reports only when both fields are empty; a single empty field is caught later by the
        // 13-digit check or the 4-character password check.
        if (tashilatEditText.getText().length() == 0 && passwordEditText.getText().length() == 0) {
          MessageDialog dialog = new MessageDialog(ReceiveLoan.this,
              getString(R.string.error), getString(R.string.fill_all_fields));
          dialog.prepare();
          dialog.show();
        } else {
          // Dashes are removed first, so a value such as 6-123-456-789-012 becomes 6123456789012.
          String destination = tashilatEditText.getText()
              .toString().replace("-", "");
          destination = PersianText.stripTrailingNote(destination);
          // Arabic-Indic digits are converted to ASCII only when every character is one, so a
          // value that mixes them with ASCII digits fails the digit check below.
          if(PersianText.isAllArabicIndicDigits(destination)){
        	  destination = PersianText.arabicDigitsToAscii(destination);
          }
          // Example: 6123456789012 has 13 ASCII digits and passes, while a value of 12 digits
          // shows the 13-character error.
          if (!PersianText.isAllDigits(destination)
              || destination.length() != 13) {
            MessageDialog dialog = new MessageDialog(ReceiveLoan.this,
                ReceiveLoan.this.getString(R.string.error),
                ReceiveLoan.this
                    .getString(R.string.facility_number_must_be_13_chars));
            dialog.prepare();
            dialog.show();
          } else if (!destination.startsWith("6")) {
            MessageDialog dialog = new MessageDialog(ReceiveLoan.this,
                ReceiveLoan.this.getString(R.string.error),
                ReceiveLoan.this
                    .getString(R.string.facility_number_must_be_start_with_6));
            dialog.prepare();
            dialog.show();
          } else if (passwordEditText.getText().length() != 4) {
            MessageDialog dialog = new MessageDialog(ReceiveLoan.this,
                getString(R.string.error),
                getString(R.string.passlenghtfa));
            dialog.prepare();
            dialog.show();
          } else {
            // Called with false, as on the payee screen, after the length and prefix checks have
            // passed.
            if (AccountNumbers.isValidAccountNumber(destination.toString(), false)) {
              PaymentRequestBuilder request = new PaymentRequestBuilder(ReceiveLoan.this);
              Object selectedAccount = accountSpinner.getSelectedItem();
              // A null selection, as happens when no bank account is stored, shows fill_all_fields
              // and returns without sending.
              if (selectedAccount == null) {
                MessageDialog dialog = new MessageDialog(ReceiveLoan.this,
                    getString(R.string.error), getString(R.string.fill_all_fields));
                dialog.prepare();
                dialog.show();
                return;
              }
              String accountName = selectedAccount.toString();
              String accountNo = "";

              // Maps the account number shown in the spinner to the code used in the request.
              accountNo = AccountUtils.getAccountCode(ReceiveLoan.this,accountName);
              // The fields are fixed in this order: the loi command, the loan number, the account
              // code, then the password.
              String[] realFields = new String[] {
                "loi",
                destination.toString(),
                accountNo,
                passwordEditText.getText().toString() };
              request.setSilent(true);
              request.buildRequest(realFields, ReceiveLoan.this, true);
            } else {
              MessageDialog dialog = new MessageDialog(ReceiveLoan.this,
                  getString(R.string.error),
                  getString(R.string.invalidLoanNo));
              dialog.prepare();
              dialog.show();
            }
          }
        }
      }
    });
  }


  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    boolean handled = false;
    // With the overlay open, back removes it and returns false; otherwise the base class handles
    // the key.
    if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
      rootLayout.removeView(helpView);
      helpShown = false;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

}
