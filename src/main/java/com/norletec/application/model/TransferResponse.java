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

	/*
	 * An expense category of a PFM month (EnrollementBean) is carried in these fields: status is its
	 * name, reference its id (also its MCC id), errorMessage the amount spent, currency its colour,
	 * accountNumber its icon, type its budget and items its subcategories. The charts read it under
	 * these names.
	 */
	public String getName()
	{
		return status;
	}

	public String getId()
	{
		return reference;
	}

	public String getMccId()
	{
		return reference;
	}

	public String getAmount()
	{
		return errorMessage;
	}

	public String getColor()
	{
		return currency;
	}
}
