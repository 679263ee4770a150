/*
 * Collects a password and the text of the spinnerAcountList field and hands them to
 * PaymentRequestBuilder as an srp request. onCreate wraps the layout in a FrameLayout so a help
 * overlay can be stacked over it, configures the action bar without an options menu, and wires the
 * send button. The help icon handler and onKeyDown share helpShown to show and remove that
 * overlay.
 */
package com.valvirix.view;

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
import android.widget.Toast;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

public class Notification_Move_to_Sim extends BaseActivity {
    private boolean helpShown = false;
    private LinearLayout helpView;
    private FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        RelativeLayout rootLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_notification_move_to_current_sim, container, false);
        // Index -1 appends the layout after any existing children; the help overlay added later
        // therefore draws above it.
        container.addView(rootLayout, -1);
        setContentView(container);

        setupActionBar();
        this.setupHelpIcon();

        Button btnSend = (Button) findViewById(R.id.btnSend);
        final EditText txtPassword = (EditText) findViewById(R.id.editTextPassword);
        final EditText sourceSrp = (EditText) findViewById(R.id.spinnerAcountList);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String txtP = txtPassword.getText().toString();
                String txtSrpP = sourceSrp.getText().toString();

                // Nothing is sent unless both inputs are long enough: at least 4 characters of
                // password and at least 13 in the other field, so a 12-character entry shows the
                // toast instead.
                if (txtP.length() >= 4 && txtSrpP.length() >= 13) {
                    // The order is fixed: the literal srp, then the field text, then the password.
                    String params[] = new String[3];

                    params[0] = "srp";
                    params[1] = txtSrpP;
                    params[2] = txtP;

                    PaymentRequestBuilder req = new PaymentRequestBuilder(Notification_Move_to_Sim.this);
                    req.buildRequest(params, Notification_Move_to_Sim.this, true);

                } else
                    Toast.makeText(getApplicationContext(), "Please correct your input", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Back navigation is enabled and the options menu is turned off, since this screen passes no
     * menu entries.
     */
    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.view);
        actionBar.setHeaderText(getApplicationContext().getString(R.string.transferService));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
    }
    private void setupHelpIcon() {
        final ImageView helpImage = (ImageView) findViewById(R.id.help_icon);
        helpImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpShown = true;
                LayoutInflater li = getLayoutInflater();
                // Each tap inflates a fresh overlay from help_account_balance and stacks it over
                // the layout; tapping anywhere on it removes it.
                helpView = (LinearLayout) li.inflate(R.layout.help_account_balance, container, false);
                container.addView(helpView, FrameLayout.LayoutParams.MATCH_PARENT);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });

    }

    /**
     * With the overlay shown, back removes it and returns false without calling the superclass, so
     * the activity stays open; any other key, or back with no overlay, gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            container.removeView(helpView);
            helpShown = false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
