/*
 * Stand-in for the ad SDK's com.burstly.lib.currency.CurrencyManager (outside code, not in this
 * repository): only the members that the copies' ad managers call. The real one asks the SDK's
 * currency server for the user's balance; ads are a host here, with no network, so the server is
 * an in-memory ledger in this class. No offers can be completed here, so an account's balance
 * starts at the setting "currency.balance" (a Java system property, 0 when unset). Its answers go
 * through the SDK's bundled pipeline classes the way the SDK's do: every answer is handed to an
 * UpdateCurrencyCallback, which updates the account and tells the listeners. A spend is applied
 * at once; a spend past the balance is refused with a non-zero status and leaves the balance
 * alone, and a spend that was applied is followed by a balance report that is posted through a
 * PipelineHandler (which keeps one report an account waiting, so spends in one frame give one
 * report of the balance after all of them).
 */
package com.burstly.lib.currency;

import android.content.Context;

import com.burstly.lib.currency.pipeline.PipelineHandler;
import com.burstly.lib.currency.request.AccountBean;
import com.burstly.lib.currency.request.AccountInfoResponse;
import com.burstly.lib.feature.currency.ICurrencyListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CurrencyManager {
    /** One local user: without the network there is no user id to get. */
    private static final String USER_ID = "local";

    /** The currency server's balances. */
    private static final Map<AccountInfo, Integer> SERVER_BALANCES = new HashMap<AccountInfo, Integer>();

    private final List<ICurrencyListener> mCurrencyListeners = new CopyOnWriteArrayList<ICurrencyListener>();
    private UserAccount mUserAccount;
    private PipelineHandler mPipeline;

    /** Must run on a thread with a Looper (the copies call it on the UI thread). */
    public void initManager(final Context context, final String publisherId) {
        mUserAccount = UserAccountStorage.getInstance().getAccount(new AccountInfo(publisherId, USER_ID));
        mPipeline = new PipelineHandler();
    }

    public void addCurrencyListener(final ICurrencyListener listener) {
        mCurrencyListeners.add(listener);
    }

    public void removeCurrencyListener(final ICurrencyListener listener) {
        mCurrencyListeners.remove(listener);
    }

    public void checkForUpdate() {
        new UpdateCurrencyCallback(mCurrencyListeners, mUserAccount).onSuccessInBackground(serverAnswer(0));
    }

    public void decreaseBalance(final int amount) {
        final AccountInfoResponse spend = serverAnswer(-amount);
        if (!spend.getStatusCode().equals("0")) {
            new UpdateCurrencyCallback(mCurrencyListeners, mUserAccount).onFailInBackground(spend);
            return;
        }
        mPipeline.postResetBalance(mUserAccount.getAccountInfo(), new Runnable() {
            @Override
            public void run() {
                new UpdateCurrencyCallback(mCurrencyListeners, mUserAccount)
                        .onSuccessInBackground(serverAnswer(0));
            }
        });
    }

    /**
     * The server adds change to the account's balance and answers with the balance; a change that
     * would leave the balance below 0 is refused (status "1", not enough currency) and changes nothing.
     */
    private AccountInfoResponse serverAnswer(final int change) {
        synchronized (SERVER_BALANCES) {
            final Integer balance = SERVER_BALANCES.get(mUserAccount.getAccountInfo());
            final int oldBalance = balance != null ? balance : Integer.getInteger("currency.balance", 0);
            SERVER_BALANCES.put(mUserAccount.getAccountInfo(), oldBalance);
            if (oldBalance + change < 0) {
                return new AccountInfoResponse("1", new AccountBean[] { new AccountBean(oldBalance) });
            }
            SERVER_BALANCES.put(mUserAccount.getAccountInfo(), oldBalance + change);
            return new AccountInfoResponse("0", new AccountBean[] { new AccountBean(oldBalance + change) });
        }
    }
}
