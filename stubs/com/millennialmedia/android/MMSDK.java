// Stand-in for the Millennial Media SDK 5.3 (an ad service). It has no network and no settings
// to set up, and it sends no broadcasts.
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK
{
	/** The view id that the SDK gives its ad views. */
	static final int DEFAULT_AD_ID = 0x4d4d0001;

	public static void initialize(Context context)
	{
	}

	public static void setBroadcastEvents(boolean enable)
	{
	}

	public static int getDefaultAdId()
	{
		return DEFAULT_AD_ID;
	}
}
