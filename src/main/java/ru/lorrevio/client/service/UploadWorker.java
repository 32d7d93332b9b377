package ru.lorrevio.client.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.UploadItem;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.PhotoUploadUtils;

/**
 * Background thread whose looper handles upload messages one at a time, in the order uploadPhoto
 * sent them.
 */
public class UploadWorker extends HandlerThread {

	private static final String logTag = UploadWorker.class.getSimpleName();

	private Handler handler;

	private UploadStatusCallback statusCallback;
	private Context context;

	public UploadWorker(Context context, UploadStatusCallback callback) {
		super(logTag, Process.THREAD_PRIORITY_BACKGROUND);
		this.statusCallback = callback;
		this.context = context;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		// The handler is published under the lock and waiters are woken. uploadPhoto may run on
		// another thread before the looper is ready.
		synchronized (this) {
			handler = new Handler(getLooper(), messageCallback);
			notifyAll();
		}
	}

	/** метод, обрабатывающий сообщения в worker'e */
	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj is always the item set in uploadPhoto.
			UploadItem item = (UploadItem) msg.obj;

			Bundle getParams = new Bundle();
			getParams.putString("albumId", item.mAlbumId);
			UploadPhotoMethod method = new UploadPhotoMethod(item);
			method.execute(UploadWorker.this.context, "api.method.uploadphoto.get.action", true, getParams, null);

			return true;
		}
	};

	/** Запрашивает адрес загрузки и загружает по нему фотографию */
	class UploadPhotoMethod extends AbstractMambaAPIMethod {

		private UploadItem item;

		public UploadPhotoMethod(UploadItem item) {
			super(HttpMethod.GET, "photos/upload");
			this.item = item;
		}

		@Override
		protected void processApiResponse(Context context, JSONObject jsonResult) throws JSONException {
			// A response without uploadUrl throws here, before the item's state changes.
			String uploadUrl = jsonResult.getString("uploadUrl");
			if (item != null) {
				// The state is set before each callback, so every callback sees the new state.
				item.mState = UploadItem.State.UPLOADING;
				statusCallback.startUpload(item);
				String answer = PhotoUploadUtils.uploadPhoto(uploadUrl, item.mUrl, statusCallback);
				LogHelper.i("PhotoUploadService", "answer: " + answer);
				try {
					JSONObject upload = new JSONObject(answer);
					// A reply with an errors object goes to error(). A reply that is not JSON, or
					// lacks "internal" or "message", goes to exception() instead.
					if (upload.has("errors")) {
						JSONObject errors = upload.getJSONObject("errors");
						item.mState = UploadItem.State.UPLOAD_ERROR;
						statusCallback.error(errors.getString("internal"), item);
					} else {
						item.mState = UploadItem.State.UPLOAD_FINISHED;
						statusCallback.finishUpload(upload.getString("message"), item);
					}
				} catch (JSONException ex) {
					LogHelper.e(logTag, "", ex);
					item.mState = UploadItem.State.UPLOAD_ERROR;
					statusCallback.exception(item);
				}
			}
		}

		@Override
		protected boolean useV5API() {
			return true;
		}
	}

	/**
	 * Начинает загрузку фотографии photoItem.
	 *
	 * @param photoItem объект с информацией о загружаемой фотографии
	 */
	public void uploadPhoto(UploadItem photoItem) {
		// An item passed to a thread that was never started or has already quit is dropped
		// silently.
		if (isAlive()) {
			synchronized (this) {
				// Waits for onLooperPrepared to create the handler. An interrupt is only logged,
				// and waiting resumes. If the thread dies meanwhile, handler stays null and the
				// item is dropped.
				while (isAlive() && handler == null) {
					try {
						wait();
					} catch (InterruptedException ex) {
						LogHelper.e(logTag, "", ex);
					}
				}
			}

			if (handler != null) {
				Message m = handler.obtainMessage();
				m.obj = photoItem;
				handler.sendMessage(m);
			}
		}
	}

	/**
	 * Содержит методы обратного вызова, позволяющие узнать об ошибке и результатах загрузки.
	 */
	public interface UploadStatusCallback {
		/**
		 * Служит для оповещения о начале загрузки
		 *
		 * @param uploadItem загружаемый элемент
		 */
		void startUpload(UploadItem uploadItem);

		/**
		 * Служит для проверки хода загрузки.
		 */
		void updateProgress(int loadedSize);

		/**
		 * Вызывается при завершении загрузки.
		 *
		 * @param message   сообщение от сервера
		 * @param photoItem информация об загруженной фотографии
		 */
		public void finishUpload(String message, UploadItem photoItem);

		/**
		 * Вызывается при возникновении ошибки при загрузке.
		 *
		 * @param errorMessage сообщение об ошибке от сервера
		 */
		public void error(String errorMessage, UploadItem photoItem);

		/**
		 * Вызывается при возникновении исключения при загрузке.
		 */
		public void exception(UploadItem item);
	}

}
