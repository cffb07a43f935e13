/*
 * Acts as the launch gate: if the current policy revision already has stored consent, it forwards
 * straight to the game activity. Otherwise it shows the policy in a non-cancelable dialog, and the
 * accept button stores consent before forwarding. Refusing, or any failure to load the policy
 * assets, removes the task instead.
 */
package com.raldetro.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** Shows the privacy policy and starts the game once consent has been stored. */
public final class PrivacyLaunchActivity extends Activity {
	public static boolean hasConsent(Context context) {
		return PrivacyPolicy.hasConsent(context);
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		if (hasConsent(this)) {
			enterGame();
			return;
		}
		// Any exception from reading or parsing the policy assets lands in the catch below, which
		// offers only an exit.
		try {
			PrivacyPolicy policy = new PrivacyPolicy(this);
			TextView body = new TextView(this);
			body.setText(policy.text);
			body.setTextSize(16);
			body.setPadding(24, 16, 24, 16);
			ScrollView scroller = new ScrollView(this);
			scroller.setFillViewport(true);
			scroller.addView(body);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("借呱一下隐私政策")
					.setView(scroller)
					.setCancelable(false)
					.setNegativeButton("拒绝并退出", (dialogInterface, which) -> finishAndRemoveTask())
					.setPositiveButton("同意", null)
					.create();
			// The dialog's buttons exist only once it is shown, so they are adjusted here.
			// Replacing the positive listener stops the default dismiss, so a failed save keeps
			// the dialog open with a new title.
			dialog.setOnShowListener(shown -> {
				// An unconfirmed policy disables accepting, leaving refusal as the only way out.
				if (!policy.confirmed) {
					dialog.setTitle("隐私政策资料待完善，暂不可继续");
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
					if (policy.accept(this)) {
						dialog.dismiss();
						enterGame();
					} else {
						dialog.setTitle("无法保存同意记录，请检查存储空间后重试");
					}
				});
				// Sizes the window relative to the screen, e.g. 1080×2400 pixels gives 993×2160.
				dialog.getWindow().setLayout(
						(int) (getResources().getDisplayMetrics().widthPixels * 0.92),
						(int) (getResources().getDisplayMetrics().heightPixels * 0.9));
			});
			dialog.show();
		} catch (Exception ignored) {
			new AlertDialog.Builder(this)
					.setTitle("无法加载隐私政策")
					.setMessage("请重新安装完整安装包后重试。")
					.setCancelable(false)
					.setPositiveButton("退出", (dialogInterface, which) -> finishAndRemoveTask())
					.show();
		}
	}

	private void enterGame() {
		// Consent is checked again so the game starts only when a matching revision is stored. The
		// target activity is looked up by class name at runtime.
		if (!hasConsent(this)) {
			finishAndRemoveTask();
			return;
		}
		Intent engine = new Intent();
		engine.setClassName(this, "com.syvora.game.GodotApp");
		startActivity(engine);
		finish();
	}
}
