/*
 * Rows come from the single payee list that loadItems fills, and getCount, getItem and getView all
 * index that list. getView sets the label for the payee's type, formats CARD and SHEBA numbers for
 * display, and asks getBankImageName for a drawable name. It then resolves that name through the
 * package resources. The list is replaced only in notifyDataSetChanged, just before observers are
 * told to redraw.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

/**
 * Lists frequently used payees with a type label, a formatted number and a bank icon. The list is
 * read from AppDatabase at construction and again on every notifyDataSetChanged.
 */
public class FrequentNumberAdapter extends BaseAdapter {
	
	/**
	 * The context given to this instance's constructor.
	 */
	private Context context;
	/**
	 * Payees in display order. Positions passed to getView, getItem and getItemId all index this
	 * list.
	 */
	private ArrayList<Payee> items;
	
	public  FrequentNumberAdapter(        
            Context context) {
                  
                  this.context = context;
                  items = loadItems();
            }
	
	/**
	 * When AppConfig.useAlternatePayeeStore() is set, the "payeePaymentCount DESC" ordering string
	 * is passed to getPayeesOrdered. Otherwise getAllPayees decides the order. The result is
	 * copied into a new ArrayList, so the adapter holds a list separate from the one the database
	 * call returned.
	 */
	private ArrayList<Payee> loadItems() {
              ArrayList<Payee> temp;
              if (AppConfig.useAlternatePayeeStore()) {
            	  temp = AppDatabase.getInstance(this.context).getPayeesOrdered("payeePaymentCount DESC");
              } else {
            	  temp = AppDatabase.getInstance(this.context).getAllPayees(); 
              }
        ArrayList<Payee> items = new ArrayList<>();
        items.addAll(temp);
        return items;
  }

