package ru.pelraro.android.adman;

import android.content.Context;

import java.util.Map;

import ru.pelraro.android.adman.factories.RequestsFactory;
import ru.pelraro.android.adman.net.Sender;
import ru.pelraro.android.adman.providers.CustomParamsDataProvider;

/**
 * Отправка на сервер данных об установке приложения и referrer.
 */
public final class AdmanTracker {
	
	private static Context appContext;
	
	private static String trackingId;
	
	private static boolean initialized = false;
	
	private static Map<String, String> installParams;
	
	private static boolean trackingEnabled = false;
	
	/**
	 * Конструктор
	 */
	private AdmanTracker() {
	}
	
	/**
	 * Инициализация. Выполняется один раз, отправляет запрос об установке.
	 * 
	 * @param context
	 *            - контекст приложения.
	 * @param trackingId
	 *            - идентификатор трекинга.
	 * @param params
	 *            - кастомные параметры
	 */
	private static void initInternal(Context context, String trackingId, CustomParamsDataProvider params, boolean onErrorListener) {
		// Only the first call takes effect. Later calls with another trackingId or other params
		// are ignored.
		if (!initialized) {
			AdmanTracker.appContext = context.getApplicationContext();
			
			AdmanTracker.trackingId = trackingId;
			
			initialized = true;
			
			if (params != null) {
				// Captured once and reused when the install request is resent. It stays null
				// without params.
				installParams = params.getData();
			}
			
			Sender.addRequest(RequestsFactory.getInstallRequest(trackingId, installParams), context);
		}
	}
	
	/**
	 * Инициализация.
	 * 
	 * @param context
	 *            - контекст приложения.
	 * @param trackingId
	 *            - идентификатор трекинга.
	 */
	public static synchronized void init(Context context, String trackingId) {
		// Synchronized so the check and set of initialized cannot interleave with trackReferrer().
		initInternal(context, trackingId, null, false);
	}
	
	/**
	 * Инициализация.
	 * 
	 * @param context
	 *            - контекст приложения.
	 * @param trackingId
	 *            - идентификатор трекинга.
	 * @param params
	 *            - кастомные параметры
	 */
	public static synchronized void init(Context context, String trackingId, CustomParamsDataProvider params) {
		initInternal(context, trackingId, params, false);
	}

	/**
	 * Отправляет referrer на сервер, а после инициализации повторно
	 * отправляет запрос об установке
	 * 
	 * @param referrer
	 *            - referrer
	 */
	protected static synchronized void trackReferrer(String referrer) {
		// The referrer is sent even before init(), while appContext is still null. The install
		// request is repeated only after init().
		Sender.addRequest(RequestsFactory.getReferrerRequest(referrer), appContext);
		
		if (initialized) {
			Sender.addRequest(RequestsFactory.getInstallRequest(trackingId, installParams), appContext);
		}
	}
	
}
