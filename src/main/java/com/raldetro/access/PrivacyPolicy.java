/*
 * Loads the bundled policy text and its JSON metadata, then derives a revision key from the
 * declared version plus a SHA-256 hash of the text. Consent holds only while preferences store
 * that same key, so changing the version or any byte of the text makes earlier consent stop
 * counting.
 */
package com.raldetro.access;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

final class PrivacyPolicy {
	final String text;
	final String revision;
	final boolean confirmed;

	static String read(Context context, String name) throws Exception {
		try (InputStream input = context.getAssets().open(name)) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the stream in 4096-byte chunks until read returns -1, then decodes everything
			// at once, so multi-byte UTF-8 characters split across chunks stay intact.
			for (int read; (read = input.read(buffer)) != -1;) {
				output.write(buffer, 0, read);
			}
			return output.toString(StandardCharsets.UTF_8.name());
		}
	}

	PrivacyPolicy(Context context) throws Exception {
		text = read(context, "privacy_policy.txt");
		JSONObject meta = new JSONObject(read(context, "privacy_meta.json"));
		if (text.trim().isEmpty() || meta.optString("version").isEmpty()) throw new IllegalStateException("Missing policy");
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		// Masking with 0xff gives two lowercase hex digits per byte, e.g. -1 becomes ff, so the
		// revision reads as version, colon, then 64 hex characters.
		for (byte value : digest) hex.append(String.format("%02x", value & 0xff));
		revision = meta.getString("version") + ":" + hex;
		// The policy is usable only with the metadata flag set, non-blank operator and contact
		// fields, and no draft markers in the text.
		confirmed = meta.optBoolean("content_confirmed", false)
				&& !meta.optString("operator").trim().isEmpty()
				&& !meta.optString("contact_email").trim().isEmpty()
				&& !text.contains("【待") && !text.contains("待补资料草稿");
	}

	static boolean hasConsent(Context context) {
		try {
			PrivacyPolicy policy = new PrivacyPolicy(context);
			return policy.confirmed && policy.revision.equals(
					context.getSharedPreferences("engine_privacy", Context.MODE_PRIVATE).getString("revision", ""));
		} catch (Exception ignored) {
			return false;
		}
	}

	boolean accept(Context context) {
		return confirmed && context.getSharedPreferences("engine_privacy", Context.MODE_PRIVATE)
				.edit()
				.putString("revision", revision)
				.commit();
	}
}
