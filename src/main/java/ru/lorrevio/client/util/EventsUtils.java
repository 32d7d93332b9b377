/*
 * Keeps a local cache of server events in a content provider, with the cache's ETag and write time
 * kept in settings. getEvents reads the cache on a background thread, then asks the server with
 * the cached ETag and either rewrites the cache with the server's list or falls back to the cached
 * list. checkOnUpdate does the same refresh without a caller, and skips it while the last write is
 * less than a week old. Cache reads and writes run on their own threads under cacheLock and report
 * back through a CallbackHandler, which delivers on the thread it was created on.
 */
package ru.lorrevio.client.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.db.EventsProvider;
import ru.lorrevio.client.model.event.Event;
import ru.lorrevio.client.model.event.EventsResponse;

public final class EventsUtils {

    public static final String TAG = EventsUtils.class.getSimpleName();

    // одна неделя
    public static final long TIME_IN_MILLINS = 604800000L;

    /**
     * Each worker thread takes this lock again around its whole body, so a cache read never
     * overlaps the delete and insert of a write.
     */
    private static final Object cacheLock = new Object(); // lock object

    private EventsUtils() {
    }

    /**
     * Whichever branch runs, the server is asked once with the cached ETag, and each reply ends in
     * one call to cb: onSuccess with the new or cached list, or onFailure.
     */
    public static void getEvents(@NonNull final EventsCallback cb) {
        LogHelper.d(TAG, "getCachedEvents");
        final Context appContext = MambaApplication.getContext();
        final SettingsManager settingsManager = new SettingsManager(appContext);
        // Filled by readCallback before the request goes out and returned by fallbackToCache; it
        // stays empty when the cache had no rows.
        final List<Event> eventsList = new ArrayList<>();
        // Sampled once here; the callbacks below use this snapshot even if the table changes
        // meanwhile.
        final boolean cacheIsEmpty = hasNoCachedEvents(appContext);

        // With no rows, the stored version and timestamp are reset so the request is not sent with
        // the ETag of rows that no longer exist.
        if (cacheIsEmpty) {
            clearEventsCache(appContext);
        }
        final String cachedETag = settingsManager.getEventsCacheVersion();
        LogHelper.d(TAG, "cached ETag = " + cachedETag);

        // Колбэк для получения списка событий с сервера
        final Callback<EventsResponse> eventsResponseCallback = new MambaCallback<EventsResponse>() {
            @Override
            public void success(EventsResponse eventsResponse, Response response) {
                final String eTag = RetrofitHelper.getHeaderByName(response, "ETag");

                // When the cache is rewritten, cb gets the server's list itself, and it gets it
                // even if bulkInsert stored fewer rows; in that case only the ETag and timestamp
                // stay unchanged.
                if (isCacheUpdateNeeded(eventsResponse.events, cachedETag, eTag)) {
                    // обновляем кеш
                    // колбек, пишем в кеш и возвращаем callback
                    writeEventsToCache(appContext, eventsResponse.events, eTag, System.currentTimeMillis(), new CompleteCallback<List<Event>>() {
                        @Override
                        public void onComplete(List<Event> events) {
                            LogHelper.d(TAG, "Cache have been updated.");
                            cb.onSuccess(events);
                        }
                    });
                } else {
                    LogHelper.d(TAG, "Cache is up to date");
                    // No new data, so the list read from the cache before the request is handed
                    // back.
                    fallbackToCache();
                }
            }


            @Override
            public void failure(RetrofitError error) {
                LogHelper.d(TAG, "Request failure: " + error.getMessage());
                fallbackToCache();
            }

            private void fallbackToCache() {
                // Uses the snapshot flag, so with an empty cache a failed or unchanged reply ends
                // in onFailure.
                if (!cacheIsEmpty) {
                    LogHelper.d(TAG, "Return events from cache " + eventsList.size());
                    cb.onSuccess(eventsList);
                } else {
                    LogHelper.d(TAG, "Cache is empty. Failure ");
                    cb.onFailure();
                }
            }
        };

        // Runs on the handler's thread after the cache read, and the request is only sent then, so
        // eventsList is complete before any reply can use it.
        final CompleteCallback<List<Event>> readCallback = new CompleteCallback<List<Event>>() {
            @Override
            public void onComplete(List<Event> events) {
                eventsList.clear();
                eventsList.addAll(events);
                LogHelper.d(TAG, "get events from server");
                ApiFacade.getInstance().getEvents(cachedETag, eventsResponseCallback);
            }
        };
        // With no rows there is nothing to read, so the request goes out at once.
        if (cacheIsEmpty) {
            ApiFacade.getInstance().getEvents(cachedETag, eventsResponseCallback);
        } else {
            readEventsFromCache(appContext, readCallback);
        }
    }

