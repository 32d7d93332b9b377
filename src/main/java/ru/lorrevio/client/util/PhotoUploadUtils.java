/*
 * Picks the file to upload and queues it. A camera or gallery picture goes to PhotoUploadService
 * for an album, a file path goes to DataService as the main photo, and a picture given by URL is
 * first downloaded into the cache on a background thread. On KitKat and later a picked picture is
 * copied into a cache file through the content resolver, while earlier versions use the MediaStore
 * path. uploadPhoto does the multipart POST itself on the caller's thread, reports whole-percent
 * progress and returns the response body, or an empty string on an I/O failure.
 */
package ru.lorrevio.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

import ru.lorrevio.client.R;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.service.PhotoUploadService;
import ru.lorrevio.client.service.UploadWorker;
import ru.lorrevio.client.ui.fragment.MambaFragment;

/**
 * Загрузка фотографий: выбор источника, постановка загрузки в PhotoUploadService или DataService
 * и сама отправка файла на адрес загрузки.
 */
public final class PhotoUploadUtils {

    private static final String TAG = PhotoUploadUtils.class.getSimpleName();

    /**
     * Наибольший размер загружаемого файла, 10 Мб.
     */
    private static final long MAX_UPLOAD_FILE_SIZE = 10 * 1024 * 1024;

