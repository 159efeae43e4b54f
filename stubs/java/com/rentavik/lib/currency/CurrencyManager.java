/*
 * Stand-in for the ad SDK's com.rentavik.lib.currency.CurrencyManager (outside code, not in this
 * repository): only the members that the copies' ad managers call. The real one asks the SDK's
 * currency server for the user's balance; ads are a host here, with no network, so the server is
 * an in-memory ledger in this class (no offers can be completed, so balances start at 0). Its
 * answers go through the first commit's pipeline the way the SDK's do: every answer is handed to
 * an UpdateCurrencyCallback, which updates the account and tells the listeners, and decreaseBalance
 * posts its reset through a PipelineHandler.
 */
package com.rentavik.lib.currency;

import android.content.Context;

import com.rentavik.lib.currency.pipeline.PipelineHandler;
import com.rentavik.lib.currency.request.AccountBean;
import com.rentavik.lib.currency.request.AccountInfoResponse;
import com.rentavik.lib.feature.currency.ICurrencyListener;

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
        mPipeline.postResetBalance(mUserAccount.getAccountInfo(), new Runnable() {
            @Override
            public void run() {
                new UpdateCurrencyCallback(mCurrencyListeners, mUserAccount)
                        .onSuccessInBackground(serverAnswer(-amount));
            }
        });
    }

    /** The server adds change to the account's balance and answers with the balance. */
    private AccountInfoResponse serverAnswer(final int change) {
        synchronized (SERVER_BALANCES) {
            final Integer balance = SERVER_BALANCES.get(mUserAccount.getAccountInfo());
            final int newBalance = (balance != null ? balance : 0) + change;
            SERVER_BALANCES.put(mUserAccount.getAccountInfo(), newBalance);
            return new AccountInfoResponse("0", new AccountBean[] { new AccountBean(newBalance) });
        }
    }
}
