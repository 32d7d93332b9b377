/*
 * Model pairing a stat type with its URL, both fixed at construction.
 */
package ru.pelraro.android.adman.models;

public class Stat extends AbstractModel{
	
	private String type;

	private String url;

	public Stat(String type, String url) {
	        super();
	        this.type = type;
	        this.url = url;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
