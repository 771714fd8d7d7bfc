/*
 * Stand-in for the Unity engine's player activity, which the game's engine supplies on a device.
 * It is a plain Activity here, so the project's activity can start without Unity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
