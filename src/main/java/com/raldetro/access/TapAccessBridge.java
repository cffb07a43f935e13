/*
 * Exposes login to Godot scripts: engine calls hop to the UI thread, and outcomes are queued as
 * strings that the script drains through pollEvent. A login or restore checks consent and the
 * remembered-login flag, then opens an AccessSession request. If needed it initializes the SDK,
 * then either reads the current account or shows the login screen, and finally runs the compliance
 * check for the account's open ID. Every asynchronous step re-checks its request number, so after
 * cancel, logout or destroy any late results are dropped.
 */
package com.raldetro.access;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.initializer.api.TapInitCallback;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONObject;

public final class TapAccessBridge extends GodotPlugin {
	/**
	 * Read one entry per pollEvent call; most actions clear it first, so only the newest action's
	 * outcome remains.
	 */
	private final ConcurrentLinkedQueue<String> events = new ConcurrentLinkedQueue<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AccessSession session = new AccessSession();
	private TapInitCallback initCallback;
	/**
	 * Incremented by each initialize call and on destroy. An init callback acts only if its
	 * captured value still matches, so callbacks from an earlier attempt are ignored.
	 */
	private int initGeneration;
	/**
	 * The request and mode that the init callbacks resume once the SDK reports its outcome.
	 */
	private int pendingRequest;
	private boolean pendingRestore;
	private boolean initializing;
	private boolean destroyed;

	public TapAccessBridge(Godot godot) {
		super(godot);
	}

	@Override
	public String getPluginName() {
		return "TapAccessBridge";
	}

	@UsedByGodot
	public String pollEvent() {
		String event = events.poll();
		return event == null ? "" : event;
	}

	@UsedByGodot
	public boolean hasEnginePrivacyConsent() {
		// Consent is re-read from assets and preferences on each call, so this turns false without
		// an activity or after the policy changes.
		return getActivity() != null && PrivacyPolicy.hasConsent(getActivity());
	}

	@UsedByGodot
	public boolean hasLoginIntent() {
		return hasEnginePrivacyConsent() && getActivity()
				.getSharedPreferences("access_preferences", Context.MODE_PRIVATE)
				.getBoolean("remember", false);
	}