    /**
     * проверка кеша на обновление
     */
    public static void checkOnUpdate() {
        LogHelper.d(TAG, "checkOnUpdate");
        final Context appContext = MambaApplication.getContext();
        final SettingsManager settingsManager = new SettingsManager(appContext);
        // An empty table skips the age check: settings are reset and a request is always made.
        // Otherwise nothing is sent while less than TIME_IN_MILLINS (604800000 ms = 7 × 24 × 3600
        // × 1000, one week) has passed since the last write; e.g. a write 3 days ago means no
        // request.
        long cachedTimeStamp = settingsManager.getEventsCacheTimeStamp();
        if (hasNoCachedEvents(appContext)) {
            clearEventsCache(appContext);
        } else if (System.currentTimeMillis() - cachedTimeStamp < TIME_IN_MILLINS) {
            LogHelper.d(TAG, "cache is up to date (by timeStamp)");
            return;
        }
        final String cachedETag = settingsManager.getEventsCacheVersion();
        LogHelper.d(TAG, "cached ETag = " + cachedETag);
        final Callback<EventsResponse> eventsResponseCallback = new MambaCallback<EventsResponse>() {
            @Override
            public void success(EventsResponse eventsResponse, Response response) {
                final String eTag = RetrofitHelper.getHeaderByName(response, "ETag");

                LogHelper.d(TAG, "ETag from server= " + eTag);
                if (isCacheUpdateNeeded(eventsResponse.events, cachedETag, eTag)) {
                    LogHelper.d(TAG, "update cache");
                    // No callback is given, so the write runs on its own thread and nobody is
                    // notified.
                    writeEventsToCache(appContext, eventsResponse.events, eTag, System.currentTimeMillis(), null);
                } else {

                    LogHelper.d(TAG, "cache is up to date (by version)");
                }
            }


            @Override
            public void failure(RetrofitError error) {

                LogHelper.d(TAG, "cache update is failed: " + error.getMessage());
            }
        };

        ApiFacade.getInstance().getEvents(cachedETag, eventsResponseCallback);
    }

    /**
     * Нужно ли обновлять кеш событий?
     *
     * @param serverEvents  списко событий с сервера
     * @param cachedETag    версия кешиванных событий
     * @param serverETag    версия событий с сервера
     * @return              true, если нужно обновить кеш
     */
    private static boolean isCacheUpdateNeeded(List<Event> serverEvents, String cachedETag, String serverETag) {
        // A null list never updates. Otherwise it updates when there is no cached ETag, when the
        // ETags differ, or when the server sent at least one event, so the cache is kept only when
        // the ETags match and the list is empty; e.g. matching ETags with 0 events give false,
        // with 3 events true.
        boolean update = false;
        if (serverEvents != null) {
            if (cachedETag == null) {
                update = true;
            } else if (!cachedETag.equals(serverETag) || serverEvents.size() > 0) {
                update = true;
            }
        }
        return update;
    }

