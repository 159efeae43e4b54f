package com.burstly.lib.currency;

import com.burstly.lib.currency.event.BalanceUpdateEvent;
import com.burstly.lib.currency.request.AccountBean;
import com.burstly.lib.currency.request.AccountInfoResponse;
import com.burstly.lib.feature.currency.ICurrencyListener;
import com.burstly.lib.network.request.DefaultRequestCallback;
import com.burstly.lib.util.LoggerExt;

import java.util.List;

/**
 * Processes the response from currency server.
 */
public class UpdateCurrencyCallback extends DefaultRequestCallback<AccountInfoResponse> {
    /** A list of the Burstly currency listeners. */
    private final List mCurrencyListeners;
    /** The Burstly user account. */
    private final UserAccount mUserAccount;

    /**
     * Whenever currency API request is finished update balance callback should
     * be invoked.
     * @param currencyListeners List of currency listeners to update balances.
     * @param userAccount Burstly user account to update balance.
     */
    public UpdateCurrencyCallback(final List currencyListeners,
            final UserAccount userAccount) {
        mCurrencyListeners = currencyListeners;
        mUserAccount = userAccount;
    }

    /**
     * Creates {@link RequestResult} according to response from currency server.
     * @param response server response, may be NULL
     * @return proper set values of {@link RequestResult}, otherwise a failed result
     */
    private RequestResult createRequestResult(final AccountInfoResponse response) {
        RequestResult result = null;

        // Only status code "0" counts as success; a null response or any other code leads to
        // failed().
        if (response != null && response.getStatusCode().equals("0")) {
            final AccountBean[] accounts = response.getAccounts();

            if (accounts != null) {
                // Read before the update so that the event carries both the old and the new
                // balance.
                final int oldBalance = mUserAccount.getActualBalance();

                // Only the first account is used; any further accounts are ignored.
                if (accounts.length != 0) {
                    mUserAccount.setTotalCurrencyAmount(accounts[0].getBalance());
                    // save updated account to storage
                    UserAccountStorage.getInstance().saveAccount(mUserAccount);
                } else {
                    // will be considered as success
                    LoggerExt.getInstance()
                            .logWarning(
                                    "UpdateCurrencyCallback",
                                    "Server returned no accounts");
                }

                // A non-null but empty accounts array is still a success, with the balance left
                // unchanged.
                result = succeeded(oldBalance);
            }
        }

        // Covers a null response, a non-zero status and a null accounts array.
        if (result == null) {
            result = failed();
        }

        return result;
    }

    /**
     * Prepares result that will be reported to currency listeners in case of
     * failure.
     * @return non-NULL result
     */
    private RequestResult failed() {
        final RequestResult result = new RequestResult();
        result.mSucceeded = false;
        // On failure the old and new balance in the event are equal, both the current balance.
        result.mUpdateEvent = new BalanceUpdateEvent(mUserAccount.getActualBalance(),
                mUserAccount.getActualBalance());
        return result;
    }

    /**
     * Processes response and forward it to listeners.
     * @param response server response, may be NULL
     */
    private void processResult(final AccountInfoResponse response) {
        final RequestResult result = createRequestResult(response);

        // Every listener gets the same result and event object.
        if (!mCurrencyListeners.isEmpty()) {
            for (Object item : mCurrencyListeners) {
                final ICurrencyListener listener = (ICurrencyListener) item;

                if (result.mSucceeded) {
                    listener.didUpdateBalance(result.mUpdateEvent);
                } else {
                    listener.didFailToUpdateBalance(result.mUpdateEvent);
                }
            }
        }
    }

    /**
     * Prepares result that will be reported to currency listeners in case of
     * success.
     * @param oldBalance previous user balance
     * @return non-NULL result
     */
    private RequestResult succeeded(final int oldBalance) {
        final RequestResult result = new RequestResult();
        result.mSucceeded = true;
        // The new balance comes first, then the balance read before the update.
        result.mUpdateEvent = new BalanceUpdateEvent(mUserAccount.getActualBalance(),
                oldBalance);
        return result;
    }

    @Override
    public void onFailInBackground(final AccountInfoResponse response) {
        // Failure callbacks also go through parsing, so a failed request whose response has status
        // "0" is still reported as success.
        processResult(response);
    }

    @Override
    public void onSuccessInBackground(final AccountInfoResponse response) {
        processResult(response);
    }
}
