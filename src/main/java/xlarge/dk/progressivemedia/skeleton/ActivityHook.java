/*
 * Routes Android activity lifecycle callbacks to the game: each callback forwards in a fixed order
 * to GameMain's focus and background handlers, the PMiPSP native layer and BurstlyManager.
 */
package xlarge.dk.progressivemedia.skeleton;

import android.content.Intent;
import android.os.Bundle;

import dk.torlatro.android.LifeCycleHook;
import dk.torlatro.android.PMActivity;

import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class ActivityHook extends LifeCycleHook {
    /**
     * Registers this instance with PMActivity so the overrides below receive the activity's
     * callbacks; GameMain.initSystem calls it right after creating the hook.
     */
    public final void attachHook() {
        PMActivity activity = PMActivity.instance;
        PMActivity.setHook(this);
    }

    @Override
    public final void onDestroy() {
        PMiPSP.shutdownJNI();
        BurstlyManager.destroyAll();
        // A started session only records pending choice 2; before the game starts, state is
        // cleared and a transition is scheduled, the same split GameMain.onForeground uses after a
        // long absence.
        if (ParkSession.gameStarted) {
            ParkSession.setPendingChoice(2);
        } else {
            GameState.clearAll();
            ParkSession.delayedTransition(2, 0);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        BurstlyManager.hideAll();
        if (extras != null && extras.getBoolean("notif")) {
            GameMain.onNotificationTick();
            PMiPSP.loadFromNotification();
        }
    }

    @Override
    public final void onPause() {
        GameMain.onLostFocus();
        PMiPSP.onPauseJNI();
        BurstlyManager.pauseAndUnlisten();
    }

    @Override
    public final void onResume() {
        GameMain.onRegainedFocus();
        PMiPSP.onResumeJNI();
        BurstlyManager.resumeAndListen();
    }

    @Override
    public final void onStart() {
        PMiPSP.onStartJNI();
        GameMain.onForeground();
    }

    @Override
    public final void onStop() {
        GameMain.onEnterBackground();
        PMiPSP.onStopJNI();
    }
}
