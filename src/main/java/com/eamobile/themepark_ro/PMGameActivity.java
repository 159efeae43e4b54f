package com.eamobile.themepark_ro;

import dk.torlatro.android.PMActivity;

/**
 * The launcher activity; AlarmReceiver's notifications open it too.
 */
public class PMGameActivity extends PMActivity
{
}
