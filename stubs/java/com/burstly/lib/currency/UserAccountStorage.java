/*
 * Stand-in for the ad SDK's com.burstly.lib.currency.UserAccountStorage (outside code, not in this
 * repository): keeps the user accounts for the life of the process.
 */
package com.burstly.lib.currency;

import java.util.HashMap;
import java.util.Map;

public final class UserAccountStorage {
    private static final UserAccountStorage INSTANCE = new UserAccountStorage();

    private final Map<AccountInfo, UserAccount> mAccounts = new HashMap<AccountInfo, UserAccount>();

    private UserAccountStorage() {
    }

    public static UserAccountStorage getInstance() {
        return INSTANCE;
    }

    /** The saved account of accountInfo, or a new one with no balance. */
    public synchronized UserAccount getAccount(final AccountInfo accountInfo) {
        final UserAccount account = mAccounts.get(accountInfo);
        return account != null ? account : new UserAccount(accountInfo);
    }

    public synchronized void saveAccount(final UserAccount account) {
        mAccounts.put(account.getAccountInfo(), account);
    }
}
