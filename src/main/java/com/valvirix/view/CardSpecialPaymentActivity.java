/*
 * Builds the special-payment first step as a Card_Bill_Payment subclass. It overrides only three
 * hooks: the pageId value, the help overlay text and the action bar header. All other screen
 * behaviour comes from the parent class.
 */
package com.valvirix.view;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

/**
 * Special card payment screen. Reuses Card_Bill_Payment with its own type code, help text and header.
 */
public class CardSpecialPaymentActivity extends Card_Bill_Payment {

    @Override
    protected void setPageId() {
        // Sets the pageId field inherited from Card_Bill_Payment.
        pageId = "sp1"; // Special payment screen 1
    }

    @Override
    protected void setupHelpButton() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                // The bill-payment help layout is reused, with its text view replaced by the
                // special-payment help text before the overlay is added to rootLayout.
                helpView = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.help_bill_payment, rootLayout, false);
                ((TextView) helpView.findViewById(R.id.helpTextOfBillPayment))
                        .setText(getString(R.string.specialPaymentHelpText));
                rootLayout.addView(helpView, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                helpView.setOnClickListener(new OnClickListener() {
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
    protected void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] m = {R.drawable.message2};
        // The inbox menu is attached to the inherited stepLayout.
        actionBar.setMenu(new String[]{getString(R.string.inbox)}, m, stepLayout);
        actionBar.setIntents(new Intent[]{
                new Intent(CardSpecialPaymentActivity.this, Inbox_Activity.class)
        });
        actionBar.setHeaderText(getString(R.string.special_payment));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }
}
