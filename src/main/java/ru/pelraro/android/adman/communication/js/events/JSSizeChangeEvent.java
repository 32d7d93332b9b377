/*
 * An "onSizeChange" event carrying a width and height exactly as passed, with no range checks.
 */
package ru.pelraro.android.adman.communication.js.events;

public class JSSizeChangeEvent
	extends AbstractJSEvent
{

	private int width = 0;
	private int height = 0;

	public JSSizeChangeEvent(int width, int height) {
		super("onSizeChange");
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}

}