    /**
     * Returns a drawable name, or "" when none applies: TASHILAT, unknown types and SHEBA codes
     * missing from the table. A CARD number is matched on its first six characters, so a number
     * shorter than six throws StringIndexOutOfBoundsException. Six-digit prefixes that are not
     * listed become "a" + prefix + "_bank".
     */
    public String getBankImageName(String type, String cardNo) {
    	String imageName = "";
    	// account
    	if (type.equalsIgnoreCase(Payee.PayeeType.ACCOUNT.name())) {
    		// The literal "BankThree" equals only itself here, so every ACCOUNT payee gets
    		// "a636214_bank".
    		if ("BankThree".equalsIgnoreCase("BankOne")) 
	    		imageName = "a603799_bank";
	    	else if ("BankThree".equalsIgnoreCase("BankTwo")) 
	    		imageName = "a603769_bank";
	    	else if ("BankThree".equalsIgnoreCase("BankThree")) 
	    		imageName = "a636214_bank";
	    	else if ("BankThree".equalsIgnoreCase("BankFour")) 
	    		imageName = "a627648_bank";
	    	else if ("BankThree".equalsIgnoreCase("BankFive")) 
	    		imageName = "a627961_bank";
	    	else if ("BankThree".equalsIgnoreCase("BankSix")) 
	    		imageName = "a507677_bank";
		}
		//card
    	else if (type.equalsIgnoreCase(Payee.PayeeType.CARD.name())) {
    		// specials
    		imageName = (cardNo.substring(0, 6).equals("502910"))? "a627488_bank":
		    			(cardNo.substring(0, 6).equals("639217"))? "a603770_bank":
		    			(cardNo.substring(0, 6).equals("604932"))? "a589210_bank":
		    			(cardNo.substring(0, 6).equals("585983"))? "a627353_bank":
		    			(cardNo.substring(0, 6).equals("639347"))? "a502229_bank":
		    			(cardNo.substring(0, 6).equals("504706"))? "a502806_bank":
							"a" + cardNo.substring(0, 6) + "_bank";
    	}
    	//sheba
    	else if (type.equalsIgnoreCase(Payee.PayeeType.SHEBA.name())) {
		   	// Takes the characters at indices 2 to 4, so the number needs at least five
		   	// characters. getView passes the stored number, not the "IR"-prefixed display text.
		   	String code = cardNo.substring(2, 5);
    	    	// A code missing from this chain falls through to "", which getView treats as no
    	    	// icon.
    	    	imageName = (code.equals("057"))? "a502229_bank":
    			(code.equals("066"))? "a502938_bank":
    			(code.equals("070"))? "a504172_bank":
    			(code.equals("061"))? "a502806_bank":
    			(code.equals("064"))? "a505416_bank":
    			(code.equals("069"))? "a505785_bank":
    			(code.equals("015"))? "a589210_bank":
    			(code.equals("013"))? "a589463_bank":
    			(code.equals("019"))? "a603769_bank":
    			(code.equals("016"))? "a603770_bank":
    			(code.equals("017"))? "a603799_bank":
    			(code.equals("060"))? "a606373_bank":
    			(code.equals("012"))? "a610433_bank":
    			(code.equals("056"))? "a621986_bank":
    			(code.equals("054"))? "a622106_bank":
    			(code.equals("018"))? "a627353_bank":
    			(code.equals("063"))? "a627381_bank":
    			(code.equals("055"))? "a627412_bank":
    			(code.equals("053"))? "a627488_bank":
    			(code.equals("020"))? "a627648_bank":
    			(code.equals("021"))? "a627760_bank":
    			(code.equals("011"))? "a627961_bank":
    			(code.equals("014"))? "a628023_bank":
    			(code.equals("062"))? "a636214_bank":
    			(code.equals("059"))? "a639346_bank":
    			(code.equals("052"))? "a639599_bank":
    			(code.equals("058"))? "a639607_bank":
    			(code.equals("022"))? "a502908_bank":
    			(code.equals("065"))? "a636949_bank":
    			(code.equals("010"))? "a636795_bank":
    			(code.equals("095"))? "a581874_bank":
    			(code.equals("080"))? "a507677_bank":""
    			;
    	}
    	//bill
    	else if (type.equalsIgnoreCase(Payee.PayeeType.GHABZ.name())) {
    		// Bill payees share one fixed drawable name.
    		imageName = "bill";
    	}
    	return imageName;
    }
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so it does not follow a payee across reloads.
		return arg0;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup arg2) {
		// convertView is never reused; a new row is inflated inside the try. If inflation throws,
		// the caught exception leaves this as the incoming convertView, and that is returned.
		View rowView = arg1;
            String type = items.get(pos).getType();
        try {
			// context must be an Activity. Any other Context fails this cast, which the catch
			// below swallows.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			
			rowView = inflater.inflate(R.layout.frequently_used_number_list_item, arg2, false);
		
			TextView frequentlyNumberView = (TextView) rowView.findViewById(R.id.frequentlyNumber);
            TextView frequentlyNumberNameView = (TextView) rowView.findViewById(R.id.frequentlyNumberName);
            // Type labels compare with case-sensitive equals, while number formatting below
            // ignores case. Any unmatched type, GHABZ included, gets the bill label.
            TextView numberTypeView = (TextView) rowView.findViewById(R.id.numberTypeId);
	
		// set type
		if(type.equals(Payee.PayeeType.ACCOUNT.name())) 
			numberTypeView.setText(this.context.getString(R.string.account));
		else if(type.equals(Payee.PayeeType.CARD.name()))
			numberTypeView.setText(this.context.getString(R.string.card));
		else if(type.equals(Payee.PayeeType.SHEBA.name()))
			numberTypeView.setText(this.context.getString(R.string.shaba));
		else if(type.equals(Payee.PayeeType.TASHILAT.name()))
			numberTypeView.setText(this.context.getString(R.string.installment));
		else // bill
			numberTypeView.setText(this.context.getString(R.string.bill));

		// set name
            frequentlyNumberNameView.setText(items.get(pos).getName());

		// set number
                  String number = items.get(pos).getNumber();
                  // "IR" is added only to the display text. The icon lookup below reads the number
                  // as stored.
                  if (type.equalsIgnoreCase(Payee.PayeeType.SHEBA.toString()))
                  	number = "IR" + number;
		if(type.equalsIgnoreCase(Payee.PayeeType.CARD.toString()) ||
			type.equalsIgnoreCase(Payee.PayeeType.SHEBA.toString())) {
			number = PersianText.groupByFour(number);
			// If the grouped text ends in "-", that last character is removed.
			if (number.endsWith("-"))
				number = number.substring(0, number.length() - 1);
		}
		
		frequentlyNumberView.setText(number);
	
		// Uses the stored type and number, so the "IR" prefix does not shift the SHEBA code
		// indices.
		String resName = getBankImageName(this.items.get(pos).getType(), this.items.get(pos).getNumber());
		if (!resName.equals("")) {
			// find icon
			ImageView imgView = (ImageView) rowView.findViewById(R.id.list_image);
			// getIdentifier returns 0 when no drawable has that name.
			int imgId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
			imgView.setImageResource(imgId); 
		}
            }
            catch (Exception ex) { ex.printStackTrace(); }
		// Any exception thrown after inflation, such as a short card number, is printed, and the
		// partly filled row is still returned.
		return rowView;
	}
    
    @Override
    public void notifyDataSetChanged() {
          // The reload must come before super, so observers that call getCount and getView read
          // the new list.
          this.items = loadItems();
          super.notifyDataSetChanged();
    }

}
