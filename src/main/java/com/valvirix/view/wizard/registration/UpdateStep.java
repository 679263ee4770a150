/*
 * Wizard step that can send an "lif" request and moves on either by its next button or when
 * AppState.ACTION_ACCOUNTS_UPDATED is broadcast. The update button toggles between sending the
 * request with the waiting layout shown and returning to the form, tracked by awaitingResponse.
 * The receiver is registered in a(...) and unregistered in n().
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.com.isc.core.AppState;
import com.com.isc.model.PaymentRequestBuilder;
import com.valvirix.ayandeh.R;

public class UpdateStep extends org.priratra.wizardroid.e {

    Context context;
    private Button updateButton;
    private Button nextButton;
    private boolean awaitingResponse;
    private ScrollView scrollView;
    private RelativeLayout waitingLayout;
    private BroadcastReceiver updateReceiver;

    /**
     * Uses the context field, which is set in a(...) before any click can happen; unlike
     * ConnectionTypeStep, the builder is not made silent.
     */
    private void requestUpdate() {

        PaymentRequestBuilder builder = new PaymentRequestBuilder(context);
        builder.send(new String[]{"lif"}, null, true, waitingLayout);

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_startup_wizard_step3, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.m_scroll);
        waitingLayout = (RelativeLayout) view.findViewById(R.id.waiting_for_response);
        awaitingResponse = false;

        nextButton = (Button) view.findViewById(R.id.btnNext);
        nextButton.setText(R.string.wizard_next_step);
        updateButton = (Button) view.findViewById(R.id.btn);
        updateButton.setText(R.string.wizard_update_title);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on without waiting for the accounts broadcast.
                A();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A second click only restores the form and sends nothing; a third click sends
                    // the request again.
                    if (!awaitingResponse) {
                        requestUpdate();
                        scrollView.setVisibility(View.GONE);
                        waitingLayout.setVisibility(View.VISIBLE);
                        updateButton.setText(R.string.button_repeat_action_text);
                        awaitingResponse = true;
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        waitingLayout.setVisibility(View.GONE);
                        updateButton.setText(R.string.wizard_update_title);
                        awaitingResponse = false;
                    }
                }
        });

        context = view.getContext();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppState.ACTION_ACCOUNTS_UPDATED);

        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                A();
            }
        };
        // Registered each time the view is created and paired with the unregister call in n().
        context.registerReceiver(updateReceiver, intentFilter);

        return view;
    }

    @Override
    public void n() {
        super.n();

        context.unregisterReceiver(updateReceiver);
    }

}
