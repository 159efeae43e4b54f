/*
 * Stand-in for the ad SDK's com.burstly.lib.currency.request.AccountInfoResponse (outside code, not
 * in this repository): the currency server's answer, a status code ("0" is success) and the
 * accounts.
 */
package com.burstly.lib.currency.request;

public class AccountInfoResponse {
    private final String mStatusCode;
    private final AccountBean[] mAccounts;

    public AccountInfoResponse(final String statusCode, final AccountBean[] accounts) {
        mStatusCode = statusCode;
        mAccounts = accounts;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public AccountBean[] getAccounts() {
        return mAccounts;
    }
}
