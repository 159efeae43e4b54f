/*
 * Forwards activity lifecycle callbacks to GameMain, PMiPSP, AdManager and StateInGame once
 * bindHook has registered this hook with PMActivity. Each callback calls those subsystems in a
 * fixed order: start tells PMiPSP before GameMain, pause, resume and stop tell GameMain first, and
 * destroy shuts down PMiPSP and ads before touching game state.
 */
package large.dk.progressivemedia.skeleton;

import android.content.Intent;
import android.os.Bundle;

import dk.torlatro.android.LifeCycleHook;
import dk.torlatro.android.PMActivity;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class GameLifecycleHook extends LifeCycleHook {

    /**
     * Hands this instance to PMActivity.setHook so the activity's lifecycle calls reach the
     * overrides below.
     */
    public final void bindHook() {
        PMActivity instance = PMActivity.instance;
        PMActivity.setHook(this);
    }

    @Override
    public final void onDestroy() {
        PMiPSP.shutdownJNI();

        AdManager.shutdown();

        // While a game is running the shutdown goes in as wait action 2; otherwise pending dialogs
        // are cleared and transition 2 is scheduled directly.
        if (StateInGame.isGameRunning) {
            StateInGame.queueWaitAction(2);
        } else {
            DialogQueue.clear();
            StateInGame.scheduleTransition(2, 0);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {

        // Get the message bundle
        Bundle extras = intent.getExtras();
        AdManager.hideAll();

        // Ads are hidden for every new intent, but only extras carrying a true "notif" flag
        // trigger the profiler refresh and the notification load.
        if (extras != null && extras.getBoolean("notif")) {

            GameMain.refreshProfiler();

            PMiPSP.loadFromNotification();
        }
    }

    @Override
    public final void onPause() {

        GameMain.applicationWillResignActive();

        PMiPSP.onPauseJNI();

        AdManager.onPause();
    }

    @Override
    public final void onResume() {

        GameMain.applicationDidBecomeActive();

        PMiPSP.onResumeJNI();

        AdManager.onResume();
    }

    @Override
    public final void onStart() {

        PMiPSP.onStartJNI();

        GameMain.applicationWillEnterForeground();
    }

    @Override
    public final void onStop() {

        GameMain.applicationDidEnterBackground();

        PMiPSP.onStopJNI();
    }
}
