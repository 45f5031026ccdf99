// Stand-in for the Millennial Media SDK 5.3 (an ad service): a banner view. It draws nothing.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMAdView extends View implements MMAd
{
	private String apid;
	private int width;
	private int height;
	private RequestListener listener;

	public MMAdView(Context context)
	{
		super(context);
	}

	public void setApid(String apid)
	{
		this.apid = apid;
	}

	/**
	 * The request is ignored here, whereas the SDK's view takes its targeting settings from it.
	 */
	public void setMMRequest(MMRequest request)
	{
	}

	/** In dp. */
	public void setWidth(int width)
	{
		this.width = width;
	}

	/** In dp. */
	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setListener(RequestListener listener)
	{
		this.listener = listener;
	}

	/** The answer goes to the listener that the view holds when it arrives, if any. */
	public void getAd(RequestListener listener)
	{
		this.listener = listener;
		final MMException error = MMRequest.request("banner " + this.width + "x" + this.height + "dp", this.apid);
		MMRequest.answer(() -> MMRequest.tell(this.listener, this, error));
	}
}