    /**
     * The Handler is built on the calling thread, so callback runs there after the worker
     * finishes. The worker deletes every row, then bulk-inserts the new list. The ETag and
     * timestamp are saved only when the inserted count equals the list size, so an empty server
     * list empties the table but still saves its ETag; the next call then finds no rows and resets
     * the settings.
     */
    private static void writeEventsToCache(Context context, List<Event> events, String etag, long timeStamp, @Nullable CompleteCallback<List<Event>> callback) {
        synchronized (cacheLock) {
            final Handler handler = new CallbackHandler(events, callback);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (cacheLock) {
                        LogHelper.d(TAG, "write to cache ");
                        SettingsManager settingsManager = new SettingsManager(context);
                        Uri uri = EventsProvider.getUri(context);
                        ContentResolver cr = context.getContentResolver();
                        //  сначала удаляем
                        cr.delete(uri, null, null);
                        ContentValues[] valuesArray = new ContentValues[events.size()];

                        for (Event event : events) {
                            valuesArray[events.indexOf(event)] = event.toContentValues();
                        }
                        //  записываем полученные события в кеш
                        int res = cr.bulkInsert(uri, valuesArray);
                        //  запись в дб прошла успешно
                        if (res == events.size()) {
                            //  записываем версию кеша и время записи в шаред преференс
                            settingsManager.setEventsCacheVersion(etag);
                            settingsManager.setEventsCacheTimestamp(timeStamp);
                            settingsManager.commitUpdates();
                            LogHelper.d(TAG, "writing to cache have been completed");
                        }
                    }
                    // Sent after the lock is released, whether or not the write matched the list
                    // size.
                    handler.sendMessage(handler.obtainMessage());
                }
            }).start();
        }
    }

    /**
     * The list is created here and filled by the worker; the handler passes that same list object
     * to callback once the worker's message arrives.
     */
    private static void readEventsFromCache(Context context, @Nullable CompleteCallback<List<Event>> callback) {
        synchronized (cacheLock) {
            final List<Event> events = new ArrayList<>();
            final Handler handler = new CallbackHandler(events, callback);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (cacheLock) {
                        LogHelper.d(TAG, "read from cache ");
                        Uri uri = EventsProvider.getUri(context);
                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(uri, null, null, null, null);
                        // A null cursor yields an empty list, which is still delivered to
                        // callback.
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                events.add(new Event(cursor));
                            }
                            cursor.close();
                        }
                    }
                    LogHelper.d(TAG, "events: " + events.size() + " have been read from cache");
                    handler.sendMessage(handler.obtainMessage());
                }
            }).start();
        }
    }

    private static boolean hasNoCachedEvents(Context context) {
        // Runs a count(*) query on the calling thread, outside cacheLock; a null cursor or a
        // result with no row counts as empty.
        final Cursor cursor = context.getContentResolver().query(EventsProvider.getUri(context), new String[]{"count(*)"}, null, null, null);
        boolean empty = true;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                empty = cursor.getInt(0) == 0;
            }
            cursor.close();
        }
        return empty;
    }

    /**
     * Resets only the stored version and timestamp and leaves the table rows alone; both callers
     * run it only after hasNoCachedEvents returned true.
     */
    private static void clearEventsCache(final Context context) {
        SettingsManager settingsManager = new SettingsManager(context);
        settingsManager.setEventsCacheVersion(null);
        settingsManager.setEventsCacheTimestamp(0);
        settingsManager.commitUpdates();
    }

    public interface EventsCallback {
        void onSuccess(@NonNull List<Event> events);

        void onFailure();
    }

    /**
     * T is bound to the raw Collection type; both uses in this class pass List<Event>.
     */
    public interface CompleteCallback<T extends Collection> {
        public void onComplete(T events);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the creating thread's Looper,
     * and that thread must have one.
     */
    static class CallbackHandler extends Handler {
        private final List<Event> events;
        private final CompleteCallback<List<Event>> callback;

        public CallbackHandler(List<Event> events, CompleteCallback<List<Event>> callback) {
            this.events = events;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // A null callback makes the message a no-op, as for the writes started by
            // checkOnUpdate.
            if (callback != null) {
                LogHelper.d(TAG, "Send callback with events: " + events.size());
                callback.onComplete(events);
            }
        }
    }

    public static final long INTERVAL_SECOND = 1000;
    public static final long INTERVAL_MINUTE = 60 * INTERVAL_SECOND;
    public static final long INTERVAL_HOUR = 60 * INTERVAL_MINUTE;
    public static final long INTERVAL_DAY = 24 * INTERVAL_HOUR;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604800000 ms, the same value as TIME_IN_MILLINS.
     */
    public static final long INTERVAL_WEEK = 7 * INTERVAL_DAY;
}
