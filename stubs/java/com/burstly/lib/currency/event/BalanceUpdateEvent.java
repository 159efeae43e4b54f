/*
 * Stand-in for the ad SDK's com.burstly.lib.currency.event.BalanceUpdateEvent (outside code, not in
 * this repository): a balance change, new balance first, then the old one, of which only the new
 * one is read.
 */
package com.burstly.lib.currency.event;

public class BalanceUpdateEvent {
    private final int mNewBalance;

    public BalanceUpdateEvent(final int newBalance, final int oldBalance) {
        mNewBalance = newBalance;
    }

    public int getNewBalance() {
        return mNewBalance;
    }
}
