/*
 * Accepts photo uploads through start intents that carry an album id and a local file path, hands
 * each accepted item to an UploadWorker thread, and keeps a single notification up to date from
 * the worker's callbacks. uploadItems, guarded by its own lock, and the three atomic counters form
 * the shared state; a batch is done when finished plus failed equals the number of queued items.
 * Each start id is stopped once its item ends, and the last rejected start id is folded in so the
 * service can stop once everything is done.
 */
package ru.lorrevio.client.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.UploadItem;
import ru.lorrevio.client.ui.activity.MyProfileActivity;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.NotificationUtils;
import ru.lorrevio.client.util.PhotoUploadUtils;

public class PhotoUploadService extends Service implements UploadWorker.UploadStatusCallback {

	public static final String ACTION = "ru.lorrevio.client.service.PhotoUploadService";

	public static final String EXTRA_PHOTO = "upload_photo";
	public static final String EXTRA_ALBUM_ID = "album_id";
	public static final String EXTRA_IMAGE_URL = "image_url";
	private static final String logTag = PhotoUploadService.class.getSimpleName();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<UploadItem> uploadItems = Collections.synchronizedList(new LinkedList<UploadItem>());

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	private AtomicInteger uploadStartedCount = new AtomicInteger(0);
	private AtomicInteger uploadFinishedCount = new AtomicInteger(0);
	private AtomicInteger uploadFailedCount = new AtomicInteger(0);

	private UploadWorker uploadWorker;

	private volatile int rejectedStartId;

	@Override
	public void onCreate() {
		LogHelper.i(logTag, "onCreate()");
		super.onCreate();

		initUploadWorker();
	}

