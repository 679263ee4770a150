/*
 * Shows the stored payees of type GHABZ as list rows, each with a delete button that asks for
 * confirmation in a MessageDialog. The payees field is filled from AppDatabase in the constructor
 * and refilled on every notifyDataSetChanged call, so it follows the database after each change.
 * getCount, getItem and getView all read that field. A confirmed delete removes the row's payee
 * from the database by its number, then calls notifyDataSetChanged, which reloads the list before
 * redrawing.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.com.isc.util.AppDatabase;
import com.com.isc.model.Payee;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;

import java.util.ArrayList;

import widget.TextView;

public class GhabzPayeeAdapter extends BaseAdapter {
    private Context appContext;
    private ArrayList<Payee> payees;

    /**
     * Each instance keeps the context it was given. getView casts it to Activity, so it must be
     * one.
     */
    public GhabzPayeeAdapter(Context appContext) {
        this.appContext = appContext;
        payees = loadPayees();
    }

    /**
     * Copies the database result into a new ArrayList, so edits to this adapter's list never reach
     * the list AppDatabase returned.
     */
    private ArrayList<Payee> loadPayees() {
        ArrayList<Payee> list = AppDatabase.getInstance(appContext).getPayeesByType(
                Payee.PayeeType.GHABZ, "payeeName", 0);
        ArrayList<Payee> list2 = new ArrayList<>();
        list2.addAll(list);
        return list2;
    }

    @Override
    public int getCount() {
        return payees.size();
    }

    @Override
    public Object getItem(int position) {
        return payees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast throws ClassCastException unless the constructor got an Activity. A new row is
        // inflated on each call, so the listeners attached below belong to this row alone.
        LayoutInflater inflater = ((Activity) appContext).getLayoutInflater();
        View v = inflater.inflate(R.layout.component_payee_list_item, parent,
                false);
        TextView number = v.findViewById(R.id.payeeNumber);
        number.setText(payees.get(position).getNumber());
        TextView name = v.findViewById(R.id.payeeName);
        if (payees.get(position).getType().equals("OWN_CARD"))
            name.setText(payees.get(position).getName());
        else
            name.setText(payees.get(position).getName());
        ImageView delete = v.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MessageDialog dialog = new MessageDialog(
                        appContext,
                        appContext
                                .getString(R.string.accountremoved),
                        appContext
                                .getString(R.string.confirmToDeleteAccount));
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The payee is looked up when the user confirms, in whatever list the
                        // field holds at that moment, and is deleted by its number.
                        String sheba = payees.get(position).getNumber();
                        AppDatabase.getInstance(appContext).deletePayee(sheba);
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloading before calling super means observers asking getCount see the size after the
        // delete. Any outside call to this method also refreshes from the database.
        payees = loadPayees();
        super.notifyDataSetChanged();
    }
}
