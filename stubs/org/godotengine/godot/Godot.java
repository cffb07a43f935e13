// Stand-in for the Godot engine (the engine itself is not rebuilt here): it hands plugins their activity.
package org.godotengine.godot;

import android.app.Activity;

public class Godot {
	private final Activity activity;

	public Godot(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
