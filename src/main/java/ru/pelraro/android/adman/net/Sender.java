package ru.pelraro.android.adman.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.factories.RequestsFactory;

/**
 * Очередь запросов к серверу. Запросы выполняются в фоновых потоках, а
 * слушатель запроса вызывается в главном потоке. Также отправляет статистику и
 * сообщения об ошибках библиотеки.
 */
public final class Sender {

	private static final int THREADS = 3;

	/**
	 * Longest stack trace put into an error report, in characters.
	 */
	private static final int MAX_TRACE = 2000;

	private static ExecutorService executor;

	private Sender() {
	}

	/**
	 * Sends an error report; it is not retried and its own failure is not reported.
	 * 
	 * @param level
	 *            30 - warning, 40 - error, 50 - internal error
	 * @param type
	 *            kind of the error, may be null
	 * @param url
	 *            address of the data the error concerns, may be empty
	 */
	public static void addMessage(String message, String className, int level, String type, String url,
			Context context) {
		addRequest(RequestsFactory.getLogRequest(message, className, level, type, url, null), context);
	}

	/**
	 * Sends an error report with the exception's stack trace.
	 */
	public static void addException(String message, String className, int level, Throwable e, String url,
			Context context) {
		StringWriter trace = new StringWriter();
		if (e != null) {
			e.printStackTrace(new PrintWriter(trace));
		}
		String type = e != null ? e.getClass().getName() : null;
		String stackTrace = trace.toString();
		if (stackTrace.length() > MAX_TRACE) {
			stackTrace = stackTrace.substring(0, MAX_TRACE);
		}
		addRequest(RequestsFactory.getLogRequest(message, className, level, type, url, stackTrace), context);
	}

	/**
	 * Queues the request. Its listener, if it still has one when the execution ends, is called on
	 * the main thread. context may be null.
	 */
	public static void addRequest(final Request request, final Context context) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				request.execute(context);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Request.ExecuteListener listener = request.getExecuteListener();
						if (listener != null) {
							listener.onExecute(request);
						}
					}
				});
			}
		});
	}

	/**
	 * Calls each statistics URL once.
	 */
	public static void addStat(List<String> urls, Context context) {
		for (String url : urls) {
			if (url != null) {
				Tracer.d("stat: " + url);
				addRequest(new Request(url), context);
			}
		}
	}

	private static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "adman-sender");
					// Pending requests never keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return executor;
	}
}
