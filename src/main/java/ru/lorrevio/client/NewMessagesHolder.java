package ru.lorrevio.client;

import android.util.SparseIntArray;

import ru.lorrevio.client.util.SettingsManager;

/**
 * Число непрочитанных сообщений по папкам: folder id -> count. The messages screens write it when
 * folders load and when a contact is read; one holder lives in MambaApplication.
 */
public class NewMessagesHolder {

    /**
     * Непрочитанные сообщения по id папки. A folder with no entry has no known count.
     */
    public final SparseIntArray unreadMessagesForFolders = new SparseIntArray();

    /**
     * Сообщает об изменении счётчиков: the total over all folders becomes the stored new messages
     * count, which the side menu badge follows. Counts below zero count as zero.
     */
    public void notifyNewMessagesCountChanged() {
        int total = 0;
        for (int i = 0; i < unreadMessagesForFolders.size(); i++) {
            total += Math.max(0, unreadMessagesForFolders.valueAt(i));
        }

        final SettingsManager settings = MambaApplication.getSettings();
        if (settings.getNewMessagesCount() != total) {
            settings.setNewMessagesCount(total);
            settings.commitUpdates();
        }
    }
}
