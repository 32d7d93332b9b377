/*
 * An "onExpand" event with optional dimensions. The no-argument constructor leaves both width and
 * height at 0.
 */
package ru.pelraro.android.adman.communication.js.events;

public class JSExpandEvent
	extends AbstractJSEvent
{

	private int width = 0;
	private int height = 0;

	public JSExpandEvent() {
		super("onExpand");
	}

	public JSExpandEvent(int width, int height) {
		super("onExpand");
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
