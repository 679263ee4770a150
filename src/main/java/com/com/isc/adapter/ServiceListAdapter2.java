/*
 * Shows one row per Account2, with its account number and a label for each service flag it has
 * set: trn, spl or max. The delete icon opens a non-cancelable AlertDialog that offers, as radio
 * options, only the services that account has. Choosing an option stores its code in
 * selectedOption, and only then is the confirm listener attached to OK. Confirming sends a "dis"
 * request with that code and the account number, then closes the dialog. selectedOption and dialog
 * are shared by all rows, so they hold whatever the latest dialog set.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.com.isc.entity.Account2;
import com.com.isc.model.PaymentRequestBuilder;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;

import java.util.ArrayList;

//lists the services of an account and lets the user
//remove one of them
public class ServiceListAdapter2 extends ArrayAdapter<Account2> {

    /**
     * The same list handed to super. Row positions index it.
     */
    private ArrayList<Account2> services;
    private Context context;
    /**
     * Holds the most recently created remove dialog, which the confirm and Cancel handlers
     * dismiss.
     */
    private AlertDialog dialog;
    /**
     * Never reset, so a code chosen in one dialog is still set when another row's dialog opens.
     */
    private String selectedOption = null;

    public ServiceListAdapter2(Context context, int resource,
                               ArrayList<Account2> services) {
        super(context, R.id.accountNumber, services);
        this.context = context;
        this.services = services;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Every call inflates a new row and ignores convertView. The inflater cast needs context
        // to be an Activity.
        View rowView = inflater.inflate(R.layout.component_oneway_service_list_item, parent, false);
        TextView accountNumberView = (TextView) rowView.findViewById(R.id.accountNumber);

        accountNumberView.setText(services.get(position).getAccountNumber());

        TextView last3n = (TextView) rowView.findViewById(R.id.last3Trans);
        TextView special = (TextView) rowView.findViewById(R.id.specialTrans);
        TextView lessThanAmount = (TextView) rowView.findViewById(R.id.outOfMoneyTrans);

        // Labels are only made visible here, and no branch hides one.
        if (services.get(position).isTrn())
            last3n.setVisibility(View.VISIBLE);
        if (services.get(position).isSpl())
            special.setVisibility(View.VISIBLE);
        if (services.get(position).isMax())
            lessThanAmount.setVisibility(View.VISIBLE);

        //handling delete button pressing
        ImageView delete = (ImageView) rowView.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show a pop-up to select one of the following options
                //to be used in request body
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Inflated with no parent, since the AlertDialog supplies the window for it.
                View layout = inflater.inflate(R.layout.custom_dialog_remove_service, null);
                builder.setView(layout);

                widget.TextView title = (widget.TextView) layout.findViewById(R.id.title);
                title.setText(R.string.remove_service);
                widget.TextView msg = (widget.TextView) layout.findViewById(R.id.message);
                msg.setText(R.string.do_you_want_to_remove_service);

                //this listener should be registered to confirmation button
                //when the user select one of the options:last3trans,special, less than amount
                final Button btn = (Button) layout.findViewById(R.id.OKBtn);
                // Takes effect only once an option click attaches it to OK. With selectedOption
                // null it shows an error MessageDialog. Otherwise it sends the request and
                // dismisses the dialog field.
                final View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedOption == null) {
                            // This local dialog shadows the AlertDialog field only inside this
                            // branch.
                            MessageDialog dialog = new MessageDialog(
                                    context,
                                    context.getString(R.string.error),
                                    context.getString(R.string.choose_service));
                            dialog.prepare();
                            dialog.show();
                        } else {
                            String accountNumber = services.get(position).getAccountNumber();
                            // The builder gets the application context, while buildRequest below
                            // still receives the Activity.
                            PaymentRequestBuilder req = new PaymentRequestBuilder(context.getApplicationContext());
                            // The request array is {"dis", code, accountNumber}, for example
                            // {"dis", "spl", "1234"} after choosing the second option.
                            req.buildRequest(
                                    new String[]{"dis", selectedOption, accountNumber},
                                    (Activity) context, true);
                            dialog.dismiss();
                        }
                    }
                };

                if (services.get(position).isTrn()) {
                    RadioButton option = (RadioButton) layout.findViewById(R.id.option1);
                    option.setVisibility(View.VISIBLE);
                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each option writes its own code, so clicking another before OK
                            // replaces it. Attaching the same listener again leaves OK unchanged.
                            selectedOption = "trn";
                            btn.setOnClickListener(listener);
                        }
                    });
                }
                if (services.get(position).isSpl()) {
                    RadioButton option = (RadioButton) layout.findViewById(R.id.option2);
                    option.setVisibility(View.VISIBLE);
                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedOption = "spl";
                            btn.setOnClickListener(listener);
                        }
                    });
                }
                if (services.get(position).isMax()) {
                    RadioButton option = (RadioButton) layout.findViewById(R.id.option3);
                    option.setVisibility(View.VISIBLE);
                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedOption = "max";
                            btn.setOnClickListener(listener);
                        }
                    });
                }

                Button negativeButton = (Button) layout.findViewById(R.id.CancelBtn);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Back presses and outside touches will not close the dialog. Only Cancel or a
                // sent request dismisses it.
                builder.setCancelable(false);
                // Stored in the field so that both the confirm listener and Cancel close this
                // particular dialog.
                dialog = builder.create();
                dialog.show();
            }
        });

        return rowView;
    }
}
