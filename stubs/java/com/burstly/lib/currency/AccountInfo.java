/*
 * Stand-in for the ad SDK's com.burstly.lib.currency.AccountInfo (outside code, not in this
 * repository): a publisher id and a user id; equal when both are.
 */
package com.burstly.lib.currency;

public class AccountInfo {
    private final String mPubId;
    private final String mUserId;

    public AccountInfo(final String pubId, final String userId) {
        mPubId = pubId;
        mUserId = userId;
    }

    public String getPubId() {
        return mPubId;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof AccountInfo && mPubId.equals(((AccountInfo) other).mPubId)
                && mUserId.equals(((AccountInfo) other).mUserId);
    }

    @Override
    public int hashCode() {
        return mPubId.hashCode() * 31 + mUserId.hashCode();
    }
}
