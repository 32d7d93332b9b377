package ru.lorrevio.client.ui;

/**
 * Открывает редактирование своей анкеты. Implemented by the host activity of the profile
 * fragments.
 */
public interface ProfileEditSupplier {

    void openProfileEditor();
}
