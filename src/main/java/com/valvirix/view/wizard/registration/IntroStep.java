/*
 * Wizard intro page with a single button whose click calls A(); when AppConfig.usesBuiltInIntro()
 * is false, the intro text is replaced with one of two welcome strings chosen by
 * AppConfig.isHarbor().
 */
package com.valvirix.view.wizard.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.com.isc.menu.AppConfig;
import com.valvirix.ayandeh.R;

import widget.Button;
import widget.TextView;

public class IntroStep extends org.priratra.wizardroid.e {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_startup_wizard_intro, container, false);
        Button nextButton = (Button) view.findViewById(R.id.btn);
        nextButton.setText(a(R.string.button_do_init_text));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A();
            }
        });

        // When the built-in intro is used, the layout's own text stays unchanged.
        if (!AppConfig.usesBuiltInIntro()) {
            TextView text = (TextView) view.findViewById(R.id.tvIntro);
            if (AppConfig.isHarbor())
                text.setText(a(R.string.welcome_text_saderat));
            else
                text.setText(a(R.string.welcome_text_noor));
        }

        return view;
    }
}
