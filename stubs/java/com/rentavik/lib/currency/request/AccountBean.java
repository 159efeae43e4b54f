/*
 * Stand-in for the ad SDK's com.rentavik.lib.currency.request.AccountBean (outside code, not in this
 * repository): one account of the currency server's answer.
 */
package com.rentavik.lib.currency.request;

public class AccountBean {
    private final int mBalance;

    public AccountBean(final int balance) {
        mBalance = balance;
    }

    public int getBalance() {
        return mBalance;
    }
}
