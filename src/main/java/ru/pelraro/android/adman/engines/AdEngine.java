package ru.pelraro.android.adman.engines;

import java.util.List;

import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.sections.Section;

/**
 * Движок показа рекламы одного вида (web-страница, fullscreen картинка,
 * нативный шоукейс). Результаты сообщает слушателю {@link AdEngineListener}.
 */
public interface AdEngine extends Engine {

	/**
	 * Слушатель событий движка показа. Каждый метод получает движок-источник.
	 */
	public interface AdEngineListener {

		/**
		 * Click on a banner known as an object.
		 */
		public void onAdClick(Banner banner, AdEngine adEngine);

		/**
		 * Click on a banner known by its id in the named section.
		 */
		public void onAdClick(String bannerId, String sectionName, AdEngine adEngine);

		/**
		 * One banner of the section was shown.
		 */
		public void onAdStart(Banner banner, Section section, AdEngine adEngine);

		/**
		 * Banners with these ids of the named section were shown.
		 */
		public void onAdStart(String[] bannerIds, String section, AdEngine adEngine);

		public void onCloseClick(AdEngine adEngine);

		public void onCollapse(AdEngine adEngine);

		public void onComplete(AdEngine adEngine);

		/**
		 * Error while showing.
		 */
		public void onError(AdEngine adEngine);

		public void onExpand(int widthDp, int heightDp, AdEngine adEngine);

		/**
		 * The engine is ready to show the data given to init().
		 */
		public void onInit(AdEngine adEngine);

		/**
		 * The engine could not prepare the data given to init().
		 */
		public void onInitError(AdEngine adEngine);

		public void onNoAd(AdEngine adEngine);

		/**
		 * The engine wants fresh data while showing.
		 */
		public void onRequestNewAds(AdEngine adEngine);

		public void onRequestSize(int width, int height, AdEngine adEngine);

		/**
		 * Statistics URLs to be called.
		 */
		public void onStat(List<String> eventStatList, AdEngine adEngine);
	}

	public void collapse();

	public void expand(int width, int height);

	/**
	 * Prepares the engine for the loaded data; the result comes as onInit or onInitError.
	 */
	public void init(AdmanParams params, AdmanDB data);

	public void pause();

	public void resume();

	public void setListener(AdEngineListener listener);

	/**
	 * Shows the section, leaving out the given banners (null for none).
	 */
	public void start(Section section, Banner[] banners);

	public void stop();

	/**
	 * Replaces the data of the engine that is showing, without a new init.
	 */
	public void updateData(AdmanDB data);
}
