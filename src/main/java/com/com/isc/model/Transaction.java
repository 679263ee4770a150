/*
 * Holds one account transaction and resolves its display text through MessageCatalog. A code with
 * no usable catalog text falls back to a generic withdrawal or deposit label.
 */
package com.com.isc.model;

import com.com.isc.util.MessageCatalog;

public class Transaction {

	private String code;
	private String date;
	private String time;
	private String type;
	private String label; // alternate description
	
	public Transaction(String code, String date, String time, String type) {
		super();
		this.code = code;
		this.date = date;
		this.time = time;
		this.type = type;
		this.label = ""; 
	}	
	
	public Transaction(String code, String date, String time, String type, String label) {
		super();
		this.code = code;
		this.date = date;
		this.time = time;
		this.type = type;
		this.label = label; 
	}
	
	/**
	 * Null and empty labels both count as no description, so getDescription then returns an empty
	 * string.
	 */
	public boolean hasDescription(){
		return (label != null &&  ! label.equals(""));  
	}
	
	public String getDescription() {
		return (hasDescription() ? label : ""); 
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTime() {
		return time;
	}

	/**
	 * Looks up the code with prefix "31t". When that text is null, empty or equal to the catalog's
	 * "noservice" text, a type of "-" gives withdrawal and any other type gives deposit. type must
	 * not be null.
	 */
	public String getLabel() {
		String name = MessageCatalog.getMessage("31t" + code);
		if(name == null || name.equals("") || name.equals(MessageCatalog.getMessage(new String("noservice")))){
			if(type.equals("-")){
				name = MessageCatalog.getMessage("withdrawal");
			}else{
				name = MessageCatalog.getMessage("deposit");
			}
		}
		return name;
	}
	
	/**
	 * Tries the bare code first, then the "31t" form, then the same withdrawal or deposit fallback
	 * as getLabel. The label field is not used here.
	 */
	public String getDisplayName(){
		String name = MessageCatalog.getMessage(code);	
		if(name == null || name.equals("") || name.equals(MessageCatalog.getMessage(new String("noservice")))){
			name = MessageCatalog.getMessage("31t" + code);	
		}
		if(name == null || name.equals("") || name.equals(MessageCatalog.getMessage(new String("noservice")))){
			if(type.equals("-")){
				name = MessageCatalog.getMessage("withdrawal");
			}else{
				name = MessageCatalog.getMessage("deposit");
			}
		}
		return name;
	}
}
