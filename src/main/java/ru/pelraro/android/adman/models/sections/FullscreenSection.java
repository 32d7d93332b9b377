/*
 * A Section of type Sections.FULLSCREEN whose createBanner yields FullscreenBanner.
 * SectionsFactory builds it for fullscreen names, and Engines routes these sections to the
 * fullscreen engine.
 */
package ru.pelraro.android.adman.models.sections;

import ru.pelraro.android.adman.enums.Sections;
import ru.pelraro.android.adman.models.banners.FullscreenBanner;

/**
 * Секция полноэкранных баннеров.
 */
public class FullscreenSection extends Section<FullscreenBanner> {

	public FullscreenSection(String name, int index) {
		super(name, Sections.FULLSCREEN, index);
	}

	@Override
	public FullscreenBanner createBanner(String id, String type) {
		return new FullscreenBanner(id, type);
	}
}
