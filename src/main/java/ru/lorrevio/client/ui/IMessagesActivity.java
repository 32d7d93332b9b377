package ru.lorrevio.client.ui;

import ru.lorrevio.client.model.message.MessageFolder;

/**
 * Активность с папками сообщений, как её видят фрагменты папок.
 */
public interface IMessagesActivity {

    /**
     * Папка в позиции position; отрицательная позиция возвращает текущую выбранную папку.
     */
    MessageFolder getMessageFolderFor(int position);

    /**
     * Загрузить список папок.
     */
    void loadFolders();

    /**
     * Перезагрузить только папки, не перестраивая страницы.
     */
    void reloadOnlyFolders();

    /**
     * Перезагрузить папки с полной перестройкой страниц и выбрать currentFolder.
     */
    void fullReloadFolders(MessageFolder currentFolder);

    /**
     * id служебной (фейковой) папки или -1.
     */
    int getFakeFolderId();
}
