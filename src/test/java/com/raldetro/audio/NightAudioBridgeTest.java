/*
 * Exercises NightAudioBridge with LoadingSoundPool in place of the pool, so samples load and every
 * play and stop can be read back. The tests cover each shipped sound and a missing one, volume
 * clamping and gain, stopping one stream or all of them, and refused plays while paused, after
 * releaseAudio and after destroy.
 */
package com.raldetro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.raldetro.access.PrivacyLaunchActivityTest;
import com.syvora.game.GodotApp;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool.Playback;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingSoundPool.class)
public class NightAudioBridgeTest {
	private ActivityController<GodotApp> game;
	private NightAudioBridge audio;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(GodotApp.class, PrivacyLaunchActivityTest.agree()).setup();
		audio = (NightAudioBridge) game.get().getPlugin("NightAudioBridge");
		preload();
	}

	private void preload() {
		audio.preloadAssets();
		// Idles the main looper so anything preloadAssets queued has run before a sound is played.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Playback> plays(String name) throws Exception {
		try (AssetFileDescriptor asset = game.get().getAssets().openFd("native_sfx/" + name)) {
			// Uses the same offset key as the shadow's load, so it finds this asset's playbacks;
			// the descriptor is closed afterwards.
			return LoadingSoundPool.last.getPathPlaybacks(LoadingSoundPool.sample(asset));
		}
	}

	@Test
	public void playsEachShippedSound() throws Exception {
		String[] names = game.get().getAssets().list("native_sfx");
		assertEquals(2, names.length);
		for (String name : names) {
			assertTrue(audio.playSound(name, 0.8, 1) > 0);
			assertEquals(0.8f, plays(name).get(0).leftVolume, 1e-6f);
		}
		assertEquals(0, audio.playSound("missing.wav", 1, 1));
	}

	@Test
	public void volumeIsClampedScaledAndStopped() throws Exception {
		audio.playSound("tap.wav", 1.7, 1);
		audio.playSound("tap.wav", Double.NaN, 1);
		audio.setGain(0.4);
		int stream = audio.playSound("tap.wav", 0.5, 1);
		List<Playback> plays = plays("tap.wav");
		// 1.7 is clamped to 1.0, NaN gives 0.0, and gain 0.4 times volume 0.5 gives 0.2.
		assertEquals(1.0f, plays.get(0).leftVolume, 1e-6f);
		assertEquals(0.0f, plays.get(1).leftVolume, 1e-6f);
		assertEquals(0.2f, plays.get(2).rightVolume, 1e-6f);

		// stream + 1 was never handed out, so it never reaches the pool; play gives the same id in
		// these tests, so stopping stream and then stopAll each record it.
		audio.stopSound(stream + 1);
		audio.stopSound(stream);
		audio.playSound("chime.wav", 1, 1);
		audio.stopAll();
		assertEquals(Arrays.asList(stream, stream), LoadingSoundPool.last.stopped);
	}

	@Test
	public void pauseReleaseAndDestroyRefusePlays() {
		game.pause();
		assertEquals(0, audio.playSound("tap.wav", 1, 1));
		game.resume();
		assertEquals(1, audio.playSound("tap.wav", 1, 1));
		game.pause();
		// Pausing stopped the stream that was playing.
		assertEquals(List.of(1), LoadingSoundPool.last.stopped);
		game.resume();

		audio.releaseAudio();
		assertEquals(0, audio.playSound("tap.wav", 1, 1));
		preload();
		assertEquals(1, audio.playSound("tap.wav", 1, 1));

		game.pause().stop().destroy();
		assertEquals(0, audio.playSound("tap.wav", 1, 1));
	}
}
