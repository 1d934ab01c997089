/*
 * Robolectric tests that run the game activity through its whole start-up and check what it shows,
 * how it handles the back key, the logo and the web view, and how it relays calls between the SDK
 * stub and the native game. Most checks read ShadowLog by tag: "SDK" is written by the PayManager
 * stub, "game" holds the native callbacks, and "INIT" and "LOGINFO" hold the activity's own
 * records. Anything that depends on time is driven by idling the main looper's paused clock, so a
 * delay happens only when a test asks for it.
 */
package org.cocos2dx.qdhssg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yxxinglin.xzid7286.R;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * A back key press (ACTION_DOWN); the quit logic counts these, while the matching ACTION_UP is
	 * only consumed.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	/**
	 * The exact "game" log line for one sign-in, including the newline that log() appends; since
	 * String.matches must cover the whole text, a second line fails. The 32 hex digits fit the
	 * stub's session, a UUID without its dashes, and code=37 is the value getSDKCode returns.
	 */
	private static final String LOGIN = "nativeLoginRet uid=\\d+ extra=guest\\d+ code=[0-9a-f]{32} code=37 account=\\d{10}\n";

	/**
	 * setup() drives create, start, postCreate, resume and visible, so each test gets a fully
	 * started activity of its own.
	 */
	private static game start() {
		return Robolectric.buildActivity(game.class).setup().get();
	}

	/**
	 * Children of the content frame in the order they were added: index 0 is the web layer and
	 * index 1 is the loading layer.
	 */
	private static LinearLayout layer(game g, int index) {
		return (LinearLayout) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(index);
	}

	/**
	 * Gives "" when nothing was logged under the tag, so tests can compare exact sequences, for
	 * example "nativeLogoutRet\n".
	 */
	private static String log(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	@Test
	public void startShowsLoadingLayerOverWebLayerAndInitsSdk() {
		game g = start();
		// This is a bit test, because other window flags may be set as well.
		assertTrue((g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, g.getRequestedOrientation());
		assertEquals(0, layer(g, 0).getChildCount());
		LinearLayout loading = layer(g, 1);
		assertEquals(Color.WHITE, ((ColorDrawable) loading.getBackground()).getColor());
		ImageView logo = (ImageView) loading.getChildAt(0);
		// getCreatedFromResId shows which drawable resource the logo was built from, not merely
		// that it has an image.
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals("37", game.getSDKCode());
		assertEquals("APPID=local-app\n", log("INIT"));
		assertTrue(log("SDK").startsWith("init appkey=local-appkey "));
		// The engine stub sets this in onCreate, so the test also proves that game calls
		// super.onCreate.
		assertSame(g, Cocos2dxActivity.singleAcitivy);
	}

	@Test
	public void backTwiceWithinTwoSecondsQuits() {
		game g = start();
		assertTrue(g.dispatchKeyEvent(BACK));
		assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
		// The release is consumed but is not counted as a second press.
		assertTrue(g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// No looper time passes between the two presses, so the second one falls inside the
		// window.
		g.dispatchKeyEvent(BACK);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Keys other than back are left to the default handling, which returns false here.
		assertFalse(g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void backAfterTwoSecondsToastsAgain() {
		game g = start();
		g.dispatchKeyEvent(BACK);
		// Advancing exactly two seconds makes the next press count as a first press again, so a
		// gap of 2000 ms is already outside the window.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		g.dispatchKeyEvent(BACK);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void closeLogoFadesThenEmptiesLoadingLayerOnce() {
		game g = start();
		LinearLayout loading = layer(g, 1);
		g.closeLogo();
		// A second call while the fade is still running must not start a new animation or change
		// its 300 ms duration.
		g.closeLogo();
		assertEquals(300, loading.getAnimation().getDuration());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(0, loading.getChildCount());
		// This clears the finished animation, so the null check below shows whether a later call
		// starts another one.
		loading.clearAnimation();
		// The layer is already empty and gone, so this call is expected to start nothing.
		g.closeLogo();
		shadowOf(getMainLooper()).idle();
		assertNull(loading.getAnimation());
	}

	@Test
	public void webViewShowsLoadsAndGoes() {
		game g = start();
		LinearLayout web = layer(g, 0);
		// Arguments are x, y, width and height, and they become the left margin, top margin and
		// size checked below.
		g.displayWebView(10, 20, 300, 200);
		g.updateURL("https://localhost/notice.html");
		WebView view = (WebView) web.getChildAt(0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(300, params.width);
		assertEquals(200, params.height);
		// A colour of 0 is fully transparent, so the page shows through to the game.
		assertEquals(0, shadowOf(view).getBackgroundColor());
		assertEquals("https://localhost/notice.html", shadowOf(view).getLastLoadedUrl());
		g.removeWebView();
		assertEquals(0, web.getChildCount());
		// The view is destroyed as well as detached.
		assertTrue(shadowOf(view).wasDestroyCalled());
	}

	@Test
	public void removeWebViewWithNoneDoesNothing() {
		game g = start();
		// Calling it with no web view shown must not throw.
		g.removeWebView();
		assertEquals(0, layer(g, 0).getChildCount());
	}

	@Test
	public void loginReachesNativeGameWithChannelCode() {
		start();
		game.showLoginView();
		assertTrue(log("game").matches(LOGIN));
	}

	@Test
	public void logoutReachesNativeGame() {
		start();
		game.gameLogout();
		assertEquals("nativeLogoutRet\n", log("game"));
	}

	@Test
	public void switchAccountSignsOutThenIn() {
		start();
		game.switchLoginView();
		// Logout must come before the new sign-in, as one two-line sequence.
		assertTrue(log("game").matches("nativeLogoutRet\n" + LOGIN));
	}

	@Test
	public void userCentreSignOutReachesNativeGame() {
		start();
		game.showUserCenter();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The stub's "Sign out" button calls logout with the callback the game passed in.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This runs any work posted by the click before the log is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("nativeLogoutRet\n", log("game"));
	}

	@Test
	public void payTakesQuotaForPriceAndFreeRechargeOtherwise() {
		start();
		// Arguments 3, "abc" and the price reappear below as area=3, extra=3|abc|10037 and
		// money=6.0, while "role9" becomes role=.
		game.showPayView("3", "s1", "role9", "abc", "gems", 6f);
		// A price of 0 selects the plain recharge call instead of the quota one.
		game.showPayView("3", "s1", "role9", "abc", "gems", 0f);
		String order = "role=role9 order=[0-9a-f]{32} extra=3\\|abc\\|10037";
		// (?s) lets .* run across the init line. Each order is 32 fresh hex digits, and the extra
		// field joins the area, the fourth argument and the SDK type with pipes. The stub fails
		// both orders, and only the requests are checked.
		assertTrue(log("SDK").matches("(?s)init .*\nrechargeByQuota area=3 " + order + " money=6.0\nrecharge area=3 " + order + "\n"));
	}

	@Test
	public void serverAreaIsReportedToSdk() {
		start();
		game.setServerAeraID(5);
		assertEquals("serverid=5\n", log("LOGINFO"));
		// The area number is sent to the SDK as a string.
		assertTrue(log("SDK").endsWith("\nsendServerStatics server=5\n"));
	}

	@Test
	public void channelSettingsComeFromMetaData() {
		game g = start();
		assertEquals(10037, game.getSDKType());
		assertEquals(1, game.getAeraLanguage());
		assertEquals(0, game.getSDKStatus());
		assertEquals("", game.getSDKChargeExtra());
		assertEquals("local-appkey", g.getMetaData("APPKEY"));
		// This is the live meta-data bundle that the package manager serves, so editing it changes
		// what the getters read next.
		Bundle meta = shadowOf(g.getPackageManager()).getInternalMutablePackageInfo(g.getPackageName()).applicationInfo.metaData;
		meta.remove("SDK_TYPE");
		meta.putInt("SDK_LANGUAGE", 2);
		meta.putString("SDK_STATUS", "1");
		// With SDK_TYPE missing the type falls back to 0. SDK_STATUS is stored as a string and
		// still reads as the number 1.
		assertEquals(0, game.getSDKType());
		assertEquals(2, game.getAeraLanguage());
		assertEquals(1, game.getSDKStatus());
	}

	@Test
	public void appAndDeviceInfoComeFromManifestAndSystem() {
		game g = start();
		assertEquals("Game", game.getApplicationName());
		assertEquals("com.yxxinglin.xzid7286", game.staticGetPackageName());
		assertEquals("1.0", g.getAppVersionName());
		assertSame(g, game.getJavaActivity());
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 1610612736L;
		shadowOf((ActivityManager) g.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		// 1610612736 bytes / 1048576 = 1536, so the value is reported in MiB.
		assertEquals(1536, game.getAvailMemory());
	}

	@Test
	public void serialIsFreshHexAndMd5IsLowerHex() {
		String serial = game.makeSerial();
		assertTrue(serial.matches("[0-9a-f]{32}"));
		// Two calls must give different serials.
		assertNotEquals(serial, game.makeSerial());
		// "abc" is the standard MD5 test vector, and the result is expected in lowercase hex
		// without dropped leading zeros.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", game.getMd5Value("abc"));
	}

	@Test
	public void exitGameShutsSdkThenKillsProcess() {
		start();
		game.exitGame();
		// exitSDK must be the last SDK call before the process is killed.
		assertTrue(log("SDK").endsWith("\nexitSDK\n"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
