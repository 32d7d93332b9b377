package ru.lorrevio.client.ui;

/**
 * Получает число отмеченных контактов при каждом его изменении.
 */
public interface SelectedContactsCountNotifier {

    void onSelectedContactsChanged(int count);
}
