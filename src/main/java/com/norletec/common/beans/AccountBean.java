/*
 * Holds one account's details as string fields plus a selection flag, with getters and setters
 * that store and return values unchanged. It is Serializable without a declared serialVersionUID,
 * so its stream identity is derived from the class shape. Adding, removing or retyping fields
 * therefore stops instances serialized before the change from being read.
 */
package com.norletec.common.beans;

import java.io.Serializable;

public class AccountBean implements Serializable{
	
	
	
	/**
	 * Selection flag, false on a new bean; read through isChosen and set through setChosen.
	 */
	private boolean  isChosen = false;
	
	/**
	 * Fields without an initializer are null on a new bean, while those set to "" start empty.
	 */
	String accName;
	String accNumber;
	String IBAN;
	/**
	 * Kept as text exactly as set; nothing here parses or formats it.
	 */
	String balance;
	String curr;
	String categoryName;
	String category = "";
	String acc_index="";
	String acc_page="";

	public String getAcc_index() {
		return acc_index;
	}

	public void setAcc_index(String acc_index) {
		this.acc_index = acc_index;
	}

	public String getAcc_page() {
		return acc_page;
	}

	public void setAcc_page(String acc_page) {
		this.acc_page = acc_page;
	}

	public String getRenewal_mode() {
		return renewal_mode;
	}

	public void setRenewal_mode(String renewal_mode) {
		this.renewal_mode = renewal_mode;
	}

	public String getMax_back_date() {
		return max_back_date;
	}

	public void setMax_back_date(String max_back_date) {
		this.max_back_date = max_back_date;
	}

	/**
	 * Declared below the accessors that use them, which Java allows. Each starts as "", so their
	 * getters never return null unless a setter stores null.
	 */
	String renewal_mode="";
	String max_back_date="";
	String linked_acc_number="";

	String branch;
	String desc;
	String maturityDate;
	String CR_INT;
	String DR_INT;
	String renewal_desc;
	public String getRenewal_desc() {
		return renewal_desc;
	}

	public void setRenewal_desc(String renewal_desc) {
		this.renewal_desc = renewal_desc;
	}

	public String getAccName() {
		return accName;
	}
	public String getAccNumber() {
		return accNumber;
	}
	public String getIBAN() {
		return IBAN;
	}
	public String getBalance() {
		return balance;
	}
	public String getCurr() {
		return curr;
	}
	public void setAccName(String accName) {
		this.accName = accName;
	}
	public void setAccNumber(String accNumber) {
		this.accNumber = accNumber;
	}
	/**
	 * Assigns the field without this. because the parameter name differs in case from IBAN.
	 */
	public void setIBAN(String iBAN) {
		IBAN = iBAN;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public void setCurr(String curr) {
		this.curr = curr;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getBranch() {
		return branch;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCR_INT() {
		return CR_INT;
	}
	public void setCR_INT(String cR_INT) {
		CR_INT = cR_INT;
	}
	public String getDR_INT() {
		return DR_INT;
	}
	public void setDR_INT(String dR_INT) {
		DR_INT = dR_INT;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public boolean isChosen() {
		return isChosen;
	}
	public void setChosen(boolean isChosen) {
		this.isChosen = isChosen;
	}

	public String getMaturityDate() {
		return maturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		this.maturityDate = maturityDate;
	}

	public String getlinked_acc_number() {
		return linked_acc_number;
	}

	public void setlinked_acc_number(String linked_acc_number) {
		this.linked_acc_number = linked_acc_number;
	}

	/**
	 * Null until setPersonName is called, like the other uninitialized fields.
	 */
	String personName;
}
