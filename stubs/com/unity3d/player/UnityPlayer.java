/*
 * Stand-in for the Unity engine's player. UnitySendMessage only logs what the game would be sent
 * (tag "Unity"), so a run shows it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
