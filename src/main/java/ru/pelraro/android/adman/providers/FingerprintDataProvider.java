/*
 * Merges the parameters of three sub-providers into one shared instance: collecting runs each
 * sub-provider against the context, then copies their maps into this one after clearing it.
 */
package ru.pelraro.android.adman.providers;

import android.content.Context;

public final class FingerprintDataProvider extends AbstractFPDataProvider {

	private DeviceParamsDataProvider deviceParams = new DeviceParamsDataProvider();
	private EnvironmentParamsDataProvider environmentParams = new EnvironmentParamsDataProvider();
	private GoogleAIdDataProvider googleAIdParams = new GoogleAIdDataProvider();

	private static FingerprintDataProvider instance;

	public static FingerprintDataProvider getInstance() {
		if (instance == null) {
			instance = new FingerprintDataProvider();
		}
		return instance;
	}

	@Override
	public void collectData(Context context) {
		// Clearing first drops keys left from an earlier run; copying in field order means a later
		// provider's value wins for an equal key.
		removeAll();
		deviceParams.collectData(context);
		environmentParams.collectData(context);
		googleAIdParams.collectData(context);
		deviceParams.putDataTo(getMap());
		environmentParams.putDataTo(getMap());
		googleAIdParams.putDataTo(getMap());
	}

	public DeviceParamsDataProvider getDeviceParamsDataProvider() {
		return deviceParams;
	}

	public EnvironmentParamsDataProvider getEnvironmentParamsDataProvider() {
		return environmentParams;
	}

}
