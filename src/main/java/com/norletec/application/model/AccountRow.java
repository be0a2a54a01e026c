package com.norletec.application.model;

import com.norletec.common.beans.AccountBean;

/**
 * Account row of a mixed account list. The wrapped account is reachable under each name the
 * lists use: the fields bean and account, and getBean, getAccount and getAccountBean.
 */
public class AccountRow extends AccountItem {

    public final AccountBean bean;
    public final AccountBean account;

    public AccountRow(AccountBean bean) {
        this.bean = bean;
        this.account = bean;
    }

    public AccountBean getBean() {
        return bean;
    }

    public AccountBean getAccount() {
        return bean;
    }

    public AccountBean getAccountBean() {
        return bean;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
