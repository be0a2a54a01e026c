/*
 * Pairs an int index, default 0, with a String array that stays null until setValues stores the
 * given reference.
 */
package com.norletec.application.model;

import java.io.Serializable;

public class IndexedValues implements Serializable
{

	private int index;
	private String[] values;

	public int getIndex()
	{
		return index;
	}

	public String[] getValues()
	{
		return values;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setValues(String[] values)
	{
		this.values = values;
	}

}
