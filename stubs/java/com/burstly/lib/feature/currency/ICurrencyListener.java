/*
 * Stand-in for the ad SDK's com.burstly.lib.feature.currency.ICurrencyListener (outside code, not in
 * this repository): what UpdateCurrencyCallback tells the copies' balance listeners.
 */
package com.burstly.lib.feature.currency;

import com.burstly.lib.currency.event.BalanceUpdateEvent;

public interface ICurrencyListener {
    void didFailToUpdateBalance(BalanceUpdateEvent event);

    void didUpdateBalance(BalanceUpdateEvent event);
}
