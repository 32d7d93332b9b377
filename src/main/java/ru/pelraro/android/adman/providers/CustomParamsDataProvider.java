/*
 * Stores age, gender and language as string parameters under short keys and parses age and gender
 * back to integers on read; collecting from a context adds nothing.
 */
package ru.pelraro.android.adman.providers;

import android.content.Context;

public final class CustomParamsDataProvider extends AbstractFPDataProvider {

	@Override
	public void collectData(Context context) {

	}

	public int getAge() {
		// Missing or unparsable values read back as 0, e.g. a stored "x" gives 0.
		int result = 0;
		String s = getParam("a");
		if (s != null) {
			try {
				result = Integer.parseInt(s);
			} catch (NumberFormatException ignored) {}
		}
		return result;
	}

	public Integer getGender() {
		Integer result = 0;
		String s = getParam("g");
		if (s == null) {
			result = 0;
		} else {
			try {
				result = Integer.parseInt(s);
			} catch (NumberFormatException ignored) {}
		}
		return result;
	}

	public String getLang(String key) {

		return getParam("lang");
	}

	public void setAge(int age) {
		addParam("a", String.valueOf(age));
	}

	public void setGender(Integer gender) {
		addParam("g", gender.toString());
	}

	public void setLang(String lang) {
		addParam("lang", lang);
	}

}