	private void initUploadWorker() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The worker is started once per service instance and quit in onDestroy; the service
		// passes itself as the callback target.
		uploadWorker = new UploadWorker(this, this);
		uploadWorker.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		handleIntent(intent, startId);
		return START_NOT_STICKY;
	}

	private void handleIntent(Intent intent, int startId) {
		if (intent != null && intent.hasExtra(EXTRA_ALBUM_ID) && intent.hasExtra(EXTRA_IMAGE_URL)) {
			String album_id = intent.getStringExtra(EXTRA_ALBUM_ID);
			String url = intent.getStringExtra(EXTRA_IMAGE_URL);
			enqueueUpload(album_id, url, startId);
		}
	}

	private void enqueueUpload(String album_id, String url, int startId) {

		// Each rejected path shows a toast and calls rejectStart so its start id does not keep the
		// service alive; an oversized file is also deleted, but only on KitKat and later.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, getString(R.string.main_photo_upload_failed), Toast.LENGTH_SHORT).show();
			rejectStart(startId);
		} else if (!PhotoUploadUtils.isCorrectUploadFileSize(url)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				new File(url).delete();
			}
			Toast.makeText(this, getString(R.string.too_big_file), Toast.LENGTH_SHORT).show();
			rejectStart(startId);
		} else {
			// The lock makes the limit check and the add a single step relative to
			// updateNotification, which takes the same lock.
			synchronized (uploadItems) {
				if (canAcceptUpload()) {
					final UploadItem uploadItem = new UploadItem(url, album_id, startId);
					uploadItems.add(uploadItem);

					uploadWorker.uploadPhoto(uploadItem);

					// The first item's notification appears when the worker reports startUpload;
					// later items refresh it at once so the shown total includes them.
					if (uploadItems.size() > 1) {
						refreshNotification();
					}
					Toast.makeText(this, getString(R.string.start_photo_upload), Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, getString(R.string.limit_photo_upload), Toast.LENGTH_SHORT).show();
					rejectStart(startId);
				}
			}
		}
	}

	private boolean canAcceptUpload() {
		int pendingOrUploadingCount = 0;
		if (uploadItems.size() > 0) {
			for (UploadItem uploadItem : uploadItems) {
				// Only items still in State.NONE count toward the limit of 10, so with ten such
				// items the next request is refused.
				if (uploadItem.mState == UploadItem.State.NONE) {
					pendingOrUploadingCount++;
				}
			}
		}

		return pendingOrUploadingCount < 10;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LogHelper.i(logTag, "onDestroy()");
		uploadWorker.quit();
		super.onDestroy();
	}

	@Override
	public void startUpload(UploadItem item) {
		uploadStartedCount.incrementAndGet();
		refreshNotification();
	}

	@Override
	public void updateProgress(int progress) {
		LogHelper.e(logTag, "Progress: " + String.valueOf(progress));
		if (progress < 100) {
			// Below 100 the bar shows progress out of 100; at 100 or more it switches to an
			// indeterminate bar.
			notificationBuilder.setProgress(100, progress, false);
		} else {
			notificationBuilder.setProgress(0, 0, true);
		}
		// All upload notifications share one id, so each notify replaces the previous one.
		notificationManager.notify(NotificationUtils.NOTIFICATION_ID_PHOTO_UPLOAD, notificationBuilder.build());
	}

	@Override
	public void finishUpload(String message, UploadItem item) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File out = new File(item.mUrl);
			out.delete();
		}

		uploadFinishedCount.incrementAndGet();
		if (isAllUploadsDone()) {
			// The worker's message is shown only when the batch had a single item; for larger
			// batches, null makes updateNotification build a count summary.
			updateNotification(uploadItems.size() == 1 ? message : null);
		}

		// Receivers registered with LocalBroadcastManager for ACTION learn that an upload
		// finished; the file was deleted just before, on KitKat and later only.
		Intent broadcastIntent = new Intent(ACTION);
		broadcastIntent.putExtra("EXTRA_IS_DATA_RESPONSE", true);
		broadcastIntent.putExtra(ACTION, "empty");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

		stopSelfAfter(item.mStartId);
	}

	@Override
	public void exception(UploadItem item) {

		uploadFailedCount.incrementAndGet();
		if (isAllUploadsDone()) {
			refreshNotification();
		}

		stopSelfAfter(item.mStartId);
	}

	@Override
	public void error(String message, UploadItem item) {
		uploadFailedCount.incrementAndGet();
		if (isAllUploadsDone()) {
			updateNotification(uploadItems.size() == 1 ? message : null);
		}

		final String errorMessage = message;
		// Posted to the main looper so the toast is shown on the main thread, whichever thread
		// reports the error.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PhotoUploadService.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		});
		stopSelfAfter(item.mStartId);
	}

	private boolean isAllUploadsDone() {
		// Example: three queued items with two finished and one failed gives 3 == 3, so the batch
		// is done.
		return uploadFailedCount.get() + uploadFinishedCount.get() == uploadItems.size();
	}

	private void rejectStart(int startId) {
		rejectedStartId = startId;
		if (isAllUploadsDone()) {
			stopSelf(startId);
		}
	}

	private void stopSelfAfter(int startId) {
		// stopSelf(int) stops only when given the most recent start id. Example: upload start 1
		// and rejected start 2; when item 1 ends with all uploads done, max(1, 2) = 2 is passed
		// and the service stops. While uploads remain, the item's own id is passed.
		stopSelf(isAllUploadsDone() ? Math.max(startId, rejectedStartId) : startId);
	}

	private void updateNotification(String message) {
		synchronized (uploadItems) {
			int uploadItemsSize = uploadItems.size();
			if (uploadItemsSize > 0) {

				if (isAllUploadsDone()) {
					if (TextUtils.isEmpty(message)) {
						if (uploadFailedCount.get() == 0) {
							message = getString(R.string.photo_uploaded, uploadItemsSize);
						} else {
							// Example: five items with two failures give the error text with 3
							// uploaded and 2 failed.
							message = getString(R.string.photo_uploaded_with_error, uploadItemsSize - uploadFailedCount.get(), uploadFailedCount.get());
						}
					}

					// Dropping the builder makes showNotification build a fresh one, so the
					// finished notification carries no leftover progress bar from updateProgress.
					notificationBuilder = null;
					showNotification(message, false);

				} else {
					if (TextUtils.isEmpty(message)) {
						message = getString(R.string.photo_uploading, uploadStartedCount.get(), uploadItems.size());
					}
					showNotification(message, true);
				}

				notificationManager.notify(NotificationUtils.NOTIFICATION_ID_PHOTO_UPLOAD, notificationBuilder.build());
			}
		}
	}

	private void refreshNotification() {
		updateNotification(null);
	}

	private void showNotification(String message, boolean isOngoing) {
		if (notificationBuilder == null) {
			Intent intent = new Intent(this, MyProfileActivity.class);
			// Tapping opens MyProfileActivity on pager screen 2 in a new task; FLAG_UPDATE_CURRENT
			// refreshes the extras of an existing pending intent.
			intent.putExtra("EXTRA_PAGER_SCREEN", 2);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_push)
					.setContentTitle(getString(R.string.photo_uploading_title))
					.setDefaults(0)
					.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		}
		// The notification is ongoing while uploads run, so it cannot be swiped away; once done,
		// it becomes dismissable and cancels itself when tapped.
		notificationBuilder
				.setOngoing(isOngoing)
				.setAutoCancel(!isOngoing)
				.setTicker(message)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setWhen(System.currentTimeMillis());
	}
}
