/*
 * Checks the consent gate in front of the game. The first launch shows the policy, read from its
 * asset, in a dialog. Agreeing stores consent and gives an intent for GodotApp, whose plugins then
 * load. A later launch skips the dialog, forwards at once and finishes. Refusing starts nothing,
 * and a stored revision that is not the current one brings the dialog back.
 */
package com.raldetro.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvora.game.GodotApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyLaunchActivityTest {
	/** Starts the app from its launcher and taps 同意; gives the intent that starts the game. */
	public static Intent agree() {
		PrivacyLaunchActivity launcher = Robolectric.setupActivity(PrivacyLaunchActivity.class);
		// Taps the dialog that setupActivity has just shown, so this only works while no consent
		// is stored yet; the other test classes call it to reach a started game.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void consentStartsTheGameWithBothPlugins() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupActivity(PrivacyLaunchActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's view is a ScrollView whose first child holds the policy text.
		TextView body = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(PrivacyPolicy.read(context, "privacy_policy.txt"), body.getText().toString());

		Intent game = agree();
		assertEquals(GodotApp.class.getName(), game.getComponent().getClassName());
		assertTrue(PrivacyLaunchActivity.hasConsent(context));
		// Creating GodotApp from that intent loads the plugins listed in the manifest metadata, so
		// both names must resolve.
		GodotApp app = Robolectric.buildActivity(GodotApp.class, game).setup().get();
		assertTrue(app.getPlugin("TapAccessBridge") instanceof TapAccessBridge);
		assertNotNull(app.getPlugin("NightAudioBridge"));

		// With consent now stored, the launcher forwards to the game and finishes without showing
		// a dialog.
		PrivacyLaunchActivity again = Robolectric.setupActivity(PrivacyLaunchActivity.class);
		assertEquals(GodotApp.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void refusalExitsAndAnOldRevisionAsksAgain() {
		Context context = RuntimeEnvironment.getApplication();
		PrivacyLaunchActivity launcher = Robolectric.setupActivity(PrivacyLaunchActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets whatever the tap queued on the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());

		// Stores a revision unlike the current one, which must count as no consent.
		context.getSharedPreferences("engine_privacy", Context.MODE_PRIVATE).edit().putString("revision", "0:old").commit();
		PrivacyLaunchActivity stale = Robolectric.setupActivity(PrivacyLaunchActivity.class);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(stale).getNextStartedActivity());
	}
}
