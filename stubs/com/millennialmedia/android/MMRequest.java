// Stand-in for the Millennial Media SDK 5.3 (an ad service): the settings that go with a request,
// and what every request does. No network: a request with an apid completes, one without fails,
// and each answer comes later on the main thread.
package com.millennialmedia.android;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MMRequest
{
	private static Location userLocation;

	public static void setUserLocation(Location location)
	{
		userLocation = location;
	}

	/** Logs the request under the tag "MMSDK" and returns why it fails, or null when it has an apid. */
	static MMException request(String what, String apid)
	{
		Log.i("MMSDK", what + " apid=" + apid + (userLocation == null ? ""
				: " location=" + userLocation.getLatitude() + "," + userLocation.getLongitude()));
		if (apid == null || apid.isEmpty())
			return new MMException(MMException.NO_APID, "no apid is set");
		return null;
	}

	/** Tells the listener, if any, how the request ended: completed when there is no error. */
	static void tell(RequestListener listener, MMAd ad, MMException error)
	{
		if (listener == null)
			return;
		if (error == null)
			listener.requestCompleted(ad);
		else
			listener.requestFailed(ad, error);
	}

	/** Runs an answer later on the main thread. */
	static void answer(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
