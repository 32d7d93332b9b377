package ru.pelraro.android.adman;

/**
 * VERSION is logged whenever Adman or AdmanAdapter is created.
 */
public final class AdmanVersion {
	
	/**
	 * Текущая версия AdMan
	 */
	public static final String VERSION = "2.1.22";
	
	/**
	 * Конструктор
	 */
	private AdmanVersion() {
	}
	
}
