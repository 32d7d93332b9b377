/*
 * An "onAdClick" event carrying a banner id and a format. Both values are stored exactly as
 * passed, with no checks.
 */
package ru.pelraro.android.adman.communication.js.events;

public class JSAdClickEvent
	extends AbstractJSEvent
{

	private String bannerId;
	private String format;

	public JSAdClickEvent(String bannerId, String format) {
		super("onAdClick");
		this.bannerId = bannerId;
		this.format = format;
	}

	public String getBannerId() {
		return this.bannerId;
	}

	public String getFormat() {
		return this.format;
	}

}
