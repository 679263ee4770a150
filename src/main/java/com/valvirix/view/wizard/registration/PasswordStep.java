/*
 * Wizard step where the user sets the app password. On submit it applies the saved language to the
 * resources and runs the password rules in a fixed order, showing a dialog for the first rule that
 * fails. If every rule passes, it saves a SHA-512-based login value and the current time, sets the
 * password in AppState, creates a session key and calls A(). A focus listener toggles a password
 * policy hint that starts hidden.
 */
package com.valvirix.view.wizard.registration;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.com.isc.core.AppState;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;
import com.valvirix.view.PauseActivity;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;

import widget.Button;

public class PasswordStep extends org.priratra.wizardroid.e {

    EditText newPasswordField, repeatPasswordField;
    Button submitButton;
    TextView errorText;
    AppDatabase settings;
    Context context;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_startup_wizard_step1, container, false);

        settings = new AppDatabase(view.getContext());

        newPasswordField = (EditText) view.findViewById(R.id.new_password2);
        repeatPasswordField = (EditText) view.findViewById(R.id.new_password_repeat2);
        errorText = (TextView) view.findViewById(R.id.error_textview2);
        submitButton = (Button) view.findViewById(R.id.btn);
        submitButton.setText(a(R.string.create_new_password));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The locale is applied before any dialog is built, so the error texts from a(...)
                // appear in the saved language; context is set at the end of a(...), before any
                // click can happen.
                String providedLang = NetworkUtils.getLanguage(context);
                Locale locale = new Locale(providedLang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                d().updateConfiguration(config, d().getDisplayMetrics());

                errorText.setVisibility(View.GONE);
                String password = newPasswordField.getText().toString();
                String repeat = repeatPasswordField.getText().toString();
                // Only the final else clears this flag, so any failed rule skips saving.
                boolean invalid = true;

                // Only the first failing rule is reported; for example, "abc" and "abd" report a
                // mismatch, not a short length.
                if (!password.equals(repeat)) {
                    MessageDialog md = new MessageDialog(context,
                            a(R.string.error),
                            a(R.string.new_passwords_mismatch));
                    md.prepare();
                    md.show();

                } else if (password.length() < 8) {
                    MessageDialog md = new MessageDialog(context,
                            a(R.string.error),
                            a(R.string.password_length_min_is_8_characters));
                    md.prepare();
                    md.show();

                } else if (PersianText.isWeakPassword(password)) {
                    MessageDialog md = new MessageDialog(context,
                            a(R.string.error),
                            a(R.string.password_should_be_combination_of_letters_and_numbers));
                    md.prepare();
                    md.show();

                } else if (PersianText.hasAscendingSequence(password)) {
                    MessageDialog md = new MessageDialog(context,
                            a(R.string.error),
                            a(R.string.password_is_incremental));
                    md.prepare();
                    md.show();

                } else if (PersianText.hasDescendingSequence(password)) {
                    MessageDialog md = new MessageDialog(context,
                            a(R.string.error),
                            a(R.string.password_is_decremental));
                    md.prepare();
                    md.show();

                } else if (PersianText.hasRepeatedChars(password)) {
                    MessageDialog md = new MessageDialog(context,
                            a(R.string.error),
                            a(R.string.password_is_fixed));
                    md.prepare();
                    md.show();

                } else {
                    invalid = false;
                }

                if (!invalid)
                {

                    MessageDigest digest;
                    try
                    {
                        // The password bytes, in the platform's default charset, are hashed into a
                        // 64-byte digest, which PersianText.decodeBytes turns into the string
                        // saved by saveLogin.
                        digest = MessageDigest.getInstance("SHA-512");
                        digest.update(password.getBytes());

                        String newKey = PersianText.decodeBytes(digest.digest());
                        NetworkUtils.initialize(context);
                        settings.saveLogin(newKey);
                        // Saved as milliseconds since the epoch.
                        settings.saveTimeout(Calendar.getInstance().getTimeInMillis());
                        AppState.setPassword(password);
                        PauseActivity.generateSessionKey(context);

                        // A() is reached only if every step before it completes; any exception is
                        // printed and the user stays on this step.
                        A();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        TextView passwordPolicy = (TextView) view.findViewById(R.id.password_policy);
        passwordPolicy.setVisibility(View.GONE);

        newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint toggles on every focus change, both gaining and losing focus, so from
                // its hidden start the first focus shows it and the next loss hides it.
                if (passwordPolicy.getVisibility() == View.VISIBLE)
                    passwordPolicy.setVisibility(View.GONE);
                else
                    passwordPolicy.setVisibility(View.VISIBLE);
            }
        });
        context = view.getContext();

        return view;
    }

    @Override
    public void b(int errorCode) {
        // Every error code is ignored.
        switch (errorCode) {
            default:
                return;
        }
    }
}
