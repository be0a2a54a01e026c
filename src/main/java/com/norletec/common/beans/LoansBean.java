/*
 * Carries one loan's details as string fields, each with a getter and setter that store and return
 * values unchanged. Every field starts as "", so a new bean returns empty strings rather than null
 * until a setter replaces them.
 */
package com.norletec.common.beans;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so changing the fields changes the
 * runtime-derived identity and stops older serialized instances from being read.
 */
public class LoansBean implements Serializable {

	String loan_index = "";
	String loan_type = "";
	String curr = "";
	/**
	 * Amounts, payments and interest are held as text exactly as set; nothing here parses,
	 * validates or formats them.
	 */
	String init_amount = "";
	String remaining_amount = "";
	String monthly_payment = "";
	String start = "";
	String maturity = "";
	String interest = "";
	String loan_account = "";
	String remaining_payment = "";
	String ld_ref = "";
	/**
	 * acc_index and acc_page match AccountBean's fields of the same names, with the same accessors
	 * and "" defaults.
	 */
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

	public String getLoan_index() {
		return loan_index;
	}

	public void setLoan_index(String loan_index) {
		this.loan_index = loan_index;
	}

	public String getLoan_type() {
		return loan_type;
	}

	public void setLoan_type(String loan_type) {
		this.loan_type = loan_type;
	}

	public String getCurr() {
		return curr;
	}

	public void setCurr(String curr) {
		this.curr = curr;
	}

	public String getInit_amount() {
		return init_amount;
	}

	public void setInit_amount(String init_amount) {
		this.init_amount = init_amount;
	}

	public String getRemaining_amount() {
		return remaining_amount;
	}

	public void setRemaining_amount(String remaining_amount) {
		this.remaining_amount = remaining_amount;
	}

	public String getMonthly_payment() {
		return monthly_payment;
	}

	public void setMonthly_payment(String monthly_payment) {
		this.monthly_payment = monthly_payment;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getMaturity() {
		return maturity;
	}

	public void setMaturity(String maturity) {
		this.maturity = maturity;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getLoan_account() {
		return loan_account;
	}

	public void setLoan_account(String loan_account) {
		this.loan_account = loan_account;
	}

	public String getRemaining_payment() {
		return remaining_payment;
	}

	public void setRemaining_payment(String remaining_payment) {
		this.remaining_payment = remaining_payment;
	}

	public String getLd_ref() {
		return ld_ref;
	}

	/**
	 * Passing null here replaces the "" default, after which getLd_ref returns null; the same
	 * holds for every setter.
	 */
	public void setLd_ref(String ld_ref) {
		this.ld_ref = ld_ref;
	}
}
