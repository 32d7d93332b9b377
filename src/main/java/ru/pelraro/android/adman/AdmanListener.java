package ru.pelraro.android.adman;

/**
 * Слушатель событий рекламной системы {@link Adman}. Все методы пустые, так
 * что достаточно переопределить только нужные.
 */
public abstract class AdmanListener {
	
	/**
	 * Пользователь кликнул по баннеру
	 */
	public void onClick() {
	}
	
	/**
	 * Нажата кнопка закрытия баннера
	 */
	public void onClose() {
	}
	
	/**
	 * Показ баннера завершён
	 */
	public void onComplete() {
	}
	
	/**
	 * Ошибка во время показа; показ остановлен
	 */
	public void onError() {
	}
	
	/**
	 * Данные загружены, можно вызывать {@link Adman#start(String)}
	 */
	public void onLoadComplete() {
	}
	
	/**
	 * Данные не удалось загрузить
	 */
	public void onLoadError() {
	}
	
	/**
	 * Нет рекламы для показа
	 */
	public void onNoAd() {
	}
	
}
