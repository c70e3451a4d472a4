package com.grid.client.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Schedules the next AlarmReceiver run, a fixed interval from now.
 */
public class LongRunningService extends Service {
	/** How often the uncompleted tasks are looked at. */
	public static final long INTERVAL_MILLIS = 60 * 1000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent next = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL_MILLIS, next);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
