/*
 * Shows CARD payees from AppDatabase, each row with its number, name and a delete icon. Delete
 * asks for confirmation in a MessageDialog. On confirm the payee is removed by number, and
 * notifyDataSetChanged reloads the list and refreshes the view.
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

/**
 * Lists saved CARD payees with a delete action. The list is reloaded from AppDatabase after
 * every change.
 */
public class PayeeCardAdapter extends BaseAdapter {

	/**
	 * The context given to this instance's constructor.
	 */
	private Context context;
	/**
	 * Filled by loadCards at construction and again after every change. Row positions index this
	 * list.
	 */
	private ArrayList<Payee> cards;
	
	public  PayeeCardAdapter(        
            Context context) {
                  
                  this.context = context;
                  this.cards = this.loadCards(); 
                  
            }
	
	private ArrayList<Payee> loadCards() {
		// Passes CARD, the "payeeName" ordering string and 0, then copies the rows into a new list
		// owned by the adapter.
		ArrayList<Payee> temp = AppDatabase.getInstance(context).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
        ArrayList<Payee> cards = new ArrayList<>();
        cards.addAll(temp);
        return cards;
  }
	
	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int arg0) {
		return cards.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// Each call inflates a fresh row and ignores convertView. The inflater cast needs context
		// to be an Activity.
		View rowView = inflater.inflate(R.layout.component_payee_list_item, arg2, false);
		
		TextView accountNumberView = (TextView) rowView.findViewById(R.id.payeeNumber);
        accountNumberView.setText(cards.get(position).getNumber());
        TextView nameView = (TextView) rowView.findViewById(R.id.payeeName);
        if (cards.get(position).getType().equals("OWN_CARD")) {
        	nameView.setText(cards.get(position).getName());
        } else {
        	nameView.setText(cards.get(position).getName());
        }
        ImageView delView = (ImageView) rowView.findViewById(R.id.delete);
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	final MessageDialog mDialog = new MessageDialog(context,
 								   	context.getString(R.string.accountremoved),
 									context.getString(R.string.confirmToDeleteAccount));
        		mDialog.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// perform remove
						String accountNumber;
						// The captured position is read only at confirm time, and the delete is
						// keyed by the card number alone.
						accountNumber = cards.get(position).getNumber();
						AppDatabase.getInstance(context).deletePayee(accountNumber);						
						mDialog.dismiss();
						// Runs after the delete, so the reloaded list no longer holds that card.
						notifyDataSetChanged();
	                }
            	});
        		mDialog.show();
            }
       });
		
		return rowView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reload first, so observers notified by super see the new list.
		this.cards = loadCards();
		super.notifyDataSetChanged();
	}

}
