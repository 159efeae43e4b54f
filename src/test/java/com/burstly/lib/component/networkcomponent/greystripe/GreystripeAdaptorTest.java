/*
 * Checks that the two Greystripe lifecycle adaptors pass events on. The banner adaptor must
 * forward both callbacks with the same BannerView, and the interstitial adaptor must turn a
 * failure into failedToLoad. Each test records what its listener was told in the told list and
 * compares the whole list, so both order and count matter.
 */
package com.burstly.lib.component.networkcomponent.greystripe;

import static org.junit.Assert.assertEquals;

import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.burstly.lib.component.IBurstlyAdaptorListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Greystripe adaptors: what each hands on to its listener. */
@RunWith(RobolectricTestRunner.class)
public class GreystripeAdaptorTest {
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> told = new ArrayList<String>();

    @Test
    public void theBannerAdaptorHandsBothOutcomesToItsListener() {
        final BannerView banner = new BannerView(RuntimeEnvironment.getApplication());
        final BannerGsLifecycleAdaptor adaptor = new BannerGsLifecycleAdaptor(new BannerListener() {
            // Records whether the view passed on is the very same object, not just any BannerView.
            public void onFailedToReceiveAd(BannerView v) { told.add("fail " + (v == banner)); }
            public void onReceivedAd(BannerView v) { told.add("load " + (v == banner)); }
        }, "test");

        adaptor.onFailedToReceiveAd(banner);
        adaptor.onReceivedAd(banner);

        // Fail comes before load, matching the order of the calls above.
        assertEquals(List.of("fail true", "load true"), told);
    }

    @Test
    public void theInterstitialAdaptorReportsAFailedFetchAsNotReady() {
        new InterstitalGsLifecycleAdaptor(new IBurstlyAdaptorListener() {
            public void didLoad(String network, boolean isInterstitial) { told.add("load"); }
            public void failedToLoad(String network, boolean isInterstitial, String message) {
                told.add(network + " " + isInterstitial + " " + message);
            }
        }, "test").fail(null);

        assertEquals(List.of("greystripe true Not ready yet."), told);
    }
}
