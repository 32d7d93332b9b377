/*
 * Model with a value string fixed at construction plus standard and HD icon URLs, which stay null
 * until their setters are called.
 */
package ru.pelraro.android.adman.models;

public class IconStatus extends AbstractModel {
	
	public IconStatus(String value) {
		super();
		this.value = value;
	}

	private String iconHDUrl;
	
	private String iconUrl;
	
	private String value;
	
	public String getIconHDUrl() {
		return iconHDUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getValue() {
		return value;
	}

	public void setIconHDUrl(String iconHDUrl) {
		this.iconHDUrl = iconHDUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
