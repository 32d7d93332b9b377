package ru.pelraro.android.adman.providers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Параметры окружения: приложение, язык, часовой пояс, тип подключения и
 * оператор связи.
 */
public final class EnvironmentParamsDataProvider extends AbstractFPDataProvider {

	@Override
	public void collectData(Context context) {
		removeAll();

		String packageName = context.getPackageName();
		addParam("app", packageName);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			addParam("appver", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// the version is simply not sent
		}

		addParam("lang", Locale.getDefault().getLanguage());
		addParam("timezone", TimeZone.getDefault().getID());

		// Without the network state permission the connection type is left out.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
			if (network == null || !network.isConnected()) {
				addParam("connection", "none");
			} else if (network.getType() == ConnectivityManager.TYPE_WIFI) {
				addParam("connection", "wifi");
			} else {
				addParam("connection", "mobile");
			}
		} catch (SecurityException e) {
			// no permission
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			addParam("operator", tm.getNetworkOperatorName());
		}
	}
}
