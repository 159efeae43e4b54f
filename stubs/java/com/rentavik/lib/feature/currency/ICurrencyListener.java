/*
 * Stand-in for the ad SDK's com.rentavik.lib.feature.currency.ICurrencyListener (outside code, not in
 * this repository): what UpdateCurrencyCallback tells the copies' balance listeners.
 */
package com.rentavik.lib.feature.currency;

import com.rentavik.lib.currency.event.BalanceUpdateEvent;

public interface ICurrencyListener {
    void didFailToUpdateBalance(BalanceUpdateEvent event);

    void didUpdateBalance(BalanceUpdateEvent event);
}