    /**
     * Connect timeout in milliseconds, shared by the upload and the URL download; only the connect
     * phase is limited by it.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    private PhotoUploadUtils() {
    }

    /**
     * Есть ли у устройства камера.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Смонтирована ли внешняя память (галерея).
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Файл существует, не пуст и не больше допустимого размера.
     */
    public static boolean isCorrectUploadFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        final File file = new File(filePath);
        // isFile rules out directories and missing files; a file of exactly 10485760 bytes passes,
        // while one byte more or an empty file fails.
        return file.isFile() && file.length() > 0 && file.length() <= MAX_UPLOAD_FILE_SIZE;
    }

    /**
     * Удалить фотографию. The reply comes to the fragment as "api.method.deletephoto.get.action".
     */
    public static void removePhoto(MambaFragment fragment, long photoId) {
        final Bundle getParams = new Bundle();
        getParams.putString("id", String.valueOf(photoId));
        // The id goes as a decimal string in the GET parameters, and no POST bundle is sent.
        fragment.startDataService(getParams, null, "api.method.deletephoto.get.action");
    }

    /**
     * Снимок с камеры сохранён в cameraUri: загрузить его в альбом.
     */
    public static void resultCamera(Activity activity, Uri cameraUri, int albumId) {
        if (cameraUri == null) {
            Toast.makeText(activity, R.string.main_photo_upload_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // getUploadFilePath returns null when the copy or the path lookup fails, and
        // startAlbumPhotoUpload shows the failure toast in that case.
        startAlbumPhotoUpload(activity, getUploadFilePath(activity, cameraUri), albumId);
    }

    /**
     * Фото выбрано в галерее: загрузить его в альбом.
     */
    public static void resultGallary(Activity activity, Intent data, int albumId) {
        // The picker can return no Intent at all, so data itself may be null, not just its Uri.
        final Uri photoUri = data == null ? null : data.getData();
        if (photoUri == null) {
            Toast.makeText(activity, R.string.main_photo_upload_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        startAlbumPhotoUpload(activity, getUploadFilePath(activity, photoUri), albumId);
    }

    /**
     * Загрузить файл как главное фото. The reply comes as
     * "api.method.set.main.photo.post.file.action" with the server's message.
     */
    public static void startMainPhotoUpload(Context context, String filePath) {
        final Intent intent = new Intent(context, DataService.class);
        intent.setAction("api.method.set.main.photo.post.file.action");
        final Bundle postParams = new Bundle();
        // No size check happens here; the URL path checks the size before calling, and the service
        // receives the path under this key of the POST bundle.
        postParams.putString("EXTRA_FILE_PATH", filePath);
        intent.putExtra("bundle_post", postParams);
        context.startService(intent);
    }

    /**
     * Главное фото по ссылке (a picture from an online gallery): the picture is downloaded into the
     * cache in the background and then uploaded as a file.
     */
    public static void startUrlPhotoUpload(final Context context, final String url) {
        // The download must not run on the main thread; the thread is named by TAG.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = downloadToCache(context, url);
                // A download that failed or falls outside the size limit ends in a notification
                // instead of an upload.
                if (file != null && isCorrectUploadFileSize(file.getPath())) {
                    startMainPhotoUpload(context, file.getPath());
                } else {
                    if (file != null) {
                        // Deletes the rejected cache copy so oversized or empty downloads do not
                        // stay on disk.
                        file.delete();
                    }
                    // A notification is used because this runs on a plain background thread
                    // without a Looper, where a Toast cannot be created.
                    NotificationUtils.showPhotoUploadNotification(context,
                            context.getString(R.string.main_photo_upload_failed), null);
                }
            }
        }, TAG).start();
    }

    /**
     * Отправляет файл multipart-запросом на адрес загрузки, сообщая ход загрузки в процентах.
     * Runs on the caller's thread.
     *
     * @return ответ сервера, or an empty string when the upload failed
     */
    public static String uploadPhoto(String uploadUrl, String filePath,
                                     final UploadWorker.UploadStatusCallback statusCallback) {
        HttpURLConnection connection = null;
        try {
            final MambaUploadMultiPartEntity entity = new MambaUploadMultiPartEntity();
            final File file = new File(filePath);
            // The part names the file, so the server takes it as a file, not a form field.
            entity.addPart("file", new FileBody(file, ContentType.create("image/jpeg"), file.getName()));
            // The length is taken once before sending. If the entity reports it as unknown (not
            // positive), progress stays at 0 and fixed-length mode is skipped.
            final long totalSize = entity.getContentLength();
            entity.setProgressListener(new MambaUploadMultiPartEntity.ProgressListener() {
                private int lastProgress = -1;

                @Override
                public void transferred(long num) {
                    // Reported only when the whole percent changes.
                    final int progress = totalSize > 0 ? (int) (num * 100 / totalSize) : 0;
                    // lastProgress starts at -1, so the first 0% is reported too, and each later
                    // percent at most once.
                    if (progress != lastProgress && statusCallback != null) {
                        lastProgress = progress;
                        statusCallback.updateProgress(progress);
                    }
                }
            });

            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            if (totalSize > 0) {
                // With a known length the body streams straight to the socket with a
                // Content-Length header instead of being buffered in memory first.
                connection.setFixedLengthStreamingMode(totalSize);
            }

            final OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                // The request body must be closed before the response code is read.
                out.close();
            }

            // For status 400 and above the error stream is read, so a server error body comes back
            // like a normal response. An error response with no body gives the empty string.
            final InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : readString(in);
        } catch (IOException e) {
            LogHelper.e(TAG, "uploadPhoto", e);
            return "";
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success and on failure.
                connection.disconnect();
            }
        }
    }

    private static void startAlbumPhotoUpload(Context context, String filePath, int albumId) {
        // An empty or null path means the file could not be obtained, and nothing is queued.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(context, R.string.main_photo_upload_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final Intent intent = new Intent(context, PhotoUploadService.class);
        intent.putExtra(PhotoUploadService.EXTRA_ALBUM_ID, String.valueOf(albumId));
        intent.putExtra(PhotoUploadService.EXTRA_IMAGE_URL, filePath);
        context.startService(intent);
    }

    /**
     * Путь к файлу для загрузки. From KitKat on, pictures may come from document providers without a
     * file path, so the picture is copied into the cache; PhotoUploadService deletes that copy when
     * the upload finishes. Earlier versions upload the MediaStore file itself.
     */
    private static String getUploadFilePath(Context context, Uri uri) {
        // KITKAT is API 19, where document-provider Uris appeared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return copyToCache(context, uri);
        }
        try {
            // A RuntimeException from the path lookup, for example on an unsupported Uri, is
            // logged and turned into null.
            return MambaUiUtils.convertImageUriToPath(uri, context);
        } catch (RuntimeException e) {
            LogHelper.e(TAG, "getUploadFilePath", e);
            return null;
        }
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            final File file = createCacheFile(context);
            writeToFile(in, file);
            return file.getPath();
        } catch (IOException | SecurityException e) {
            LogHelper.e(TAG, "copyToCache", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static File downloadToCache(Context context, String url) {
        // The prefix check accepts both http and https and rejects other schemes before any
        // connection is opened.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // Any status other than 200 means no file; the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            final File file = createCacheFile(context);
            writeToFile(in, file);
            return file;
        } catch (IOException e) {
            LogHelper.e(TAG, "downloadToCache", e);
            return null;
        } finally {
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static File createCacheFile(Context context) {
        // The external cache dir is null when external storage is not mounted, so the internal
        // cache is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The name is upload_ plus the current time in milliseconds and always ends in .jpg,
        // whatever the source format.
        return new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
    }

    private static void writeToFile(InputStream in, File file) throws IOException {
        // FileOutputStream replaces any existing file of the same name.
        final OutputStream out = new FileOutputStream(file);
        try {
            final byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream, and may return fewer bytes than the buffer
            // holds, so only read bytes are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Only the output is closed here; the input stream belongs to the caller.
            out.close();
        }
    }

    private static String readString(InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Unlike writeToFile, this closes the stream it was given.
            in.close();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                // Close errors are ignored because the data has already been read by this point.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
