/*
 * Stand-in for the ad SDK's com.rentavik.lib.currency.RequestResult (outside code, not in this
 * repository): what UpdateCurrencyCallback reports to the currency listeners.
 */
package com.rentavik.lib.currency;

import com.rentavik.lib.currency.event.BalanceUpdateEvent;

class RequestResult {
    boolean mSucceeded;
    BalanceUpdateEvent mUpdateEvent;
}
