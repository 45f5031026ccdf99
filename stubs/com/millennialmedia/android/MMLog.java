// Stand-in for the Millennial Media SDK 5.3 (an ad service). The stand-in logs each request
// whatever the level.
package com.millennialmedia.android;

public class MMLog
{
	/**
	 * Empty here; the SDK's setLogLevel sets how much it logs.
	 */
	public static void setLogLevel(int level)
	{
	}
}
