// Stand-in for the Millennial Media SDK 5.3 (an ad service): why a request failed.
package com.millennialmedia.android;

public class MMException extends Exception
{
	/** The stand-in's own code for a request made without an apid. */
	static final int NO_APID = 2;
	/** An ad for the apid is loaded and not yet displayed. */
	static final int ALREADY_LOADED = 17;

	private final int code;

	MMException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return this.code;
	}
}
