/*
 * Wizard step for choosing SMS or GPRS as the connection type. The radio buttons start from the
 * saved type. On a click, SMS is saved at once and GPRS is saved at once if a GPRS key is already
 * stored; otherwise a confirm dialog sends an "int" request while the waiting layout is shown. A
 * receiver registered in a(...) and unregistered in n() calls A() when
 * AppState.ACTION_GPRS_ACTIVATED arrives, and awaitingResponse turns the action button into a
 * toggle back to the form.
 */
package com.valvirix.view.wizard.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.com.isc.core.AppState;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NetworkUtils;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;

import widget.Button;

public class ConnectionTypeStep extends org.priratra.wizardroid.e {

    /**
     * Set at the end of a(...) and used by the SMS branch and for registering and unregistering
     * the receiver.
     */
    Context context;
    private Button actionButton;
    private RadioGroup connectionGroup;
    private RadioButton smsButton, gprsButton;
    private boolean awaitingResponse;
    private ScrollView scrollView;
    private RelativeLayout waitingLayout;

    private BroadcastReceiver connectionReceiver;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_startup_wizard_step2, container, false);

        connectionGroup = (RadioGroup) view.findViewById(R.id.radio_group1);
        smsButton = (RadioButton) view.findViewById(R.id.sms);
        gprsButton = (RadioButton) view.findViewById(R.id.gprs);
        actionButton = (Button) view.findViewById(R.id.btn);
        scrollView = (ScrollView) view.findViewById(R.id.m_scroll);
        waitingLayout = (RelativeLayout) view.findViewById(R.id.waiting_for_response);

        actionButton.setText(R.string.button_connection_type);

        // connection type 1 is SMS, 2 is GPRS
        boolean isSMS = NetworkUtils.getConnectionType(view.getContext()) == 1;

        // Clearing first and then setting both buttons leaves exactly one checked; any saved type
        // other than 1 selects GPRS.
        connectionGroup.clearCheck();
        smsButton.setChecked(isSMS);
        gprsButton.setChecked(!isSMS);
        awaitingResponse = false;
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // While waiting, a click only restores the form and sends nothing.
                if (!awaitingResponse) {
                    if (connectionGroup.getCheckedRadioButtonId() == R.id.gprs) {
                        // An empty saved GPRS key leads to the confirm-and-send path, and any
                        // other key saves type 2 directly.
                        if ("".equalsIgnoreCase(NetworkUtils.getGprsKey(v.getContext()))) {
                                String message = String.format(a(R.string.connection_type_changed_gprs), a(R.string.gprs));
                                MessageDialog dialog = new MessageDialog(v.getContext(), a(R.string.connectionType), message);
                                dialog.setOnConfirmListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        PaymentRequestBuilder builder = new PaymentRequestBuilder(v.getContext());
                                        builder.setSilent(true);
                                        // The request is sent silently, and only if the user
                                        // confirms the dialog.
                                        builder.send(new String[]{"int"}, null, true, waitingLayout);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            // The waiting view appears as soon as the dialog is shown, before the
                            // user confirms, so cancelling the dialog still leaves the step
                            // waiting until the button is pressed again.
                            scrollView.setVisibility(View.GONE);
                            waitingLayout.setVisibility(View.VISIBLE);
                            actionButton.setText(R.string.button_repeat_action_text);
                            awaitingResponse = true;
                        } else {
                            NetworkUtils.setConnectionType(v.getContext(), 2);
                            A();
                        }
                    } else {
                        // Choosing SMS clears the GPRS key in both NetworkUtils and AppDatabase
                        // before saving type 1, so a later GPRS choice goes through the confirm
                        // dialog again.
                        NetworkUtils.setGprsKey(v.getContext(), "");
                        AppDatabase localSettings = new AppDatabase(context);
                        localSettings.deleteGprsKey();

                        NetworkUtils.setConnectionType(v.getContext(), 1);
                        A();
                    }
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.GONE);
                    actionButton.setText(R.string.button_connection_type);
                    awaitingResponse = false;
                }
            }
        });

        context = view.getContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppState.ACTION_GPRS_ACTIVATED);

        // A new receiver is registered each time the view is created; n() must unregister it to
        // keep registrations paired.
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                A();
            }
        };
        context.registerReceiver(connectionReceiver, intentFilter);

        return view;
    }

    @Override
    public void n() {
        super.n();

        context.unregisterReceiver(connectionReceiver);
    }

}
