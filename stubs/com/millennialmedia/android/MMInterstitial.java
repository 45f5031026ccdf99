// Stand-in for the Millennial Media SDK 5.3 (an ad service): a full-screen ad. An ad fetched for
// an apid stays ready until it is displayed; displaying stands for the player opening and closing it.
package com.millennialmedia.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class MMInterstitial implements MMAd
{
	/** The apids whose ad is ready and not yet displayed. */
	private static final Set<String> ready = new HashSet<>();

	private String apid;
	private RequestListener listener;

	public MMInterstitial(Context context)
	{
	}

	public void setApid(String apid)
	{
		this.apid = apid;
	}

	/**
	 * The request argument is ignored here; the SDK takes targeting settings from it.
	 */
	public void fetch(MMRequest request, RequestListener listener)
	{
		this.listener = listener;
		MMException error = MMRequest.request("interstitial", this.apid);
		if (error == null && !ready.add(this.apid))
			error = new MMException(MMException.ALREADY_LOADED, "an ad is already loaded for " + this.apid);
		final MMException failure = error;
		MMRequest.answer(() -> MMRequest.tell(listener, this, failure));
	}

	/** Does nothing unless an ad is ready for the apid. */
	public void display()
	{
		if (this.listener != null && ready.remove(this.apid))
			MMRequest.answer(() ->
			{
				this.listener.MMAdOverlayLaunched(this);
				this.listener.MMAdOverlayClosed(this);
			});
	}
}
