package com.rentavik.lib.component.networkcomponent.greystripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.ui.AdSize;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.ui.RentavikView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The Greystripe adaptors, reached the way the ad SDK reaches them when an ad view loads. */
@RunWith(RobolectricTestRunner.class)
public class GreystripeAdaptorTest {
    private final List<String> told = new ArrayList<String>();

    /** Records what a copy's ad class hears. */
    private final IRentavikAdListener adListener = new IRentavikAdListener() {
        public void adNetworkDismissFullScreen(String network) { }
        public void adNetworkPresentFullScreen(String network) { }
        public void adNetworkWasClicked(String network) { }
        public void attemptingToLoad(String network) { told.add("attempt " + network); }
        public void didLoad(String network, boolean isInterstitial) { told.add("load " + network + " " + isInterstitial); }
        public void didPrecacheAd(String network) { told.add("precache " + network); }
        public void failedToDisplayAds() { }
        public void failedToLoad(String network) { told.add("fail " + network); }
        public void finishRequestToServer() { }
        public void onCollapse() { }
        public void onExpand(boolean isInterstitial) { }
        public void onHide() { }
        public void onShow() { }
        public void requestThrottled(int delayMs) { }
        public void startRequestToServer() { }
        public void viewDidChangeSize(AdSize oldSize, AdSize newSize) { }
    };

    private RentavikView view(final String id) {
        final RentavikView view = new RentavikView(RuntimeEnvironment.getApplication());
        view.setRentavikViewId(id);
        return view;
    }

    /** Runs the UI thread until n callbacks came (the interstitial is fetched on a background thread). */
    private void awaitTold(final int n) throws InterruptedException {
        for (int i = 0; i < 500 && told.size() < n; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aBannerLoadsThroughTheBannerAdaptor() throws Exception {
        final RentavikView view = view("glbannerview0");
        view.sendRequestForAd();
        view.setRentavikAdListener(adListener);

        awaitTold(2);

        assertEquals(List.of("attempt greystripe", "load greystripe false"), told);
        assertTrue(view.getChildAt(0) instanceof BannerView);
    }

    @Test
    public void anInterstitialIsFetchedThroughTheInterstitialAdaptor() throws Exception {
        final RentavikView view = view("glinterstitialview");
        view.setRentavikAdListener(adListener);
        view.sendRequestForAd();
        awaitTold(2);
        view.precacheAd();
        awaitTold(4);

        assertEquals(List.of("attempt greystripe", "load greystripe true", "attempt greystripe",
                "precache greystripe"), told);
    }

    @Test
    public void theBannerAdaptorHandsBothOutcomesToItsListener() {
        final BannerView banner = new BannerView(RuntimeEnvironment.getApplication());
        final BannerGsLifecycleAdaptor adaptor = new BannerGsLifecycleAdaptor(new BannerListener() {
            public void onFailedToReceiveAd(BannerView v) { told.add("fail " + (v == banner)); }
            public void onReceivedAd(BannerView v) { told.add("load " + (v == banner)); }
        }, "test");

        adaptor.onFailedToReceiveAd(banner);
        adaptor.onReceivedAd(banner);

        assertEquals(List.of("fail true", "load true"), told);
    }

    @Test
    public void theInterstitialAdaptorReportsAFailedFetchAsNotReady() {
        new InterstitalGsLifecycleAdaptor(new IRentavikAdaptorListener() {
            public void didLoad(String network, boolean isInterstitial) { told.add("load"); }
            public void failedToLoad(String network, boolean isInterstitial, String message) {
                told.add(network + " " + isInterstitial + " " + message);
            }
        }, "test").fail(null);

        assertEquals(List.of("greystripe true Not ready yet."), told);
    }
}
