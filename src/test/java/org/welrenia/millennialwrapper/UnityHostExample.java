/*
 * Runs each wrapper call once, in the order a game would, against the stubs, and prints what Unity
 * receives after each call. System properties choose the ids and banner placement, with "banner",
 * "interstitial" and 1 as defaults. The last initialise flag is true here, unlike in the tests.
 */
package org.welrenia.millennialwrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: sets the game's activity and calls the plug-in as a game's C# would,
 * printing each message that Unity receives. Run it with
 * mvn -q test -Dtest=UnityHostExample -DbannerId=... -DinterstitialId=... -Dplacement=1
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	private int printed = 0;

	@Test
	public void run()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		MillennialWrapper wrapper = MillennialWrapper.initialise(System.getProperty("bannerId", "banner"),
				System.getProperty("interstitialId", "interstitial"), false, true);
		print();
		// parseInt throws NumberFormatException if placement is not a whole number.
		wrapper.showBanner(Integer.parseInt(System.getProperty("placement", "1")));
		print();
		wrapper.refreshBanner();
		print();
		wrapper.cacheInterstitial(false);
		print();
		wrapper.showInterstitial(false);
		print();
		wrapper.hideBanner();
		print();
		wrapper.cleanup();
		print();
	}

	/** Lets the main looper run, then prints what Unity has received since the last print. */
	private void print()
	{
		// Idling first lets the stub's posted answers be logged before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
		for (ShadowLog.LogItem message : messages.subList(this.printed, messages.size()))
			System.out.println(message.msg);
		this.printed = messages.size();
	}
}
