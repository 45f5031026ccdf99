/*
 * Each test resets the wrapper's shared instance, installs a fresh activity as
 * UnityPlayer.currentActivity, calls the wrapper, and then runs the main looper with idle() so the
 * stub SDK's posted answers arrive. The stubs log under two tags: "Unity" for messages sent to the
 * game and "MMSDK" for ad requests. drain() returns only the lines added since its last call for
 * that tag, so each assertion sees just the effect of the calls made before it. Banners are found
 * as MMAdView children of the activity's content view.
 */
package org.welrenia.millennialwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the wrapper as Unity does, with the activity set on UnityPlayer, and reads what Unity
 * receives and what the ad SDK is asked for from the log.
 */
@RunWith(RobolectricTestRunner.class)
public class MillennialWrapperTest
{
	/**
	 * Static, so unlike the instance fields it is not reset when JUnit makes a new test object,
	 * and each setUp gets a different number.
	 */
	private static int ids = 0;

	private Activity activity;
	/**
	 * The activity's android.R.id.content frame: banners() looks for views here, and the placement
	 * test measures against its size.
	 */
	private ViewGroup content;
	/** A new interstitial id each test, as the SDK keeps a loaded ad for its id. */
	private String interstitialId;
	/** How many log lines of each tag have been read. */
	private final Map<String, Integer> seen = new HashMap<>();

	@Before
	public void setUp() throws Exception
	{
		// The wrapper is one shared object: give it back the state of a new one.
		Field shared = MillennialWrapper.class.getDeclaredField("instance");
		shared.setAccessible(true);
		Object instance = shared.get(null);
		// Every instance field of the shared object takes the value a new MillennialWrapper has,
		// so a banner or interstitial from an earlier test cannot leak in; static fields,
		// including instance itself, are skipped so the shared reference is kept.
		Object fresh = new MillennialWrapper();
		for (Field field : MillennialWrapper.class.getDeclaredFields())
			if (!Modifier.isStatic(field.getModifiers()))
			{
				field.setAccessible(true);
				field.set(instance, field.get(fresh));
			}
		// The stub keeps the location in a static field, so a location set by an earlier test
		// would otherwise be appended to every request logged here.
		MMRequest.setUserLocation(null);

		// setup() runs the activity through its lifecycle until it is visible, so its content view
		// is attached before any banner is added.
		this.activity = Robolectric.buildActivity(Activity.class).setup().get();
		this.content = this.activity.findViewById(android.R.id.content);
		UnityPlayer.currentActivity = this.activity;
		// Pre-increment, so the first test gets "interstitial-1".
		this.interstitialId = "interstitial-" + (++ids);
	}

	private MillennialWrapper initialise(String bannerId)
	{
		// Both boolean flags are false here, and the interstitial id is this test's own field, so
		// a test can change it before calling.
		MillennialWrapper wrapper = MillennialWrapper.initialise(bannerId, this.interstitialId, false, false);
		idle();
		// Checking for exactly OnInit also drains the Unity log, so later assertions start from an
		// empty queue.
		assertEquals(messages("OnInit(5.3.0-c3980670.a)"), unity());
		return wrapper;
	}

