package com.raldetro.access;

/** Tracks the single login attempt that may be in progress at a time. */
final class AccessSession {
	int generation;
	boolean busy;
	boolean active;
	boolean allowed;

	/**
	 * Returns -1 while a request is pending or already allowed; otherwise a new generation number
	 * that replies must match.
	 */
	int begin() {
		if (busy || allowed) {
			return -1;
		}
		generation++;
		busy = true;
		active = true;
		allowed = false;
		return generation;
	}

	boolean valid(int request) {
		return active && generation == request;
	}

	boolean receive(int request, int code) {
		if (!valid(request)) {
			return false;
		}
		busy = false;
		// Only code 500 keeps the session active.
		allowed = code == 500;
		if (!allowed) {
			active = false;
		}
		return true;
	}

	void invalidate() {
		generation++;
		busy = false;
		active = false;
		allowed = false;
	}
}
