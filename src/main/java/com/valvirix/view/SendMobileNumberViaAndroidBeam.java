/*
 * Offers this phone's mobile number to a nearby device over Android Beam. onCreate wraps the main
 * layout in a FrameLayout, shows the logo and sets up the action bar and help overlay. When an
 * adapter exists, it registers the activity as the NFC push callback, and the adapter then calls
 * createNdefMessage, which wraps the number from NetworkUtils in one MIME record. Without NFC a
 * toast is shown and nothing is registered. Back closes the help overlay before leaving.
 */
package com.valvirix.view;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.com.isc.util.ActionBar;
import com.com.isc.util.NetworkUtils;
import com.valvirix.ayandeh.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SendMobileNumberViaAndroidBeam extends BaseActivity implements NfcAdapter.CreateNdefMessageCallback {

    NfcAdapter nfcAdapter;
    /**
     * Tracks whether the help overlay is attached, so Back removes it first.
     */
    private boolean helpShown = false;
    private LinearLayout helpLayout;
    private FrameLayout container;
    private ActionBar actionBar;

    private void initActionBar() {
        // This layout's action bar has the id view, not the actionBar id used by the request
        // screens.
        actionBar = (ActionBar) this.findViewById(R.id.view);
        actionBar.setHeaderText(getApplicationContext().getString(R.string.sendMobileNumberViaAndroidBeam));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
    }

    private void setupHelpButton() {
        ImageView transferHelpButton = (ImageView) findViewById(R.id.help_icon);
        transferHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the request screens, this overlay keeps the layout's own text and sets no
                // description.
                helpShown = true;
                LayoutInflater li1 = getLayoutInflater();
                helpLayout = (LinearLayout) li1.inflate(R.layout.help_nfc, container, false);
                container.addView(helpLayout, ViewGroup.LayoutParams.MATCH_PARENT);

                helpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        container.removeView(helpLayout);
                        helpShown = false;
                    }
                });
            }
        });

    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // The payload is the phone's own mobile number as the app knows it.
        String text = NetworkUtils.getMobileNumber(this);
        // Its MIME type differs from the one RequestMoneyViaAndroidBeam sends, and the bytes use
        // the platform default charset.
        return new NdefMessage(new NdefRecord[]{NdefRecord.createMime("application/com.valvirix.view", text.getBytes())});
    }

    @Override
    public void onBackPressed() {
        if (helpShown) {
            container.removeView(helpLayout);
            helpShown = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = new FrameLayout(this);
        LayoutInflater li2 = getLayoutInflater();
        LinearLayout mainLayout = (LinearLayout) li2.inflate(R.layout.send_mobile_number_nfc, container, false);
        container.addView(mainLayout, ViewGroup.LayoutParams.MATCH_PARENT);
        // The FrameLayout root lets the help overlay stack over the main layout.
        setContentView(container);

        ImageView logoImageView = (ImageView) findViewById(R.id.logo);
        logoImageView.setImageResource(R.drawable.logo);
        logoImageView.setVisibility(View.VISIBLE);

        initActionBar();
        setupHelpButton();

        // getDefaultAdapter returns null on devices without NFC, and in that case only the toast
        // is shown.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Toast.makeText(this, getString(R.string.noNFCAvailable), Toast.LENGTH_SHORT).show();
        } else {
            nfcAdapter.setNdefPushMessageCallback(this, this);
        }
    }
}
