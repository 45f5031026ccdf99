// Stand-in for the Millennial Media SDK 5.3 (an ad service): the ad that a listener is told about.
package com.millennialmedia.android;

public interface MMAd
{
}
