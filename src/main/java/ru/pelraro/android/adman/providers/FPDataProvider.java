package ru.pelraro.android.adman.providers;

import android.content.Context;

import java.util.Map;

/**
 * Источник параметров (ключ - значение), которые передаются серверу вместе
 * с запросом.
 */
public interface FPDataProvider {

	/**
	 * Collects the provider's parameters.
	 */
	public void collectData(Context context);

	/**
	 * Read-only view of the collected parameters.
	 */
	public Map<String, String> getData();

	/**
	 * Copies the collected parameters into the map.
	 */
	public void putDataTo(Map<String, String> map);
}
