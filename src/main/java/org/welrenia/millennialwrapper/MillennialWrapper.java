/*
 * Bridges calls from Unity scripts to the Millennial Media ad SDK through one shared instance that
 * initialise fills from Unity's current activity. Each public method posts work to the UI thread,
 * where an underscore-prefixed private method builds and attaches a banner view or fetches an
 * interstitial. Results come back through the two RequestListener fields, which forward events to
 * the Unity object "MillennialWrapper" with UnitySendMessage. initialise must run first, because
 * every other method reads the activity, and banners also need the container it stores. The
 * isInterstitialCached and showImmediately flags decide whether a show request displays an ad or
 * fetches one.
 */
package org.welrenia.millennialwrapper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMLog;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.unity3d.player.UnityPlayer;

/**
 * Java wrapper for the Millennial android SDK, driven from Unity.
 */

public class MillennialWrapper
{
	static String LOGTAG = "MillennialWrapper";
	
	/**
	 * Created eagerly; initialise fills its fields and returns it, and the listeners and posted
	 * tasks read state through it rather than through this.
	 */
	private static final MillennialWrapper instance = new MillennialWrapper();

	public String bannerId = "";
	public String interstitialId = "";

	private MMInterstitial interstitial = null;
	private MMAdView bannerView = null;

	/**
	 * A value of 1 places the banner at the bottom of the screen; any other value places it at the
	 * top.
	 */
	public int placement = 0;
	private Activity activity = null;
	private ViewGroup container = null;
	private boolean isTesting = false;
	private boolean isLogging = false;
	private Location location = null;

	/**
	 * Sizes are in dp; _showBanner uses the widest size that fits the screen, from 728 down to
	 * 320.
	 */
	private static final int BANNER_AD_WIDTH = 320;
	private static final int BANNER_AD_HEIGHT = 50;
	private static final int MED_BANNER_WIDTH = 480;
	private static final int MED_BANNER_HEIGHT = 60;
	private static final int IAB_LEADERBOARD_WIDTH = 728;
	private static final int IAB_LEADERBOARD_HEIGHT = 90;
	
	static int maxFailCount = 5;

	/**
	 * Set only when an interstitial request completes (or fails with code 17), and cleared when a
	 * fetch starts, a request fails, or an ad is dismissed.
	 */
	private boolean isInterstitialCached = false;
	/**
	 * When true, the next completed interstitial fetch displays at once and clears this flag.
	 */
	private boolean showImmediately = false;

