/*
 * Stand-in for the ad SDK's com.burstly.lib.currency.RequestResult (outside code, not in this
 * repository): what UpdateCurrencyCallback reports to the currency listeners.
 */
package com.burstly.lib.currency;

import com.burstly.lib.currency.event.BalanceUpdateEvent;

class RequestResult {
    boolean mSucceeded;
    BalanceUpdateEvent mUpdateEvent;
}
