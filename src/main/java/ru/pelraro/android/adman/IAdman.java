package ru.pelraro.android.adman;

/**
 * Интерфейс рекламного вью {@link Adman}: инициализация, загрузка и
 * управление показом баннеров.
 */
public interface IAdman {
	
	/**
	 * Освобождает пул движков и слушателя. После вызова нужен новый
	 * {@link #init(AdmanParams)}.
	 */
	public void destroy();
	
	/**
	 * Инициализирует рекламную систему с параметрами {@code params}
	 */
	public void init(AdmanParams params);
	
	/**
	 * @return true после {@link #destroy()} инициализированного экземпляра
	 */
	public boolean isDestroyed();
	
	/**
	 * Загружает данные рекламной системы с сервера. Результат приходит в
	 * {@link AdmanListener}.
	 */
	public void load();
	
	/**
	 * Приостанавливает показ
	 */
	public void pause();
	
	/**
	 * Возобновляет приостановленный показ
	 */
	public void resume();
	
	/**
	 * Показывает баннеры секции (формата) {@code format} из загруженных данных
	 */
	public void start(String format);
	
	/**
	 * Останавливает показ
	 */
	public void stop();
	
}
