package ru.pelraro.android.adman;

import android.content.Context;

import java.util.ArrayList;

import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;

/**
 * Интерфейс адаптера, который загружает данные рекламной системы и отдаёт их
 * приложению для показа своими средствами. Показы, клики и прочие события
 * баннеров приложение сообщает через обработчики, адаптер отправляет по ним
 * статистику.
 */
public interface IAdmanAdapter {
	
	/**
	 * Обрабатывает клик по баннеру с идентификатором {@code ad}
	 */
	public void adClickHandler(String ad);
	
	/**
	 * Обрабатывает клик по баннеру {@code ad} секции {@code strhash}
	 */
	public void adClickHandler(String ad, String strhash);
	
	/**
	 * Отправляет статистику показа баннера {@code ad}
	 */
	public void adShowsHandler(String ad);
	
	/**
	 * Отправляет статистику показа баннера {@code ad} секции {@code strhash}
	 */
	public void adShowsHandler(String ad, String strhash);
	
	/**
	 * Отправляет статистику показа баннеров {@code ads}
	 */
	public void adShowsHandler(String[] ads);
	
	/**
	 * Отправляет статистику показа баннеров {@code ads} секции {@code strhash}
	 */
	public void adShowsHandler(String[] ads, String strhash);
	
	/**
	 * Освобождает ресурсы адаптера
	 */
	public void destroy();
	
	/**
	 * Отправляет статистику события {@code name} по баннерам {@code ads}
	 */
	public void eventHandler(String name, String[] ads);
	
	/**
	 * @return данные сервера в виде JSON строки или null
	 */
	public String getData();
	
	/**
	 * @return showcase секция по идентификатору или null
	 */
	public ShowcaseSection getShowcaseSection(String params);
	
	/**
	 * @return все showcase секции или null, если данные не загружены
	 */
	public ArrayList<ShowcaseSection> getShowcaseSections();
	
	/**
	 * Обрабатывает клик по баннеру: статистика и переход по ссылке
	 */
	public void handleClick(Banner banner);
	
	/**
	 * @return true, если данные загружены
	 */
	public boolean hasData();
	
	/**
	 * Инициализирует адаптер
	 */
	public void init(Context c, AdmanParams p);
	
	public boolean isDestroyed();
	
	/**
	 * Загружает данные, если их нет или они устарели
	 */
	public void update();
	
	/**
	 * Загружает данные; {@code forced} - даже если они не устарели
	 */
	public void update(boolean forced);
	
}
