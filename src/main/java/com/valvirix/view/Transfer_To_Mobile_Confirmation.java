/*
 * Shows the confirmation step of a transfer to mobile and collects the credential needed to send
 * it. onCreate reads the pending transfer from the launching intent into static fields and builds
 * a masked destination account spinner. From AppConfig and the tokenOrPin extra, it decides which
 * of the password field, the token PIN field and the token spinner are visible. The OK button runs
 * validateInputs against those same settings, picks the destination account by spinner position,
 * fills pin, and calls buildRequestParams before handing the "tm2" parameters to
 * PaymentRequestBuilder. Cancel, and OK after a successful validation, both remove the stored
 * transfer via AppDatabase.deleteTransferMobile.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.InputFormatWatcher;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transfer_To_Mobile_Confirmation extends BaseActivity {

	private EditText settleIdEditText;
	private EditText tokenPinEditText;
	/**
	 * Static, so the values taken from the intent in onCreate stay on the class and are read back
	 * by buildRequestParams; a later instance overwrites them.
	 */
	protected static String amount;
	/**
	 * "1" selects the token path and enables tokenList parsing; on harbor builds "0" selects the
	 * account password path.
	 */
	protected static String tokenOrPin;
	private String title;
	private Spinner destAccountSpinner;
	protected static String[] destinationAccountNos;
	protected static String destinationMobileNo; 
	/**
	 * Set on OK from the password field, or from the token PIN field when the password is empty.
	 */
	protected static String pin;
	protected static String serviceCode;
	protected static String accountKey;
	/**
	 * Rebuilt by buildRequestParams on every accepted OK tap.
	 */
	protected String[] requestParams;
	private FrameLayout rootLayout;
	private LinearLayout helpOverlay;
	private boolean helpShown = false;
	private EditText accountPasswordEditText;
	private Spinner tokenSpinner;
	private String selectedAccount;
	/**
	 * True when the intent listed exactly one destination account; OK then uses that account
	 * regardless of the spinner.
	 */
	private static boolean singleAccount;
	/**
	 * Maps each raw token value from tokenList to its MessageCatalog display text. The spinner
	 * shows the values, and buildRequestParams maps a selection back to its key.
	 */
	private Map<String ,String> tokenMap = new HashMap<String ,String>();
	/**
	 * Connection type from NetworkUtils. The value 2, together with AppConfig.biometricEnabled,
	 * switches the settle id to free text and transcodes it in buildRequestParams.
	 */
	private int securityLevel ;
	

	/**
	 * The braceless nesting reads as follows. Token disabled requires a password of at least 4
	 * characters. Token enabled on harbor checks only the field tokenOrPin selects. Token enabled
	 * elsewhere needs exactly one of password and token PIN filled, with a password of at least 4
	 * characters or a token PIN of at least 6. Example: password "12" with an empty token PIN
	 * fails the length rule, and both fields filled fails the only-one rule.
	 */
	private boolean validateInputs() {
		boolean isValid = true;
		if (AppConfig.isTokenEnabled())
			if (AppConfig.isHarbor()){
				if (tokenOrPin.equals("0")){
					if (accountPasswordEditText.getText().length() < 4){
						MessageDialog message = new MessageDialog(this, getString(R.string.error), getString(R.string.passlenghtfa));
						message.prepare();
						message.show();
						return false;
					}
				}else{
					if (tokenPinEditText.getText().length() < 6) {
						MessageDialog message = new MessageDialog(this, getString(R.string.error), getString(R.string.tokenPinLengthErr));
						message.prepare();
						message.show();
						return false;			
					}
				}
			}else{
				if (tokenPinEditText.getText().length() == 0 && accountPasswordEditText.getText().length()==0) {
					MessageDialog message = new MessageDialog(this,getString(R.string.error),getString(R.string.fillOneOfPinFields));
					message.prepare();
					message.show();
					return false;			
				}
				if (tokenPinEditText.getText().length() != 0 && accountPasswordEditText.getText().length()!=0) {
					MessageDialog message = new MessageDialog(this,getString(R.string.error),getString(R.string.fillOnlyOneOfPinFields));
					message.prepare();
					message.show();
					return false;			
				}
				if (accountPasswordEditText.getText().length() < 4 && accountPasswordEditText.getText().length()!=0){
					MessageDialog message = new MessageDialog(this, getString(R.string.error), getString(R.string.passlenghtfa));
					message.prepare();
					message.show();
					return false;
				}
				if (tokenPinEditText.getText().length() < 6 && tokenPinEditText.getText().length() != 0) {
					MessageDialog message = new MessageDialog(this, getString(R.string.error), getString(R.string.tokenPinLengthErr));
					message.prepare();
					message.show();
					return false;			
				}
					
			}
		else{	
			if (accountPasswordEditText.getText().length() < 4){
				MessageDialog message = new MessageDialog(this, getString(R.string.error), getString(R.string.passlenghtfa));
				message.prepare();
				message.show();
				return false;
			}
				
		}
			
		return isValid;
	}
	
	//initialize actionbar
    private void setupActionBar(){
        // The header is the title extra read in onCreate; without extras it is null.
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setHeaderText(title);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
        
    }
    
    /**
     * Same overlay pattern as the first step, with the step-2 help layout: each tap adds a new
     * overlay on top, and a tap on the overlay removes it.
     */
    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpOverlay = (LinearLayout) getLayoutInflater().inflate(R.layout.help_fund_transfer_to_mobile_step2, rootLayout, false);
                rootLayout.addView(helpOverlay, LayoutParams.MATCH_PARENT);
                
                helpOverlay.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				rootLayout.removeView(helpOverlay);
        				helpShown = false;
        			}
        		});
            }
        });
    }
    
      /**
       * Assembles the eight request parameters in a fixed order: service code, pin, account key,
       * destination account, amount, mobile number, settle id and token key. selectedAccount and
       * pin must already be set, as the OK listener does before calling this.
       */
      protected void buildRequestParams(){
    	// Overrides whatever serviceCode onCreate read from the intent.
    	serviceCode = "tm2";
    	// An empty settle id is sent as "-".
    	String settleId = "-";
        if (settleIdEditText.getText().length()>0)
        	settleId = settleIdEditText.getText().toString();
        try{
	        // If encoding or transcoding throws, settleId keeps its prior value.
	        if (securityLevel == 2 && AppConfig.biometricEnabled){
	        	settleId = PersianText.transcodeBytes(settleId.trim().getBytes("utf8"));
	        } 
        }catch (Exception e){
        	
        }
        String tokenPin = "";
        // Reverse lookup that finds the raw token whose display text equals the selected item,
        // ignoring case. With no selection, as when the token spinner has no adapter, tokenPin
        // stays empty. If two tokens share a display text, whichever the HashMap yields first
        // wins.
        Object selectedToken = tokenSpinner.getSelectedItem();
        for (Map.Entry<String, String> entry: tokenMap.entrySet()){
        	if (selectedToken != null && entry.getValue().equalsIgnoreCase(selectedToken.toString())){
        		tokenPin = entry.getKey();break;
        	}
        }
    	requestParams = new String[]{serviceCode,
    			Transfer_To_Mobile_Confirmation.pin,
    			Transfer_To_Mobile_Confirmation.accountKey,
    			selectedAccount,
    			Transfer_To_Mobile_Confirmation.amount,
    			Transfer_To_Mobile_Confirmation.destinationMobileNo,
    			settleId,tokenPin
            }; //build the request params
    }
    
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new FrameLayout(this);
		RelativeLayout view = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_fund_transfer_to_mobile_confirmation, rootLayout, false);
		rootLayout.addView(view, LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);

		// Read before the intent is handled, because the settle id input setup below depends on
		// it.
		securityLevel = NetworkUtils.getConnectionType(this);
		
		final Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// destinationAccountNo is a comma-separated list. The split order is also the order of
			// the spinner items, so a spinner position indexes this array directly.
			destinationAccountNos = PersianText.splitByDelimiters(intent.getStringExtra("destinationAccountNo"), new String[]{","});
			Transfer_To_Mobile_Confirmation.destinationMobileNo = intent.getStringExtra("destinationMobileNo");
			Transfer_To_Mobile_Confirmation.amount = intent.getStringExtra("amount");
			Transfer_To_Mobile_Confirmation.accountKey = intent.getStringExtra("accountKey");
			Transfer_To_Mobile_Confirmation.tokenOrPin = intent.getStringExtra("tokenOrPin");
			List<String> tokenList = new ArrayList<String>();
			// Token names are read only when tokenOrPin is "1"; otherwise tokenMap stays empty.
			if (tokenOrPin.equalsIgnoreCase("1"))
				if (intent.getSerializableExtra("tokenList") != null){
					tokenList =(List <String>) intent.getSerializableExtra("tokenList");
					for (String tokenValue: tokenList){
						tokenMap.put(tokenValue, MessageCatalog.getMessage(tokenValue));
					}
				}
			
			title = intent.getStringExtra("title");
			String m1 = intent.getStringExtra("message");
			String m2 = intent.getStringExtra("messageSecondPart");
			destAccountSpinner = (Spinner) findViewById(R.id.destAccList);
			ArrayList<String> destAccountItems = new ArrayList<String>();
			// A single account is masked as nine asterisks plus everything after its ninth
			// character, so it must be at least nine characters long. With several accounts, each
			// shows only its last four characters plus a type name chosen by the 01/02/03 prefix
			// (08 only on harbor). English puts the mask first; other languages put the type
			// first.
			if(destinationAccountNos.length == 1) {
				singleAccount = true;
				String item = "*********" + destinationAccountNos[0].substring(9); 
				destAccountItems.add(item);
			} else {
				singleAccount = false;
				for(int i = 0; i < destinationAccountNos.length; i++){
					String item = "", accountType = "" ;
					if (destinationAccountNos[i].startsWith("01"))
						accountType = getString(R.string.jariAccount);
					else if (destinationAccountNos[i].startsWith("02"))
						accountType = getString(R.string.kotahAccount);
					else if (destinationAccountNos[i].startsWith("03"))
						accountType = getString(R.string.pasandazAccount);
					else if (destinationAccountNos[i].startsWith("08") && AppConfig.isHarbor())
						accountType = getString(R.string.ganjineyeSepehrAccount);
					if (NetworkUtils.getLanguage(this).equals("en"))
						item = "*********" + destinationAccountNos[i].substring(destinationAccountNos[i].length() - 4) + "   " + accountType;
					else
						item = accountType + "   " + destinationAccountNos[i].substring(destinationAccountNos[i].length() - 4) + "*********";
					destAccountItems.add(item);
				}
			}
			FontArrayAdapter accountAdapter = new FontArrayAdapter(this, R.layout.spinner_item, destAccountItems);
			accountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			destAccountSpinner.setAdapter(accountAdapter);
			accountPasswordEditText = (EditText) findViewById(R.id.account_password);
			tokenPinEditText = (EditText) findViewById(R.id.editText);
			tokenSpinner = (Spinner) findViewById(R.id.token_list);
			settleIdEditText = (EditText) findViewById(R.id.SettleId);
			TextView tv = (TextView) findViewById(R.id.SettleIdTxt);
			
	        // Settle id input rules in order of precedence: biometric with security level 2 allows
	        // free text, then a numeric-only config, otherwise the default InputFormatWatcher.
	        if (AppConfig.biometricEnabled && securityLevel == 2){
	           	settleIdEditText.setInputType(InputType.TYPE_CLASS_TEXT);
	        	settleIdEditText.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT_EN_FA_LETTER_SYMBOLE, settleIdEditText));
	        	tv.setText(getString(R.string.settleIdentity_description));
	        }else if (AppConfig.isNumericSettleId()){
				settleIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				settleIdEditText.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT, settleIdEditText));
			}else{
				settleIdEditText.addTextChangedListener(new InputFormatWatcher(settleIdEditText));
			}
			
			if (AppConfig.isSettleIdHidden()){
				((TextView)findViewById(R.id.SettleIdTxt)).setVisibility(View.GONE);
				settleIdEditText.setVisibility(View.GONE);
			}
			
			// Without tokens only the password is shown. On harbor, tokenOrPin "0" hides the token
			// controls, and any other value hides the password and fills the token spinner from
			// tokenMap's display values in HashMap order. Non-harbor builds with tokens keep both
			// fields visible, matching the exactly-one rule in validateInputs.
			if (!AppConfig.isTokenEnabled()){
				((TextView)findViewById(R.id.textView)).setVisibility(View.GONE);
				tokenPinEditText.setVisibility(View.GONE);
				tokenSpinner.setVisibility(View.GONE);
			}else if (AppConfig.isHarbor()){

				if (tokenOrPin.equals("0")){
					((TextView)findViewById(R.id.textView)).setVisibility(View.GONE);
					tokenPinEditText.setVisibility(View.GONE);
					tokenSpinner.setVisibility(View.GONE);
				}else{
					((TextView)findViewById(R.id.pinTextView)).setVisibility(View.GONE);
					accountPasswordEditText.setVisibility(View.GONE);
					ArrayList<String> tokenMapItems = new ArrayList<String>(tokenMap.values());
					FontArrayAdapter tokenAdapter = new FontArrayAdapter(this, R.layout.spinner_item, tokenMapItems);
					tokenAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					tokenSpinner.setAdapter(tokenAdapter);
				}
			}

			final TextView message = (TextView) findViewById(R.id.message);
			
			// assign listener to cancel button
			Button cancelButton = (Button) findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel clears the stored transfer record before closing this screen.
					AppDatabase db = new AppDatabase(getApplicationContext());
					db.deleteTransferMobile();
					db.close();
					finish();
				}
			});

			final Button okButton = (Button) findViewById(R.id.btn_ok);
			message.setText(m1);
			((TextView) findViewById(R.id.messagePart2)).setText(m2);
			
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Nothing is sent or deleted if validation fails; the error dialog has already
					// been shown.
					if (validateInputs()) {
						if (singleAccount){
							selectedAccount = destinationAccountNos[0];
						} else {
							// Spinner position equals array index because the items were added in
							// destinationAccountNos order.
							int selectedItemIndex = destAccountSpinner.getSelectedItemPosition();
							selectedAccount = destinationAccountNos[selectedItemIndex];
						}
						Transfer_To_Mobile_Confirmation.pin = accountPasswordEditText.getText().toString();
						if (Transfer_To_Mobile_Confirmation.pin.length() == 0)
							Transfer_To_Mobile_Confirmation.pin = tokenPinEditText.getText().toString();
						buildRequestParams();
						PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder(Transfer_To_Mobile_Confirmation.this);
						requestBuilder.setSilent(true);
						requestBuilder.buildRequest(requestParams, Transfer_To_Mobile_Confirmation.this , true);
						// The stored transfer is deleted right after buildRequest returns.
						AppDatabase db = new AppDatabase(getApplicationContext());
						db.deleteTransferMobile();
						db.close();
					}
				}
			});
		}
		// Runs even without extras; then title is null and none of the field listeners above are
		// set.
		setupActionBar();
		setupHelpIcon();
		
		// The serviceCode from the intent is kept only until buildRequestParams resets it to
		// "tm2".
		serviceCode = intent.getStringExtra("serviceCode");
	}

	/**
	 * Same back-key handling as the first step: an open help overlay is closed and false is
	 * returned without calling the superclass, so the screen stays.
	 */
	public boolean onKeyDown(int keycode, KeyEvent e) {
        // Handle back key pressing
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                if (helpShown) {
                    rootLayout.removeView(helpOverlay);
                    helpShown = false;
                    return false;
                }
                return super.onKeyDown(keycode, e);
        }
        return super.onKeyDown(keycode, e);
    }
	
}
