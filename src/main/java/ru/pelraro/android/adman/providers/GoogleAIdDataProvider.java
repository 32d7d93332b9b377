package ru.pelraro.android.adman.providers;

import android.content.Context;

import java.lang.reflect.Method;

import ru.pelraro.android.adman.Tracer;

/**
 * Рекламный идентификатор Google и признак ограничения отслеживания. Google
 * Play services are looked up at run time, so the library does not depend on them: without
 * them, or on the main thread (where the id must not be requested), nothing is collected.
 */
public final class GoogleAIdDataProvider extends AbstractFPDataProvider {

	private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

	@Override
	public void collectData(Context context) {
		removeAll();
		try {
			Class<?> client = Class.forName(CLIENT_CLASS);
			Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
			if (info != null) {
				Method getId = info.getClass().getMethod("getId");
				Method isLimited = info.getClass().getMethod("isLimitAdTrackingEnabled");
				addParam("advertising_id", (String) getId.invoke(info));
				addParam("advertising_tracking_enabled", Boolean.TRUE.equals(isLimited.invoke(info)) ? "0" : "1");
			}
		} catch (ClassNotFoundException e) {
			Tracer.d("no google advertising id client");
		} catch (Throwable e) {
			Tracer.d("fail to get google advertising id: " + e);
		}
	}
}
