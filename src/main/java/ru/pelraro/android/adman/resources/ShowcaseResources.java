package ru.pelraro.android.adman.resources;

/**
 * Texts of the ad dialog. With no title set the dialog shows the ad without a title bar.
 */
public final class ShowcaseResources {

	private static String title;

	private ShowcaseResources() {
	}

	/**
	 * Title shown above the ad in {@link ru.pelraro.android.adman.dialogs.AdDialog}, or null for
	 * none.
	 */
	public static String getTitle() {
		return title;
	}

	public static void setTitle(String title) {
		ShowcaseResources.title = title;
	}
}
