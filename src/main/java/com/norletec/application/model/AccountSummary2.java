package com.norletec.application.model;

import java.util.ArrayList;

import com.norletec.common.beans.InnerCardBean;

/**
 * A dashboard card summing one kind of account, the InnerCardBean under the names the dashboard
 * uses: the name is the title, the image the background, the LBP sum the LBP balance (and the
 * amount), the USD sum the USD balance (and the balance), and the account rows the rows.
 */
public class AccountSummary2 extends InnerCardBean {

    public void setName(String name) {
        setInnerCardName(name);
    }

    public String getTitle() {
        return getInnerCardName();
    }

    public String getCardTitle() {
        return getInnerCardName();
    }

    public void setImage(int image) {
        setInnerCardImg(image);
    }

    public int getBackgroundRes() {
        return getInnerCardImg();
    }

    public void setSumLbp(String sum) {
        setInnerCardSumLBP(sum);
    }

    public String getLbpBalance() {
        return getInnerCardSumLBP();
    }

    public String getLbpAmount() {
        return getInnerCardSumLBP();
    }

    public String getAmount() {
        return getInnerCardSumLBP();
    }

    public void setSumUsd(String sum) {
        setInnerCardSumUSD(sum);
    }

    public String getUsdBalance() {
        return getInnerCardSumUSD();
    }

    public String getUsdAmount() {
        return getInnerCardSumUSD();
    }

    public String getBalance() {
        return getInnerCardSumUSD();
    }

    public void setAccounts(ArrayList<String[]> accounts) {
        setInnerCardArrayAcc(accounts);
    }

    public ArrayList<String[]> getAccountRows() {
        return getInnerCardArrayAcc();
    }

    public ArrayList<String[]> getRows() {
        return getInnerCardArrayAcc();
    }

    public void setCurrency(String currency) {
        setInnerCardCurr(currency);
    }
}
