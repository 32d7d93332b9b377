package ru.pelraro.android.adman.utils;

/**
 * Состояние показа: данные готовы, показ запущен, показ на паузе.
 */
public class AdmanStatus {

	private boolean ready;
	private boolean started;
	private boolean paused;

	public boolean isPaused() {
		return paused;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Clears all three flags.
	 */
	public void reset() {
		ready = false;
		started = false;
		paused = false;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
}
