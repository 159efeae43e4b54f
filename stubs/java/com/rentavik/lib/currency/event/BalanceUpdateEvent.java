/*
 * Stand-in for the ad SDK's com.rentavik.lib.currency.event.BalanceUpdateEvent (outside code, not in
 * this repository): a balance change, new balance first, then the old one.
 */
package com.rentavik.lib.currency.event;

public class BalanceUpdateEvent {
    private final int mNewBalance;
    private final int mOldBalance;

    public BalanceUpdateEvent(final int newBalance, final int oldBalance) {
        mNewBalance = newBalance;
        mOldBalance = oldBalance;
    }

    public int getNewBalance() {
        return mNewBalance;
    }
}
