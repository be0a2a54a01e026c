package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable transfer result. status and errorMessage start as "" so they can be compared
 * without a null check. The other fields, items included, stay null until set.
 */
public class TransferResponse implements Serializable
{

	private String	type;
	private String	status			= "";
	private String	reference;
	private String	currency;
	private String	accountNumber;
	private String	errorMessage	= "";
	private ArrayList<CategoryEntry>	items;

	public String getType()
	{
		return type;
	}

	public String getStatus()
	{
		return status;
	}

	public String getReference()
	{
		return reference;
	}

	public String getCurrency()
	{
		return currency;
	}

	public String getAccountNumber()
	{
		return accountNumber;
	}

	public ArrayList<CategoryEntry> getItems()
	{
		return items;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public void setAccountNumber(String accountNumber)
	{
		this.accountNumber = accountNumber;
	}

	public void setItems(ArrayList<CategoryEntry> items)
	{
		this.items = items;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
}
