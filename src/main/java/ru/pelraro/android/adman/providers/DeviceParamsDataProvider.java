package ru.pelraro.android.adman.providers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Map;

/**
 * Параметры устройства: система, модель, размер и плотность экрана.
 */
public final class DeviceParamsDataProvider extends AbstractFPDataProvider {

	/**
	 * Screen density; until collectData() runs it is the system's.
	 */
	private volatile float density = Resources.getSystem().getDisplayMetrics().density;

	@Override
	public void collectData(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;

		addParam("os", "Android");
		addParam("osver", Build.VERSION.RELEASE);
		addParam("manufacturer", Build.MANUFACTURER);
		addParam("model", Build.MODEL);
		addParam("w", String.valueOf(metrics.widthPixels));
		addParam("h", String.valueOf(metrics.heightPixels));
		addParam("density", String.valueOf(metrics.density));
		addParam("dpi", String.valueOf(metrics.densityDpi));
	}

	/**
	 * Display density (1.0 for mdpi), used to turn dp into pixels.
	 */
	public float getDensity() {
		return density;
	}

	/**
	 * Read-only view of the collected parameters.
	 */
	public Map<String, String> getDeviceParams() {
		return getData();
	}
}
