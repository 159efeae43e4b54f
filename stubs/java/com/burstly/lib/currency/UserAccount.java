/*
 * Stand-in for the ad SDK's com.burstly.lib.currency.UserAccount (outside code, not in this
 * repository): the user's currency account and its balance as the currency server last gave it.
 */
package com.burstly.lib.currency;

public class UserAccount {
    private final AccountInfo mAccountInfo;
    private int mTotalCurrencyAmount;

    public UserAccount(final AccountInfo accountInfo) {
        mAccountInfo = accountInfo;
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public int getActualBalance() {
        return mTotalCurrencyAmount;
    }

    public void setTotalCurrencyAmount(final int amount) {
        mTotalCurrencyAmount = amount;
    }
}
