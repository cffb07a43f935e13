// Test-side stand-in for a device's sample loader: Robolectric's ShadowSoundPool leaves
// SoundPool.load(AssetFileDescriptor, int) unshadowed, so nothing would ever load. This one
// registers the sample under its place in the package and reports it loaded with status 0, as a
// device does, and records the streams that are stopped.
package com.raldetro.audio;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class LoadingSoundPool extends ShadowSoundPool {
	/**
	 * The shadow that last loaded a sample; tests reach the bridge's pool through it.
	 */
	static LoadingSoundPool last;
	/**
	 * Stream ids passed to stop, in call order and with repeats.
	 */
	final List<Integer> stopped = new ArrayList<>();

	static String sample(AssetFileDescriptor asset) {
		// Keys a sample by its start offset in the package, so the test's own openFd of the same
		// asset finds its playbacks.
		return "asset@" + asset.getStartOffset();
	}

	@Implementation
	protected int load(AssetFileDescriptor asset, int priority) {
		last = this;
		int id = load(sample(asset), priority);
		notifyPathLoaded(sample(asset), true);
		return id;
	}

	@Implementation
	protected void stop(int stream) {
		// Only records the id; nothing is stopped in the shadow.
		stopped.add(stream);
	}
}
