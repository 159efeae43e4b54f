package com.rentavik.lib.component.networkcomponent.rentavik.video;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.rentavik.lib.ui.RentavikView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The video player configuration, reached the way the ad SDK reaches it when the offer wall loads. */
@RunWith(RobolectricTestRunner.class)
public class RentavikVideoPlayerConfigurationTest {
    @Test
    public void theOfferWallsPlayerIsRegisteredUntilTheViewGoes() {
        final RentavikView view = new RentavikView(RuntimeEnvironment.getApplication());
        view.setRentavikViewId("rewardswall");
        view.sendRequestForAd();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        final VideoPlayerParams params = RentavikVideoPlayerConfiguration.getVideoPlayerParams("rewardswall");
        assertTrue(params.mIsPrepared);
        assertSame(view, params.mComponent.get());

        view.destroy();
        assertNull(RentavikVideoPlayerConfiguration.getVideoPlayerParams("rewardswall"));
    }

    @Test
    public void aNewRequestReplacesTheParamsOfTheSameId() {
        final RentavikView first = new RentavikView(RuntimeEnvironment.getApplication());
        final RentavikView second = new RentavikView(RuntimeEnvironment.getApplication());
        first.setRentavikViewId("rewardswall");
        second.setRentavikViewId("rewardswall");
        first.sendRequestForAd();
        second.sendRequestForAd();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertSame(second, RentavikVideoPlayerConfiguration.getVideoPlayerParams("rewardswall").mComponent.get());
        second.destroy();
    }
}