	/**
	 * Fields are set on the calling thread, but SDK setup runs later as a UI-thread task, so the
	 * instance is returned before OnInit is sent.
	 */
	public static MillennialWrapper initialise(String bannerId, String interstitialId, boolean isTesting, boolean isLogging)
	{
		MillennialWrapper mw = null;
		if (isLogging)
			Log.d(LOGTAG, "Initialising");

		try
		{
			// Banners are added to and removed from this content view.
			instance.container = UnityPlayer.currentActivity
					.getWindow().getDecorView()
					.findViewById(android.R.id.content);

			instance.bannerId = bannerId;
			instance.interstitialId = interstitialId;
			instance.isTesting = isTesting;
			instance.isLogging = isLogging;
			instance.activity = UnityPlayer.currentActivity;
			instance.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					MMSDK.initialize(UnityPlayer.currentActivity);

					if (instance.isTesting)
						MMLog.setLogLevel(3);
					else
						MMLog.setLogLevel(0);

					MMSDK.setBroadcastEvents(true);

					/*
					 * Get current location - if available.
					 */
					boolean networkLocation = instance.activity
							.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
					// Either permission is enough, but only the network provider's last known
					// location is read, and it may be null, in which case no location is set.
					boolean gpslocation = instance.activity
							.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;

					if (networkLocation || gpslocation)
					{
						// Acquire a reference to the system Location Manager
						LocationManager locationManager = (LocationManager) instance.activity
								.getSystemService(Context.LOCATION_SERVICE);

						if (locationManager != null)
							instance.location = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (instance.location != null)
						{
							MMRequest.setUserLocation(instance.location);
						}
					}

					// Sent only after the posted setup has finished, with a fixed string as the
					// payload.
					UnityPlayer.UnitySendMessage("MillennialWrapper", "OnInit",
							"5.3.0-c3980670.a");
					if (instance.isLogging)
						Log.d(LOGTAG, "Initialised");
				}
			});
			mw = instance;
		}
		catch (Exception error)
		{
			UnityPlayer.UnitySendMessage("MillennialWrapper", "OnFailedToInit",
					error.getMessage());
			Log.e(LOGTAG,
					"Error while creating ad request: " + error.getMessage());
			error.printStackTrace();

		}
		// Null only when the try block threw, after OnFailedToInit was sent.
		return mw;
	}

	/**
	 * Converts the width from dp to px with the display density and compares it with the screen
	 * width. For example, at density 2.0 a width of 728 dp becomes 1456 px, which fails on a 1080
	 * px screen, while 480 dp becomes 960 px and fits.
	 */
	protected boolean canFit(int width)
	{
		boolean canFit = false;
		
		int bannerWInPx = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						width, instance.activity.getResources().getDisplayMetrics());
		DisplayMetrics displayMetrics = instance.activity.getResources()
				.getDisplayMetrics();
		if (displayMetrics.widthPixels >= bannerWInPx)
		{
			canFit = true;
		}
		return canFit;
	}
	
	/**
	 * Does nothing while a banner exists, so changing placement needs a hide first. It adds views,
	 * so it must run on the UI thread.
	 */
	private void _showBanner()
	{
		if (this.bannerView == null)
		{
			int width = BANNER_AD_WIDTH;
			int height = BANNER_AD_HEIGHT;
			try
			{
				// IAB Leaderboard
				if (canFit(IAB_LEADERBOARD_WIDTH))
				{
					width = IAB_LEADERBOARD_WIDTH;
					height = IAB_LEADERBOARD_HEIGHT;
				}
				else if (canFit(MED_BANNER_WIDTH))
				{
					width = MED_BANNER_WIDTH;
					height = MED_BANNER_HEIGHT;
				}

				// Determine the size of the banner in px.
				int bannerWidthPx = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								width, this.activity.getResources().getDisplayMetrics());
				int bannerHeightPx = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
								this.activity.getResources().getDisplayMetrics());

				// The content view is a FrameLayout, so the banner is placed by gravity.
				FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
						bannerWidthPx, bannerHeightPx, Gravity.CENTER_HORIZONTAL);

				// The vertical gravity is combined with the CENTER_HORIZONTAL already set in the
				// layout params.
				if (this.placement == 1)
					adParams.gravity |= Gravity.BOTTOM;
				else
					// top
					adParams.gravity |= Gravity.TOP;

				this.bannerView = new MMAdView(this.activity);
				this.bannerView.setApid(this.bannerId);

				MMRequest request = new MMRequest();
				this.bannerView.setMMRequest(request);
				this.bannerView.setId(MMSDK.getDefaultAdId());
				// The view gets its size in dp, while the layout params above use the converted px
				// values.
				this.bannerView.setWidth(width);
				this.bannerView.setHeight(height);

				if (this.location != null)
					MMRequest.setUserLocation(this.location);

				this.bannerView.setLayoutParams(adParams);
				this.container.addView(this.bannerView);

				// The result comes back through bannerListener as OnBannerLoaded or
				// OnBannerFailedToLoad.
				this.bannerView.getAd(this.bannerListener);
				if (this.isLogging)
					Log.d(LOGTAG, "Banner requested");
			}
			catch (Exception error)
			{
				Log.e(LOGTAG, "_showBanner: " + error.getMessage());
				error.printStackTrace();
			}
		}
	}

	/**
	 * Clears the listener, detaches the view and nulls the field, so a later _showBanner builds a
	 * new view.
	 */
	private void _hideBanner()
	{
		if (this.bannerView != null)
		{
			try
			{
				this.bannerView.setListener(null);
				this.container.removeView(this.bannerView);
				this.bannerView = null;
				if (this.isLogging)
					Log.d(LOGTAG, "Banner destroyed");
			}
			catch (Exception error)
			{
				Log.e(LOGTAG, "_hideBanner: " + error.getMessage());
				error.printStackTrace();
			}
		}
	}

	/**
	 * bannerView is checked on the calling thread and checked again inside the posted task.
	 */
	public void refreshBanner()
	{
		if (this.bannerView != null)
		{
			instance.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A hide posted before this task may have removed the banner.
					if (instance.bannerView != null)
						instance.bannerView.getAd(MillennialWrapper.this.bannerListener);
				}
			});
		}
	}

	/**
	 * The placement is stored before posting, so it applies to the banner that this call builds.
	 */
	public void showBanner(int placement)
	{
		instance.placement = placement;
		instance.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MillennialWrapper.this._showBanner();
			}
		});
	}

	public void hideBanner()
	{
		instance.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MillennialWrapper.this._hideBanner();
			}
		});
	}

	/**
	 * Passing true makes the fetch display the ad as soon as it loads.
	 */
	public void cacheInterstitial(boolean showImmediately)
	{
		instance.showImmediately = showImmediately;
		instance.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MillennialWrapper.this._cacheInterstitial();
			}
		});
	}

	/**
	 * Each call builds a new MMInterstitial and replaces the previous one, so nothing is cached
	 * until its request completes.
	 */
	private void _cacheInterstitial()
	{
		// Cleared first, so a show request made before this fetch completes starts another fetch
		// instead of displaying.
		this.isInterstitialCached = false;
		this.interstitial = new MMInterstitial(activity);
		this.interstitial.setApid(this.interstitialId);

		MMRequest request = new MMRequest();
		if (this.location != null)
			MMRequest.setUserLocation(this.location);

		this.interstitial.fetch(request, this.interstitialListener);
	}

	public void showInterstitial(boolean showImmediately)
	{
		instance.showImmediately = showImmediately;
		instance.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MillennialWrapper.this._showInterstitial();
			}
		});
	}

	/**
	 * Displays a cached ad, otherwise fetches one. With showImmediately true the fetch then
	 * displays on completion, so showInterstitial(true) shows an ad either way, while false with
	 * nothing cached only fetches.
	 */
	private void _showInterstitial()
	{
		if (this.isInterstitialCached)
		{
			this.interstitial.display();
		}
		else
		{
			this._cacheInterstitial();
		}
	}

	/**
	 * Only hides the banner; interstitial state is left as it is.
	 */
	public void cleanup()
	{
		this.hideBanner();
	}

	/**
	 * Only completion and failure reach Unity, with a failure sent as "code:message".
	 */
	private RequestListener bannerListener = new RequestListener()
	{
		@Override
		public void MMAdOverlayClosed(MMAd ad)
		{
		}

		@Override
		public void MMAdOverlayLaunched(MMAd ad)
		{

		}

		@Override
		public void MMAdRequestIsCaching(MMAd ad)
		{
			if (instance.isLogging)
				Log.w("interstitialListener.MMAdRequestIsCaching", "");
		}

		@Override
		public void onSingleTap(MMAd ad)
		{

		}

		@Override
		public void requestCompleted(MMAd ad)
		{
			if (instance.isLogging)
				Log.w("bannerListener.requestCompleted", "");

			UnityPlayer.UnitySendMessage("MillennialWrapper",
					"OnBannerLoaded", "");
		}

		@Override
		public void requestFailed(MMAd ad, MMException exception)
		{
			if (instance.isLogging)
				Log.w("bannerListener.requestFailed",
						exception.getMessage());

			UnityPlayer.UnitySendMessage("MillennialWrapper",
					"OnBannerFailedToLoad",
					exception.getCode() + ":" + exception.getMessage());
		}
	};

	private RequestListener interstitialListener = new RequestListener()
	{
		// After dismissal both flags are reset and the next interstitial is fetched, so one is
		// usually ready for the following show.
		@Override
		public void MMAdOverlayClosed(MMAd ad)
		{
			if (instance.isLogging)
				Log.w("interstitialListener.MMAdOverlayClosed", "");

			UnityPlayer.UnitySendMessage("MillennialWrapper",
					"OnInterstitialDismissed", "");
			instance.isInterstitialCached = false;
			instance.showImmediately = false;
			instance._cacheInterstitial();
		}

		@Override
		public void MMAdOverlayLaunched(MMAd ad)
		{

		}

		@Override
		public void MMAdRequestIsCaching(MMAd ad)
		{
			if (instance.isLogging)
				Log.w("interstitialListener.MMAdRequestIsCaching", "");
		}

		@Override
		public void onSingleTap(MMAd ad)
		{

		}

		@Override
		public void requestCompleted(MMAd ad)
		{
			// Marked as cached before any display, so later show calls can use this ad.
			instance.isInterstitialCached = true;
			// Cache and display?
			if (instance.showImmediately)
			{
				instance.showImmediately = false;
				instance.interstitial.display();
			}
			if (instance.isLogging)
				Log.w("interstitialListener.requestCompleted", "");

			UnityPlayer.UnitySendMessage("MillennialWrapper",
					"OnInterstitialLoaded", "");
		}

		@Override
		public void requestFailed(MMAd ad, MMException exception)
		{
			switch (exception.getCode())
			{
				// Code 17 is handled as success through requestCompleted: the ad is marked cached,
				// shown if requested, and OnInterstitialLoaded is sent.
				case 17:
				{
					this.requestCompleted(ad);
					break;
				}
				default:
				{
					if (instance.isLogging)
						Log.w("interstitialListener.requestFailed",
								exception.getMessage());

					UnityPlayer.UnitySendMessage("MillennialWrapper",
							"OnInterstitialFailedToLoad",
							exception.getCode() + ":" + exception.getMessage());
					// Clearing showImmediately drops a pending immediate display, so a later fetch
					// only displays when a new show request asks for it.
					instance.isInterstitialCached = false;
					instance.showImmediately = false;

				}
			}
		}
	};

}
