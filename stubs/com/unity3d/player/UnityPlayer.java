// Stand-in for Unity's com.unity3d.player.UnityPlayer, with only what the plug-in uses. The game
// ships the real one; this file is kept out of the plug-in's jar.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	/** The game's activity, set by whatever plays Unity. */
	public static Activity currentActivity;

	/** Logs each message under the tag "Unity" as gameObject.method(message). */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		// Unity itself would call that method on the named game object instead.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
