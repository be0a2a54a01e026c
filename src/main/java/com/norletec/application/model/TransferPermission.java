/*
 * Parses a transfer-permission answer from JSON text. It reads an allowed flag, an error text, an
 * extra-handling flag with its case, from and to account lists, and a currency list. Everything is
 * read into locals and copied into the object only at the end. A null string or a failure in the
 * top-level reads therefore returns the constructor defaults: not allowed, empty strings and empty
 * lists.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class TransferPermission implements Serializable
{

	/**
	 * allowed stays false unless "isAllowed" is present and true, so an input that omits it or
	 * fails to parse reports not allowed.
	 */
	private boolean allowed			= false;
	private String error		= "";
	private boolean shouldExtraHandle	= false;
	private String extraHandleCase	= "";
	
	ArrayList<Account> fromAccounts;
	ArrayList<Account> toAccounts;
	ArrayList<String> currencies;
	
	/**
	 * Lists start empty rather than null, so the getters return a list even when no JSON was
	 * parsed.
	 */
	public TransferPermission()
	{
		fromAccounts = new ArrayList<Account>();
		toAccounts = new ArrayList<Account>();
		currencies = new ArrayList<String>();
	}

	public static TransferPermission fromJsonString(String json)
	{
		TransferPermission t = new TransferPermission();

		ArrayList<Account> fromAccounts = new ArrayList<Account>();
		ArrayList<Account> toAccounts = new ArrayList<Account>();
		ArrayList<String> currencies = new ArrayList<String>();

		try {
			if (json != null) {
				JSONObject jobj = new JSONObject(json);

				boolean allow = false;
				String error = "";
				boolean shouldExtraHandle = false;
				String extraHandleCase = "";

				// A wrong-typed value for any of these four keys throws into the outer catch, so
				// none of the later setters run.
				if (jobj.has("isAllowed")) allow = jobj.getBoolean("isAllowed");
				if (jobj.has("error")) error = jobj.getString("error");
				if (jobj.has("shouldExtraHandle")) shouldExtraHandle = jobj.getBoolean("shouldExtraHandle");
				if (jobj.has("extraHandleCase")) extraHandleCase = jobj.getString("extraHandleCase");

				// Each list has its own try, so a bad fromAccounts or toAccounts array leaves only
				// that list empty and parsing continues.
				try {
					if (jobj.has("fromAccounts"))
						fromAccounts = Account.listFromJson(jobj.getJSONArray("fromAccounts"));
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					if (jobj.has("toAccounts"))
						toAccounts = Account.listFromJson(jobj.getJSONArray("toAccounts"));
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					if (jobj.has("currencies")) {
						// Entries are added one by one, so a failure at index 2 keeps entries 0
						// and 1 in the list.
						for (int i = 0; i < jobj.getJSONArray("currencies").length(); i++) {
							currencies.add(jobj.getJSONArray("currencies").getString(i));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

				t.setError(error);
				t.setShouldExtraHandle(shouldExtraHandle);
				t.setExtraHandleCase(extraHandleCase);
				
				t.setAllowed(allow);
				t.setFromAccounts(fromAccounts);
				t.setToAccounts(toAccounts);
				t.setCurrencies(currencies);
				
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return t;
	}

	public ArrayList<String> getCurrencies()
	{
		return currencies;
	}

	public String getError()
	{
		return error;
	}

	public String getExtraHandleCase()
	{
		return extraHandleCase;
	}

	public ArrayList<Account> getFromAccounts()
	{
		return fromAccounts;
	}

	public boolean isAllowed()
	{
		return allowed;
	}

	public boolean isShouldExtraHandle()
	{
		return shouldExtraHandle;
	}

	public ArrayList<Account> getToAccounts()
	{
		return toAccounts;
	}

	public void setCurrencies(ArrayList<String> currencies)
	{
		this.currencies = currencies;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	public void setExtraHandleCase(String extraHandleCase)
	{
		this.extraHandleCase = extraHandleCase;
	}

	public void setFromAccounts(ArrayList<Account> fromAccounts)
	{
		this.fromAccounts = fromAccounts;
	}

	public void setAllowed(boolean isAllowed)
	{
		this.allowed = isAllowed;
	}

	public void setShouldExtraHandle(boolean shouldExtraHandle)
	{
		this.shouldExtraHandle = shouldExtraHandle;
	}

	public void setToAccounts(ArrayList<Account> toAccounts)
	{
		this.toAccounts = toAccounts;
	}
}
