package ru.pelraro.android.adman;

import java.util.ArrayList;

import ru.pelraro.android.adman.providers.CustomParamsDataProvider;

/**
 * Параметры для запроса данных с сервера: слот, страница, см.
 * {@link ru.pelraro.android.adman.AdmanParams#getPadId()}, форматы и
 * дополнительные данные
 */
public final class AdmanParams {
	
	/**
	 * null unless setCustomParams() was called.
	 */
	private CustomParamsDataProvider customParams;
	/**
	 * Список форматов
	 */
	private ArrayList<String> formats = new ArrayList<String>();
	/**
	 * Указывает, нужно ли использовать app layout
	 */
	private boolean useAppLayout = true;

	/**
	 * null when the single-argument constructor was used.
	 */
	private String padId;
	
	private int slotId = 0;
	/**
	 * Указывает, нужно ли использовать нативный шоукейс
	 */
	private boolean useNativeShowcase;
	
	/**
	 * Конструктор по умолчанию.
	 * 
	 * @param slot
	 *            идентификатор слота для показа рекламы
	 */
	public AdmanParams(int slot) {
		super();
		this.slotId = slot;
	}
	
	/**
	 * Конструктор по умолчанию.
	 * 
	 * @param slot
	 *            идентификатор слота для показа рекламы
	 * @param pad
	 *            идентификатор страницы для показа рекламы
	 */
	public AdmanParams(int slot, String pad) {
		super();
		
		this.slotId = slot;
		this.padId = pad;
	}
	
	/**
	 * Добавляет формат для запроса данных с сервера. Возвращает false, если
	 * такой формат уже добавлен.
	 * 
	 * @param format
	 *            формат
	 * @return результат выполнения операции
	 */
	public boolean addFormat(String format) {
		// Duplicates are detected with equals(), and insertion order is kept. A null format can be
		// added once.
		if (formats.contains(format)) {
			return false;
		}
		
		formats.add(format);
		
		return true;
	}
	
	/**
	 * Добавляет форматы для запроса данных с сервера.
	 * 
	 * @param formats
	 *            массив форматов
	 */
	public void addFormats(String[] formats) {
		// A null array throws NullPointerException. Duplicates inside the array are skipped
		// silently, with no result reported.
		for (String format : formats) {
			addFormat(format);
		}
	}
	
	public CustomParamsDataProvider getCustomParams() {
		return customParams;
	}
	
	/**
	 * @return the formats
	 */
	public ArrayList<String> getFormats() {
		// Returns the live list, so changes made by the caller go straight into these params.
		return formats;
	}
	
	public String getPadId() {
		return padId;
	}
	
	/**
	 * @return the slotId
	 */
	public int getSlotId() {
		return slotId;
	}
	
	/**
	 * @return the useAppLayout
	 */
	public boolean isUseAppLayout() {
		return useAppLayout;
	}
	
	/**
	 * @return the useNativeShowcase
	 */
	public boolean isUseNativeShowcase() {
		return useNativeShowcase;
	}
	
	/**
	 * Устанавливает дополнительные данные, которые необходимо передавать серверу
	 * для запроса.
	 */
	public void setCustomParams(CustomParamsDataProvider customParams) {
		this.customParams = customParams;
	}
	
	/**
	 * @param useAppLayout
	 *            the useAppLayout to set
	 */
	public void setUseAppLayout(boolean useAppLayout) {
		this.useAppLayout = useAppLayout;
	}
	
	/**
	 * @param useNativeShowcase
	 *            the useNativeShowcase to set
	 */
	public void setUseNativeShowcase(boolean useNativeShowcase) {
		this.useNativeShowcase = useNativeShowcase;
	}
	
}
