package ru.lorrevio.client.ui;

/**
 * Методы активности, которыми пользуются её фрагменты: переключение страниц контента,
 * индикатор прогресса на ActionBar и кнопка обновления.
 */
public interface IMambaViewMethods {

    /**
     * Показать страницу с данными.
     */
    void showNormalView();

    /**
     * Показать страницу ошибки с текстом.
     */
    void showTroubleView(String text);

    /**
     * Показать страницу загрузки.
     */
    void showLoadingView();

    /**
     * Действие кнопки обновления.
     */
    void onRefreshPressed();

    /**
     * Показать анимацию прогресса вместо кнопки обновления.
     */
    void startProgressActionAnimation();

    /**
     * Убрать анимацию прогресса с ActionBar.
     */
    void stopProgressActionAnimation();
}
