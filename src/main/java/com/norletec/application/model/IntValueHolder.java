/*
 * Wraps one mutable int, starting at 0, in a Serializable object.
 */
package com.norletec.application.model;

import java.io.Serializable;

public class IntValueHolder implements Serializable
{

	private int value = 0;

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

}
