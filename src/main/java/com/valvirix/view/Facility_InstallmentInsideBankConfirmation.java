/*
 * Shows a confirmation screen for a facility installment payment, built from a string array in the
 * starting intent, and sends the payment request when the user confirms. onCreate copies the array
 * into fields, picks labels from the facility number's prefix, decides whether there is a current
 * installment, fills the text rows and wires the buttons. A watcher regroups the typed amount with
 * commas, and the OK handler strips them, checks amount and password, and passes an ordered array
 * to PaymentRequestBuilder. Cancel and a sent request both delete the stored inter-loan record,
 * and a help overlay can sit over the content.
 */
package com.valvirix.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.data.AccountUtils;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

public class Facility_InstallmentInsideBankConfirmation extends BaseActivity {

    private ActionBar actionBar;
    /**
     * Root that holds the inflated content as its first child, so the help overlay can be added
     * above it as a second child and removed later.
     */
    private FrameLayout rootLayout;
    private LinearLayout helpLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new FrameLayout(this);
        RelativeLayout contentLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_facility_confirm, rootLayout, false);
        rootLayout.addView(contentLayout, -1);
        setContentView(rootLayout);

        initActionBar();
        setupHelpButton();

        final Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Layout of the "message" array: 0 facility number, 1 installment amount, 2 date, 3 count
        // back, 4 total debt, 5 source account, 6 customer name, and an optional 7 last date. Entries 0 to 6
        // must be present. An eighth entry turns on the last-date row.
        String[] message = intent.getStringArrayExtra("message");
        // When extras exist, the array is indexed directly, so it must carry at least seven
        // entries.
        if (b != null) {
            int size = message.length;
            this.tashilatNo = message[0];
            this.installmentAmount = message[1];
            this.date = message[2];
            this.countBack = message[3];
            this.totalDebt = message[4];
            this.iban = message[5];
            this.customerName = message[6];
            if (message.length > 7) {
                this.lastDate = message[7];
            }
        }

        tashilatNoView = (TextView) findViewById(R.id.message1);
        amountView = (TextView) findViewById(R.id.message2);
        dateView = (TextView) findViewById(R.id.message3);
        messageView4 = (TextView) findViewById(R.id.message4);
        messageView5 = (TextView) findViewById(R.id.message5);
        messageView6 = (TextView) findViewById(R.id.message6);
        messageView7 = (TextView) findViewById(R.id.message7);
        lastDateView = (TextView) findViewById(R.id.facilityLastDate);
        amountLabelView = (TextView) findViewById(R.id.amount_Label);
        okButton = (Button) findViewById(R.id.btn_ok);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        amountEdit = (EditText) findViewById(R.id.account_amount);
        passwordEdit = (EditText) findViewById(R.id.account_password);
        // The facility type label comes from the first two digits of the facility number. The
        // prefixes tested are all distinct, so at most one branch matches, and an unlisted prefix
        // leaves the label empty. Prefix 66 also switches several labels below to their stage
        // wording.
        String facilityType = "";
        if (tashilatNo.startsWith("61")) {
            facilityType = "\u0642\u0631\u0636 \u0627\u0644\u062d\u0633\u0646\u0647";
        }
        if (tashilatNo.startsWith("62")) {
            facilityType = "\u062c\u0639\u0627\u0644\u0647";
        }
        if (tashilatNo.startsWith("63")) {
            facilityType = "\u0641\u0631\u0648\u0634 \u0627\u0642\u0633\u0627\u0637\u06cc";
        }
        if (tashilatNo.startsWith("64")) {
            facilityType = "\u0627\u062c\u0627\u0631\u0647 \u0628\u0647 \u0634\u0631\u0637 \u062a\u0645\u0644\u06cc\u06a9";
        }
        if (tashilatNo.startsWith("68")) {
            facilityType = "\u0645\u0631\u0627\u0628\u062d\u0647";
        }
        if (tashilatNo.startsWith("66")) {
            facilityType = "\u0645\u0634\u0627\u0631\u06a9\u062a \u0645\u062f\u0646\u06cc";
        }
        // There is no current installment when the trimmed installment is "0", the total debt is
        // not "0", and the date with its slashes removed parses to zero, e.g. "0000/00/00" becomes
        // 0. The date must therefore hold only digits and slashes, or Integer.valueOf throws.
        if (installmentAmount.trim().equals("0") && !totalDebt.equals("0") && Integer.valueOf(date.replaceAll("/", "")).intValue() == 0) {
            noInstallment = true;
        }
        // The amount field is kept and formatted unless this is a Harbor build with no current
        // installment. In that case the field and its label are hidden, because the OK handler
        // then pays the total debt without reading the field.
        if (!AppConfig.isHarbor() || !noInstallment) {
            this.amountEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String s2 = "";
                    if (Facility_InstallmentInsideBankConfirmation.this.amountEdit.getText().length() != 0) {
                        s2 = Facility_InstallmentInsideBankConfirmation.this.amountEdit.getText().toString();
                        // Text shorter than last time means a deletion. That clears
                        // amountFormatted, so regrouping can run again after a nine-digit amount
                        // had frozen it.
                        if (s2.length() < Facility_InstallmentInsideBankConfirmation.this.lastAmountText.length()) {
                            Facility_InstallmentInsideBankConfirmation.this.amountFormatted = false;
                        }
                        Facility_InstallmentInsideBankConfirmation.this.lastAmountText = s2;

                        // Re-insert thousands separators while the user types
                        if (s2.length() > 3
                                && !s2.substring(s2.length() - 4).startsWith(",")
                                && !Facility_InstallmentInsideBankConfirmation.this.amountFormatted) {
                            // Regrouping only runs when the fourth character from the end is not a
                            // comma, which also stops the setText below from regrouping again.
                            // Typing "1234" gives "1,234", and the nested call finds "," at that
                            // position and does nothing.
                            String originalString = s2.replaceAll(",", "");
                            int s2Length = originalString.length();
                            int counter = 0;
                            String formattedText = "";

                            // Characters are walked from the right, and a comma goes in front of
                            // every third digit that is not the leftmost one, so "1234567" becomes
                            // "1,234,567".
                            for (int i = s2Length; i > 0; i--) {
                                counter++;
                                formattedText = originalString.substring(i - 1, i) + formattedText;
                                if (originalString.length() != counter && counter % 3 == 0 && PersianText.isAllDigits(originalString.substring(i - 1, i))) {
                                    formattedText = "," + formattedText;
                                }
                            }
                            // A nine-digit result sets amountFormatted, so later typing is left
                            // ungrouped until a deletion clears it. Any other length keeps
                            // regrouping on.
                            if (counter == 9) {
                                Facility_InstallmentInsideBankConfirmation.this.amountFormatted = true;
                            } else {
                                Facility_InstallmentInsideBankConfirmation.this.amountFormatted = false;
                            }
                            Facility_InstallmentInsideBankConfirmation.this.amountEdit.setText(formattedText.toString());

                            // setText replaces the whole text, so the cursor is put back at the
                            // end for continued typing.
                            Facility_InstallmentInsideBankConfirmation.this.amountEdit.setSelection(Facility_InstallmentInsideBankConfirmation.this.amountEdit.getText().length());
                        }
                    }
                }
            });
        } else {
            this.amountLabelView.setVisibility(View.GONE);
            this.amountEdit.setVisibility(View.GONE);
        }
        String message20 = getString(R.string.facility_type) + " : " + facilityType;
        String message21 = getString(R.string.customer_name) + " : " + this.customerName;
        String message2 = getString(R.string.tashilat_no) + " : " + this.tashilatNo;
        // With no current installment, the second row shows the total debt under the annual fee
        // label, and the date, count-back and debt rows are hidden. The last-date row is not
        // touched on this path.
        if (noInstallment) {
            String message22 = getString(R.string.annual_loan_fee) + " : " + this.totalDebt;
            this.amountView.setText(message22);
            this.dateView.setVisibility(View.GONE);
            this.messageView4.setVisibility(View.GONE);
            this.messageView5.setVisibility(View.GONE);
        } else {
            String message22 = getString(R.string.mablagh_ghest_jari) + " : " + this.installmentAmount + " " + MessageCatalog.getMessage("rial");
            if (tashilatNo.startsWith("66")) {
                message22 = getString(R.string.mablagh_marhale_jari) + " : " + this.installmentAmount + " " + MessageCatalog.getMessage("rial");
            }
            // The last-date row only becomes visible when the intent supplied an eighth entry.
            if (this.lastDate != null) {
                this.lastDateView.setVisibility(View.VISIBLE);
                if (tashilatNo.startsWith("66")) {
                    this.lastDateView.setText(getString(R.string.facility_stage_Last_Date) + " : " + this.lastDate);
                } else {
                    this.lastDateView.setText(getString(R.string.facilityLastDate) + " : " + this.lastDate);
                }
            }
            // The date label uses the Willow or Maple wording first, then the stage wording for
            // prefix 66, then the generic one.
            String message23 = AppConfig.isWillow() || AppConfig.isMaple() ? getString(R.string.facility_date_ayandeh) + " : " + this.date :
                    tashilatNo.startsWith("66") ? getString(R.string.stage_date) + " : " + this.date :
                            getString(R.string.facility_date) + " : " + this.date;
            String message24 = getString(R.string.count_back_facility) + " : " + this.countBack;
            if (tashilatNo.startsWith("66")) {
                message24 = getString(R.string.count_back_stage) + " : " + this.countBack;
            }
            String message25 = getString(R.string.mablagh_bedehi) + " : " + this.totalDebt + " " + MessageCatalog.getMessage("rial");
            this.amountView.setText(message22);
            this.dateView.setText(message23);
            this.messageView4.setText(message24);
            this.messageView5.setText(message25);
        }
        this.messageView7.setText(message20);
        this.messageView6.setText(message21);
        this.tashilatNoView.setText(message2);

        // Cancel deletes the stored inter-loan record and then closes the activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDatabase db = new AppDatabase(getApplicationContext());
                db.deleteInterLoan();
                db.close();
                finish();
            }
        });
        this.messageView7.setVisibility(View.VISIBLE);
        this.messageView6.setVisibility(View.VISIBLE);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String seprateAmount = "";

                String payAmount = "";

                // debtParam starts as the displayed total debt. Its commas are only stripped when
                // the parameter array is built.
                String debtParam = Facility_InstallmentInsideBankConfirmation.this.totalDebt;

                // For a token-list brand with no installment, the whole total debt is paid.
                // The last request parameter then carries "999999999" instead of the real debt.
                // The password is still checked below.
                if (AppConfig.isHarbor() && Facility_InstallmentInsideBankConfirmation.this.noInstallment) {
                    payAmount = Facility_InstallmentInsideBankConfirmation.this.totalDebt;
                    seprateAmount = payAmount.replaceAll(",", "");
                    debtParam = "999999999";
                } else if (Facility_InstallmentInsideBankConfirmation.this.passwordEdit.getText().length() != 0 && Facility_InstallmentInsideBankConfirmation.this.amountEdit.getText().length() != 0) {
                    payAmount = Facility_InstallmentInsideBankConfirmation.this.amountEdit.getText().toString();
                    seprateAmount = payAmount.replaceAll(",", "");
                    if (Long.parseLong(seprateAmount) == 0) {
                        MessageDialog alert = new MessageDialog(Facility_InstallmentInsideBankConfirmation.this, Facility_InstallmentInsideBankConfirmation.this.getString(R.string.error), Facility_InstallmentInsideBankConfirmation.this.getString(R.string.enteredAmountCantBeZero));
                        alert.prepare();
                        alert.show();
                        return;
                    }
                    // The total debt is normalised with removeCommas before comparing. An amount
                    // above it is rejected.
                    if (Long.parseLong(seprateAmount) > Long.parseLong(PersianText.removeCommas(Facility_InstallmentInsideBankConfirmation.this.totalDebt))) {
                        MessageDialog alert = new MessageDialog(Facility_InstallmentInsideBankConfirmation.this, Facility_InstallmentInsideBankConfirmation.this.getString(R.string.error), Facility_InstallmentInsideBankConfirmation.this.getString(R.string.enteredAmountShouldBeSmallerOrEqualTotalDebt));
                        alert.prepare();
                        alert.show();
                        return;
                    }
                } else {
                    MessageDialog alert = new MessageDialog(Facility_InstallmentInsideBankConfirmation.this, Facility_InstallmentInsideBankConfirmation.this.getString(R.string.error), Facility_InstallmentInsideBankConfirmation.this.getString(R.string.fill_all_fields));
                    alert.prepare();
                    alert.show();
                    return;
                }

                // This check also covers the Harbor no-installment branch, which skipped the
                // password test above. The password must be exactly four characters, so an empty
                // one is rejected here.
                if (Facility_InstallmentInsideBankConfirmation.this.passwordEdit.getText().length() != 4) {
                    MessageDialog alert = new MessageDialog(Facility_InstallmentInsideBankConfirmation.this, Facility_InstallmentInsideBankConfirmation.this.getString(R.string.error), Facility_InstallmentInsideBankConfirmation.this.getString(R.string.passlenghtfa));
                    alert.prepare();
                    alert.show();
                } else {
                    PaymentRequestBuilder builder = new PaymentRequestBuilder(Facility_InstallmentInsideBankConfirmation.this);
                    // The installment amount field is stripped of commas here, while the request
                    // itself sends seprateAmount.
                    Facility_InstallmentInsideBankConfirmation.this.installmentAmount = PersianText.removeCommas(Facility_InstallmentInsideBankConfirmation.this.installmentAmount);
                    // Parameter order: request code, account code of the stored source account,
                    // facility number, password, amount without commas, total debt.
                    final String[] params = {"il2",
                            AccountUtils.getAccountCode(Facility_InstallmentInsideBankConfirmation.this, iban),
                            Facility_InstallmentInsideBankConfirmation.this.tashilatNo,
                            Facility_InstallmentInsideBankConfirmation.this.passwordEdit
                                    .getText().toString(), seprateAmount,
                            PersianText.removeCommas(debtParam)};

                    // The request is built silently against this activity. The inter-loan record
                    // is deleted right after buildRequest returns, and the activity stays open,
                    // unlike on cancel.
                    builder.setSilent(true);
                    builder.buildRequest(params, Facility_InstallmentInsideBankConfirmation.this, true);


                    AppDatabase db = new AppDatabase(getApplicationContext());
                    db.deleteInterLoan();
                    db.close();
                }
            }
        });
    }

    /**
     * While a help overlay is shown, back only removes it and is not passed to super.onKeyDown.
     * Otherwise the key is handled normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpLayout);
            helpShown = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    //////////////////////////////////////////////////////////////////////////
    private void initActionBar() {
        // The action bar view lives in the inflated content, so this must run after
        // setContentView.
        actionBar = (ActionBar) findViewById(R.id.view);

        actionBar.setHeaderText(getString(R.string.facility_installment_inside_bank_confirmation));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
    }

    /**
     * Each tap on the help icon inflates a new overlay and adds it above the content in
     * rootLayout. Tapping the overlay removes it and clears helpShown, so back returns to normal
     * handling.
     */
    private void setupHelpButton() {
        final ImageView helpButton = (ImageView) findViewById(R.id.help_icon);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpLayout = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.help_installment_step2, rootLayout, false);
                rootLayout.addView(helpLayout, -1);
                helpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootLayout.removeView(helpLayout);
                        helpShown = false;
                    }
                });
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    final Context context = this;
    /**
     * True while a help overlay is attached. onKeyDown reads it to decide whether back closes the
     * overlay.
     */
    private boolean helpShown = false;
    /**
     * Values copied from the intent's message array. totalDebt and installmentAmount may contain
     * comma separators, which are removed before numeric use.
     */
    String date;
    String countBack;
    String totalDebt;
    String installmentAmount;
    String tashilatNo;
    String iban;
    String customerName;
    String lastDate;
    TextView dateView;
    TextView tashilatNoView;
    TextView messageView6;
    TextView messageView7;
    TextView messageView5;
    TextView messageView4;
    TextView lastDateView;
    TextView amountView;
    TextView amountLabelView;
    EditText amountEdit;
    EditText passwordEdit;
    /**
     * Set after a nine-digit amount is grouped, to stop further regrouping. It is cleared on a
     * deletion or when any other length is regrouped.
     */
    private boolean amountFormatted = false;
    Button okButton;
    /**
     * Set in onCreate when there is no current installment. It decides which rows show, whether
     * the amount field exists, and which OK branch runs.
     */
    private boolean noInstallment = false;
    /**
     * Previous amount text, compared by length to detect deletions.
     */
    private String lastAmountText = "";
}
