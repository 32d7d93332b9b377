package ru.lorrevio.client.model;

/**
 * Фотография в очереди загрузки PhotoUploadService.
 */
public class UploadItem {

    /**
     * Состояние загрузки.
     */
    public enum State {
        /**
         * В очереди, загрузка ещё не началась.
         */
        NONE,
        UPLOADING,
        UPLOAD_FINISHED,
        UPLOAD_ERROR
    }

    /**
     * Путь к загружаемому файлу.
     */
    public final String mUrl;

    /**
     * id альбома, в который загружается фото.
     */
    public final String mAlbumId;

    /**
     * startId команды сервиса, которой пришло фото; the service stops with it when the upload ends.
     */
    public final int mStartId;

    /**
     * Written by the upload thread and read by the service, hence volatile.
     */
    public volatile State mState = State.NONE;

    public UploadItem(String url, String albumId, int startId) {
        this.mUrl = url;
        this.mAlbumId = albumId;
        this.mStartId = startId;
    }
}
