/*
 * Game entry activity; the theme switch must come before super.onCreate, which builds the engine
 * and its plugins.
 */
package com.syvora.game;

import android.os.Bundle;

import org.godotengine.godot.GodotActivity;

/** The game's activity: leaves the splash theme for the main theme before the engine starts. */
public class GodotApp extends GodotActivity {
	@Override
	public void onCreate(Bundle state) {
		setTheme(R.style.GodotAppMainTheme);
		super.onCreate(state);
	}
}