	private static void idle()
	{
		// Runs every task posted to the main looper so far, including the answers the stub SDK
		// posts through MMRequest.answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What Unity has received, as MillennialWrapper.method(message), since the last call. */
	private List<String> unity()
	{
		return drain("Unity");
	}

	/** The requests the ad SDK has received since the last call. */
	private List<String> sdk()
	{
		return drain("MMSDK");
	}

	private List<String> drain(String tag)
	{
		List<String> messages = new ArrayList<>();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// seen holds how many lines of the tag have already been returned. For example, with 3
		// seen and 5 logged, items 3 and 4 are returned and seen becomes 5.
		for (ShadowLog.LogItem item : logs.subList(this.seen.getOrDefault(tag, 0), logs.size()))
			messages.add(item.msg);
		this.seen.put(tag, logs.size());
		return messages;
	}

	private static List<String> messages(String... methodAndMessage)
	{
		List<String> messages = new ArrayList<>();
		for (String message : methodAndMessage)
			messages.add("MillennialWrapper." + message);
		return messages;
	}

	private List<View> banners()
	{
		List<View> banners = new ArrayList<>();
		// Only direct children of content count, and the list is empty when no banner is attached.
		for (int i = 0; i < this.content.getChildCount(); i++)
			if (this.content.getChildAt(i) instanceof MMAdView)
				banners.add(this.content.getChildAt(i));
		return banners;
	}

	@Test
	public void initialiseSendsOnInitOrFailsWithoutAnActivity()
	{
		assertNotNull(initialise("banner"));

		// Only the OnFailedToInit prefix is checked below; the text inside the parentheses is not
		// fixed by this test.
		UnityPlayer.currentActivity = null;
		assertNull(MillennialWrapper.initialise("banner", this.interstitialId, false, false));
		List<String> failed = unity();
		assertEquals(1, failed.size());
		assertTrue(failed.get(0).startsWith("MillennialWrapper.OnFailedToInit("));
	}

	@Test
	public void userLocationGoesWithRequestsOnlyWithPermission()
	{
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.25);
		LocationManager locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider has a last known fix.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		// Without a location permission, the request is logged with no location part.
		initialise("banner").cacheInterstitial(false);
		assertEquals(Arrays.asList("interstitial apid=" + this.interstitialId), sdk());
		idle();
		// Drains what the answer sent, so it cannot break the exact OnInit check in the next
		// initialise.
		unity();

		// Once the permission is granted, a new initialise picks up the fix, and the banner
		// request carries it through the stub's static user location.
		shadowOf(this.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		MillennialWrapper wrapper = initialise("banner");
		wrapper.showBanner(0);
		assertEquals(Arrays.asList("banner 320x50dp apid=banner location=51.5,-0.25"), sdk());
	}

	@Test
	public void showBannerAddsOneSizedBannerAndSendsOnBannerLoaded()
	{
		MillennialWrapper wrapper = initialise("banner");
		wrapper.showBanner(1);
		// A second call still leaves one banner and one logged request.
		wrapper.showBanner(1);
		idle();
		List<View> banners = banners();
		assertEquals(1, banners.size());
		// At the default density one dp is one pixel, so the 320x50dp request gives a layout of
		// 320 by 50 px.
		assertEquals(320, banners.get(0).getLayoutParams().width);
		assertEquals(50, banners.get(0).getLayoutParams().height);
		assertEquals(Arrays.asList("banner 320x50dp apid=banner"), sdk());
		assertEquals(messages("OnBannerLoaded()"), unity());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-xhdpi")
	public void showBannerCentresTheLeaderboardAtTheBottomForOneAndTheTopOtherwise()
	{
		MillennialWrapper wrapper = initialise("banner");
		wrapper.showBanner(1);
		idle();
		View banner = banners().get(0);
		// At xhdpi one dp is two pixels, so the 728x90dp leaderboard chosen for this 800dp-wide
		// screen is 1456 by 180 px.
		assertEquals(1456, banner.getLayoutParams().width);
		assertEquals(180, banner.getLayoutParams().height);
		assertEquals(Arrays.asList("banner 728x90dp apid=banner"), sdk());
		// Centred, the left edge sits at half the spare width; placement 1 puts the bottom at the
		// content's bottom.
		assertEquals((this.content.getWidth() - banner.getWidth()) / 2, banner.getLeft());
		assertEquals(this.content.getHeight(), banner.getBottom());

		wrapper.hideBanner();
		wrapper.showBanner(0);
		idle();
		banner = banners().get(0);
		assertEquals((this.content.getWidth() - banner.getWidth()) / 2, banner.getLeft());
		// Placement 0 moves it to the top and keeps it centred.
		assertEquals(0, banner.getTop());
	}

	@Test
	public void showBannerWithoutAnIdSendsTheFailure()
	{
		// An empty id makes the stub fail with NO_APID, which reaches Unity as code:message.
		initialise("").showBanner(0);
		idle();
		assertEquals(messages("OnBannerFailedToLoad(2:no apid is set)"), unity());
	}

	@Test
	public void refreshBannerRequestsAgainOnlyWhenShown() throws InterruptedException
	{
		MillennialWrapper wrapper = initialise("banner");
		// Before any showBanner, a refresh makes no request.
		wrapper.refreshBanner();
		idle();
		assertEquals(Arrays.asList(), sdk());

		wrapper.showBanner(0);
		idle();
		View banner = banners().get(0);
		unity();
		// Drains the show's own request and OnBannerLoaded so the checks below see only the
		// refresh.
		sdk();
		wrapper.refreshBanner();
		idle();
		// A refresh reuses the same view and logs one new request.
		assertSame(banner, banners().get(0));
		assertEquals(Arrays.asList("banner 320x50dp apid=banner"), sdk());
		assertEquals(messages("OnBannerLoaded()"), unity());

		// Unity calls from its own thread, so the hide may still wait on the UI thread.
		Thread unityThread = new Thread(() ->
		{
			wrapper.hideBanner();
			wrapper.refreshBanner();
		});
		unityThread.start();
		unityThread.join();
		// The refresh made right after the hide must not request, even though the hide may only
		// take effect when idle runs.
		idle();
		assertEquals(Arrays.asList(), banners());
		assertEquals(Arrays.asList(), sdk());
	}

	@Test
	public void hideBannerAndCleanupRemoveTheBannerAndDropItsAnswer()
	{
		MillennialWrapper wrapper = initialise("banner");
		// Hiding when no banner is shown is allowed.
		wrapper.hideBanner();
		wrapper.showBanner(0);
		// The view is present before idle runs.
		View first = banners().get(0);
		wrapper.hideBanner();
		idle();
		assertEquals(Arrays.asList(), banners());
		// The load answer queued by showBanner runs during idle, but because the banner was hidden
		// first, nothing reaches Unity.
		assertEquals(messages(), unity());

		wrapper.showBanner(0);
		View second = banners().get(0);
		// A later show builds a new view rather than reusing the hidden one.
		assertNotSame(first, second);
		wrapper.cleanup();
		idle();
		assertEquals(Arrays.asList(), banners());
		assertEquals(messages(), unity());
	}

	@Test
	public void cacheInterstitialLoadsAndShowsOnlyWhenAsked()
	{
		MillennialWrapper wrapper = initialise("banner");
		// The first fetch marks the apid ready in the stub, and Unity hears OnInterstitialLoaded.
		wrapper.cacheInterstitial(false);
		idle();
		assertEquals(messages("OnInterstitialLoaded()"), unity());

		// Already loaded: the SDK answers code 17, which counts as loaded.
		wrapper.cacheInterstitial(true);
		idle();
		// Trace: Loaded from code 17, Dismissed when the display closes its overlay, then Loaded
		// from the fetch that follows.
		assertEquals(messages("OnInterstitialLoaded()", "OnInterstitialDismissed()", "OnInterstitialLoaded()"), unity());
		// Three requests: the first cache, the second cache, and the fetch after display.
		assertEquals(3, sdk().size());
	}

	@Test
	public void cacheInterstitialWithoutAnIdSendsTheFailure()
	{
		// Set before initialise, since the helper passes this field.
		this.interstitialId = "";
		initialise("banner").cacheInterstitial(true);
		idle();
		assertEquals(messages("OnInterstitialFailedToLoad(2:no apid is set)"), unity());
	}

	@Test
	public void showInterstitialDisplaysAReadyAdThenFetchesTheNext()
	{
		MillennialWrapper wrapper = initialise("banner");
		wrapper.cacheInterstitial(false);
		idle();
		unity();
		sdk();
		// An ad is ready, so it is displayed; closing it sends Dismissed, and the one logged
		// request is the next fetch, which sends Loaded.
		wrapper.showInterstitial(false);
		idle();
		assertEquals(messages("OnInterstitialDismissed()", "OnInterstitialLoaded()"), unity());
		assertEquals(Arrays.asList("interstitial apid=" + this.interstitialId), sdk());
	}

	@Test
	public void showInterstitialWithNoneReadyOnlyFetches()
	{
		// Nothing is ready, so no Dismissed is sent, only the Loaded from the fetch.
		initialise("banner").showInterstitial(false);
		idle();
		assertEquals(messages("OnInterstitialLoaded()"), unity());
	}
}
