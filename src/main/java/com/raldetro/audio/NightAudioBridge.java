/*
 * Loads every .wav file under the native_sfx assets into a SoundPool on the main thread, then
 * plays them by file name with each stream's volume scaled by a shared gain. Each public method
 * locks the instance, and a generation counter lets releaseAudio cancel preload tasks that are
 * still queued. Sounds play only after preloadAssets has run and the load listener has marked
 * their sample ready. Pausing stops all streams, and destroying releases the pool for good.
 */
package com.raldetro.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;

public final class NightAudioBridge extends GodotPlugin {
    /**
     * Caps both the pool's concurrent streams and the size of the volumes map.
     */
    private static final int MAX_STREAMS = 12;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Maps an asset file name such as "hit.wav" to its SoundPool sample id.
     */
    private final Map<String, Integer> sounds = new HashMap<>();
    /**
     * Holds sample ids whose load finished with status 0; playSound refuses any id not in this
     * set.
     */
    private final Set<Integer> ready = new HashSet<>();
    // The pool keeps at most MAX_STREAMS streams alive, so older ones have ended or been taken over.
    private final Map<Integer, Float> volumes = new LinkedHashMap<Integer, Float>() {
        @Override protected boolean removeEldestEntry(Map.Entry<Integer, Float> eldest) {
            return size() > MAX_STREAMS;
        }
    };
    private SoundPool pool;
    private int generation;
    private float gain = 1.0f;
    private boolean foreground = true;
    private boolean destroyed;

    public NightAudioBridge(Godot godot) { super(godot); }

    @Override public String getPluginName() { return "NightAudioBridge"; }

    @UsedByGodot
    public synchronized void preloadAssets() {
        // Captures the generation now, so a release between this call and the posted task makes
        // prepare return without building a pool.
        int requested = generation;
        main.post(() -> prepare(requested));
    }

    private synchronized void prepare(int requested) {
        // Skip requests made before a release, or when a pool already exists.
        if (destroyed || requested != generation || pool != null || getActivity() == null) return;
        try {
            pool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
                .build();
            pool.setOnLoadCompleteListener((p, id, status) -> {
                // The identity check drops callbacks from a pool that was since released or
                // replaced.
                synchronized (this) { if (p == pool && status == 0) ready.add(id); }
            });
            String[] names = getActivity().getAssets().list("native_sfx");
            if (names == null) return;
            for (String name : names) {
                if (!name.endsWith(".wav")) continue;
                try (AssetFileDescriptor asset = getActivity().getAssets().openFd("native_sfx/" + name)) {
                    int id = pool.load(asset, 1);
                    // A sample id of 0 is not stored, so that file stays unplayable.
                    if (id > 0) sounds.put(name, id);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {
            // Tears down the partly built pool and also bumps the generation.
            releaseAudio();
        }
    }

    @UsedByGodot
    public synchronized int playSound(String name, double volume, int priority) {
        if (destroyed || !foreground || pool == null) return 0;
        Integer id = sounds.get(name);
        if (id == null || !ready.contains(id)) return 0;
        float value = clamp(volume);
        try {
            // For example, volume 0.5 with gain 0.8 plays both channels at 0.4, with no loop and
            // at normal rate.
            int stream = pool.play(id, value * gain, value * gain, priority, 0, 1.0f);
            // Stores the unscaled 0.5 rather than 0.4, so later gain changes are computed from the
            // request.
            if (stream > 0) volumes.put(stream, value);
            return stream;
        } catch (RuntimeException exception) {
            return 0;
        }
    }

    private static float clamp(double value) {
        // For example, 1.7 becomes 1.0, -0.2 becomes 0.0, and NaN or infinity becomes 0.0.
        return Double.isFinite(value) ? (float) Math.max(0.0, Math.min(1.0, value)) : 0.0f;
    }

    @UsedByGodot
    public synchronized void setGain(double value) {
        gain = clamp(value);
        if (pool == null) return;
        // Only streams still tracked are adjusted; evicted streams keep their old volume.
        for (Map.Entry<Integer, Float> active : volumes.entrySet()) {
            float effective = active.getValue() * gain;
            pool.setVolume(active.getKey(), effective, effective);
        }
    }

    @UsedByGodot
    public synchronized void stopSound(int stream) {
        // Stream ids this bridge did not record are ignored.
        if (pool != null && volumes.remove(stream) != null) pool.stop(stream);
    }

    @UsedByGodot
    public synchronized void stopAll() {
        if (pool != null) for (int stream : volumes.keySet()) pool.stop(stream);
        volumes.clear();
    }

    @UsedByGodot
    public synchronized void releaseAudio() {
        // Bumping the generation first invalidates any prepare task still queued on the main
        // thread.
        generation++;
        stopAll();
        if (pool != null) {
            pool.release();
            pool = null;
        }
        sounds.clear();
        ready.clear();
    }

    @Override public synchronized void onMainPause() { foreground = false; stopAll(); }
    @Override public synchronized void onMainResume() { foreground = true; }
    /**
     * The destroyed flag is never reset, so after this, prepare and playSound always return early.
     */
    @Override public synchronized void onMainDestroy() { destroyed = true; releaseAudio(); }
}
