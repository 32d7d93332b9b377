/*
 * An "onAdStart" event carrying banner ids and a format. The array reference is kept and returned
 * as is, so changes made through it are shared.
 */
package ru.pelraro.android.adman.communication.js.events;

public class JSAdStartEvent
	extends AbstractJSEvent
{

	private String[] banners;
	private String format;

	public JSAdStartEvent(String[] banners, String format) {
		super("onAdStart");
		this.format = format;
		this.banners = banners;
	}

	public String[] getBanners() {
		return this.banners;
	}

	public String getFormat() {
		return this.format;
	}

}
