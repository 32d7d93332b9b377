/*
 * Reads the "referrer" string extra from a received broadcast and passes it to AdmanTracker to be
 * sent.
 */
package ru.pelraro.android.adman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Принимает рассылку с referrer и передаёт его в {@link AdmanTracker}
 */
public final class AdmanReferrerReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		
		// Null extras or a missing key give null, and then nothing is tracked.
		String referrer = b != null ? b.getString("referrer") : null;
		
		Tracer.d("referrer:" + referrer);
		
		if (referrer != null) {
			AdmanTracker.trackReferrer(referrer);
		}
	}
}
