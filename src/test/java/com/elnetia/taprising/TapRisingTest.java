/*
 * Exercises TapRising's static entry points, key handling and lifecycle under Robolectric. The ad,
 * video and Play Games classes expose static state that the tests read and set. Each test makes a
 * call and idles the main looper so posted work runs. It then checks what ShadowTapRising
 * recorded, the started intents, the dialogs, that library state, or the error entries and
 * Everyplay callback messages logged under the taprising tag. start clears the shared record and
 * turns Unity Ads support back on, so every test begins from the same state.
 */
package com.elnetia.taprising;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.everyplay.Everyplay.Everyplay;
import com.google.android.gms.games.Games;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The activity's entries, as the native game calls them; ShadowTapRising records what reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class TapRisingTest {
	ActivityController<TapRising> controller;
	TapRising activity;
	List<String> calls = ShadowTapRising.calls;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(TapRising.class).setup();
		activity = controller.get();
		idle();
		calls.clear();
		// This static flag carries over between tests, and rewardedVideoReadyFallsBackInOrder
		// turns it off midway, so it is reset here.
		TapRising.__isUnityADSSupport = true;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	List<String> everyplayLog() {
		List<String> log = new ArrayList<>();
		// Keeps only the Everyplay callback messages logged under the taprising tag, in logged
		// order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("taprising")) {
			if (item.msg.startsWith("EPLOG: onEveryplay")) log.add(item.msg);
		}
		return log;
	}

	boolean errorLogged(Class<? extends Throwable> type) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("taprising")) {
			// Matches an error-level entry whose throwable is of the given type, subclasses
			// included.
			if (item.type == Log.ERROR && type.isInstance(item.throwable)) return true;
		}
		return false;
	}

	@Test
	public void startsTheGame() {
		Object view = shadowOf(activity).getContentView();
		assertTrue(view instanceof Cocos2dxGLSurfaceView);
		// The GL view's config chooser is read by reflection, and its depth size must be 16.
		assertEquals(16, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mEGLConfigChooser"), "mDepthSize"));
		assertSame(activity, TapRising.ne);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertSame(activity, UnityAds.activity);
		assertTrue(VunglePub.getInstance().getGlobalAdConfig().soundEnabled);
		assertTrue(TapRising._isADColony);
		// The Play Games client connected during setup's onStart.
		assertTrue(activity.isSignedIn());
	}

	@Test
	public void pausesAndResumes() {
		// Pausing reaches the game once, pauses Vungle and clears AdColony's activity.
		controller.pause();
		assertEquals(asList("PauseCocos2dx"), calls);
		assertTrue(VunglePub.getInstance().paused);
		assertNull(AdColony.activity);
		// Cleared so the next assertion shows that resume sets it again, rather than it lasting
		// from create.
		UnityAds.activity = null;
		controller.resume();
		assertSame(activity, UnityAds.activity);
		assertFalse(VunglePub.getInstance().paused);
		assertSame(activity, AdColony.activity);
		// Starting a purchase binds the billing service. After destroy, exactly one service
		// connection is expected to have been unbound.
		TapRising.JavaPurchasedStart(0, 0);
		idle();
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void handlesKeys() {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The back key is consumed on both down and up, yet reaches the game once.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(asList("BackKeyPushed"), calls);
		// The volume starts at 5: up gives 6, and down, acted on at key-down, gives 5 again.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void exitDialogNoAndCancelResume() {
		// Showing the exit question pauses the game, and both the No button and cancelling resume
		// it. Each round therefore adds one pause and one resume.
		TapRising.JavaCloseGame();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
		assertEquals(asList("PauseCocos2dx"), calls);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(asList("PauseCocos2dx", "ResumeCocos2dx"), calls);
		TapRising.JavaCloseGame();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals(asList("PauseCocos2dx", "ResumeCocos2dx", "PauseCocos2dx", "ResumeCocos2dx"), calls);
	}

	@Test
	public void opensWebPage() {
		TapRising.OpenUrl("https://example.org/news");
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://example.org/news", i.getDataString());
	}

	@Test
	public void ratesTheGameInStoreOrOnTheWeb() {
		TapRising.RateThisApp();
		idle();
		assertEquals("market://details?id=com.elnetia.taprising", nextStarted().getDataString());
		String web = "http://play.google.com/store/apps/details?id=com.elnetia.taprising";
		// With activity checking on, an intent starts only if something resolves it. Once a
		// browser is registered for the web page, RateThisApp falls back to that page.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		TapRising.RateThisApp();
		idle();
		assertEquals(web, nextStarted().getDataString());
	}

	@Test
	public void showsTheOtherGame() {
		TapRising.GetNineElements();
		idle();
		assertEquals("market://details?id=com.elnetia.nineelements", nextStarted().getDataString());
	}

	@Test
	public void leaderboardsSignedInOrAfterSignIn() {
		TapRising.ShowGameCenter(0);
		idle();
		// The leaderboard screen is started for a result with request code 3000.
		assertEquals(3000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// After signOut, ShowGameCenter signs in first. A single task shows no screen yet; only
		// when the rest of the queue runs is the client connected and the screen started.
		activity.signOut();
		TapRising.ShowGameCenter(0);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		idle();
		assertTrue(activity.isSignedIn());
		assertEquals(3000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// Now nothing resolves the leaderboard intent, and the ActivityNotFoundException is logged
		// as an error rather than thrown.
		shadowOf(activity.getApplication()).checkActivities(true);
		TapRising.ShowGameCenter(0);
		idle();
		assertTrue(errorLogged(ActivityNotFoundException.class));
	}

	@Test
	public void submitsScoreOnlyWhenSignedIn() {
		// Signed in, the score becomes that board's best. Signed out, nothing is submitted and an
		// IllegalStateException is logged.
		TapRising.SetHighScore("leaderboard_11", 120);
		idle();
		assertEquals(Long.valueOf(120), Games.Leaderboards.getBestScore("leaderboard_11"));
		activity.signOut();
		TapRising.SetHighScore("leaderboard_11b", 5);
		idle();
		assertNull(Games.Leaderboards.getBestScore("leaderboard_11b"));
		assertTrue(errorLogged(IllegalStateException.class));
	}

	@Test
	public void everyplaySetup() {
		// Init reports both supports to the game. Each later onEveryplayReadyForRecording(1) adds
		// another EveryPlayRecordSupport, repeats included.
		TapRising.JavaInitEveryPlay();
		idle();
		assertEquals(asList("EveryPlaySupport", "EveryPlayRecordSupport"), calls);
		assertEquals("YOUR_EVERYPLAY_CLIENT_ID", Everyplay.clientId);
		activity.onEveryplayReadyForRecording(1);
		activity.onEveryplayReadyForRecording(1);
		assertEquals(asList("EveryPlaySupport", "EveryPlayRecordSupport", "EveryPlayRecordSupport"), calls);
	}

	@Test
	public void recordingReachesEveryplayOnlyAfterSetup() {
		// Before JavaInitEveryPlay, these calls produce no Everyplay callbacks. After it, they
		// produce the four messages in call order.
		TapRising.JavaStartRecord();
		TapRising.JavaTakeThumbnail();
		TapRising.JavaStopRecording();
		TapRising.JavaPlayLast();
		idle();
		assertEquals(asList(), everyplayLog());
		TapRising.JavaInitEveryPlay();
		TapRising.JavaStartRecord();
		idle();
		assertTrue(Everyplay.isRecording());
		TapRising.JavaTakeThumbnail();
		TapRising.JavaStopRecording();
		TapRising.JavaPlayLast();
		idle();
		assertFalse(Everyplay.isRecording());
		assertEquals(asList("EPLOG: onEveryplayRecordingStarted.", "EPLOG: onEveryplayThumbnailReadyAtTextureId.1",
				"EPLOG: onEveryplayRecordingStopped.", "EPLOG: onEveryplayShown."), everyplayLog());
	}

	@Test
	public void everyplayCommunityOrItsWebPage() {
		TapRising.JavaEveryPlayShow();
		idle();
		assertEquals("https://www.everyplay.com/tap-rising/home", nextStarted().getDataString());
		// If Everyplay fails to initialise, recording does not start and the show call opens the
		// web page instead. After a successful init, Everyplay is shown and no intent starts.
		Everyplay.setInitOk(false);
		TapRising.JavaInitEveryPlay();
		TapRising.JavaStartRecord();
		TapRising.JavaEveryPlayShow();
		idle();
		assertFalse(Everyplay.isRecording());
		assertEquals("https://www.everyplay.com/tap-rising/home", nextStarted().getDataString());
		Everyplay.setInitOk(true);
		TapRising.JavaInitEveryPlay();
		TapRising.JavaEveryPlayShow();
		idle();
		assertEquals(asList("EPLOG: onEveryplayShown."), everyplayLog());
		assertNull(nextStarted());
	}

	/**
	 * network only labels the assertions. A null network means none is ready, so no ADEnable
	 * reaches the game and the ad type is -1.
	 */
	void canShow(String network, int adType) {
		calls.clear();
		TapRising.JavaCanADShow();
		idle();
		assertEquals(network, network == null ? asList() : asList("ADEnable"), calls);
		assertEquals(network, adType, TapRising.__adType);
	}

	@Test
	public void rewardedVideoReadyFallsBackInOrder() {
		// Ad types 0, 1 and 2 follow the order tried: Unity Ads, then Vungle, then AdColony. Each
		// step makes the previous choice unavailable to reach the next.
		canShow("Unity Ads", 0);
		TapRising.__isUnityADSSupport = false;
		canShow("Vungle when Unity Ads is off", 1);
		TapRising.__isUnityADSSupport = true;
		UnityAds.setAdReady(false);
		canShow("Vungle", 1);
		VunglePub.getInstance().setAdPlayable(false);
		canShow("AdColony", 2);
		AdColony.setAdAvailable(false);
		canShow(null, -1);
	}

	void watch(String network, String... expected) {
		calls.clear();
		TapRising.JavaADShow();
		idle();
		assertEquals(network, asList(expected), calls);
	}

	@Test
	public void watchesRewardedVideo() {
		watch("Unity Ads", "ADEnable", "ADWatchFinish");
		assertEquals("rewardedVideoZone", UnityAds.zone);
		calls.clear();
		// This call gives the game ADEnable then ADWatchFailed and leaves the ad type at 1, so the
		// next watch goes to Vungle.
		activity.onVideoCompleted("reward", true);
		assertEquals(asList("ADEnable", "ADWatchFailed"), calls);
		assertEquals(1, TapRising.__adType);
		watch("Vungle", "ADEnable", "ADWatchFinish");
		VunglePub.getInstance().setAdPlayable(false);
		watch("AdColony", "ADEnable", "ADWatchFinish");
		calls.clear();
		// A finished attempt with a default-made AdColonyAd reports only a failed watch.
		activity.onAdColonyAdAttemptFinished(new AdColonyAd());
		assertEquals(asList("ADWatchFailed"), calls);
	}

	@Test
	public void sharesTheSavedPicture() throws Exception {
		// Writes a small PNG into the app's files as TapRisingSave.png, the name the shared copy
		// below also carries.
		try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "TapRisingSave.png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TapRising.JavaShareReady();
		idle();
		// JavaShareReady shows a loading dialog holding a ProgressBar, and JavaShareGame closes it
		// before starting the chooser.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
		TapRising.JavaShareGame(1, 1);
		idle();
		assertFalse(loading.isShowing());
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My record is off the chart!! Now this is Tap Rising! :)\niOS:https://goo.gl/c5zbbM"
				+ "\nAndroid:https://goo.gl/YA3dGO #Tap_Rising", share.getStringExtra(Intent.EXTRA_TEXT));
		// The picture is shared as a non-empty PNG copy under trimage on external storage, passed
		// as a file Uri.
		File copy = new File(Environment.getExternalStorageDirectory(), "trimage/TapRisingSave.png");
		assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/png", share.getType());
		assertTrue(copy.length() > 0);
	}

	@Test
	public void screenshotOfTheGameView() throws Exception {
		// takeScreen writes a non-empty image file to external storage and returns its path.
		String path = activity.takeScreen();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "screen_shot_NE.jpeg").getPath(), path);
		assertTrue(new File(path).length() > 0);
	}
}
