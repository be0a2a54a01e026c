/*
 * Groups accounts under one named entry with a currency, an image id, two totals held as strings
 * and a selected currency. Accounts are kept both as AccountBean objects and as string arrays, and
 * both lists are null until set.
 */
package com.norletec.common.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class InnerCardBean implements Serializable{
	
	

	
	String innerCardCurr; 
	int innerCardImg;
	String innerCardSumUSD;
	String innerCardSumLBP;
	String innerCardName;
	/**
	 * Starts as "", unlike the other strings here, which start null.
	 */
	String selectedCurr = "";
	/**
	 * Serializing this bean requires the list contents to be serializable, which holds for
	 * AccountBean and String[].
	 */
	ArrayList<AccountBean> innerCardArrayAcc2;
	ArrayList<String[]> innerCardArrayAcc;
	
	
	public String getInnerCardCurr() {
		return innerCardCurr;
	}
	public int getInnerCardImg() {
		return innerCardImg;
	}
	public String getInnerCardSumUSD() {
		return innerCardSumUSD;
	}
	public String getInnerCardSumLBP() {
		return innerCardSumLBP;
	}
	public String getInnerCardName() {
		return innerCardName;
	}
	public void setInnerCardCurr(String innerCardCurr) {
		this.innerCardCurr = innerCardCurr;
	}
	public void setInnerCardImg(int innerCardImg) {
		this.innerCardImg = innerCardImg;
	}
	public void setInnerCardSumUSD(String innerCardSumUSD) {
		this.innerCardSumUSD = innerCardSumUSD;
	}
	public void setInnerCardSumLBP(String innerCardSumLBP) {
		this.innerCardSumLBP = innerCardSumLBP;
	}
	public void setInnerCardName(String innerCardName) {
		this.innerCardName = innerCardName;
	}
	/**
	 * Returns the stored list itself, so changes made through the result alter this bean.
	 */
	public ArrayList<AccountBean> getInnerCardArrayAcc2() {
		return innerCardArrayAcc2;
	}
	public void setInnerCardArrayAcc2(ArrayList<AccountBean> innerCardArrayAcc2) {
		this.innerCardArrayAcc2 = innerCardArrayAcc2;
	}
	public ArrayList<String[]> getInnerCardArrayAcc() {
		return innerCardArrayAcc;
	}
	public void setInnerCardArrayAcc(ArrayList<String[]> innerCardArrayAcc) {
		this.innerCardArrayAcc = innerCardArrayAcc;
	}

	public String getSelectedCurr() {
		return selectedCurr;
	}

	public void setSelectedCurr(String selectedCurr) {
		this.selectedCurr = selectedCurr;
	}

}
