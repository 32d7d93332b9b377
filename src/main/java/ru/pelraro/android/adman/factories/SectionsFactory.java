package ru.pelraro.android.adman.factories;

import ru.pelraro.android.adman.enums.Sections;
import ru.pelraro.android.adman.models.banners.StandardBanner;
import ru.pelraro.android.adman.models.sections.FullscreenSection;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;

/**
 * Создаёт секцию нужного класса по имени секции из ответа сервера.
 */
public final class SectionsFactory {

	private SectionsFactory() {
	}

	/**
	 * The class follows the name's prefix ({@link Sections#getSectionType(String)}); names of no
	 * known type give a standard section.
	 * 
	 * @param index
	 *            position sent by the server, -1 for none
	 */
	public static Section getSection(String name, int index) {
		String type = Sections.getSectionType(name);
		if (Sections.FULLSCREEN.equals(type)) {
			return new FullscreenSection(name, index);
		}
		if (Sections.SHOWCASE.equals(type)) {
			return new ShowcaseSection(name, index);
		}
		return new Section<StandardBanner>(name, Sections.STANDARD, index);
	}
}