	/**
	 * Uses commit, so the result tells whether the flag was written; callers report -7 when it was
	 * not.
	 */
	private boolean remember(boolean remember) {
		return getActivity() != null && getActivity()
				.getSharedPreferences("access_preferences", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("remember", remember)
				.commit();
	}

	/**
	 * Guards every asynchronous continuation. It fails once the plugin is destroyed, once consent
	 * is gone, or once the session has moved past this request number.
	 */
	private boolean live(int request) {
		return !destroyed && hasEnginePrivacyConsent() && session.valid(request);
	}

	private boolean ready(int request) {
		return live(request) && PrivacyConsent.sdkReady;
	}

	private void result(int request, int code) {
		// receive drops stale request numbers, so each request queues at most one result here. A
		// code of 500 keeps the session allowed, and any other code ends it.
		if (session.receive(request, code)) events.add(Integer.toString(code));
	}

	@UsedByGodot
	public void login() {
		start(false);
	}

	@UsedByGodot
	public void restoreSession() {
		start(true);
	}

	private void start(boolean restore) {
		runOnUiThread(() -> {
			// Does nothing while an attempt is running or a session is already allowed.
			if (destroyed || getActivity() == null || session.busy || session.allowed) return;
			events.clear();
			if (!hasEnginePrivacyConsent()) {
				events.add("-4");
				return;
			}
			// A restore needs a remembered login, giving -5 if there is none. A fresh login first
			// stores the flag, giving -7 if that write fails.
			if (restore ? !hasLoginIntent() : !remember(true)) {
				events.add(restore ? "-5" : "-7");
				return;
			}
			int request = session.begin();
			pendingRequest = request;
			pendingRestore = restore;
			// sdkReady is static, so a previous successful initialization skips straight to
			// authentication.
			if (PrivacyConsent.sdkReady) {
				authenticate(request, restore);
				return;
			}
			events.add("initializing");
			// If the same request is still waiting and the SDK is not ready 30 seconds later, this
			// reports -3 and ends the session.
			handler.postDelayed(() -> {
				if (!live(request) || !session.busy || PrivacyConsent.sdkReady) return;
				result(request, -3);
				session.invalidate();
			}, 30_000);
			// Only one initialization runs at a time; a newer request replaces pendingRequest and
			// is resumed by the running attempt's callback.
			if (initializing) return;
			initialize();
		});
	}

	private void initialize() {
		int generation = ++initGeneration;
		initializing = true;
		try {
			// The config must match this app's package name and carry a non-empty client ID and
			// token; otherwise the throw leads to -4 below.
			JSONObject config = new JSONObject(PrivacyPolicy.read(getActivity(), "taptap.local.json"));
			String clientId = config.optString("client_id");
			String clientToken = config.optString("client_token");
			if (clientId.isEmpty() || clientToken.isEmpty()
					|| !getActivity().getPackageName().equals(config.optString("package_name"))) {
				throw new IllegalStateException("Missing application configuration");
			}
			PrivacyConsent.bootstrap(getActivity().getApplicationContext());
			TapTapSdkOptions options = new TapTapSdkOptions(clientId, clientToken, 0);
			options.setEnableLog(false);
			options.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Any earlier callback is removed so only the current one stays registered.
			if (initCallback != null) TapTapSdk.removeInitCallback(initCallback);
			initCallback = new TapInitCallback() {
				@Override
				public void onInitSuccess() {
					runOnUiThread(() -> {
						if (destroyed || !initializing || generation != initGeneration
								|| !hasEnginePrivacyConsent()) return;
						initializing = false;
						PrivacyConsent.sdkReady = true;
						if (live(pendingRequest)) {
							events.add("sdk_ready");
							authenticate(pendingRequest, pendingRestore);
						}
					});
				}

				@Override
				public void onInitFail(int code, String message) {
					runOnUiThread(() -> {
						if (!destroyed && initializing && generation == initGeneration) {
							initializing = false;
							PrivacyConsent.sdkReady = false;
							result(pendingRequest, -4);
						}
					});
				}
			};
			TapTapSdk.init(getActivity().getApplicationContext(), options, new TapTapComplianceOptions(true, false));
			TapTapSdk.addInitCallback(initCallback);
		} catch (Exception ignored) {
			initializing = false;
			PrivacyConsent.sdkReady = false;
			result(pendingRequest, -4);
		}
	}

	private void authenticate(int request, boolean restore) {
		if (!ready(request)) return;
		try {
			if (restore) {
				// A restore uses the account the SDK already holds instead of showing login; a
				// missing account is handled in verify.
				verify(request, TapTapLogin.getCurrentTapAccount());
				return;
			}
			events.add("authenticating");
			TapTapLogin.loginWithScopes(getActivity(), new String[]{"basic_info"}, new TapTapCallback<TapTapAccount>() {
				@Override
				public void onSuccess(TapTapAccount account) {
					runOnUiThread(() -> verify(request, account));
				}

				@Override
				public void onFail(TapTapException exception) {
					// A failed login maps to 1200, and a cancelled one to -2.
					runOnUiThread(() -> { if (live(request)) result(request, 1200); });
				}

				@Override
				public void onCancel() {
					runOnUiThread(() -> { if (live(request)) result(request, -2); });
				}
			});
		} catch (Exception ignored) {
			result(request, 1200);
		}
	}

	private void verify(int request, TapTapAccount account) {
		if (!ready(request)) return;
		if (account == null || account.getOpenId() == null || account.getOpenId().isEmpty()) {
			// Without a usable open ID, the remembered flag is cleared; the result is -5 if that
			// write succeeded and -7 if not.
			result(request, remember(false) ? -5 : -7);
			return;
		}
		try {
			TapTapCompliance.registerComplianceCallback((code, extra) -> runOnUiThread(() -> {
				if (!ready(request)) return;
				// Other codes go through result, where 500 keeps the session allowed. For 1000 or
				// 1001 the session ends, the login is forgotten and the SDK logs out. The code is
				// then reported, or -7 if forgetting failed, or 1200 if logout throws.
				if (code != 1000 && code != 1001) {
					result(request, code);
					return;
				}
				session.invalidate();
				events.clear();
				boolean cleared = remember(false);
				try {
					TapTapLogin.logout();
				} catch (Exception ignored) {
					events.add("1200");
					return;
				}
				events.add(Integer.toString(cleared ? code : -7));
			}));
			events.add("verifying");
			TapTapCompliance.startup(getActivity(), account.getOpenId());
		} catch (Exception ignored) {
			result(request, 1200);
		}
	}

	@UsedByGodot
	public void cancelPendingLogin() {
		runOnUiThread(() -> {
			// Acts only while an attempt is in flight; invalidating first makes any late callback
			// fail live and be dropped.
			if (!session.busy || destroyed) return;
			session.invalidate();
			events.clear();
			try {
				// SDK calls are made only after initialization; either way -6 is reported unless
				// the exit call throws.
				if (hasEnginePrivacyConsent() && PrivacyConsent.sdkReady) TapTapCompliance.exit();
				events.add("-6");
			} catch (Exception ignored) {
				events.add("1200");
			}
		});
	}

	@UsedByGodot
	public void logout() {
		runOnUiThread(() -> {
			// Runs in any state, reporting 1000 if the flag was cleared, -7 if that write failed,
			// and 1200 if the SDK calls throw.
			session.invalidate();
			events.clear();
			boolean cleared = remember(false);
			try {
				if (hasEnginePrivacyConsent() && PrivacyConsent.sdkReady) {
					TapTapCompliance.exit();
					TapTapLogin.logout();
				}
				events.add(cleared ? "1000" : "-7");
			} catch (Exception ignored) {
				events.add("1200");
			}
		});
	}

	@Override
	public void onMainDestroy() {
		runOnUiThread(() -> {
			// Invalidating the session and bumping initGeneration turns every pending callback
			// into a no-op. Removing all handler messages cancels any pending 30-second timeout.
			destroyed = true;
			session.invalidate();
			initGeneration++;
			handler.removeCallbacksAndMessages(null);
			events.clear();
			if (initCallback != null) TapTapSdk.removeInitCallback(initCallback);
			if (hasEnginePrivacyConsent() && PrivacyConsent.sdkReady) TapTapCompliance.exit();
		});
	}
}
