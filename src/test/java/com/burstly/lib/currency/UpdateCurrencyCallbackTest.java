/*
 * Checks how UpdateCurrencyCallback turns an AccountInfoResponse into balance notifications and a
 * saved balance, and how PipelineHandler queues balance resets for each account. Each currency
 * test builds a UserAccount, feeds one response straight into a fresh callback and compares the
 * notifications collected in told. The reset test posts work to PipelineHandler and runs it by
 * idling Robolectric's main looper.
 */
package com.burstly.lib.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.burstly.lib.currency.event.BalanceUpdateEvent;
import com.burstly.lib.currency.pipeline.PipelineHandler;
import com.burstly.lib.currency.request.AccountBean;
import com.burstly.lib.currency.request.AccountInfoResponse;
import com.burstly.lib.feature.currency.ICurrencyListener;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The currency pipeline: the SDK's answers through UpdateCurrencyCallback and PipelineHandler. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCurrencyCallbackTest {
    /** "+N" for each didUpdateBalance with new balance N, "-N" for each didFailToUpdateBalance. */
    private final List<String> told = new ArrayList<String>();

    /**
     * Appends one entry per notification, so told holds the notifications in the order the
     * callback sent them.
     */
    private final ICurrencyListener listener = new ICurrencyListener() {
        @Override
        public void didFailToUpdateBalance(final BalanceUpdateEvent event) {
            told.add("-" + event.getNewBalance());
        }

        @Override
        public void didUpdateBalance(final BalanceUpdateEvent event) {
            told.add("+" + event.getNewBalance());
        }
    };

    /**
     * Builds an account with a known starting balance, so a test can tell a kept balance from a
     * newly set one.
     */
    private UserAccount account(final String pubId, final int balance) {
        final UserAccount account = new UserAccount(new AccountInfo(pubId, "u"));
        account.setTotalCurrencyAmount(balance);
        return account;
    }

    /**
     * Builds a new callback for each answer, with this test's listener only, and calls
     * onSuccessInBackground directly, so no request is sent. Passing no beans gives an empty
     * array, while a cast null gives a null array, and the callback treats these two differently.
     */
    private void answer(final UserAccount account, final String status, final AccountBean... accounts) {
        new UpdateCurrencyCallback(Collections.singletonList(listener), account)
                .onSuccessInBackground(new AccountInfoResponse(status, accounts));
    }

    @Test
    public void aSuccessfulAnswerSetsAndSavesTheBalance() {
        final UserAccount account = account("pub-ok", 5);

        // Status "0" with two beans: the expected "+25" shows that only the first bean's amount
        // becomes the balance and 99 is ignored.
        answer(account, "0", new AccountBean(25), new AccountBean(99));

        assertEquals(Collections.singletonList("+25"), told);
        // Looks the account up again through a new AccountInfo with the same fields, so this reads
        // what the storage kept, not the object the test holds.
        assertEquals(25, UserAccountStorage.getInstance().getAccount(new AccountInfo("pub-ok", "u")).getActualBalance());
    }

    @Test
    public void anyOtherStatusFailsAndKeepsTheBalance() {
        final UserAccount account = account("pub-bad", 5);

        // Status "1" fails, and so does the null response on the next line. Each failure reports
        // the unchanged balance, which gives "-5" twice.
        answer(account, "1", new AccountBean(25));
        new UpdateCurrencyCallback(Collections.singletonList(listener), account).onSuccessInBackground(null);

        assertEquals(5, account.getActualBalance());
        assertEquals(List.of("-5", "-5"), told);
    }

    @Test
    public void noAccountsFailsButAnEmptyListSucceeds() {
        final UserAccount account = account("pub-empty", 7);

        // A null bean array fails with the old balance (-7). An empty array still succeeds and
        // reports the same 7, because no bean brings a new amount.
        answer(account, "0", (AccountBean[]) null);
        answer(account, "0");

        assertEquals(List.of("-7", "+7"), told);
    }

    @Test
    public void aFailedRequestWithStatusZeroStillCounts() {
        final UserAccount account = account("pub-failed", 0);

        // The failure entry point still reports "+3" when the status is "0", so the outcome here
        // follows the response's status, not the entry point that was called.
        new UpdateCurrencyCallback(Collections.singletonList(listener), account)
                .onFailInBackground(new AccountInfoResponse("0", new AccountBean[] { new AccountBean(3) }));

        assertEquals(Collections.singletonList("+3"), told);
    }

    @Test
    public void onlyOneResetPerAccountWaitsAtATime() {
        final PipelineHandler pipeline = new PipelineHandler();
        final List<String> ran = new ArrayList<String>();
        final AccountInfo a = new AccountInfo("pub-reset", "u");

        // a1 and a2 are posted for equal accounts before the looper runs. The final count of four,
        // with a2 absent, shows that the second post was dropped while a1 waited. b1, for another
        // account, is kept.
        pipeline.postResetBalance(a, () -> ran.add("a1"));
        pipeline.postResetBalance(new AccountInfo("pub-reset", "u"), () -> ran.add("a2"));
        pipeline.postResetBalance(new AccountInfo("pub-other", "u"), () -> ran.add("b1"));
        // Runs the queued resets on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        pipeline.postResetBalance(a, () -> {
            ran.add("a3");
            throw new IllegalStateException("server gone");
        });
        try {
            // The exception thrown by a3 comes out of idle, and the test catches it here.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException expected) {
            // the reset's own failure
        }
        // a4 is accepted after a3 failed, so a reset that throws does not block later resets for
        // the same account.
        pipeline.postResetBalance(a, () -> ran.add("a4"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, ran.size());
        assertTrue(ran.containsAll(List.of("a1", "b1", "a3", "a4")));
    }
}
