package ru.lorrevio.client.receiver;

import android.content.Intent;

import ru.lorrevio.client.model.response.TipsMessage;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;

/**
 * Экран, получающий ответы api, которые DataService рассылает локальными броадкастами.
 * MambaActivity and MambaFragment forward the callbacks of their {@link AbstractMambaAPIReceiver}
 * here.
 */
public interface IMambaApiReceiver {

    /**
     * Известная ошибка api, не обработанная самим исключением.
     */
    void onApiExceptionReceive(AbstractMambaAPIException e);

    /**
     * Блокирующая ошибка: сбой сети, неизвестная ошибка или блокирующий код ошибки.
     */
    void onBlockingExceptionReceive(AbstractMambaAPIException e);

    /**
     * Всплывающие подсказки (notice) из ответа.
     */
    void onTipsMessagesReceive(TipsMessage tipsMessage);

    /**
     * Ответ с данными. The result is the extra named after the intent action.
     */
    void onResponseReceive(Intent intent);

    /**
     * Скрыть индикаторы прогресса: запрос завершился ошибкой.
     */
    void hideProgress();
}
