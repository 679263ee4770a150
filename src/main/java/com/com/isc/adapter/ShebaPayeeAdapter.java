/*
 * Lists the stored SHEBA payees, showing each number grouped and prefixed with "IR", and offers a
 * confirmed delete on each row. The constructor loads the payees field from AppDatabase, and the
 * overridden notifyDataSetChanged reloads it before the list redraws. getCount, getItem and
 * getView all read that field. A delete confirmed in the MessageDialog removes the payee by its
 * raw stored number, then triggers that reload.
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
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;

import java.util.ArrayList;

import widget.TextView;

public class ShebaPayeeAdapter extends BaseAdapter {
    private Context appContext;
    private ArrayList<Payee> payees;

    /**
     * The context goes into a field of this instance. getView casts it to Activity,
     * so it must be one.
     */
    public ShebaPayeeAdapter(Context appContext) {
        this.appContext = appContext;
        payees = loadPayees();
    }

    /**
     * Fills a fresh ArrayList from the query result, so the adapter owns the list it reads from.
     */
    private ArrayList<Payee> loadPayees() {
        ArrayList<Payee> list = AppDatabase.getInstance(appContext).getPayeesByType(
                Payee.PayeeType.SHEBA, "payeeName", 0);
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
        // appContext must be an Activity, or this cast throws. Each call inflates a new row, and
        // the delete listener is bound to that row's position.
        LayoutInflater inflater = ((Activity) appContext).getLayoutInflater();
        View v = inflater.inflate(R.layout.component_payee_list_item, parent,
                false);
        TextView number = v.findViewById(R.id.payeeNumber);
        // The grouped text may end in a dash, and that dash is cut before "IR" is added. For
        // example, if groupByFour returned "1234-5678-", the row would show "IR1234-5678".
        String n = PersianText.groupByFour(payees.get(position).getNumber());
        // remove last -
        if (n.endsWith("-"))
            n = n.substring(0, n.length() - 1);
        number.setText("IR" + n);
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
                        // Deletion uses the stored number, not the formatted text shown in the
                        // row, and reads it from the list current at confirm time.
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
        // Observers are told only after the reload, so the redraw sees the new count. A caller
        // outside the adapter gets the same refresh.
        payees = loadPayees();
        super.notifyDataSetChanged();
    }
}
