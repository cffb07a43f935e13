// Stand-in for the Godot engine's activity (the engine itself is not rebuilt here): it loads the
// plugins that the manifest registers and forwards pause, resume and destroy to them. No
// rendering, no scripts.
package org.godotengine.godot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.godotengine.godot.plugin.GodotPlugin;

public abstract class GodotActivity extends Activity {
	private static final String PLUGIN = "org.godotengine.plugin.v2.";
	private final Map<String, GodotPlugin> plugins = new HashMap<>();

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		Godot godot = new Godot(this);
		try {
			Bundle meta = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			for (String key : meta.keySet()) {
				if (!key.startsWith(PLUGIN)) continue;
				GodotPlugin plugin = (GodotPlugin) Class.forName(meta.getString(key))
						.getConstructor(Godot.class).newInstance(godot);
				plugins.put(plugin.getPluginName(), plugin);
			}
		} catch (Exception exception) {
			// Any plugin that fails to load aborts the activity here, whereas the real engine logs
			// the failure and goes on.
			throw new IllegalStateException("Cannot load Godot plugins", exception);
		}
	}

	/** Gives a loaded plugin by name, as the game's scripts get it with Engine.get_singleton. */
	public GodotPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (GodotPlugin plugin : plugins.values()) plugin.onMainPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (GodotPlugin plugin : plugins.values()) plugin.onMainResume();
	}

	@Override
	protected void onDestroy() {
		for (GodotPlugin plugin : plugins.values()) plugin.onMainDestroy();
		super.onDestroy();
	}
}
