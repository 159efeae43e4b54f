/*
 * Stand-in for the ad SDK's com.burstly.lib.currency.request.AccountBean (outside code, not in this
 * repository): one account of the currency server's answer.
 */
package com.burstly.lib.currency.request;

public class AccountBean {
    private final int mBalance;

    public AccountBean(final int balance) {
        mBalance = balance;
    }

    public int getBalance() {
        return mBalance;
    }
}
