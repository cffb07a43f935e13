/*
 * Drives TapAccessBridge through the TapTap SDK classes, whose answers each test sets, and reads
 * back the event strings the game's scripts would poll. A first login walks from initializing
 * through sdk_ready, authenticating and verifying to code 500. The tests then cover a repeated
 * login, restoring a session in a newly built game, cancelling, logging out, later compliance
 * codes, each failure code and a destroyed game.
 */
package com.raldetro.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvora.game.GodotApp;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapLogin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TapAccessBridgeTest {
	private Intent intent;
	private ActivityController<GodotApp> game;
	private TapAccessBridge bridge;

	@Before
	public void startGame() {
		// The SDK settings and PrivacyConsent.sdkReady are static, so each is reset here and no
		// test inherits another's.
		PrivacyConsent.sdkReady = false;
		TapTapSdk.answers = true;
		TapTapSdk.failCode = 0;
		TapTapLogin.failure = null;
		TapTapLogin.cancelled = false;
		TapTapLogin.logout();
		intent = PrivacyLaunchActivityTest.agree();
		bridge = open();
	}

	private TapAccessBridge open() {
		// Each call builds a fresh activity, standing for the app being started again; the bridge
		// is new, but stored preferences stay.
		game = Robolectric.buildActivity(GodotApp.class, intent).setup();
		return (TapAccessBridge) game.get().getPlugin("TapAccessBridge");
	}

	/** Runs what is due on the main looper, then pulls every queued event as the scripts do. */
	private List<String> events() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = new ArrayList<>();
		// pollEvent gives an empty string once the queue is drained, which ends the loop.
		for (String event; !(event = bridge.pollEvent()).isEmpty();) events.add(event);
		return events;
	}

	private void signIn() {
		bridge.login();
		assertEquals(Arrays.asList("initializing", "sdk_ready", "authenticating", "verifying", "500"), events());
	}

	@Test
	public void loginSignsInOnceAndIsAllowed() {
		signIn();
		assertTrue(bridge.hasLoginIntent());
		// Already allowed, so a second login queues nothing.
		bridge.login();
		assertEquals(List.of(), events());
	}

	@Test
	public void restoreSessionNeedsAnIntentAndAnAccount() {
		// No login intent yet, so restoring gives only -5, without even initializing.
		bridge.restoreSession();
		assertEquals(List.of("-5"), events());
		signIn();

		bridge = open();
		// The SDK is already ready in this reopened game, so restoring goes straight to verifying.
		bridge.restoreSession();
		assertEquals(Arrays.asList("verifying", "500"), events());

		// With no current account, restoring fails with -5 and also clears the intent.
		TapTapLogin.logout();
		bridge = open();
		bridge.restoreSession();
		assertEquals(List.of("-5"), events());
		assertFalse(bridge.hasLoginIntent());
	}

	@Test
	public void cancelDropsThePendingRequest() {
		bridge.login();
		// Cancelled before the looper runs, so only -6 comes out and no account is made.
		bridge.cancelPendingLogin();
		assertEquals(List.of("-6"), events());
		assertNull(TapTapLogin.getCurrentTapAccount());
	}

	@Test
	public void logoutClearsTheIntent() {
		signIn();
		bridge.logout();
		assertEquals(List.of("1000"), events());
		assertFalse(bridge.hasLoginIntent());
	}

	@Test
	public void complianceCodesEndTheAllowance() {
		signIn();
		// 1030 is passed on as an event but leaves login possible; 1001 ends it, clearing both the
		// intent and the account.
		TapTapCompliance.send(1030);
		assertEquals(List.of("1030"), events());
		bridge.login();
		assertEquals(Arrays.asList("authenticating", "verifying", "500"), events());

		TapTapCompliance.send(1001);
		assertEquals(List.of("1001"), events());
		assertFalse(bridge.hasLoginIntent());
		assertNull(TapTapLogin.getCurrentTapAccount());
	}

	@Test
	public void failuresGiveTheirCodes() {
		TapTapSdk.failCode = 1;
		bridge.login();
		// A failing init gives -4 and leaves the SDK not ready, so the next login initializes
		// again.
		assertEquals(Arrays.asList("initializing", "-4"), events());

		TapTapSdk.failCode = 0;
		TapTapLogin.failure = new TapTapException("refused");
		bridge.login();
		assertEquals(Arrays.asList("initializing", "sdk_ready", "authenticating", "1200"), events());

		TapTapLogin.failure = null;
		TapTapLogin.cancelled = true;
		bridge.login();
		// The SDK is ready by now, so this login starts at authenticating.
		assertEquals(Arrays.asList("authenticating", "-2"), events());

		PrivacyConsent.sdkReady = false;
		TapTapSdk.answers = false;
		bridge.login();
		// With init never answered, 30 s of looper time runs past the bridge's wait and gives -3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(Arrays.asList("initializing", "-3"), events());

		// Clearing the consent preferences makes login give -4 at once, without initializing.
		game.get().getSharedPreferences("engine_privacy", Context.MODE_PRIVATE).edit().clear().commit();
		bridge.login();
		assertEquals(List.of("-4"), events());
	}

	@Test
	public void nothingIsQueuedAfterTheGameIsDestroyed() {
		bridge.login();
		// Destroying while sign-in is pending must stop every later event, even after 30 s of
		// queued work.
		game.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(List.of(), events());
	}
}
